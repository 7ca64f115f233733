/*
 * Screen for the device's aux input: it shows play state and volume, and sends play/pause and
 * volume changes over Bluetooth. It follows device updates through the shared PlayControlImpl.
 * onCreate binds views, seeds the play button from the controller's cached state, registers the
 * callback and schedules a status query three seconds later. onResume asks the controller to push
 * fresh state, and onDestroy removes the delayed task and the registration.
 */
package com.jieli.aimate.music.linein;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.playcontroller.PlayControlCallback;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.ui.base.BaseActivity;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.component.utils.HandlerManager;

public class AuxActivity extends BaseActivity {
    @BindView(R.id.voice_seek_bar)
    SeekBar voiceSeekBar;
    @BindView(R.id.iv_music_play_Pause)
    ImageView ivPlayOrPause;

    @BindView(R.id.circle_iv_back)
    ImageView circleIvBack;

    /**
     * Runs once, three seconds after onCreate, and queries aux status only if the controller is
     * still in aux mode, so leaving aux before then sends nothing.
     */
    private Runnable delayPlayTask = new Runnable() {
        @Override
        public void run() {
            if (PlayControlImpl.getInstance().getMode() == CommandBuilder.FUNCTION_AUX) {
                BluetoothClient.getInstance().getAuxStatusInfo(null);
            }
        }
    };

    /**
     * Mirrors state pushed by the controller into the views; the null checks skip an update when a
     * bound view is absent.
     */
    private PlayControlCallback playControlCallback = new PlayControlCallback() {
        @Override
        public void onPlayStateChange(boolean isPlay) {
            super.onPlayStateChange(isPlay);
            Log.e("sen", "line onPlayStateChange:" + isPlay);
            if (ivPlayOrPause != null) {
                ivPlayOrPause.setSelected(isPlay);
            }
        }

        @Override
        public void onModeChange(int mode) {
            super.onModeChange(mode);
        }

        @Override
        public void onValumeChange(int cur, int max) {
            super.onValumeChange(cur, max);
            if (voiceSeekBar != null) {
                // Max is set before progress because SeekBar clamps progress to the current max,
                // so a value above the old max would otherwise be cut.
                voiceSeekBar.setMax(max);
                voiceSeekBar.setProgress(cur);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_aux);
        ButterKnife.bind(this);
        Log.e("sen", "line layControlImpl.getInstance().isPlay():" + PlayControlImpl.getInstance().isPlay());
        ivPlayOrPause.setSelected(PlayControlImpl.getInstance().isPlay());
        voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Volume is sent only when the user lets go of the thumb, not on every step of the
                // drag.
                BluetoothClient.getInstance().adjustVolme(seekBar.getProgress());
            }
        });
        PlayControlImpl.getInstance().registerPlayControlListener(playControlCallback);
        // The task holds this activity's state, so onDestroy removes it in case the screen closes
        // within the three seconds.
        HandlerManager.getInstance().getMainHandler().postDelayed(delayPlayTask, 3000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlayControlImpl.getInstance().refresh();
    }

    @OnClick({R.id.circle_iv_back
            , R.id.iv_music_play_Pause,})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.circle_iv_back:
                finish();
                break;
            case R.id.iv_music_play_Pause:
                // Sends a toggle with no callback; the button icon changes only when the
                // controller later reports the new play state.
                BluetoothClient.getInstance().auxPlayOrPause(null);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        HandlerManager.getInstance().getMainHandler().removeCallbacks(delayPlayTask);
        PlayControlImpl.getInstance().unregisterPlayControlListener(playControlCallback);
        super.onDestroy();
    }
}
