/*
 * Drives the lucky button of an open-mode MainActivity through three states. Below the threshold,
 * a toast states the answers still needed. At the threshold, a draw refused by the server shows
 * the server's message and hides the loader. A second tap spins the LuckyDialog and then shows a
 * LuckyRewardDialog, with the prize credited on the server and on screen. The score is set
 * directly in DataCenter under LuckDrawServiceV3's key rather than by answering.
 */
package com.valrera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.magiclab.quiz.R;
import com.valrera.android.quit.MainActivity;
import com.valrera.android.quit.view.LuckyDialog;
import com.valrera.android.quit.view.LuckyRewardDialog;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.LuckDrawServiceV3;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lucky draw, below and at its threshold, and refused by the server. */
public class LuckyDrawTest extends AppTest {
    @Test
    public void luckyButtonDrawsOnlyAtTheThreshold() {
        MainActivity a = launch(true);
        // 10 is the first threshold under the default config.
        waitFor(() -> XSBusiSdk.getNextDrawScore() == 10);
        // The tap on back_tv dismisses that guide dialog so the next taps reach the activity.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.back_tv)); // the first launch's guide
        tap(a.findViewById(R.id.lucky_iv));
        assertEquals("Jawab benar 10 pertanyaan lagi untuk undian", ShadowToast.getTextOfLatestToast());

        // Setting the score straight to the threshold stands in for ten right answers.
        DataCenter.putInt(LuckDrawServiceV3.KEY_GAME_SCORE, 10); // ten right answers
        // a refused draw: the loader goes away again and the server's message shows
        server.failNext(XSBusiSdk.getNrOpen() ? "osea/nr/receive/v1" : "osea/xigua/receive/v1", "100500", "Draw refused");
        tap(a.findViewById(R.id.lucky_iv));
        View loader = a.findViewById(com.live.kwai.R.id.loading);
        waitFor(() -> "Draw refused".equals(ShadowToast.getTextOfLatestToast()));
        // Lets the loader's hide run after the toast appears, before its visibility is checked.
        idle(200);
        assertEquals(View.GONE, loader.getVisibility());
        tap(a.findViewById(R.id.lucky_iv));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LuckyRewardDialog);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The spin dialog is the second to last shown, and it is already closed when the reward
        // dialog appears.
        Dialog spin = shown.get(shown.size() - 2);
        assertTrue(spin instanceof LuckyDialog);
        assertFalse(spin.isShowing());
        // the first draw: the biggest wheel prize within a tenth of 750,000
        LuckyRewardDialog prize = (LuckyRewardDialog) ShadowDialog.getLatestDialog();
        // 37,500 is a twentieth of 750,000.
        assertEquals("+Rp 37,500", ((TextView) prize.findViewById(R.id.money_tv)).getText().toString());
        // The server balance equals the shown prize, so the reward was credited and not only
        // displayed.
        assertEquals(37500, server.getBalance(XSBusi.getDeviceId()), 0);
        tap(prize.findViewById(R.id.confirm_tv));
        idle(2000);
        assertFalse(prize.isShowing());
        assertEquals("Rp37,500", ((TextView) a.findViewById(R.id.money_tv)).getText().toString());
        // The counter shows the kept score of 10 against the next threshold of 20.
        assertEquals("10 /20", ((TextView) a.findViewById(R.id.lucky_count_tv)).getText().toString());
    }
}
