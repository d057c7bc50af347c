package com.valrera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.magiclab.quiz.R;
import com.valrera.android.quit.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.util.Scanner;

/** Job 1: the launch, to question 1 in closed mode, and with the business rows in open mode. */
public class LaunchTest extends AppTest {
    @Test
    public void closedModeShowsTheFirstQuestion() throws Exception {
        MainActivity activity = launch(false);
        InputStream in = activity.getAssets().open("content_1.json");
        JSONObject first = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject(0);
        assertEquals(first.getString("que"), text(activity, R.id.answer_tv));
        assertEquals(first.getString("choose_A"), text(activity, R.id.choose_a_tv));
        assertEquals(first.getString("choose_B"), text(activity, R.id.choose_b_tv));
        assertEquals("x0", text(activity, R.id.continue_tv));
        assertEquals("1", text(activity, R.id.current_number_tv));
        assertEquals("0", text(activity, R.id.total_right_tv));
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_cl).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.top_ll).getVisibility());
    }

    @Test
    public void openModeShowsTheBusinessRows() {
        MainActivity activity = launch(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_cl).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lucky_ll).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bubble_tv).getVisibility());
        assertTrue(text(activity, R.id.money_tv).startsWith("Rp"));
        assertTrue(text(activity, R.id.bubble_tv).length() > 0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
