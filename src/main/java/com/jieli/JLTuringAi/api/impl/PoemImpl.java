/*
 * Reports a poem domain result as display text with instruction 61 and no playback object.
 */
package com.jieli.JLTuringAi.api.impl;

import android.text.TextUtils;

import com.jieli.JLTuringAi.api.json.ApiResult;
import com.jieli.JLTuringAi.api.json.Poem;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;

/**
 * 唐诗实现
 */

public class PoemImpl implements INluHandler<DomainResult> {
    @Override
    public void onHandler(DomainResult object, HandlerResultListener listener) {
        SpeechAiResult speechAiResult=new SpeechAiResult();
        ApiResult apiResult = (ApiResult) object.getObject();
        Poem poem = (Poem) apiResult.getDomain();
        speechAiResult.setResult(1);
        speechAiResult.setCode(apiResult.getCode());
        // Name, author and year are joined with no separator and null parts are skipped, e.g. name
        // "A", author "B", year null gives "AB".
        String message = "";
        message += poem.getName() == null ? "" : poem.getName();
        message += poem.getAuthor() == null ? "" : poem.getAuthor();
        message += poem.getYear() == null ? "" : poem.getYear();
        // The line break is added only when at least one header part was present, so a poem with
        // no name, author or year starts directly with the TTS text.
        if (!TextUtils.isEmpty(message)) {
            message += "\n";
        }
        message += apiResult.getTts();
        speechAiResult.setMessage(message);
        speechAiResult.setType(1);
        Instruction instruction = new Instruction();
        instruction.setCode(61);
        speechAiResult.setInstruction(instruction);
        listener.onResult(speechAiResult);
    }

}
