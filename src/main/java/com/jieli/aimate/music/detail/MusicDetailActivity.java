/*
 * Shows the detail screen for the current track: title, artist, cover, lyrics, position and volume
 * bars, and play controls. onCreate binds the views with ButterKnife and then creates a
 * MusicDetailController. The controller registers for player, lyric and Bluetooth events and calls
 * back into the package-private on...Change methods here to update the views. User input goes the
 * other way: clicks and seek bar releases go through the controller to the PlayControlImpl
 * singleton. onResume, onPause and onDestroy forward to the controller's onStart, onPause and
 * release.
 */
package com.jieli.aimate.music.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jieli.aimate.R;
import com.jieli.aimate.eq.EqActivity;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.ui.base.BaseActivity;
import com.jieli.aimate.ui.widget.DefaultMusicSeekBar;
import com.jieli.audio.media_player.Music;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.jlAI.util.Debug;

import java.io.File;

import jp.wasabeef.glide.transformations.BlurTransformation;

import me.wcy.lrcview.LrcView;

import skin.support.content.res.SkinCompatResources;

public class MusicDetailActivity extends BaseActivity {

    @BindView(R.id.circle_iv_back)
    ImageView circleIvBack;
    @BindView(R.id.iv_ablum_cover)
    ImageView ivAblumCover;
    @BindView(R.id.music_seek_bar)
    DefaultMusicSeekBar musicSeekBar;
    @BindView(R.id.tv_music_start_position)
    TextView tvMusicStartPosition;
    @BindView(R.id.tv_music_end_position)
    TextView tvMusicEndPosition;
    @BindView(R.id.tv_music_title)
    TextView tvMusicTitle;
    @BindView(R.id.tv_music_artist)
    TextView tvMusicArtist;
    @BindView(R.id.iv_music_play_Pause)
    ImageView ivPlayOrPause;
    @BindView(R.id.iv_play_mode)
    ImageView ivPlayMode;
    @BindView(R.id.voice_seek_bar)
    SeekBar voiceSeekBar;
    @BindView(R.id.ll_play_time_text)
    LinearLayout llPlayTimeText;
    @BindView(R.id.iv_music_play_prev)
    ImageView ivMusicPlayPrev;
    @BindView(R.id.iv_music_play_next)
    ImageView ivMusicPlayNext;
    @BindView(R.id.lrc_view)
    LrcView lrcView;
    @BindView(R.id.iv_music_collect)
    ImageView ivMusicCollect;
    @BindView(R.id.play_control)
    RelativeLayout playControl;
    @BindView(R.id.voice_dec)
    ImageView voiceDec;
    @BindView(R.id.voice_inc)
    ImageView voiceInc;
    @BindView(R.id.voice_control)
    RelativeLayout voiceControl;

    /**
     * Created in onCreate after the views are bound, because its callbacks write to views such as
     * lrcView. The seek bar listeners read it only when the user moves a bar, and by then it is
     * set.
     */
    private MusicDetailController mMusicDetailController;

    /**
     * Set when the position bar moves outside FUNCTION_BT mode; in that case the seek is left to
     * onStopMove.
     */
    private boolean adjustPos = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_music_detail);
        ButterKnife.bind(this);
        // In FUNCTION_BT mode every progress change seeks at once, so the track follows the drag;
        // in other modes only the release seeks. onStopMove seeks in every mode, so in FUNCTION_BT
        // the final position is sent a second time.
        musicSeekBar.setOnProgressChange(new DefaultMusicSeekBar.OnProgressChange() {
            @Override
            public void onStartMove(int progress) {

            }

            @Override
            public void onChange(int progress) {
                if(PlayControlImpl.getInstance().getMode() == CommandBuilder.FUNCTION_BT) {
                    mMusicDetailController.adjustPosition(progress);
                }else{
                    adjustPos = true;
                }
            }

            @Override
            public void onStopMove(int progress) {

                mMusicDetailController.adjustPosition(progress);
            }
        });
        // Volume is sent only when the finger lifts, so a drag causes a single setVolume call with
        // the final progress rather than one call per step.
        voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mMusicDetailController.adjustVolume(seekBar.getProgress());
            }
        });

        mMusicDetailController = new MusicDetailController(this);

        // Applies the current device mode to the layout once at start; later mode changes arrive
        // through the controller's onModeChange callback.
        onModeChange(PlayControlImpl.getInstance().getMode());
    }

    /**
     * FUNCTION_AUX hides the position bar, play mode button, title, artist, time labels and
     * prev/next buttons. INVISIBLE keeps their space, so the rest of the layout does not shift.
     * Any other mode shows them all again.
     */
    void onModeChange(byte mode){
        if(mode == CommandBuilder.FUNCTION_AUX){
            musicSeekBar.setVisibility(View.INVISIBLE);
            ivPlayMode.setVisibility(View.INVISIBLE);
            tvMusicArtist.setVisibility(View.INVISIBLE);
            tvMusicTitle.setVisibility(View.INVISIBLE);
            llPlayTimeText.setVisibility(View.INVISIBLE);
            ivMusicPlayNext.setVisibility(View.INVISIBLE);
            ivMusicPlayPrev.setVisibility(View.INVISIBLE);
        }else{
            musicSeekBar.setVisibility(View.VISIBLE);
            ivPlayMode.setVisibility(View.VISIBLE);
            tvMusicArtist.setVisibility(View.VISIBLE);
            tvMusicTitle.setVisibility(View.VISIBLE);
            llPlayTimeText.setVisibility(View.VISIBLE);
            ivMusicPlayNext.setVisibility(View.VISIBLE);
            ivMusicPlayPrev.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        // The controller starts updates and requests a refresh before the base class resumes.
        mMusicDetailController.onStart();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMusicDetailController.onPause();
        super.onPause();
    }

    /**
     * max is set before progress because SeekBar clamps progress to its current max; in the
     * reverse order a value above the old max would be cut down.
     */
    void onVolumeChange(int value, int max) {
        voiceSeekBar.setMax(max);
        voiceSeekBar.setProgress(value);
        Debug.i(tag, " onVolumeChange  --------max" + max + "\tvolume=" + value);
    }

    @Override
    protected void onDestroy() {
        mMusicDetailController.release();
        super.onDestroy();
    }

    /**
     * Both values are formatted by formatTime as milliseconds. As in onVolumeChange, max is set
     * before progress so the progress is not clamped.
     */
    void onPositionChange(int position, int max) {
        Debug.e(tag, " --onPositionChange--------pos=" + position + "\tmax=" + max);
        tvMusicStartPosition.setText(formatTime(position));
        tvMusicEndPosition.setText(formatTime(max));
        musicSeekBar.setMax(max);
        musicSeekBar.setProgress(position);
    }

    /**
     * Sets the title, artist and end label from the track. The cover URL is only logged; the cover
     * image arrives through onCoverChange.
     */
    void onMusicChange(Music music) {
        tvMusicArtist.setText(music.getArtist());
        tvMusicTitle.setText(music.getTitle());
        tvMusicEndPosition.setText(formatTime(music.getDuration()));
        Debug.e(tag, " cover url--------" + music.getCoverUrl());
    }

    void onMusicNameChange(String name) {
        tvMusicTitle.setText(name);
    }

    void onMusicArtistChange(String name) {
        tvMusicArtist.setText(name);
    }

    void onPlayStateChange(boolean isPlay) {
        ivPlayOrPause.setSelected(isPlay);
    }

    /**
     * A resId of 0 means the controller found no icon for the mode, so the current icon is kept.
     * The drawable is resolved through SkinCompatResources so that the active skin's version is
     * used.
     */
    void onPlayModeChange(int resId) {
        if (0 != resId) {
            ivPlayMode.setImageDrawable(SkinCompatResources.getDrawable(this, resId));
        }
    }

    /**
     * A null bitmap falls back to the bundled detail background.
     */
    void onCoverChange(Bitmap bitmap) {
        if (null != bitmap) {
            ivAblumCover.setImageBitmap(bitmap);
        } else {
            ivAblumCover.setImageResource(R.mipmap.bg_music_detail);
        }
    }

    /**
     * After loading the lyrics from the file in the given charset, replaces the cover with a
     * blurred copy of the blue background image (BlurTransformation radius 24, sampling 8).
     */
    void onLrcReadSuccssed(File file, String charset) {
        lrcView.loadLrc(file, charset);

        Glide.with(this).load(R.mipmap.bg_music_detail_blue).apply(RequestOptions.bitmapTransform(
                new BlurTransformation(24, 8))).into(ivAblumCover);
    }

    void onCollectChange(boolean collect) {
        ivMusicCollect.setImageResource(collect ? R.mipmap.ic_collected : R.mipmap.ic_uncollected);
    }

    void onLrcReadFailed(String failedMsg) {

    }

    /**
     * Each bound id maps to one controller action; back only closes the screen.
     */
    @OnClick({R.id.circle_iv_back, R.id.iv_music_play_Pause, R.id.iv_play_mode, R.id.iv_music_play_prev, R.id.iv_music_play_next, R.id.iv_music_collect, R.id.voice_dec, R.id.voice_inc})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.circle_iv_back:
                finish();
                break;
            case R.id.iv_music_play_Pause:
                mMusicDetailController.playOrPause();

                break;
            case R.id.iv_play_mode:
                mMusicDetailController.nextPlayMode();
                break;
            case R.id.iv_music_play_prev:
                mMusicDetailController.playPrev();
                break;
            case R.id.iv_music_play_next:
                mMusicDetailController.playNext();
                break;
            case R.id.iv_music_collect:
                mMusicDetailController.collect();
                break;
            case R.id.voice_dec:
                mMusicDetailController.volumeDown();
                break;
            case R.id.voice_inc:
                mMusicDetailController.volumeUp();
                break;
        }
    }

    /**
     * Formats milliseconds as MM:SS, or as HH:MM:SS once the value reaches an hour. Zero, negative
     * input or anything under 1000 ms gives "00:00". Example: 3,725,000 ms is 3725 s; h = 1 gives
     * "01:", (3725 % 3600) / 60 = 2 gives "02:", and 3725 % 60 = 5 gives "05", so the result is
     * "01:02:05". For 59,000 ms there is no full minute, so the else branch writes "00:" and the
     * result is "00:59".
     */
    static String formatTime(int msec) {
        String result;
        if (msec <= 0) {
            result = "00:00";
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            int second = msec / 1000;
            int h;
            if ((h = second / 3600) > 0) {
                stringBuilder.append(String.format("%02d", h)).append(":");
            }
            if ((second / 60) > 0) {
                stringBuilder.append(String.format("%02d", (second % 3600) / 60)).append(":");
            } else {
                stringBuilder.append("00:");
            }
            stringBuilder.append(String.format("%02d", second % 60));
            result = stringBuilder.toString();
        }
        return result;
    }

    /**
     * Takes a View so it matches the signature of a layout onClick handler; opens the EQ screen.
     */
    public void toEqActivity(View view) {
        startActivity(new Intent(MusicDetailActivity.this, EqActivity.class));
    }
}
