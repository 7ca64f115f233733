/*
 * Links the speech AI service's push control to the shared media player. Tracks the service pushes
 * over MQTT are played or paused in the player, and the player's play, pause, completion and
 * change events are reported back to the push manager. Voice results become next or previous only
 * while the current track has local value 2. The constructor registers both callbacks and release
 * unregisters them.
 */
package com.jieli.aimate.ai;

import android.support.annotation.NonNull;
import android.util.Log;

import com.jieli.JLTuringAi.SpeechAiManager;
import com.jieli.JLTuringAi.iot.MQTTCallbcak;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_MediaPlayerCallback;
import com.jieli.audio.media_player.Music;
import com.jieli.component.audio.PlayAudio;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.SpeechAiResult;

import java.util.ArrayList;
import java.util.List;

public class TuringSpeechAiHandler extends BaseSpeechAiHandler {
    private static String TAG = TuringSpeechAiHandler.class.getSimpleName();
    public static final int RES_TYPE_TURING = 2;
    private SpeechAiManager mSpeechAiManager;
    private PlayAudio mPlayAudio;
    private String resHomePage = "";
    /**
     * Latest track with local value 2 seen by onMusicChanged; playOrPause reads it and clears it
     * once the player moves to other music.
     */
    private Music lastMusic;
    /**
     * If the player's current track has local value 2 and the same id, only play or pause is
     * applied. Otherwise a play request replaces the player's list with this one track, converted
     * with local value 2, and starts index 0, while a pause just pauses whatever plays. Nothing
     * happens when the player is null.
     */
    private MQTTCallbcak callbcak = new MQTTCallbcak() {
        @Override
        public void onMusicInfoChange(JL_Music jl_music, boolean isPlay) {
            super.onMusicInfoChange(jl_music, isPlay);
            Log.e("sen", "------onMusicInfoChange----" + jl_music.toString());
            JL_MediaPlayer jl_mediaPlayer = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
            if (jl_mediaPlayer != null) {
                Music music = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().getCurrentPlayMusic();
                if (music != null && music.getLocal() == 2
                    && music.getId() == Long.valueOf(jl_music.getId())) {
                    if (isPlay) {
                        jl_mediaPlayer.play();
                    } else {
                        jl_mediaPlayer.pause();
                    }
                } else {
                    if (isPlay) {
                        List<JL_Music> list = new ArrayList<>();
                        list.add(jl_music);
                        jl_mediaPlayer.setData(AIUtil.convertJl_musicToMusic(list, 2));
                        jl_mediaPlayer.play(0);
                    } else {
                        jl_mediaPlayer.pause();
                    }
                }
            }
        }
    };

    public String getResHomePage() {
        return this.resHomePage;
    }

    public TuringSpeechAiHandler(@NonNull String license) {
        this(new SpeechAiManager(ContextUtil.getContext(), license), "图灵");
    }


    public TuringSpeechAiHandler(SpeechAiManager speechAiManager, String robotName) {
        super(speechAiManager, robotName);
        this.mSpeechAiManager = speechAiManager;
        SpeechAiManager.setRobotName(robotName);
        // Read once, so getResHomePage returns the value the manager gave at construction.
        resHomePage = speechAiManager.getResHomePageUrl();
        speechAiManager.registerMQTTCallbcak(callbcak);
        JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().registerMusicPlayerCallback(jl_mediaPlayerCallback);
    }

    /**
     * Only a result of 1 with an instruction, while the player holds a local-value-2 track, is
     * intercepted: code 6 calls playNext and code 5 calls playPre; every other case goes to the
     * base handler.
     */
    @Override
    protected void handlerAiResult(SpeechAiResult result) {
        JL_MediaPlayer jl_mediaPlayer = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
        if (result != null && result.getResult() == 1 && result.getInstruction() != null && jl_mediaPlayer != null
            && jl_mediaPlayer.getCurrentPlayMusic() != null && (jl_mediaPlayer.getCurrentPlayMusic().getLocal() == 2)) {
            if (result.getInstruction().getCode() == 6) {
                playNext();
            } else if (result.getInstruction().getCode() == 5) {
                playPre();
            } else {
                super.handlerAiResult(result);
            }
        } else {
            super.handlerAiResult(result);
        }
    }

    @Override
    public void release() {
        // Removes the same two callbacks the constructor registered, before the base class
        // releases its own state.
        mSpeechAiManager.unregisterMQTTCallbcak(callbcak);
        JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().unregisterMusicPlayerCallback(jl_mediaPlayerCallback);
        super.release();
    }

    public void playNext() {
        if (mSpeechAiManager.getPushManager() != null)
            mSpeechAiManager.getPushManager().playNext();
    }

    public void playPre() {
        if (mSpeechAiManager.getPushManager() != null) {
            mSpeechAiManager.getPushManager().playPrev();
        }
    }

    /**
     * With a local-value-2 track current and lastMusic set, it reports that track's id, title and
     * playing flag. After the player switches to another kind of track, it reports lastMusic as
     * paused and clears it, so that report is sent once. With lastMusic null it reports nothing.
     */
    public void playOrPause() {
        boolean isPlay = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().isPlaying();
        Music music = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().getCurrentPlayMusic();
        if (music != null) {
            long id = music.getId();
            String title = music.getTitle();
            if (music.getLocal() != 2 && lastMusic != null) {
                isPlay = false;
                id = lastMusic.getId();
                title = lastMusic.getTitle();
                lastMusic = null;
            } else if (lastMusic == null) {
                return;
            }
            if (mSpeechAiManager.getPushManager() != null) {
                Log.e(TAG, "playOrPause------isPlay=" + isPlay + "\tid=" + id);
                mSpeechAiManager.getPushManager().playOrPause(id, title, isPlay);
            }
        }
    }


    private JL_MediaPlayerCallback jl_mediaPlayerCallback = new JL_MediaPlayerCallback() {
        @Override
        public void onMusicPlay() {
            super.onMusicPlay();
            playOrPause();
        }

        @Override
        public void onMusicPause() {
            super.onMusicPause();
            playOrPause();
        }

        @Override
        public void onMusicCompletion(Music lastMusic) {
            super.onMusicCompletion(lastMusic);
            // A finished local-value-2 track is paused and the push manager is asked for the next
            // one; other tracks are left to the player.
            if (lastMusic.getLocal() == 2) {
                JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().pause();
                playNext();
            }
        }

        @Override
        public void onMusicChanged(Music music) {
            super.onMusicChanged(music);
            if (music.getLocal() == 2) {
                TuringSpeechAiHandler.this.lastMusic = music;
            }
        }
    };
}
