/*
 * True for null, empty or whitespace-only text such as "  ".
 */
package com.valmeza.livingdetection.util;

public class StringUtil {
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }
}
