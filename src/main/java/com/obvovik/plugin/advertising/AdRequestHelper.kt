/*
 * Builds an AdRequest and registers each entry of the optional "testDevices" list as a test
 * device.
 */
package com.obvovik.plugin.advertising

import com.google.android.gms.ads.AdRequest

class AdRequestHelper {
    companion object {
        fun buildAdRequest(args: Map<*, *>?): AdRequest {
            val builder = AdRequest.Builder()
            val testDevices: Any? = args?.get("testDevices")

            if (testDevices is List<*>) {
                for (testDevice in testDevices) {
                    // Each element is cast to String, so a non-string entry throws
                    // ClassCastException.
                    builder.addTestDevice(testDevice as String)
                }
            }

            return builder.build()
        }
    }
}
