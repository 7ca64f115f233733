/*
 * Carries a speech recognition or synthesis error. The type, code and message come from the
 * constructor or setters, and the description can only be set afterwards.
 */
package com.jieli.jlAI.bean;

/**
 * 语音识别/合成错误信息
 */
public class AISpeechError {
    /**
     * type has neither getter nor setter; only the three-argument constructor sets it, and only
     * toString shows it.
     */
    private int type;
    private int errorCode;
    private String errorMessage;
    /**
     * The description has no getter, so outside the class it shows up only through toString.
     */
    private String descMessage;

    public AISpeechError() {
    }

    public AISpeechError(int type, int errorCode, String errorMessage) {
        this.type = type;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setDescMessage(String descMessage) {
        this.descMessage = descMessage;
    }

    @Override
    public String toString() {
        return "AISpeechError{type=" + type + ", errorCode=" + errorCode + ", errorMessage='" + errorMessage
                + "', descMessage='" + descMessage + "'}";
    }
}
