/*
 * Keeps one AdView per ad unit id, created on its first load with the requested size and a
 * listener that reports load, failure, click and close events for that id. Later loads for the
 * same id reuse the view and only send a new request. show wraps a stored, unattached view in a
 * full-screen container placed by gravity and margins, and destroy detaches and destroys it and
 * forgets the id. show and destroy do nothing for an id that load has not stored.
 */
package com.obvovik.plugin.advertising.a

import android.app.Activity
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.obvovik.plugin.advertising.AdEventSender
import com.obvovik.plugin.advertising.AdRequestHelper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class BannerManager(
        methodChannel: MethodChannel,
        private val activity: Activity
) {
    private val eventEmitter = AdEventSender(methodChannel)
    private val adViews = mutableMapOf<String, AdView>()

    fun load(call: MethodCall) {
        val adUnitId = call.argument<String>("adUnitId")
        // An empty id is rejected with the same message as a null one, and the check also
        // smart-casts adUnitId to a non-null String for the rest of the method.
        if (adUnitId.isNullOrEmpty()) {
            throw IllegalArgumentException("adUnitId is null")
        }

        var adView = getAdView(adUnitId)
        if (adView == null) {
            adView = AdView(activity)
            // Width and height are read only when the view is created, so later loads for the same
            // id ignore them. A new size needs destroy first. A missing value throws a
            // NullPointerException through !!.
            val width = call.argument<Int>("width")!!
            val height = call.argument<Int>("height")!!
            adView.adSize = AdSize(width, height)
            adView.adUnitId = adUnitId
            // The listener captures adUnitId, so every event it sends names the view that raised
            // it.
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    eventEmitter.sendAdLoaded(adUnitId)
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    eventEmitter.sendAdLoadFailed(adUnitId)
                }

                // The tap that opens the ad is already sent as adDidClick by onAdClicked.
                override fun onAdOpened() {
                }

                override fun onAdClicked() {
                    eventEmitter.sendAdClicked(adUnitId)
                }

                override fun onAdClosed() {
                    eventEmitter.sendAdDismissed(adUnitId)
                }
            }
            // The view is stored before loadAd runs, so show and destroy can find it while the
            // request is still pending.
            adViews[adUnitId] = adView
        }

        val request = AdRequestHelper.buildAdRequest(call.argument<Map<String, Any>>("targetingInfo"))
        adView.loadAd(request)
    }

    fun show(call: MethodCall) {
        val adUnitId = call.argument<String>("adUnitId")!!
        val adView = getAdView(adUnitId)
        // The parent check makes repeated show calls harmless: while the view is attached, nothing
        // is added and no second shown event is sent.
        if (adView != null && adView.parent == null) {
            val layout = LinearLayout(activity)
            layout.orientation = LinearLayout.HORIZONTAL

            val gravity = call.argument<Int>("gravity")!!
            val marginLeft = call.argument<Int>("marginLeft")!!
            val marginRight = call.argument<Int>("marginRight")!!
            val marginTop = call.argument<Int>("marginTop")!!
            val marginBottom = call.argument<Int>("marginBottom")!!

            layout.gravity = gravity
            // WRAP_CONTENT lets the banner keep its own size inside the container, so the
            // container's gravity decides where it sits.
            val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // setMargins takes left, top, right, bottom, an order that differs from the order the
            // arguments are read above.
            lp.setMargins(marginLeft, marginTop, marginRight, marginBottom)
            layout.addView(adView, lp)

            // The MATCH_PARENT container covers the whole content area, which is what lets gravity
            // place the banner anywhere on screen.
            activity.addContentView(
                    layout,
                    ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    )
            )

            // For banners the shown event is sent here, when the view is attached, and not from
            // the listener.
            eventEmitter.sendAdShown(adUnitId)
        }
    }

    fun destroy(call: MethodCall) {
        val adUnitId = call.argument<String>("adUnitId")!!
        val adView = getAdView(adUnitId)
        if (adView != null) {
            val parent = adView.parent
            // The view is removed only when it is attached to a ViewGroup. It is destroyed and the
            // map entry is dropped either way.
            if (parent != null && parent is ViewGroup) {
                parent.removeView(adView)
            }
            adView.destroy()
            // Once the entry is gone, the next load for this id builds a fresh AdView, which again
            // reads width and height.
            adViews.remove(adUnitId)
        }
    }

    private fun getAdView(adUnitId: String): AdView? {
        return adViews[adUnitId]
    }
}
