package com.cmcm.brand.xiaomi;

import android.content.Context;

import com.cmcm.sdk.push.PushConfigManager;

/**
 * MiPush's registration id, time and app version, kept across restarts in PushConfigManager under
 * the keys that PushUtil.getInstance("mipush") stores them with.
 */
public class MiPushConfigManager {
    private static MiPushConfigManager sInstance = null;
    private final PushConfigManager mConfig;

    private MiPushConfigManager(PushConfigManager config) {
        mConfig = config;
    }

    /** Null until a call passes a context. */
    public static synchronized MiPushConfigManager getInstanse(Context context) {
        if (sInstance == null && context != null) {
            sInstance = new MiPushConfigManager(PushConfigManager.getInstanse(context));
        }
        return sInstance;
    }

    public String getRegID() {
        return mConfig.getStringValue("mipush_regid", "");
    }

    public void setRegID(String regId) {
        mConfig.setStringValue("mipush_regid", regId);
    }

    public long getRegTime() {
        return mConfig.getLongValue("mipush_regtime", 0L);
    }

    public void setRegTime(long regTime) {
        mConfig.setLongValue("mipush_regtime", regTime);
    }

    public int getRegVersion() {
        return (int) mConfig.getLongValue("mipush_regversion", 0L);
    }
}
