/*
 * Replies to a photo request with "我要" plus the recognized text and instruction 67.
 */
package com.jieli.JLTuringAi.wifi.impl;

import com.jieli.JLTuringAi.wifi.json.AIWifiResult;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;

public class PhotoImpl implements INluHandler<DomainResult> {

    @Override
    public void onHandler(DomainResult object, HandlerResultListener listener) {
        SpeechAiResult speechAiResult = new SpeechAiResult();
        AIWifiResult result = (AIWifiResult) object.getObject();

        speechAiResult.setResult(1);
        speechAiResult.setCode(result.getCode());
        // The prefix is joined directly to the recognized text, and a null utterance becomes
        // "我要null".
        String string = "我要" + result.getAsr();
        speechAiResult.setMessage(string);
        speechAiResult.setType(1);
        Instruction instruction = new Instruction();
        // 67 matches TAKE_PHOTO in DefaultImpl.generateInstruction.
        instruction.setCode(67);
        speechAiResult.setInstruction(instruction);

        listener.onResult(speechAiResult);
    }
}
