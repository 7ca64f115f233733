/*
 * Turns Deepbrain command data into SpeechAiResult objects. onHandler looks up a handler by the
 * DomainResult's domain string in a map filled once in the constructor, and an unknown or null
 * domain goes to the chat handler. Every handler casts the DomainResult's object to CommandData
 * and picks an instruction code. Each then calls the listener exactly once with a result built by
 * createResult, whose spoken text is the command's own text or a fallback set by that handler.
 */
package com.jieli.ai.deepbrain;

import android.content.Context;
import android.text.TextUtils;

import com.jieli.ai.deepbrain.internal.json.meta.response.CommandData;
import com.jieli.ai.deepbrain.internal.json.meta.response.LinkResource;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.JL_Album;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.impl.baidu.asr.BaiduAsrActionImpl;
import com.jieli.jlAI.impl.baidu.tts.BaiduTtsActionImpl;
import com.jieli.jlAI.interfaces.INluHandler;
import com.jieli.jlAI.interfaces.asr.AsrAction;
import com.jieli.jlAI.interfaces.tts.TtsAction;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Deepbrain技能工厂：按技能(functionCode)把应答的指令数据转换为SpeechAiResult。
 * music 歌曲列表(26)，story 故事专辑(45)，player 播放/暂停/上一首/下一首(0/4/5/6)，
 * volume 音量加/减/设置/静音(19/20/90/91)，app 打开应用(73)，weather 天气(58)，time 时间(59)，其余为聊天(56)
 */
public class SpeechAiFactory {
    private final AsrAction asrAction;
    private final TtsAction ttsAction;
    private final Map<String, INluHandler<DomainResult>> handlers = new HashMap<>();
    /**
     * Code 56 with an empty fallback: any domain without an entry is answered as chat with the
     * command's own text.
     */
    private final INluHandler<DomainResult> chatHandler = new TextHandler(56, "");

    public SpeechAiFactory(Context context) {
        // The default wiring uses Baidu recognition and Baidu TTS.
        this(context, new BaiduAsrActionImpl(), new BaiduTtsActionImpl());
    }

    public SpeechAiFactory(Context context, AsrAction asrAction, TtsAction ttsAction) {
        this.asrAction = asrAction;
        this.ttsAction = ttsAction;
        // Keys must match the domain strings set on incoming DomainResults; music and story share
        // one handler class and differ only in code and in whether the list is wrapped in an
        // album.
        handlers.put("music", new MediaHandler(26, false));
        handlers.put("story", new MediaHandler(45, true));
        handlers.put("player", new PlayerHandler());
        handlers.put("volume", new VolumeHandler());
        handlers.put("app", new AppHandler());
        handlers.put("weather", new TextHandler(58, "没有查到天气"));
        handlers.put("time", new TextHandler(59, "没有查到时间"));
    }

    public AsrAction getAsrAction() {
        return asrAction;
    }

    public TtsAction getTtsAction() {
        return ttsAction;
    }

    /**
     * @return false：识别文字由SpeechAiManager请求Deepbrain语义
     */
    public boolean isHandlerNluResult() {
        return false;
    }

    public void onHandler(DomainResult domainResult, INluHandler.HandlerResultListener listener) {
        // HashMap.get accepts a null key and returns null here, so a missing domain also falls
        // back to chat.
        INluHandler<DomainResult> handler = handlers.get(domainResult.getDomain());
        (handler == null ? chatHandler : handler).onHandler(domainResult, listener);
    }

    private static SpeechAiResult createResult(CommandData data, int code, Object object, String defaultText) {
        // The fallback applies when the command text is null or empty; for example, a weather
        // command with no text is spoken as "没有查到天气".
        SpeechAiResult result = new SpeechAiResult(1, 1, 0, TextUtils.isEmpty(data.getText()) ? defaultText : data.getText());
        // The code becomes the instruction, with object as its optional parameter.
        Instruction instruction = new Instruction(code);
        instruction.setObject(object);
        result.setInstruction(instruction);
        return result;
    }

    /**
     * 播报文字，播报完指令code
     */
    private static class TextHandler implements INluHandler<DomainResult> {
        private final int code;
        private final String defaultText;

        TextHandler(int code, String defaultText) {
            this.code = code;
            this.defaultText = defaultText;
        }

        @Override
        public void onHandler(DomainResult object, HandlerResultListener listener) {
            // Ignores resources and params; only the text and the fixed code reach the result.
            listener.onResult(createResult((CommandData) object.getObject(), code, null, defaultText));
        }
    }

    /**
     * 资源列表：歌曲为JL_Music列表，故事为专辑；没有资源时只播报
     */
    private static class MediaHandler implements INluHandler<DomainResult> {
        private final int code;
        private final boolean album;

        MediaHandler(int code, boolean album) {
            this.code = code;
            this.album = album;
        }

        @Override
        public void onHandler(DomainResult object, HandlerResultListener listener) {
            CommandData data = (CommandData) object.getObject();
            List<JL_Music> musics = new ArrayList<>();
            // Ids are the current time plus the list position; for example, a base of 1000 gives
            // 1000, 1001 and 1002, so ids are unique and ordered within one result.
            long baseId = new Date().getTime();
            // A null resource list is treated like an empty one.
            if (data.getLinkResources() != null) {
                for (LinkResource resource : data.getLinkResources()) {
                    JL_Music music = new JL_Music();
                    music.setId(baseId + musics.size());
                    music.setTitle(resource.getName());
                    music.setArtist(resource.getAuthor());
                    music.setUrl(resource.getUrl());
                    musics.add(music);
                }
            }
            // With nothing to play, the reply falls back to chat code 56, so no empty list is
            // attached.
            if (musics.isEmpty()) {
                listener.onResult(createResult(data, 56, null, "没有找到你想听的内容"));
                return;
            }
            // The fallback text names the first item and is used only when the command has no text
            // of its own.
            SpeechAiResult result = createResult(data, code, null, "好的，为你播放" + musics.get(0).getTitle());
            // Stories are wrapped in an album; songs are attached as the bare list.
            if (album) {
                JL_Album jlAlbum = new JL_Album();
                jlAlbum.setMusicList(musics);
                result.setObject(jlAlbum);
            } else {
                result.setObject(musics);
            }
            listener.onResult(result);
        }
    }

    /**
     * 播放控制：play 0，pause 4，prev 5，next 6
     */
    private static class PlayerHandler implements INluHandler<DomainResult> {
        @Override
        public void onHandler(DomainResult object, HandlerResultListener listener) {
            int code;
            // String.valueOf turns a null intent into "null", which reaches default instead of
            // making the switch on null throw.
            switch (String.valueOf(object.getIntent())) {
                case "play":
                    code = 0;
                    break;
                case "pause":
                    code = 4;
                    break;
                case "prev":
                    code = 5;
                    break;
                case "next":
                    code = 6;
                    break;
                default:
                    // Unknown intents are answered as chat with the command text or "好的".
                    code = 56;
                    break;
            }
            listener.onResult(createResult((CommandData) object.getObject(), code, null, "好的"));
        }
    }

    /**
     * 音量：up 19，down 20，set 90(参数value为百分比)，mute/unmute 91
     */
    private static class VolumeHandler implements INluHandler<DomainResult> {
        @Override
        public void onHandler(DomainResult object, HandlerResultListener listener) {
            CommandData data = (CommandData) object.getObject();
            // value is read for every intent but used only by set.
            String value = data.getParams() == null ? null : data.getParams().get("value");
            int code = 56;
            Object param = null;
            switch (String.valueOf(object.getIntent())) {
                case "up":
                    code = 19;
                    break;
                case "down":
                    code = 20;
                    break;
                case "set":
                    // Only one to three digits pass, so "-5", "50%" and "1000" stay chat 56; "150"
                    // passes and is capped to 100, and "007" becomes 7.
                    if (value != null && value.matches("\\d{1,3}")) {
                        code = 90;
                        param = Math.min(100, Integer.parseInt(value));
                    }
                    break;
                case "mute":
                    code = 91;
                    // mute and unmute share code 91; the Boolean parameter tells which one was
                    // asked for.
                    param = Boolean.TRUE;
                    break;
                case "unmute":
                    code = 91;
                    param = Boolean.FALSE;
                    break;
            }
            listener.onResult(createResult(data, code, param, "好的"));
        }
    }

    /**
     * 打开应用：open 73(参数name为应用名)，没有应用名时只播报
     */
    private static class AppHandler implements INluHandler<DomainResult> {
        @Override
        public void onHandler(DomainResult object, HandlerResultListener listener) {
            CommandData data = (CommandData) object.getObject();
            String name = data.getParams() == null ? null : data.getParams().get("name");
            // The name is passed as the parameter even when empty, and only the code changes: name
            // "camera" gives 73, no name gives 56.
            listener.onResult(createResult(data, TextUtils.isEmpty(name) ? 56 : 73, name, "好的"));
        }
    }
}
