package com.valrera.android.sdk.mediation;

import android.app.Activity;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.XSAdSdk;

/** One ad slot of the mediation (a network's rewarded or full-screen ad). */
public interface IAdVideoService {
    /** Plays the slot's ad now, or loads it and plays it once loaded; outcomes go to the listener. */
    void showVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner);

    /** Drops a pending play and detaches the current listener. */
    void clearPlay();

    /** Loads a fresh ad into the slot, once the slot has been created. */
    void preLoad();

    /** The price of the loaded ad per impression, 0 when none is ready. */
    double getEcpm();

    /** Name of the slot in events, e.g. "Reward1". */
    String getVideoType();
}
