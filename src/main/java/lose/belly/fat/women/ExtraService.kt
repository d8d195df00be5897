/*
 * Enqueues PullWorker as unique periodic work named "PullWorker" to run every hour; with KEEP,
 * calling start() again while that work exists leaves the current schedule unchanged.
 */
package lose.belly.fat.women

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * Schedules PullWorker, which reports that the app is active.
 */
class ExtraService {
    fun start() {
        val request = PeriodicWorkRequest.Builder(PullWorker::class.java, 1, TimeUnit.HOURS).build()
        WorkManager.getInstance().enqueueUniquePeriodicWork("PullWorker", ExistingPeriodicWorkPolicy.KEEP, request)
    }
}
