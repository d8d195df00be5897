package com.cmcm.sdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.cmcm.sdk.push.PushUtil;

import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds the form bodies of the reports: "&key=value" pairs with URL-encoded values.
 */
public class SdkUtils {
    private static final String[] PLATFORMS = {"mipush", "huawei"};

    /** "&key=value" for every entry of map; "" for a null or empty map. */
    public static String toStringExtParamsNoCheck(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                append(sb, entry.getKey(), entry.getValue());
            }
        }
        return sb.toString();
    }

    /**
     * extMap's entries, then the entries of map whose key extMap doesn't hold: a caller's
     * parameters can't override the SDK's own.
     */
    public static String toStringExtParamsCheck(Map<String, String> extMap, Map<String, String> map) {
        StringBuilder sb = new StringBuilder(toStringExtParamsNoCheck(extMap));
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (extMap == null || !extMap.containsKey(entry.getKey())) {
                    append(sb, entry.getKey(), entry.getValue());
                }
            }
        }
        return sb.toString();
    }

    /** Whether hours or more lie between time (ms) and now, either way round. */
    public static boolean isOverHour(long time, int hours) {
        return Math.abs(System.currentTimeMillis() - time) >= hours * DateUtils.HOUR_IN_MILLIS;
    }

    /** "&<platform>_regid=<id>" for each platform that holds a registration id. */
    public static void appendRegId(Context context, StringBuilder sb) {
        for (String platform : PLATFORMS) {
            String regId = PushUtil.getInstance(platform).getRegId(context);
            if (!TextUtils.isEmpty(regId)) {
                append(sb, platform + "_regid", regId);
            }
        }
    }

    /** "&regid=<id>&regtime=<ms>" of platform's registration. */
    public static void appendRegIdTime(Context context, StringBuilder sb, String platform) {
        PushUtil push = PushUtil.getInstance(platform);
        append(sb, "regid", push.getRegId(context));
        append(sb, "regtime", String.valueOf(push.getRegTime(context)));
    }

    private static void append(StringBuilder sb, String key, String value) {
        sb.append('&').append(key).append('=');
        try {
            sb.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (Exception e) {
            sb.append(value);
        }
    }
}
