/*
 * Defines the integer reply codes a Turing speech service returns, each with a short description,
 * and the helpers that interpret them. Codes can be looked up by number or by description. Any
 * code from 40000 to 49999 counts as an error, and an error code can be folded into one of three
 * standard error numbers. Non-error codes are sorted into chat or command mode. IN_PROGRESS reuses
 * 40000, so lookups by number that stop at the first match resolve 40000 to HTTP_FAILED.
 */
package com.jieli.JLTuringAi.wifi.asr;

import android.util.Log;

import com.jieli.JLTuringAi.Code;

/**
 * String与Object代码类型
 */
public enum AIWifiCode implements Code {
    CHAT(20000, "普通聊天模式"),
    SLEEP(20001, "休眠控制 "),
    VOLUME(20002, "音量控制"),
    WEATHER(20003, "天气查询"),
    CALENDAR(20005, "日期时间查询"),
    CALCULATOR(20006, "计算器"),
    MUSIC(20007, "播音乐"),
    STORY(20008, "讲故事"),
    POEM(20009, "古诗词"),
    ANIMAL_SOUND(20011, "支持38种常见物叫声"),
    WIKI(20012, "百科知识"),
    PHONE(20013, "打电话"),
    GUESS_SOUND(20014, "猜叫声"),
    TRANSLATION(20015, "中英互译"),
    DANCE(20016, "跳舞"),
    ENGLISH_CONVERSATION(20018, "英文对话"),
    INSTRUMENT_SOUND(20019, "乐器声音"),
    NATURE_SOUND(20020, "大自然的声音"),
    SCREEN(20021, "屏幕亮度"),
    BATTERY(20022, "电量查询"),
    ROBOT_MOTION(20023, "运动控制"),
    TAKE_PHOTO(20024, "拍照"),
    ALARM(20025, "闹钟"),
    START_APP(20026, "打开应用"),
    FAQ(20027, "知识库"),
    INTERACTIVITY(29998, "主动交互"),
    TIP(29999, "提示语"),
    TFCARD(66666, "读取TF卡"),//读取TF卡内资源
    HTTP_FAILED(40000, "http請求失敗"),
    ERR(40001, "字段错误"),
    ILLEGAL(40002, "非法字段"),
    MISSING(40003, "字段为空或错误"),
    ASR_FAIL(40004, "语音解析失败"),
    TTS_FAIL(40005, "文本转语音失败"),
    NLP_FAIL(40006, "语义解析失败"),
    TOKEN_INVALID(40007, "无效token"),
    EXPIRED(40008, "过期"),
    INTERACTION_FAIL(40010, "主动交互语料不存在"),
    GREETING_FAIL(40011, "打招呼语料不存在"),
    FORBIDDEN(40012, "拒绝请求"),
    OUT_OF_LIMIT(40013, "拒绝请求"),
    UNKNOWN(49999, "未知错误"),
    IN_PROGRESS(40000,"正在进行流式识别");

    /**
     * Return values of chatOrCommand: 0 for chat replies and 1 for device commands.
     */
    public static final int CHAT_STATE = 0;//聊天模式
    public static final int COMMAND_STATE = 1;//命令模式

    /**
     * Package-private, so the static helpers compare it directly instead of calling getCode.
     */
    final int code;
    final String desc;

    AIWifiCode(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public boolean is(int code) {
        return this.code == code;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    /**
     * The range check uses the codes of HTTP_FAILED (40000) and UNKNOWN (49999) as inclusive
     * bounds. For example, 40013 is an error, while 29999 and 66666 (TFCARD) are not.
     */
    public static boolean isError(int code) {
        return code >= HTTP_FAILED.code && code <= UNKNOWN.code;
    }

    /**
     * int类型的Code转Object类型
     *
     * @param intCode Java中int代码类型
     * @return 返回Object代码类型，如果没有就返回UNKNOWN
     */
    public static AIWifiCode intCodeToObjCode(int intCode) {
        // values() iterates in declaration order, so a code shared by two constants returns the
        // earlier one, and 40000 yields HTTP_FAILED. Unmatched codes are logged and mapped to
        // UNKNOWN.
        for (AIWifiCode code : AIWifiCode.values()) {
            if (code.code == intCode) {
                return code;
            }
        }
        Log.e("Code", "intCodeToObjCode code: " + intCode + " unknown");
        return UNKNOWN;
    }

    /**
     * 从描述转换为对象
     *
     * @param descCode  String类型代码
     * @return 返回Object代码类型，如果没有就返回UNKNOWN
     */
    public static AIWifiCode stringToObjCode(String descCode) {
        // The match is exact and case-sensitive, so SLEEP matches only with its trailing space.
        // FORBIDDEN and OUT_OF_LIMIT share a description, so that text returns FORBIDDEN. A null
        // argument matches nothing and yields UNKNOWN.
        for (AIWifiCode code : AIWifiCode.values()) {
            if (code.desc.equals(descCode)) {
                return code;
            }
        }
        Log.e("Code", "stringToObjCode desc: " + descCode + " unknown");
        return UNKNOWN;
    }

    /**
     * 将语义代码转换为标准错误代码
     *
     * @param code int类型语义代码
     * @return 有对应的标准错误代码就返回，没有就返回code
     */
    public static int convertToStandardErrorCode(int code) {
        // Codes outside the error range pass through unchanged, e.g. 20007 stays 20007. Error
        // codes collapse to 60980, 60981 or 60982, e.g. 40007 gives 60981 and 40002 gives 60982.
        if (isError(code)) {
            int rspCode = -1;
            if (code == HTTP_FAILED.getCode()) {
                rspCode = 60980;
            } else if (code == ERR.getCode() || code == ILLEGAL.getCode() || code == MISSING.getCode()) {
                rspCode = 60982;
            } else if (code == ASR_FAIL.getCode() || code == TTS_FAIL.getCode() || code == NLP_FAIL.getCode()
                    || code == TOKEN_INVALID.getCode() || code == EXPIRED.getCode() || code == INTERACTION_FAIL.getCode() ||
                    code == GREETING_FAIL.getCode()) {
                rspCode = 60981;
            } else if (code == FORBIDDEN.getCode() || code == OUT_OF_LIMIT.getCode() || code == UNKNOWN.code){
                rspCode = 60980;
            } else if (code == IN_PROGRESS.getCode()){
                rspCode = 60980;
            }
            // An in-range code that no branch lists keeps the initial -1, e.g. 40009 returns -1.
            code = rspCode;
        }
        return code;
    }

    /**
     * 判断是普通聊天模式还是命令模式
     *
     * @param code  Java中int代码类型
     * @return 返回CHAT_STATE或COMMAND_STATE
     */
    public static int chatOrCommand(int code) {
        // Spoken-content codes map to CHAT_STATE and device-control codes to COMMAND_STATE, e.g.
        // 20013 (PHONE) gives 1.
        if (code == CHAT.code
                || code == MUSIC.code
                || code == WEATHER.code
                || code == CALENDAR.code
                || code == CALCULATOR.code
                || code == MUSIC.code
                || code == STORY.code
                || code == POEM.code
                || code == ANIMAL_SOUND.code
                || code == WIKI.code
                || code == GUESS_SOUND.code
                || code == TRANSLATION.code
                || code == ENGLISH_CONVERSATION.code
                || code == INSTRUMENT_SOUND.code
                || code == NATURE_SOUND.code
                || code == INTERACTIVITY.code
                || code == TIP.code) {
            return CHAT_STATE;
        } else if (code == SLEEP.code
                || code == VOLUME.code
                || code == PHONE.code
                || code == DANCE.code
                || code == SCREEN.code
                || code == BATTERY.code
                || code == ROBOT_MOTION.code
                || code == TAKE_PHOTO.code
                || code == ALARM.code
                || code == START_APP.code
                || code == FAQ.code) {
            return COMMAND_STATE;
        }
        // Any unlisted code, including error codes and TFCARD, falls back to chat mode, e.g. 40001
        // gives 0.
        return CHAT_STATE;
    }
}
