// Stand-in for the Billow ad SDK's interstitial ad (com.billow.sdk.interstitial.BillowInterstitialAd).
package com.billow.sdk.interstitial;

import android.app.Activity;

import com.billow.sdk.BillowSdk;
import com.billow.sdk.common.callback.AdError;

/** Only the latest load answers; a loaded ad shows once (shown, then closed). */
public class BillowInterstitialAd {
    private BillowInterstitialAdListener listener;
    private boolean ready;

    public void loadAd(String placementId, BillowInterstitialAdListener l) {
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
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(Activity activity) {
        BillowInterstitialAdListener l = listener;
        boolean fail = !ready | BillowSdk.nextShowFails();
        ready = false;
        if (l == null) {
            return;
        }
        if (fail) {
            BillowSdk.post(() -> l.onAdError(new AdError(4001), "show failed"));
        } else {
            BillowSdk.post(l::onAdShown);
            BillowSdk.post(l::onAdClosed);
        }
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
