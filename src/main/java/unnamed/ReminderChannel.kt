/*
 * Connects a Flutter method channel to native reminder and notification-permission code. register
 * creates the channel on the given view under a fixed name and installs a handler that keeps the
 * context. Each call is dispatched by method name, and the helper's return value is sent back as
 * the success result.
 */
package unnamed

import android.content.Context
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView
import lose.belly.fat.women.util.ReminderUtil
import permission.codec.PermissionHelper

class ReminderChannel {

    companion object Registrar {

        private var channelName: String = "fitness/reminder/setup"

        fun register(view: FlutterView, context: Context) {
            val channel = MethodChannel(view, channelName)
            channel.setMethodCallHandler(ReminderCallHandler(context))
        }

        private class ReminderCallHandler(private val context: Context) : MethodChannel.MethodCallHandler {

            override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
                when {
                    // The arguments are cast without a check to a list of strings, so a non-list
                    // argument throws ClassCastException before any result is sent.
                    call.method == "setupReminders" -> result.success(ReminderUtil.setupReminders(context, call.arguments as List<String>))
                    call.method == "hasNotificationPermission" -> result.success(PermissionHelper.hasNotificationPermission(context));
                    call.method == "gotoNotificationSetting" -> result.success(PermissionHelper.gotoNotificationSetting(context));
                    else -> result.notImplemented()
                }
            }

        }
    }

}
