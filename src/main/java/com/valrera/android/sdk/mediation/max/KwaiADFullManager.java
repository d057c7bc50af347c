/*
 * Manages one Billow interstitial for the Full2 slot. It loads an ad, keeps the bid price as mEcpm
 * together with its load time, shows the ad on request, and reports lifecycle events through
 * UnityNative. When showFullVideo finds the ad not ready or stale, it sets isPlay and reloads, and
 * onAdLoaded then shows it on AdVideoHelper.mainActivity. The error and timeout callbacks use
 * isPlay to log a failed show. mAdData and mListner belong to the current show request, and
 * closing the ad rewards the listener, clears them and starts the next load.
 */
package com.valrera.android.sdk.mediation.max;

import android.app.Activity;

import com.billow.sdk.common.callback.AdError;
import com.billow.sdk.interstitial.BillowInterstitialAd;
import com.billow.sdk.interstitial.BillowInterstitialAdListener;
import com.valrera.android.sdk.TenjinReprotManager;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.BaseADManager;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.utils.RequestHelper;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusiSdk;

import java.util.Date;

import org.json.JSONObject;

public class KwaiADFullManager extends BaseADManager implements IAdVideoService {

    private static KwaiADFullManager adManager;

    public static KwaiADFullManager getInstance() {
        if (adManager == null) {
            adManager = new KwaiADFullManager();
        }
        return adManager;
    }

    /**
     * Reused across loads; only onDestroy sets it back to null.
     */
    private BillowInterstitialAd mInterstitialAd;

    private AdData mAdData;
    private XSAdSdk.OnAdShowListner mListner;
    /**
     * Kept until a load callback resets it to 0, so repeated loadAd calls before a result keep the
     * earliest start for the duration report.
     */
    private volatile long loadStart = 0;

    private double mEcpm = 0;
    /**
     * Epoch milliseconds of the last successful load. 0 makes loadTimeThanNHours return true, so
     * an ad that was never loaded counts as expired.
     */
    private long mLastLoadTime;

    /**
     * The first call creates the ad and clears all state. Later calls reload only when the ad is
     * not ready or is older than getKwaiTimeOut hours. isPlay is cleared in every case, so a
     * preload cancels any pending auto-show.
     */
    public void loadRewardAd() {
        if (mInterstitialAd == null) {
            mInterstitialAd = new BillowInterstitialAd();
            mAdData = null;
            mListner = null;
            mEcpm = 0;
            mLastLoadTime = 0;
            loadAd();
        } else {
            // reload when the ad is not ready or has expired
            if (!mInterstitialAd.isReady() || loadTimeThanNHours(XSBusiSdk.getKwaiTimeOut())) {
                mEcpm = 0;
                mLastLoadTime = 0;
                loadAd();
            }
        }
        isPlay = false;
    }

    private synchronized void onAdLoadStart() {
        if (loadStart == 0) {
            loadStart = System.currentTimeMillis();
        }
        UnityNative.OnEvent(getVideoType() + "_LOAD_START");
    }

    private void loadAd() {
        onAdLoadStart();
        mInterstitialAd.loadAd(MaxAdID.getKwaiFullAdId(), new BillowInterstitialAdListener() {

            @Override
            public void onAdLoaded(double price) {
                // The price is divided by 1000; for example 2500 becomes 2.5, the value reported
                // on show and returned by getEcpm.
                mEcpm = price / 1000d;
                mLastLoadTime = new Date().getTime();
                // A show requested while loading is fulfilled here with the stored data and
                // listener.
                if (isPlay && (AdVideoHelper.mainActivity.get() != null)) {
                    showFullVideo(AdVideoHelper.mainActivity.get(), mAdData, mListner);
                }
                try {
                    JSONObject ex = new JSONObject();
                    if (loadStart != 0) {
                        ex.put("ad_load_duration", String.valueOf(System.currentTimeMillis() - loadStart));
                        ex.put("ad_load_cpm", String.valueOf(mEcpm));
                    }
                    UnityNative.OnEventString(getVideoType() + "_LOAD_OVER", ex.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadStart = 0;
            }

            @Override
            public void onAdError(AdError adError, String message) {
                // The listener is told the error code and then dropped, so it gets no later reward
                // call.
                int code = adError.getErrorCode();
                mEcpm = 0;
                mLastLoadTime = 0;
                if (isPlay) {
                    isPlay = false;
                    logShowBeyoud("TimeOut"+code);
                }
                if (mListner != null) {
                    mListner.error(String.valueOf(code), mAdData);
                    mListner = null;
                }
                try {
                    JSONObject ex = new JSONObject();
                    ex.put("ad_load_errorcode", String.valueOf(code));
                    UnityNative.OnEventString(getVideoType() + "_ERROR", ex.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadStart = 0;
            }

            @Override
            public void onAdLoadTimeout() {
                mEcpm = 0;
                mLastLoadTime = 0;
                if (isPlay) {
                    isPlay = false;
                    logShowBeyoud("Timeout");
                }
                if (mListner != null) {
                    mListner.error("Timeout", mAdData);
                }
                try {
                    JSONObject ex = new JSONObject();
                    ex.put("ad_load_errorcode", "Timeout");
                    UnityNative.OnEventString(getVideoType() + "_LOAD_TIMEOUT", ex.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadStart = 0;
            }


            @Override
            public void onAdShown() {
                UnityNative.OnEvent(getVideoType() + "_LOAD_SHOW_SUCESS");
                if (mListner != null) {
                    mListner.adShow(mAdData);
                }
                // After adShow, the same listener gets startPlay with the ad unit id and the bid
                // as a string.
                if (mListner != null) {
                    mAdData.setAdSourceId(MaxAdID.getKwaiFullAdId());
                    mAdData.setBidding("" + mEcpm);
                    mListner.startPlay(mAdData);
                }
                // Only a positive price is fed into AdVideoHelper's averages and the revenue
                // reports.
                if (mEcpm > 0) {
                    AdVideoHelper.getInstance().onVideoPlay(mEcpm);
                    TenjinReprotManager.getInstance().onAdDisplay(mEcpm, "KWAI", "INTER");
                    try {
                        RequestHelper.reportAdjust(String.valueOf(mEcpm), "Kwai", "interstitial_video");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdClosed() {
                // The next load starts before the reward callback; reward is always passed true on
                // close.
                mEcpm = 0;
                mLastLoadTime = 0;
                loadAd();
                if (mListner != null) {
                    mListner.reward(true, mAdData);
                }
                mAdData = null;
                mListner = null;
                isPlay = false;
            }

            @Override
            public void onAdClicked() {

            }
        });
    }

    public void showFullVideo(Activity activity, AdData data, XSAdSdk.OnAdShowListner listener) {
        if (mInterstitialAd == null) {
            mInterstitialAd = new BillowInterstitialAd();
        }
        mAdData = data;
        mListner = listener;

        // Uses the same staleness test as loadRewardAd. If the ad is not ready, the request is
        // parked through isPlay and shown on load.
        if (!mInterstitialAd.isReady() || loadTimeThanNHours(XSBusiSdk.getKwaiTimeOut())) {
            isPlay = true;
            mEcpm = 0;
            mLastLoadTime = 0;
            loadAd();
        } else {
            isPlay = false;
            mInterstitialAd.showAd(activity);
        }
    }

    /**
     * For example, 0.5 hours gives a limit of 1,800,000 ms, and with mLastLoadTime 0 the elapsed
     * time is the whole epoch value, so the result is true.
     */
    private boolean loadTimeThanNHours(float hours) {
        long elapsed = new Date().getTime() - mLastLoadTime;
        return elapsed > hours * 60 * 60 * 1000;
    }

    @Override
    public void showVideo(Activity activity, AdData data, XSAdSdk.OnAdShowListner listener) {
        showFullVideo(activity, data, listener);
    }

    @Override
    public void clearPlay() {
        isPlay = false;
        mAdData = null;
        mListner = null;
    }

    /**
     * Does nothing until the ad object exists. The pending request is cleared first so the fresh
     * load does not auto-show.
     */
    @Override
    public void preLoad() {
        if (mInterstitialAd != null) {
            clearPlay();
            mEcpm = 0;
            mLastLoadTime = 0;
            loadAd();
        }
    }

    /**
     * Returns 0 when the ad was never loaded or has expired, so a stale price is not offered.
     */
    @Override
    public double getEcpm() {
        if (loadTimeThanNHours(XSBusiSdk.getKwaiTimeOut())) {
            return 0;
        } else {
            return mEcpm;
        }
    }

    @Override
    public String getVideoType() {
        return "Full2";
    }

    @Override
    protected void logShowBeyoud(String type) {
        super.logShowBeyoud(type);
        try {
            JSONObject ex = new JSONObject();
            ex.put("ad_show_error", type);
            UnityNative.OnEventString(getVideoType() + "_LOAD_SHOW_FAIL", ex.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After this, preLoad is a no-op until loadRewardAd or showFullVideo creates a new ad.
     */
    public void onDestroy() {
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
        isPlay = false;
        mAdData = null;
        mListner = null;
        mEcpm = 0;
    }
}
