/*
 * Checks the day-scoped counters in RedPacketServiceV3, which reset when their stored date
 * changes. It also checks AdVideoHelper's running eCPM means, how many ad toasts RewardToast
 * shows, and the order in which WithdrawServiceV5 chooses its guide bubble. Most tests only create
 * the Application, reach the services through ServiceManager, and write DataCenter keys directly
 * to fake past dates, modes, balances and kept configs.
 */
package com.valrera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.view.RewardToast;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The daily counters, the eCPM means, the ad toast counter and the guide bubble's choice. */
public class CountersTest extends AppTest {
    private static RedPacketServiceV3 start() {
        // The services are only available once the Application has been created.
        RuntimeEnvironment.getApplication();
        return ServiceManager.getService(RedPacketServiceV3.class);
    }

    @Test
    public void dailyCountersStartAgainOnANewDay() {
        RedPacketServiceV3 rp = start();
        rp.addCurrentDayRightCount();
        rp.addCurrentDayRightCount();
        DataCenter.putInt("anti_mode", 1);
        assertEquals(2, rp.getCurrentDayRightCount());
        assertTrue(rp.getAntiMode());
        // A past "today" makes both the right-answer count and anti mode read as reset.
        DataCenter.putString("today", "01/01/2000");
        assertFalse(rp.getAntiMode());
        assertEquals(0, rp.getCurrentDayRightCount());
        rp.onBear();
        rp.onBear();
        assertEquals(2, rp.getDailyBearCount());
        // The bear counter keeps its own date key in a different format, and a past value resets
        // that counter separately.
        DataCenter.putString("key_bear_date", "00-01-01");
        assertEquals(0, rp.getDailyBearCount());
        rp.onBear();
        // After the reset, counting starts again from 1.
        assertEquals(1, rp.getDailyBearCount());
    }

    @Test
    public void eCpmMeansCountPositivePlaysTheDailyOneFromEachDay() {
        start();
        DataCenter.putInt("ECPM_COUNT", 1);
        DataCenter.putFloat("ECPM_AVG", 8);
        DataCenter.putString("ECPM_DAILY_DATE", "00-01-01"); // another day's
        DataCenter.putInt("ECPM_DAILY_COUNT", 4);
        DataCenter.putFloat("ECPM_DAILY_AVG", 9);
        AdVideoHelper ads = AdVideoHelper.getInstance();
        // Only positive eCPMs count, so 2, 4 and 6 are taken and 0 and -1 are skipped.
        for (double ecpm : new double[]{2, 0, 4, -1, 6}) {
            ads.onVideoPlay(ecpm);
        }
        assertEquals(4, ads.getVideoCount());
        // For the all-time mean, one stored play at 8 plus 2, 4 and 6 gives (8+2+4+6)/4 = 5 over 4
        // plays, which matches getVideoCount.
        assertEquals(5f, DataCenter.getFloat("ECPM_AVG", 0), 1e-5);
        assertEquals(3, DataCenter.getInt("ECPM_DAILY_COUNT", 0));
        // The stored daily values (4 plays at 9) belong to another day and are dropped, so the
        // daily mean is (2+4+6)/3 = 4 over 3 plays.
        assertEquals(4f, DataCenter.getFloat("ECPM_DAILY_AVG", 0), 1e-5);
    }

    @Test
    public void fiveRewardVideoToastsThenNoneAndFullVideoNeverCounts() {
        launch(false);
        int before = ShadowToast.shownToastCount();
        // A true call always shows its toast.
        RewardToast.showADToast(true);
        for (int i = 0; i < 6; i++) {
            RewardToast.showADToast(false);
        }
        // One true toast plus only five of the six false ones gives 6.
        assertEquals(before + 6, ShadowToast.shownToastCount());
        RewardToast.showADToast(true);
        // A true call still shows its toast after the false ones have stopped.
        assertEquals(before + 7, ShadowToast.shownToastCount());
    }

    @Test
    public void bubbleTakesTheFirstThatApplies() {
        RedPacketServiceV3 rp = start();
        WithdrawServiceV5 withdraw = ServiceManager.getService(WithdrawServiceV5.class);
        // Stamps today's date so the anti_mode written next is not reset by a date change.
        rp.getCurrentDayRightCount(); // today is stamped
        DataCenter.putInt("anti_mode", 1);
        DataCenter.putInt("totalRight", 2);
        // Anti mode comes before every other bubble.
        assertTrue(bubble(withdraw).startsWith("Istirahat dulu"));
        DataCenter.putInt("anti_mode", 0);
        assertTrue(bubble(withdraw).startsWith("Jawab 3 pertanyaan"));
        // Another country's money is shown (₹) in the answer-count bubble.
        DataCenter.putString("QUIZ_COUNTRY", "13"); // the first five are country 1's
        assertTrue(bubble(withdraw).contains("₹3,000"));
        DataCenter.putString("QUIZ_COUNTRY", "1");
        DataCenter.putInt("totalRight", 5);
        DataCenter.putString("xs_balance", "1000");
        // The bubble's 749,000 is the 750,000 gate minus the 1,000 balance.
        assertTrue(bubble(withdraw).startsWith("Peroleh Rp749,000,"));
        DataCenter.putString("xs_balance", "750000");
        // Once the balance reaches the gate, these bubbles give way and none is returned.
        assertNull(withdraw.getGuideBubblesText());
        // A kept config (read back at a restart) whose second item still waits for login days
        DataCenter.putString("xs_config_WithdrawServiceV5", "{\"data\":{\"withdrawConfigs\":[{\"id\":1,\"type\":1,"
                + "\"balance\":\"75\"},{\"id\":3,\"type\":2,\"balance\":\"750000\",\"daysLogin\":1,\"totalDdays\":3}]}}");
        // A new instance reads the kept config from DataCenter, just as it would at a restart.
        WithdrawServiceV5 restarted = new WithdrawServiceV5();
        DataCenter.putInt("today_right", 30);
        assertTrue(bubble(restarted).startsWith("Hari ini jawab 50 pertanyaan"));
        DataCenter.putInt("today_right", 80);
        // At 80 right answers today, no bubble applies.
        assertNull(restarted.getGuideBubblesText());
    }

    private static String bubble(WithdrawServiceV5 withdraw) {
        // The null cases call getGuideBubblesText directly, since toString on null would throw.
        return withdraw.getGuideBubblesText().toString();
    }
}
