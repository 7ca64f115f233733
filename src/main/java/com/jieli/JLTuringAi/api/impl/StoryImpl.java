/*
 * Maps a story-domain result to playback or control actions. The story is converted to a JL_Music
 * and the message is fixed before the switch, so every state starts from the same TTS or
 * "准备播放故事"+name text. Play states delegate to Apputil.searchMusicOrStory, while control states add
 * an instruction and report through the listener.
 */
package com.jieli.JLTuringAi.api.impl;

import android.text.TextUtils;

import com.jieli.JLTuringAi.api.json.ApiResult;
import com.jieli.JLTuringAi.api.json.Story;
import com.jieli.JLTuringAi.utils.Apputil;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;

/**
 * 故事实现
 */

public class StoryImpl implements INluHandler<DomainResult> {
    private String tag=getClass().getSimpleName();
    @Override
    public void onHandler(DomainResult domainResult, HandlerResultListener listener) {
        ApiResult object=(ApiResult)domainResult.getObject();
        Story story=(Story)object.getDomain();
        JL_Music jl_music= Apputil.coverToJlMusic(story);
        String msg=TextUtils.isEmpty(object.getTts())?"准备播放故事"+story.getName():object.getTts();
        SpeechAiResult speechAiResult=new SpeechAiResult(1, 1,
                object.getCode(),msg);
        // Stays null for unrecognised states, which the null check before onResult relies on.
        Instruction instruction=null;
        switch (object.getOperateState()){
            case 1000:
            case 1100:
            case 1101:
                Apputil.searchMusicOrStory(jl_music,object.getAsr(),speechAiResult,listener);
                // The listener is handed over and notified by searchMusicOrStory, so the onResult
                // call below is skipped.
                return;
            case 1200:
            case 2002:
                // Unlike MusicImpl, control states keep the playback message built above; only the
                // instruction changes.
                instruction=new Instruction(4);
                break;
            case 1300:
                instruction=new Instruction(0);
                break;
            case 2005:
                instruction=new Instruction(5);
                break;
            case 2006:
                instruction=new Instruction(6);
                break;
            default:
                speechAiResult.setMessage("未知指令");
                break;
        }
        if(null!=instruction) speechAiResult.setInstruction(instruction);
        listener.onResult(speechAiResult);
    }
}
