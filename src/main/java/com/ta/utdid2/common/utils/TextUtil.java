package com.ta.utdid2.common.utils;

/**
 * Small string helpers.
 */
public class TextUtil {
    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        // Whitespace-only text counts as not empty.
        return str == null || str.length() == 0;
    }
}
