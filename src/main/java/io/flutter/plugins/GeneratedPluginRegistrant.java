package io.flutter.plugins;

import com.obvovik.plugin.advertising.AdvertisingPlugin;

import example.reportflutterplugin.ReportFlutterPlugin;
import io.flutter.plugin.common.PluginRegistry;

/**
 * Registers the plugins that this app holds, as the Flutter tool's generated registrant does.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(PluginRegistry registry) {
        AdvertisingPlugin.registerWith(registry.registrarFor("com.obvovik.plugin.advertising.AdvertisingPlugin"));
        ReportFlutterPlugin.registerWith(registry.registrarFor("example.reportflutterplugin.ReportFlutterPlugin"));
    }
}
