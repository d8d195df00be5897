/*
 * Flutter platform view that shows an already loaded native ad in the compact
 * ad_smallcard_discover layout, with a headline, body, icon and call to action but no image.
 * getView inflates and binds only on its first call, reading the ad from the NativeManager by
 * adUnitId. It sends an ad-shown event only when an ad was found, and later calls return the same
 * view. Only the button colour can be configured, and it is made opaque.
 */
package com.obvovik.plugin.advertising

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.obvovik.plugin.advertising.a.NativeManager
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/**
 * params needs a String adUnitId and may carry an Int buttonColor; other types fail the casts in
 * getView.
 */
internal class DiscoverNativeAdView(private val context: Context, private val params: Map<*, *>, channel: MethodChannel, private var manager: NativeManager) : PlatformView {
    private var adView: UnifiedNativeAdView? = null
    private var nativeAd: UnifiedNativeAd? = null
    private var eventSender: AdEventSender
    private var buttonColor: Int? = null

    override fun getView(): View? {
        // A missing or non-String adUnitId throws at this cast.
        val adUnitId = params["adUnitId"] as String
        if (adView == null) {
            nativeAd = manager.getNativeAd(adUnitId)
            if (params["buttonColor"] != null) {
                buttonColor = toOpaqueColor(params["buttonColor"] as Int)
            }
            adView = LayoutInflater.from(context).inflate(R.layout.ad_smallcard_discover, null) as UnifiedNativeAdView
            // An empty id throws after adView is already assigned, so a repeated getView returns
            // the unbound layout instead of throwing again.
            if (TextUtils.isEmpty(adUnitId)) {
                throw IllegalArgumentException("adUnitId is null")
            }
            Log.e("mucer", "Discover getNativeAdView adUnitID !!!!!!!$adUnitId")
            if (nativeAd != null) {
                bindAd(nativeAd!!, adView!!)
                eventSender.sendAdShown(adUnitId)
            }
        }
        return adView!!
    }

    override fun dispose() {}
    /**
     * Asset views are looked up by the _small ids of the compact layout, which has no image view,
     * so only the icon shows a picture.
     */
    private fun bindAd(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        adView.headlineView = adView.findViewById(R.id.ad_headline_small)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action_small)
        adView.iconView = adView.findViewById(R.id.ad_app_icon_small)
        adView.bodyView = adView.findViewById(R.id.ad_content_small)
        (adView.headlineView as TextView).text = nativeAd.headline
        (adView.bodyView as TextView).text = nativeAd.body
        // A null body is still written, which leaves empty text in a visible view; a missing call
        // to action is hidden with INVISIBLE, which keeps its space.
        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            // A store (an app ad) gives "Install"; otherwise "View".
            if (nativeAd.store != null) {
                (adView.callToActionView as Button).text = "Install"
            } else {
                (adView.callToActionView as Button).text = "View"
            }
            if (buttonColor != null) {
                Log.e("mucer", "Home buttonColor $buttonColor")
                (adView.callToActionView as Button).setBackgroundDrawable(createButtonBackground(buttonColor!!))
            }
        }
        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.INVISIBLE
        } else {
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon.drawable)
            adView.iconView.visibility = View.VISIBLE
        }
        // Done last, after every asset view is assigned, so the ad registers them for clicks.
        adView.setNativeAd(nativeAd)
        Log.e("mucer", "Discover native ad headline " + nativeAd.headline)
        Log.e("mucer", "Discover native ad body " + nativeAd.body)
    }

    /**
     * Drops the caller's alpha; for example, 0x40336699 becomes 0xFF336699.
     */
    fun toOpaqueColor(argbColor: Int): Int {
        val a = 255
        val r = argbColor shr 16 and 0xff
        val g = argbColor shr 8 and 0xff
        val b = argbColor shr 0 and 0xff
        return Color.argb(a, r, g, b)
    }

    /**
     * Builds the same 16 dp rounded rectangle as the course view, filled with the opaque button
     * colour.
     */
    fun createButtonBackground(color: Int): GradientDrawable {
        val background = GradientDrawable()
        background.shape = GradientDrawable.RECTANGLE
        background.cornerRadius = dpToPx(16f)
        background.setColor(color)
        return background
    }

    init {
        eventSender = AdEventSender(channel)
    }
}
