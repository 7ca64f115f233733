/*
 * Drives the alarm list and editor against a simulated speaker whose alarms the app reads and
 * writes. Switching off, editing time, name and repeat, adding into the next free slot and
 * deleting must each change speaker.alarms and then the list. The second test covers three more
 * cases: a full list of five refusing a new alarm, a delete the speaker can't carry out, and an
 * editor started with missing or unparsable data. The editor is launched by hand from the intent
 * the list started. Its result is handed back through receiveResult, so editor() must run before
 * close(), which reuses request.
 */
package com.jieli.aimate.alarm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jieli.aimate.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import host.AppStart;
import host.speaker.Speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AlarmListActivityTest {
    private Speaker speaker;
    /**
     * The list shown in the current test; every helper lays it out before reading it.
     */
    private AlarmListActivity list;
    /** The intent of the editor the list started last. */
    private Intent request;

    @After
    public void stopSpeaker() throws Exception {
        AppStart.finishAll();
        speaker.stop();
    }

    /** The speaker (its "起床" 07:30 alarm and {@code more}) connected, then the alarm list opened. */
    private void openList(Speaker.Alarm... more) {
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication());
        speaker.alarms.addAll(Arrays.asList(more));
        AppStart.launchToHome();
        list = AppStart.<AlarmListActivity>launch(new Intent(RuntimeEnvironment.getApplication(), AlarmListActivity.class)).get();
    }

    private List<String> texts() {
        AppStart.layout(list);
        return AppStart.visibleTexts(list.getWindow().getDecorView());
    }

    private View row(int i) {
        AppStart.layout(list);
        // Only rows laid out are children, so i counts from the first row shown.
        return ((RecyclerView) list.findViewById(R.id.rc_alarm_list)).getChildAt(i);
    }

    /** The speaker's alarms, each as its slot and name. */
    private String slots() {
        StringBuilder slots = new StringBuilder();
        // Each alarm adds its index, its name and a space, e.g. slot 0 named 上班 gives "0上班 ".
        for (Speaker.Alarm alarm : speaker.alarms) slots.append(alarm.index).append(alarm.name).append(' ');
        return slots.toString();
    }

    /** The editor the list started last. */
    private AlarmEditActivity editor() {
        // Consumes the started intent and keeps it in request for close to pass back.
        request = shadowOf(list).getNextStartedActivity();
        AlarmEditActivity edit = AppStart.<AlarmEditActivity>launch(request).get();
        AppStart.layout(edit);
        return edit;
    }

    /** Taps save or delete in the editor, and the list gets the editor's result. */
    private void close(AlarmEditActivity edit, int button) {
        edit.findViewById(button).performClick();
        // Waits up to 5 s for the editor to finish after the tap; the list's refresh that the
        // asserts wait for follows this result.
        assertTrue(Speaker.await(edit::isFinishing, 5000));
        shadowOf(list).receiveResult(request, Activity.RESULT_CANCELED, null);
    }

    /** The name or repeat dialog of the editor, once shown. */
    private static View dialog(AlarmEditActivity edit, int opener) {
        edit.findViewById(opener).performClick();
        AppStart.idle();
        // The name and repeat dialogs share the tag "named_alarm"; the idle lets the fragment
        // transaction run so its view exists.
        return ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("named_alarm")).getView();
    }

    private static void name(AlarmEditActivity edit, String name) {
        View dialog = dialog(edit, R.id.rl_alarm_name);
        ((EditText) dialog.findViewById(R.id.et_alarm_named)).setText(name);
        // The right button confirms and the left cancels, as the tests below use them.
        dialog.findViewById(R.id.jl_dialog_right).performClick();
        AppStart.idle();
    }

    private static View withText(View view, String text) {
        // Depth-first search for the first TextView whose text equals text exactly; returns null
        // when none matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps a time wheel one row below its middle (rows: 20 sp text, 3 times its height). */
    private static void tapNext(AlarmEditActivity edit, int wheelId) {
        View wheel = edit.findViewById(wheelId);
        Paint paint = new Paint();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, edit.getResources().getDisplayMetrics()));
        Paint.FontMetrics fm = paint.getFontMetrics();
        // A row is the larger of the font's ascent-to-descent span and the text size, times 3;
        // e.g. at density 1, 20 sp is 20 px, and a 23.4 px span puts the tap 70.2 px below the
        // middle.
        float y = wheel.getHeight() / 2f + Math.max(fm.descent - fm.ascent, paint.getTextSize()) * 3;
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at one point read as a tap, not a drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        AppStart.layout(edit);
    }

    @Test
    public void alarmsReadSwitchedOffEditedAddedAndDeleted() {
        // One extra alarm, which slots() later shows in slot 1.
        openList(new Speaker.Alarm(1, 8, 0, 0, true, "一"));
        assertTrue(texts().containsAll(Arrays.asList("07:30", "起床")));

        row(0).findViewById(R.id.sw_default_alarm).performClick();
        // The switch must reach the speaker and clear open on its first alarm.
        assertTrue(Speaker.await(() -> !speaker.alarms.get(0).open, 5000));

        row(0).performClick();
        AlarmEditActivity edit = editor();
        // Each wheel moves one row forward, so 07:30 becomes 08:31 in the asserts below.
        tapNext(edit, R.id.hour);
        tapNext(edit, R.id.min);
        // what a cancelled dialog held stays out of the alarm when the other dialog is confirmed
        View named = dialog(edit, R.id.rl_alarm_name);
        ((EditText) named.findViewById(R.id.et_alarm_named)).setText("午休");
        named.findViewById(R.id.jl_dialog_left).performClick();
        View repeat = dialog(edit, R.id.rl_alarm_repeat);
        withText(repeat, "每天").performClick();
        repeat.findViewById(R.id.jl_dialog_right).performClick();
        // Confirming the repeat dialog must not take the name typed into the cancelled dialog, so
        // the name stays 起床.
        assertEquals("起床", ((TextView) edit.findViewById(R.id.tv_alarm_name)).getText().toString());
        repeat = dialog(edit, R.id.rl_alarm_repeat);
        withText(repeat, "工作日").performClick();
        repeat.findViewById(R.id.jl_dialog_left).performClick();
        // The cancelled 工作日 must not stick either, while this confirmed name does.
        name(edit, "上班");
        close(edit, R.id.iv_alarm_edit_right);
        Speaker.Alarm changed = speaker.alarms.get(0);
        // Name, time, repeat and open in one string: the confirmed 每天 is stored as repeat 1, and
        // open stays false from the switch above.
        assertEquals("上班 8:31 1 false", changed.name + " " + changed.hour + ":" + changed.min + " " + changed.repeat + " " + changed.open);
        assertTrue(Speaker.await(() -> texts().containsAll(Arrays.asList("08:31", "上班")), 5000));

        list.findViewById(R.id.iv_alarm_list_right).performClick();
        edit = editor();
        name(edit, "午睡");
        close(edit, R.id.iv_alarm_edit_right);
        // added after the edit: the next free slot, no alarm overwritten
        assertEquals("0上班 1一 2午睡 ", slots());
        assertTrue(Speaker.await(() -> texts().contains("午睡"), 5000));

        // Row 2 is 午睡 in the list of three, removed with the editor's delete button.
        row(2).performClick();
        close(editor(), R.id.btn_del_alarm);
        assertEquals("0上班 1一 ", slots());
        assertTrue(Speaker.await(() -> !texts().contains("午睡"), 5000));
    }

    @Test
    public void sixthAlarmRefusedFailedDeleteToldAndBadInputClosesTheEditor() {
        openList(new Speaker.Alarm(1, 8, 0, 0, true, "一"), new Speaker.Alarm(2, 9, 0, 0, true, "二"),
                new Speaker.Alarm(3, 10, 0, 0, true, "三"), new Speaker.Alarm(4, 11, 0, 0, true, "四"));
        // With five alarms on the speaker the add button shows "闹钟数量已满" and starts no editor.
        list.findViewById(R.id.iv_alarm_list_right).performClick();
        assertEquals("闹钟数量已满", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        row(0).performClick();
        AlarmEditActivity edit = editor();
        // Emptying the speaker's alarms behind the open editor makes its delete fail: a toast, and
        // the editor stays open.
        speaker.alarms.clear();
        edit.findViewById(R.id.btn_del_alarm).performClick();
        assertTrue(Speaker.await(() -> "删除闹钟失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(edit.isFinishing());

        // With KEY_ALARM_EDIT missing or not an alarm, the editor must finish itself at once.
        for (String json : new String[]{null, "不是闹钟"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmEditActivity.class).putExtra("KEY_ALARM_EDIT", json);
            assertTrue(AppStart.<AlarmEditActivity>launch(intent).get().isFinishing());
        }
    }
}
