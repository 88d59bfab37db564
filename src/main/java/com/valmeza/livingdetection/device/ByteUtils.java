/*
 * Encodes bytes as lower-case hex, two characters per byte.
 */
package com.valmeza.livingdetection.device;

public class ByteUtils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking undoes sign extension: (byte)0xa0 >> 4 is -6, and -6 & 0xf is 10, which
            // gives 'a'.
            sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
        }
        return sb.toString();
    }
}
