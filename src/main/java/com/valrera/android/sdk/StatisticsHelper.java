package com.valrera.android.sdk;

import com.valrera.android.sdk.utils.UnityNative;

import org.json.JSONObject;

/** The statistics service is outside the app: its events go to the app's event channel. */
public class StatisticsHelper {

    /** One MAX impression as an "ad_impression" event. */
    public static void onFirebaseAdRevenueForMax(double revenue, String network, String adUnit, String format) {
        try {
            JSONObject json = new JSONObject();
            json.put("ad_platform", "appLovin");
            json.put("ad_source", network);
            json.put("ad_unit_name", adUnit);
            json.put("ad_format", format);
            json.put("value", revenue);
            json.put("currency", "USD");
            UnityNative.OnEventString("ad_impression", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
