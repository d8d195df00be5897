/*
 * Robolectric tests start MainActivity and idle the main looper so that start-up tasks run. They
 * then act as Dart through its FlutterView and as the system through broadcasts. The tests check
 * that each channel answers and that PullWorker is scheduled once. They also cover
 * delayed-notification alarms and the notification they post, a notification broadcast for another
 * package that posts nothing, and install-referrer parsing into shared preferences.
 */
package lose.belly.fat.women;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import io.flutter.view.FlutterView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String NOTIFY = "plugins.fitness.cheetahmobile/notification";
    private static final String PERMISSION_CHANNEL = "flutter.baseflow.com/permissions/methods";

    private MainActivity activity;
    private FlutterView dart;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the tasks posted during start-up before any test looks at channels, work or
        // alarms.
        shadowOf(Looper.getMainLooper()).idle();
        dart = activity.getFlutterView();
    }

    @Test
    public void startRegistersEveryChannelAndSchedulesPullWorker() throws Exception {
        String[] channels = {NOTIFY, "fitness/reminder/setup", "report_flutter_plugin", "advertising_plugin",
                PERMISSION_CHANNEL};
        for (String channel : channels) {
            // An unknown method still gets an answer on each channel, which shows a handler is
            // registered there.
            assertTrue(channel, dart.call(channel, "noSuchMethod", null).answered);
        }
        List<WorkInfo> work = WorkManager.getInstance(activity).getWorkInfosForUniqueWork("PullWorker").get();
        // Exactly one unique work named PullWorker exists after start-up.
        assertEquals(1, work.size());
    }

    @Test
    public void delayedNotifyIsScheduledFiredAndCancelled() {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        long before = System.currentTimeMillis();
        // time is in seconds, so 600 puts the alarm 600 000 to 601 000 ms after "before"; the 1 s
        // window covers the time the call takes.
        dart.call(NOTIFY, "sendDelayedNotify", Collections.singletonMap("time", 600));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(alarm.getTriggerAtMs() - before >= 600_000 && alarm.getTriggerAtMs() - before < 601_000);

        // Without a time, the delay is at least 30 minutes, 1 800 000 ms. The count stays at 1, so
        // the new alarm replaces the old one.
        dart.call(NOTIFY, "sendDelayedNotify", null);
        alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(alarm.getTriggerAtMs() - before >= 1_800_000);

        // Firing the alarm by hand means re-sending its saved intent as a broadcast; idling runs
        // the receiver, which posts notification 15001.
        activity.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getNotification(15001);
        assertEquals("30 Minutes up", shadowOf(posted).getContentTitle().toString());
        assertEquals(R.drawable.icon_notif_male, posted.getSmallIcon().getResId());

        dart.call(NOTIFY, "cancelDelayedNotify", null);
        // cancelDelayedNotify leaves no scheduled alarms.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        assertTrue(dart.call(NOTIFY, "showToast", Collections.singletonMap("message", "hi")).answered);
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationForAnotherAppIsNotPosted() {
        // The packageName extra names another app; after the receiver runs, no notification is
        // posted.
        Intent intent = new Intent("com.cheetahmobile.fitnessslim.notif").putExtra("packageName", "other.app");
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void installReferrerStoresUtmValues() throws Exception {
        SharedPreferences prefs = activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        referrer("utm_source");
        // A referrer without "=" still sets the forward flag but stores no utm value.
        assertTrue(prefs.getBoolean("installReferralIntentForward", false));
        assertNull(prefs.getString("flutter.utm_source", null));

        // %3D decodes to "=" and %26 to "&", giving utm_source=abc&utm_content=xyz; each value is
        // stored under its key with the "flutter." prefix.
        referrer("utm_source%3Dabc%26utm_content%3Dxyz");
        assertEquals("abc", prefs.getString("flutter.utm_source", null));
        assertEquals("xyz", prefs.getString("flutter.utm_content", null));

        // An empty utm_medium value does not stop utm_source from being stored.
        referrer("utm_medium%3D%26utm_source%3Dabc");
        assertEquals("abc", prefs.getString("flutter.utm_source", null));
    }

    private void referrer(String referrer) throws InterruptedException {
        SharedPreferences prefs = activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        // Clearing the prefs first makes every check see only this broadcast's results, and lets
        // the wait below key on the flag.
        prefs.edit().clear().commit();
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver parses on a thread of its own and sets the forward flag last.
        for (int i = 0; i < 100 && !prefs.getBoolean("installReferralIntentForward", false); i++) {
            // The wait lasts at most 100 × 20 ms = 2 s; if the flag never appears, the loop ends
            // quietly and the caller's assertions report the failure.
            Thread.sleep(20);
        }
    }
}
