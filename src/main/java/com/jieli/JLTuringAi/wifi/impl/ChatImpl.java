/*
 * Passes a chat result through as a reply carrying the server TTS and instruction 56.
 */
package com.jieli.JLTuringAi.wifi.impl;

import com.jieli.JLTuringAi.wifi.json.AIWifiResult;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;

public class ChatImpl implements INluHandler<DomainResult> {
    @Override
    public void onHandler(DomainResult object, HandlerResultListener listener) {
        SpeechAiResult speechAiResult = new SpeechAiResult();
        AIWifiResult result = (AIWifiResult) object.getObject();
        int emotion = result.getEmotion(); // 情绪

        speechAiResult.setResult(1);
        speechAiResult.setCode(result.getCode());

        // The TTS is used exactly as received, with no empty or null fallback.
        String string = result.getTts();
        speechAiResult.setMessage(string);
        speechAiResult.setType(1);
        Instruction instruction = new Instruction();
        // 56 matches the CHAT mapping in DefaultImpl.generateInstruction.
        instruction.setCode(56);
        speechAiResult.setInstruction(instruction);
        listener.onResult(speechAiResult);
    }
}
