package lose.belly.fat.women

import android.app.Activity

/**
 * Keeps the activity that hosts the Flutter view.
 */
class FlutterHelper {
    var activity: Activity? = null
        private set

    fun attach(activity: Activity): FlutterHelper {
        this.activity = activity
        return this
    }
}
