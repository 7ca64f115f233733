/*
 * Handles music commands by the domain's operate code. Search codes hand the reply to
 * Apputil.searchMusicOrStory, which delivers it to the listener. Control codes attach a fixed
 * instruction and reply directly. The message is the server TTS, or a "preparing to play" text
 * plus the title when the TTS is empty.
 */
package com.jieli.JLTuringAi.wifi.impl;

import android.text.TextUtils;

import com.jieli.JLTuringAi.utils.Apputil;
import com.jieli.JLTuringAi.wifi.json.AIWifiResult;
import com.jieli.JLTuringAi.wifi.json.MusicFunc;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;

public class MusicImpl implements INluHandler<DomainResult> {
    private String tag = "MusicImpl";

    @Override
    public void onHandler(DomainResult object, HandlerResultListener listener) {
        AIWifiResult result = (AIWifiResult) object.getObject();
        MusicFunc musicFunc = (MusicFunc) result.getDomain();
        String tts;
        if (TextUtils.isEmpty(result.getTts())) {
            // A null title is appended as the text "null".
            tts = "准备播放音乐" + musicFunc.getTitle();
        } else {
            tts = result.getTts();
        }

        // Built before the switch, so every branch shares the same code and message.
        SpeechAiResult speechAiResult = new SpeechAiResult(1, 1, result.getCode(), tts);

        // Codes 1000, 1100 and 1101 search. 1200 and 2002 give instruction 4, 1300 gives 0, 2005
        // gives 5 and 2006 gives 6. Any other code keeps no instruction and replaces the message.
        switch (musicFunc.getOperate()) {
            case 1000:
            case 1100:
            case 1101:
                // 结果由 searchMusicOrStory 交给 listener
                Apputil.searchMusicOrStory(Apputil.coverToJlMusic(musicFunc), result.getAsr(), speechAiResult, listener);
                // The return keeps the listener.onResult below from running, so the listener is
                // not called twice.
                return;
            case 1200:
            case 2002:
                speechAiResult.setInstruction(new Instruction(4));
                break;
            case 1300:
                speechAiResult.setInstruction(new Instruction(0));
                break;
            case 2005:
                speechAiResult.setInstruction(new Instruction(5));
                break;
            case 2006:
                speechAiResult.setInstruction(new Instruction(6));
                break;
            default:
                // This overwrites the TTS chosen earlier; no instruction is attached.
                speechAiResult.setMessage("未知指令");
                break;
        }
        listener.onResult(speechAiResult);
    }
}
