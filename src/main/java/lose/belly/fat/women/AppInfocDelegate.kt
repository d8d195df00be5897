package lose.belly.fat.women

import android.content.Context
import example.reportflutterplugin.InfocDelegate
import example.reportflutterplugin.device.DeviceInfo
import example.reportflutterplugin.kinfoc.KInfocClient

/**
 * The app's side of the report client: the public table's values and the background reports.
 */
class AppInfocDelegate(private val context: Context) : InfocDelegate() {

    /**
     * Reports each stored background item, written "table|k=v&k=v"; an item without "|" is
     * skipped.
     */
    override fun reportAll() {
        for (item in context.getBackgroundReportItems()) {
            val table = item.substringBefore('|', "")
            if (table.isNotEmpty()) {
                KInfocClient.getInstance().report(table, item.substringAfter('|'))
            }
        }
    }

    override fun getChannel(): String = context.getUtmSource()

    /**
     * The public table's values, as "k=v&k=v".
     */
    override fun getAppName(): String = listOf(
            "uuid=" + DeviceInfo.uuid(context),
            "mcc=" + DeviceInfo.mcc(context),
            "mnc=" + DeviceInfo.mnc(context),
            "utm_source=" + context.getUtmSource(),
            "utm_content=" + context.getUtmContent(),
            "resolution=" + context.getInfoCResolution(),
            "screensize=" + context.getScreenSize(),
            "userlevel=" + context.getUserLevel(),
            "developer=" + (if (context.isDeveloper()) 1 else 0),
            "uid=" + context.getFirebaseUid()
    ).joinToString("&")
}
