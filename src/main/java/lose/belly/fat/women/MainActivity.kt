/*
 * Hosts the Flutter UI and, on creation, connects native services to it: app-wide setup, the
 * generated plugins, a permission plugin, a reminder channel and a method channel for delayed
 * notifications and toasts. The companion object holds process-wide state. This covers the current
 * helper, a cached utm source that InstallReferrerReceiver resets to null, and the request code
 * used by the alarm broadcast here and by the notification's tap intent. The delayed notification
 * is an AlarmManager broadcast that carries the same extras NotifReciever reads.
 */
package lose.belly.fat.women

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import io.flutter.app.FlutterActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import permission.PermissionPlugin
import unnamed.ReminderChannel

class MainActivity() : FlutterActivity() {

    companion object {
        private var flutterHelper: FlutterHelper? = null
        private var utmSource: String? = null
        /**
         * The same request code and action must be used by send and cancel, so cancelDelayedNotify
         * finds the scheduled alarm; NotifReciever reuses it for an activity PendingIntent, which
         * is a different kind and does not collide.
         */
        private var requestCode = 0xff11

        fun getUtmSource(): String? = utmSource
        fun setUtmSource(utmSource: String?) {
            MainActivity.utmSource = utmSource
        }

        fun getRequestCode(): Int = requestCode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppInitializer.init(application)

        flutterHelper = FlutterHelper().attach(this)

        GeneratedPluginRegistrant.registerWith(this)

        // Registered after the generated plugins, on the same FlutterView messenger, so Dart can
        // call these channels once the activity is created.
        ChannelRegistrar.registerChannel(this, flutterView)
        PermissionPlugin.register(registrarFor(PermissionPlugin.getPluginKey()))

        Config.setAppContext(this)
        ReminderChannel.register(flutterView, this)

        initExtraService()
    }

    object ChannelRegistrar {
        @JvmStatic
        fun registerChannel(context: Context, binaryMessenger : BinaryMessenger) {
            // Every call ends in result.success(null), including unknown method names, so Dart
            // callers never get a notImplemented error from this channel.
            MethodChannel(binaryMessenger, "plugins.fitness.cheetahmobile/notification").setMethodCallHandler { methodCall, result ->
                when (methodCall.method) {
                    "sendDelayedNotify" -> {
                        val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                        val intent = Intent("com.cheetahmobile.fitnessslim.notif").apply {
                            putExtra("packageName", context.packageName)
                            putExtra("title", "30 Minutes up")
                            putExtra("content", "30 Minutes up, Let's get started!")
                            putExtra("autoCancel", true)
                        }
                        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this action and
                        // request code, so a second sendDelayedNotify replaces the pending alarm
                        // instead of adding another.
                        val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
                                context, getRequestCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT
                        )
                        // The time argument is in seconds and defaults to 1800 when absent; for
                        // example, time 60 fires at now plus 60000 ms.
                        val time: Int = methodCall.argument<Int>("time") ?: 30 * 60
                        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 1000, pendingIntent)
                    }

                    "cancelDelayedNotify" -> {
                        val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                        val intent = Intent("com.cheetahmobile.fitnessslim.notif")
                        // Extras are ignored when PendingIntents are matched, so a bare intent
                        // with the same action and request code identifies the alarm set by
                        // sendDelayedNotify.
                        val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
                                context, getRequestCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT
                        )
                        alarmManager.cancel(pendingIntent)
                    }

                    "showToast" -> {
                        val message: String? = methodCall.argument<String>("message")
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    }
                }
                result.success(null)
            }
        }
    }

    private fun initExtraService() {
        ExtraService().start()
    }
}
