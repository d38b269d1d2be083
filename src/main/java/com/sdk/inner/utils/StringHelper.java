package com.sdk.inner.utils;

/**
 * Checks on account and password input.
 */
public class StringHelper {

    /** Whether text holds a CJK ideograph (U+4E00 to U+9FA5). */
    public static boolean hasChinese(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= 0x4e00 && c <= 0x9fa5) {
                return true;
            }
        }
        return false;
    }

    /** Whether text holds a whitespace character. */
    public static boolean hasSpace(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.isWhitespace(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
