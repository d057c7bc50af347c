// Stand-in for the Billow ad SDK's interstitial callback (com.billow.sdk.interstitial.BillowInterstitialAdListener).
package com.billow.sdk.interstitial;

import com.billow.sdk.common.callback.AdError;

public interface BillowInterstitialAdListener {
    void onAdLoaded(double price);

    void onAdError(AdError adError, String message);

    void onAdLoadTimeout();

    void onAdShown();

    void onAdClosed();

    void onAdClicked();
}
