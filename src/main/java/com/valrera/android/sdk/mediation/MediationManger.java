/*
 * Static entry points for the ad stack. initMediation sets privacy flags and initializes the
 * AppLovin, Billow and Bigo SDKs. The Bigo managers start loading only from Bigo's init callback,
 * while adPreLoad starts the Max and Kwai managers. The getter methods map each numbered reward or
 * full slot to a manager singleton behind IAdVideoService.
 */
package com.valrera.android.sdk.mediation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.billow.sdk.BillowSdk;
import com.valrera.android.sdk.mediation.max.BigoADFullManager;
import com.valrera.android.sdk.mediation.max.BigoADRewardManager;
import com.valrera.android.sdk.mediation.max.KwaiADFullManager;
import com.valrera.android.sdk.mediation.max.KwaiADRewardManager;
import com.valrera.android.sdk.mediation.max.MaxADFullManager;
import com.valrera.android.sdk.mediation.max.MaxADRewardManager;
import com.valrera.android.sdk.mediation.max.MaxAdID;
import com.valrera.android.sdk.utils.IDT;

import sg.bigo.ads.BigoAdSdk;
import sg.bigo.ads.api.AdConfig;

public class MediationManger {

    /**
     * Expects the application Context: it is cast to Application for Billow init, so an Activity
     * or other Context throws ClassCastException.
     */
    public static void initMediation(Context applicationContext) {
        // Consent flags are set before initializeSdk so they are in place when the SDK starts.
        AppLovinPrivacySettings.setHasUserConsent(true, applicationContext);
        AppLovinPrivacySettings.setDoNotSell(false, applicationContext);
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, applicationContext);

        // Set the mediation provider value to "max"
        AppLovinSdk.getInstance(applicationContext).setMediationProvider("max");
        // Records the SDK-reported country through IDT only when the configuration carries a
        // non-empty code.
        AppLovinSdk.initializeSdk(applicationContext, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {

                if (configuration != null && !TextUtils.isEmpty(configuration.getCountryCode())) {
                    Log.e("xxx", configuration.getCountryCode());
                    IDT.putCountry(configuration.getCountryCode());
                }
            }
        });

        //billow
        BillowSdk.init((Application) applicationContext, MaxAdID.getBillowAppId(), false);
        // Billow privacy values are applied after its init call, exactly as given.
        BillowSdk.setCCPA(0);
        BillowSdk.setGDPR(1);
        BillowSdk.setCOPPA(2);
        //bigo
        BigoAdSdk.initialize(applicationContext, new AdConfig.Builder()
                .setAppId(MaxAdID.getBigoAppId())
                .build(), new BigoAdSdk.InitListener() {
            @Override
            public void onInitialized() {
                Log.e("xxx", "Bigo onInitialized");
                // Loading waits for this callback so Bigo ads are requested only after the Bigo
                // SDK has initialized.
                BigoADFullManager.getInstance().loadRewardAd();
                BigoADRewardManager.getInstance().loadRewardAd();
            }
        });
    }

    /**
     * The Max managers get the activity and a null listener; the Kwai managers take no activity.
     */
    public static void adPreLoad(Activity activity) {
        //max
        MaxADRewardManager.getInstance().loadRewardAd(activity, null);
        MaxADFullManager.getInstance().loadRewardAd(activity, null);
        //kwai
        KwaiADFullManager.getInstance().loadRewardAd();
        KwaiADRewardManager.getInstance().loadRewardAd();
    }


    /**
     * Reward slots map as 1 to Max, 2 to Kwai and 3 to Bigo; the full-screen getters below use the
     * same order.
     */
    public static IAdVideoService getReward1Instance() {
        return MaxADRewardManager.getInstance();
    }

    public static IAdVideoService getReward2Instance() {
        return KwaiADRewardManager.getInstance();
    }

    public static IAdVideoService getReward3Instance() {
        return BigoADRewardManager.getInstance();
    }

    public static IAdVideoService getFullInstance() {
        return MaxADFullManager.getInstance();
    }

    public static IAdVideoService getFull2Instance() {
        return KwaiADFullManager.getInstance();
    }

    public static IAdVideoService getFull3Instance() {
        return BigoADFullManager.getInstance();
    }
}
