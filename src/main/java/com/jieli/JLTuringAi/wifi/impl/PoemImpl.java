/*
 * Builds a poem reply: a heading from the title and author, then the TTS, with instruction 61.
 */
package com.jieli.JLTuringAi.wifi.impl;

import android.text.TextUtils;

import com.jieli.JLTuringAi.wifi.json.AIWifiResult;
import com.jieli.JLTuringAi.wifi.json.PoemFunc;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;

/**
 * 诗词朗诵
 */

public class PoemImpl implements INluHandler<DomainResult> {

    @Override
    public void onHandler(DomainResult object, HandlerResultListener listener) {
        SpeechAiResult speechAiResult = new SpeechAiResult();
        AIWifiResult result = (AIWifiResult) object.getObject();
        PoemFunc poem = (PoemFunc) result.getDomain();

        speechAiResult.setResult(1);
        speechAiResult.setCode(result.getCode());

        String string = "";
        // Title and author are joined with no separator, and null parts are skipped. A newline
        // follows only when the heading is non-empty, so with both null the message is the TTS
        // alone.
        string = string + (poem.getTitle() == null ? "" : poem.getTitle());
        string = string + (poem.getAuthor() == null ? "" : poem.getAuthor());
        if (!TextUtils.isEmpty(string)) {
            string = string + "\n";
        }
        // A null TTS is appended as the text "null".
        string = string + result.getTts();
        speechAiResult.setMessage(string);
        speechAiResult.setType(1);
        Instruction instruction = new Instruction();
        // 61 matches POEM in DefaultImpl.generateInstruction.
        instruction.setCode(61);
        speechAiResult.setInstruction(instruction);
        listener.onResult(speechAiResult);
    }

}
