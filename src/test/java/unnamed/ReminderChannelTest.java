/*
 * Exercises MainActivity's fitness/reminder/setup channel. setupReminders turns HH:mm strings into
 * daily repeating alarms whose broadcast posts a notification, and a call with a malformed list
 * replaces the earlier alarms and reports the rejected times under "skipped". The permission and
 * settings calls are checked against Robolectric's notification manager and the intents the
 * activity starts.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import java.text.SimpleDateFormat;
import java.util.*;
import lose.belly.fat.women.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class ReminderChannelTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final NotificationManager notifications =
            (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

    private Object call(String method, Object args) {
        return activity.getFlutterView().call("fitness/reminder/setup", method, args).result;
    }

    /**
     * Keeps only the alarms whose PendingIntent carries the reminder action, so other scheduled
     * alarms do not count.
     */
    private List<ScheduledAlarm> reminders() {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if ("com.cheetahmobile.fitnessslim.notif".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                found.add(alarm);
            }
        }
        return found;
    }

    @Test
    public void eachTimeIsADailyAlarmThatPostsTheReminder() throws Exception {
        call("setupReminders", Arrays.asList("08:30", "20:00"));
        Set<String> times = new HashSet<>();
        for (ScheduledAlarm alarm : reminders()) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            // SimpleDateFormat uses the default time zone, so the alarms must be scheduled at
            // local clock times.
            times.add(new SimpleDateFormat("HH:mm").format(new Date(alarm.getTriggerAtMs())));
        }
        assertEquals(new HashSet<>(Arrays.asList("08:30", "20:00")), times);

        // Firing one alarm and idling the main looper lets its broadcast run, and that broadcast
        // must post exactly one notification.
        reminders().get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void malformedTimeReplacesTheOldAlarmsWithNone() {
        call("setupReminders", Arrays.asList("08:30", "20:00"));
        // 99:99 cannot be parsed, yet both earlier alarms must be gone afterwards, and the answer
        // map lists the bad time under "skipped".
        Map<?, ?> answer = (Map<?, ?>) call("setupReminders", Collections.singletonList("99:99"));
        assertTrue(reminders().isEmpty());
        assertEquals(Collections.singletonList("99:99"), answer.get("skipped"));
    }

    @Test
    public void hasNotificationPermissionIsWhatThePlatformSays() {
        // Robolectric's notification manager starts with notifications enabled.
        assertEquals(true, call("hasNotificationPermission", null));
        shadowOf(notifications).setNotificationsEnabled(false);
        assertEquals(false, call("hasNotificationPermission", null));
    }

    @Test
    public void gotoNotificationSettingStartsTheSettingsScreen() {
        assertEquals(true, call("gotoNotificationSetting", null));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.getAction());
        assertEquals(activity.getPackageName(), started.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
