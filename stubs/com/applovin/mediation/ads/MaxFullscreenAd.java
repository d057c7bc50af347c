// Stand-in for what the AppLovin MAX SDK's full-screen ads share (com.applovin.mediation.ads): load, ready, show.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

/**
 * Callbacks run on the main thread and go to the listeners set at that moment. A loaded ad shows
 * once: displayed, revenue paid (and the reward calls), then hidden.
 */
abstract class MaxFullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void loadAd() {
        boolean fail = AppLovinSdk.failNextLoad;
        AppLovinSdk.failNextLoad = false;
        MaxAd ad = fail ? null : new MaxAd(adUnitId, format, AppLovinSdk.revenue);
        post(() -> {
            loaded = ad;
            if (listener == null) {
                return;
            }
            if (fail) {
                listener.onAdLoadFailed(adUnitId, new MaxError(204));
            } else {
                listener.onAdLoaded(ad);
            }
        });
    }

    public void showAd() {
        MaxAd ad = loaded != null ? loaded : new MaxAd(adUnitId, format, 0);
        boolean fail = loaded == null || AppLovinSdk.failNextShow;
        AppLovinSdk.failNextShow = false;
        loaded = null;
        post(() -> {
            if (listener == null) {
                return;
            }
            if (fail) {
                listener.onAdDisplayFailed(ad, new MaxError(-23));
                return;
            }
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            onPlayed(ad);
        });
        if (!fail) {
            post(() -> {
                if (listener != null) {
                    listener.onAdHidden(ad);
                }
            });
        }
    }

    /** Between display and hidden; the rewarded ad gives its reward here. */
    void onPlayed(MaxAd ad) {
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
