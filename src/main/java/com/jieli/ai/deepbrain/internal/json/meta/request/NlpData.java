/*
 * Carries the text to understand; Gson writes it as inputText.
 */
package com.jieli.ai.deepbrain.internal.json.meta.request;

/**
 * 待理解的文字
 */
public class NlpData {
    private String inputText;

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }
}
