/*
 * Builds native-ad platform views for the Dart side and picks the view class from the "tag"
 * creation argument. The arguments arrive as a map decoded by StandardMessageCodec. Every view
 * gets the same channel and NativeManager, so all of them draw their preloaded ads from one
 * source.
 */
package com.obvovik.plugin.advertising

import android.content.Context
import com.obvovik.plugin.advertising.a.NativeManager
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class AdViewFactory(private val channel: MethodChannel, private val nativeManager: NativeManager): PlatformViewFactory(StandardMessageCodec()) {
    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        // A null or non-map argument throws at this cast.
        val params = args as Map<*, *>
        if (params["tag"] == "Discover") {
            return DiscoverNativeAdView(context!!, params, channel, nativeManager)
        } else if (params["tag"] == "Home") {
            return HomeNativeAdView(context!!, params, channel, nativeManager)
        } else if (params["tag"] == "TrainRest") {
            return CourseNativeAdView(context!!, params, channel, nativeManager)
        } else {
            // Any other tag, or no tag at all, falls back to the Home layout.
            return HomeNativeAdView(context!!, params, channel, nativeManager)
        }
    }

}
