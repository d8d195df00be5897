/*
 * Shows one standard-size AdMob banner inside a Flutter platform view and reports its events back
 * over the channel. The first getView inflates a container, adds an AdView for the adUnitId from
 * the creation map, and starts a load built from the optional targeting map. It also attaches a
 * listener that turns SDK callbacks into AdEventSender messages. Later calls return the same
 * container until dispose clears it.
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

class BannerAdView(private val context: Context, private val params:Map<*,*>, channel: MethodChannel): PlatformView  {

    /**
     * Null until the first getView, and null again after dispose.
     */
    private var bannerContainer: FrameLayout? = null
    private val adEventSender = AdEventSender(channel)

    override fun getView(): View {
        if (bannerContainer == null) {
            // A missing or non-string adUnitId throws here, while a missing or wrongly typed
            // targetingInfo simply becomes null.
            val adUnitId = params["adUnitId"] as String
            val targetingInfo = params["targetingInfo"] as? Map<*, *>

            bannerContainer = LayoutInflater.from(context).inflate(R.layout.banner_view, null) as FrameLayout
            val adView = AdView(context)
            adView.adUnitId = adUnitId
            adView.adSize = AdSize.BANNER
            bannerContainer!!.addView(adView)
            adView.loadAd(AdRequestHelper.buildAdRequest(targetingInfo))

            adView.adListener = object:AdListener() {
                // The banner is already attached to the container when it loads, so load and show
                // are reported together.
                override fun onAdLoaded() {
                    adEventSender.sendAdLoaded(adUnitId)

                    adEventSender.sendAdShown(adUnitId)
                }

                // The error code is dropped; only the ad unit id reaches Dart.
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
        // The banner's AdView is destroyed, and dropping the container makes the next getView
        // build and load a new banner.
        (bannerContainer?.getChildAt(0) as AdView?)?.destroy()
        bannerContainer = null
    }
}
