package com.zenlevo.kompass;

import android.app.Application;
import android.content.Context;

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
        c.a.a.a_2 okGo = c.a.a.a_2.i();
        okGo.a(this);
        okGo.a(3);
    }
}
