/*
 * Walks from the home through the music detail screen to the EQ screen. It checks that the screen
 * shows the speaker's current preset and bands, and that choosing a preset, touching a band and
 * pressing reset each change the speaker's state. bands reads the slider values from each slider's
 * Integer tag. tile finds a preset's name text in the RecyclerView. clickText searches the view
 * tree depth first for a TextView with the given text and clicks it.
 */
package com.jieli.aimate.eq;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.jieli.aimate.home.MainActivity;
import com.jieli.aimate.music.detail.MusicDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import host.AppStart;
import host.speaker.Speaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class EqFragmentTest {
    /**
     * Ten band values, one per slider, loaded on the speaker with mode 2, whose tile the screen
     * must show as 流行.
     */
    private static final byte[] POP = {-1, 2, 4, 5, 4, 1, -1, -1, -1, -1};
    private Speaker speaker;

    @After
    public void finishAll() throws Exception {
        AppStart.finishAll();
        speaker.stop();
    }

    @Test
    public void speakerEqShownPresetAndBandSentAndReset() {
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication());
        // Mode and bands are set before the home launches, so the EQ screen can only show them by
        // reading them from the speaker.
        speaker.eqMode = 2;
        System.arraycopy(POP, 0, speaker.eq, 0, 10);
        MainActivity home = AppStart.launchToHome();
        home.findViewById(R.id.top_right_view).performClick();
        MusicDetailActivity detail = AppStart.follow(home);
        clickText(detail.getWindow().getDecorView(), "均衡器");
        EqActivity eq = AppStart.follow(detail);
        AppStart.layout(eq);
        // Band values arrive asynchronously; the test polls up to 3 seconds for the sliders to
        // match POP.
        assertTrue(Speaker.await(() -> Arrays.equals(POP, bands(eq)), 3000));
        assertTrue(tile(eq, "流行").isSelected());

        ((View) tile(eq, "摇滚").getParent()).performClick();
        assertTrue(Speaker.await(() -> tile(eq, "摇滚").isSelected(), 3000));
        assertEquals(1, speaker.eqMode);
        // The rock bands are whatever the speaker now holds, copied so the later band edit can be
        // compared against them.
        byte[] rock = speaker.eq.clone();
        assertArrayEquals(rock, bands(eq));

        View band = ((ViewGroup) eq.findViewById(R.id.ll_eq_freq)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A touch down and up at the first slider's horizontal middle and y 0; the speaker must
        // then switch to mode 6.
        band.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, band.getWidth() / 2f, 0, 0));
        band.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, band.getWidth() / 2f, 0, 0));
        assertTrue(Speaker.await(() -> speaker.eqMode == 6, 3000));
        // Only band 0 is expected to change, to 12; every other band keeps the rock preset's
        // value.
        rock[0] = 12;
        assertArrayEquals(rock, speaker.eq);

        eq.findViewById(R.id.btn_eq_reset).performClick();
        // Reset must zero all ten bands on the screen and on the speaker.
        assertTrue(Speaker.await(() -> Arrays.equals(new byte[10], bands(eq)), 3000));
        assertArrayEquals(new byte[10], speaker.eq);
    }

    private static byte[] bands(EqActivity eq) {
        ViewGroup sliders = eq.findViewById(R.id.ll_eq_freq);
        byte[] values = new byte[sliders.getChildCount()];
        // Each tag is unboxed from Integer and narrowed to byte; a tag that is not an Integer
        // throws ClassCastException.
        for (int i = 0; i < values.length; i++) values[i] = (byte) (int) (Integer) sliders.getChildAt(i).getTag();
        return values;
    }

    /** The name of the EQ mode's tile, selected when the speaker is in that mode. */
    private static View tile(EqActivity eq, String name) {
        RecyclerView tiles = eq.findViewById(R.id.rc_eq);
        // Only the children the RecyclerView has currently laid out are searched, so a tile
        // outside them is reported as missing.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            TextView text = tiles.getChildAt(i).findViewById(R.id.tv_eq_mode_name);
            if (name.equals(text.getText().toString())) return text;
        }
        throw new AssertionError("no EQ mode " + name);
    }

    private static boolean clickText(View view, String text) {
        // The first match in depth-first order is clicked, and its performClick result ends the
        // search.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
