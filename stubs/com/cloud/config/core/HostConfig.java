package com.cloud.config.core;

/**
 * Stand-in for the cloud config client's server hosts (the library and its server can't be had
 * here, so the hosts go unused).
 */
public class HostConfig {
    private static final HostConfig instance = new HostConfig();

    public static HostConfig getInstance() {
        return instance;
    }

    public void setHosts(String host1, String host2) {
    }
}
