package com.cmcm.sdk.push.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.cmcm.sdk.push.PushRegister;
import com.cmcm.sdk.push.PushUtil;
import com.cmcm.sdk.push.bean.DependsData;

/**
 * The push client's start: cmpush_config read, the report server chosen, the platform registered.
 */
public class CMPushSDK {
    /** Which of cmpush_config's URLs the reports go to: domesticurl or overseasurl. */
    public enum Server {
        DOMESTIC, OVERSEAS
    }

    private static boolean sDebug = false;

    public static void start(Context context, Server server, PushRegister register) {
        Context appContext = context.getApplicationContext();
        sDebug = (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        PushUtil.setApplicationContext(appContext);
        DependsData.getInstance(appContext).setUrlFlag(server);
        register.initialize(appContext);
        register.register(appContext);
    }

    /** Whether the app is a debuggable build: a broken cmpush_config then fails loudly. */
    public static boolean isDebug() {
        return sDebug;
    }
}
