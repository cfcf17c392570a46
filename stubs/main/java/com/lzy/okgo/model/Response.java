/*
 * Stand-in (part of the network library replacement, see com.lzy.okgo.OkGo): an answer; body() is its
 * converted body.
 */
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
