/*
 * Routes calls on the "advertising_plugin" Flutter method channel to per-format ad managers and
 * registers three platform view factories. registerWith creates the channel and stores a
 * NativeManager in the companion before it builds the plugin and the NativeAdView factory, so
 * native loads and native views share one instance. The interstitial, rewarded and banner managers
 * belong to each plugin instance, and all of them share the channel and the registrar's activity.
 */
package com.obvovik.plugin.advertising

import android.app.Activity
import com.google.android.gms.ads.MobileAds
import com.obvovik.plugin.advertising.a.BannerManager
import com.obvovik.plugin.advertising.a.InterstitialManager
import com.obvovik.plugin.advertising.a.NativeManager
import com.obvovik.plugin.advertising.a.RewardedVideoManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.PluginRegistry.Registrar

class AdvertisingPlugin(
        registrar: Registrar, channel: MethodChannel) : MethodCallHandler {
    /**
     * Used only for MobileAds.initialize; the managers receive the activity directly.
     */
    private val activity: Activity = registrar.activity()
    private val interstitialManager: InterstitialManager = InterstitialManager(channel, registrar.activity())
    private val rewardVideoManager: RewardedVideoManager = RewardedVideoManager(channel, registrar.activity())
    private val bannerManager: BannerManager = BannerManager(channel, registrar.activity())

    /**
     * Every call, including an unknown method name, is answered with success(true) after dispatch,
     * so a manager's outcome never reaches this result.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "init" -> {
                val appId = call.argument<String>("appId")
                MobileAds.initialize(activity, appId)
            }
            "loadInterstitialAd" -> {
                interstitialManager.load(call)
            }
            "showInterstitialAd" -> {
                interstitialManager.show(call)
            }
            "destroyInterstitialAd" -> {
                interstitialManager.destroy(call)
            }
            "loadBannerAd" ->{
                bannerManager.load(call)
            }
            "showBannerAd" -> {
                bannerManager.show(call)
            }
            "destroyBannerAd" -> {
                bannerManager.destroy(call)
            }
            "loadRewardVideoAd" -> {
                rewardVideoManager.load(call)
            }
            "showRewardVideoAd" -> {
                rewardVideoManager.show(call)
            }
            "destroyRewardVideoAd" -> {
                rewardVideoManager.destroy(call)
            }
            "loadNativeAd" -> {
                // Depends on registerWith having set the shared manager first; otherwise the !!
                // throws.
                sharedNativeManager!!.load(call)
            }

            else -> {
            }
        }
        result.success(true)
    }

    companion object {
        /**
         * Process-wide slot: a later registerWith replaces it for onMethodCall, while each factory
         * keeps the instance it was given.
         */
        private var sharedNativeManager: NativeManager? = null
        @JvmStatic
        fun getSharedNativeManager(): NativeManager? {
            return sharedNativeManager
        }

        @JvmStatic
        fun setSharedNativeManager(sharedNativeManager: NativeManager?) {
            this.sharedNativeManager = sharedNativeManager
        }

        @JvmStatic
        fun registerWith(registrar: Registrar) {
            val channel = MethodChannel(registrar.messenger(), "advertising_plugin")
            val activity = registrar.activity()
            // Must come before the factory registration below, which unwraps this value with !!.
            setSharedNativeManager(NativeManager(channel, activity))
            val plugin = AdvertisingPlugin(registrar, channel)
            channel.setMethodCallHandler(plugin)
            // These view type strings must match the ones the Dart side requests.
            registrar
                    .platformViewRegistry()
                    .registerViewFactory("SmallBannerView", BannerPlatformViewFactory(channel))
            registrar
                    .platformViewRegistry()
                    .registerViewFactory("LargeBannerView", BannerAdViewFactory(channel))
            registrar
                    .platformViewRegistry()
                    .registerViewFactory("NativeAdView", AdViewFactory(channel, getSharedNativeManager()!!))
        }
    }
}
