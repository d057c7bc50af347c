package com.valrera.android.sdk;

import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.database.DataCenter;

import org.json.JSONObject;

/**
 * Ad impressions for the Tenjin attribution service, which is outside the app: each one is
 * reported on the app's event channel as TENJIN_AD_DISPLAY with the revenue summed so far.
 */
public class TenjinReprotManager {
    private static final String KEY_TOTAL = "TENJIN_AD_REVENUE";
    private static TenjinReprotManager instance;

    public static synchronized TenjinReprotManager getInstance() {
        if (instance == null) {
            instance = new TenjinReprotManager();
        }
        return instance;
    }

    public void onAdDisplay(double ecpm, String network, String format) {
        float total = DataCenter.getFloat(KEY_TOTAL, 0) + (float) ecpm;
        DataCenter.putFloat(KEY_TOTAL, total);
        try {
            JSONObject json = new JSONObject();
            json.put("revenue", ecpm);
            json.put("network", network);
            json.put("format", format);
            json.put("total_revenue", total);
            UnityNative.OnEventString("TENJIN_AD_DISPLAY", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
