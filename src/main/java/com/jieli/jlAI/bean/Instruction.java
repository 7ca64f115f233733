/*
 * Pairs an action code with an optional payload object. An Instruction built without a code
 * reports -1.
 */
package com.jieli.jlAI.bean;

/**
 * 播报完成后执行的指令
 */
public class Instruction {
    /**
     * 没有指令时为-1，0是"播放"
     */
    private int code = -1;
    /**
     * Untyped payload; nothing here checks that it fits the code.
     */
    private Object object;

    public Instruction() {
    }

    public Instruction(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return "Instruction{code=" + code + ", object=" + object + "}";
    }
}
