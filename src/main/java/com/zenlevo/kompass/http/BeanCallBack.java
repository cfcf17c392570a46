/*
 * OkGo callback whose convert step parses the raw response body into clazz with a new Gson;
 * subclasses handle the parsed result.
 */
package com.zenlevo.kompass.http;

import com.google.gson.Gson;
import com.lzy.okgo.callback.Callback;

/**
 * 把返回的 JSON 转成 T
 */
public abstract class BeanCallBack<T> extends Callback<T> {
    private final Class<T> clazz;

    public BeanCallBack(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T convert(String body) {
        return new Gson().fromJson(body, clazz);
    }
}
