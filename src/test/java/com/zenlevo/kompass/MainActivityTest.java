/*
 * Robolectric tests of the main screen against the test ad server: the compass following the
 * orientation sensor, the privacy dialog, double back to exit, and the bottom banner with its
 * shown, tap and use-time reports. The banner tests wait on the main looper until network results
 * land, then check the views and the JSON bodies the server received.
 */
package com.zenlevo.kompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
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
    /**
     * Shadow of the application's sensor manager. It registers a sensor before the activity starts
     * and pushes readings to whatever listeners the activity has registered.
     */
    private final ShadowSensorManager sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));

    /** x of the N that the compass draws after the sensor reads this azimuth */
    private float northX(View compass, float azimuth) {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{azimuth, 0, 0}).build());
        // Drawing into a bitmap canvas lets the shadow record each drawText. Event 0 is N because
        // CompassView draws its letters in N, E, S, W order.
        Canvas canvas = new Canvas(Bitmap.createBitmap(compass.getWidth(), compass.getHeight(), Bitmap.Config.ARGB_8888));
        compass.draw(canvas);
        assertEquals("N", shadowOf(canvas).getDrawnTextEvent(0).text);
        return shadowOf(canvas).getDrawnTextEvent(0).x;
    }

    @Test
    public void compassTurnsWithTheOrientationSensorUntilDestroyed() {
        // Registered before setup, so the activity finds an orientation sensor when it starts
        // listening.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View compass = controller.get().findViewById(R.id.activity_compass_compassview);
        // Azimuth 0 puts N straight above the centre, so its x equals half the width to within
        // half a pixel.
        assertEquals(compass.getWidth() / 2f, northX(compass, 0), 0.5f);
        assertTrue(northX(compass, 90) < compass.getWidth() / 2f); // facing east, north is to the left
        controller.destroy();
        // No listener remains after destroy, which shows the activity unregisters from the sensor.
        assertTrue(sensors.getListeners().isEmpty());
    }

    private static ProtocolDialog policy(MainActivity main) {
        return (ProtocolDialog) main.getSupportFragmentManager().findFragmentByTag("ProtocolDialog");
    }

    @Test
    public void privacyDialogHoldsUntilAgreedOnce() {
        ProtocolDialog dialog = policy(Robolectric.setupActivity(MainActivity.class));
        assertFalse(dialog.isCancelable());
        // dispatchKeyEvent returns true when the back key is consumed, so back cannot dismiss the
        // non-cancelable dialog.
        assertTrue(dialog.requireDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        WebView web = dialog.requireDialog().findViewById(R.id.webView);
        assertEquals("https://ad-api.adserver.example/html/ad.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // Calling the chrome client directly simulates the page title arriving; the dialog copies
        // it into tv_title.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Policy");
        assertEquals("Policy", ((TextView) dialog.requireDialog().findViewById(R.id.tv_title)).getText().toString());

        dialog.requireDialog().findViewById(R.id.tv_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        // A second launch shows no dialog, so the agreement is remembered across activities.
        assertNull(policy(Robolectric.setupActivity(MainActivity.class)));
    }

    @Test
    public void privacyDialogCancelEndsTheApp() {
        ProtocolDialog dialog = policy(Robolectric.setupActivity(MainActivity.class));
        // This SecurityManager allows everything except exit, which turns System.exit into an
        // exception. The test can then read the exit code without stopping the JVM. The manager is
        // removed in finally so later tests are not affected.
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
            throw new AssertionError("no exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void backTwiceWithinASecondFinishes() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.onBackPressed();
        // The first back press only shows a toast; a second press right after finishes the
        // activity.
        assertEquals(main.getString(R.string.reclicl_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static ActivityController<MainActivity> withBanner() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A drawable on iv_ad shows that the ad response and its image have both loaded.
        waitFor(() -> ((ImageView) controller.get().findViewById(R.id.iv_ad)).getDrawable() != null);
        return controller;
    }

    @Test
    public void bannerShowsTheSlotImageAtItsRatioReportsItAndCloses() throws Exception {
        MainActivity main = withBanner().get();
        View banner = main.findViewById(R.id.rl_bottom);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The height follows the slot's width-to-height ratio. With the 640 by 150 slot the server
        // returns, a 320-pixel-wide screen gives 320 / (640 / 150.0) = 75.
        assertEquals((int) (main.getResources().getDisplayMetrics().widthPixels / (640 / 150.0)), banner.getLayoutParams().height);
        JsonObject shown = report("ad-events", 1);
        // Event 1 is the shown report. The ids 3, 7 and 11 come from the slot the server returns
        // by default.
        assertEquals("1 3 7 11", shown.get("event").getAsString() + " " + shown.get("ad_id") + " "
                + shown.get("ad_slot_id") + " " + shown.get("ad_image_id"));

        main.findViewById(R.id.iv_close).performClick();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void slotWithoutImageHidesTheBannerAndAnAdInTheBackgroundIsNotReported() throws Exception {
        // A 300 by 100 slot with an empty image url. The banner stays hidden but is still sized to
        // width / 3.
        server.ads = "{\"ad_slots\":[{\"type\":4,\"width\":300,\"height\":100,\"ad_image_url\":\"\"}]}";
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View banner = main.findViewById(R.id.rl_bottom);
        waitFor(() -> main.findViewById(R.id.iv_close).getVisibility() == View.GONE);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(main.getResources().getDisplayMetrics().widthPixels / 3, banner.getLayoutParams().height);

        // The slot gets an image again, and the activity is only created, not resumed. The banner
        // appears, yet no ad-events report is sent while the activity is not in the foreground.
        server.ads = server.ads.replace("\"\"", "\"" + server.url() + "/img/ad.png\"");
        View created = Robolectric.buildActivity(MainActivity.class).create().get().findViewById(R.id.rl_bottom);
        waitFor(() -> created.getVisibility() == View.VISIBLE);
        Thread.sleep(300);
        assertTrue(server.received("/api/tool/up/ad-events").isEmpty());
    }

    @Test
    public void tapReportsAndOpensTheLinkInTheWebPageOrTheStore() throws Exception {
        MainActivity main = withBanner().get();
        main.findViewById(R.id.iv_ad).performClick();
        assertEquals("2", report("ad-events", 2).get("event").getAsString());
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "/html/ad.html", page.getStringExtra("loadUrl"));

        // open_mode 2 with a market link makes a tap start an intent aimed at the store package
        // instead of WebViewActivity.
        server.ads = server.ads.replace("\"open_mode\": 1", "\"open_mode\": 2").replace(server.url() + "/html/ad.html", "market://details?id=x");
        MainActivity store = withBanner().get();
        store.findViewById(R.id.iv_ad).performClick();
        Intent market = shadowOf(store).getNextStartedActivity();
        assertEquals("com.android.vending", market.getPackage());
        assertEquals("market://details?id=x", market.getDataString());
    }

    @Test
    public void leavingReportsTheUseTimeAndFailedCallsAreTriedThreeTimesMore() throws Exception {
        ActivityController<MainActivity> controller = withBanner();
        report("ad-events", 1);
        // More than a second of use, so the reported duration is at least 1.
        Thread.sleep(1100);
        // With the next three calls failing, the first try and two retries fail and the third
        // retry succeeds, so one body arrives.
        server.failNext = 3;
        controller.pause().stop().destroy();
        JsonObject used = report("tool-duration", 1);
        assertEquals("com.zenlevo.kompass", used.get("app_id").getAsString());
        assertTrue(used.get("duration").getAsInt() >= 1 && used.get("duration").getAsInt() < 60);

        controller = withBanner();
        report("ad-events", 2);
        // Four failures use up the first try and all three retries. Waiting for failNext to reach
        // 0 shows all four calls were made, and the count stays at the single body from the first
        // run.
        server.failNext = 4;
        controller.pause().stop().destroy();
        waitFor(() -> server.failNext == 0);
        Thread.sleep(300);
        assertEquals(1, server.received("/api/tool/up/tool-duration").size());
    }
}
