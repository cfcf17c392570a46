/*
 * Stand-in (part of the network library replacement, see com.lzy.okgo.OkGo): a POST of JSON, made by OkHttp
 * off the main thread, tried again on failure up to the retry count, its answer converted by the
 * callback and handed to it on the main thread. When the system property kompass.server is set
 * (e.g. http://127.0.0.1:8080), it takes the place of each URL's scheme, host and port.
 */
package com.lzy.okgo.request;

import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostRequest {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private final String url;
    private String json = "";

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest upJson(String json) {
        this.json = json;
        return this;
    }

    public <T> void execute(final Callback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        Request request = new Request.Builder().url(target(url)).post(RequestBody.create(json, JSON)).build();
        okGo.getClient().newCall(request).enqueue(new okhttp3.Callback() {
            private int retries;

            @Override
            public void onFailure(Call call, IOException e) {
                if (retries++ < okGo.getRetryCount()) {
                    call.clone().enqueue(this);
                } else {
                    // Once the retries run out, the failure is only logged and the callback never
                    // hears of it, whereas OkGo itself reports it to the callback's onError.
                    Log.w("PostRequest", url + " failed", e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                final T body = callback.convert(response.body().string());
                okGo.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(new com.lzy.okgo.model.Response<>(body));
                    }
                });
            }
        });
    }

    private static HttpUrl target(String url) {
        String server = System.getProperty("kompass.server");
        if (server == null) {
            return HttpUrl.get(url);
        }
        HttpUrl base = HttpUrl.get(server);
        return HttpUrl.get(url).newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }
}
