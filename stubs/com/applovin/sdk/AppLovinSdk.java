// Stand-in for the AppLovin MAX SDK entry point (com.applovin.sdk.AppLovinSdk): no network; answers on the main thread.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class AppLovinSdk {
    /**
     * Test switches: the next load (or show) of any MAX ad fails, or the next rewarded ad is closed
     * before its end, then the switch turns itself off.
     */
    public static volatile boolean failNextLoad, failNextShow, closeNextEarly;
    /** Revenue of one impression of the ads loaded from now on, in USD. */
    public static volatile double revenue = 0.004;

    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    /** Only "max" is served here. */
    public void setMediationProvider(String provider) {
    }

    /** Answers on the main thread with the device's own country (its locale's). */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onSdkInitialized(new AppLovinSdkConfiguration(Locale.getDefault().getCountry())));
    }
}
