package lose.belly.fat.women;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import example.reportflutterplugin.kinfoc.KInfocClient;

@RunWith(RobolectricTestRunner.class)
public class PullWorkerTest {

    @Test
    public void pullWorkerReportsActiveServiceWithAppName() throws Exception {
        BlockingQueue<byte[]> posts = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            posts.add(exchange.getRequestBody().readAllBytes());
            byte[] answer = "[common]\r\nresult=1\r\ntime=1700000000\r\n".getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        String kctrl = "[common]\nserver2=http://127.0.0.1:" + server.getAddress().getPort() + "/c/\n";
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "kctrl.dat").toPath(), kctrl.getBytes());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 200 && !KInfocClient.isEnabled(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.getFlutterView().call("report_flutter_plugin", "agreeGDPR", null);

        WorkManager.getInstance(activity).enqueue(OneTimeWorkRequest.from(PullWorker.class));
        // The active service table's record (id 2) closes the body: "appname" as a string, its bytes xor 0x88.
        ByteArrayOutputStream tail = new ByteArrayOutputStream();
        String appName = activity.getString(R.string.app_name);
        tail.write(new byte[] {2, 0, (byte) appName.length(), 0});
        for (char c : appName.toCharArray()) {
            tail.write(c ^ 0x88);
        }
        byte[] body;
        do {
            body = posts.poll(10, TimeUnit.SECONDS);
        } while (body != null && !Arrays.equals(tail.toByteArray(),
                Arrays.copyOfRange(body, Math.max(0, body.length - tail.size()), body.length)));
        server.stop(0);
        assertTrue(body != null);
    }
}
