/*
 * Fallback handler that forwards any AIWifiResult as a reply. It sets the TTS as the message and
 * attaches the whole result object. The instruction comes from generateInstruction, a public
 * static lookup from the result's category code to an instruction code. That lookup reads the
 * domain only to pick between two codes for volume and screen.
 */
package com.jieli.JLTuringAi.wifi.impl;

import android.support.annotation.Nullable;

import com.jieli.JLTuringAi.wifi.asr.AIWifiCode;
import com.jieli.JLTuringAi.wifi.json.AIWifiResult;
import com.jieli.JLTuringAi.wifi.json.AlarmFunc;
import com.jieli.JLTuringAi.wifi.json.AnimalSoundFunc;
import com.jieli.JLTuringAi.wifi.json.MusicFunc;
import com.jieli.JLTuringAi.wifi.json.OnlyUrlFunc;
import com.jieli.JLTuringAi.wifi.json.PhoneFunc;
import com.jieli.JLTuringAi.wifi.json.PoemFunc;
import com.jieli.JLTuringAi.wifi.json.ScreenFunc;
import com.jieli.JLTuringAi.wifi.json.StoryFunc;
import com.jieli.JLTuringAi.wifi.json.VolumeFunc;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;
import com.jieli.jlAI.util.Debug;

public class DefaultImpl implements INluHandler<DomainResult> {
    @Override
    public void onHandler(DomainResult object, HandlerResultListener listener) {
        // When the payload is not an AIWifiResult, the method logs and returns without ever
        // calling the listener.
        if (!(object.getObject() instanceof AIWifiResult)) {
            Debug.e("DefaultImpl", "DefaultImpl handleDomainResult DomainResult.getObject is not AiWifiResult object.");
            return;
        }
        SpeechAiResult result = new SpeechAiResult();
        AIWifiResult aiWifiResult = (AIWifiResult) object.getObject();
        result.setResult(1);
        result.setCode(aiWifiResult.getCode());
        result.setType(1);
        result.setMessage(aiWifiResult.getTts());
        // The whole AIWifiResult is attached, so a consumer can read its domain directly.
        result.setObject(aiWifiResult);
        // This can be null for codes above 40000, and null is then set as the instruction.
        Instruction instruction = generateInstruction(aiWifiResult);
        result.setInstruction(instruction);
        listener.onResult(result);
    }

    /**
     * 通过语音识别结果获取对应的任务类型，结果码大于 40000 时返回 null。
     */
    @Nullable
    public static Instruction generateInstruction(AIWifiResult aiWifiResult) {
        // The branches are tested in order and the first match wins. Any code above 40000 returns
        // null, so 40001 gives null while 40000 goes on to the category checks. A code that
        // matches no category returns an Instruction whose code was never set.
        int code = aiWifiResult.getCode();
        Instruction instruction = new Instruction();
        if (code > 40000) {
            instruction = null;
        } else if (AIWifiCode.CHAT.is(code)) {
            instruction.setCode(56);
        } else if (AIWifiCode.SLEEP.is(code)) {
            instruction.setCode(57);
        } else if (AIWifiCode.VOLUME.is(code)) {
            // The domain must be a VolumeFunc; operate 1 gives 19 and any other value gives 20.
            VolumeFunc volume = (VolumeFunc) aiWifiResult.getDomain();
            if (volume.getOperate() == 1) {
                instruction.setCode(19);
            } else {
                instruction.setCode(20);
            }
        } else if (AIWifiCode.WEATHER.is(code)) {
            instruction.setCode(58);
        } else if (AIWifiCode.CALENDAR.is(code)) {
            instruction.setCode(59);
        } else if (AIWifiCode.CALCULATOR.is(code)) {
            instruction.setCode(60);
        } else if (AIWifiCode.MUSIC.is(code)) {
            // This cast runs even though only the constant code is used, so a domain of another
            // type throws ClassCastException here. The same holds for the story, poem, animal,
            // phone, guess-sound and alarm branches.
            MusicFunc musicFunc = (MusicFunc) aiWifiResult.getDomain();
            instruction.setCode(31);
        } else if (AIWifiCode.STORY.is(code)) {
            StoryFunc storyFunc = (StoryFunc) aiWifiResult.getDomain();
            instruction.setCode(45);
        } else if (AIWifiCode.POEM.is(code)) {
            PoemFunc poemFunc = (PoemFunc) aiWifiResult.getDomain();
            instruction.setCode(61);
        } else if (AIWifiCode.ANIMAL_SOUND.is(code)) {
            AnimalSoundFunc animalSound = (AnimalSoundFunc) aiWifiResult.getDomain();
            instruction.setCode(62);
        } else if (AIWifiCode.WIKI.is(code)) {
            instruction.setCode(65);
        } else if (AIWifiCode.PHONE.is(code)) {
            PhoneFunc phoneFunc = (PhoneFunc) aiWifiResult.getDomain();
            instruction.setCode(66);
        } else if (AIWifiCode.GUESS_SOUND.is(code)) {
            OnlyUrlFunc onlyUrlFunc = (OnlyUrlFunc) aiWifiResult.getDomain();
            // GUESS_SOUND shares 62 with ANIMAL_SOUND.
            instruction.setCode(62);
        } else if (AIWifiCode.TRANSLATION.is(code)) {
            instruction.setCode(68);
        } else if (AIWifiCode.DANCE.is(code)) {
            instruction.setCode(69);
        } else if (AIWifiCode.ENGLISH_CONVERSATION.is(code)) {
            // -1 is returned for ENGLISH_CONVERSATION, ROBOT_MOTION, FAQ, INTERACTIVITY and TIP.
            instruction.setCode(-1);
        } else if (AIWifiCode.INSTRUMENT_SOUND.is(code)) {
            instruction.setCode(63);
        } else if (AIWifiCode.NATURE_SOUND.is(code)) {
            instruction.setCode(64);
        } else if (AIWifiCode.SCREEN.is(code)) {
            ScreenFunc screenFunc = (ScreenFunc) aiWifiResult.getDomain();
            // Same pattern as volume: operate 1 gives 70 and anything else gives 71.
            if (screenFunc.getOperate() == 1) {
                instruction.setCode(70);
            } else {
                instruction.setCode(71);
            }
        } else if (AIWifiCode.BATTERY.is(code)) {
            instruction.setCode(72);
        } else if (AIWifiCode.ROBOT_MOTION.is(code)) {
            instruction.setCode(-1);
        } else if (AIWifiCode.TAKE_PHOTO.is(code)) {
            instruction.setCode(67);
        } else if (AIWifiCode.ALARM.is(code)) {
            AlarmFunc alarmFunc = (AlarmFunc) aiWifiResult.getDomain();
            instruction.setCode(54);
        } else if (AIWifiCode.START_APP.is(code)) {
            instruction.setCode(73);
        } else if (AIWifiCode.FAQ.is(code)) {
            instruction.setCode(-1);
        } else if (AIWifiCode.INTERACTIVITY.is(code)) {
            instruction.setCode(-1);
        } else if (AIWifiCode.TIP.is(code)) {
            instruction.setCode(-1);
        }
        return instruction;
    }

}
