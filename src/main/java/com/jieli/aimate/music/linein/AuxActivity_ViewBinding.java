/*
 * Binds AuxActivity's volume SeekBar, play/pause icon and back icon, sending both icon clicks to
 * onClick with the clicked view. The one-argument constructor binds against the activity's decor
 * view. The two-argument one does the lookups and wires the listeners. unbind undoes both once.
 */
package com.jieli.aimate.music.linein;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jieli.aimate.R;

/**
 * Binds the volume bar and the back and play/pause icons of AuxActivity.
 */
public class AuxActivity_ViewBinding implements Unbinder {
    private AuxActivity target;

    private View circleIvBackView;
    private View ivPlayOrPauseView;

    @UiThread
    public AuxActivity_ViewBinding(AuxActivity target) {
        // Views are looked up from the window's decor view, so setContentView must run before
        // binding.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Lookups throw through Butterknife's Utils if an id is missing or has the wrong type, so the
     * activity's layout must contain all three views.
     */
    @UiThread
    public AuxActivity_ViewBinding(final AuxActivity target, View source) {
        this.target = target;

        View view;
        target.voiceSeekBar = Utils.findRequiredViewAsType(source, R.id.voice_seek_bar, "field 'voiceSeekBar'", SeekBar.class);
        // The play/pause and back icons are both a field and a click target, so each is found once
        // and cast to ImageView.
        view = Utils.findRequiredView(source, R.id.iv_music_play_Pause, "field 'ivPlayOrPause' and method 'onClick'");
        target.ivPlayOrPause = Utils.castView(view, R.id.iv_music_play_Pause, "field 'ivPlayOrPause'", ImageView.class);
        ivPlayOrPauseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The view is forwarded because both icons share onClick.
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.circle_iv_back, "field 'circleIvBack' and method 'onClick'");
        target.circleIvBack = Utils.castView(view, R.id.circle_iv_back, "field 'circleIvBack'", ImageView.class);
        circleIvBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Throws if the binding was already cleared; otherwise it drops the activity reference first
     * so that a repeated call fails fast.
     */
    @Override
    @CallSuper
    public void unbind() {
        AuxActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.voiceSeekBar = null;
        target.ivPlayOrPause = null;
        target.circleIvBack = null;

        // Detaching the listeners removes the views' references to the activity held by the
        // anonymous listeners.
        circleIvBackView.setOnClickListener(null);
        circleIvBackView = null;
        ivPlayOrPauseView.setOnClickListener(null);
        ivPlayOrPauseView = null;
    }
}
