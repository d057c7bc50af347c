// Stand-in for the Billow ad SDK's rewarded callback (com.billow.sdk.rewarded.BillowRewardedAdListener).
package com.billow.sdk.rewarded;

import com.billow.sdk.common.callback.AdError;

public interface BillowRewardedAdListener {
    void onAdLoaded(double price);

    void onAdCached();

    void onAdShown();

    void onAdLoadTimeout();

    void onAdError(AdError adError, String message);

    void onAdClicked();

    void onAdRewarded();

    void onAdClosed();
}
