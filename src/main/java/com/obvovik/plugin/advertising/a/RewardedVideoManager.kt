/*
 * Drives the single RewardedVideoAd instance that MobileAds returns for the activity. load hooks
 * the activity lifecycle, installs a listener tagged with the requested id, then requests the ad.
 * show plays whatever that instance holds. destroy clears the listener, destroys the instance and
 * unhooks the lifecycle. Pause, resume and destroy of the host activity are forwarded to the ad
 * through lifecycleCallbacks.
 */
package com.obvovik.plugin.advertising.a

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.obvovik.plugin.advertising.AdEventSender
import com.obvovik.plugin.advertising.AdRequestHelper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class RewardedVideoManager(methodChannel: MethodChannel,
                           private val activity: Activity) {
    /**
     * One instance serves every ad unit id, so a second load replaces the listener, and all later
     * events carry the newest id.
     */
    private val rewardedVideoAd: RewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity)
    private val eventEmitter = AdEventSender(methodChannel)

    fun load(call: MethodCall) {

        // A missing id throws a NullPointerException here through !! before the empty check, which
        // throws IllegalArgumentException.
        val adUnitId = call.argument<String>("adUnitId")!!
        if (adUnitId.isEmpty()) {
            throw IllegalArgumentException("adUnitId is null")
        }

        // Lifecycle callbacks are registered here, once however often load is called, and
        // unregistered in destroy or when the activity is destroyed.
        activity.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        // lifecycleCallbacks is initialised while the object is built, so it is ready when load
        // runs even though it is declared at the end of the class.
        activity.application.registerActivityLifecycleCallbacks(lifecycleCallbacks)

        rewardedVideoAd.rewardedVideoAdListener = object : RewardedVideoAdListener {
            override fun onRewardedVideoAdClosed() {
                eventEmitter.sendAdDismissed(adUnitId)
            }
            override fun onRewardedVideoAdLeftApplication() {
                // Leaving the application is reported as a click.
                eventEmitter.sendAdClicked(adUnitId)
            }
            override fun onRewardedVideoAdLoaded() {
                eventEmitter.sendAdLoaded(adUnitId)
            }
            override fun onRewardedVideoAdOpened() {
                eventEmitter.sendAdShown(adUnitId)
            }
            // Finishing playback and earning the reward are separate events, sent by separate
            // callbacks.
            override fun onRewardedVideoCompleted() {
                eventEmitter.sendAdCompletePlay(adUnitId)
            }
            override fun onRewarded(item: RewardItem) {
                eventEmitter.sendAdReward(adUnitId)
            }
            override fun onRewardedVideoStarted() {
                eventEmitter.sendAdPlaying(adUnitId)
            }
            override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
                eventEmitter.sendAdLoadFailed(adUnitId)
            }
        }

        val request = AdRequestHelper.buildAdRequest(call.argument<Map<String, Any>>("targetingInfo"))

        // Here the ad unit id goes with each request, while the other managers set it on the ad
        // object once.
        rewardedVideoAd.loadAd(adUnitId, request)

    }

    fun show(call: MethodCall) {
        // The call arguments are not used: the shared instance shows whatever was last loaded.
        rewardedVideoAd.show()
    }

    fun destroy(call: MethodCall) {
        // The listener is cleared before destroy so that no later callback reaches the event
        // sender.
        rewardedVideoAd.rewardedVideoAdListener = null;
        rewardedVideoAd.destroy(activity)

        // After this, a new load registers the callbacks again.
        activity.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    // Forwards the host activity's pause, resume and destroy to the rewarded video ad
    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?)
        {
        }

        override fun onActivityResumed(activity: Activity) {
            // Callbacks fire for every activity of the application, so only the activity this
            // manager was built with is acted on.
            if (this@RewardedVideoManager.activity == activity) {
                rewardedVideoAd.resume(this@RewardedVideoManager.activity)
            }
        }
        override fun onActivityPaused(activity: Activity) {
            if (this@RewardedVideoManager.activity == activity) {
                rewardedVideoAd.pause(this@RewardedVideoManager.activity)
            }
        }
        override fun onActivityDestroyed(activity: Activity) {
            if (this@RewardedVideoManager.activity == activity) {
                rewardedVideoAd.destroy(this@RewardedVideoManager.activity)
                // The callback unregisters itself once the host activity is gone. The parameter is
                // the same activity here, so it reaches the same application.
                activity.application.unregisterActivityLifecycleCallbacks(this)
            }
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }
}
