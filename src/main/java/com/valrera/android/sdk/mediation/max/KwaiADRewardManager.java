/*
 * Runs one rewarded video from the Billow SDK as a shared instance. It loads the ad, shows it at
 * once when it is ready and recent, and otherwise loads first and shows when the load completes.
 * Load timing, price and errors are sent to Unity as events, and results go to the caller's
 * listener. The caller's data and listener, the price, the last load time and the inherited isPlay
 * flag are held in fields. The load callbacks read and reset these fields, so a show request made
 * before a load finishes is still answered when that load ends.
 */
package com.valrera.android.sdk.mediation.max;

import android.app.Activity;

import com.billow.sdk.common.callback.AdError;
import com.billow.sdk.rewarded.BillowRewardedAd;
import com.billow.sdk.rewarded.BillowRewardedAdListener;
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

public class KwaiADRewardManager extends BaseADManager implements IAdVideoService {
    private static KwaiADRewardManager adManager;
    private double mEcpm = 0;
    private AdData mAdData;
    private XSAdSdk.OnAdShowListner mListner;

    private BillowRewardedAd mRewardAd;

    private long mLastLoadTime;
    private volatile long loadStart = 0L;


    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static KwaiADRewardManager getInstance() {
        if (adManager == null) {
            adManager = new KwaiADRewardManager();
        }
        return adManager;
    }

    /**
     * The first call creates the ad and clears any caller state. Later calls reload only when the
     * ad is not ready or its load is older than the Kwai timeout. isPlay is always cleared, so a
     * load started here never shows the ad on its own.
     */
    public void loadRewardAd() {
        if (mRewardAd == null) {
            mRewardAd = new BillowRewardedAd();
            mAdData = null;
            mListner = null;
            mEcpm = 0;
            mLastLoadTime = 0;
            loadAd();
        } else if (!mRewardAd.isReady() || loadTimeThanNHours(XSBusiSdk.getKwaiTimeOut())) {
            mEcpm = 0;
            mLastLoadTime = 0;
            loadAd();
        }
        isPlay = false;
    }

    /**
     * loadStart is set only while it is 0, so overlapping loads keep the earliest start until a
     * load callback resets it. The LOAD_START event still fires on every attempt.
     */
    private synchronized void onAdLoadStart() {
        if (loadStart == 0L) {
            loadStart = System.currentTimeMillis();
        }
        UnityNative.OnEvent(getVideoType() + "_LOAD_START");
    }

    private void loadAd() {
        onAdLoadStart();
        mRewardAd.loadAd(MaxAdID.getKwaiRewardAdId(), new BillowRewardedAdListener() {
            @Override
            public void onAdLoaded(double ecpm) {
                // Scales the SDK price down by 1000, so 12.0 becomes 0.012. This value is the one
                // reported on show and returned by getEcpm.
                mEcpm = ecpm / 1000;
                mLastLoadTime = new Date().getTime();
                // A show request was waiting on this load. mLastLoadTime was just set, so
                // showFullVideo now finds the ad ready and recent and shows it.
                if (isPlay && AdVideoHelper.mainActivity.get() != null) {
                    showFullVideo(AdVideoHelper.mainActivity.get(), mAdData, mListner);
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Duration and price are only added when a start time was recorded. Otherwise
                    // the event carries an empty object.
                    if(loadStart != 0){
                        jsonObject.put("ad_load_duration", String.valueOf(System.currentTimeMillis() - loadStart));
                        jsonObject.put("ad_load_cpm",String.valueOf(mEcpm));
                    }
                    UnityNative.OnEventString(getVideoType() + "_LOAD_OVER", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clearing loadStart lets the next load measure its own duration.
                loadStart = 0L;
            }

            @Override
            public void onAdCached() {

            }

            @Override
            public void onAdShown() {
                UnityNative.OnEvent(getVideoType() + "_LOAD_SHOW_SUCESS");
                if (mListner != null) {
                    mListner.adShow(mAdData);
                }
                // mAdData is stored together with mListner in showFullVideo, so it is present
                // whenever a listener is.
                if (mListner != null) {
                    mAdData.setAdSourceId(MaxAdID.getKwaiRewardAdId());
                    mAdData.setBidding(mEcpm + "");
                    mListner.startPlay(mAdData);
                }
                // Revenue is reported only for a positive price. After a reset mEcpm is 0, and
                // nothing is sent.
                if (mEcpm > 0) {
                    AdVideoHelper.getInstance().onVideoPlay(mEcpm);
                    //Tenjin
                    TenjinReprotManager.getInstance().onAdDisplay(mEcpm, "KWAI", "REWARDED");
                    //Adjust
                    try {
                        RequestHelper.reportAdjust(String.valueOf(mEcpm), "Kwai", "rewarded_video");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdLoadTimeout() {
                // Resetting the price and load time makes the ad count as stale. A waiting show is
                // dropped and logged as a show failure. The listener is kept here, while onAdError
                // clears it.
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
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ad_load_errorcode", "Timeout");
                    UnityNative.OnEventString(getVideoType() + "_LOAD_TIMEOUT", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadStart = 0L;
            }

            @Override
            public void onAdError(AdError adError, String message) {
                // Handles an error like a timeout, but also drops the listener so later callbacks
                // do not reach this caller again.
                int errorCode = adError.getErrorCode();
                mEcpm = 0;
                mLastLoadTime = 0;
                if (isPlay) {
                    isPlay = false;
                    logShowBeyoud("TimeOut" + errorCode);
                }
                if (mListner != null) {
                    mListner.error(String.valueOf(errorCode), mAdData);
                    mListner = null;
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ad_load_errorcode", String.valueOf(errorCode));
                    UnityNative.OnEventString(getVideoType() + "_ERROR", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadStart = 0L;
            }

            @Override
            public void onAdClicked() {

            }

            // Set by onAdRewarded; a video closed before its end earns nothing.
            private boolean rewarded;

            @Override
            public void onAdRewarded() {
                rewarded = true;
            }

            @Override
            public void onAdClosed() {
                // Starts the next load at once. The reward, if earned, goes to the current listener
                // before the caller state is cleared.
                mEcpm = 0;
                mLastLoadTime = 0;
                loadAd();
                if (mListner != null) {
                    mListner.reward(rewarded, mAdData);
                }
                mAdData = null;
                mListner = null;
                isPlay = false;
            }
        });
    }

    /**
     * Caller data is stored before either branch runs. Both a direct show and a deferred show from
     * onAdLoaded then report to the same listener.
     */
    public void showFullVideo(Activity activity, AdData data, XSAdSdk.OnAdShowListner listner) {
        if (mRewardAd == null) {
            mRewardAd = new BillowRewardedAd();
        }
        mAdData = data;
        mListner = listner;
        // Shows only when the ad is ready and was loaded within the timeout. Otherwise isPlay is
        // set so the next onAdLoaded calls back here.
        if (mRewardAd.isReady() && !loadTimeThanNHours(XSBusiSdk.getKwaiTimeOut())) {
            isPlay = false;
            mRewardAd.showAd(activity);
        } else {
            isPlay = true;
            mEcpm = 0;
            mLastLoadTime = 0;
            loadAd();
        }
    }

    /**
     * The limit is 3,600,000 ms times the given hours, so 0.5 gives 1,800,000 ms. When
     * mLastLoadTime is 0, diff is the whole current epoch time, so the result is true.
     */
    private boolean loadTimeThanNHours(float hour) {
        long currentTime = new Date().getTime();
        long diff = currentTime - mLastLoadTime;
        return diff > 60 * 60 * 1000 * hour;
    }

    @Override
    public void showVideo(Activity activity, AdData data, XSAdSdk.OnAdShowListner listner) {
        showFullVideo(activity, data, listner);
    }

    @Override
    public void clearPlay() {
        isPlay = false;
        mAdData = null;
        mListner = null;
    }

    /**
     * Does nothing before the first loadRewardAd or after onDestroy. Otherwise it drops the caller
     * state and forces a reload, even when an ad is ready.
     */
    @Override
    public void preLoad() {
        if(mRewardAd == null)
            return;
        clearPlay();
        mEcpm = 0;
        mLastLoadTime = 0;
        loadAd();
    }


    @Override
    public double getEcpm() {
        // Returns 0 for a load older than the timeout and for no load at all, because
        // mLastLoadTime is then 0.
        if (loadTimeThanNHours(XSBusiSdk.getKwaiTimeOut())) {
            return 0;
        }
        return mEcpm;
    }

    @Override
    public String getVideoType() {
        // Used as the prefix of every Unity event name this manager sends.
        return "Reward2";
    }

    @Override
    protected void logShowBeyoud(String errorCode) {
        super.logShowBeyoud(errorCode);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ad_show_error", errorCode);
            UnityNative.OnEventString(getVideoType() + "_LOAD_SHOW_FAIL", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Releases the ad and clears pending show state and price; the next load or show makes a new ad.
     */
    public void onDestroy() {
        if (mRewardAd != null) {
            mRewardAd.destroy();
            mRewardAd = null;
        }

        isPlay = false;
        mAdData = null;
        mListner = null;
        mEcpm = 0;
    }
}
