package com.xiaomi.gamecenter.channel.a;

import java.nio.ByteBuffer;

/**
 * apk各区域，均为<内容, 偏移量>
 */
public class a_2 {
    // 签名块之前的内容
    public c<ByteBuffer, Long> a;
    // 签名块
    public c<ByteBuffer, Long> b;
    // 中央目录
    public c<ByteBuffer, Long> c;
    // EOCD
    public c<ByteBuffer, Long> d;
}
