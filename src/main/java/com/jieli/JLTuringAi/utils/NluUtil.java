/*
 * Turns the JSON text of two kinds of NLU reply into NluResult objects that keep the raw text next
 * to a typed parse result. parseAiWifiNluResult finds a code number with a regex, picks a Gson
 * target type from it and deserializes the whole text. parseApiNluResult walks the first behaviors
 * entry with org.json and fills an ApiResult field by field. It then remaps some codes through
 * convertSdkCode and deserializes the intent parameters into a domain class chosen by the final
 * code. Gson and org.json failures are caught and printed, and the compiled regex is cached in a
 * static field that every caller shares.
 */
package com.jieli.JLTuringAi.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jieli.JLTuringAi.api.ApiCode;
import com.jieli.JLTuringAi.api.json.Alarm;
import com.jieli.JLTuringAi.api.json.AlnimalSound;
import com.jieli.JLTuringAi.api.json.ApiResult;
import com.jieli.JLTuringAi.api.json.Dance;
import com.jieli.JLTuringAi.api.json.Faq;
import com.jieli.JLTuringAi.api.json.InstrumentSound;
import com.jieli.JLTuringAi.api.json.Music;
import com.jieli.JLTuringAi.api.json.NatureSound;
import com.jieli.JLTuringAi.api.json.Phone;
import com.jieli.JLTuringAi.api.json.Poem;
import com.jieli.JLTuringAi.api.json.RobotMotton;
import com.jieli.JLTuringAi.api.json.Setting;
import com.jieli.JLTuringAi.api.json.Story;
import com.jieli.JLTuringAi.api.json.Time;
import com.jieli.JLTuringAi.api.json.Translation;
import com.jieli.JLTuringAi.api.json.Weather;
import com.jieli.JLTuringAi.wifi.asr.AIWifiCode;
import com.jieli.JLTuringAi.wifi.json.AIWifiResult;
import com.jieli.JLTuringAi.wifi.json.AlarmFunc;
import com.jieli.JLTuringAi.wifi.json.AnimalSoundFunc;
import com.jieli.JLTuringAi.wifi.json.FAQFucn;
import com.jieli.JLTuringAi.wifi.json.InteractivityFunc;
import com.jieli.JLTuringAi.wifi.json.MotionFunc;
import com.jieli.JLTuringAi.wifi.json.MusicFunc;
import com.jieli.JLTuringAi.wifi.json.OnlyUrlFunc;
import com.jieli.JLTuringAi.wifi.json.PhoneFunc;
import com.jieli.JLTuringAi.wifi.json.PoemFunc;
import com.jieli.JLTuringAi.wifi.json.ScreenFunc;
import com.jieli.JLTuringAi.wifi.json.StartAppFunc;
import com.jieli.JLTuringAi.wifi.json.StoryFunc;
import com.jieli.JLTuringAi.wifi.json.VolumeFunc;
import com.jieli.jlAI.bean.NluResult;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class NluUtil {

    /**
     * Compiled on first use by parseAiWifiNluResult and reused after that; because the field is
     * public, other code can also replace it.
     */
    public static Pattern pattern = null;
    /**
     * A null or empty json gives an NluResult with only the original text set. A parse result is
     * stored only when the regex finds a code.
     */
    public static NluResult parseAiWifiNluResult(String json){
        NluResult nluResult = new NluResult<AIWifiResult>();
        nluResult.setOriginalJson(json);
        if(json != null && json.length() != 0){
            if(pattern == null) {
                // Matches the first "code": key anywhere in the text, including a nested one, and
                // captures the first run of digits before the next comma, whether or not it is
                // quoted. Example: "code":"42", captures 42.
                pattern = Pattern.compile("\"code\":.*?(\\d+).*?,");
            }
            Matcher matcher = pattern.matcher(json);
            AIWifiResult result = null;
            if (matcher.find()) {
                String codeStr = matcher.group(1);
                Type type;
                int code = Integer.valueOf(codeStr);
                // Each AIWifiCode constant picks the generic argument Gson uses for the payload;
                // GUESS_SOUND, INSTRUMENT_SOUND and NATURE_SOUND all share OnlyUrlFunc. A code
                // that matches none of them falls back to the raw AIWifiResult, which leaves the
                // payload untyped.
                if (AIWifiCode.ANIMAL_SOUND.is(code)) {
                    // A TypeToken subclass keeps the full generic type, which a plain class
                    // literal would lose through erasure.
                    type = new TypeToken<AIWifiResult<AnimalSoundFunc>>() {
                    }.getType();
                } else if (AIWifiCode.GUESS_SOUND.is(code)){
                    type = new TypeToken<AIWifiResult<OnlyUrlFunc>>() {
                    }.getType();
                }
                else if (AIWifiCode.INTERACTIVITY.is(code))
                    type = new TypeToken<AIWifiResult<InteractivityFunc>>() {
                    }.getType();
                else if (AIWifiCode.ROBOT_MOTION.is(code))
                    type = new TypeToken<AIWifiResult<MotionFunc>>() {
                    }.getType();
                else if (AIWifiCode.MUSIC.is(code))
                    type = new TypeToken<AIWifiResult<MusicFunc>>() {
                    }.getType();
                else if (AIWifiCode.PHONE.is(code))
                    type = new TypeToken<AIWifiResult<PhoneFunc>>() {
                    }.getType();
                else if (AIWifiCode.POEM.is(code))
                    type = new TypeToken<AIWifiResult<PoemFunc>>() {
                    }.getType();
                else if (AIWifiCode.INSTRUMENT_SOUND.is(code))
                    type = new TypeToken<AIWifiResult<OnlyUrlFunc>>() {
                }.getType();
                else if (AIWifiCode.NATURE_SOUND.is(code))
                    type = new TypeToken<AIWifiResult<OnlyUrlFunc>>() {
                }.getType();
                else if (AIWifiCode.SCREEN.is(code))
                    type = new TypeToken<AIWifiResult<ScreenFunc>>() {
                }.getType();
                else if (AIWifiCode.START_APP.is(code))
                    type = new TypeToken<AIWifiResult<StartAppFunc>>() {
                }.getType();
                else if (AIWifiCode.STORY.is(code))
                    type = new TypeToken<AIWifiResult<StoryFunc>>() {
                }.getType();
                else if (AIWifiCode.ALARM.is(code))
                    type = new TypeToken<AIWifiResult<AlarmFunc>>() {
                }.getType();
                else if (AIWifiCode.VOLUME.is(code))
                    type = new TypeToken<AIWifiResult<VolumeFunc>>() {
                }.getType();
                else if (AIWifiCode.FAQ.is(code))
                    type = new TypeToken<AIWifiResult<FAQFucn>>() {
                }.getType();
                else
                    type = new TypeToken<AIWifiResult>() {
                    }.getType();

                Gson gson = new Gson();
                try {
                    // If Gson fails, the error is printed and result stays null, and that null is
                    // still stored below.
                    result = gson.fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                nluResult.setParseResult(result);
            }
        }
        return nluResult;
    }

    /**
     * key is the recognized text and is stored as the asr. The method reads intent.code and
     * intent.appKey from behaviors[0], which must be present, plus optional fields. A missing
     * required key throws JSONException into the catch below, so the ApiResult keeps whatever was
     * set before the failure and is still returned.
     */
    public static NluResult parseApiNluResult(String json, String key){
        NluResult nluResult = new NluResult<ApiResult>();
        nluResult.setOriginalJson(json);
        if(json != null && json.length() != 0){
            ApiResult sdkResult = new ApiResult();
            sdkResult.setAsr(key);

            String entities = "";
            try {
                JSONObject object = new JSONObject(json).getJSONArray("behaviors").getJSONObject(0);
                JSONObject textJsonObject =null;
                sdkResult.setCode(object.getJSONObject("intent").getInt("code"));
                sdkResult.setAppKey(object.getJSONObject("intent").getString("appKey"));
                // getString on the intent object gives its JSON text, so contains is a plain text
                // search for the key before getInt reads it.
                if(object.getString("intent").contains("operateState")){
                    sdkResult.setOperateState(object.getJSONObject("intent").getInt("operateState"));
                }

                // This tests the whole behavior text. When it matches and results[0].values exists,
                // its text becomes the tts. Otherwise textJsonObject stays null, which the FAQ
                // branch checks.
                if(object.toString().contains("text")){
                    JSONArray results = object.optJSONArray("results");
                    textJsonObject = results == null || results.optJSONObject(0) == null ? null : results.getJSONObject(0).optJSONObject("values");

                    sdkResult.setTts(textJsonObject == null ? null : textJsonObject.optString("text", null));
                }
                // Uses the same text search; when parameters is absent, entities keeps its empty
                // default.
                if(object.getString("intent").contains("parameters")){
                    entities = object.getJSONObject("intent").getString("parameters");
                }

                // emotion.answerEmotionId and exception are read when present.
                sdkResult.setEmotion(object.optJSONObject("emotion") == null ? 0 : object.getJSONObject("emotion").optInt("answerEmotionId"));
                sdkResult.setException(object.optString("exception", null));

                // convertSdkCode rewrites the code on sdkResult itself, so the stored code is the
                // remapped one too.
                int code = convertSdkCode(sdkResult).getCode();
                Gson gson = new Gson();
                // Only branches that have a matching JSON class set a domain. The empty branches,
                // such as battery, photo or chat, leave the domain unset.
                if(ApiCode.MUSIC.is(code)){

                    // An empty duration becomes 0 and an empty id becomes the clock's low 20 bits,
                    // so these numeric fields get numbers instead of empty strings. Example: a
                    // clock value whose low 20 bits are 0x12345 gives "id":74565. The value always
                    // falls between 0 and 1048575.
                    long t = new Date().getTime()&0xFFFFF;
                    entities = entities.replace("\"duration\":\"\"","\"duration\":0")
                            .replace("\"id\":\"\"","\"id\":"+t);
                    sdkResult.setDomain(gson.fromJson(entities,Music.class));
                }else if(ApiCode.ANIMAL_SOUND.is(code)){
                    sdkResult.setDomain(gson.fromJson(entities, AlnimalSound.class));
                }else if(ApiCode.NATURE_SOUND.is(code)){
                    sdkResult.setDomain(gson.fromJson(entities, NatureSound.class));
                }else if(ApiCode.INSTRUMENT_SOUND.is(code)){
                    sdkResult.setDomain(gson.fromJson(entities,InstrumentSound.class));
                }else if(ApiCode.SETTING.is(code)){
                    sdkResult.setDomain(gson.fromJson(entities,Setting.class));
                }else if(ApiCode.PHONE.is(code)){
                    sdkResult.setDomain(gson.fromJson(entities,Phone.class));
                }else if(ApiCode.BATTERY.is(code)){
                }else if(ApiCode.ALARM.is(code)){
                    sdkResult.setDomain(gson.fromJson(entities,Alarm.class));
                }else if(ApiCode.ROBOT_MOTION.is(code)){
                    sdkResult.setDomain(gson.fromJson(entities, RobotMotton.class));
                }else if(ApiCode.DANCE.is(code)){
                    sdkResult.setDomain(gson.fromJson(entities, Dance.class));
                }else if(ApiCode.BATTERY.is(code)){
                }else if(ApiCode.TAKE_PHOTO.is(code)){
                }else if(ApiCode.ALL_WHY.is(code)){
                }else if(ApiCode.STORY.is(code)){
                    // Story entities get the same empty-duration and empty-id replacement as
                    // music.
                    long t = new Date().getTime()&0xFFFFF;
                    entities = entities.replace("\"duration\":\"\"","\"duration\":0")
                            .replace("\"id\":\"\"","\"id\":"+t);
                    sdkResult.setDomain(gson.fromJson(entities, Story.class));
                }else if(ApiCode.WIKI.is(code)){
                }else if(ApiCode.POEM.is(code)){
                    sdkResult.setDomain(gson.fromJson(entities, Poem.class));
                }else if(ApiCode.TRANSLATION.is(code)){
                    sdkResult.setDomain(gson.fromJson(entities, Translation.class));
                }else if(ApiCode.CALCULATOR.is(code)){
                }else if(ApiCode.ENGLISH_CONVERSATION.is(code)){
                }else if(ApiCode.WEATHER.is(code)){
                    sdkResult.setDomain(gson.fromJson(entities, Weather.class));
                }else if(ApiCode.CALENDAR.is(code)){
                    sdkResult.setDomain(gson.fromJson(entities, Time.class));
                }else if(ApiCode.GUESS_SOUND.is(code)){
                }else if(ApiCode.CHAT.is(code)){
                }else if(ApiCode.DOGGEREL.is(code)){
                }else if(ApiCode.TONGUE_TEISTER.is(code)){
                }else if(ApiCode.BRAIN_TEASERS.is(code)){
                }else if(ApiCode.JOKE.is(code)){
                }else if(ApiCode.TIP.is(code)){
                }else if(ApiCode.INTERACTIVITY.is(code)){
                }else if(ApiCode.FAQ.is(code)){
                    // FAQ takes its domain from results[0].values rather than from the parameters,
                    // and only when the text test above found that object.
                    if(textJsonObject != null) {
                        sdkResult.setDomain(gson.fromJson(textJsonObject.toString(), Faq.class));
                    }
                }
            } catch (Exception e) {
                // Any parse error is printed, and the partly filled ApiResult is still attached
                // below.
                e.printStackTrace();
            }
            nluResult.setParseResult(sdkResult);
        }
        return nluResult;
    }

    /**
     * Narrows two general codes: 900110 by operateState and 100000 by appKey. A state or key that
     * is not listed leaves the code unchanged. Example: code 900110 with operateState 1030 becomes
     * ApiCode.BATTERY's code.
     */
    private static ApiResult convertSdkCode(ApiResult result){

        int code = result.getCode();
        if(result.getCode() == 900110){
            switch (result.getOperateState()){
                case 1010 :
                case 1011 :
                    //转化为设置
                    result.setCode(ApiCode.SETTING.getCode());break;
                case 1021 :
                case 1022 :
                    //转化为设置
                    result.setCode(ApiCode.SETTING.getCode());break;
                case 1030 :
                    //转化为电池查询
                    result.setCode(ApiCode.BATTERY.getCode());break;
            }
        }else if(result.getCode() == 100000){
            // A switch on a String compares with equals, so the app key must match exactly, case
            // included.
            switch (result.getAppKey()){
                case "os.sys.chat":
                    result.setCode(ApiCode.CHAT.getCode());break;
                case "os.sys.activeAsk":
                    result.setCode(ApiCode.INTERACTIVITY.getCode());break;
                case "os.sys.greet":
                    result.setCode(ApiCode.TIP.getCode());break;
            }
        }
        return result;
    }

}
