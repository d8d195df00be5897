package lose.belly.fat.women

import android.app.Application

/**
 * The app's start-up, run by MainActivity.onCreate.
 */
object AppInitializer {

    @JvmStatic
    fun init(application: Application) {
    }
}
