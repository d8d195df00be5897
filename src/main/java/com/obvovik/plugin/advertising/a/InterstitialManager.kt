/*
 * Keeps one InterstitialAd per ad unit id, created on its first load with a listener that turns
 * each SDK callback into an event for that id. Opening the ad is reported as shown. show displays
 * a stored ad. destroy clears its listener and forgets it, so the next load creates a new one.
 */
package com.obvovik.plugin.advertising.a

import android.app.Activity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd
import com.obvovik.plugin.advertising.AdEventSender
import com.obvovik.plugin.advertising.AdRequestHelper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class InterstitialManager(
        methodChannel: MethodChannel,
        private val activity: Activity
) {
    private val eventEmitter = AdEventSender(methodChannel)
    private val interstitialAds = mutableMapOf<String, InterstitialAd>()

    fun load(call: MethodCall) {
        val adUnitId = call.argument<String>("adUnitId")
        if (adUnitId.isNullOrEmpty()) {
            throw IllegalArgumentException("adUnitId is null")
        }

        // Repeated loads reuse the stored ad and its listener and only issue a new request.
        var interstitialAd = getInterstitialAd(adUnitId)
        if (interstitialAd == null) {
            interstitialAd = InterstitialAd(activity)
            interstitialAd.adUnitId = adUnitId
            interstitialAd.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    eventEmitter.sendAdLoaded(adUnitId)
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    eventEmitter.sendAdLoadFailed(adUnitId)
                }

                // Unlike the banner, the shown event comes from the SDK's opened callback and not
                // from show.
                override fun onAdOpened() {
                    eventEmitter.sendAdShown(adUnitId)
                }

                override fun onAdClicked() {
                    eventEmitter.sendAdClicked(adUnitId)
                }

                override fun onAdClosed() {
                    eventEmitter.sendAdDismissed(adUnitId)
                }
            }
            interstitialAds[adUnitId] = interstitialAd
        }

        val request = AdRequestHelper.buildAdRequest(call.argument<Map<String, Any>>("targetingInfo"))
        interstitialAd.loadAd(request)
    }

    fun show(call: MethodCall) {
        val adUnitId = call.argument<String>("adUnitId")!!
        val interstitialAd = getInterstitialAd(adUnitId)
        // An unknown id is ignored and returns no error to the caller.
        if (interstitialAd != null) {
            interstitialAd.show()
        }
    }

    fun destroy(call: MethodCall) {
        val adUnitId = call.argument<String>("adUnitId")!!
        val interstitialAd = getInterstitialAd(adUnitId)
        if (interstitialAd != null) {
            // Clearing the listener stops further events for this id from reaching the event
            // sender after destroy.
            interstitialAd.adListener = null
            interstitialAds.remove(adUnitId)
        }
    }

    private fun getInterstitialAd(adUnitId: String): InterstitialAd? {
        return interstitialAds[adUnitId]
    }
}
