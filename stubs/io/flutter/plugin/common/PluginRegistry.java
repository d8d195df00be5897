/*
 * Flutter's Registrar also offers textures(), view(), publish() and more, absent here.
 */
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.platform.PlatformViewRegistry;

/** Stand-in for Flutter's PluginRegistry, kept by FlutterActivity. */
public interface PluginRegistry {
    Registrar registrarFor(String pluginKey);

    interface Registrar {
        Activity activity();

        Context context();

        BinaryMessenger messenger();

        PlatformViewRegistry platformViewRegistry();

        Registrar addRequestPermissionsResultListener(RequestPermissionsResultListener listener);
    }

    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
