package com.cmcm.sdk.utils;

import android.content.Context;

public class DeviceParams {

    /** The app's versionCode, or 0 where it can't be read. */
    public static int getApkVersionNum(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
