package com.valrera.android.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Field;

/** Toasts that may be asked for from any thread and never crash the app. */
public class SafeToast {

    /** Shows the text at once on the main thread, or posts it there from any other thread. */
    public static void show(final Context context, final CharSequence text, final int duration) {
        if (context == null || text == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                try {
                    Toast toast = Toast.makeText(context, text, duration);
                    hook(toast);
                    toast.show();
                } catch (Throwable e) {
                    Log.w("SafeToast", e);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * On Android 7.1 a toast whose window token has gone throws BadTokenException from its handler;
     * this wraps that handler so the error is logged instead. Other versions are left as they are.
     */
    public static void hook(Toast toast) {
        if (toast == null || Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            return;
        }
        try {
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tn = tnField.get(toast);
            Field handlerField = tn.getClass().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            final Handler inner = (Handler) handlerField.get(tn);
            handlerField.set(tn, new Handler(inner.getLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    try {
                        inner.dispatchMessage(msg);
                    } catch (RuntimeException e) {
                        Log.w("SafeToast", e);
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }
}
