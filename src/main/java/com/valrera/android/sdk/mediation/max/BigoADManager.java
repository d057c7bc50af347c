/*
 * Loads and shows one Bigo ad at a time for a slot that is rewarded or interstitial, as the
 * subclass chooses. A load stores the ad and its price per impression. showVideo plays a ready ad,
 * or sets isPlay and starts a load whose success replays the same request on the main activity.
 * The interaction listener passes impression, revenue and reward on to the caller's
 * OnAdShowListner, and each close or show error drops the ad and loads the next. Load failures and
 * show errors reach the held caller once through sendError.
 */
package com.valrera.android.sdk.mediation.max;

import android.app.Activity;

import com.valrera.android.sdk.TenjinReprotManager;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.BaseADManager;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.utils.RequestHelper;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;

import org.json.JSONObject;

import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.InterstitialAd;
import sg.bigo.ads.api.InterstitialAdLoader;
import sg.bigo.ads.api.RewardAdInteractionListener;
import sg.bigo.ads.api.RewardVideoAdLoader;

/**
 * The work the two Bigo slots share, in the form of the Kwai managers: one ad kept loaded ahead; a
 * show asked for while none is ready is remembered (isPlay) and plays when the load ends, or gets
 * the error. A Bigo ad shows once, so every close or failure loads the next one.
 */
abstract class BigoADManager extends BaseADManager implements IAdVideoService {
    private final String videoType;
    /**
     * Chooses the loader, the placement ID and the format labels; a non-rewarded slot counts every
     * close as earned.
     */
    private final boolean rewarded;

    private InterstitialAd mAd;
    /**
     * True from loadAd until a load callback arrives, so loadRewardAd, showVideo and preLoad do
     * not start a second load meanwhile.
     */
    private boolean mLoading;
    /**
     * Set by the first load; preLoad does nothing until then.
     */
    private boolean mStarted;
    private AdData mAdData;
    /**
     * The request and listener of the current or pending show, cleared by clearPlay and sendError.
     */
    private XSAdSdk.OnAdShowListner mListner;
    private double mEcpm = 0;
    /**
     * Start of the current load, reset to 0 on each load result so that the next load times itself
     * afresh.
     */
    private volatile long loadStart = 0;

    BigoADManager(String videoType, boolean rewarded) {
        this.videoType = videoType;
        this.rewarded = rewarded;
    }

    /** Starts a load unless an ad is ready or one is loading; drops a pending show. */
    public void loadRewardAd() {
        // isReady also rejects an expired ad, so a stale ad is replaced here.
        if (!isReady() && !mLoading) {
            loadAd();
        }
        // Clearing isPlay lets a load in flight finish without playing anything.
        isPlay = false;
    }

    private boolean isReady() {
        return mAd != null && !mAd.isExpired();
    }

    private void loadAd() {
        mStarted = true;
        mLoading = true;
        mEcpm = 0;
        if (loadStart == 0) {
            loadStart = System.currentTimeMillis();
        }
        UnityNative.OnEvent(getVideoType() + "_LOAD_START");
        AdLoadListener<InterstitialAd> listener = new AdLoadListener<InterstitialAd>() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                mLoading = false;
                mAd = ad;
                // the bid is per thousand impressions; the slots compare prices per impression
                mEcpm = ad.getPrice() / 1000d;
                // The duration is in ms since loadStart; a bid price of 2.5 is reported as
                // ad_load_cpm 0.0025.
                event("_LOAD_OVER", "ad_load_duration", String.valueOf(System.currentTimeMillis() - loadStart), "ad_load_cpm", String.valueOf(mEcpm));
                loadStart = 0;
                // A show asked for during the load is replayed through showVideo, which now finds
                // the ad ready; with no live main activity the request stays pending.
                if (isPlay && AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null) {
                    showVideo(AdVideoHelper.mainActivity.get(), mAdData, mListner);
                }
            }

            @Override
            public void onError(AdError error) {
                mLoading = false;
                mAd = null;
                mEcpm = 0;
                event("_LOAD_FAIL", "ad_load_errorcode", String.valueOf(error.getCode()), null, null);
                loadStart = 0;
                // A pending show is logged as a show failure with a TimeOut prefix before
                // sendError reaches whichever listener is still held.
                if (isPlay) {
                    isPlay = false;
                    logShowBeyoud("TimeOut" + error.getCode());
                }
                sendError(String.valueOf(error.getCode()));
            }
        };
        // Both loaders hand their ad to the same listener; only the placement ID differs.
        if (rewarded) {
            new RewardVideoAdLoader(listener).loadAd(MaxAdID.getBigoRewardPlacementid());
        } else {
            new InterstitialAdLoader(listener).loadAd(MaxAdID.getBigoFullPlacementid());
        }
    }

    @Override
    public void showVideo(Activity activity, AdData data, XSAdSdk.OnAdShowListner listner) {
        // Kept even when nothing is ready, so the load callback can replay this request with the
        // same data and listener.
        mAdData = data;
        mListner = listner;
        // With no ready ad the show is remembered and a load starts unless one is running; the
        // outcome then arrives through the load callbacks.
        if (!isReady()) {
            isPlay = true;
            if (!mLoading) {
                loadAd();
            }
            return;
        }
        isPlay = false;
        // Captured so onAdClosed destroys the ad it showed, whatever mAd holds by then.
        final InterstitialAd ad = mAd;
        ad.setAdInteractionListener(new RewardAdInteractionListener() {
            // A reward video earns only once rewarded; a full-screen ad's close always counts.
            private boolean earned = !rewarded;

            @Override
            public void onAdError(AdError error) {
                // A show error drops the ad, reports to the caller once and loads a replacement;
                // sendError has already dropped the listener, so the new load plays nothing for
                // it.
                mAd = null;
                mEcpm = 0;
                logShowBeyoud(String.valueOf(error.getCode()));
                sendError(String.valueOf(error.getCode()));
                loadAd();
            }

            @Override
            public void onAdImpression() {
                UnityNative.OnEvent(getVideoType() + "_LOAD_SHOW_SUCESS");
                if (mListner != null) {
                    mListner.adShow(mAdData);
                    if (mAdData != null) {
                        // The request records the placement and price that served it before
                        // startPlay hands it on.
                        mAdData.setAdSourceId(rewarded ? MaxAdID.getBigoRewardPlacementid() : MaxAdID.getBigoFullPlacementid());
                        mAdData.setBidding(String.valueOf(mEcpm));
                    }
                    mListner.startPlay(mAdData);
                }
                // Revenue is reported only for a priced ad. reportAdjust parses the price string
                // back into a number, so its exceptions are caught here.
                if (mEcpm > 0) {
                    AdVideoHelper.getInstance().onVideoPlay(mEcpm);
                    TenjinReprotManager.getInstance().onAdDisplay(mEcpm, "BIGO", rewarded ? "REWARDED" : "INTER");
                    try {
                        RequestHelper.reportAdjust(String.valueOf(mEcpm), "Bigo", rewarded ? "rewarded_video" : "interstitial_video");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdRewarded() {
                earned = true;
            }

            @Override
            public void onAdClosed() {
                // the reward as earned; the next ad loads first
                ad.destroy();
                mAd = null;
                mEcpm = 0;
                // Listener and data are copied before clearPlay wipes them, so the reward still
                // reaches this show's caller after the next load has started.
                XSAdSdk.OnAdShowListner l = mListner;
                AdData d = mAdData;
                clearPlay();
                loadAd();
                if (l != null) {
                    l.reward(earned, d);
                }
            }
        });
        ad.show();
    }

    /** Sends the error to the waiting caller once and forgets the caller. */
    private void sendError(String code) {
        XSAdSdk.OnAdShowListner l = mListner;
        AdData d = mAdData;
        mListner = null;
        mAdData = null;
        if (l != null) {
            l.error(code, d);
        }
    }

    private void event(String name, String k1, String v1, String k2, String v2) {
        try {
            JSONObject json = new JSONObject();
            json.put(k1, v1);
            if (k2 != null) {
                json.put(k2, v2);
            }
            UnityNative.OnEventString(getVideoType() + name, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearPlay() {
        isPlay = false;
        mAdData = null;
        mListner = null;
    }

    /** Does nothing before the first load; otherwise drops a pending show and loads a fresh ad. */
    @Override
    public void preLoad() {
        if (!mStarted) {
            return;
        }
        clearPlay();
        // A running load is left to finish; otherwise the current ad is destroyed and replaced
        // even when it was still valid.
        if (!mLoading) {
            if (mAd != null) {
                mAd.destroy();
                mAd = null;
            }
            loadAd();
        }
    }

    /** 0 unless an ad is ready. */
    @Override
    public double getEcpm() {
        // An expired ad counts as none, so XSAdSdk.showInterVideo does not prefer this slot on a
        // stale price.
        return isReady() ? mEcpm : 0;
    }

    @Override
    public String getVideoType() {
        return videoType;
    }

    @Override
    protected void logShowBeyoud(String type) {
        super.logShowBeyoud(type);
        // After the base handling, the slot sends its own _LOAD_SHOW_FAIL event with the reason.
        event("_LOAD_SHOW_FAIL", "ad_show_error", type, null, null);
    }
}
