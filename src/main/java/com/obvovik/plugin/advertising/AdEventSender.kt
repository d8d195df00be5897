/*
 * Forwards ad lifecycle events from the native side to the Dart side over one MethodChannel. Each
 * send method wraps the ad unit id in a single-entry map under the key "adUnitId" and invokes a
 * fixed method name. The Dart handler can therefore tell which ad an event belongs to. No result
 * callback is passed, so each call is fire-and-forget.
 */
package com.obvovik.plugin.advertising

import io.flutter.plugin.common.MethodChannel

/**
 * Only sends on the given channel and never registers a handler on it, so incoming calls stay with
 * whoever owns the channel.
 */
class AdEventSender(private val channel: MethodChannel) {
    fun sendAdLoaded(adUnitId: String) {
        val params = mapOf("adUnitId" to adUnitId)
        channel.invokeMethod("adDidLoad", params)
    }

    fun sendAdLoadFailed(adUnitId: String) {
        val params = mapOf("adUnitId" to adUnitId)
        channel.invokeMethod("adLoadFailed", params)
    }

    fun sendAdShown(adUnitId: String) {
        val params = mapOf("adUnitId" to adUnitId)
        channel.invokeMethod("adDidShow", params)
    }

    fun sendAdClicked(adUnitId: String) {
        val params = mapOf("adUnitId" to adUnitId)
        channel.invokeMethod("adDidClick", params)
    }

    fun sendAdDismissed(adUnitId: String) {
        val params = mapOf("adUnitId" to adUnitId)
        channel.invokeMethod("adDidDismiss", params)
    }

    fun sendAdPlaying(adUnitId: String) {
        val params = mapOf("adUnitId" to adUnitId)
        channel.invokeMethod("adDidPlaying", params)
    }

    fun sendAdCompletePlay(adUnitId: String) {
        val params = mapOf("adUnitId" to adUnitId)
        channel.invokeMethod("adDidCompletePlay", params)
    }

    fun sendAdReward(adUnitId: String) {
        val params = mapOf("adUnitId" to adUnitId)
        channel.invokeMethod("adDidReward", params)
    }
}
