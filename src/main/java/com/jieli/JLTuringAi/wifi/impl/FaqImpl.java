/*
 * Replies to an FAQ result with the server TTS and picks the instruction from the result's emotion
 * and action fields.
 */
package com.jieli.JLTuringAi.wifi.impl;

import com.jieli.JLTuringAi.wifi.json.AIWifiResult;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;

public class FaqImpl implements INluHandler<DomainResult> {
    private final static String tag = "FaqImpl";

    @Override
    public void onHandler(DomainResult object, HandlerResultListener listener) {
        SpeechAiResult speechAiResult = new SpeechAiResult();
        AIWifiResult result = (AIWifiResult) object.getObject();

        speechAiResult.setResult(1);
        speechAiResult.setCode(result.getCode());
        speechAiResult.setMessage(result.getTts());
        speechAiResult.setType(1);

        Instruction instruction = new Instruction();
        int action = result.getAction();

        int emotion = result.getEmotion();
        // With emotion 0 the action decides the code: 0 gives 6, 1 gives 5, 2 gives 0, 3 gives 4,
        // and any other action leaves the code unset. A nonzero emotion always gives 56, whatever
        // the action. For example, emotion 0 with action 2 yields code 0.
        if (emotion == 0) { // 按动作选择指令
            if (action == 0) {
                instruction.setCode(6);
            } else if (action == 1) {
                instruction.setCode(5);
            } else if (action == 2) {
                instruction.setCode(0);
            } else if (action == 3) {
                instruction.setCode(4);
            }
        } else { // 闲聊
            instruction.setCode(56);
        }
        speechAiResult.setInstruction(instruction);

        listener.onResult(speechAiResult);
    }
}
