package com.valrera.android.sdk.mediation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.valrera.android.sdk.loading.LoadingDialog;

public class BaseADManager {

    private LoadingDialog dialog;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Runnable timeout;

    protected boolean isPlay = false;

    /**
     * 显示进度
     *
     * @param activity
     */
    protected void showLoading(Activity activity) {
        // The 5 s timeout below is scheduled only when no dialog is showing. A repeat call while
        // one is visible adds no second timer.
        if (dialog == null || !dialog.isShowing()) {
            // The dialog is created on the main looper, because callers may be on any thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A second call made before this ran finds the first dialog showing.
                    if (dialog != null && dialog.isShowing()) {
                        return;
                    }
                    dialog = new LoadingDialog.Builder(activity)
                            .build();
                    dialog.show();
                    dialog.smoothToShow();
                }
            });
            // After 5 s, a show still waiting on a load is dropped and logged as a timeout, and
            // the dialog is closed either way. Only the latest call's timer runs.
            handler.removeCallbacks(timeout);
            handler.postDelayed(timeout = new Runnable() {
                @Override
                public void run() {
                    if (isPlay) {
                        isPlay = false;
                        logShowBeyoud("TimeOut");
                    }
                    cancelDialog();
                }
            }, 5000);
        }
    }

    /**
     * 清除进度
     */
    protected void cancelDialog() {
        if (dialog != null && dialog.isShowing()) {
            // The hide animation runs first. The cancel 100 ms later gives it time to play.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, because the dialog may have been closed or
                    // replaced since the post.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.smoothToHide();
                    }
                }
            });
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                        dialog = null;
                    }
                }
            }, 100);
        }
    }


    protected void logShowBeyoud(String type){

    }
}
