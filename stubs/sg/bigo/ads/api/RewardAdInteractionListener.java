// Stand-in for the Bigo Ads SDK's rewarded show callback (sg.bigo.ads.api.RewardAdInteractionListener).
package sg.bigo.ads.api;

public interface RewardAdInteractionListener extends AdInteractionListener {
    void onAdRewarded();
}
