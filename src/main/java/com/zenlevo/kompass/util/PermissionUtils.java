/*
 * Thin wrappers over the runtime permission request and check, plus a dialog that sends the user
 * to the app's system settings page. The answer to requestPermission arrives later in the
 * activity's onRequestPermissionsResult under the same requestCode. After the user returns,
 * hasPermission is how the grant is checked again.
 */
package com.zenlevo.kompass.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenlevo.kompass.R;
import com.zenlevo.kompass.tool.PermissionChangedEvent;

import org.greenrobot.eventbus.EventBus;

public class PermissionUtils {

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static boolean hasPermission(Context context, String permission) {
        // True only for PERMISSION_GRANTED; any other result gives false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 提示用户去设置页打开权限
     */
    public static void showPermissionDialog(final Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.go_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The event is posted before leaving for settings, so it signals that a
                        // change may follow, not that one has happened. Receivers must check the
                        // permission again afterwards.
                        EventBus.getDefault().post(new PermissionChangedEvent());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .create()
                .show();
    }
}
