package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's StandardMessageCodec: the stand-in hands values on as they are, so the
 * codec only marks which encoding a platform view factory asks for.
 */
public class StandardMessageCodec {
}
