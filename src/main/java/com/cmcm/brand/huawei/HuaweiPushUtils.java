/*
 * Decides whether Huawei push can be used on this device, and routes HMS agent log output into the
 * SDK's LogUtils. canUseHwPush needs two numbers to reach fixed minimums: the EMUI API level
 * system property and the version code of the installed com.huawei.hwid package.
 */
package com.cmcm.brand.huawei;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cmcm.sdk.utils.LogUtils;
import com.huawei.android.hms.agent.common.HMSAgentLog;

import java.lang.reflect.Method;

public class HuaweiPushUtils {

    public static boolean canUseHwPush(Context context) {
        // 判断版本
        int emuiApiLevel = 0;

        try {
            @SuppressLint("PrivateApi")
            Class clazz = Class.forName("android.os.SystemProperties");
            // SystemProperties is not in the public SDK, so its static get(String) is looked up by
            // reflection; the receiver passed to invoke is ignored because the method is static.
            Method getMethod = clazz.getDeclaredMethod("get", String.class);
            // 获取不到则为安卓其他机型
            Object result = getMethod.invoke(clazz, "ro.build.hw_emui_api_level");
            if (result == null || "".equals(result)) {
                return false;
            } else {
                emuiApiLevel = Integer.parseInt((String) result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo info = packageManager.getPackageInfo("com.huawei.hwid", 0);
            if (info != null) {
                versionCode = info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 判断是否可以使用华为推送
        boolean canUseHwPush = false;

        // Both thresholds must hold; e.g. a level of 9 with version 20401299 returns false.
        if (emuiApiLevel >= 9 && versionCode >= 20401300) {
            canUseHwPush = true;
        }

        return canUseHwPush;
    }

    public static void setLogCallBack() {

        HMSAgentLog.setHMSAgentLogCallback(new HMSAgentLog.IHMSAgentLogCallback() {
            @Override
            public void logD(String tag, String info) {
                LogUtils.d(tag + " :: " + info);
            }

            @Override
            public void logI(String tag, String info) {
                LogUtils.i(tag + " :: " + info);
            }

            @Override
            public void logE(String tag, String info) {
                LogUtils.e(tag + " :: " + info);
            }

            // Verbose and warning messages are dropped.
            @Override
            public void logV(String tag, String info) {
            }

            @Override
            public void logW(String tag, String info) {
            }
        });
    }
}
