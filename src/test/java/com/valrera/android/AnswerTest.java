/*
 * Drives the quiz home screen under Robolectric and checks how a right or a wrong answer changes
 * the stored counters, the labels and the server balance, in closed mode and in open mode with red
 * packets, the error dialog and reward videos. Each test seeds DataCenter ints through start,
 * launches through AppTest.launch, finds the right or wrong button by reading HomeFragment's
 * private currentResult, and taps it. It then moves the main looper's clock with idle, because the
 * move to the next question and the reward screens run as delayed tasks.
 */
package com.valrera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.applovin.sdk.AppLovinSdk;
import com.billow.sdk.BillowSdk;
import com.magiclab.quiz.R;
import com.valrera.android.quit.HomeFragment;
import com.valrera.android.quit.MainActivity;
import com.valrera.android.quit.bar.StripeProgressBar;
import com.valrera.android.quit.view.ErrorDialog;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sg.bigo.ads.BigoAdSdk;

/** Answering in closed and open mode. */
public class AnswerTest extends AppTest {
    /** Launches with the given stored ints (the state of earlier sessions); open mode waits for the configs. */
    private MainActivity start(boolean open, Object... kv) {
        server.setBusiOpen(open);
        // Creates the lazy Application first so that DataCenter can take the seeded values before
        // any activity reads them; the call inside launch then gets the same application.
        RuntimeEnvironment.getApplication();
        // kv holds key, value pairs: start(false, "continueWhite", 3, "totalRightWhite", 3) writes
        // two ints. An odd count throws ArrayIndexOutOfBoundsException, and a value that is not an
        // Integer throws ClassCastException.
        for (int i = 0; i < kv.length; i += 2) DataCenter.putInt((String) kv[i], (Integer) kv[i + 1]);
        MainActivity a = launch(open);
        // In open mode, a draw score of 10 means the red packet rules have been applied; the later
        // "1 /10" label depends on it.
        if (open) waitFor(() -> XSBusiSdk.getNextDrawScore() == 10);
        return a;
    }

    /** The choice button showing the right (or the wrong) answer of the current question. */
    private static TextView choice(MainActivity a, boolean right) throws Exception {
        Field f = HomeFragment.class.getDeclaredField("currentResult");
        f.setAccessible(true);
        TextView choiceA = a.findViewById(R.id.choose_a_tv);
        // Assumes fragment 0 is the HomeFragment and that there are exactly two buttons. If A
        // shows the right answer, A is returned for right and B for wrong, and the other way round
        // otherwise.
        boolean aRight = choiceA.getText().toString().equals(f.get(a.fragments.get(0)));
        return aRight == right ? choiceA : a.findViewById(R.id.choose_b_tv);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void rightAnswerInClosedModeCountsAndMovesOn() throws Exception {
        MainActivity a = start(false);
        tap(choice(a, true));
        // All three counters rise on the tap itself, before any delay runs.
        assertEquals(1, DataCenter.getInt("today_right", 0));
        assertEquals(1, DataCenter.getInt("continueWhite", 0));
        assertEquals(1, DataCenter.getInt("totalRightWhite", 0));
        // 600 ms is enough for the delayed move to question 2.
        idle(600);
        assertEquals("Berapa 29 - 28?", text(a, R.id.answer_tv));
        assertEquals("2", text(a, R.id.current_number_tv));
        assertEquals("x1", text(a, R.id.continue_tv));
        assertEquals("1", text(a, R.id.total_right_tv));
    }

    @Test
    public void wrongAnswerInClosedModeEndsTheStreak() throws Exception {
        // The seeded streak of 3 is already shown at launch.
        MainActivity a = start(false, "continueWhite", 3, "totalRightWhite", 3);
        assertEquals("x3", text(a, R.id.continue_tv));
        tap(choice(a, false));
        // The default of -1 tells a stored zero apart from a missing key.
        assertEquals(0, DataCenter.getInt("continueWhite", -1));
        idle(600);
        assertEquals("x0", text(a, R.id.continue_tv));
        assertEquals("2", text(a, R.id.current_number_tv));
        // A wrong answer leaves the total of right answers at the seeded 3.
        assertEquals("3", text(a, R.id.total_right_tv));
    }

    @Test
    public void rightAnswersInOpenModeCountDownToARedPacket() throws Exception {
        // a red packet every second right answer
        server.set("combineRules", "[{\"times\":[-1,-1],\"type\":1,\"rate\":2}]");
        // Open mode: the first right answer counts toward the packet but pays nothing.
        MainActivity a = start(true, "showGuide", 1);
        tap(choice(a, true));
        assertEquals(1, XSBusiSdk.getScore());
        assertEquals("1 /10", text(a, R.id.lucky_count_tv));
        // One more right answer is left before the red packet at rate 2.
        assertEquals(1, DataCenter.getInt("remaining_count", -1));
        idle(1000);
        assertEquals(1, ((StripeProgressBar) a.findViewById(R.id.stripe_progress_bar)).getProgress());
        assertEquals("2", text(a, R.id.current_number_tv));
        assertEquals(0, server.getBalance(XSBusi.getDeviceId()), 0);

        tap(choice(a, true));
        // The payout goes through the server, so the looper is run until the reward toast appears.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // the first gate pays a tenth of the 750,000 threshold
        String toast = ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.valrera.android.sdk.R.id.rewardTip)).getText().toString();
        // The first gate pays 75,000, and the toast shows that amount grouped with a comma.
        assertEquals("+Rp 75,000", toast);
        assertEquals(75000, server.getBalance(XSBusi.getDeviceId()), 0);
        // 4000 ms lets the reward screens finish before the labels are read.
        idle(4000);
        // "Rp75,000" has no decimals, which matches formatNumber's output for a whole-unit
        // country.
        assertEquals("Rp75,000", text(a, R.id.money_tv));
        assertEquals("2 /10", text(a, R.id.lucky_count_tv));
        assertEquals("3", text(a, R.id.current_number_tv));
        assertEquals(1, XSBusiSdk.getSUCCCount());
    }

    @Test
    public void wrongAnswerInOpenModeOffersAVideoForASecondTry() throws Exception {
        MainActivity a = start(true, "showGuide", 1);
        TextView wrong = choice(a, false), right = choice(a, true);
        // The wrong tap opens the ErrorDialog and disables the right button until a video is
        // watched.
        tap(wrong);
        ErrorDialog dialog = (ErrorDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(right.isEnabled());
        tap(dialog.findViewById(R.id.show_viedo_ll));
        // The ad plays asynchronously, so the test waits for the right button to be re-enabled.
        waitFor(right::isEnabled);
        assertFalse(wrong.isEnabled());
        assertFalse(dialog.isShowing());
        // The second try stays on question 1, with only the wrong button still disabled.
        assertEquals("1", text(a, R.id.current_number_tv));
    }

    /** The other ways out of a wrong answer: back, a failed ad and a cooldown each end the streak and move on. */
    @Test
    public void wrongAnswerWithoutAVideoEndsTheStreak() throws Exception {
        // A 60-second cooldown, as read by InitConfigService.getAdCd, is what the third exit runs
        // into.
        server.setAdCd(60);
        MainActivity a = start(true, "showGuide", 1, "continue", 3);
        String[] exits = {"back", "ad error", "cooldown"};
        for (int i = 0; i < exits.length; i++) {
            // The streak is set back to 3 on each pass, so each exit must zero it by itself.
            DataCenter.putInt("continue", 3);
            tap(choice(a, false));
            ErrorDialog dialog = (ErrorDialog) ShadowDialog.getLatestDialog();
            if (i == 0) {
                tap(dialog.findViewById(R.id.back_tv));
            } else {
                // On the second pass, all three ad networks fail their next show.
                AppLovinSdk.failNextShow = BillowSdk.failNextShow = BigoAdSdk.failNextShow = i == 1;
                if (i == 2) {
                    // On the third pass, a cooldown-starting ad plays first, so the video button
                    // then meets the cooldown.
                    XSAdSdk.showAd(cdIgnored(), null);
                    idle(1000);
                }
                tap(dialog.findViewById(R.id.show_viedo_ll));
                // The failure flags are cleared right away, so later passes and later tests show
                // ads normally.
                AppLovinSdk.failNextShow = BillowSdk.failNextShow = BigoAdSdk.failNextShow = false;
            }
            idle(1000);
            assertEquals(exits[i], 0, DataCenter.getInt("continue", -1));
            // Each exit moves on one question: back to 2, ad error to 3, cooldown to 4.
            assertEquals(exits[i], String.valueOf(i + 2), text(a, R.id.current_number_tv));
            assertTrue(exits[i], choice(a, true).isEnabled() && choice(a, false).isEnabled());
        }
    }

    /** An ad that starts the cooldown whatever it is asked after. */
    private static AdData cdIgnored() {
        AdData ad = new AdData();
        ad.setType("reward_video");
        ad.setCdIgnor(true);
        return ad;
    }
}
