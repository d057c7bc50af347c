// Stand-in for the Bigo Ads SDK's rewarded video ad (sg.bigo.ads.api.RewardVideoAd).
package sg.bigo.ads.api;

public class RewardVideoAd extends InterstitialAd {
    RewardVideoAd(double price) {
        super(price);
    }

    @Override
    void onShown(AdInteractionListener l) {
        if (l instanceof RewardAdInteractionListener) {
            ((RewardAdInteractionListener) l).onAdRewarded();
        }
    }
}
