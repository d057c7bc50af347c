/*
 * Wraps one private SharedPreferences file in static typed getters and setters; every access goes
 * through sp(), which opens the file lazily when init was not called, and every write uses
 * apply(), so it returns before the value reaches disk.
 */
package com.valrera.android.xsbusi.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.xsbusi.XSBusi;

/**
 * The SDK's storage, kept in the app's SharedPreferences.
 */
public class DataCenter {
    private static final String NAME = "xsbusi_data";
    /**
     * Null until init or the first access; a later init replaces it with the same named file.
     */
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences sp() {
        if (sp == null) {
            // Falls back to ValreRaApplication.mApplication when XSBusi.init has not yet set the
            // context.
            init(XSBusi.context != null ? XSBusi.context : ValreRaApplication.mApplication);
        }
        return sp;
    }

    public static int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static float getFloat(String key, float def) {
        return sp().getFloat(key, def);
    }

    public static void putFloat(String key, float value) {
        sp().edit().putFloat(key, value).apply();
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
