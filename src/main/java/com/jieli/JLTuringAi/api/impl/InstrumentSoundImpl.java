/*
 * Turns an instrument-sound result into a one-track playlist and a play instruction. The
 * instrument's name becomes the title. The service's TTS text is used when present; otherwise a
 * sentence is built from the name.
 */
package com.jieli.JLTuringAi.api.impl;

import android.text.TextUtils;

import com.jieli.JLTuringAi.api.json.ApiResult;
import com.jieli.JLTuringAi.api.json.InstrumentSound;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName InstrumentSoundImpl
 * @Description .
 */
public class InstrumentSoundImpl implements INluHandler<DomainResult> {
    @Override
    public void onHandler(DomainResult object, HandlerResultListener listener) {
        List<JL_Music> musicList = new ArrayList<>();
        SpeechAiResult result = new SpeechAiResult();
        ApiResult apiResult = (ApiResult) object.getObject();
        InstrumentSound instrumentSound = (InstrumentSound) apiResult.getDomain();
        JL_Music music = new JL_Music();
        music.setTitle(instrumentSound.getName());
        music.setUrl(instrumentSound.getUrl());
        musicList.add(music);
        result.setResult(1);
        result.setCode(apiResult.getCode());
        // Falls back to the name-based sentence when TTS is null or empty.
        if (!TextUtils.isEmpty(apiResult.getTts()))
            result.setMessage(apiResult.getTts());
        else {
            String message = instrumentSound.getName() + "的声音是这样的";
            result.setMessage(message);
        }
        result.setType(1);
        result.setObject(musicList);
        // Code 63 carries the sound URL so it can be played directly. Unlike the animal-sound
        // handler, no artist is set on the track.
        Instruction instruction = new Instruction();
        instruction.setCode(63);
        instruction.setObject(music.getUrl());
        result.setInstruction(instruction);
        listener.onResult(result);
    }
}
