/*
 * Turns a music-domain result from speech understanding into a SpeechAiResult for the listener. A
 * play request with a track URL is handed to Apputil.searchMusicOrStory along with the recognized
 * text and the listener, and this method returns without reporting it itself. Every other operate
 * state gets a fixed message, usually with an Instruction, and is reported once through
 * listener.onResult at the end.
 */
package com.jieli.JLTuringAi.api.impl;

import android.text.TextUtils;

import com.jieli.JLTuringAi.api.json.ApiResult;
import com.jieli.JLTuringAi.api.json.Music;
import com.jieli.JLTuringAi.utils.Apputil;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;

/**
 * 音乐操作实现
 */
public class MusicImpl implements INluHandler<DomainResult> {
    private String tag=getClass().getSimpleName();
    @Override
    public void onHandler(DomainResult domainResult, HandlerResultListener listener) {
        // Both casts throw ClassCastException if the domain result carries another object type or
        // the domain is not a Music.
        ApiResult object=(ApiResult)domainResult.getObject();
        Music music=(Music)object.getDomain();
        // Built before the switch so every branch fills the same result, which already carries the
        // API's code.
        SpeechAiResult speechAiResult=new SpeechAiResult(1, 1,
                object.getCode());
        String msg;
        switch (object.getOperateState()){
            case 1000:
            case 1100:
            case 1101:
                // A play request whose Music has no URL is not searched; it is reported with the
                // API's exception text as message and instruction 56.
                if(TextUtils.isEmpty(music.getUrl())){
                    msg=object.getException();
                    speechAiResult.setMessage(msg);
                    speechAiResult.setInstruction(new Instruction(56));
                }else {
                    // Server TTS text wins; when it is empty the message comes from the track
                    // name, e.g. name "小星星" gives "准备播放音乐小星星".
                    msg=TextUtils.isEmpty(object.getTts())?"准备播放音乐"+music.getName():object.getTts();
                    speechAiResult.setMessage(msg);
                    Apputil.searchMusicOrStory(Apputil.coverToJlMusic(music),object.getAsr(),speechAiResult,listener);
                    // Returning here skips the onResult call below, so on this path the listener
                    // is notified only through searchMusicOrStory.
                    return;
                }
                break;
            case 1200:
            case 2002:
                speechAiResult.setMessage("暂停");
                Instruction instruction=new Instruction(4);
                speechAiResult.setInstruction(instruction);
                break;
            case 1300:
                speechAiResult.setMessage("播放");
                speechAiResult.setInstruction(new Instruction(0));
                break;
            case 2005:
                speechAiResult.setMessage("播放上一曲");
                speechAiResult.setInstruction(new Instruction(5));
                break;
            case 2006:
                speechAiResult.setMessage("播放下一曲");
                speechAiResult.setInstruction(new Instruction(6));
                break;
            case 3001:
                speechAiResult.setMessage("随机播放");
                speechAiResult.setInstruction(new Instruction(89));
                break;
            case 3003:
                speechAiResult.setMessage("列表循环");
                speechAiResult.setInstruction(new Instruction(85));
                break;
            case 3002:
                speechAiResult.setMessage("单曲循环");
                speechAiResult.setInstruction(new Instruction(86));
                break;
            default:
                // Unrecognised states report this message with no instruction set.
                speechAiResult.setMessage("未知指令");
                break;
        }
        listener.onResult(speechAiResult);
    }
}
