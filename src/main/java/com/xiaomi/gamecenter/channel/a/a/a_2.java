/*
 * Turns each byte into two lowercase hex characters, high half first.
 */
package com.xiaomi.gamecenter.channel.a.a;

/**
 * 摘要转十六进制字符串
 */
public class a_2 {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String a(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte value : bytes) {
            // The masks undo sign extension, so byte -1 maps to indexes 15 and 15, "ff".
            hex.append(HEX[(value >> 4) & 0xf]).append(HEX[value & 0xf]);
        }
        return hex.toString();
    }
}
