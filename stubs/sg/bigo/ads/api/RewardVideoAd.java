// Stand-in for the Bigo Ads SDK's rewarded video ad (sg.bigo.ads.api.RewardVideoAd).
package sg.bigo.ads.api;

import sg.bigo.ads.BigoAdSdk;

public class RewardVideoAd extends InterstitialAd {
    RewardVideoAd(double price) {
        super(price);
    }

    @Override
    void onShown(AdInteractionListener l) {
        boolean early = BigoAdSdk.closeNextEarly;
        BigoAdSdk.closeNextEarly = false;
        if (!early && l instanceof RewardAdInteractionListener) {
            ((RewardAdInteractionListener) l).onAdRewarded();
        }
    }
}
