/*
 * One helper: turns a byte array into a hex string twice its length.
 */
package com.cmcm.sdk.utils;

public class Miscellaneous {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** The bytes as lower-case hex, two digits each. */
    public static String encodeHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The & 0x0f drops a negative byte's sign extension: -1 gives "ff".
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
