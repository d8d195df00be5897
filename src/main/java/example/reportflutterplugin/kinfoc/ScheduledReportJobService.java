/*
 * Job service that, when run, flushes pending reports on a dedicated handler thread if reporting
 * is enabled, then ends the job and the thread.
 */
package example.reportflutterplugin.kinfoc;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.HandlerThread;

public class ScheduledReportJobService extends JobService {
    @Override
    public boolean onStartJob(final JobParameters params) {
        HandlerThread schedulerThread = new HandlerThread("schedulerThread");
        schedulerThread.start();
        Handler handler = new Handler(schedulerThread.getLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (KInfocClient.isEnabled()) {
                    KInfocClient.getInstance().flush();
                }
                // true asks the scheduler to reschedule the job; quitSafely then ends the thread
                // once already-queued messages finish.
                jobFinished(params, true);
                schedulerThread.quitSafely();
            }
        };
        handler.post(runnable);
        // Returning true tells the system the work goes on asynchronously until jobFinished is
        // called.
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        return false;
    }
}
