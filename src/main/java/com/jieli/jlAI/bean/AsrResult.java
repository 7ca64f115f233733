/*
 * Holds one recognition result. Only the text can be read back; id and last can only be written,
 * so outside the class they show only through toString.
 */
package com.jieli.jlAI.bean;

/**
 * 语音识别结果
 */
public class AsrResult {
    private long id;
    private String asrText;
    private boolean last;

    public void setId(long id) {
        this.id = id;
    }

    public String getAsrText() {
        return asrText;
    }

    public void setAsrText(String asrText) {
        this.asrText = asrText;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    @Override
    public String toString() {
        return "AsrResult{id=" + id + ", asrText='" + asrText + "', last=" + last + "}";
    }
}
