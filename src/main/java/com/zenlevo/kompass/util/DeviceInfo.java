/*
 * Static helpers that read the device id, manufacturer, OS release and current network type from
 * the system.
 */
package com.zenlevo.kompass.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceInfo {

    /**
     * IMEI；Android 10 起普通应用读不到，改用 ANDROID_ID
     */
    public static String getDeviceId(Context context) {
        // Tries the telephony device id first. A SecurityException or a null id falls through to
        // Settings.Secure.ANDROID_ID, so callers get ANDROID_ID whenever the phone-state
        // permission is missing.
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (id != null) {
                return id;
            }
        } catch (SecurityException e) {
            // 没有权限或系统不允许
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the result is the literal "none"; otherwise it is the type name
        // the system reports.
        return info == null ? "none" : info.getTypeName();
    }
}
