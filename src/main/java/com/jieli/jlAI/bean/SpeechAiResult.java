/*
 * Carries the outcome of AI processing: type, result flag, code, spoken message, an optional
 * follow-up Instruction and an untyped payload. The constructors fill type, result and code, and
 * one of them also fills the message; everything else is set afterwards. type has only a setter,
 * so outside the class it shows only through toString.
 */
package com.jieli.jlAI.bean;

/**
 * AI处理结果：result 1 成功；type 1 语义结果，5 系统结果；message 为播报内容
 */
public class SpeechAiResult {
    private int type;
    private int result;
    private int code;
    private String message;
    /**
     * Null until it is set, so readers have to handle a result that carries no instruction.
     */
    private Instruction instruction;
    private Object object;

    public SpeechAiResult() {
    }

    /**
     * The arguments go in the order type, result, code. All three are ints, so swapping them still
     * compiles.
     */
    public SpeechAiResult(int type, int result, int code) {
        this.type = type;
        this.result = result;
        this.code = code;
    }

    /**
     * Same as the three-argument form, with the text to speak added.
     */
    public SpeechAiResult(int type, int result, int code, String message) {
        this(type, result, code);
        this.message = message;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Instruction getInstruction() {
        return instruction;
    }

    public void setInstruction(Instruction instruction) {
        this.instruction = instruction;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return "SpeechAiResult{type=" + type + ", result=" + result + ", code=" + code + ", message='" + message
                + "', instruction=" + instruction + ", object=" + object + "}";
    }
}
