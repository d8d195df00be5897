/*
 * Schedules daily reminder alarms: setupReminders first cancels the alarms of an earlier call,
 * then parses each time and sets one repeating RTC_WAKEUP alarm per valid entry. Every alarm
 * carries the same intent from reminderIntent, so only its request code tells the alarms apart.
 */
package lose.belly.fat.women.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import lose.belly.fat.women.NotifReciever
import java.util.Calendar

object ReminderUtil {

    /** Reminder i uses request code REQUEST_BASE + i, apart from sendDelayedNotify's. */
    private const val REQUEST_BASE = 0xff20
    /**
     * Matches a whole entry with an hour from 0 to 23, whose leading digit is optional, and a
     * two-digit minute from 00 to 59: "7:05" and "23:59" pass, while "24:00" and "7:5" are
     * skipped.
     */
    private val TIME = Regex("([01]?\\d|2[0-3]):([0-5]\\d)")

    /**
     * Replaces the reminders set before with one daily alarm for each "HH:mm" entry; each fires
     * NotifReciever's notification. Answers {"scheduled": [...], "skipped": [...]}, where
     * skipped lists the malformed entries.
     */
    fun setupReminders(context: Context, times: List<String>): Map<String, List<String>> {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        var index = 0
        // Codes are taken from the base upwards with no gaps, so the first missing PendingIntent
        // ends the search; cancelling each one also keeps FLAG_NO_CREATE from finding it on a
        // later call.
        while (true) {
            val old = PendingIntent.getBroadcast(context, REQUEST_BASE + index, reminderIntent(context), PendingIntent.FLAG_NO_CREATE)
                    ?: break
            alarmManager.cancel(old)
            old.cancel()
            index++
        }

        val scheduled = ArrayList<String>()
        val skipped = ArrayList<String>()
        for (time in times) {
            val match = TIME.matchEntire(time)
            if (match == null) {
                skipped.add(time)
                continue
            }
            val next = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, match.groupValues[1].toInt())
                set(Calendar.MINUTE, match.groupValues[2].toInt())
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
                // A time already reached today starts tomorrow: at 08:00, "07:30" first fires the
                // next day at 07:30.
                if (timeInMillis <= System.currentTimeMillis()) add(Calendar.DAY_OF_MONTH, 1)
            }
            // Request codes follow scheduled.size rather than the list index, so skipped entries
            // leave no gap for the next cancel loop.
            val pendingIntent = PendingIntent.getBroadcast(
                    context, REQUEST_BASE + scheduled.size, reminderIntent(context), PendingIntent.FLAG_UPDATE_CURRENT
            )
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next.timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent)
            scheduled.add(time)
        }
        return mapOf("scheduled" to scheduled, "skipped" to skipped)
    }

    private fun reminderIntent(context: Context) =
            Intent("com.cheetahmobile.fitnessslim.notif").setClass(context, NotifReciever::class.java).apply {
                putExtra("packageName", context.packageName)
                putExtra("title", "Workout reminder")
                putExtra("content", "It's time for your workout, let's get started!")
            }
}
