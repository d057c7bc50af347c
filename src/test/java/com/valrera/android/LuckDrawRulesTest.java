/*
 * Checks lucky draw scoring against a rule table set on the server, and the pruning of stored
 * lucky rewards by expiry time. The first test feeds scores through XSBusiSdk and steps the draw
 * level with onLuckySlots. The second writes rewards straight into DataCenter, reads them back
 * through LuckDrawServiceV3 and moves the TimeService clock forward.
 */
package com.valrera.android;

import static org.junit.Assert.assertEquals;

import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.LuckDrawReward;
import com.valrera.android.xsbusi.service.LuckDrawServiceV3;
import com.valrera.android.xsbusi.service.TimeService;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The lucky draw thresholds and the pruning of the kept lucky rewards. */
public class LuckDrawRulesTest extends AppTest {
    /**
     * The DataCenter key the service keeps its rewards under, stored as a JSON array.
     */
    private static final String KEY_REWARDS = "lucky_draw_rewards";

    @Test
    public void thresholdsAddUpAndEachDrawMovesOneLevel() {
        // Each rule's startScore is the step for draw levels in its times range, with -1 leaving a
        // bound open. The thresholds are running sums: 5, then 5+5=10, 10+10=20, 20+10=30, 30+3=33
        // and 33+3=36.
        server.set("luckyDrawRules", "[{\"times\":[1,2],\"startScore\":5},{\"times\":[3,4],\"startScore\":10},"
                + "{\"times\":[5,-1],\"startScore\":3}]");
        // Getting the application starts the app, and with it the config load awaited on the next
        // line.
        RuntimeEnvironment.getApplication();
        waitFor(() -> XSBusiSdk.getNextDrawScore() == 5); // the config is in (20 without it)
        XSBusiSdk.onScore(3);
        assertEquals(3, XSBusiSdk.getScore());
        XSBusiSdk.onLuckySlots();
        assertEquals(5, XSBusiSdk.getNextDrawScore()); // below the threshold: no move
        XSBusiSdk.onScore(97);
        // 3 + 97 = 100, but the score stops at the current threshold of 5.
        assertEquals(5, XSBusiSdk.getScore()); // capped at the threshold
        // After each move the score also reads the new threshold, so every call is again at the
        // threshold and moves one more level.
        for (int threshold : new int[]{10, 20, 30, 33, 36}) {
            XSBusiSdk.onLuckySlots();
            assertEquals(threshold, XSBusiSdk.getNextDrawScore());
            assertEquals(threshold, XSBusiSdk.getScore());
        }
    }

    @Test
    public void expiredRewardsAreDroppedAndTheStoreRewritten() {
        RuntimeEnvironment.getApplication();
        TimeService time = ServiceManager.getService(TimeService.class);
        long now = time.getCurrentTime();
        // One reward expired a minute ago and the other expires in an hour, both on the
        // TimeService clock the pruning reads.
        DataCenter.putString(KEY_REWARDS, "[" + reward(1, now - 60_000) + "," + reward(2, now + 3_600_000) + "]");
        LuckDrawServiceV3 luck = ServiceManager.getService(LuckDrawServiceV3.class);
        List<LuckDrawReward> kept = luck.getLuckDrawRewardList();
        assertEquals(1, kept.size());
        assertEquals(2, kept.get(0).rewardId);
        // Reading the list rewrote the store with only the kept reward; spaces are stripped before
        // comparing with the hand-built JSON.
        assertEquals("[" + reward(2, now + 3_600_000) + "]", DataCenter.getString(KEY_REWARDS, null).replace(" ", ""));
        // now + 2h is past the kept reward's expiry at now + 1h.
        time.syncServerTime(now + 7_200_000); // two hours on: the kept one has expired too
        assertEquals(0, luck.getLuckDrawRewardList().size());
        // An emptied list is stored as [] rather than removed.
        assertEquals("[]", DataCenter.getString(KEY_REWARDS, null));
    }

    private static String reward(int id, long expires) {
        return "{\"expireTimeStamp\":" + expires + ",\"rewardId\":" + id + ",\"rewardType\":2,\"rewardValue\":\"100\"}";
    }
}
