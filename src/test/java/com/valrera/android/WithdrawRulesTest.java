/*
 * Calls XSBusiSdk.withdraw directly, without the withdraw page, and checks the codes and messages
 * its callback receives, the toast for a withdraw started too soon after another, and the retried
 * config refresh that follows a server refusal. start must run first in each test: it waits for
 * InitConfigService, seeds the server balance and loads the withdraw config before any withdraw is
 * sent. The callback adds each result to a list, so a refusal made at once is already in the list
 * when withdraw returns, while a server-bound one needs answer to wait.
 */
package com.valrera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.magiclab.quiz.R;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.service.InitConfigService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The withdraw refusals, the one withdraw at a time, and the config refresh after a result. */
public class WithdrawRulesTest extends AppTest {
    /**
     * The action path of the config refresh, used to make those calls fail.
     */
    private static final String REFRESH = "osea/xigua/rewardExplain/v1";

    /** Starts the app with the server holding this balance and the withdraw config loaded. */
    private static void start(double balance) {
        RuntimeEnvironment.getApplication();
        waitFor(() -> ServiceManager.getService(InitConfigService.class).isReady());
        server.setBalance(XSBusi.getDeviceId(), balance);
        // A one-element array so the lambda can set it; the callback counts as loaded only for a
        // non-null config.
        boolean[] loaded = {false};
        XSBusiSdk.getNewWithdrawConfig(c -> loaded[0] = c != null);
        waitFor(() -> loaded[0]);
    }

    private static List<WithdrawResult> withdraw(int id) {
        List<WithdrawResult> results = new ArrayList<>();
        // The callback appends to the returned list, which may still be empty when withdraw
        // returns.
        XSBusiSdk.withdraw(id, "08123456789", new HashMap<>(), results::add);
        return results;
    }

    /**
     * Waits for the first result and asserts the callback fired exactly once.
     */
    private static WithdrawResult answer(List<WithdrawResult> results) {
        waitFor(() -> !results.isEmpty());
        assertEquals(1, results.size());
        return results.get(0);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void refusals() {
        start(10_000);
        // Id 99 is not in the config.
        List<WithdrawResult> missing = withdraw(99);
        assertTrue(missing.isEmpty()); // answered after the config refresh
        assertEquals("1002", answer(missing).code);
        assertEquals(text(R.string.withdraw_error), missing.get(0).msg);
        List<WithdrawResult> short_ = withdraw(3); // 750000 against 10000
        assertEquals(1, short_.size()); // answered at once, no refresh
        assertEquals("1005", short_.get(0).code);
        assertEquals(text(R.string.rest_not_enouth), short_.get(0).msg);
        // Ids 2 and 1 each succeed once and are then refused with code 1003; only the message
        // tells the daily refusal from the one-time one.
        assertEquals("0", answer(withdraw(2)).code); // the daily item: taken today
        WithdrawResult daily = answer(withdraw(2));
        assertEquals("1003", daily.code);
        assertEquals(text(R.string.come_tomorrow), daily.msg);
        assertEquals("0", answer(withdraw(1)).code); // the one-time item: taken
        WithdrawResult once = answer(withdraw(1));
        assertEquals("1003", once.code);
        assertEquals(text(R.string.has_got_reward), once.msg);
    }

    @Test
    public void aSecondWithdrawWithin90sIsRefused() {
        start(10_000);
        // Its result is never awaited; only its start time counts toward the 90 s window.
        withdraw(1);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(89));
        List<WithdrawResult> second = withdraw(1);
        // 89 + 2 = 91 s after the first withdraw, just past the 90 s window.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        List<WithdrawResult> third = withdraw(99); // the first is taken as stale: this one goes ahead
        assertEquals("1002", answer(third).code);
        // The refused second withdraw never calls back; its only trace is the toast.
        assertTrue(second.isEmpty());
        assertEquals(text(R.string.get_moneying), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aServerRefusalRefreshesTheConfigWithThreeTries2sApart() throws InterruptedException {
        start(10_000);
        server.failNext(REFRESH, "500", "down");
        List<WithdrawResult> results = new ArrayList<>();
        XSBusiSdk.withdraw(1, "", new HashMap<>(), results::add); // the server wants an account
        // Robolectric's uptime moves only when the looper is idled forward, so begin to end
        // measures just the retry delays; the 10 s limit is wall-clock time for the background
        // network calls.
        long begin = SystemClock.uptimeMillis();
        long end = System.currentTimeMillis() + 10_000;
        int retries = 0;
        while (results.isEmpty()) {
            // Each pass runs the main looper and looks at its next task. A task due later is a
            // retry delay, so another failure is queued and the clock is idled exactly to that
            // task. Otherwise the answer is still on its way over the network, and the loop sleeps
            // briefly.
            shadowOf(Looper.getMainLooper()).idle();
            long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            if (next > SystemClock.uptimeMillis()) { // a retry waits: it fails too
                server.failNext(REFRESH, "500", "down");
                retries++;
                idle(next - SystemClock.uptimeMillis());
            } else if (System.currentTimeMillis() > end) {
                fail("timed out");
            } else {
                Thread.sleep(5);
            }
        }
        // One failure was queued before the withdraw and two more on retries, so all three refresh
        // tries fail, with 2 × 2000 ms = 4000 ms of delay between them.
        assertEquals(2, retries);
        assertEquals(4000, SystemClock.uptimeMillis() - begin);
        // After the failed refreshes the callback still gets the server's refusal, with its
        // message passed through.
        assertEquals("1006", results.get(0).code);
        assertEquals("Account required", results.get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("UnityNative").stream().anyMatch(l -> l.msg.equals("ERROR_WITHDRAW_REFRESH_SV")));
    }
}
