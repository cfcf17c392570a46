/*
 * Boolean flags kept in one private SharedPreferences file named kompass. Writes use apply, so
 * they reach disk in the background, while reads in the same process see the new value at once.
 */
package com.zenlevo.kompass.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
    private static final String NAME = "kompass";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }
}
