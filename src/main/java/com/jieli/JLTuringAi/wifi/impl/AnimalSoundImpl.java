/*
 * Wraps an animal-sound result in a one-item playlist and a reply. The animal name becomes both
 * title and artist of a JL_Music entry with the domain's audio URL. The spoken message is the
 * server TTS, or a fallback sentence built from the animal name when the TTS is empty. The reply
 * carries instruction 62.
 */
package com.jieli.JLTuringAi.wifi.impl;

import android.text.TextUtils;

import com.jieli.JLTuringAi.wifi.json.AIWifiResult;
import com.jieli.JLTuringAi.wifi.json.AnimalSoundFunc;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;

import java.util.ArrayList;
import java.util.List;

public class AnimalSoundImpl implements INluHandler<DomainResult> {

    @Override
    public void onHandler(DomainResult object, HandlerResultListener listener) {
        List<JL_Music> list = new ArrayList<>();
        SpeechAiResult speechAiResult = new SpeechAiResult();
        AIWifiResult result = (AIWifiResult) object.getObject();
        AnimalSoundFunc func = (AnimalSoundFunc) result.getDomain();
        JL_Music music = new JL_Music();
        // Title and artist are both set to the animal name.
        music.setTitle(func.getAnimal()); // 保存动物的名字
        music.setArtist(func.getAnimal());
        music.setUrl(func.getUrl()); // 保存动物的音频
        list.add(music);

        speechAiResult.setResult(1);
        speechAiResult.setCode(result.getCode());

        // TextUtils.isEmpty treats null and "" alike, so both lead to the fallback sentence.
        if (!TextUtils.isEmpty(result.getTts())) {
            speechAiResult.setMessage(result.getTts());
        } else {
            String tts = func.getAnimal() + "的叫声是这样的";
            speechAiResult.setMessage(tts); // 保存词条
        }

        speechAiResult.setType(1);
        speechAiResult.setObject(list);
        Instruction instruction = new Instruction();
        // 62 is also the code DefaultImpl gives both ANIMAL_SOUND and GUESS_SOUND.
        instruction.setCode(62);
        speechAiResult.setInstruction(instruction);
        listener.onResult(speechAiResult);

    }
}
