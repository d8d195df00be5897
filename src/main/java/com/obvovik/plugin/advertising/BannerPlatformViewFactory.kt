/*
 * Supplies a new banner platform view for every create call, passing on the creation map and the
 * shared channel. Non-map or null arguments throw at the cast.
 */
package com.obvovik.plugin.advertising

import android.content.Context
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class BannerPlatformViewFactory(private val channel: MethodChannel): PlatformViewFactory(StandardMessageCodec()) {
    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        val params = args as Map<*, *>
        return BannerPlatformView(context!!, params, channel)
    }
}
