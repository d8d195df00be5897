/*
 * Drives the permission plugin through MainActivity's Flutter view on its method channel, with
 * JSON-encoded arguments and results, and checks the answers against Robolectric's shadow
 * permission and notification state.
 */
package permission;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import io.flutter.view.FlutterView;
import lose.belly.fat.women.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionPluginTest {
    private static final String CHANNEL = "flutter.baseflow.com/permissions/methods";
    /**
     * JUnit makes a new test instance for each test, so every test gets an activity that is
     * freshly created and set up.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private FlutterView.Reply call(String method, Object args) {
        return activity.getFlutterView().call(CHANNEL, method, args);
    }

    @Test
    public void statusOfAGroupIsWhatThePlatformSays() {
        // Robolectric grants no permission by default, so camera reads as denied until it is
        // granted.
        assertEquals("\"denied\"", call("checkPermissionStatus", "\"camera\"").result);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals("\"granted\"", call("checkPermissionStatus", "\"camera\"").result);
    }

    @Test
    public void requestIsAnsweredWhenTheActivityGetsItsResult() {
        // With notifications turned off, the notification group answers denied without asking the
        // platform, so camera is the only permission that reaches the platform request checked
        // below.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        FlutterView.Reply reply = call("requestPermissions", "[\"camera\",\"notification\"]");
        // The reply stays open until the activity receives its permission result.
        assertFalse(reply.answered);
        // While the first request is pending, a second one fails at once with this error code.
        assertEquals("ERROR_ALREADY_REQUESTING_PERMISSIONS", call("requestPermissions", "[\"camera\"]").errorCode);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        // Granting camera completes the pending reply, which also carries the notification status
        // fixed earlier.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("{\"camera\":\"granted\",\"notification\":\"denied\"}", reply.result);
    }

    @Test
    public void unknownGroupIsAnError() {
        assertEquals("ERROR_INVALID_ARGUMENTS", call("checkPermissionStatus", "\"teleport\"").errorCode);
    }
}
