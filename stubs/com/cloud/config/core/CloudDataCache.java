package com.cloud.config.core;

import android.content.Context;

import com.cloud.config.api.CloudConfig;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the cloud config client's data cache (the library and its server can't be had
 * here). The data lives in the app's files folder, in cloud_config.json:
 * {"functionType": {"section": {"key": value}}}. reload() reads it again.
 */
public class CloudDataCache {
    private static final String FILE_NAME = "cloud_config.json";
    private static final CloudDataCache instance = new CloudDataCache();
    private JSONObject data = new JSONObject();

    public static CloudDataCache getInstance() {
        return instance;
    }

    public synchronized void reload() {
        Context context = CloudConfig.getContext();
        data = new JSONObject();
        if (context == null) {
            return;
        }
        File file = new File(context.getFilesDir(), FILE_NAME);
        try {
            data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // No file, or one that does not parse: no values.
        }
    }

    /** The value as a string, or null when there is none. */
    public synchronized String getString(int functionType, String section, String key) {
        JSONObject sections = data.optJSONObject(String.valueOf(functionType));
        JSONObject values = sections == null ? null : sections.optJSONObject(section);
        Object value = values == null ? null : values.opt(key);
        return value == null || value == JSONObject.NULL ? null : String.valueOf(value);
    }
}
