package com.valrera.android;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.magiclab.quiz.R;
import com.valrera.android.quit.MainActivity;

import org.junit.Test;

public class LaunchTest extends AppTest {
    @Test
    public void closedModeShowsTheFirstQuestion() {
        MainActivity activity = launch(false);
        assertEquals("x0", ((TextView) activity.findViewById(R.id.continue_tv)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_cl).getVisibility());
    }

    @Test
    public void openModeShowsTheBottomBar() {
        MainActivity activity = launch(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_cl).getVisibility());
    }
}
