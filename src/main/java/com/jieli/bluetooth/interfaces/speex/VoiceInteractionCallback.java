/*
 * Declares voice-input events: start, end and cancel with their InputWay, leaving chat mode, and
 * received Speex bytes.
 */
package com.jieli.bluetooth.interfaces.speex;

import com.jieli.bluetooth.bean.InputWay;

public interface VoiceInteractionCallback {

    void onStartInput(InputWay inputWay);

    void onEndInput(InputWay inputWay);

    void onCancelInput(InputWay inputWay);

    void onExitChatMode();

    void onSpeexDataReceive(byte[] data);
}
