package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's BinaryMessenger (the Flutter engine can't be had here): method calls
 * travel between the plugins and the Dart side as MethodCall objects, with no byte encoding.
 */
public interface BinaryMessenger {
    /** The Dart side's calls on this channel reach the handler; null removes it. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** A call from a plugin to the Dart side of this channel. */
    void send(String channel, MethodCall call);
}
