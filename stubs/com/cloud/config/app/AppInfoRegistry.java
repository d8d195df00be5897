package com.cloud.config.app;

/**
 * Stand-in for the cloud config client's registry of the app info callback (the library can't be
 * had here).
 */
public class AppInfoRegistry {
    private static AppInfoProvider provider;

    public static void setProvider(AppInfoProvider provider) {
        AppInfoRegistry.provider = provider;
    }
}
