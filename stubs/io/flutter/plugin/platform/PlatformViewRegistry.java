package io.flutter.plugin.platform;

/** Stand-in for Flutter's PlatformViewRegistry. */
public interface PlatformViewRegistry {
    /** False where a factory is already registered under viewTypeId. */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
