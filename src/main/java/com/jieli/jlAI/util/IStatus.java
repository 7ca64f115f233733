package com.jieli.jlAI.util;

/**
 * AI引擎状态码
 */
public interface IStatus {
    int STATUS_RECORD_START = 1; // 开始录音
    int STATUS_SPEECH_START = 3; // 开始说话
    int STATUS_RECOGNIZED = 6; // 识别结束
    int STATUS_RECORD_END = 10; // 录音结束
    int STATUS_ASR_ERROR = 13; // 识别错误
    int STATUS_SYNTHESIZE_FINISH = 8001; // 合成完成
    int STATUS_SPEECH_BEGIN = 8233; // 开始播放
    int STATUS_SPEECH_END = 8234; // 播放结束
}
