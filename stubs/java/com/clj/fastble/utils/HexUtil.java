/*
 * Stand-in for FastBle (com.clj.fastble, not served): bytes as hex text.
 */
package com.clj.fastble.utils;

public class HexUtil {

    /** Lowercase hex, two digits a byte; "" for null. */
    public static String encodeHexStr(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}
