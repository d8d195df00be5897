package com.cloud.config.core;

/**
 * Stand-in for the cloud config client's loader, which would fetch the data from the server (the
 * library and its server can't be had here: a run writes the data file that CloudDataCache reads).
 */
public class CloudDataLoader {
    private static final CloudDataLoader instance = new CloudDataLoader();

    public static CloudDataLoader getInstance() {
        return instance;
    }

    public void prepare() {
    }

    public void update() {
    }
}
