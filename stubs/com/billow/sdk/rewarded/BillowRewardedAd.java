// Stand-in for the Billow ad SDK's rewarded ad (com.billow.sdk.rewarded.BillowRewardedAd).
package com.billow.sdk.rewarded;

import android.app.Activity;

import com.billow.sdk.BillowSdk;
import com.billow.sdk.common.callback.AdError;

/** Only the latest load answers; a loaded ad shows once (shown, rewarded, then closed). */
public class BillowRewardedAd {
    private BillowRewardedAdListener listener;
    private boolean ready;

    public void loadAd(String placementId, BillowRewardedAdListener l) {
        listener = l;
        ready = false;
        int outcome = BillowSdk.nextLoadOutcome();
        double price = BillowSdk.price;
        BillowSdk.post(() -> {
            if (listener != l) {
                return;
            }
            if (outcome == 1) {
                l.onAdLoadTimeout();
            } else if (outcome != 0) {
                l.onAdError(new AdError(outcome), "load failed");
            } else {
                ready = true;
                l.onAdLoaded(price);
                l.onAdCached();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(Activity activity) {
        BillowRewardedAdListener l = listener;
        boolean fail = !ready | BillowSdk.nextShowFails();
        ready = false;
        if (l == null) {
            return;
        }
        if (fail) {
            BillowSdk.post(() -> l.onAdError(new AdError(4001), "show failed"));
        } else {
            boolean early = BillowSdk.closeNextEarly;
            BillowSdk.closeNextEarly = false;
            BillowSdk.post(() -> {
                l.onAdShown();
                if (!early) {
                    l.onAdRewarded();
                }
            });
            BillowSdk.post(l::onAdClosed);
        }
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
