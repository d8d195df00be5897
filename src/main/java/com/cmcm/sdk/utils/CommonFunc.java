package com.cmcm.sdk.utils;

public class CommonFunc {

    /** The number in text, or defaultValue where text is not a whole number. */
    public static long string2Long(String text, long defaultValue) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
