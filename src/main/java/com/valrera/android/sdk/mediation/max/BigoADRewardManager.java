/*
 * Holds the single, lazily created third rewarded slot: a BigoADManager that loads Bigo rewarded
 * videos and prefixes its events with "Reward3".
 */
package com.valrera.android.sdk.mediation.max;

/** The third rewarded slot: a Bigo rewarded video. */
public class BigoADRewardManager extends BigoADManager {
    private static BigoADRewardManager adManager;

    public static synchronized BigoADRewardManager getInstance() {
        if (adManager == null) {
            adManager = new BigoADRewardManager();
        }
        return adManager;
    }

    private BigoADRewardManager() {
        super("Reward3", true);
    }
}
