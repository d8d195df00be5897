package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the MiPush SDK's MiPushClient. There is no MiPush service here: it keeps what it
 * was asked (the app id and key of the last registerPush, the topics and aliases) so that a run
 * can read it, and logs each request through the Logger's LoggerInterface.
 */
public class MiPushClient {
    public static String appId;
    public static String appKey;
    public static final Set<String> topics = new LinkedHashSet<>();
    public static final Set<String> aliases = new LinkedHashSet<>();

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushClient.appId = appId;
        MiPushClient.appKey = appKey;
        Logger.log("registerPush " + appId);
    }

    public static void unregisterPush(Context context) {
        appId = null;
        appKey = null;
        Logger.log("unregisterPush");
    }

    public static void subscribe(Context context, String topic, String category) {
        topics.add(topic);
        Logger.log("subscribe " + topic);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        topics.remove(topic);
        Logger.log("unsubscribe " + topic);
    }

    public static void setAlias(Context context, String alias, String category) {
        aliases.add(alias);
        Logger.log("setAlias " + alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        aliases.remove(alias);
        Logger.log("unsetAlias " + alias);
    }
}
