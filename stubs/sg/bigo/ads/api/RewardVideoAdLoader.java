// Stand-in for the Bigo Ads SDK's rewarded video loader (sg.bigo.ads.api.RewardVideoAdLoader).
package sg.bigo.ads.api;

import sg.bigo.ads.BigoAdSdk;

public class RewardVideoAdLoader {
    private final AdLoadListener<? super RewardVideoAd> listener;

    public RewardVideoAdLoader(AdLoadListener<? super RewardVideoAd> listener) {
        this.listener = listener;
    }

    public void loadAd(String slotId) {
        InterstitialAd.deliver(listener, new RewardVideoAd(BigoAdSdk.price));
    }
}
