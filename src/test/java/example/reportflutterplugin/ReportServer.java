package example.reportflutterplugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import example.reportflutterplugin.kinfoc.KInfocClient;
import io.flutter.view.FlutterView;
import lose.belly.fat.women.MainActivity;

/**
 * Plays the report server on 127.0.0.1, and points the client at it through kctrl.dat. It answers
 * result=1, or once the result a test sets.
 */
public final class ReportServer {
    public final BlockingQueue<byte[]> posts = new LinkedBlockingQueue<>();
    public final AtomicInteger result = new AtomicInteger(1);
    private final HttpServer server;

    public ReportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            byte[] answer = ("[common]\r\nresult=" + result.getAndSet(1) + "\r\ntime=1700000000\r\n").getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
            posts.add(body);
        });
        server.start();
        String kctrl = "[common]\nserver2=http://127.0.0.1:" + server.getAddress().getPort() + "/c/\n";
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "kctrl.dat").toPath(), kctrl.getBytes());
    }

    /** Starts MainActivity and waits for the report client's enable message. */
    public FlutterView startApp() throws InterruptedException {
        FlutterView dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterView();
        for (int i = 0; i < 200 && !KInfocClient.isEnabled(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return dart;
    }

    /** The next body that ends with tail (other records, such as PullWorker's, may come first); null after 10 s. */
    public byte[] bodyEndingWith(byte[] tail) throws InterruptedException {
        byte[] body;
        do {
            body = posts.poll(10, TimeUnit.SECONDS);
        } while (body != null && (body.length < tail.length
                || !Arrays.equals(tail, Arrays.copyOfRange(body, body.length - tail.length, body.length))));
        return body;
    }

    public void stop() {
        server.stop(0);
    }
}
