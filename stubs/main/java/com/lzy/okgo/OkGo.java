/*
 * Stand-in: a small working replacement for the app's network library, which no registry serves,
 * under the names the app calls. It keeps the set-up (application, retry count); the requests
 * themselves are made by OkHttp (com.lzy.okgo.request.PostRequest).
 */
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;

import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private final OkHttpClient client = new OkHttpClient();
    private Handler mainHandler;
    private int retryCount;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        mainHandler = new Handler(application.getMainLooper());
    }

    /** how many times a failed request is tried again */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public OkHttpClient getClient() {
        return client;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
