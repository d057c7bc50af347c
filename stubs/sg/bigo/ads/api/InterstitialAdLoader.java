// Stand-in for the Bigo Ads SDK's interstitial loader (sg.bigo.ads.api.InterstitialAdLoader).
package sg.bigo.ads.api;

import sg.bigo.ads.BigoAdSdk;

public class InterstitialAdLoader {
    private final AdLoadListener<? super InterstitialAd> listener;

    public InterstitialAdLoader(AdLoadListener<? super InterstitialAd> listener) {
        this.listener = listener;
    }

    /**
     * The slot id is ignored in this stub; Bigo's loader requests an ad for the given slot.
     */
    public void loadAd(String slotId) {
        InterstitialAd.deliver(listener, new InterstitialAd(BigoAdSdk.price));
    }
}
