/*
 * Holds the single, lazily created third full-screen slot: a BigoADManager that loads
 * interstitials and prefixes its events with "Full3".
 */
package com.valrera.android.sdk.mediation.max;

/** The third full-screen slot: a Bigo interstitial. */
public class BigoADFullManager extends BigoADManager {
    private static BigoADFullManager adManager;

    public static synchronized BigoADFullManager getInstance() {
        if (adManager == null) {
            adManager = new BigoADFullManager();
        }
        return adManager;
    }

    private BigoADFullManager() {
        super("Full3", false);
    }
}
