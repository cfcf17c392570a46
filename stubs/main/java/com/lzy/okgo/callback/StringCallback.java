/*
 * Stand-in (part of the network library replacement, see com.lzy.okgo.OkGo): a callback that takes the
 * answer's body as it is.
 */
package com.lzy.okgo.callback;

public abstract class StringCallback extends Callback<String> {
    @Override
    public String convert(String body) {
        return body;
    }
}
