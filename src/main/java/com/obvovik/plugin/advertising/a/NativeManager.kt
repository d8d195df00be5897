/*
 * Loads unified native ads through a new AdLoader on each load call and stores each delivered ad
 * under its ad unit id. Other code fetches the stored ad with getNativeAd. Failure, click and
 * close are reported as events for that id, and opening is not reported. This class has no show or
 * destroy.
 */
package com.obvovik.plugin.advertising.a

import android.app.Activity
import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.obvovik.plugin.advertising.AdEventSender
import com.obvovik.plugin.advertising.AdRequestHelper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class NativeManager(methodChannel: MethodChannel,
                    private val activity: Activity) {

    private val eventEmitter = AdEventSender(methodChannel)

    private val  nativeAds = mutableMapOf<String, UnifiedNativeAd>()

    fun load(call: MethodCall) {
        val adUnitId = call.argument<String>("adUnitId")
        if (adUnitId.isNullOrEmpty()) {
            throw IllegalArgumentException("adUnitId is null")
        }

        val adChoicesPlacement = 0

        val adOptions = NativeAdOptions.Builder().setAdChoicesPlacement(adChoicesPlacement).build()

        // No stored ad is checked first, so every call builds and runs a new loader even when an
        // ad for this id is already held.
        val adLoader = AdLoader.Builder(activity, adUnitId)
                .forUnifiedNativeAd {
                    Log.e("mucer", "NativeManager load success ")
                    // A later successful load for the same id overwrites the earlier entry.
                    nativeAds[adUnitId] =it
                    // The loaded event is sent only after the ad is stored, so a getNativeAd call
                    // made in response to it finds the ad.
                    eventEmitter.sendAdLoaded(adUnitId)
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(errorCode: Int) {
                        eventEmitter.sendAdLoadFailed(adUnitId)
                        Log.e("mucer", "NativeManager load fail errorcode: $errorCode")
                    }

                    override fun onAdClicked(){
                        eventEmitter.sendAdClicked(adUnitId)
                    }

                    override fun onAdClosed() {
                        eventEmitter.sendAdDismissed(adUnitId)
                    }

                    override fun onAdOpened() {
                    }
                })
                .withNativeAdOptions(adOptions)
                .build()

        adLoader.loadAd(AdRequestHelper.buildAdRequest(call.argument<Map<String, Any>>("targetingInfo")))

        Log.e("mucer", "NativeManager load adunit $adUnitId")

    }

    /**
     * Returns null for an unknown id and until the first load for that id succeeds.
     */
    fun getNativeAd(id : String) : UnifiedNativeAd?{
        return nativeAds[id]
    }

}
