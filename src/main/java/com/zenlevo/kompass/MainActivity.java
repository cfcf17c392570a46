/*
 * Shows a compass driven by orientation sensor readings, with a bottom banner ad fetched from an
 * ad server. onCreate binds the views and registers the sensor listener. It then shows the policy
 * dialog until that has been accepted, and calls loadAds. The ad response picks a slot, sizes the
 * banner to the screen width, and reports impressions and clicks through reportAdEvent. The
 * resumed flag, set in onResume and cleared in onStop, gates those reports, and onDestroy
 * unregisters the sensor and posts how long the screen was open.
 */
package com.zenlevo.kompass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.zenlevo.kompass.http.ADModel;
import com.zenlevo.kompass.http.ADModel.Ad_slots;
import com.zenlevo.kompass.http.BeanCallBack;
import com.zenlevo.kompass.http.HttpResponse;
import com.zenlevo.kompass.http.PostParams;
import com.zenlevo.kompass.tool.CompassView;
import com.zenlevo.kompass.util.DeviceInfo;
import com.zenlevo.kompass.util.SpUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Wall-clock time taken in onCreate; onDestroy subtracts it to report the session length in
     * whole seconds.
     */
    private long startTime;
    private SensorEventListener sensorListener;
    private SensorManager sensorManager;
    private float azimuth;
    private CompassView compassView;
    private RelativeLayout bottomLayout;
    private ImageView closeView;
    private ImageView adImageView;
    private int screenWidth;
    /**
     * Time of the last back press that only showed the exit toast; zero means there has been none
     * yet.
     */
    private long lastBackPressTime = 0;
    /**
     * True between onResume and onStop; reportAdEvent drops every event while it is false.
     */
    private boolean resumed;

    /**
     * Last slot of type 2 or 4 seen in the ad response; the banner click handler reads it at tap
     * time.
     */
    private Ad_slots currentAd;

    /**
     * 优先用google play打开链接
     */
    public static void openMarket(Activity activity, String url) {

        // First tries a view intent restricted to the Play Store package. If starting it throws,
        // it retries without a package and starts that only when some activity can resolve it, so
        // otherwise nothing happens.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setPackage("com.android.vending");
            activity.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        }
    }

    /**
     * 广告事件上传
     */
    private void reportAdEvent(Ad_slots slots, String value) {
        if (!resumed) { // 如果处于后台，不上传广告
            return;
        }
        // The body carries the app package and the slot's ad, slot and image ids; value is the
        // event code, and this class sends "1" when a banner image is shown and "2" on a click.
        String params = new PostParams()
                .setParams("app_id", getPackageName())
                .setParams("ad_id", slots.getAd_id())
                .setParams("ad_slot_id", slots.getId())
                .setParams("ad_image_id", slots.getAd_image_id())
                .setParams("event", value)
                .build();
        // The reply is ignored, so a failed report has no effect on the screen.
        OkGo.post("https://ad-api.adserver.example/api/tool/up/ad-events")
                .upJson(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

            }
        });
    }

    private void loadAds() {
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        // Screen width in pixels is kept so the banner height can be derived from each slot's
        // aspect ratio.
        screenWidth = outMetrics.widthPixels;
        // Describes the device to the ad server by package name, device id, brand, OS release and
        // network type.
        String ad_params = new PostParams()
                .setParams("app_id", getPackageName())
                .setParams("device_id", DeviceInfo.getDeviceId(this))
                .setParams("device_platform", "android")
                .setParams("device_brand", DeviceInfo.getManufacturer())
                .setParams("device_os_ver", DeviceInfo.getReleaseVersion())
                .setParams("device_os", "android")
                .setParams("device_network", DeviceInfo.getNetworkType(this))
                .build();
        OkGo.post("https://ad-api.adserver.example/api/tool/ads").upJson(ad_params)
                .execute(new BeanCallBack<ADModel>(ADModel.class) {
                    @Override
                    public void onSuccess(Response<ADModel> response) {
                        // An empty body or a missing slot list leaves the banner as laid out and
                        // installs no click handler.
                        if (response.body() == null) {
                            return;
                        }
                        List<Ad_slots> ad_slots = response.body().getAd_slots();
                        if (ad_slots == null) {
                            return;
                        }
                        // Every slot of type 2 or 4 is applied in turn, so when several match, the
                        // last one decides the banner's image, size and currentAd.
                        for (int i = 0; i < ad_slots.size(); i++) {
                            Ad_slots slots = ad_slots.get(i);
                            if (slots.getType() == 2 || slots.getType() == 4) {
                                currentAd = slots;
                                // The height is the screen width divided by width over height; for
                                // example, with a ratio of 6.4 on a 1080-pixel-wide screen the
                                // banner gets (int)(1080 / 6.4) = 168 pixels.
                                double ratio = slots.getWidth() / slots.getHeight();
                                ViewGroup.LayoutParams params = adImageView.getLayoutParams();
                                params.height = (int) (screenWidth / ratio);

                                adImageView.setLayoutParams(adImageView.getLayoutParams());

                                // The container gets the same height as the image so it wraps the
                                // banner exactly.
                                RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                                bottomParams.height = (int) (screenWidth / ratio);
                                bottomLayout.setLayoutParams(bottomParams);

                                // A slot without an image URL hides the banner and its close
                                // button. Only a slot with an image is loaded with Glide, shown,
                                // and counted as an impression.
                                if (TextUtils.isEmpty(slots.getAd_image_url())) {
                                    bottomLayout.setVisibility(View.GONE);
                                    closeView.setVisibility(View.GONE);
                                } else {
                                    Glide.with(MainActivity.this).load(slots.getAd_image_url()).into(adImageView);

                                    bottomLayout.setVisibility(View.VISIBLE);
                                    closeView.setVisibility(View.VISIBLE);
                                    reportAdEvent(slots, "1");
                                }


                            }
                        }
                        // Reads currentAd when tapped, so it acts on the last matching slot. Open
                        // mode 2 goes to the store through openMarket, and any other mode opens
                        // the link in WebViewActivity under the "loadUrl" extra.
                        adImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reportAdEvent(currentAd, "2");
                                if (currentAd.getOpen_mode() == 2) {
                                    openMarket(MainActivity.this, currentAd.getAd_link());
                                } else {
                                    Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                                    intent.putExtra("loadUrl", currentAd.getAd_link());
                                    startActivity(intent);
                                }

                            }
                        });

                    }
                });
    }

    @Override
    public void onBackPressed() {
        // A second press within 1000 ms of the toast closes the activity; otherwise the toast is
        // shown again and the time recorded. Presses at 0 ms and 800 ms exit, while presses at 0
        // ms and 1500 ms only repeat the toast.
        if (System.currentTimeMillis() - lastBackPressTime < 1000) {
            finish();
        } else {
            Toast.makeText(MainActivity.this, R.string.reclicl_exit, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        setContentView(R.layout.activity_main);
        compassView = findViewById(R.id.activity_compass_compassview);
        bottomLayout = findViewById(R.id.rl_bottom);
        closeView = findViewById(R.id.iv_close);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        adImageView = findViewById(R.id.iv_ad);

        // Hides only the container, which holds the ad image, so the banner stays gone until the
        // next ad response makes it visible.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomLayout.setVisibility(View.GONE);
            }
        });
        sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // values[0] of the orientation sensor is the azimuth in degrees, handed straight
                // to the compass view on every reading.
                azimuth = event.values[0];
                compassView.setVal(azimuth);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        // SENSOR_DELAY_GAME gives frequent updates; the listener stays registered until onDestroy,
        // not just while resumed.
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        // The "is_show_policy" flag becomes true only when the agree button in ProtocolDialog is
        // pressed, so the dialog returns on every creation until then.
        boolean isShowed = SpUtils.getBoolean(this, "is_show_policy", false);
        if (!isShowed) {
            ProtocolDialog dialog = new ProtocolDialog();
            dialog.show(getSupportFragmentManager(), "ProtocolDialog");
        }
        loadAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sensorManager.unregisterListener(sensorListener);
        // Duration is whole seconds by integer division; for example, 95,400 ms since startTime
        // posts "95".
        String param = new PostParams().setParams("duration", String.valueOf((System.currentTimeMillis() - startTime) / 1000))
                .setParams("app_id", getPackageName())
                .build();
        OkGo.post("https://ad-api.adserver.example/api/tool/up/tool-duration")
                .upJson(param).execute(new BeanCallBack<HttpResponse>(HttpResponse.class) {
            @Override
            public void onSuccess(Response<HttpResponse> response) {


            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared in onStop rather than onPause, so ad events are still reported while the
        // activity is partly covered.
        resumed = false;
    }
}
