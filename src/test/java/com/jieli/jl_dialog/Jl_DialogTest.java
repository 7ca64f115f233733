/*
 * Builds a Jl_Dialog with a title, content and two button labels, shows it in a FragmentActivity
 * and clicks both buttons. The left listener must receive the left button view and the dialog
 * itself, and the dialog stays shown afterwards. The right listener dismisses it, after which the
 * dialog is neither shown nor added. Clicks are recorded in order so the final list also checks
 * the sequence.
 */
package com.jieli.jl_dialog;

import android.app.Application;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.jieli.jl_dialog.interfaces.OnViewClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Jl_DialogTest {

    @Test
    public void eachButtonCallsItsListenerWithTheDialog() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final List<String> clicks = new ArrayList<>();
        final DialogFragment[] clicked = new DialogFragment[1];
        final Jl_Dialog dialog = Jl_Dialog.builder().title("提示").content("确定删除吗？")
                .left("取消").right("确定")
                .leftClickListener(new OnViewClickListener() {
                    @Override
                    public void onClick(View v, DialogFragment dialogFragment) {
                        // Records whether the view passed is the left button by its id, so "left
                        // true" proves the listener got the right view.
                        clicks.add("left " + (v.getId() == R.id.jl_dialog_left));
                        clicked[0] = dialogFragment;
                    }
                })
                .rightClickListener(new OnViewClickListener() {
                    @Override
                    public void onClick(View v, DialogFragment dialogFragment) {
                        clicks.add("right");
                        // The dialog does not close on a click by itself (it is still shown after
                        // the left click), so the closing checks at the end depend on this
                        // dismiss.
                        dialogFragment.dismiss();
                    }
                }).build();
        dialog.show(activity.getSupportFragmentManager(), "test");
        assertTrue(dialog.isShow());
        // Runs the main looper's pending work, including the fragment transaction that show
        // committed, before the dialog's view is read.
        ShadowLooper.idleMainLooper();

        View root = dialog.getView();
        assertEquals("确定删除吗？", ((TextView) root.findViewById(R.id.jl_dialog_content)).getText().toString());
        TextView left = root.findViewById(R.id.jl_dialog_left);
        TextView right = root.findViewById(R.id.jl_dialog_right);
        assertEquals("取消", left.getText().toString());
        left.performClick();
        assertTrue(dialog.isShow());
        assertSame(dialog, clicked[0]);
        right.performClick();
        // The removal that dismiss starts is also queued on the main looper; isAdded turns false
        // only after this idle.
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("left true", "right"), clicks);
        assertFalse(dialog.isShow());
        assertFalse(dialog.isAdded());
    }
}
