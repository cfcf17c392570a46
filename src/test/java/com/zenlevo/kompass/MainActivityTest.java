package com.zenlevo.kompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {

    private static float northX(View compass, float azimuth, ShadowSensorManager sensors) {
        Sensor sensor = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class).getDefaultSensor(Sensor.TYPE_ORIENTATION);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{azimuth, 0, 0}).build());
        Canvas canvas = new Canvas(Bitmap.createBitmap(compass.getWidth(), compass.getHeight(), Bitmap.Config.ARGB_8888));
        compass.draw(canvas);
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            if ("N".equals(shadowOf(canvas).getDrawnTextEvent(i).text)) {
                return shadowOf(canvas).getDrawnTextEvent(i).x;
            }
        }
        throw new AssertionError("no N drawn");
    }

    @Test
    public void compassTurnsWithTheOrientationSensorUntilDestroyed() {
        ShadowSensorManager sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View compass = controller.get().findViewById(R.id.activity_compass_compassview);
        float center = compass.getWidth() / 2f;
        assertEquals(center, northX(compass, 0, sensors), 0.5f);
        assertTrue(northX(compass, 90, sensors) < center); // facing east, north lies to the left
        assertTrue(northX(compass, 270, sensors) > center);
        controller.destroy();
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void privacyDialogAgreedOnceIsNotShownAgain() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ProtocolDialog dialog = (ProtocolDialog) main.getSupportFragmentManager().findFragmentByTag("ProtocolDialog");
        assertFalse(dialog.isCancelable());
        assertTrue(dialog.requireDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(dialog.requireDialog().isShowing());
        android.webkit.WebView web = dialog.requireDialog().findViewById(R.id.webView);
        assertEquals("https://ad-api.adserver.example/html/ad.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Policy");
        assertEquals("Policy", ((TextView) dialog.requireDialog().findViewById(R.id.tv_title)).getText().toString());

        dialog.requireDialog().findViewById(R.id.tv_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertNull(Robolectric.setupActivity(MainActivity.class).getSupportFragmentManager().findFragmentByTag("ProtocolDialog"));
    }

    @Test
    public void privacyDialogCancelEndsTheApp() {
        ProtocolDialog dialog = (ProtocolDialog) Robolectric.setupActivity(MainActivity.class)
                .getSupportFragmentManager().findFragmentByTag("ProtocolDialog");
        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.requireDialog().findViewById(R.id.tv_cancle).performClick();
            fail("no exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(system);
        }
    }

    @Test
    public void backTwiceWithinASecondFinishes() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.onBackPressed();
        assertEquals(main.getString(R.string.reclicl_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private MainActivity mainWithBanner() throws InterruptedException {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> ((ImageView) main.findViewById(R.id.iv_ad)).getDrawable() != null);
        return main;
    }

    @Test
    public void bannerShowsTheSlotImageAtItsRatioReportsItAndCloses() throws Exception {
        MainActivity main = mainWithBanner();
        View banner = main.findViewById(R.id.rl_bottom);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_close).getVisibility());
        int width = main.getResources().getDisplayMetrics().widthPixels;
        assertEquals((int) (width / (640 / 150.0)), banner.getLayoutParams().height);
        JsonObject shown = report("ad-events", 1);
        assertEquals("1", shown.get("event").getAsString());
        assertEquals(3, shown.get("ad_id").getAsInt());
        assertEquals(7, shown.get("ad_slot_id").getAsInt());
        assertEquals(11, shown.get("ad_image_id").getAsInt());

        main.findViewById(R.id.iv_close).performClick();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void slotWithoutImageHidesTheBannerAndAnAdComingInTheBackgroundIsNotReported() throws Exception {
        server.ads = "{\"ad_slots\":[{\"type\":4,\"width\":300,\"height\":100,\"ad_image_url\":\"\"}]}";
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View banner = main.findViewById(R.id.rl_bottom);
        waitFor(() -> main.findViewById(R.id.iv_close).getVisibility() == View.GONE);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(main.getResources().getDisplayMetrics().widthPixels / 3, banner.getLayoutParams().height);

        server.ads = server.ads.replace("\"\"", "\"" + server.url() + "/img/ad.png\"");
        View hidden = Robolectric.buildActivity(MainActivity.class).create().get().findViewById(R.id.rl_bottom);
        waitFor(() -> hidden.getVisibility() == View.VISIBLE);
        Thread.sleep(300);
        assertTrue(server.received("/api/tool/up/ad-events").isEmpty());
    }

    @Test
    public void tapReportsAndOpensTheLinkInTheWebPageOrTheStore() throws Exception {
        MainActivity main = mainWithBanner();
        main.findViewById(R.id.iv_ad).performClick();
        assertEquals("2", report("ad-events", 2).get("event").getAsString());
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "/html/ad.html", page.getStringExtra("loadUrl"));

        server.ads = server.ads.replace("\"open_mode\": 1", "\"open_mode\": 2").replace(server.url() + "/html/ad.html", "market://details?id=x");
        MainActivity store = mainWithBanner();
        store.findViewById(R.id.iv_ad).performClick();
        Intent market = shadowOf(store).getNextStartedActivity();
        assertEquals("com.android.vending", market.getPackage());
        assertEquals("market://details?id=x", market.getDataString());
    }

    @Test
    public void leavingReportsTheUseTimeAndFailedCallsAreTriedThreeTimesMore() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        report("ad-events", 1);
        Thread.sleep(1100);
        server.failNext = 3;
        controller.pause().stop().destroy();
        JsonObject used = report("tool-duration", 1);
        assertEquals("com.zenlevo.kompass", used.get("app_id").getAsString());
        int seconds = used.get("duration").getAsInt();
        assertTrue(seconds >= 1 && seconds < 60);

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        report("ad-events", 2);
        server.failNext = 4;
        controller.pause().stop().destroy();
        waitFor(() -> server.failNext == 0);
        Thread.sleep(300);
        assertEquals(1, server.received("/api/tool/up/tool-duration").size());
    }
}
