package lose.belly.fat.women

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import java.net.URLDecoder

/**
 * This is used for get install referrer from Google Playstore
 */
class InstallReferrerReceiver : BroadcastReceiver() {

    /**
     * Hold the referrer params.
     */
    private val referrerParams = mutableMapOf<String, String>()

    /**
     * The parsing runs on a new thread, so onReceive returns at once and the preference reads and
     * writes below stay off the caller's thread. goAsync keeps the broadcast, and so the process,
     * alive until they finish.
     */
    override fun onReceive(
            context: Context?,
            intent: Intent?
    ) {
        val pending = goAsync()
        Thread(Runnable{ try { handleReceive(context, intent) } finally { pending?.finish() } }).start()
    }

    private fun handleReceive(
            context: Context?,
            intent: Intent?
    ) {
        parseReferrer(context, intent)

        // The flag is set after the first referral broadcast arrives, whether or not parsing found
        // anything.
        if (context != null && !context.getReferralIntentForward()) {
            context.setReferralIntentForward(referralIntentForward = true)
        }
    }

    private fun parseReferrer(
            context: Context?,
            intent: Intent?
    ) {

        if (intent?.action == "com.android.vending.INSTALL_REFERRER") {
            try {
                val raw = intent?.getStringExtra("referrer")
                // A missing or empty referrer clears the collected params and leaves the stored
                // UTM values untouched.
                if (TextUtils.isEmpty(raw)) {
                    referrerParams.clear()
                    return
                } else {
                    val referrer = URLDecoder.decode(raw, "UTF-8")
                    // The whole string is decoded before splitting, so an encoded "&" or "="
                    // inside a value also splits. Example: "utm_source=a&utm_content=b" gives
                    // {utm_source=a, utm_content=b}.
                    val tokens = referrer.split("&".toRegex()).dropLastWhile { it.isEmpty() }
                    for (token in tokens) {
                        val pair = token.split("=".toRegex())
                        // A token with no "=" throws here. The catch below logs it, and the
                        // remaining tokens and the preference updates are skipped. A token such as
                        // "utm_medium=" keeps its empty value. A repeated key keeps its last value.
                        referrerParams[pair[0]] = pair[1]
                    }
                }

                // Get UTM source & UTM content from the intent
                val utmSource = referrerParams["utm_source"]
                val utmContent = referrerParams["utm_content"]
                // Check the default UTM source
                val defaultUtmSource = context?.getUtmSource()

                // Stored values are replaced only when the saved source is empty or "10". "10" is
                // also what readChannelAsset returns when assets are unavailable.
                if (context != null && defaultUtmSource != null
                        && (defaultUtmSource.isEmpty()
                        || "10" == defaultUtmSource)) {
                    if (utmContent != null) {
                        context.setUtmContent(utmContent)
                    }
                    if (utmSource != null) {
                        context.setUtmSource(utmSource)
                    }
                    // Clean up the cache
                    MainActivity.setUtmSource(null)
                }
            } catch (t: Exception) {
                Log.e(TAG, "$t")
            }

        }
    }

    companion object {
        private const val TAG = "InstallReferrerReceiver"
    }
}
