/*
 * Launches MainActivity through the shared launch helper and checks what the first screen shows.
 * In closed mode it expects question 1 from the country's content asset, zeroed counters and
 * hidden business containers. In open mode it expects the bottom, lucky and bubble rows, with a
 * balance that starts with Rp. The Brazil case runs under the pt-rBR qualifier, records each
 * MediaPlayer as it is created, and expects both question 1 from content_2.json and the raw clip
 * a40001 on the second recorded player. assertFirstQuestion reads the asset's first JSON entry and
 * compares its question and both choices with the screen.
 */
package com.valrera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.magiclab.quiz.R;
import com.valrera.android.quit.MainActivity;
import com.valrera.android.quit.manager.AnswerAudioManager;
import com.valrera.android.sdk.utils.IDT;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The launch, to question 1 in closed mode, and with the business rows in open mode. */
public class LaunchTest extends AppTest {
    @Test
    public void closedModeShowsTheFirstQuestion() throws Exception {
        // The flag picks closed (false) or open (true) mode, as the checks of the two tests show.
        MainActivity activity = launch(false);
        assertFirstQuestion(activity, "content_1.json");
        // On a first launch the continue counter reads x0, the question number is 1 and no right
        // answers are counted.
        assertEquals("x0", text(activity, R.id.continue_tv));
        assertEquals("1", text(activity, R.id.current_number_tv));
        assertEquals("0", text(activity, R.id.total_right_tv));
        // Both business containers are GONE, not merely INVISIBLE, in closed mode.
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_cl).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.top_ll).getVisibility());
    }

    @Test
    public void openModeShowsTheBusinessRows() {
        MainActivity activity = launch(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_cl).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lucky_ll).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bubble_tv).getVisibility());
        // Only the prefix is checked, so the test holds for any starting balance.
        assertTrue(text(activity, R.id.money_tv).startsWith("Rp"));
        assertTrue(text(activity, R.id.bubble_tv).length() > 0);
    }

    /** The launch in another served country: Brazil's questions and question 1's clip, raw a40001. */
    @Test
    @Config(qualifiers = "pt-rBR")
    public void brazilShowsItsOwnFirstQuestion() throws Exception {
        // Players are recorded in creation order, and index 1 is the player the question clip is
        // expected on.
        List<MediaPlayer> question = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> question.add(player));
        // Closed mode is set on the server before the application is fetched, so the init config
        // it asks for already carries it.
        server.setBusiOpen(false);
        Application app = RuntimeEnvironment.getApplication();
        // Replacing the singleton in the holder's static field makes its players get created now,
        // while the listener above records them.
        setStatic(AnswerAudioManager.class.getName() + "$AudioManagerHolder", "audioManager", new AnswerAudioManager());
        MainActivity activity = launch(false);
        // The pt-rBR qualifier yields country 2, and that number picks content_2.json.
        assertEquals("2", IDT.getCountry());
        assertFirstQuestion(activity, "content_2.json");
        waitFor(() -> question.get(1).isPlaying());
        assertEquals(SoundAdsTest.rawClip(app, "a40001"), shadowOf(question.get(1)).getDataSource());
    }

    /** The screen shows the asset's question 1 with its two choices in the file's order. */
    private static void assertFirstQuestion(Activity activity, String asset) throws Exception {
        InputStream in = activity.getAssets().open(asset);
        // The \A delimiter makes the Scanner return the whole stream as one token, which is parsed
        // as a JSON array whose entry 0 is question 1.
        JSONObject first = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject(0);
        assertEquals(first.getString("que"), text(activity, R.id.answer_tv));
        assertEquals(first.getString("choose_A"), text(activity, R.id.choose_a_tv));
        assertEquals(first.getString("choose_B"), text(activity, R.id.choose_b_tv));
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
