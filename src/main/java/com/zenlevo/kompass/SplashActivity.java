/*
 * The entry screen asks for the phone state permission and continues to MainActivity only once it
 * is granted. checkPermissionAndProceed runs from the permission result callback, or on a return
 * to the screen after a PermissionChangedEvent. On the first granted run it also posts an
 * activation report with the device id. EventBus registration lasts from onCreate to onDestroy.
 */
package com.zenlevo.kompass;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlevo.kompass.http.BeanCallBack;
import com.zenlevo.kompass.http.HttpResponse;
import com.zenlevo.kompass.http.PostParams;
import com.zenlevo.kompass.tool.PermissionChangedEvent;
import com.zenlevo.kompass.util.DeviceInfo;
import com.zenlevo.kompass.util.PermissionUtils;
import com.zenlevo.kompass.util.SpUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends AppCompatActivity {
    /**
     * Set by a PermissionChangedEvent; the next onRestart re-checks the permission and then clears
     * it.
     */
    private boolean pendingPermissionCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        EventBus.getDefault().register(this);
        PermissionUtils.requestPermission(this, Manifest.permission.READ_PHONE_STATE, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the code passed when the permission was requested in onCreate.
        if (requestCode == 1) {
            checkPermissionAndProceed();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-checking on restart picks up a permission change made while this screen was stopped.
        if (pendingPermissionCheck) {
            checkPermissionAndProceed();
            pendingPermissionCheck = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void perssionEvent(PermissionChangedEvent event) {
        pendingPermissionCheck = true;
    }

    private void checkPermissionAndProceed() {
        if (PermissionUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            // "isFirstImei" defaults to true and becomes false only after the activation post
            // succeeds, so a failed post is retried on the next granted launch.
            boolean isFirstRun = SpUtils.getBoolean(this, "isFirstImei", true);
            if (isFirstRun) {
                reportActivation();
            }
            // MainActivity starts without waiting for the activation report, and finish removes
            // the splash from the back stack.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            // 没有权限，提示用户获取权限
            PermissionUtils.showPermissionDialog(this, getString(R.string.app_need_phone_state_permission));
        }
    }

    private void reportActivation() {
        String activation = new PostParams()
                .setParams("app_id", getPackageName())
                .setParams("device_id", DeviceInfo.getDeviceId(this))
                .build();
        OkGo.post("https://ad-api.adserver.example/api/tool/up/activation").upJson(activation).execute(new BeanCallBack<HttpResponse>(HttpResponse.class) {
            @Override
            public void onSuccess(Response<HttpResponse> response) {
                SpUtils.putBoolean(SplashActivity.this, "isFirstImei", false);
            }
        });
    }
}
