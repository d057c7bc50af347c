package com.valrera.android.xsbusi.utils;

import android.util.Log;

import com.valrera.android.sdk.utils.UnityNative;

public class XSSDKDebug {
    /**
     * Logs an SDK error and reports it to the app's events.
     */
    public static void onError(String error) {
        Log.e("XSSDK", error);
        try {
            UnityNative.OnEvent(error);
        } catch (Throwable ignored) {
        }
    }
}
