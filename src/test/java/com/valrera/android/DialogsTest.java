/*
 * Checks three home-screen dialogs: the guide on the first open-mode launch, the withdraw prompt
 * (ArriveDialog) on reaching a right-answer count, and the settings dialog with its id, level,
 * links and copy action. start seeds one DataCenter int before launching, and the steps go through
 * tap, which first moves the looper's clock on by a second.
 */
package com.valrera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.magiclab.quiz.R;
import com.valrera.android.quit.MainActivity;
import com.valrera.android.quit.manager.AnswerAudioManager;
import com.valrera.android.quit.view.ArriveDialog;
import com.valrera.android.quit.view.GuideDialog;
import com.valrera.android.quit.view.SettingDialog;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The first-launch guide, the withdraw prompt and the settings. */
public class DialogsTest extends AppTest {
    private MainActivity start(boolean open, String key, int value) {
        server.setBusiOpen(open);
        // Creates the Application so the seeded int is stored before the activity is built.
        RuntimeEnvironment.getApplication();
        DataCenter.putInt(key, value);
        return launch(open);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void firstOpenLaunchShowsTheGuideOnce() throws Exception {
        MainActivity a = launch(true);
        GuideDialog guide = (GuideDialog) ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        // The pointing hand stays hidden while the guide is open.
        assertEquals(View.GONE, a.findViewById(R.id.hand_iv).getVisibility());
        tap(guide.findViewById(R.id.back_tv));
        assertFalse(guide.isShowing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.hand_iv).getVisibility());
        Field f = AnswerAudioManager.class.getDeclaredField("mMediaPlayers");
        f.setAccessible(true);
        // The player at index 1 is the one asserted to play question 1's audio after the guide
        // closes.
        MediaPlayer question1 = ((List<MediaPlayer>) f.get(AnswerAudioManager.getInstance())).get(1);
        // Playback starts asynchronously, and its length comes from the media info set in AppTest.
        waitFor(question1::isPlaying);
        // the next launch shows no guide
        Robolectric.buildActivity(MainActivity.class).setup();
        // The shown-dialog list covers the whole test, so a count of 1 means the second launch
        // opened no guide.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void fifthRightAnswerPromptsAWithdraw() {
        // With 4 right answers stored, the next right answer is the fifth.
        MainActivity a = start(true, "totalRight", 4);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.back_tv)); // the first launch's guide
        tap(a.findViewById(R.id.choose_a_tv)); // the first question's right answer
        waitFor(() -> {
            // waitFor's plain idle does not move the clock, so 100 ms is added each round for the
            // delayed dialog to appear.
            idle(100);
            return ShadowDialog.getLatestDialog() instanceof ArriveDialog;
        });
        // The stored flag records that the prompt was shown.
        assertEquals(1, DataCenter.getInt("arrive", 0));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv));
        // Confirming hides fragment 0 and shows fragment 1.
        assertFalse(a.fragments.get(1).isHidden());
        assertTrue(a.fragments.get(0).isHidden());
    }

    @Test
    public void settingsShowTheIdAndLevelAndOpenTheLinks() {
        // The stored level is what the settings dialog shows as "lv:  3".
        MainActivity a = start(false, RedPacketServiceV3.KEY_USER_LEVEL, 3);
        tap(a.findViewById(R.id.setting));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof SettingDialog && d.isShowing());
        String id = UnityNative.getTdid();
        // The id label has two spaces after the colon.
        assertEquals("ID:  " + id, ((TextView) d.findViewById(R.id.id_tv)).getText().toString());
        assertEquals("lv:  3", ((TextView) d.findViewById(R.id.lv_tv)).getText().toString());
        tap(d.findViewById(R.id.fuwu_tv));
        // Each link opens its page through an ACTION_VIEW intent.
        Intent service = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, service.getAction());
        assertEquals("http://app.example:9080/quiz/service.html", service.getDataString());
        tap(d.findViewById(R.id.yinsi_tv));
        assertEquals("http://app.example:9080/quiz/privacy.html", shadowOf(a).getNextStartedActivity().getDataString());
        // Tapping the id copies it to the clipboard.
        tap(d.findViewById(R.id.id_tv));
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
