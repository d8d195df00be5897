package example.reportflutterplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import example.reportflutterplugin.device.DeviceInfo;
import example.reportflutterplugin.kinfoc.ScheduledReportJobService;
import io.flutter.view.FlutterView;

@RunWith(RobolectricTestRunner.class)
public class ReportFlutterPluginTest {

    @Test
    public void reportWaitsForAgreeGdprAndTheNextFlushSendsTheRecord() throws Exception {
        ReportServer server = new ReportServer();
        FlutterView dart = server.startApp();
        Application app = RuntimeEnvironment.getApplication();
        // Dart's shared_preferences stores ints as Long; the public table reads the resolution so.
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit().putLong("flutter.infoCResolution", 1080L).commit();

        Map<String, Object> args = new HashMap<>();
        args.put("table", "fitnessx_active_service");
        args.put("payload", Collections.singletonMap("appname", "x"));
        args.put("force", true);
        assertTrue(dart.call("report_flutter_plugin", "report", args).answered);
        shadowOf(ReportFlutterPlugin.reportHandler.getLooper()).idle();
        assertNull(server.posts.poll(1, TimeUnit.SECONDS));

        dart.call("report_flutter_plugin", "agreeGDPR", null);
        Robolectric.setupService(ScheduledReportJobService.class).onStartJob(null);
        // The table's record closes the body: id 2, then "x" as a string (its bytes xor 0x88).
        // PullWorker's record, kept since before agreeGDPR too, may come first.
        byte[] tail = {2, 0, 1, 0, (byte) ('x' ^ 0x88)};
        byte[] body = server.bodyEndingWith(tail);
        server.stop();

        // Header: length, version, session id (the product id), record count, CRC32 of the rest.
        ByteBuffer bb = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(body.length, bb.getShort(0));
        assertEquals(1, bb.get(2));
        assertEquals(1, bb.getInt(3));
        assertEquals(2, bb.getShort(7));
        CRC32 crc = new CRC32();
        crc.update(body, 13, body.length - 13);
        assertEquals((int) crc.getValue(), bb.getInt(9));
        // The public table (id 1, one byte of bits) starts with the uuid as 16 binary bytes.
        assertEquals(1, bb.getShort(13));
        assertEquals(16, bb.getShort(16));
        String uuid = DeviceInfo.uuid(app);
        for (int i = 0; i < 16; i++) {
            assertEquals((byte) Integer.parseInt(uuid.substring(2 * i, 2 * i + 2), 16), body[18 + i]);
        }
    }
}
