package lose.belly.fat.women

import android.content.Context

/**
 * The app's context, kept for the background work that reports the app's name.
 */
object Config {
    private var appContext: Context? = null

    fun setAppContext(context: Context) {
        appContext = context.applicationContext
    }

    /**
     * The app's label, or "" before setAppContext.
     */
    fun getAppName(): String {
        val context = appContext ?: return ""
        return context.applicationInfo.loadLabel(context.packageManager).toString()
    }
}
