// Stand-in for the AppLovin MAX SDK's ad format (com.applovin.mediation.MaxAdFormat).
package com.applovin.mediation;

/**
 * Only two formats exist in this stub; AppLovin's also has banner, MREC and native.
 */
public class MaxAdFormat {
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER", "Interstitial");
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", "Rewarded");

    private final String label, displayName;

    private MaxAdFormat(String label, String displayName) {
        this.label = label;
        this.displayName = displayName;
    }

    public String getLabel() {
        return label;
    }

    public String getDisplayName() {
        return displayName;
    }
}
