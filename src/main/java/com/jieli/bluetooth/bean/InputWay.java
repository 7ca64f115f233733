package com.jieli.bluetooth.bean;

/**
 * inputWay 1 = voice; funCode 0 = save to a file, 1 = decode as a stream.
 */
public class InputWay {
    private int inputWay;
    private int funCode;

    public int getInputWay() {
        return inputWay;
    }

    public void setInputWay(int inputWay) {
        this.inputWay = inputWay;
    }

    public int getFunCode() {
        return funCode;
    }

    public void setFunCode(int funCode) {
        this.funCode = funCode;
    }
}
