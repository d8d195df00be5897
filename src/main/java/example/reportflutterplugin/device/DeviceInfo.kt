package example.reportflutterplugin.device

import android.content.Context
import android.telephony.TelephonyManager
import java.util.UUID

/**
 * The device values that the plugin hands to Dart and to the public table.
 */
object DeviceInfo {

    /** The mobile country code: the first three digits of the network operator, or "". */
    @JvmStatic
    fun mcc(context: Context): String {
        val operator = operator(context)
        return if (operator.length > 3) operator.substring(0, 3) else ""
    }

    /** The mobile network code: the digits after the mcc, or "". */
    @JvmStatic
    fun mnc(context: Context): String {
        val operator = operator(context)
        return if (operator.length > 3) operator.substring(3) else ""
    }

    /** A stable id of this install: 32 hex digits, made on the first call and kept. */
    @JvmStatic
    fun uuid(context: Context): String {
        val prefs = context.getSharedPreferences("report_flutter_plugin", Context.MODE_PRIVATE)
        synchronized(this) {
            var uuid = prefs.getString("uuid", null)
            if (uuid == null) {
                uuid = UUID.randomUUID().toString().replace("-", "")
                prefs.edit().putString("uuid", uuid).apply()
            }
            return uuid
        }
    }

    private fun operator(context: Context): String {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        return telephony?.networkOperator ?: ""
    }
}
