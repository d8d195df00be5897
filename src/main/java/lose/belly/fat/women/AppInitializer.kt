package lose.belly.fat.women

import android.app.Application
import com.cmcm.brand.xiaomi.MiPushRegister
import com.cmcm.sdk.push.api.CMPushSDK
import example.reportflutterplugin.ReportAppConfig
import example.reportflutterplugin.ReportFlutterPlugin

/**
 * The app's start-up, run by MainActivity.onCreate.
 */
object AppInitializer {

    /** The report client's settings; kctrl.dat in the app's files folder can name another server. */
    private val reportAppConfig = ReportAppConfig("fitnessx", "1", 1, "fitnessx_public", "https://infoc.example/c/")

    @JvmStatic
    fun init(application: Application) {
        ReportFlutterPlugin.init(false, application, reportAppConfig, AppInfocDelegate(application))
        CMPushSDK.start(application, CMPushSDK.Server.OVERSEAS, MiPushRegister())
    }
}
