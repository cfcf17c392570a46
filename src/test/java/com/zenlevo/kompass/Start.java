/*
 * Follows the launcher path end to end. The splash screen is launched and its permission answered
 * as granted. The intent it starts is then launched as the main screen. Once the banner is
 * visible, the view trees of the main screen and of its privacy dialog are printed.
 */
package com.zenlevo.kompass;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, not a test: the app as the launcher starts it, against the ad-server stand-in; prints each screen. */
@RunWith(RobolectricTestRunner.class)
public class Start extends ServerTest {

    @Test
    public void start() throws Exception {
        Activity splash = launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zenlevo.kompass"));
        print("", splash.findViewById(android.R.id.content));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE); // a tap on Allow
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        MainActivity main = (MainActivity) launch(shadowOf(splash).getNextStartedActivity());
        waitFor(() -> main.findViewById(R.id.rl_bottom).getVisibility() == View.VISIBLE);
        print("", main.findViewById(android.R.id.content));
        System.out.println("== ProtocolDialog");
        print("", ((ProtocolDialog) main.getSupportFragmentManager().findFragmentByTag("ProtocolDialog")).requireDialog().findViewById(android.R.id.content));
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("== " + intent.getComponent().getShortClassName());
        // The activity class is loaded by name from the intent's component, so whatever the
        // previous screen started is built with that same intent, extras included.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static void print(String indent, View view) {
        // Views with no id print as a dash; getResourceEntryName gives the id's name without its
        // package.
        String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + id + " " + view.getClass().getSimpleName() + text + (view.isShown() ? "" : " (hidden)"));
        // Children are printed only while their parent is shown, so a hidden subtree appears as
        // one line marked hidden.
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(indent + "  ", ((ViewGroup) view).getChildAt(i));
        }
    }
}
