/*
 * Runs the red packet, lucky draw and withdraw services against the test server in one sequence,
 * without an activity. Each call's result goes into the shared got list through a callback. next
 * waits until the list holds the nth item, so the checks rely on the calls finishing in this
 * order. Balances are read from the server and compared with the reported rewards, so each step
 * checks both the value reported and the amount credited.
 */
package com.valrera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.LuckDrawResult;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardResult;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.RedPacketConfigResult;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.LuckDrawServiceV3;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ServicesTest extends AppTest {
    /** Configs load and persist; a red packet, a lucky draw and a withdraw with their counters and dates. */
    @Test
    public void servicesWorkAgainstTheServer() {
        RuntimeEnvironment.getApplication();
        RedPacketServiceV3 packets = ServiceManager.getService(RedPacketServiceV3.class);
        LuckDrawServiceV3 draws = ServiceManager.getService(LuckDrawServiceV3.class);
        WithdrawServiceV5 withdraws = ServiceManager.getService(WithdrawServiceV5.class);
        // 10 is the first draw threshold under the default config.
        waitFor(() -> packets.isConfigReady() && draws.getNextDrawScore() == 10);
        // Each service stores its loaded config in DataCenter under xs_config_ followed by its
        // class name.
        assertNotNull(DataCenter.getString("xs_config_RedPacketServiceV3", null));
        assertNotNull(DataCenter.getString("xs_config_LuckDrawServiceV3", null));
        List<Object> got = new ArrayList<>();

        packets.addCurrentDayRightCount();
        // The first right answer already returns 0, so a packet is fetched on this answer.
        assertEquals(0, packets.syntheticCheck(got::add));
        RedPacketConfigResult config = next(got, 1);
        assertEquals("0", config.code);
        packets.handleRedPacketClick(config.config.configId, false, got::add);
        RedPacketRewardResult reward = next(got, 2);
        assertEquals("0", reward.code);
        // The whole server balance is this one reward, so the balance started at 0.
        assertEquals(balance(), reward.getValue(), 0);
        assertEquals(1, packets.getSUCCCOUNT());
        assertEquals(1, packets.getCurrentDayRightCount());
        assertEquals(1, DataCenter.getInt("SUC_DAILY_COUNT", 0));
        // The daily count is tied to today's date in yy-MM-dd form.
        assertEquals(new SimpleDateFormat("yy-MM-dd").format(new Date()), DataCenter.getString("SUC_DAILY_DATE", null));
        assertTrue(WithdrawServiceV5.isExpired);

        // A score of 10 meets the first threshold, so the draw is allowed.
        draws.onScore(10);
        draws.luckDraw(got::add);
        LuckDrawResult draw = next(got, 3);
        assertEquals("0", draw.code);
        assertEquals(balance(), reward.getValue() + Double.parseDouble(draw.rewardValue), 0);
        // After the draw the level has moved: the next threshold is 20, the score stays 10, and
        // one draw is counted.
        draws.checkLuckyDrawChance();
        assertEquals(20, draws.getNextDrawScore());
        assertEquals(10, draws.getScore());
        assertEquals(1, DataCenter.getInt("luck_draw_count", 0));

        withdraws.getGameConfig(got::add);
        WithdrawConfigBean amounts = next(got, 4);
        // The default withdraw config lists six amounts.
        assertEquals(6, amounts.withdrawConfigs.size());
        double before = balance();
        Map<String, String> account = Collections.singletonMap("accountNo", "08123456789");
        withdraws.withdraw(1, "DANA", account, got::add);
        assertEquals("0", ((WithdrawResult) next(got, 5)).code);
        // Withdrawing option 1 takes 75 off the server balance, and the local amount matches the
        // server.
        assertEquals(before - 75, balance(), 0);
        assertEquals(balance(), ServiceManager.getService(GameDataService.class).getAmount(), 0);
        assertTrue(withdraws.hasWithdrawPrice());
        // A second withdraw of the same option is refused with the server's message.
        withdraws.withdraw(1, "DANA", account, got::add);
        assertEquals("Hadiah ini sudah diambil", ((WithdrawResult) next(got, 6)).msg);
    }

    @SuppressWarnings("unchecked")
    private static <T> T next(List<Object> got, int count) {
        waitFor(() -> got.size() >= count);
        // count is 1-based, so count 1 returns the first result.
        return (T) got.get(count - 1);
    }

    private static double balance() {
        return server.getBalance(XSBusi.getDeviceId());
    }
}
