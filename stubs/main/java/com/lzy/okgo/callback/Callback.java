/*
 * Stand-in (part of the network library replacement, see com.lzy.okgo.OkGo): the callback base that
 * StringCallback and the app's BeanCallBack share.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/**
 * Unlike OkGo's own Callback interface, this has no onError.
 */
public abstract class Callback<T> {
    /** turns the answer's body into T; called off the main thread */
    public abstract T convert(String body);

    /** the converted answer; called on the main thread */
    public abstract void onSuccess(Response<T> response);
}
