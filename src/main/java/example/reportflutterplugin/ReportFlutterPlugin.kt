/*
 * Bridges the Flutter method channel report_flutter_plugin to native reporting, device lookups and
 * cloud-config values. A host must call init once before the channel is used. init fills the
 * shared lateinit context, config and delegate, starts the cloud-config services and the reporting
 * client, and creates the background handler that report uploads are posted to. registerWith binds
 * a new handler instance to the channel, and onMethodCall dispatches on the method name, answering
 * most calls at once. agreeGdpr sets reporting on and reruns the cloud-config service sequence
 * that init already ran once.
 */
package example.reportflutterplugin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.HandlerThread
import com.cloud.config.api.CloudConfig
import com.cloud.config.app.AppInfoProvider
import com.cloud.config.app.AppInfoRegistry
import com.cloud.config.core.CloudDataCache
import com.cloud.config.core.CloudDataLoader
import com.cloud.config.core.HostConfig
import example.reportflutterplugin.cube.CubeValues
import example.reportflutterplugin.device.DeviceInfo
import example.reportflutterplugin.kinfoc.KInfocClient
import example.reportflutterplugin.kinfoc.KInfocSetup
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar
import java.util.Locale

/**
 * Holds no state of its own; every instance reads the companion's shared fields.
 */
public class ReportFlutterPlugin : MethodCallHandler {

    /**
     * Each recognised method replies through result exactly once, except killSelf, which ends the
     * process without replying.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        when(call.method) {
            "report" -> {
                val table = call.argument<String>("table")
                val payload = call.argument<Map<String, Any?>>("payload")
                val force = call.argument<Boolean>("force")
                // If any of the three arguments is missing, the call fails with an error and
                // nothing is queued.
                if (table == null || force == null || payload == null) {
                    result.error("Invalid Arg", "Table name and paylaod cannot be null", null)
                    println("error ========")
                } else {
                    // Pairs follow the map's key order and use each value's string form, so
                    // {"action": 2, "name": null} becomes "action=2&name=null".
                    val payloadString = payload.keys.joinToString(separator = "&") { "$it=" + payload[it] }
                    // The upload runs on the report handler thread and any exception there is
                    // swallowed, so Dart receives success before the upload happens and never
                    // learns whether it failed.
                    reportHandler.post {
                        try {
                            KInfocClient.getInstance().reportData(table, payloadString, force)
                        } catch (e: Exception) {
                            // do nothing
                        }
                    }
                    result.success(null)
                }
            }

            "killSelf" -> {
                // Exits the whole process, so result is never answered.
                System.exit(0)
            }
            "mcc" -> {
                // These device queries read the context stored by init.
                result.success(DeviceInfo.mcc(appContext))
            }

            "mnc" -> {
                result.success(DeviceInfo.mnc(appContext))
            }

            "uuid" -> {
                result.success(DeviceInfo.uuid(appContext))
            }

            "getLocale" -> {
                // Locale.toString form of the JVM default locale, for example en_US.
                result.success(Locale.getDefault().toString())
            }

            "agreeGDPR" -> {
                ReportFlutterPlugin.agreeGdpr()
                result.success(null)
            }

            "infoc_encode" -> {
                // Returns the input unchanged, or null when it is absent.
                result.success(call.argument<String>("input"))
            }

            "cubeVal" -> {
                val fallback = call.argument<Any>("fallback")
                // Defaults to 1 only when the argument is absent; an explicit null passes through
                // and fails the check below.
                var functionType: Int? = 1
                if (call.hasArgument("functionType")) {
                    functionType = call.argument<Int>("functionType")
                }
                val section = call.argument<String>("section")
                val key = call.argument<String>("key")
                if (functionType == null || section == null || key == null) {
                    result.error("Invalid Arg", "Function type & section / key cannot be null", null)
                } else {
                    result.success(CubeValues.get(functionType, section, key, fallback))
                }

            }

            "encodeduuid" -> {
                // Gives the same value as uuid, lowercased.
                val uuid = DeviceInfo.uuid(appContext)
                result.success(uuid.toLowerCase())
            }

            else -> result.notImplemented()
        }
    }

    companion object Companion {

        /**
         * All of these are assigned by init; reading one before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var infocDelegate: InfocDelegate
        lateinit var appConfig: ReportAppConfig
        lateinit var  appContext: Context

        /**
         * Each init call starts a new thread and replaces both references.
         */
        lateinit var reportHandlerThread: HandlerThread
        lateinit var reportHandler: Handler

        /**
         * Entry point for the v1 embedding: it keeps the registrar and binds a fresh handler to
         * the channel.
         */
        @JvmStatic fun registerWith(registrar: Registrar) {
            ReportFlutterPlugin.registrar = registrar
            val channel = MethodChannel(registrar.messenger(), "report_flutter_plugin")
            channel.setMethodCallHandler(ReportFlutterPlugin())
        }

        /**
         * Java sees this getter as isGdprAgreed(); only init writes the field.
         */
        @get:JvmName("isGdprAgreed")
        var gdprAgreed: Boolean = false
        /**
         * Takes the value passed to init and is set true by agreeGdpr.
         */
        var reportEnabled: Boolean = false

        lateinit var registrar: Registrar

        /**
         * The fields are stored first because the provider built in initCloudConfig and later
         * channel calls read them.
         */
        fun init(gdprAgreed: Boolean, context: Context, appConfig: ReportAppConfig,
                 infocDelegate: InfocDelegate, reportEnabled : Boolean = false) {
            ReportFlutterPlugin.appContext = context
            ReportFlutterPlugin.appConfig = appConfig
            ReportFlutterPlugin.infocDelegate = infocDelegate
            ReportFlutterPlugin.gdprAgreed = gdprAgreed
            ReportFlutterPlugin.reportEnabled = reportEnabled
            initCloudConfig(context, appConfig)
            initInfoc(context)

            // A HandlerThread's looper exists only after start, so start must come before the
            // Handler is built.
            reportHandlerThread = HandlerThread("reportHandler")
            reportHandlerThread.start()
            reportHandler = Handler(reportHandlerThread.looper)
        }

        fun agreeGdpr() {
            reportEnabled = true
            startServices()
        }

        private fun initCloudConfig(context: Context, appConfig: ReportAppConfig) {
            // Reloads the cache whenever the data-change broadcast arrives; the filter below uses
            // the same action string, so the check inside is a second guard.
            val broadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    if (intent?.action == "com.base.krcmd.deepcloudconfig.CloudDataChangeReceiver.datachange") {
                        CloudDataCache.getInstance().reload()
                    }
                }
            }
            context.registerReceiver(broadcastReceiver, IntentFilter("com.base.krcmd.deepcloudconfig.CloudDataChangeReceiver.datachange"))

            // Fixed update and service hosts are given to the cloud-config library before init and
            // setup.
            HostConfig.getInstance().setHosts("https://ups.cloud.example/", "https://ws.cloud.example/")
            CloudConfig.init(context)
            CloudConfig.setup(appConfig.cubeChanneld, appConfig.cubeProductName, false, true)

            // If prepare fails, the failure is ignored so that init still registers the provider
            // and starts the services.
            try {
                CloudDataLoader.getInstance().prepare()
            } catch (e: Exception) {
                // Nothing to do here
            }

            // Supplies app identity to the library: the channel comes from the config, the package
            // and version names come from the package manager, and user id, Android id and extra
            // info are empty.
            AppInfoRegistry.setProvider(object: AppInfoProvider {
                override fun getChannel(): String {
                    return appConfig.cubeChanneld
                }

                override fun getPackageName(): String {
                    return context.getPackageName()
                }

                override fun getVersionName(): String {
                    // versionName may be null, and null maps to an empty string.
                    return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName ?: ""
                }

                override fun getUserId(): String {
                    return ""
                }

                override fun getAndroidId(): String {
                    return ""
                }

                override fun getExtraInfo(): String {
                    return ""
                }
            })

            // The services start here during init whatever value gdprAgreed has.
            startServices()
        }

        /**
         * Runs the fetch update, then the cache reload, then the start, in that order.
         */
        private fun startServices() {
            CloudDataLoader.getInstance().update()
            CloudDataCache.getInstance().reload()
            CloudConfig.start()
        }

        /**
         * Sends the client its init message, sets it up with the context, gives it delay value 14
         * and then stops it; later report calls reach the same client through getInstance.
         */
        private fun initInfoc(context: Context) {
            KInfocClient.sendInitMessage()
            KInfocSetup.setup(context)
            val client = KInfocClient.getInstance()
            client.setDelay(14)
            client.stop()
        }
    }
}
