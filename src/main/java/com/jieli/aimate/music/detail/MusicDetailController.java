/*
 * Connects the music detail screen to the shared PlayControlImpl player, the lyric reader in
 * FileBrowseManager and the Bluetooth client. The constructor registers three listeners. Their
 * callbacks push title, artist, play state, play mode, time, volume, cover, lyrics and device mode
 * changes into the activity. The activity's buttons call the small methods here, which forward to
 * PlayControlImpl. onStart and onPause follow the activity's resume and pause; release unregisters
 * all three listeners and drops the activity reference, so it must be the last call.
 */
package com.jieli.aimate.music.detail;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.playcontroller.PlayControlCallback;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_PlayMode;
import com.jieli.audio.media_player.Music;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.component.Logcat;
import com.jieli.filebrowse.FileBrowseManager;
import com.jieli.filebrowse.bean.FileStruct;
import com.jieli.filebrowse.interfaces.lrc.LrcReadObserver;

import java.io.File;
import java.util.Date;

public class MusicDetailController {
    private MusicDetailActivity mMusicDetailActivity;
    private String tag = getClass().getSimpleName();

    /**
     * Last device mode passed to the activity; it starts at -1, so the first report with any other
     * value updates the screen.
     */
    private int deviceMode = -1;

    private PlayControlCallback playControlCallback = new PlayControlCallback() {
        @Override
        public void onTitleChange(String title) {
            Logcat.e("sen","onTitleChange --->"+title+"\tmode="+PlayControlImpl.getInstance().getMode());
            mMusicDetailActivity.onMusicNameChange(title);
            // The collect icon follows the phone player's track; outside FUNCTION_BT
            // currentPhoneMusic returns null, so the icon shows as uncollected.
            Music music = currentPhoneMusic();
            mMusicDetailActivity.onCollectChange(music != null && music.isCollect());

            // Old lyrics are cleared on every title change. New ones are requested only in
            // FUNCTION_MUSIC mode and arrive through lrcReadObserver.
            mMusicDetailActivity.lrcView.loadLrc("");
            if (PlayControlImpl.getInstance().getMode() == CommandBuilder.FUNCTION_MUSIC) {
                final FileStruct file = new FileStruct();
                // An empty title is replaced with the current time in milliseconds, so the read
                // request still carries a name.
                file.setName(TextUtils.isEmpty(title) ? "" + new Date().getTime() : title);
                FileBrowseManager.getInstance().startLrcRead(file);
            }
        }

        @Override
        public void onArtistChange(String artist) {
            mMusicDetailActivity.onMusicArtistChange(artist);
        }

        @Override
        public void onPlayStateChange(boolean isPlay) {
            Logcat.i(tag, "onPlayStateChange=" + isPlay);
            mMusicDetailActivity.onPlayStateChange(isPlay);
        }

        @Override
        public void onPlayModeChange(JL_PlayMode mode) {
            mMusicDetailActivity.onPlayModeChange(getPlayRes(mode));
        }

        @Override
        public void onTimeChange(int cur, int max) {
            mMusicDetailActivity.onPositionChange(cur, max);
            // The lyric view is moved to the same cur value given to the position bar.
            mMusicDetailActivity.lrcView.updateTime(cur);
        }

        @Override
        public void onValumeChange(int cur, int max) {
            mMusicDetailActivity.onVolumeChange(cur, max);

        }

        @Override
        public void onCoverChange(Bitmap bitmap) {
            mMusicDetailActivity.onCoverChange(bitmap);
        }

        @Override
        public void onDownloadStateChange(boolean isDownloading) {

        }

        @Override
        public void onFailed(String msg) {

        }

        @Override
        public void onModeChange(int mode) {
            // Repeated reports of the same mode are ignored. A real change updates the layout,
            // then calls PlayControlImpl onStart and refresh.
            if (deviceMode != mode) {
                deviceMode = mode;
                // The activity's onModeChange takes a byte, the same type it receives from
                // PlayControlImpl.getMode() in onCreate.
                mMusicDetailActivity.onModeChange((byte) mode);
                PlayControlImpl.getInstance().onStart();
                PlayControlImpl.getInstance().refresh();
            }
        }
    };

    private LrcReadObserver lrcReadObserver = new LrcReadObserver() {
        @Override
        public void onLrcReadStop(String filePath) {
            // The activity reads the finished lyric file as UTF-8.
            final File file = new File(filePath);
            mMusicDetailActivity.onLrcReadSuccssed(file, "utf-8");
        }

        @Override
        public void onLrcReadStart() {

        }

        @Override
        public void onLrcReadFailed(int err) {

        }
    };

    private BluetoothEventCallbackImpl bluetoothEventCallback = new BluetoothEventCallbackImpl() {
        @Override
        public void onDeviceFunChange(byte fun) {
            super.onDeviceFunChange(fun);
            // A switch of the device to FM closes this screen; super runs first, so the base
            // handler still sees every change.
            if (fun == CommandBuilder.FUNCTION_FM) {
                Logcat.e(tag, "mMusicDetailActivity---finish");
                mMusicDetailActivity.finish();
            }
        }
    };

    /**
     * Registration here is tied to the activity's onCreate, and release undoes it.
     */
    MusicDetailController(MusicDetailActivity musicDetailActivity) {
        mMusicDetailActivity = musicDetailActivity;
        FileBrowseManager.getInstance().addLrcReadObserver(lrcReadObserver);
        PlayControlImpl.getInstance().registerPlayControlListener(playControlCallback);
        BluetoothClient.getInstance().registerEventListener(bluetoothEventCallback);
    }

    void playNext() {
        PlayControlImpl.getInstance().playNext();
    }

    void playPrev() {
        PlayControlImpl.getInstance().playPre();
    }

    void playOrPause() {
        PlayControlImpl.getInstance().playOrPause();
    }

    void nextPlayMode() {
        PlayControlImpl.getInstance().setNextPlaymode();
    }

    /**
     * The position is the seek bar progress, in the same units as the max set from onTimeChange.
     */
    void adjustPosition(int position) {
        PlayControlImpl.getInstance().seekTo(position);
    }

    void adjustVolume(int volume) {
        PlayControlImpl.getInstance().setVolume(volume);
    }

    void volumeUp() {
        PlayControlImpl.getInstance().volumeUpByHand();
    }

    void volumeDown() {
        PlayControlImpl.getInstance().volumeDownByHand();
    }

    /**
     * Collects the phone player's current track, or drops it from the collection.
     */
    void collect() {
        Music music = currentPhoneMusic();
        if (music == null) return;
        // The flag is flipped first and then read back to choose between insert and delete; the
        // icon is set from the same flag.
        music.setCollect(!music.isCollect());
        if (music.isCollect()) {
            JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().insertCollectMusic(music);
        } else {
            JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().deleteCollectedMusic(music);
        }
        mMusicDetailActivity.onCollectChange(music.isCollect());
    }

    /**
     * The phone player's current track in mode 0, else null.
     */
    private Music currentPhoneMusic() {
        // Null when the mode is not FUNCTION_BT or the media player service has no player.
        JL_MediaPlayer player = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
        return PlayControlImpl.getInstance().getMode() == CommandBuilder.FUNCTION_BT && player != null ? player.getCurrentPlayMusic() : null;
    }


    /**
     * Unregisters the three listeners added in the constructor and drops the activity reference.
     */
    void release() {
        BluetoothClient.getInstance().unregisterEventListener(bluetoothEventCallback);
        mMusicDetailActivity = null;
        FileBrowseManager.getInstance().removeLrcReadObserver(lrcReadObserver);
        PlayControlImpl.getInstance().unregisterPlayControlListener(playControlCallback);
    }

    void onPause() {
        // Without device info nothing is paused; a device reporting isStSdk is not paused either.
        if (BluetoothClient.getInstance().getDeviceInfo() == null) {
            return;
        }

        if (!BluetoothClient.getInstance().getDeviceInfo().isStSdk()) {
            PlayControlImpl.getInstance().onPause();
        }
    }

    /**
     * Unlike onPause, this runs refresh even when there is no device info.
     */
    void onStart() {
        if (BluetoothClient.getInstance().getDeviceInfo() != null
                && !BluetoothClient.getInstance().getDeviceInfo().isStSdk()) {
            PlayControlImpl.getInstance().onStart();
        }

        PlayControlImpl.getInstance().refresh();
    }

    /**
     * Maps a play mode to its icon resource; a mode outside the switch leaves res at 0.
     */
    private int getPlayRes(JL_PlayMode mode) {
        int res = 0;
        switch (mode) {
            case ALL_LOOP:
                res = R.mipmap.ic_default_play_mode_looper;
                break;
            case FOLDER_LOOP:
                res = R.mipmap.ic_default_play_mode_floder_cycle;
                break;
            case DEVICE_LOOP:
                res = R.mipmap.ic_default_play_mode_device_cycle;
                break;
            case ONE_LOOP:
                res = R.mipmap.ic_default_play_mode_single;
                break;
            case ALL_RANDOM:
                res = R.mipmap.ic_default_play_mode_random;
                break;
            case SEQUENCE:
                res = R.mipmap.ic_default_play_mode_sequence;
                break;
        }
        // Unsupported mode: advance to the next one
        if (res == 0) {
            nextPlayMode();
        }
        // The activity skips a 0 result, so the previous icon stays shown.
        return res;
    }

}
