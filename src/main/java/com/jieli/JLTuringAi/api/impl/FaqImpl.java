/*
 * Converts a knowledge-base answer into a SpeechAiResult that speaks the service's TTS text. The
 * instruction is chosen from the FAQ entry's emotion and action fields.
 */
package com.jieli.JLTuringAi.api.impl;

import com.jieli.JLTuringAi.api.json.ApiResult;
import com.jieli.JLTuringAi.api.json.Faq;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;

/**
 * @ClassName FaqImpl
 * @Description faq知识库处理类.
 */
public class FaqImpl implements INluHandler<DomainResult> {
    private final static String tag = "FaqImpl";

    @Override
    public void onHandler(DomainResult object, HandlerResultListener listener) {
        SpeechAiResult result = new SpeechAiResult();
        ApiResult apiResult = (ApiResult) object.getObject();
        result.setResult(1);
        result.setCode(apiResult.getCode());
        result.setMessage(apiResult.getTts());
        result.setType(1);
        Instruction instruction = new Instruction();
        Faq faq = (Faq) apiResult.getDomain();
        // Only emotion "0" selects an action-based code; any other emotion, including null, gives
        // 56.
        if ("0".equals(faq.getEmotion())) {
            // Actions "0" to "3" map to 6, 5, 0 and 4. Any other action leaves the code the
            // Instruction constructor set.
            if ("0".equals(faq.getAction())) {
                instruction.setCode(6);
            } else if ("1".equals(faq.getAction())) {
                instruction.setCode(5);
            } else if ("2".equals(faq.getAction())) {
                instruction.setCode(0);
            } else if ("3".equals(faq.getAction())) {
                instruction.setCode(4);
            }
        } else {
            instruction.setCode(56);
        }
        result.setInstruction(instruction);
        listener.onResult(result);
    }
}
