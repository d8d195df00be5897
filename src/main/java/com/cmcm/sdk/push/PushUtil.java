package com.cmcm.sdk.push;

import android.content.Context;

import com.cmcm.sdk.http.HttpThreadPool;
import com.cmcm.sdk.utils.DeviceParams;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per push platform ("mipush", "huawei"): that platform's registration id, time and
 * app version, kept in PushConfigManager under "<platform>_regid", "_regtime" and "_regversion".
 * getInstance() serves the calls that name their platform themselves.
 */
public class PushUtil {
    private static final Map<String, PushUtil> sInstances = new HashMap<>();
    private static Context sAppContext = null;
    private final String mPlatform;

    private PushUtil(String platform) {
        mPlatform = platform;
    }

    public static PushUtil getInstance() {
        return getInstance("");
    }

    public static synchronized PushUtil getInstance(String platform) {
        PushUtil push = sInstances.get(platform);
        if (push == null) {
            push = new PushUtil(platform);
            sInstances.put(platform, push);
        }
        return push;
    }

    /** Set by CMPushSDK.start. */
    public static void setApplicationContext(Context context) {
        sAppContext = context;
    }

    /** The app's context once CMPushSDK.start has run, null before. */
    public Context getApplicationContext() {
        return sAppContext;
    }

    /** Posts a message's feedback (1 arrived, -1 repeated, 2 clicked) to the feedback URL. */
    public void reportFeedback(Context context, int action, String pushid, String msgid, String platform, int pushType) {
        HttpThreadPool.getInstance().reportAction(context, action, pushid, msgid, null, platform, pushType, null, null);
    }

    /** Stores the platform's registration id with the time and the app's version. */
    public void saveRegId(Context context, String regId) {
        PushConfigManager config = PushConfigManager.getInstanse(context);
        config.setStringValue(mPlatform + "_regid", regId);
        config.setLongValue(mPlatform + "_regtime", System.currentTimeMillis());
        config.setLongValue(mPlatform + "_regversion", DeviceParams.getApkVersionNum(context));
    }

    public String getRegId(Context context) {
        return PushConfigManager.getInstanse(context).getStringValue(mPlatform + "_regid", "");
    }

    public long getRegTime(Context context) {
        return PushConfigManager.getInstanse(context).getLongValue(mPlatform + "_regtime", 0L);
    }
}
