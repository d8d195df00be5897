package com.cloud.config.app;

/**
 * Stand-in for the cloud config client's app info callback (the library can't be had here).
 */
public interface AppInfoProvider {
    String getChannel();

    String getPackageName();

    String getVersionName();

    String getUserId();

    String getAndroidId();

    String getExtraInfo();
}
