package com.valrera.android.sdk.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.valrera.android.xsbusi.database.DataCenter;

import java.util.UUID;

public class UtilsHelper {
    private static final String KEY_DEVICE_ID = "QUIZ_DEVICE_ID";

    /**
     * The device's ANDROID_ID. Where the system has none, a random ID made on first use and kept
     * in storage stands in, so the value is the same on every call.
     */
    public static String getAndroidid(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = DataCenter.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            DataCenter.putString(KEY_DEVICE_ID, id);
        }
        return id;
    }
}
