/*
 * Keeps a process-wide application context that other classes read through getAppContext, and sets
 * up the shared HTTP client with three retries at startup.
 */
package com.zenlevo.kompass;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.OkGo;

public class GApp extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;

        // 初始化网络库
        OkGo okGo = OkGo.getInstance();
        okGo.init(this);
        okGo.setRetryCount(3);
    }
}
