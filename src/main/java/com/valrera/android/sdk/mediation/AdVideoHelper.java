/*
 * Keeps a process-wide helper that stores the activity ad managers show ads on and keeps two
 * running eCPM averages in DataCenter. One average is all-time; the other is per day, keyed by a
 * date from TimeService formatted as yy-MM-dd. onGameStart stores the activity in a weak reference
 * that managers read when a pending load completes, then starts preloading. onVideoPlay feeds each
 * shown ad's price into both averages, and checkDailyData wipes the daily pair whenever the stored
 * date differs from today.
 */
package com.valrera.android.sdk.mediation;

import android.app.Activity;

import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.TimeService;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdVideoHelper {

    /**
     * Weak, so a finished activity can be collected; get() returns null once it is gone.
     */
    public static WeakReference<Activity> mainActivity;

    private static AdVideoHelper adVideoHelper;

    public final static String REWARD_VIDEO = "reward_video";
    public final static String REWARD_VIDEO2 = "reward_video2";
    public final static String REWARD_VIDEO3 = "reward_video3";
    public final static String FULL_VIDEO = "full_video";
    public final static String FULL_VIDEO2 = "full_video2";
    public final static String FULL_VIDEO3 = "full_video3";
    public final static String INTERSTITIAL = "interstitial";
    public final static String FAKE_FULL = "fakefull";

    private static final String KEY_ECPM_COUNT = "ECPM_COUNT";
    private static final String KEY_ECPM_AVG = "ECPM_AVG";

    private static final String KEY_DAILY_ECPM_COUNT = "ECPM_DAILY_COUNT";
    private static final String KEY_DAILY_ECPM_AVG = "ECPM_DAILY_AVG";

    private static final String KEY_DAILY_DATE = "ECPM_DAILY_DATE";

    /**
     * Two-digit year format, so every time on the same calendar day maps to the same string and
     * shares one daily bucket.
     */
    private static final SimpleDateFormat sdf=new SimpleDateFormat("yy-MM-dd");

    public static synchronized AdVideoHelper getInstance() {
        if (adVideoHelper == null) {
            adVideoHelper = new AdVideoHelper();
        }
        return adVideoHelper;
    }

    public void onGameStart(Activity activity) {
        mainActivity = new WeakReference<>(activity);
        MediationManger.adPreLoad(activity);
    }

    public void onSplashReady(Activity activity) {
    }

    /**
     * Synchronized so the read-modify-write of each count/average pair is not interleaved by
     * concurrent plays.
     */
    public synchronized void onVideoPlay(double ecpm) {
        float ecpmF = (float) ecpm;
        addNewECPM(ecpmF);
        addDailyECPM(ecpmF);
    }

    private void addNewECPM(float ecpm) {
        int ecpmCount = DataCenter.getInt(KEY_ECPM_COUNT, 0);
        float ecpmAvg = DataCenter.getFloat(KEY_ECPM_AVG, 0);
        // Zero or negative values are ignored, leaving both count and average unchanged. For
        // example, count 2 and average 3.0 with a new 6.0 gives count 3 and (3.0*2+6.0)/3 = 4.0.
        if (ecpm > 0) {
            int newCount = ecpmCount + 1;
            DataCenter.putInt(KEY_ECPM_COUNT, newCount);
            DataCenter.putFloat(KEY_ECPM_AVG, (ecpmAvg * ecpmCount + ecpm) / newCount);
        }
    }

    private void addDailyECPM(float ecpm) {
        checkDailyData();
        int ecpmCount = DataCenter.getInt(KEY_DAILY_ECPM_COUNT, 0);
        float ecpmAvg = DataCenter.getFloat(KEY_DAILY_ECPM_AVG, 0);
        if (ecpm > 0) {
            int newCount = ecpmCount + 1;
            DataCenter.putInt(KEY_DAILY_ECPM_COUNT, newCount);
            DataCenter.putFloat(KEY_DAILY_ECPM_AVG, (ecpmAvg * ecpmCount + ecpm) / newCount);
            // The date is written only when a positive value is recorded.
            DataCenter.putString(KEY_DAILY_DATE,sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
        }
    }

    /**
     * A null stored date, as on first use, also counts as a new day. Removing the keys makes the
     * following getInt/getFloat calls fall back to 0.
     */
    private synchronized void checkDailyData() {
        Date currentDate = new Date(ServiceManager.getService(TimeService.class).getCurrentTime());
        String strLast = DataCenter.getString(KEY_DAILY_DATE, null);
        if(!sdf.format(currentDate).equals(strLast)){
            //new day
            DataCenter.remove(KEY_DAILY_ECPM_COUNT);
            DataCenter.remove(KEY_DAILY_ECPM_AVG);
        }
    }

    /**
     * Counts only plays whose eCPM was positive.
     */
    public int getVideoCount() {
        return DataCenter.getInt(KEY_ECPM_COUNT, 0);
    }


}
