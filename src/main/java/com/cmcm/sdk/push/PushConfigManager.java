/*
 * Keeps the push client's small string, boolean and long settings in one private preferences file,
 * behind a lazily made process-wide instance; MiPushConfigManager and PushUtil read and write
 * through it under their own keys.
 */
package com.cmcm.sdk.push;

import android.content.Context;
import android.content.SharedPreferences;

/** The push client's values that last across restarts, in its own preferences file. */
public class PushConfigManager {
    private static final String PREFS_NAME = "cmpush_sdk_config";
    private static PushConfigManager sInstance = null;
    private final SharedPreferences mPrefs;

    private PushConfigManager(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Null until a call passes a context. */
    public static synchronized PushConfigManager getInstanse(Context context) {
        if (sInstance == null && context != null) {
            // The application context is taken so the instance, held in a static field, keeps the
            // app's context rather than the caller's.
            sInstance = new PushConfigManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public String getStringValue(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void setStringValue(String key, String value) {
        // apply() writes to disk in the background, but a read right after already sees the new
        // value in memory.
        mPrefs.edit().putString(key, value).apply();
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void setBooleanValue(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public long getLongValue(String key, long defValue) {
        return mPrefs.getLong(key, defValue);
    }

    public void setLongValue(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }
}
