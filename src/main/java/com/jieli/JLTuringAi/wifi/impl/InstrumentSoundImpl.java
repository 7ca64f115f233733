/*
 * Wraps an instrument-sound result in a one-item playlist and a reply. The recognized utterance
 * becomes the track title, the domain supplies the audio URL, and the message is the TTS or, when
 * that is empty, the utterance itself. The reply carries instruction 63.
 */
package com.jieli.JLTuringAi.wifi.impl;

import android.text.TextUtils;

import com.jieli.JLTuringAi.wifi.json.AIWifiResult;
import com.jieli.JLTuringAi.wifi.json.OnlyUrlFunc;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;

import java.util.ArrayList;
import java.util.List;

public class InstrumentSoundImpl implements INluHandler<DomainResult> {

    @Override
    public void onHandler(DomainResult object, HandlerResultListener listener) {
        List<JL_Music> list = new ArrayList<>();
        SpeechAiResult speechAiResult = new SpeechAiResult();
        AIWifiResult result = (AIWifiResult) object.getObject();
        OnlyUrlFunc func = (OnlyUrlFunc) result.getDomain();
        JL_Music music = new JL_Music();
        // The domain is read only for its URL; the title comes from the recognized speech text.
        music.setTitle(result.getAsr()); // 保存乐器的名字
        music.setUrl(func.getUrl()); // 保存乐器的音频
        list.add(music);

        speechAiResult.setResult(1);
        speechAiResult.setCode(result.getCode());

        // Null or empty TTS falls back to the recognized text, which may itself be null.
        if (!TextUtils.isEmpty(result.getTts())) {
            speechAiResult.setMessage(result.getTts());
        } else {
            String tts = result.getAsr();
            speechAiResult.setMessage(tts); // 保存词条
        }

        speechAiResult.setType(1);
        speechAiResult.setObject(list);
        Instruction instruction = new Instruction();
        // 63 matches INSTRUMENT_SOUND in DefaultImpl.generateInstruction.
        instruction.setCode(63);
        speechAiResult.setInstruction(instruction);
        listener.onResult(speechAiResult);

    }
}
