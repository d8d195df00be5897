/*
 * Turns a received broadcast into a notification, using its title, content and autoCancel extras.
 * Tapping the notification opens MainActivity. It is posted only when the lowercased packageName
 * extra equals this app's package name, so broadcasts for another package are dropped.
 */
package lose.belly.fat.women

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat

class NotifReciever : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notifIntent = Intent(context, MainActivity::class.java)

        val packageName : String? = intent.getStringExtra("packageName")
        val title : String? = intent.getStringExtra("title")
        val content : String? = intent.getStringExtra("content")
        // autoCancel defaults to true when the extra is absent, so the notification closes on tap.
        val autoCancel : Boolean = intent.getBooleanExtra("autoCancel", true)

        val pendingIntent: PendingIntent = PendingIntent.getActivity(
                context, MainActivity.getRequestCode(), notifIntent, PendingIntent.FLAG_CANCEL_CURRENT
        )

        // The package "fitness.slim" gets the female icon; every other package name gets the male
        // one.
        val icon = when(context.packageName.toLowerCase()) {
            "fitness.slim" -> R.drawable.icon_notif_female
            else -> R.drawable.icon_notif_male
        }

        val notification = NotificationCompat.Builder(context, "miscellaneous")
                .setContentTitle(title)//设置通知栏标题
                .setContentText(content) // 设置通知栏显示内容
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setSmallIcon(icon)
                .setContentIntent(pendingIntent).setVibrate(longArrayOf(0, 1000, 1000, 1000))
                .setAutoCancel(autoCancel)
                .build()

        if (packageName?.toLowerCase()?.equals(context.packageName) == true) {
            // A fixed id means each new reminder replaces the one shown before it instead of
            // stacking.
            notificationManager.notify(15001, notification)
        }
    }
}
