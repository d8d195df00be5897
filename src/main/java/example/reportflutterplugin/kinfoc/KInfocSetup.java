/*
 * Makes the store directory and its Uploader subdirectory, then on API 21 and later schedules a
 * periodic job that runs ScheduledReportJobService hourly on any network.
 */
package example.reportflutterplugin.kinfoc;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Prepares the store of waiting records and schedules ScheduledReportJobService, which flushes
 * them.
 */
public class KInfocSetup {
    /**
     * Scheduling again with the same id replaces the earlier job instead of adding another, so
     * setup can run on every start.
     */
    static final int FLUSH_JOB_ID = 0x4b1f;
    /**
     * One hour: 60 × 60 × 1000 = 3,600,000 ms.
     */
    private static final long FLUSH_INTERVAL_MS = 60 * 60 * 1000L;

    public static void setup(Context context) {
        String store = PathUtils.getStorePath(context);
        // With no store path the directories are skipped, but the job is still scheduled.
        if (store != null) {
            FileUtils.createDir(store);
            FileUtils.createDir(store + File.separatorChar + Uploader.STORE_DIR);
        }
        // JobScheduler, and so ScheduledReportJobService, came with API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo job = new JobInfo.Builder(FLUSH_JOB_ID,
                    new ComponentName(context, ScheduledReportJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic(FLUSH_INTERVAL_MS)
                    .build();
            scheduler.schedule(job);
        }
    }
}
