/*
 * Checks when red packets come due. combineRules give, per success count, how many right answers
 * to count down before a packet's config is fetched; forceCfgs and fullVideo3 mark packets with a
 * forced video; insertionConfig sets where interstitials show. check counts one right answer
 * through syntheticCheck and returns the count left. At 0 the config arrives asynchronously into
 * fetched, and a claim or getWinRewardConfig ends that packet so counting resumes. fetched and
 * claimed are one-slot arrays so the lambdas can write into them.
 */
package com.valrera.android;

import static org.junit.Assert.assertEquals;

import com.applovin.sdk.AppLovinSdk;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardResult;
import com.valrera.android.xsbusi.module.RedPacketConfigResult;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The red packet countdown, combine rules, forced video schedule and insertion points. */
public class RedPacketRulesTest extends AppTest {
    /**
     * One rule for every success count with rate 1, so each right answer fetches a packet.
     */
    private static final String EVERY_ANSWER = "[{\"times\":[-1,-1],\"type\":1,\"rate\":1}]";
    private final RedPacketConfigResult[] fetched = new RedPacketConfigResult[1];
    private final RedPacketRewardResult[] claimed = new RedPacketRewardResult[1];

    /**
     * Waits for the red packet config, so rules set on the server beforehand are in force.
     */
    private static RedPacketServiceV3 start() {
        RuntimeEnvironment.getApplication();
        RedPacketServiceV3 rp = ServiceManager.getService(RedPacketServiceV3.class);
        waitFor(rp::isConfigReady);
        return rp;
    }

    /** Counts one right answer; returns what syntheticCheck returns. */
    private int check() {
        fetched[0] = null;
        return XSBusiSdk.syntheticCheck(r -> fetched[0] = r);
    }

    /** The first count after a reset: the rate of the rule for this success count, less one. */
    private int firstCount(int successes) {
        // Setting the success count and removing the stored count left makes the next check start
        // from the matching rule.
        DataCenter.putInt("DT_SUC_COUNT", successes);
        DataCenter.remove("remaining_count");
        return check();
    }

    /** A count that reaches 0: the fetched config. */
    private RedPacketConfigResult fetch() {
        // A result of 0 means the countdown hit zero and the fetch was started.
        assertEquals(0, check());
        waitFor(() -> fetched[0] != null);
        return fetched[0];
    }

    private void claim(String configId, boolean withAd) {
        claimed[0] = null;
        XSBusiSdk.getRedPacketReward(configId, withAd, r -> claimed[0] = r);
        waitFor(() -> claimed[0] != null);
        // Any code other than "0" fails the test here.
        assertEquals("0", claimed[0].code);
    }

    @Test
    public void theFirstMatchingRuleOfType1Or2GivesTheRate() {
        // Rules are scanned in order and type 3 is skipped, so successes 3 to 5 take the [3,5]
        // type 1 rate of 4, and the later [4,5] rule never applies.
        server.set("combineRules", "[{\"times\":[-1,2],\"type\":1,\"rate\":3},{\"times\":[3,5],\"type\":3,\"rate\":9},"
                + "{\"times\":[3,5],\"type\":1,\"rate\":4},{\"times\":[4,5],\"type\":1,\"rate\":6},"
                + "{\"times\":[7,-1],\"type\":1,\"rate\":7}]");
        start();
        // 6 falls between [3,5] and [7,-1], so no rule matches and the rate is 1, which returns a
        // count of 0.
        int[][] successesAndRate = {{0, 3}, {2, 3}, {3, 4}, {5, 4}, {7, 7}, {1000, 7}, {6, 1}}; // 6: no rule
        for (int[] c : successesAndRate) {
            assertEquals("successes " + c[0], c[1] - 1, firstCount(c[0]));
        }
    }

    @Test
    public void type2DrawsFromItsRange() {
        server.set("combineRules", "[{\"times\":[-1,0],\"type\":2,\"rate\":3,\"rate2\":4},"
                + "{\"times\":[1,1],\"type\":2,\"rate\":3,\"rate2\":6},{\"times\":[2,-1],\"type\":2,\"rate\":4,\"rate2\":4}]");
        RedPacketServiceV3 rp = start();
        // 60, 90 and 100 resets make it very likely that each value in a range shows up at least
        // once.
        assertEquals(set(3, 4), draws(rp, 0, 60));
        assertEquals(set(3, 4, 5, 6), draws(rp, 1, 90));
        assertEquals(set(1, 2, 3, 4), draws(rp, 2, 100));
    }

    private static Set<Integer> set(Integer... rates) {
        return new TreeSet<>(Arrays.asList(rates));
    }

    private Set<Integer> draws(RedPacketServiceV3 rp, int successes, int n) {
        Set<Integer> rates = new TreeSet<>();
        for (int i = 0; i < n; i++) {
            int left = firstCount(successes);
            // The count left plus one is the rate that was drawn.
            rates.add(left + 1);
            if (left == 0) { // a rate of 1 fetched the packet: let it arrive, then drop it
                waitFor(() -> fetched[0] != null);
                // Dropping the packet ends the wait, so the next check counts again instead of
                // returning 0.
                rp.getWinRewardConfig(3, null);
            }
        }
        return rates;
    }

    @Test
    public void countdownFetchesAtZeroAndHoldsUntilTheClaimOrAFailure() {
        // With rate 3, the third right answer after a reset fetches the packet.
        server.set("combineRules", "[{\"times\":[-1,-1],\"type\":1,\"rate\":3}]");
        start();
        assertEquals(2, check());
        assertEquals(1, check());
        RedPacketConfigResult config = fetch();
        assertEquals("0", config.code);
        // The success counter moves when the packet is fetched, before any claim.
        assertEquals(1, XSBusiSdk.getSUCCCount());
        assertEquals(0, check()); // pending: not counted
        claim(config.config.configId, false);
        assertEquals(2, check()); // started again from the rate
        assertEquals(1, check());
        // The next report call fails, so the fetch after it returns code -1 with the server's
        // message.
        server.failNext("osea/xigua/gate/reportV1", "100008", "Red packet already drawn");
        RedPacketConfigResult refused = fetch();
        assertEquals("-1", refused.code);
        assertEquals("Red packet already drawn", refused.msg);
        assertEquals(2, check()); // the failure ended the wait
    }

    @Test
    public void forcedVideosFollowTheScheduleWithinItsBounds() {
        server.set("combineRules", EVERY_ANSWER);
        // The expected list below keeps forced videos within packets 5 to 15 and marks as full
        // videos only the ones up to packet 8.
        server.set("forceCfgs", "[{\"times\":[5,15],\"rate\":[3,1]}]");
        server.set("fullVideo3", 8);
        RedPacketServiceV3 rp = start();
        List<String> forced = new ArrayList<>();
        for (int q = 1; q <= 17; q++) {
            RedPacketConfigResult r = fetch();
            // times is the packet's running number, so each pass of the loop yields exactly one
            // packet.
            assertEquals(q, r.config.times);
            if (r.config.hasExtraRewardv2) forced.add(q + (r.config.isFullVideo ? "full" : ""));
            // Drops the packet so the next answer counts again.
            rp.getWinRewardConfig(3, null);
        }
        assertEquals(Arrays.asList("7full", "8full", "11", "12", "15"), forced);
    }

    @Test
    public void interstitialsAtTheInsertionPointsDeferredPastAWatchedAd() {
        server.set("combineRules", EVERY_ANSWER);
        server.set("forceCfgs", "[]");
        // Two insertion points are set; the expected sequence below is the schedule they give
        // across 21 claims.
        server.set("insertionConfig", "4_2,20_3");
        AppLovinSdk.failNextLoad = AppLovinSdk.failNextShow = false; // the ad at 13 plays
        launch(true);
        for (int q = 1; q <= 21; q++) {
            // A claim per answer: with rate 1, each answer fetches a packet that has to be claimed
            // before the next one counts.
            claim(fetch().config.configId, q == 13); // 13: the claim plays a rewarded ad first
        }
        String prefix = "INSERTION_AD_answer_insertion_1001_";
        // Each shown interstitial logs an event under the UnityNative tag, and the part after the
        // prefix is the number compared.
        List<String> shown = ShadowLog.getLogsForTag("UnityNative").stream().map(l -> l.msg)
                .filter(m -> m.startsWith(prefix)).map(m -> m.substring(prefix.length())).collect(Collectors.toList());
        // 13 is absent because that claim played a rewarded ad, and the next interstitial comes at
        // 14 instead.
        assertEquals(Arrays.asList("2", "4", "7", "10", "14", "16", "19"), shown);
    }
}
