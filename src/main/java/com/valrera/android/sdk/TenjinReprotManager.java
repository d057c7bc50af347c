package com.valrera.android.sdk;

import com.valrera.android.sdk.utils.UnityNative;

import org.json.JSONObject;

/**
 * Ad impressions for the Tenjin attribution service, which is outside the app: each one is
 * reported on the app's event channel as TENJIN_AD_DISPLAY.
 */
public class TenjinReprotManager {
    private static TenjinReprotManager instance;

    public static synchronized TenjinReprotManager getInstance() {
        if (instance == null) {
            instance = new TenjinReprotManager();
        }
        return instance;
    }

    public void onAdDisplay(double ecpm, String network, String format) {
        try {
            JSONObject json = new JSONObject();
            json.put("revenue", ecpm);
            json.put("network", network);
            json.put("format", format);
            UnityNative.OnEventString("TENJIN_AD_DISPLAY", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
