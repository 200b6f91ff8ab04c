/*
 * Checked exception that only carries a message, so callers must catch or declare it.
 */
package com.xiaomi.gamecenter.channel.a.b;

/**
 * APK 签名块格式错误
 */
public class b extends Exception {
    public b(String message) {
        super(message);
    }
}
