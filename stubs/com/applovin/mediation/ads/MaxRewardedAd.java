// Stand-in for the AppLovin MAX SDK's rewarded ad (com.applovin.mediation.ads.MaxRewardedAd): one per ad unit.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxFullscreenAd {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = INSTANCES.get(adUnitId);
        if (ad == null) {
            INSTANCES.put(adUnitId, ad = new MaxRewardedAd(adUnitId));
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    void onPlayed(MaxAd ad) {
        MaxRewardedAdListener l = (MaxRewardedAdListener) listener;
        boolean early = AppLovinSdk.closeNextEarly;
        AppLovinSdk.closeNextEarly = false;
        l.onRewardedVideoStarted(ad);
        if (!early) {
            l.onRewardedVideoCompleted(ad);
            // The reward here is an empty MaxReward; AppLovin's carries a label and an amount.
            l.onUserRewarded(ad, new MaxReward());
        }
    }
}
