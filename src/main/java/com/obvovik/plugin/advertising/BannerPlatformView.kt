/*
 * Hosts a lazily built AdMob banner in a Flutter platform view and relays its SDK callbacks to
 * Dart. On the first getView, the ad unit id and optional targeting map from the creation
 * parameters drive an AdView load inside an inflated container. Load, failure, click and close
 * each become one channel message, and load also sends a show event. The container is reused until
 * dispose destroys the banner.
 */
package com.obvovik.plugin.advertising

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class BannerPlatformView(private val context: Context, private val params:Map<*,*>, channel: MethodChannel): PlatformView  {

    /**
     * Holds the built view between getView calls; clearing it is what makes getView rebuild.
     */
    private var bannerContainer: FrameLayout? = null
    private val adEventSender = AdEventSender(channel)

    override fun getView(): View {
        if (bannerContainer == null) {
            // The cast throws when adUnitId is absent or not a string, whereas targetingInfo falls
            // back to null for the request builder.
            val adUnitId = params["adUnitId"] as String
            val targetingInfo = params["targetingInfo"] as? Map<*, *>

            bannerContainer = LayoutInflater.from(context).inflate(R.layout.banner_view, null) as FrameLayout
            val adView = AdView(context)
            adView.adUnitId = adUnitId
            adView.adSize = AdSize.BANNER
            bannerContainer!!.addView(adView)
            adView.loadAd(AdRequestHelper.buildAdRequest(targetingInfo))

            adView.adListener = object:AdListener() {
                // Loading puts the banner on screen inside the container, so adDidShow follows
                // adDidLoad at once.
                override fun onAdLoaded() {
                    adEventSender.sendAdLoaded(adUnitId)

                    adEventSender.sendAdShown(adUnitId)
                }

                // Only the unit id is reported; the error code is not forwarded.
                override fun onAdFailedToLoad(errorCode: Int) {
                    adEventSender.sendAdLoadFailed(adUnitId)
                }

                override fun onAdOpened() {
                    // The tap that opens the ad is already sent as adDidClick by onAdClicked.
                }

                override fun onAdClicked() {
                    adEventSender.sendAdClicked(adUnitId)
                }

                override fun onAdClosed() {
                    adEventSender.sendAdDismissed(adUnitId)
                }
            }
        }
        return bannerContainer!!
    }

    override fun dispose() {
        // The banner's AdView is destroyed; the next getView after this creates and loads a new
        // banner.
        (bannerContainer?.getChildAt(0) as AdView?)?.destroy()
        bannerContainer = null
    }
}
