package com.valrera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.magiclab.quiz.R;
import com.valrera.android.quit.HomeFragment;
import com.valrera.android.quit.MainActivity;
import com.valrera.android.quit.bar.StripeProgressBar;
import com.valrera.android.quit.view.ErrorDialog;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 5: answering in closed and open mode. */
public class AnswerTest extends AppTest {
    /** Launches with the given stored ints (the state of earlier sessions); open mode waits for the configs. */
    private MainActivity start(boolean open, Object... kv) {
        server.setBusiOpen(open);
        RuntimeEnvironment.getApplication();
        for (int i = 0; i < kv.length; i += 2) DataCenter.putInt((String) kv[i], (Integer) kv[i + 1]);
        MainActivity a = launch(open);
        if (open) waitFor(() -> ServiceManager.getService(RedPacketServiceV3.class).isConfigReady() && XSBusiSdk.getNextDrawScore() == 10);
        return a;
    }

    /** The choice button showing the right (or the wrong) answer of the current question. */
    private static TextView choice(MainActivity a, boolean right) throws Exception {
        Field f = HomeFragment.class.getDeclaredField("currentResult");
        f.setAccessible(true);
        TextView choiceA = a.findViewById(R.id.choose_a_tv);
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
        assertEquals(1, DataCenter.getInt("today_right", 0));
        assertEquals(1, DataCenter.getInt("continueWhite", 0));
        assertEquals(1, DataCenter.getInt("totalRightWhite", 0));
        idle(600);
        assertEquals("Berapa 29 - 28?", text(a, R.id.answer_tv));
        assertEquals("2", text(a, R.id.current_number_tv));
        assertEquals("x1", text(a, R.id.continue_tv));
        assertEquals("1", text(a, R.id.total_right_tv));
    }

    @Test
    public void wrongAnswerInClosedModeEndsTheStreak() throws Exception {
        MainActivity a = start(false, "continueWhite", 3, "totalRightWhite", 3);
        assertEquals("x3", text(a, R.id.continue_tv));
        tap(choice(a, false));
        assertEquals(0, DataCenter.getInt("continueWhite", -1));
        idle(600);
        assertEquals("x0", text(a, R.id.continue_tv));
        assertEquals("2", text(a, R.id.current_number_tv));
        assertEquals("3", text(a, R.id.total_right_tv));
    }

    @Test
    public void rightAnswersInOpenModeCountDownToARedPacket() throws Exception {
        // a red packet every second right answer
        server.set("combineRules", "[{\"times\":[-1,-1],\"type\":1,\"rate\":2}]");
        MainActivity a = start(true, "showGuide", 1);
        tap(choice(a, true));
        assertEquals(1, XSBusiSdk.getScore());
        assertEquals("1 /10", text(a, R.id.lucky_count_tv));
        assertEquals(1, DataCenter.getInt("remaining_count", -1));
        idle(1000);
        assertEquals(1, ((StripeProgressBar) a.findViewById(R.id.stripe_progress_bar)).getProgress());
        assertEquals("2", text(a, R.id.current_number_tv));
        assertEquals(0, server.getBalance(XSBusi.getDeviceId()), 0);

        tap(choice(a, true));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // the first gate pays a tenth of the 750,000 threshold (the toast shows "+Rp 75,000.0": reported)
        String toast = ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.valrera.android.sdk.R.id.rewardTip)).getText().toString();
        assertEquals("+Rp 75,000", toast);
        assertEquals(75000, server.getBalance(XSBusi.getDeviceId()), 0);
        idle(4000);
        assertEquals("Rp75,000", text(a, R.id.money_tv));
        assertEquals("2 /10", text(a, R.id.lucky_count_tv));
        assertEquals("3", text(a, R.id.current_number_tv));
        assertEquals(1, XSBusiSdk.getSUCCCount());
    }

    @Test
    public void wrongAnswerInOpenModeOffersAVideoForASecondTry() throws Exception {
        MainActivity a = start(true, "showGuide", 1);
        TextView wrong = choice(a, false), right = choice(a, true);
        tap(wrong);
        ErrorDialog dialog = (ErrorDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(right.isEnabled());
        tap(dialog.findViewById(R.id.show_viedo_ll));
        waitFor(right::isEnabled);
        assertFalse(wrong.isEnabled());
        assertFalse(dialog.isShowing());
        assertEquals("1", text(a, R.id.current_number_tv));
    }
}
