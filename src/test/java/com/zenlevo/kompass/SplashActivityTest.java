/*
 * Robolectric tests of the splash screen's phone-state permission flow. Granting opens the main
 * screen and sends the activation report only on the first run. Refusing shows a dialog that leads
 * to the app's settings page, and the permission is checked again when the user returns to the
 * screen.
 */
package com.zenlevo.kompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenlevo.kompass.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends ServerTest {
    private static final String[] PHONE_STATE = {Manifest.permission.READ_PHONE_STATE};

    /**
     * When allowing, the permission is granted in the shadow application first, so later
     * permission checks agree with the result passed in. Request code 1 is the one the splash
     * screen used for its request.
     */
    private static void answer(SplashActivity splash, boolean allow) {
        if (allow) {
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PHONE_STATE);
        }
        splash.onRequestPermissionsResult(1, PHONE_STATE,
                new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    private static void assertOpensMain(SplashActivity splash) {
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void grantReportsActivationOnceAndOpensMain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A fixed device id makes the activation body predictable.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("358240051111110");
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(1, shadowOf(splash).getLastRequestedPermission().requestCode);
        answer(splash, true);
        assertOpensMain(splash);
        // The body holds exactly app_id and device_id, in that order.
        assertEquals("{\"app_id\":\"com.zenlevo.kompass\",\"device_id\":\"358240051111110\"}", report("activation", 1).toString());
        // Waiting for isFirstImei to turn false makes sure the second launch sees that the first
        // activation was recorded.
        waitFor(() -> !SpUtils.getBoolean(app, "isFirstImei", true));

        SplashActivity again = Robolectric.setupActivity(SplashActivity.class);
        answer(again, true);
        assertOpensMain(again);
        // The sleep gives any second activation call time to arrive before the test confirms there
        // was none.
        Thread.sleep(300);
        assertEquals(1, server.received("/api/tool/up/activation").size());
    }

    @Test
    public void refusalLeadsToSettingsAndIsCheckedAgainOnReturn() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        answer(splash, false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.app_need_phone_state_permission),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Clears earlier launches, so the next started activity is the one from the dialog button.
        shadowOf(splash).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.zenlevo.kompass", settings.getDataString());

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PHONE_STATE);
        // Coming back through restart with the permission now granted is enough to open the main
        // screen, with no new permission answer.
        controller.pause().stop().restart();
        assertOpensMain(splash);
    }
}
