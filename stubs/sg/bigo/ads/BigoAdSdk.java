// Stand-in for the Bigo Ads SDK entry point (sg.bigo.ads.BigoAdSdk): no network; answers on the main thread.
package sg.bigo.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import sg.bigo.ads.api.AdConfig;

public class BigoAdSdk {
    /**
     * Test switches: the next load (or show) fails, or the next reward video is closed before its
     * end, then the switch turns itself off.
     */
    public static volatile boolean failNextLoad, failNextShow, closeNextEarly;
    /** Bid price of the ads loaded from now on, in USD per thousand impressions. */
    public static volatile double price = 2.0;

    private static volatile boolean initialized;

    public interface InitListener {
        void onInitialized();
    }

    /** Answers on the main thread; until then every load fails (code 1000). */
    public static void initialize(Context context, AdConfig config, InitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = config.getAppId() != null;
            listener.onInitialized();
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
