/*
 * Presents a preloaded native ad in the small home-card layout as a Flutter platform view. On the
 * first getView it asks NativeManager for the ad cached under the adUnitId and reads optional
 * button and background colors from the creation map. It then inflates the card and, when an ad is
 * available, reports it as shown and binds its headline, call-to-action button and icon. Without
 * an ad, the unbound card is still returned. Later calls reuse the same view, and dispose does
 * nothing.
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

class HomeNativeAdView(private val context: Context, private val params: Map<*, *>, channel: MethodChannel, private val nativeManager: NativeManager):PlatformView {
    /**
     * Stays null when NativeManager has no ad for the unit, and the card is then returned unbound.
     */
    private var nativeAd: UnifiedNativeAd? = null
    private var adView: UnifiedNativeAdView? = null
    private val adEventSender = AdEventSender(channel)
    /**
     * Taken from "buttonColor" with the alpha forced to opaque; when null, the button keeps its
     * layout background.
     */
    private var buttonColor: Int? = null;
    /**
     * Applied with its alpha unchanged, unlike buttonColor.
     */
    private var backgroundColor: Int? = null

    override fun getView(): View {
        val adUnitId = params["adUnitId"] as String
        if (adView == null) {
            nativeAd = nativeManager.getNativeAd(adUnitId)

            params["buttonColor"]?.let {
                buttonColor = toOpaqueColor(it as Int)
            }

            params["backgroundColor"]?.let {
                backgroundColor = it as Int
            }

            adView = LayoutInflater.from(context)
                .inflate(R.layout.ad_smallcard_home, null) as UnifiedNativeAdView
            backgroundColor?.let { adView!!.setBackgroundColor(it) }
            if (TextUtils.isEmpty(adUnitId)) {
                throw IllegalArgumentException("adUnitId is null")
            }
            Log.e("mucer", "Home getNativeAdView adUnitID !!!!!!!$adUnitId")
            // adDidShow is sent as binding starts, not from any SDK callback.
            nativeAd?.let { ad ->
                adEventSender.sendAdShown(adUnitId)
                bindAdView(ad, adView!!)
            }
        }
        return adView!!
    }

    private fun bindAdView(ad:UnifiedNativeAd, adView: UnifiedNativeAdView) {
        // The asset views are registered on the UnifiedNativeAdView before setNativeAd at the end,
        // so the SDK tracks them as the headline, button and icon.
        adView.headlineView = adView.findViewById(R.id.ad_headline_small)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action_small)
        adView.iconView = adView.findViewById(R.id.ad_app_icon_small)
        (adView.headlineView as TextView).text = ad.headline
        if (ad.callToAction == null) {
            // INVISIBLE rather than GONE, so the button keeps its space in the card.
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            // An ad with a store value gets the "Install" label; any other ad gets "View".
            if (ad.store != null) {
                (adView.callToActionView as Button).text = "Install"
            } else {
                (adView.callToActionView as Button).text = "View"
            }

            // 设置 button的颜色
            buttonColor?.let {
                Log.e("mucer", "Home buttonColor $buttonColor")
                (adView.callToActionView as Button).setBackgroundDrawable(createBackground(it))
            }
        }

        if (ad.icon == null) {
            // A missing icon is hidden but keeps its place in the layout.
            adView.iconView.visibility = View.INVISIBLE
        } else {
            (adView.iconView as ImageView).setImageDrawable(ad.icon.drawable)
            adView.iconView.visibility = View.VISIBLE
        }

        adView.setNativeAd(ad)
        Log.e("mucer", "Home native ad headline " + ad.headline)
        Log.e("mucer", "Home native ad body " + ad.body)
    }


    /**
     * Nothing is released here; the bound native ad is not destroyed by this view.
     */
    override fun dispose() {
    }

    /**
     * Keeps the red, green and blue bytes and replaces the alpha with 255. For example, 0x80FF8800
     * yields red 0xFF, green 0x88 and blue 0x00, so it returns 0xFFFF8800.
     */
    fun toOpaqueColor(argb:Int):Int {
        val red = argb shr 16 and 0xFF
        val green = argb shr 8 and 0xFF
        val blue = argb and 0xFF
        return Color.argb(255, red, green, blue)
    }

    /**
     * Builds a rectangle with 16 dp rounded corners filled with the given color, which is used as
     * the call-to-action background.
     */
    fun createBackground(buttonColor: Int):GradientDrawable {
        var drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadius =  DisplayUtils.dp2px(16f)
        drawable.setColor(buttonColor)
        Log.e("mucer", "px to dp : " + DisplayUtils.px2dp(234f) )
        return drawable
    }
}
