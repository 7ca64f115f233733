/*
 * An immutable progress report for a Speex job, passed to OnSpeexListener. The constructor fixes
 * all four values, and toString prints them for logs.
 */
package com.jieli.jlspeex.utils;

/**
 * state -1 error, 1 started, 2 ended; result 1 = done; content the output path or a message.
 */
public class SpeexState {
    private final int state;
    private final int result;
    private final int errCode;
    private final String content;

    public SpeexState(int state, int result, int errCode, String content) {
        this.state = state;
        this.result = result;
        this.errCode = errCode;
        this.content = content;
    }

    public int getState() {
        return state;
    }

    public int getResult() {
        return result;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        // content is printed inside single quotes, so a null content appears as 'null'.
        return "SpeexState{state=" + state + ", result=" + result + ", errCode=" + errCode + ", content='" + content + "'}";
    }
}
