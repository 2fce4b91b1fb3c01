/*
 * Small helpers for decoding hex strings and for a null-safe array emptiness check.
 */
package com.rallerex.android.sdk.util;

public class ByteUtils {

    // Turns a hex string, two digits a byte, into bytes
    public static byte[] toBytes(String hex) {

        // An odd trailing digit is dropped, so "abc" gives one byte. Digits may be upper or lower
        // case, and any other character makes parseInt throw NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];

        for (int index = 0; index < bytes.length; index++) {
            bytes[index] = (byte) Integer.parseInt(hex.substring(index * 2, index * 2 + 2), 16);
        }

        return bytes;
    }

    public static boolean isNotEmpty(Object[] array) {
        return array != null && array.length > 0;
    }
}
