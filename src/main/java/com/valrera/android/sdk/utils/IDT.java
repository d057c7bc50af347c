package com.valrera.android.sdk.utils;

import android.content.Context;

import com.valrera.android.xsbusi.database.DataCenter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's country code, the attribution channel and the activity's base context.
 */
public class IDT {
    public static final String KEY_COUNTRY = "QUIZ_COUNTRY";
    public static final String KEY_CHANNEL = "QUIZ_CHANNEL_ATTR";
    public static final String DEFAULT_COUNTRY = "1";

    /** ISO country code (as the ad SDK reports it) to the app's own country code. */
    private static final Map<String, String> CODES = new HashMap<>();

    static {
        String[] pairs = {"ID", "1", "BR", "2", "GB", "10", "ZA", "11", "NG", "12", "IN", "13",
                "VN", "16", "KZ", "17", "AR", "19", "RU", "22", "JP", "24"};
        for (int i = 0; i < pairs.length; i += 2) {
            CODES.put(pairs[i], pairs[i + 1]);
        }
    }

    /** The stored app country code; "1" (Indonesia) until one is stored. */
    public static String getCountry() {
        String country = DataCenter.getString(KEY_COUNTRY, DEFAULT_COUNTRY);
        return country == null || country.isEmpty() ? DEFAULT_COUNTRY : country;
    }

    /**
     * Stores the app code of an ISO country code ("br" and "BR" both give "2"). A country the app
     * does not serve leaves the stored code as it is.
     */
    public static void putCountry(String iso) {
        if (iso == null) {
            return;
        }
        String code = CODES.get(iso.trim().toUpperCase(Locale.US));
        if (code != null) {
            DataCenter.putString(KEY_COUNTRY, code);
        }
    }

    /** The install's attribution network, "Organic" when none was attributed. */
    public static String getChannelAttr() {
        return DataCenter.getString(KEY_CHANNEL, "Organic");
    }

    /** The context for an activity: the app's resources as they are. */
    public static Context attachBaseContext(Context base) {
        return base;
    }
}
