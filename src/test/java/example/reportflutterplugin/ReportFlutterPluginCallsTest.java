/*
 * Robolectric tests call the report plugin's channel through the FlutterView of a new MainActivity
 * and check each reply. They cover the error when force is absent, MCC and MNC from a shadowed
 * telephony manager, a stable uuid, locale and encoding, cloud config values with a fallback, and
 * killSelf's exit status, which is caught by a temporary security manager.
 */
package example.reportflutterplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import io.flutter.view.FlutterView;
import lose.belly.fat.women.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ReportFlutterPluginCallsTest {
    private static final String CHANNEL = "report_flutter_plugin";

    private Application app;
    private FlutterView dart;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterView();
    }

    @Test
    public void reportWithoutForceIsInvalidArg() {
        Map<String, Object> args = new HashMap<>();
        args.put("table", "fitnessx_active_service");
        args.put("payload", Collections.singletonMap("appname", "x"));
        // Without a "force" key, report replies with errorCode "Invalid Arg".
        assertEquals("Invalid Arg", dart.call(CHANNEL, "report", args).errorCode);
    }

    @Test
    public void deviceValuesLocaleAndEncode() {
        // The operator "46001" is split into an MCC of its first three digits, "460", and an MNC
        // of the rest, "01".
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("46001");
        assertEquals("460", dart.call(CHANNEL, "mcc", null).result);
        assertEquals("01", dart.call(CHANNEL, "mnc", null).result);
        String uuid = (String) dart.call(CHANNEL, "uuid", null).result;
        // The uuid is 32 lowercase hex digits; later calls return the same value, and encodeduuid
        // returns it unchanged.
        assertTrue(uuid.matches("[0-9a-f]{32}"));
        assertEquals(uuid, dart.call(CHANNEL, "uuid", null).result);
        assertEquals(uuid, dart.call(CHANNEL, "encodeduuid", null).result);
        assertEquals(Locale.getDefault().toString(), dart.call(CHANNEL, "getLocale", null).result);
        // infoc_encode returns the input "abc" unchanged.
        assertEquals("abc", dart.call(CHANNEL, "infoc_encode", Collections.singletonMap("input", "abc")).result);
    }

    @Test
    public void cubeValGivesTheCloudValueOrTheFallback() throws Exception {
        // The cloud file holds count 5 in section home under key "1"; the broadcast announces a
        // data change, and idling lets the receiver load the file.
        Files.write(new File(app.getFilesDir(), "cloud_config.json").toPath(),
                "{\"1\": {\"home\": {\"count\": 5}}}".getBytes());
        app.sendBroadcast(new Intent("com.base.krcmd.deepcloudconfig.CloudDataChangeReceiver.datachange"));
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, Object> args = new HashMap<>();
        args.put("section", "home");
        args.put("key", "count");
        args.put("fallback", 0);
        assertEquals(5, dart.call(CHANNEL, "cubeVal", args).result);
        args.put("key", "missing");
        // A key missing from the section returns the fallback, 0.
        assertEquals(0, dart.call(CHANNEL, "cubeVal", args).result);
        // A functionType key whose value is null makes cubeVal fail with "Invalid Arg" even though
        // section and key are valid.
        args.put("functionType", null);
        assertEquals("Invalid Arg", dart.call(CHANNEL, "cubeVal", args).errorCode);
    }

    @Test
    @SuppressWarnings("removal")
    public void killSelfExitsWithStatus0() {
        // A security manager turns the exit into an exception, so the test JVM lives on.
        SecurityManager previous = System.getSecurityManager();
        // Allowing every permission keeps other calls working, including restoring the previous
        // manager; only exit is turned into an exception.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The SecurityException's message carries the status, and the plugin returns it as
            // errorMessage, so "exit 0" shows it exited with 0.
            assertEquals("exit 0", dart.call(CHANNEL, "killSelf", null).errorMessage);
        } finally {
            // Restoring in finally removes the exit block even when the assertion fails.
            System.setSecurityManager(previous);
        }
    }
}
