/*
 * Holds fixed ad unit, placement and app ID strings for the mediation code, and maps a format key
 * to its MAX ad unit.
 */
package com.valrera.android.sdk.mediation.max;

public class MaxAdID {

    /**
     * Keys accepted by getAdID.
     */
    public static final String REWARD_VIDEO = "reward_video";
    public static final String FULL_VIDEO = "full_video";
    public static final String INTERSTITIAL = "interstitial";


    private static final String REWARD_PLACEMENTID = "YOUR_MAX_REWARD_AD_UNIT_ID";
    private static final String FULL_PLACEMENTID = "YOUR_MAX_FULL_AD_UNIT_ID";

    private static final String BILLOW_APP_ID = "YOUR_BILLOW_APP_ID";
    private static final String BILLOW_REWARD_PLACEMENTID = "YOUR_BILLOW_REWARD_PLACEMENT_ID";
    private static final String BILLOW_FULL_PLACEMENTID = "YOUR_BILLOW_FULL_PLACEMENT_ID";

    private static final String BIGO_APP_ID = "YOUR_BIGO_APP_ID";
    private static final String BIGO_REWARD_PLACEMENTID = "YOUR_BIGO_REWARD_PLACEMENT_ID";
    private static final String BIGO_FULL_PLACEMENTID = "YOUR_BIGO_FULL_PLACEMENT_ID";


    /**
     * Has no body; every ID is a constant.
     */
    public static void init() {
    }

    /**
     * FULL_VIDEO and INTERSTITIAL both map to the full unit, REWARD_VIDEO maps to the reward unit,
     * and any other key gives null. A null key throws NullPointerException because equals is
     * called on it.
     */
    public static String getAdID(String key) {
        if (key.equals(FULL_VIDEO)) {
            return FULL_PLACEMENTID;
        } else if (key.equals(REWARD_VIDEO)) {
            return REWARD_PLACEMENTID;
        } else if (key.equals(INTERSTITIAL)) {
            return FULL_PLACEMENTID;
        }
        return null;
    }

    public static String getRewardAdId() {
        return REWARD_PLACEMENTID;
    }

    public static String getBillowAppId() {
        return BILLOW_APP_ID;
    }

    /**
     * Returns the BILLOW reward placement; getKwaiFullAdId likewise returns the BILLOW full
     * placement.
     */
    public static String getKwaiRewardAdId() {
        return BILLOW_REWARD_PLACEMENTID;
    }

    public static String getKwaiFullAdId() {
        return BILLOW_FULL_PLACEMENTID;
    }

    public static String getBigoAppId() {
        return BIGO_APP_ID;
    }

    public static String getBigoRewardPlacementid() {
        return BIGO_REWARD_PLACEMENTID;
    }

    public static String getBigoFullPlacementid() {
        return BIGO_FULL_PLACEMENTID;
    }
}
