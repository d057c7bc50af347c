package com.valrera.android.sdk;

import android.app.Application;

import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.xsbusi.XSBusi;

/**
 * The manifest's application: keeps itself in {@link #mApplication}, then starts the business SDK
 * (which opens the storage) and the ad mediation.
 */
public class ValreRaApplication extends Application {

    public static ValreRaApplication mApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        XSBusi.init(this);
        MediationManger.initMediation(this);
    }
}
