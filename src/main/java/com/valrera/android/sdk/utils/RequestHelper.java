package com.valrera.android.sdk.utils;

import com.valrera.android.sdk.AdjustAttrManager;

public class RequestHelper {
    /**
     * Reports one impression's revenue of a network outside MAX to attribution.
     * A price that is not a number throws NumberFormatException.
     */
    public static void reportAdjust(String ecpm, String network, String adType) {
        AdjustAttrManager.getInstance().onAdRevenuePaid(Double.parseDouble(ecpm), network, adType, null);
    }
}
