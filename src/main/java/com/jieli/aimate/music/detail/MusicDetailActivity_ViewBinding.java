/*
 * Connects MusicDetailActivity's view fields to the views in its layout and routes clicks on eight
 * of them to the activity's onClick. The constructor looks up each view by id and stores it on the
 * activity. For a clickable view it also keeps the view in a field here and installs a listener
 * that forwards the click. unbind reverses all of this: it clears the activity's fields and
 * removes each stored listener, and it can succeed only once.
 */
package com.jieli.aimate.music.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jieli.aimate.R;
import com.jieli.aimate.ui.widget.DefaultMusicSeekBar;

import me.wcy.lrcview.LrcView;

public class MusicDetailActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the bindings as already released.
     */
    private MusicDetailActivity target;

    /**
     * Clickable views are kept here so unbind can detach their listeners after the activity's own
     * fields have been nulled.
     */
    private View circleIvBackView;
    private View ivPlayOrPauseView;
    private View ivPlayModeView;
    private View ivMusicPlayPrevView;
    private View ivMusicPlayNextView;
    private View ivMusicCollectView;
    private View voiceDecView;
    private View voiceIncView;

    @UiThread
    public MusicDetailActivity_ViewBinding(MusicDetailActivity target) {
        // Uses the window's decor view as the search root, so any view in the activity's content
        // can be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MusicDetailActivity_ViewBinding(final MusicDetailActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws an exception naming the field when the id is missing or
        // the view has another type. A layout change that drops a view therefore fails at bind
        // time rather than leaving a null to surface later.
        target.ivAblumCover = Utils.findRequiredViewAsType(source, R.id.iv_ablum_cover, "field 'ivAblumCover'", ImageView.class);
        // Clickable views are first looked up untyped, so the same View object can be cast for the
        // activity field and also kept for listener removal.
        view = Utils.findRequiredView(source, R.id.circle_iv_back, "field 'circleIvBack' and method 'onClick'");
        target.circleIvBack = Utils.castView(view, R.id.circle_iv_back, "field 'circleIvBack'", ImageView.class);
        circleIvBackView = view;
        // ButterKnife's DebouncingOnClickListener ignores further clicks on any debounced view
        // until the main thread runs a posted reset. It then passes the view to onClick, which
        // picks the action by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Views without a click handler are only assigned.
        target.musicSeekBar = Utils.findRequiredViewAsType(source, R.id.music_seek_bar, "field 'musicSeekBar'", DefaultMusicSeekBar.class);
        target.tvMusicStartPosition = Utils.findRequiredViewAsType(source, R.id.tv_music_start_position, "field 'tvMusicStartPosition'", TextView.class);
        target.tvMusicEndPosition = Utils.findRequiredViewAsType(source, R.id.tv_music_end_position, "field 'tvMusicEndPosition'", TextView.class);
        target.tvMusicTitle = Utils.findRequiredViewAsType(source, R.id.tv_music_title, "field 'tvMusicTitle'", TextView.class);
        target.tvMusicArtist = Utils.findRequiredViewAsType(source, R.id.tv_music_artist, "field 'tvMusicArtist'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_music_play_Pause, "field 'ivPlayOrPause' and method 'onClick'");
        target.ivPlayOrPause = Utils.castView(view, R.id.iv_music_play_Pause, "field 'ivPlayOrPause'", ImageView.class);
        ivPlayOrPauseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_play_mode, "field 'ivPlayMode' and method 'onClick'");
        target.ivPlayMode = Utils.castView(view, R.id.iv_play_mode, "field 'ivPlayMode'", ImageView.class);
        ivPlayModeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.voiceSeekBar = Utils.findRequiredViewAsType(source, R.id.voice_seek_bar, "field 'voiceSeekBar'", SeekBar.class);
        target.llPlayTimeText = Utils.findRequiredViewAsType(source, R.id.ll_play_time_text, "field 'llPlayTimeText'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_music_play_prev, "field 'ivMusicPlayPrev' and method 'onClick'");
        target.ivMusicPlayPrev = Utils.castView(view, R.id.iv_music_play_prev, "field 'ivMusicPlayPrev'", ImageView.class);
        ivMusicPlayPrevView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_music_play_next, "field 'ivMusicPlayNext' and method 'onClick'");
        target.ivMusicPlayNext = Utils.castView(view, R.id.iv_music_play_next, "field 'ivMusicPlayNext'", ImageView.class);
        ivMusicPlayNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.lrcView = Utils.findRequiredViewAsType(source, R.id.lrc_view, "field 'lrcView'", LrcView.class);
        view = Utils.findRequiredView(source, R.id.iv_music_collect, "field 'ivMusicCollect' and method 'onClick'");
        target.ivMusicCollect = Utils.castView(view, R.id.iv_music_collect, "field 'ivMusicCollect'", ImageView.class);
        ivMusicCollectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.playControl = Utils.findRequiredViewAsType(source, R.id.play_control, "field 'playControl'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.voice_dec, "field 'voiceDec' and method 'onClick'");
        target.voiceDec = Utils.castView(view, R.id.voice_dec, "field 'voiceDec'", ImageView.class);
        voiceDecView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.voice_inc, "field 'voiceInc' and method 'onClick'");
        target.voiceInc = Utils.castView(view, R.id.voice_inc, "field 'voiceInc'", ImageView.class);
        voiceIncView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.voiceControl = Utils.findRequiredViewAsType(source, R.id.voice_control, "field 'voiceControl'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MusicDetailActivity target = this.target;
        // target is cleared first, so a second unbind fails here instead of running the clearing
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every field the constructor set, so the activity no longer holds the views.
        target.ivAblumCover = null;
        target.circleIvBack = null;
        target.musicSeekBar = null;
        target.tvMusicStartPosition = null;
        target.tvMusicEndPosition = null;
        target.tvMusicTitle = null;
        target.tvMusicArtist = null;
        target.ivPlayOrPause = null;
        target.ivPlayMode = null;
        target.voiceSeekBar = null;
        target.llPlayTimeText = null;
        target.ivMusicPlayPrev = null;
        target.ivMusicPlayNext = null;
        target.lrcView = null;
        target.ivMusicCollect = null;
        target.playControl = null;
        target.voiceDec = null;
        target.voiceInc = null;
        target.voiceControl = null;

        // Listeners are removed through the views kept here, because the activity's fields are
        // already null; each view reference is dropped right after its listener.
        circleIvBackView.setOnClickListener(null);
        circleIvBackView = null;
        ivPlayOrPauseView.setOnClickListener(null);
        ivPlayOrPauseView = null;
        ivPlayModeView.setOnClickListener(null);
        ivPlayModeView = null;
        ivMusicPlayPrevView.setOnClickListener(null);
        ivMusicPlayPrevView = null;
        ivMusicPlayNextView.setOnClickListener(null);
        ivMusicPlayNextView = null;
        ivMusicCollectView.setOnClickListener(null);
        ivMusicCollectView = null;
        voiceDecView.setOnClickListener(null);
        voiceDecView = null;
        voiceIncView.setOnClickListener(null);
        voiceIncView = null;
    }
}
