/*
 * Formats text through String.format with a null Locale, so no localization is applied.
 */
package com.sonyericsson.j2;

public class StringUtil {
    public static String format(String text, Object... args) {
        return String.format(null, text, args);
    }
}
