/*
 * Wraps a nature-sound domain result into a one-track playlist and reports it straight away. The
 * single JL_Music uses the sound's name as both title and artist. Its URL is also sent as the
 * object of instruction 64, so the result carries the URL twice: once in the list set as the
 * result object and once in the instruction.
 */
package com.jieli.JLTuringAi.api.impl;

import android.text.TextUtils;

import com.jieli.JLTuringAi.api.json.ApiResult;
import com.jieli.JLTuringAi.api.json.NatureSound;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 自然之声
 */
public class NatureSoundImpl implements INluHandler<DomainResult> {
    @Override
    public void onHandler(DomainResult object, HandlerResultListener listener) {

        List<JL_Music> musicList = new ArrayList<>();
        SpeechAiResult speechAiResult=new SpeechAiResult();
        ApiResult apiResult = (ApiResult) object.getObject();
        NatureSound domain= (NatureSound) apiResult.getDomain();
        JL_Music music=new JL_Music();
        music.setTitle(domain.getName());
        music.setArtist(domain.getName());
        music.setUrl(domain.getUrl());
        musicList.add(music);
        speechAiResult.setResult(1);
        speechAiResult.setCode(apiResult.getCode());
        String message;
        // TTS from the API is preferred; otherwise a name such as "雨" yields "雨的声音是这样的".
        if(!TextUtils.isEmpty(apiResult.getTts())){
            message=apiResult.getTts();
        }else {
            message = domain.getName()+"的声音是这样的";
        }
        speechAiResult.setMessage(message);
        speechAiResult.setType(1);
        speechAiResult.setObject(musicList);
        Instruction instruction=new Instruction();
        instruction.setObject(music.getUrl());
        instruction.setCode(64);
        speechAiResult.setInstruction(instruction);
        // Called exactly once and synchronously, with no branch that skips it.
        listener.onResult(speechAiResult);
    }
}
