/*
 * Two tests of the scheduled report flush. In the first, the report server refuses the first post,
 * the test waits until the single report thread has stored the refused record, and then it runs
 * the flush job and expects the same bytes to be posted again. In the second, a stored record file
 * is locked through another channel; writeLocked must fail and leave the bytes as they were, then
 * succeed and replace them once the lock is released.
 */
package example.reportflutterplugin.kinfoc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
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
        // ReportServer answers this result for one post only and then reverts to 1, so only the
        // first upload is refused.
        server.result.set(0);
        FlutterView dart = server.startApp();
        Application app = RuntimeEnvironment.getApplication();
        // Starting the app must have scheduled a pending job under FLUSH_JOB_ID that runs this
        // service class.
        assertEquals(ScheduledReportJobService.class.getName(), app.getSystemService(JobScheduler.class)
                .getPendingJob(KInfocSetup.FLUSH_JOB_ID).getService().getClassName());

        dart.call("report_flutter_plugin", "agreeGDPR", null);
        Map<String, Object> args = new HashMap<>();
        args.put("table", "fitnessx_active_service");
        args.put("payload", Collections.singletonMap("appname", "x"));
        args.put("force", true);
        dart.call("report_flutter_plugin", "report", args);
        // The body the server refused; the test waits up to 10 s for it.
        byte[] refused = server.posts.poll(10, TimeUnit.SECONDS);
        assertNotNull(refused);
        // The report thread runs one task at a time: once this one runs, the refused record is stored.
        KInfocClient.getInstance().executor.submit(() -> { }).get(10, TimeUnit.SECONDS);

        // onStartJob with null parameters runs the flush. Using the whole refused body as the tail
        // accepts that exact body, or a longer one that ends with it.
        Robolectric.setupService(ScheduledReportJobService.class).onStartJob(null);
        assertArrayEquals(refused, server.bodyEndingWith(refused));
        server.stop();
    }

    @Test
    public void aStoredRecordThatIsLockedElsewhereKeepsItsContents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Builds the same path the store uses for a record named "r" under STORE_DIR, and creates
        // its folders first.
        File file = new File(PathUtils.getStorePath(app) + File.separatorChar + Uploader.STORE_DIR, "r");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2});
        // While this lock is held, writeLocked on the same file returns false and the file keeps
        // its bytes {1, 2}.
        try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.WRITE);
             FileLock lock = channel.lock()) {
            assertFalse(new FileStore(app).writeLocked(Uploader.STORE_DIR, "r", new byte[]{3}));
        }
        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(file.toPath()));
        // try-with-resources has released the lock, so the write succeeds and the file becomes
        // {3}.
        assertTrue(new FileStore(app).writeLocked(Uploader.STORE_DIR, "r", new byte[]{3}));
        assertArrayEquals(new byte[]{3}, Files.readAllBytes(file.toPath()));
    }
}
