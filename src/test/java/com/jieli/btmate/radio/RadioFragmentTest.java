/*
 * Exercises the FM tab of the BT-speaker home against a Speaker: dragging the frequency ruler,
 * stepping channels, starting and cancelling a scan, setting the volume, and showing a frequency
 * the speaker reports. The helpers send taps and touches and run pending work after each one. They
 * decide whether a channel cell is highlighted by comparing its text colour with the skin's
 * selected colour, and they wait for the speaker's last opcode-14 command to carry given bytes.
 * The speaker stores frequency in tenths of a MHz, so a value of 1025 is shown as 102.5.
 */
package com.jieli.btmate.radio;

import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.jieli.btmate.BtMateMainActivity;
import com.jieli.btmate.BtMateMainActivityTest;
import com.roughike.bottombar.BottomBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import host.AppStart;
import skin.support.content.res.SkinCompatResources;
import host.speaker.Speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class RadioFragmentTest {
    private Speaker speaker;

    @After
    public void stopSpeaker() throws Exception {
        AppStart.finishAll();
        speaker.stop();
    }

    @Test
    public void rulerChannelsScanAndVolumeTuneTheSpeaker() {
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication(), BtMateMainActivityTest.plainSpeaker());
        BtMateMainActivity home = BtMateMainActivityTest.openHome();
        ((BottomBar) home.findViewById(R.id.bar_btmate_main)).getTabWithId(R.id.bar_fm).performClick();
        TextView freq = home.findViewById(R.id.tv_cur_freq);
        assertTrue(Speaker.await(() -> "101.5".equals(freq.getText().toString()), 5000));

        // the ruler dragged ten steps to the left and let go: 102.5 MHz chosen
        View ruler = home.findViewById(R.id.freq_view);
        // A ruler step is taken as 8 dp, so ten steps to the left is 80 dp times the density. The
        // test expects this drag to move the frequency from 101.5 to 102.5.
        float step = 8 * ruler.getResources().getDisplayMetrics().density;
        touch(ruler, MotionEvent.ACTION_DOWN, 200);
        touch(ruler, MotionEvent.ACTION_MOVE, 200 - 10 * step);
        touch(ruler, MotionEvent.ACTION_UP, 200 - 10 * step);
        assertTrue(Speaker.await(() -> speaker.fmFreq == 1025, 5000));
        assertEquals("102.5", freq.getText().toString());

        // next and previous channel, the grid marking the speaker's channel
        RecyclerView grid = home.findViewById(R.id.rc_radio_channle);
        // The next-channel button lands on channel 1, shown as 101.5, and the previous-channel
        // button returns to channel 0, shown as 88.9. The activity is laid out again before
        // checking which grid cell is marked.
        tap(home, R.id.ibtn_next_channle);
        assertTrue(Speaker.await(() -> "101.5".equals(freq.getText().toString()), 5000));
        AppStart.layout(home);
        assertEquals(1, speaker.fmChannel);
        assertTrue(isMarked(grid, 1) && !isMarked(grid, 0));
        tap(home, R.id.ibtn_last_channle);
        assertTrue(Speaker.await(() -> "88.9".equals(freq.getText().toString()), 5000));
        AppStart.layout(home);
        assertTrue(isMarked(grid, 0) && !isMarked(grid, 1));

        // a scan of the whole band, cancelled from its dialog
        tap(home, R.id.ibtn_radio_scan);
        assertFm(8, 0);
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("scandialog");
        assertTrue(dialog.isVisible());
        dialog.getView().findViewById(R.id.jl_dialog_left).performClick();
        AppStart.idle();
        assertFm(8, 3);
        assertFalse(dialog.isAdded());

        // volume
        SeekBar volume = home.findViewById(R.id.voice_seek_bar);
        volume.setProgress(10);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called through
        // the shadow to make the fragment send the volume.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertTrue(Speaker.await(() -> speaker.volume == 10, 5000));

        // the speaker in its 76-108 MHz band reports 80.0 MHz: shown with that status
        speaker.fmMode = 1;
        speaker.fmFreq = 800;
        tap(home, R.id.ibtn_radio_play_or_pause);
        assertTrue(Speaker.await(() -> "80.0".equals(freq.getText().toString()), 5000));
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Builds the event at x with a fixed y of 40 and no meta state, dispatches it to the view,
        // then recycles it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 40, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        AppStart.idle();
    }

    private static void tap(BtMateMainActivity home, int id) {
        home.findViewById(id).performClick();
        AppStart.idle();
    }

    private static boolean isMarked(RecyclerView grid, int position) {
        TextView cell = grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_channel_value);
        // A cell counts as marked when its text colour equals the skin's item_selected_color.
        return cell.getCurrentTextColor() == SkinCompatResources.getColor(grid.getContext(), R.color.item_selected_color);
    }

    private void assertFm(int cmd, int ext) {
        // The whole payload is compared, so any extra byte fails the match. The expected payload
        // is 4, then cmd, then ext.
        assertTrue(Speaker.await(() -> speaker.lastCommand(14) != null
                && Arrays.equals(new byte[]{4, (byte) cmd, (byte) ext}, speaker.lastCommand(14).payload), 5000));
    }
}
