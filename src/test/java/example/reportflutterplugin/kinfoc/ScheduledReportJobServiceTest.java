package example.reportflutterplugin.kinfoc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.job.JobScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import example.reportflutterplugin.ReportServer;
import io.flutter.view.FlutterView;

@RunWith(RobolectricTestRunner.class)
public class ScheduledReportJobServiceTest {

    @Test
    public void theScheduledFlushResendsARecordThatTheServerRefused() throws Exception {
        ReportServer server = new ReportServer();
        server.result.set(0);
        FlutterView dart = server.startApp();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(ScheduledReportJobService.class.getName(), app.getSystemService(JobScheduler.class)
                .getPendingJob(KInfocSetup.FLUSH_JOB_ID).getService().getClassName());

        dart.call("report_flutter_plugin", "agreeGDPR", null);
        Map<String, Object> args = new HashMap<>();
        args.put("table", "fitnessx_active_service");
        args.put("payload", Collections.singletonMap("appname", "x"));
        args.put("force", true);
        dart.call("report_flutter_plugin", "report", args);
        byte[] refused = server.posts.poll(10, TimeUnit.SECONDS);
        assertNotNull(refused);
        // The report thread runs one task at a time: once this one runs, the refused record is stored.
        KInfocClient.getInstance().executor.submit(() -> { }).get(10, TimeUnit.SECONDS);

        Robolectric.setupService(ScheduledReportJobService.class).onStartJob(null);
        assertArrayEquals(refused, server.bodyEndingWith(refused));
        server.stop();
    }
}
