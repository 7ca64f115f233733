/*
 * Assembles the parts of the Turing engine and picks a skill handler for each semantic result. It
 * keeps the recognizer passed in and builds the Turing TTS from the license. onHandler unwraps the
 * ApiResult carried in a DomainResult and maps its numeric code to an ApiCode. It then hands the
 * same DomainResult and listener to a handler created fresh for that call, so handlers keep no
 * state between results.
 */
package com.jieli.JLTuringAi;

import android.content.Context;

import com.jieli.JLTuringAi.api.ApiCode;
import com.jieli.JLTuringAi.api.impl.AlarmImpl;
import com.jieli.JLTuringAi.api.impl.AnimalSoundImpl;
import com.jieli.JLTuringAi.api.impl.DefaultImpl;
import com.jieli.JLTuringAi.api.impl.FaqImpl;
import com.jieli.JLTuringAi.api.impl.InstrumentSoundImpl;
import com.jieli.JLTuringAi.api.impl.MusicImpl;
import com.jieli.JLTuringAi.api.impl.NatureSoundImpl;
import com.jieli.JLTuringAi.api.impl.PoemImpl;
import com.jieli.JLTuringAi.api.impl.StoryImpl;
import com.jieli.JLTuringAi.api.json.ApiResult;
import com.jieli.JLTuringAi.tts.TuringTtsActionImpl;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.interfaces.INluHandler;
import com.jieli.jlAI.interfaces.asr.AsrAction;
import com.jieli.jlAI.interfaces.tts.TtsAction;

/**
 * 图灵引擎的组成：识别(外部传入)、图灵TTS，以及按技能代码(ApiCode)选择的技能处理
 */
public class SpeechAiFactory {
    private Context mContext;
    private AsrAction mAsrAction;
    private TtsAction mTtsAction;

    /**
     * The license goes only to the TTS implementation; the recognizer is used as given and is not
     * initialized here.
     */
    public SpeechAiFactory(Context context, AsrAction asrAction, String license) {
        mContext = context;
        mAsrAction = asrAction;
        mTtsAction = new TuringTtsActionImpl(license);
    }

    public AsrAction getAsrAction() {
        return mAsrAction;
    }

    public TtsAction getTtsAction() {
        return mTtsAction;
    }

    /**
     * 技能处理，结果由listener回调一次
     *
     * @param domainResult object为ApiResult
     */
    public void onHandler(DomainResult domainResult, INluHandler.HandlerResultListener listener) {
        // The object must be an ApiResult; any other type fails the cast before a handler is
        // chosen.
        getHandler((ApiResult) domainResult.getObject()).onHandler(domainResult, listener);
    }

    private INluHandler<DomainResult> getHandler(ApiResult apiResult) {
        ApiCode code = ApiCode.getSdkCode(apiResult.getCode());
        // 歌曲、故事以外的技能都要读取参数，没有参数时按默认处理
        if (code == null || (apiResult.getDomain() == null && code != ApiCode.MUSIC && code != ApiCode.STORY)) {
            // Example: a poem code with a null domain lands here, while a music code with a null
            // domain still reaches MusicImpl; an unknown code maps to null and also lands here.
            return new DefaultImpl();
        }
        switch (code) {
            case MUSIC:
                return new MusicImpl();
            case STORY:
                return new StoryImpl();
            case POEM:
                return new PoemImpl();
            case ALARM:
                return new AlarmImpl(mContext);
            case ANIMAL_SOUND:
                return new AnimalSoundImpl();
            case NATURE_SOUND:
                return new NatureSoundImpl();
            case INSTRUMENT_SOUND:
                return new InstrumentSoundImpl();
            case FAQ:
                return new FaqImpl();
            default:
                return new DefaultImpl();
        }
    }
}
