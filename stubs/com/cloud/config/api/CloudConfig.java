package com.cloud.config.api;

import android.content.Context;

/**
 * Stand-in for the cloud config client (its library and its server can't be had here). The data
 * that the server would send is kept in a local file instead: see CloudDataCache.
 */
public class CloudConfig {
    private static Context context;

    public static void init(Context context) {
        CloudConfig.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /** Takes the channel and product name that the server would be asked with; unused here. */
    public static void setup(String channel, String productName, boolean first, boolean second) {
    }

    /** Would start the updates from the server; there is none here. */
    public static void start() {
    }
}
