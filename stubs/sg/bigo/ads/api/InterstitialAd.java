// Stand-in for the Bigo Ads SDK's interstitial ad (sg.bigo.ads.api.InterstitialAd): shows once, then is expired.
package sg.bigo.ads.api;

import android.os.Handler;
import android.os.Looper;

import sg.bigo.ads.BigoAdSdk;

public class InterstitialAd {
    private final double price;
    private AdInteractionListener listener;
    private boolean expired;

    InterstitialAd(double price) {
        this.price = price;
    }

    /** The bid in USD per thousand impressions. */
    public double getPrice() {
        return price;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public boolean isExpired() {
        return expired;
    }

    public void destroy() {
        expired = true;
        listener = null;
    }

    /** Opens, counts the impression (and rewards), then closes; or fails (2001), on the main thread. */
    public void show() {
        boolean fail = expired | BigoAdSdk.failNextShow;
        BigoAdSdk.failNextShow = false;
        expired = true;
        post(() -> {
            AdInteractionListener l = listener;
            if (l == null) {
                return;
            }
            if (fail) {
                l.onAdError(new AdError(2001));
                return;
            }
            l.onAdOpened();
            l.onAdImpression();
            onShown(l);
        });
        if (!fail) {
            post(() -> {
                if (listener != null) {
                    listener.onAdClosed();
                }
            });
        }
    }

    void onShown(AdInteractionListener l) {
    }

    /** Answers a load on the main thread: the ad, or an error (1000 not initialised, 1001 no fill). */
    static <T extends InterstitialAd> void deliver(AdLoadListener<? super T> l, T ad) {
        boolean fail = BigoAdSdk.failNextLoad;
        BigoAdSdk.failNextLoad = false;
        post(() -> {
            if (!BigoAdSdk.isInitialized() || fail) {
                l.onError(new AdError(fail ? 1001 : 1000));
            } else {
                l.onAdLoaded(ad);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
