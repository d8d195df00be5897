/*
 * A WorkManager job that queues one "fitnessx_active_service" report on ReportFlutterPlugin's
 * handler and always returns success.
 */
package lose.belly.fat.women

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import example.reportflutterplugin.ReportFlutterPlugin
import example.reportflutterplugin.kinfoc.KInfocClient

class PullWorker (private val appContext: Context, workerParams: WorkerParameters)
    : Worker(appContext, workerParams) {
    private val tag by lazy { PullWorker::class.java.simpleName }

    override fun doWork(): Result {
        try {
            // A null handler skips the report silently. The report runs later on the handler's
            // thread, so the catch here only covers posting it.
            ReportFlutterPlugin.reportHandler?.post {
                KInfocClient.getInstance()
                        .reportData("fitnessx_active_service", "appname=" + Config.getAppName(), true)
            }
        } catch (t: Exception) {
            Log.e(tag, "report crash")
        }

        Log.e(tag, "SUCCESS PullWorker")
        return Result.success()
    }
}
