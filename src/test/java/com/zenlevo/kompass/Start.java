package com.zenlevo.kompass;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: runs the app in its host, Robolectric, as the launcher would, against the
 * ad-server stand-in, and prints each screen it reaches. README: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AdServer server = new AdServer(0);
        System.setProperty("kompass.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        print("SplashActivity", splash.findViewById(android.R.id.content), "");
        // the user taps Allow
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        MainActivity main = (MainActivity) launch(shadowOf(splash).getNextStartedActivity());
        for (int i = 0; i < 100 && main.findViewById(R.id.rl_bottom).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print("MainActivity", main.findViewById(android.R.id.content), "");
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ProtocolDialog");
        print("ProtocolDialog", dialog.requireDialog().findViewById(android.R.id.content), "");
        server.stop();
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(String screen, View view, String indent) {
        if (!screen.isEmpty()) {
            System.out.println("== " + screen);
        }
        String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + id + " " + view.getClass().getSimpleName() + text
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print("", ((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
