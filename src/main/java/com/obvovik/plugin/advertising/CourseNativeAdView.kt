/*
 * Flutter platform view that shows an already loaded native ad in the ad_course_pause layout.
 * getView builds the view once. It fetches the ad from the NativeManager by the adUnitId
 * parameter, applies the optional button and background colours, binds the ad's assets and sends
 * an ad-shown event. Later calls return the cached view. If the manager has no ad for the unit, an
 * empty inflated layout is returned and no event is sent.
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
 * params must hold a String adUnitId; buttonColor and backgroundColor, if present, must be Int or
 * the casts in getView throw.
 */
internal class CourseNativeAdView(private val context: Context, private val params: Map<*, *>, channel: MethodChannel, private var nativeManager: NativeManager) : PlatformView {
    private var adView: UnifiedNativeAdView? = null
    private var nativeAd: UnifiedNativeAd? = null
    private var eventSender: AdEventSender
    private var buttonColor: Int? = null
    private var backgroundColor: Int? = null

    override fun getView(): View? {
        // A missing adUnitId makes this cast throw before the emptiness check below is reached.
        val adUnitId = params["adUnitId"] as String
        if (adView == null) {
            nativeAd = nativeManager.getNativeAd(adUnitId)
            if (params["buttonColor"] != null) {
                // Alpha is forced to 255, so a translucent colour from the caller becomes opaque.
                buttonColor = toOpaqueColor(params["buttonColor"] as Int)
            }
            if (params["backgroundColor"] != null) {
                // Used as given, alpha included, unlike buttonColor.
                backgroundColor = params["backgroundColor"] as Int
            }
            adView = LayoutInflater.from(context).inflate(R.layout.ad_course_pause, null) as UnifiedNativeAdView
            if (backgroundColor != null) {
                adView!!.setBackgroundColor(backgroundColor!!)
            }
            // This check runs after inflation, so an empty id throws here with the ad already
            // fetched and adView already set; a later getView then skips the check and returns the
            // unbound layout.
            if (TextUtils.isEmpty(adUnitId)) {
                throw IllegalArgumentException("adUnitId is null")
            }
            if (nativeAd != null) {
                bindAd(nativeAd!!, adView!!)
                eventSender.sendAdShown(adUnitId)
            }
        }
        return adView!!
    }

    override fun dispose() {}
    /**
     * Asset views are all registered on adView before setNativeAd, the final step, and a missing
     * body or call to action is hidden with INVISIBLE, which keeps its space.
     */
    private fun bindAd(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.bodyView = adView.findViewById(R.id.ad_content)
        adView.imageView = adView.findViewById(R.id.ad_image)
        (adView.headlineView as TextView).text = nativeAd.headline
        if (nativeAd.body == null) {
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }
        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            // An app ad (one with a store) gives "Install"; any other ad gives "View".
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
        // Only the first image is shown; with no images, GONE collapses the image area, unlike the
        // INVISIBLE used for the other assets.
        if (nativeAd.images.isNullOrEmpty()) {
            adView.imageView.visibility = View.GONE
        } else {
            (adView.imageView as ImageView).setImageDrawable(nativeAd.images[0].drawable)
            adView.imageView.visibility = View.VISIBLE
        }
        Log.e("mucer", "Course native ad headline " + nativeAd.headline)
        Log.e("mucer", "Course native ad body " + nativeAd.body)
        Log.e("mucer", "Course native ad advertiser " + nativeAd.advertiser)
        adView.setNativeAd(nativeAd)
    }

    /**
     * Keeps the red, green and blue bytes and sets alpha to 255; for example, 0x80FF0000 gives
     * 0xFFFF0000.
     */
    fun toOpaqueColor(argbColor: Int): Int {
        val a = 255
        val r = argbColor shr 16 and 0xff
        val g = argbColor shr 8 and 0xff
        val b = argbColor shr 0 and 0xff
        return Color.argb(a, r, g, b)
    }

    /**
     * Builds a rounded rectangle filled with the given colour, with a 16 dp corner radius
     * converted to pixels by dpToPx.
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
