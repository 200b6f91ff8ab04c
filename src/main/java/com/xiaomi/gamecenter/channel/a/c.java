/*
 * Holds two values set once through the static a; a() returns the first and b() the second.
 */
package com.xiaomi.gamecenter.channel.a;

/**
 * 二元组
 */
public class c<A, B> {
    private final A first;
    private final B second;

    private c(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> c<A, B> a(A first, B second) {
        return new c<>(first, second);
    }

    public A a() {
        return first;
    }

    public B b() {
        return second;
    }
}
