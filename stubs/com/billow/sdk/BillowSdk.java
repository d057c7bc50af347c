// Stand-in for the Billow ad SDK entry point (com.billow.sdk.BillowSdk): no network; answers on the main thread.
package com.billow.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class BillowSdk {
    /**
     * Test switches: the next load fails (or times out), the next show fails, or the next rewarded
     * ad is closed before its end; each turns itself off.
     */
    public static volatile boolean failNextLoad, timeoutNextLoad, failNextShow, closeNextEarly;
    /** Price of the ads loaded from now on, as the SDK reports it (per thousand impressions). */
    public static volatile double price = 3.0;

    private static volatile boolean initialized;

    /** Until this is called every load fails (code 3000). */
    public static void init(Application application, String appId, boolean debug) {
        initialized = appId != null;
    }

    /** Privacy flags: no ads are targeted here, so they are only accepted. */
    public static void setCCPA(int value) {
    }

    public static void setGDPR(int value) {
    }

    public static void setCOPPA(int value) {
    }

    /**
     * Takes the load switches for one load: 0 loads, 1 times out, 3000 not initialised, 3001 no fill.
     */
    public static int nextLoadOutcome() {
        int outcome = timeoutNextLoad ? 1 : failNextLoad ? 3001 : initialized ? 0 : 3000;
        failNextLoad = timeoutNextLoad = false;
        return outcome;
    }

    /** Takes the show switch for one show. */
    public static boolean nextShowFails() {
        boolean fail = failNextShow;
        failNextShow = false;
        return fail;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
