/*
 * Binds the base handler to a Deepbrain SpeechAiManager. It creates the manager from a license,
 * passes it the robot name and caches its two home page strings. It also registers a push callback
 * that loads pushed songs into the media player and plays the first one. release unregisters that
 * callback and clears the cached pages before the base cleanup.
 */
package com.jieli.aimate.ai;

import android.support.annotation.NonNull;

import com.jieli.ai.deepbrain.SpeechAiManager;
import com.jieli.ai.deepbrain.mpush.jieli.MPushCallback;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.component.audio.PlayAudio;
import com.jieli.jlAI.bean.JL_Music;

import java.util.List;

/**
 * Deepbrain AI处理类
 */

public class DeepbrainSpeechAiHandler extends BaseSpeechAiHandler {
    private static String TAG = "DeepbrainSpeechAiHandler";
    private PlayAudio mPlayAudio;
    private String skillHomePage = "";
    private String resHomePage = "";
    private SpeechAiManager mSpeechAiManager;

    public DeepbrainSpeechAiHandler(@NonNull String license) {
        // The license string is passed as both manager arguments, and the robot name is fixed to
        // "老树".
        this(new SpeechAiManager(ContextUtil.getContext(), license, license), "老树");
    }

    public DeepbrainSpeechAiHandler(SpeechAiManager speechAiManager, String name) {
        super(speechAiManager, name);
        this.mSpeechAiManager = speechAiManager;
        // Static setter, called after super so that robotName is already assigned.
        SpeechAiManager.setRobotName(robotName);
        mSpeechAiManager.registerMPushCallback(mMPushCallback);
        skillHomePage = speechAiManager.getSkillHomePage();
        resHomePage = speechAiManager.getResHomePage();
    }

    public String getResHomePage() {
        return resHomePage;
    }

    public String getSkillHomePage() {
        return skillHomePage;
    }


    /**
     * Field initializers run before the constructor body that follows super, so this callback is
     * non-null when it is registered.
     */
    private MPushCallback mMPushCallback = new MPushCallback() {
        @Override
        public void onMusicPush(List<JL_Music> musicList) {
            super.onMusicPush(musicList);
            JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().setData(AIUtil.convertJl_musicToMusic(musicList, 1));
            JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().play(0);
        }
    };

    @Override
    public void release() {
        skillHomePage = "";
        resHomePage = "";
        // Unregistered before super.release() releases the manager itself.
        mSpeechAiManager.unregisterMPushCallback(mMPushCallback);
        super.release();
    }

}
