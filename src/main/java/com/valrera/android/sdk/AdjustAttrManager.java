package com.valrera.android.sdk;

import com.valrera.android.sdk.utils.UnityNative;

import org.json.JSONObject;

/**
 * Ad revenue for attribution. The attribution service is outside the app: each impression is
 * reported on the app's event channel as ADJUST_AD_REVENUE.
 */
public class AdjustAttrManager {
    private static AdjustAttrManager instance;

    public static synchronized AdjustAttrManager getInstance() {
        if (instance == null) {
            instance = new AdjustAttrManager();
        }
        return instance;
    }

    public void onAdRevenuePaid(double revenue, String network, String adUnit, String placement) {
        try {
            JSONObject json = new JSONObject();
            json.put("revenue", revenue);
            json.put("currency", "USD");
            json.put("network", network);
            json.put("ad_unit", adUnit);
            if (placement != null) {
                json.put("placement", placement);
            }
            UnityNative.OnEventString("ADJUST_AD_REVENUE", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
