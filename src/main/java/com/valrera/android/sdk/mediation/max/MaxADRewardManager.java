/*
 * Wraps one MAX rewarded ad for the Unity side. It loads the ad and shows it either at once or as
 * soon as a pending load finishes. Load, display, reward and revenue callbacks go to the caller's
 * listener, to analytics and to Unity events. The ad object is created once and kept, while each
 * show or clearPlay installs a fresh listener pair, so callbacks reach only the latest caller. The
 * isPlay flag links showRewardedVideo to onAdLoaded, loadStart times loads across callbacks, and
 * mEcpm holds the revenue of the loaded ad.
 */
package com.valrera.android.sdk.mediation.max;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.valrera.android.sdk.AdjustAttrManager;
import com.valrera.android.sdk.StatisticsHelper;
import com.valrera.android.sdk.TenjinReprotManager;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.BaseADManager;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;

import org.json.JSONObject;

public class MaxADRewardManager extends BaseADManager implements IAdVideoService {

    /**
     * Created on the first getInstance call, with no locking.
     */
    private static MaxADRewardManager adManager;
    private MaxRewardedAd maxRewardedAd;
    /**
     * Start time in milliseconds of the load being timed; zero means none, and it is cleared after
     * each load result.
     */
    private volatile long loadStart = 0;
    /**
     * Revenue of the ad loaded now; zero while a load runs or after a failure.
     */
    private double mEcpm = 0;

    public static MaxADRewardManager getInstance() {
        if (adManager == null) {
            adManager = new MaxADRewardManager();
        }
        return adManager;
    }


    private MaxRewardedAd getRewardedAd(Activity activity, String key) {
        return MaxRewardedAd.getInstance(key, activity);
    }


    /**
     * The first call creates the ad with a listener that has adData but no show listener, so load
     * results reach only analytics and Unity. Later calls reload only when no ad is ready.
     * Clearing isPlay cancels any show waiting on a load.
     */
    public void loadRewardAd(Activity activity, final AdData adData) {

        if (maxRewardedAd == null) {
            maxRewardedAd = getRewardedAd(activity, MaxAdID.getRewardAdId());
            setListner(adData, null);
            loadRewardAd();
            onAdLoadStart();
        } else if (!maxRewardedAd.isReady()) {
            loadRewardAd();
            onAdLoadStart();
        }
        isPlay = false;
    }

    /**
     * Zeroing mEcpm first makes getEcpm report zero until onAdLoaded stores the new value.
     */
    private void loadRewardAd() {
        mEcpm = 0;
        maxRewardedAd.loadAd();
    }

    /**
     * Keeps the earliest start among overlapping requests: a start at 1000 ms, another request at
     * 1500 ms and a load at 3000 ms give ad_load_duration 2000.
     */
    private synchronized void onAdLoadStart() {
        if (loadStart == 0) {
            loadStart = System.currentTimeMillis();
        }
    }

    /**
     * Each call replaces both listeners on the shared ad, so the reward flag starts false again
     * for every show.
     */
    private void setListner(final AdData adData, final XSAdSdk.OnAdShowListner listner) {
        maxRewardedAd.setListener(new MaxRewardedAdListener() {
            // Set by onUserRewarded; a video closed before that earns nothing.
            private boolean rewarded;

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                mEcpm = maxAd.getRevenue();
                // A show requested while no ad was ready is played here once loading ends, if the
                // activity is still there. showRewardedVideo then clears isPlay and installs a new
                // listener before showing.
                if (isPlay && AdVideoHelper.mainActivity.get() != null) {
                    showRewardedVideo(AdVideoHelper.mainActivity.get(), adData, listner);
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    // With no timed load, the event carries an empty JSON object.
                    if (loadStart != 0) {
                        jsonObject.put("ad_load_duration", String.valueOf(System.currentTimeMillis() - loadStart));
                        jsonObject.put("ad_load_cpm", String.valueOf(mEcpm));
                    }
                    UnityNative.OnEventString(getVideoType() + "_LOAD_OVER", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadStart = 0;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                mEcpm = 0;
                // A waiting show is dropped and reported as a show failure through logShowBeyoud;
                // nothing here retries the load.
                if (isPlay) {
                    isPlay = false;
                    logShowBeyoud("TimeOut" + error.getCode());
                }
                if (listner != null) {
                    listner.error(String.valueOf(error.getCode()), adData);
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ad_load_errorcode", String.valueOf(error.getCode()));
                    UnityNative.OnEventString(getVideoType() + "_LOAD_FAIL", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadStart = 0;
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                if (listner != null) {
                    listner.adShow(adData);
                }
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                // The next ad starts loading as soon as this one closes, before the reward
                // callback. The reward is reported as onUserRewarded left it.
                loadRewardAd();
                onAdLoadStart();
                if (listner != null) {
                    listner.reward(rewarded, adData);
                }
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {

            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
                if (listner != null) {
                    listner.error(String.valueOf(error.getCode()), adData);
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ad_show_error", String.valueOf(error.getCode()));
                    UnityNative.OnEventString(getVideoType() + "_LOAD_SHOW_FAIL", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardedVideoStarted(MaxAd maxAd) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd maxAd) {

            }

            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                rewarded = true;
            }
        });
        maxRewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                // The caller's startPlay signal comes from this revenue callback, after adData
                // gets the network placement and the revenue as text.
                double ecpm = maxAd.getRevenue();
                if (listner != null) {
                    if (maxAd != null) {
                        adData.setAdSourceId(maxAd.getNetworkPlacement());
                        adData.setBidding("" + ecpm);
                    }
                    listner.startPlay(adData);
                }
                // Only positive revenue goes to AdVideoHelper and Tenjin, while Adjust and
                // Firebase get every value, zero included.
                if (ecpm > 0) {
                    AdVideoHelper.getInstance().onVideoPlay(ecpm);
                    TenjinReprotManager.getInstance().onAdDisplay(ecpm, maxAd.getNetworkName(), maxAd.getFormat().getLabel());
                }
                AdjustAttrManager.getInstance().onAdRevenuePaid(maxAd.getRevenue(), maxAd.getNetworkName(), maxAd.getAdUnitId(),maxAd.getPlacement());
                StatisticsHelper.onFirebaseAdRevenueForMax(maxAd.getRevenue(), maxAd.getNetworkName(), maxAd.getAdUnitId(), maxAd.getFormat().getDisplayName());
            }

        });
    }


    /**
     * Requests a load even if one is already running, and lets onAdLoaded do the showing.
     */
    public void showRewardedVideo(Activity activity, final AdData adData, final XSAdSdk.OnAdShowListner listner) {
        if (maxRewardedAd == null) {
            maxRewardedAd = getRewardedAd(activity, MaxAdID.getRewardAdId());
        }
        if (maxRewardedAd.isReady()) {
            isPlay = false;
            setListner(adData, listner);
            maxRewardedAd.showAd();
        } else {
            isPlay = true;
            setListner(adData, listner);
            loadRewardAd();
            onAdLoadStart();
        }
    }

    @Override
    public void showVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner) {
        showRewardedVideo(activity, adData, listner);
    }

    /**
     * Detaches the caller by installing listeners with null data. It needs maxRewardedAd already
     * created, which preLoad checks.
     */
    @Override
    public void clearPlay() {
        isPlay = false;
        setListner(null, null);

    }

    /**
     * Reloads even when an ad is ready. Does nothing before the first load or show.
     */
    @Override
    public void preLoad() {
        if (maxRewardedAd != null) {
            clearPlay();
            loadRewardAd();
            onAdLoadStart();
        }
    }

    @Override
    public double getEcpm() {
        return mEcpm;
    }

    /**
     * Also sends the message to Unity as a show-fail event, for example TimeOut followed by the
     * error code.
     */
    @Override
    protected void logShowBeyoud(String msg) {
        super.logShowBeyoud(msg);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ad_show_error", msg);
            UnityNative.OnEventString(getVideoType() + "_LOAD_SHOW_FAIL", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefix of every Unity event name this class sends.
     */
    @Override
    public String getVideoType() {
        return "Reward1";
    }
}
