package com.valrera.android.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.database.DataCenter;

import org.json.JSONObject;

import java.util.UUID;

/**
 * The app's event channel and device facts. Events go to the log under the tag
 * {@value #TAG} as "name" or "name json".
 */
public class UnityNative {
    public static final String TAG = "UnityNative";
    private static final String KEY_AD_MEET = "QUIZ_AD_MEET";

    public static void OnEvent(String name) {
        Log.i(TAG, name);
    }

    public static void OnEvent(String name, String json) {
        OnEventString(name, json);
    }

    public static void OnEventString(String name, String json) {
        Log.i(TAG, json == null || json.isEmpty() ? name : name + " " + json);
    }

    /** The user's ID as the settings dialog shows it: the device ID (see UtilsHelper). */
    public static String getTdid() {
        Context context = ValreRaApplication.mApplication != null ? ValreRaApplication.mApplication : XSBusi.context;
        return UtilsHelper.getAndroidid(context);
    }

    /** A new random ID for each call (32 hex digits). */
    public static String GetRandomId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The device as JSON: brand, model, manufacturer, Android release and SDK level. */
    public static String GetDeviceInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("sdkInt", Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** Whether an interstitial is owed at the next claim; kept across launches. */
    public static void setAdMeet(boolean meet) {
        DataCenter.putInt(KEY_AD_MEET, meet ? 1 : 0);
    }

    public static boolean getAdMeet() {
        return DataCenter.getInt(KEY_AD_MEET, 0) == 1;
    }
}
