/*
 * Context extensions that read and write the preferences file of Flutter's shared_preferences
 * plugin, so native code and Dart see the same values. The utm_source getter takes its default
 * from a one-line asset read by readChannelAsset. getBackgroundReportItems decodes a list the
 * plugin stored as a prefixed Base64 serialized object. Setters use apply, so writes reach disk
 * asynchronously while readers in the same process see them at once.
 */
package lose.belly.fat.women

import android.content.Context
import android.content.res.AssetManager
import android.util.Base64
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.ObjectInputStream

/**
 * Returns the first line of the asset "cn". It returns "10" if getting the AssetManager throws a
 * NullPointerException, and "" when opening or reading throws an IOException, such as when the
 * asset is missing.
 */
fun Context.readChannelAsset(): String {
    var value = ""
    val am: AssetManager

    try {
        am = assets
    } catch (e: NullPointerException) {
        e.printStackTrace()
        return "10"
    }

    var ins: InputStream? = null
    var isr: InputStreamReader? = null
    var reader: BufferedReader? = null
    try {
        ins = am.open("cn")
        if (ins == null) {
            return value
        }
        isr = InputStreamReader(ins)
        // Only the first line is read, so a 32-char buffer is enough.
        reader = BufferedReader(isr, 32)
        value = reader.readLine()
    } catch (e: IOException) {
        // Ignore
    } finally {
        // close the file.
        reader?.close()
        isr?.close()
        ins?.close()
    }

    return value
}


/**
 * The "FlutterSharedPreferences" file and "flutter." prefix are the storage layout of Flutter's
 * shared_preferences plugin, so these keys are shared with Dart. The plugin stores Dart ints as
 * Long, so the resolution is kept as Long too.
 */
fun Context.getInfoCResolution(): Int {
    // Stored as Long and truncated by toInt; an unset key gives 0.
    return getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            .getLong("flutter.infoCResolution", 0L /* Default value */)
            .toInt()
}

fun Context.setInfoCResolution(resolution: Int) {
    getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putLong("flutter.infoCResolution", resolution.toLong())
            .apply()
}

fun Context.getScreenSize(): String {
    // The default "NaN" marks an unset screen size and is non-null, so the !! only fails if null
    // was stored.
    return getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            .getString("flutter.infocScreensize", "NaN")!!
}

fun Context.setScreenSize(screenSize: String) {
    getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putString("flutter.infocScreensize", screenSize)
            .apply()
}

fun Context.setUserStatus(status: Int) {
    getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putInt("flutter.infoCUserStatus", status)
            .apply()
}

fun Context.getUtmSource(): String {
    // The asset default is read on every call, even when the key is set. With the key unset and
    // the asset line "x", this returns "x". InstallReferrerReceiver overwrites it only while the
    // result is empty or "10".
    return getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            .getString("flutter.utm_source", readChannelAsset())!!
}

fun Context.setUtmSource(source: String) {
    getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putString("flutter.utm_source", source)
            .apply()
}

fun Context.getUtmContent(): String {
    return getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            .getString("flutter.utm_content", "")!!
}

fun Context.setUtmContent(content: String) {
    getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putString("flutter.utm_content", content)
            .apply()
}

fun Context.getReferralIntentForward(): Boolean {
    return getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getBoolean("installReferralIntentForward", false)
}

fun Context.setReferralIntentForward(referralIntentForward: Boolean) {
    getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putBoolean("installReferralIntentForward", referralIntentForward)
            .apply()
}

fun Context.getBackgroundReportItems(): List<String> {
    val reportStr = getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            .getString("flutter.backgroundReportItems", "")

    // A stored null fails both checks and ends in the empty list below.
    if (reportStr?.isEmpty() == true) {
        return ArrayList()
    }

    /* Lists are stored as this prefix followed by a Base64-encoded serialized object. */
    if (reportStr?.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu") == true) {
        var value: List<String>
        var iis: ObjectInputStream? = null

        try {
            // The prefix is stripped, the rest Base64-decoded and deserialized as a list; the
            // element type is not checked by the cast.
            val encoded = reportStr.substring("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu".length)
            val bytes = Base64.decode(encoded, Base64.DEFAULT)
            iis = ObjectInputStream(ByteArrayInputStream(bytes))
            value = iis.readObject() as List<String>
        } catch (e: ClassNotFoundException) {
            /* Cannot get the 'value.class' correctly. */
            throw IOException(e)
        } finally {
            iis?.close()
        }

        return value
    } else {
        return ArrayList()
    }
}

fun Context.getFirebaseUid(): String {
    return getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            .getString("flutter.firebaseuid", "")!!
}


fun Context.isDeveloper(): Boolean {
    return getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            .getBoolean("flutter.isDeveloper", false)
}

fun Context.getUserLevel(): Int {
    // Stored as Long like other Dart ints; an unset key gives level 1.
    return getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            .getLong("flutter.userLevel", 1L)
            .toInt()
}
