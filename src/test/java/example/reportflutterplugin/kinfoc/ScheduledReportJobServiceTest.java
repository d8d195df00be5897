package example.reportflutterplugin.kinfoc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.flutter.view.FlutterView;
import lose.belly.fat.women.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ScheduledReportJobServiceTest {

    @Test
    public void theScheduledFlushResendsARecordThatTheServerRefused() throws Exception {
        BlockingQueue<byte[]> posts = new LinkedBlockingQueue<>();
        AtomicInteger result = new AtomicInteger(0);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            byte[] answer = ("[common]\r\nresult=" + result.getAndSet(1) + "\r\ntime=1700000000\r\n").getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
            posts.add(body);
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        String kctrl = "[common]\nserver2=http://127.0.0.1:" + server.getAddress().getPort() + "/c/\n";
        Files.write(new File(app.getFilesDir(), "kctrl.dat").toPath(), kctrl.getBytes());
        FlutterView dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterView();
        for (int i = 0; i < 200 && !KInfocClient.isEnabled(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ScheduledReportJobService.class.getName(), app.getSystemService(JobScheduler.class)
                .getPendingJob(KInfocSetup.FLUSH_JOB_ID).getService().getClassName());

        dart.call("report_flutter_plugin", "agreeGDPR", null);
        Map<String, Object> args = new HashMap<>();
        args.put("table", "fitnessx_active_service");
        args.put("payload", Collections.singletonMap("appname", "x"));
        args.put("force", true);
        dart.call("report_flutter_plugin", "report", args);
        byte[] refused = posts.poll(10, TimeUnit.SECONDS);
        assertNotNull(refused);
        // The report thread runs one task at a time: once this one runs, the refused record is stored.
        KInfocClient.getInstance().executor.submit(() -> { }).get(10, TimeUnit.SECONDS);

        Robolectric.setupService(ScheduledReportJobService.class).onStartJob(null);
        // PullWorker's record, kept since before agreeGDPR, may come first.
        byte[] resent;
        do {
            resent = posts.poll(10, TimeUnit.SECONDS);
        } while (resent != null && !Arrays.equals(refused, resent));
        assertArrayEquals(refused, resent);
        server.stop(0);
    }
}
