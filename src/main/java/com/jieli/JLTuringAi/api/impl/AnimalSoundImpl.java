/*
 * Turns an animal-sound result into a one-track playlist and a play instruction. The sound's name
 * serves as both title and artist. The service's TTS text is spoken if present; otherwise a
 * sentence is built from the name.
 */
package com.jieli.JLTuringAi.api.impl;

import android.text.TextUtils;

import com.jieli.JLTuringAi.api.json.AlnimalSound;
import com.jieli.JLTuringAi.api.json.ApiResult;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName AnimalSoundImpl
 * @Description .
 */
public class AnimalSoundImpl implements INluHandler<DomainResult> {

    @Override
    public void onHandler(DomainResult object, HandlerResultListener listener) {
        List<JL_Music> musicList = new ArrayList<>();
        SpeechAiResult result = new SpeechAiResult();
        ApiResult apiResult = (ApiResult) object.getObject();
        AlnimalSound alnimalSound = (AlnimalSound) apiResult.getDomain();
        JL_Music music = new JL_Music();
        music.setTitle(alnimalSound.getName());
        music.setArtist(alnimalSound.getName());
        music.setUrl(alnimalSound.getUrl());
        musicList.add(music);
        result.setResult(1);
        result.setCode(apiResult.getCode());
        // Falls back to the name-based sentence when TTS is null or empty.
        if (!TextUtils.isEmpty(apiResult.getTts()))
            result.setMessage(apiResult.getTts());
        else {
            String message = alnimalSound.getName() + "的叫声是这样的";
            result.setMessage(message);
        }
        result.setType(1);
        result.setObject(musicList);
        // Code 62 carries the sound URL so the receiver can play it directly, alongside the
        // playlist in the result object.
        Instruction instruction = new Instruction();
        instruction.setObject(music.getUrl());
        instruction.setCode(62);
        result.setInstruction(instruction);
        listener.onResult(result);
    }
}
