/*
 * Stand-in (part of the network library replacement, see c.a.a.a_2): an answer; a() is its
 * converted body.
 */
package com.lzy.okgo.model;

public class a_2<T> {
    private final T body;

    public a_2(T body) {
        this.body = body;
    }

    public T a() {
        return body;
    }
}
