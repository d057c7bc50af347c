/*
 * Runs one AppLovin MAX interstitial as a shared instance, with the same load-or-wait-then-show
 * pattern. The caller's data and listener are captured by the listener objects that setListner
 * installs, not kept in fields. Each setListner call therefore decides who receives later
 * callbacks, and clearPlay detaches the caller by installing null ones. Revenue events go to the
 * local video helper, Tenjin, Adjust and Firebase.
 */
package com.valrera.android.sdk.mediation.max;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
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

public class MaxADFullManager extends BaseADManager implements IAdVideoService {
    private static MaxADFullManager adManager;
    private MaxInterstitialAd mInterstitialAd;
    private volatile long loadStart = 0L;

    public static MaxADFullManager getInstance() {
        if (adManager == null) {
            adManager = new MaxADFullManager();
        }
        return adManager;
    }

    /**
     * Holds the revenue of the loaded ad as MaxAd.getRevenue returns it, with no scaling. It is 0
     * when no ad is loaded.
     */
    private double mEcpm = 0;

    /**
     * The first call creates the interstitial and installs listeners with the data but no caller
     * listener. Later calls reload only when the ad is not ready; there is no age check here.
     */
    public void loadRewardAd(Activity activity, AdData data) {
        if (mInterstitialAd == null) {
            mInterstitialAd = new MaxInterstitialAd(MaxAdID.getAdID("full_video"), activity);
            // Listeners are installed before loadAd so the load result is handled.
            setListner(data, null);
            mEcpm = 0;
            mInterstitialAd.loadAd();
            onAdLoadStart();
        } else if (!mInterstitialAd.isReady()) {
            mEcpm = 0;
            mInterstitialAd.loadAd();
            onAdLoadStart();
        }
        isPlay = false;
    }

    private synchronized void onAdLoadStart() {
        if (loadStart == 0L) {
            loadStart = System.currentTimeMillis();
        }
    }

    private void setListner(AdData adData, XSAdSdk.OnAdShowListner listner) {
        // The anonymous listeners use adData and listner from this call. Any later setListner
        // replaces both listeners.
        mInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                mEcpm = ad.getRevenue();
                if (isPlay && AdVideoHelper.mainActivity.get() != null) {
                    // Answers a waiting show. showFullVideo installs the listeners again with the
                    // same data and listener, then shows the ad.
                    showFullVideo(AdVideoHelper.mainActivity.get(), adData, listner);
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    if(loadStart != 0){
                        jsonObject.put("ad_load_duration", String.valueOf(System.currentTimeMillis() - loadStart));
                        jsonObject.put("ad_load_cpm",String.valueOf(mEcpm));
                    }
                    UnityNative.OnEventString(getVideoType() + "_LOAD_OVER", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadStart = 0L;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (listner != null) {
                    listner.adShow(adData);
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                mEcpm = 0;
                // The next load starts as soon as the ad is hidden. The reward is reported as true
                // no matter how long the ad was seen.
                mInterstitialAd.loadAd();
                onAdLoadStart();
                if (listner != null) {
                    listner.reward(true, adData);
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                mEcpm = 0;
                if (isPlay) {
                    isPlay = false;
                    logShowBeyoud("TimeOut" + maxError.getCode());
                }
                // The caller listener is reported to but not removed.
                if (listner != null) {
                    listner.error(String.valueOf(maxError.getCode()), adData);
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ad_load_errorcode", String.valueOf(maxError.getCode()));
                    UnityNative.OnEventString(getVideoType() + "_LOAD_FAIL", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadStart = 0L;
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
                // A display failure only reports the error. It does not start a new load.
                if (listner != null) {
                    listner.error(String.valueOf(maxError.getCode()), adData);
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ad_show_error", String.valueOf(maxError.getCode()));
                    UnityNative.OnEventString(getVideoType() + "_LOAD_SHOW_FAIL", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

        });
        mInterstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                double revenue = ad.getRevenue();
                // adData is filled only when a caller listener is present, which keeps the null
                // data from clearPlay untouched.
                if (listner != null) {
                    if (ad != null) {
                        adData.setAdSourceId(ad.getNetworkPlacement());
                        adData.setBidding(revenue + "");
                    }
                    listner.startPlay(adData);
                }
                // The local helper and Tenjin get only positive revenue, while Adjust and Firebase
                // below receive every revenue event.
                if (revenue > 0) {
                    AdVideoHelper.getInstance().onVideoPlay(revenue);
                    //Tenjin
                    TenjinReprotManager.getInstance().onAdDisplay(revenue, ad.getNetworkName(), ad.getFormat().getLabel());
                }

                //Adjust
                AdjustAttrManager.getInstance().onAdRevenuePaid(
                        ad.getRevenue(), ad.getNetworkName(),
                        ad.getAdUnitId(), ad.getPlacement());
                StatisticsHelper.onFirebaseAdRevenueForMax(
                        ad.getRevenue(), ad.getNetworkName(),
                        ad.getAdUnitId(), ad.getFormat().getDisplayName());
            }
        });
    }

    public void showFullVideo(Activity activity, AdData data, XSAdSdk.OnAdShowListner listner) {
        if (mInterstitialAd == null) {
            mInterstitialAd = new MaxInterstitialAd(MaxAdID.getAdID("full_video"), activity);
        }
        // Shows at once when ready. Otherwise it loads and sets isPlay so onAdLoaded shows the ad.
        // Unlike the rewarded manager, there is no age limit.
        if (mInterstitialAd.isReady()) {
            isPlay = false;
            // Listeners are set before showAd so the display, hidden and revenue callbacks reach
            // this caller.
            setListner(data, listner);
            mInterstitialAd.showAd();
        } else {
            isPlay = true;
            setListner(data, listner);
            mEcpm = 0;
            mInterstitialAd.loadAd();
            onAdLoadStart();
        }
    }

    @Override
    public void showVideo(Activity activity, AdData data, XSAdSdk.OnAdShowListner listner) {
        showFullVideo(activity, data, listner);
    }

    /**
     * Callbacks still run after this, but they skip the caller because the listener is null.
     */
    @Override
    public void clearPlay() {
        isPlay = false;
        setListner(null, null);
    }

    /**
     * Does nothing until an interstitial exists. Otherwise it detaches the caller and reloads,
     * even when an ad is ready.
     */
    @Override
    public void preLoad() {
        if(mInterstitialAd == null){
            return;
        }
        clearPlay();
        mEcpm = 0;
        mInterstitialAd.loadAd();
        onAdLoadStart();
    }

    @Override
    public double getEcpm() {
        // Returns the last loaded revenue with no staleness check. It is 0 after a hide, a failure
        // or a new load request.
        return mEcpm;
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

    @Override
    public String getVideoType() {
        // Used as the prefix of every Unity event name this manager sends.
        return "Full1";
    }
}
