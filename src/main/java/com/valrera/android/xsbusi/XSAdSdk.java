package com.valrera.android.xsbusi;

import android.app.Activity;
import android.os.SystemClock;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.service.InitConfigService;

/**
 * The app's door to the ads: plays the slot an AdData asks for and turns the slot's listener calls
 * into the caller's callback.
 * <p>
 * Cooldown: an ad that starts playing, or finishes, starts a cooldown of
 * {@code InitConfigService.getAdCd()} seconds. A request made during it gets onAdCD and plays
 * nothing, unless its AdData is marked cdIgnor. A cooldown of 0 or less turns this off.
 */
public class XSAdSdk {

    public interface VideoRewardCallback {
        void onAdPlay();

        void onAdOver();

        void onAdError();

        void onAdCD();
    }

    public interface OnAdShowListner {
        void adShow(AdData adData);

        void startPlay(AdData adData);

        void reward(boolean rewarded, AdData adData);

        void error(String code, AdData adData);
    }

    /** elapsedRealtime of the last play's start or end; -1 before the first. */
    private static long lastPlayAt = -1;

    public static void showAd(AdData adData, final VideoRewardCallback callback) {
        if (adData == null) {
            return;
        }
        if (!adData.isCdIgnor() && inCooldown()) {
            UnityNative.OnEvent("AD_CD_" + adData.getType());
            if (callback != null) {
                callback.onAdCD();
            }
            return;
        }
        IAdVideoService slot = slotOf(adData.getType());
        Activity activity = AdVideoHelper.mainActivity == null ? null : AdVideoHelper.mainActivity.get();
        if (slot == null || activity == null) {
            if (callback != null) {
                callback.onAdError();
            }
            return;
        }
        slot.showVideo(activity, adData, new OnAdShowListner() {
            // a slot keeps its listener for its next load, so only the first outcome counts
            private boolean played, done;

            @Override
            public void adShow(AdData data) {
            }

            @Override
            public void startPlay(AdData data) {
                if (done || played) {
                    return;
                }
                played = true;
                lastPlayAt = SystemClock.elapsedRealtime();
                if (callback != null) {
                    callback.onAdPlay();
                }
            }

            @Override
            public void reward(boolean rewarded, AdData data) {
                if (done) {
                    return;
                }
                done = true;
                lastPlayAt = SystemClock.elapsedRealtime();
                if (callback != null) {
                    if (rewarded) {
                        callback.onAdOver();
                    } else {
                        callback.onAdError();
                    }
                }
            }

            @Override
            public void error(String code, AdData data) {
                if (done) {
                    return;
                }
                done = true;
                if (callback != null) {
                    callback.onAdError();
                }
            }
        });
    }

    /**
     * The interstitial at an insertion point: the full-screen slot whose loaded ad pays most (the
     * first on a tie). It is not held back by the cooldown, but its play starts one.
     */
    public static void showInterVideo(String position, VideoRewardCallback callback) {
        double e1 = MediationManger.getFullInstance().getEcpm();
        double e2 = MediationManger.getFull2Instance().getEcpm();
        double e3 = MediationManger.getFull3Instance().getEcpm();
        AdData adData = new AdData();
        adData.setId(position);
        adData.setSource(position);
        adData.setType(e1 >= e2 && e1 >= e3 ? AdVideoHelper.FULL_VIDEO : e2 >= e3 ? AdVideoHelper.FULL_VIDEO2 : AdVideoHelper.FULL_VIDEO3);
        adData.setCdIgnor(true);
        UnityNative.OnEvent("INSERTION_AD_" + position);
        showAd(adData, callback);
    }

    private static boolean inCooldown() {
        if (lastPlayAt < 0) {
            return false;
        }
        long cdMs = ServiceManager.getService(InitConfigService.class).getAdCd() * 1000L;
        long since = SystemClock.elapsedRealtime() - lastPlayAt;
        return since >= 0 && since < cdMs;
    }

    private static IAdVideoService slotOf(String type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case AdVideoHelper.REWARD_VIDEO:
                return MediationManger.getReward1Instance();
            case AdVideoHelper.REWARD_VIDEO2:
                return MediationManger.getReward2Instance();
            case AdVideoHelper.REWARD_VIDEO3:
                return MediationManger.getReward3Instance();
            case AdVideoHelper.FULL_VIDEO:
            case AdVideoHelper.INTERSTITIAL:
                return MediationManger.getFullInstance();
            case AdVideoHelper.FULL_VIDEO2:
                return MediationManger.getFull2Instance();
            case AdVideoHelper.FULL_VIDEO3:
                return MediationManger.getFull3Instance();
            default:
                return null;
        }
    }
}
