// Stand-in for the maker's SDK class com.selrivio.sdk.utils.PrefDao: the SDK's own preferences.
package com.selrivio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefDao {
    private static final String PREFS = "selrivio_sdk_prefs";

    private PrefDao() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveLongVal(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static long getLongVal(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void saveStringVal(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getStringVal(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
