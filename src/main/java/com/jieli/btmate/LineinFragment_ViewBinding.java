/*
 * Looks up one view, stores it both in the fragment's ivPlayOrPause field and in a private field
 * here, and routes its clicks to onClick; unbind nulls both references and removes the listener.
 */
package com.jieli.btmate;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jieli.aimate.R;

/**
 * Binds the line-in play/pause icon and its click.
 */
public class LineinFragment_ViewBinding implements Unbinder {
    private LineinFragment target;

    private View ivPlayOrPauseView;

    @UiThread
    public LineinFragment_ViewBinding(final LineinFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.iv_music_play_Pause, "field 'ivPlayOrPause' and method 'onClick'");
        // castView throws if the view with this id is not an ImageView, so the field is never
        // given a view of another type.
        target.ivPlayOrPause = Utils.castView(view, R.id.iv_music_play_Pause, "field 'ivPlayOrPause'", ImageView.class);
        ivPlayOrPauseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LineinFragment target = this.target;
        // A second unbind call throws here, since the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivPlayOrPause = null;

        ivPlayOrPauseView.setOnClickListener(null);
        ivPlayOrPauseView = null;
    }
}
