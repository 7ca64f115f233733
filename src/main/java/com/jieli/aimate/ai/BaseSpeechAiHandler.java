/*
 * Connects a speech AI engine to the app's chat log and audio playback, and forwards each
 * ISpeechAiFunc call to the wrapped engine. Recognized user text and every spoken reply are saved
 * as SpeechRecord entries. onSpeechAiResult stores each result in resultMap under the current
 * speakSeq and speaks its message with that id. When onSpeechStatus reports the end of speech for
 * that id, handlerAiResult runs the result's instruction. isPlay records whether media was playing
 * when pauseAudioPlay ran, so resumePlay can restore it, and speakTask holds the single pending
 * delayed speak.
 */
package com.jieli.aimate.ai;

import android.os.Bundle;
import android.text.TextUtils;

import com.jieli.aimate.bean.SpeechRecord;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.receivers.AlarmBroadcastReceiver;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.aimate.utils.RecordUtil;
import com.jieli.audio.media_player.Music;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.component.Logcat;
import com.jieli.component.audio.ShortAudioPlayer;
import com.jieli.component.utils.HandlerManager;
import com.jieli.component.utils.SystemUtil;
import com.jieli.jlAI.bean.AISpeechError;
import com.jieli.jlAI.bean.AsrResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.JL_Album;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.NluResult;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.ISpeechAiFunc;
import com.jieli.jlAI.interfaces.SpeechAiListener;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;
import com.jieli.jlAI.util.IStatus;
import com.jieli.jl_phone.JL_Phone;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * AI语音处理基类
 */

public abstract class BaseSpeechAiHandler implements SpeechAiListener, ISpeechAiFunc, IStatus {
    /**
     * Resolved from the runtime class, so methods inherited by a subclass log under the subclass
     * name.
     */
    protected String TAG = getClass().getSimpleName();
    private AlarmBroadcastReceiver alarmBroadcastReceiver;//闹钟广播接收器
    private ISpeechAiFunc mISpeechAiFunc; //AI操作接口
    /**
     * Filled in onSpeechAiResult and read in onSpeechStatus once speaking of that id ends; keys
     * are the decimal string of speakSeq.
     */
    private HashMap<String, SpeechAiResult> resultMap; //Key为播发ID，Value为识别结果的映射关系表
    protected String robotName; //机器人的名字
    /**
     * Set in pauseAudioPlay and cleared by resumePlay and by the pause instructions, so it spans
     * the time from recording start until the reply has been handled.
     */
    private boolean isPlay = false;
    /**
     * Advanced once per spoken reply; its value becomes the TTS id that onSpeechStatus later
     * matches against resultMap.
     */
    public int speakSeq = 0; //播发流水号
    /**
     * Only the latest delayed speak is kept; speakText and stopTts remove it from the main handler
     * before it runs.
     */
    private SpeakTask speakTask;
    /**
     * Both reserved ids sit at the top of the int range, far from the counter values, and
     * onSpeechStatus only resumes playback when either finishes.
     */
    public static final int ALARM_SPEAK_ID = Integer.MAX_VALUE; //闹钟播放语音ID
    public static final int ERROR_NOTIFY_ID = Integer.MAX_VALUE - 1; //错误通知ID
    private static final int ROLE_ROBOT = 0; //角色，机器人
    private static final int ROLE_USER = 1; //角色，用户

    /**
     * The alarm receiver is registered inside the constructor, so alarm callbacks can arrive as
     * soon as the object exists.
     */
    public BaseSpeechAiHandler(ISpeechAiFunc mISpeechAiFunc, String name) {
        this.mISpeechAiFunc = mISpeechAiFunc;
        this.robotName = name;
        this.resultMap = new HashMap<>();
        registerAlarmReceiver();
        initJL_Phone();

    }

    void registerAlarmReceiver() {
        alarmBroadcastReceiver = new AlarmBroadcastReceiver(new AlarmBroadcastReceiver.OnAlarmEventChange() {
            @Override
            public void onAlarmChange(String alarmTxt, Bundle bundle) {
                // An alarm pauses playback first, so isPlay captures whether music was on and the
                // reply under ALARM_SPEAK_ID can restore it.
                if (!TextUtils.isEmpty(alarmTxt)) {
                    pauseAudioPlay();
                    String alarmText = robotName + "提醒你,";
                    if (!TextUtils.isEmpty(alarmTxt)) {
                        // Example: with alarm text "吃药" the branch below builds robotName +
                        // "提醒你,该吃药了"; text already ending in "了" is not given a second one.
                        if (alarmTxt.equals("未知日程")) {
                            alarmText += alarmTxt;
                            alarmText += "的时间到了";
                        } else {
                            alarmText += "该";
                            alarmText += alarmTxt.endsWith("了") ? alarmTxt : (alarmTxt + "了");
                        }
                    } else {
                        alarmText += "时间到了";
                    }
                    speakText(alarmText, ALARM_SPEAK_ID, ROLE_ROBOT);
                }
            }
        });
        alarmBroadcastReceiver.register(ContextUtil.getContext());
    }

    void unregisterAlarmReceiver() {
        if (alarmBroadcastReceiver != null) {
            alarmBroadcastReceiver.unregister(ContextUtil.getContext());
            alarmBroadcastReceiver = null;
        }
    }

    /**
     * 处理开始录音操作
     */
    public void handlerAsrStart() {
        pauseAudioPlay();
    }

    /**
     * 处理结束录音操作
     */
    public void handlerAsrStop() {
        AiManager.getInstance().tryToStopSpeech(null);
    }

    //Speech Ai 回调:
    @Override
    public void changeAsrStatus(int status) {
        JL_Log.w(TAG, "-changeAsrStatus- status : " + status);
        // Record start and speech start both pause playback; a recognized status stops speech
        // through AiManager, and other statuses are ignored.
        switch (status) {
            case STATUS_RECORD_START: // 开始录音
                handlerAsrStart();
                break;
            case STATUS_SPEECH_START: // 开始说话
                handlerAsrStart();
                break;
            case STATUS_RECOGNIZED: // 识别结束
                handlerAsrStop();
                break;
        }
    }


    @Override
    public void onAsrFinishError(AISpeechError asrError) {
        Logcat.w(TAG, "-------------------onAsrFinishError-------------");
        handlerAsrStop();
        if (asrError != null) {
            int code = asrError.getErrorCode();
            String content = "识别失败，" + asrError.toString();
            Logcat.w(TAG, content);
            // For codes 2336 and 1007 the engine's own message is spoken verbatim; other codes
            // speak "语音识别失败" when the message is empty, otherwise an apology naming the robot.
            if (code == 2336) {
                content = asrError.getErrorMessage();
            } else if (code == 1007) {
                content = asrError.getErrorMessage();
            } else {
                content = TextUtils.isEmpty(asrError.getErrorMessage()) ?
                        "语音识别失败" : ("对不起，" + robotName + "听不清楚你说什么");
            }
            // Spoken under ERROR_NOTIFY_ID, so onSpeechStatus resumes the paused playback once
            // this notice finishes.
            speakText(content, ERROR_NOTIFY_ID, ROLE_ROBOT);
        }
    }

    @Override
    public void onAsrResult(String result) {
        Logcat.e(TAG, "-------------------asrText-------------" + result);
        // The recognized utterance is logged as a type 0 (user) record, with the current time in
        // milliseconds as both id and timestamp.
        SpeechRecord userRecord = new SpeechRecord();
        userRecord.setType(0);
        userRecord.setId(Calendar.getInstance().getTimeInMillis());
        userRecord.setUserName(robotName);
        userRecord.setText(result);
        userRecord.setTime(Calendar.getInstance().getTimeInMillis());
        RecordUtil.getInstance().addRecord(userRecord);
    }

    @Override
    public void onAsrResult(AsrResult asrResult) {
        Logcat.e(TAG, "-------------------onAsrResult-------------" + asrResult.toString());
    }


    /**
     * Records the text first, as type 1 for ROLE_ROBOT and 0 otherwise, then replaces any pending
     * SpeakTask with one posted 500 ms later on the main handler. Two calls within 500 ms
     * therefore log both texts but speak only the second, under the second msgId.
     */
    void speakText(String text, int msgId, int role) {
        SpeechRecord recordTts = new SpeechRecord();
        recordTts.setType(role == ROLE_ROBOT ? 1 : 0);
        recordTts.setUserName(robotName);
        recordTts.setText(text);
        recordTts.setId(Calendar.getInstance().getTimeInMillis());
        recordTts.setTime(Calendar.getInstance().getTimeInMillis());
        RecordUtil.getInstance().addRecord(recordTts);
        if (speakTask != null) {
            HandlerManager.getInstance().getMainHandler().removeCallbacks(speakTask);
        }
        speakTask = new SpeakTask(text, String.valueOf(msgId));
        HandlerManager.getInstance().getMainHandler().postDelayed(speakTask, 500);
    }

    @Override
    public void onSpeechAiResult(SpeechAiResult result) {
        if (result != null) {
            // The key is taken before the increment, so it matches the id the message is spoken
            // with. A result with an empty message is stored without advancing speakSeq, and the
            // next result overwrites that same key.
            String msgId = String.valueOf(speakSeq);
            resultMap.put(msgId, result);
            String message = result.getMessage();
            if (!TextUtils.isEmpty(message)) {
                int id = speakSeq++;
                speakText(message, id, ROLE_ROBOT);
            }
        }
    }

    @Override
    public void onSpeechStatus(int event, String msgId) {
        Debug.e(TAG, "onSpeechStatus v  " + event + "\t speakSeq=" + msgId);
        if (event == STATUS_SPEECH_END) {//播放结束
            // msgId must parse as an int, or Integer.valueOf throws NumberFormatException.
            switch (Integer.valueOf(msgId)) {
                case ERROR_NOTIFY_ID://播放错误通知
                    resumePlay();//恢复播放
                    break;
                case ALARM_SPEAK_ID://闹钟提醒播报
                    resumePlay();//恢复播放
                    break;
                default://其他msgId
                    // An id with no stored result, such as one from speakText calls inside
                    // handlerAiResult, simply restores the earlier playback state.
                    SpeechAiResult result = resultMap.get(msgId);
                    JL_Log.i(TAG, "-onSpeechStatus- result : " + result);
                    if (result != null) {
                        handlerAiResult(result);
                    } else {
                        resumePlay();
                    }
                    break;
            }
        } else if (event == STATUS_SPEECH_BEGIN) {//开始播放
            AiManager.getInstance().tryToPushStartTtsPlay();
        }
    }

    /**
     * Runs after the reply has been spoken. A result code other than 1 is only logged, and a
     * missing instruction returns without resuming playback. For play and pause, Bluetooth mode
     * drives PlayControlImpl and every other mode goes through AiManager.
     */
    protected void handlerAiResult(SpeechAiResult result) {
        if (result.getResult() != 1) {
            String error = "onSpeechAiResult 错误码：" + result.getCode() + ", 原因：" + result.getMessage();
            Debug.w(TAG, error);
        } else {
            if (result.getInstruction() == null) {
                return;
            }
            byte mode = PlayControlImpl.getInstance().getMode();
            //语言播报完毕后的指令动作..
            switch (result.getInstruction().getCode()) {
                case 0: // 播放
                    if (mode != CommandBuilder.FUNCTION_BT) {
                        AiManager.getInstance().restorePlay();
                    } else {
                        PlayControlImpl.getInstance().play();
                    }
                    break;
                // Codes 3, 7 and 12 take no action, so playback stays paused and isPlay keeps its
                // value.
                case 3:
                case 7:
                case 12:
                    break;

                // isPlay is cleared so that a later resumePlay leaves the player paused instead of
                // restarting it.
                case 4: // 暂停播放
                case 8:
                    if (mode != CommandBuilder.FUNCTION_BT) {
                        AiManager.getInstance().restorPause();
                    } else {
                        PlayControlImpl.getInstance().pause();
                    }
                    isPlay = false;
                    break;
                // Previous and next go through AiManager in music mode, do nothing in AUX mode,
                // and use PlayControlImpl in every other mode.
                case 5: // 播放上一首
                    if (mode == CommandBuilder.FUNCTION_MUSIC) {
                        AiManager.getInstance().restorePlayPrev();
                    } else if (mode != CommandBuilder.FUNCTION_AUX) {
                        PlayControlImpl.getInstance().playPre();
                    }
                    break;
                case 6: // 播放下一首
                    if (mode == CommandBuilder.FUNCTION_MUSIC) {
                        AiManager.getInstance().restorePlayNext();
                    } else if (mode != CommandBuilder.FUNCTION_AUX) {
                        PlayControlImpl.getInstance().playNext();
                    }
                    break;

                // Volume is changed on the device, then resumePlay restores the state from before
                // recording began.
                case 19: // 音量加
                    onSetVolumeUp();
                    resumePlay();
                    break;
                case 20: // 音量减
                    onSetVolumeDown();
                    resumePlay();
                    break;

                // The subclass hook handlerMusicResult is tried first; only when it returns false
                // is the result object treated as a JL_Album or a List of JL_Music, and any other
                // type just resumes playback.
                case 26: // 歌曲点播，播放返回的歌曲列表
                case 28:
                case 29:
                case 31:
                case 32:
                case 33:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 48:
                case 49:
                case 50:
                case 51:
                    if (!handlerMusicResult(result)) {
                        Logcat.e(TAG, "musics play 1-- >");
                        Object object = result.getObject();
                        if (object != null) {
                            List<Music> musicList = null;
                            List<JL_Music> listBean = null;
                            if (object instanceof JL_Album) {
                                JL_Album album = (JL_Album) object;
                                listBean = album.getMusicList();
                            } else if (object instanceof List) {
                                // Unchecked cast: the list elements are assumed to be JL_Music.
                                listBean = (List<JL_Music>) object;
                            } else {
                                resumePlay();
                                break;
                            }
                            musicList = AIUtil.convertJl_musicToMusic(listBean, 1);
                            // An album or list without songs only resumes playback as well.
                            if (musicList.isEmpty()) {
                                resumePlay();
                                break;
                            }
                            int position = 0;
                            // A type 2 record shows the song list in the chat log without the
                            // logo, and then the media player is loaded with the list and starts
                            // its first song.
                            SpeechRecord musicRecord = new SpeechRecord();
                            musicRecord.setId(Calendar.getInstance().getTimeInMillis());
                            musicRecord.setMusicList(musicList);
                            musicRecord.setType(2);
                            musicRecord.setShowLogo(false);
                            // Index 0 is both marked selected and played.
                            musicList.get(position).setSelected(true);
                            RecordUtil.getInstance().addRecord(musicRecord);
                            JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().setData(musicList);
                            JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().play(position);
                        }
                    }
                    break;

                case 56:
                    resumePlay();
                    break;

                case 62: // 播放指令附带的音频地址
                case 63:
                case 64:
                    // The object is cast to String and played as an audio address; isPlay is left
                    // unchanged.
                    if (result.getInstruction().getObject() != null) {
                        String uriStr = (String) (result.getInstruction().getObject());
                        ShortAudioPlayer.getInstance().play(uriStr);
                    }
                    break;
                case 66: // 拨打电话
                    handlerPhoneCall(result.getInstruction());
                    break;
                case 73: // 打开应用
                    // If the app cannot be started, the instruction's text is spoken under a fresh
                    // speakSeq id. When that speech ends, onSpeechStatus resumes playback if
                    // nothing is stored under the id.
                    boolean open = SystemUtil.startAppByName(CommonUtil.getContext(), (String) (result.getInstruction().getObject()), true, true);
                    if (!open) {
                        speakText((String) (result.getInstruction().getObject()), speakSeq++, ROLE_ROBOT);
                    } else {
                        resumePlay();
                    }
                    break;
                case 74: // 播报指令附带的文字
                    String textToSpeak = (String) (result.getInstruction().getObject());
                    speakText(textToSpeak, speakSeq++, ROLE_ROBOT);
                    break;
                case 80:
                    resumePlay();
                    break;
                case 83:
                case 84:
                case 85:
                case 86:
                case 87:
                    resumePlay();
                    break;
                case 90: //调节当前音量
                    // The object is unboxed to int and passed unchanged to adjustVolmeByPer; no
                    // resumePlay follows.
                    int value = (int) (result.getInstruction().getObject());
                    onSetVolume(value);
                    break;
                case 91: //静音开关
                    boolean ret = (boolean) (result.getInstruction().getObject());
                    // Mute on sets 0; mute off sets the fixed value 50 rather than the level from
                    // before muting.
                    onSetVolume(ret ? 0 : 50);
                    break;
                default:
                    // Any unlisted instruction code restores the pre-recording playback state.
                    resumePlay();// 处理不了的，默认播放
                    break;
            }

        }

    }

    private JL_Phone mJl_phone = null;

    /**
     * Any exception while building JL_Phone is printed and swallowed, leaving mJl_phone null.
     */
    private void initJL_Phone() {
        try {
            mJl_phone = new JL_Phone(CommonUtil.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An all-digit name is dialed as it is; otherwise the first contact number for the name is
     * looked up. TextUtils.isDigitsOnly returns true for "", so an empty name gives an empty
     * number and the failure message. A failure is spoken under ERROR_NOTIFY_ID, so playback
     * resumes after it.
     */
    private void handlerPhoneCall(Instruction ins) {
        String name;
        name = (String) ins.getObject();
        String phoneNumber;
        if (TextUtils.isDigitsOnly(name)) {
            phoneNumber = name;
        } else {
            phoneNumber = mJl_phone.getFirstNumberByName(name);
            // 查不到号码时返回的是名字本身
            if (phoneNumber.equalsIgnoreCase(name)) {
                phoneNumber = "";
            }
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            speakText("拨打电话给" + name + "失败", ERROR_NOTIFY_ID, ROLE_ROBOT);
        } else {
            BluetoothClient.getInstance().callPhoneRequest(phoneNumber);
        }
    }

    private void onSetVolumeUp() {
        Logcat.i(TAG, "-----------onSetVolumeUp------");
        BluetoothClient.getInstance().adjustVolmeUp();
    }

    private void onSetVolume(int value) {
        BluetoothClient.getInstance().adjustVolmeByPer(value);
    }

    private void onSetVolumeDown() {
        Logcat.i(TAG, "-----------onSetVolumeDown------");
        BluetoothClient.getInstance().adjustVolmeDown();
    }

    /**
     * 恢复被暂停的播放
     */
    public void resumePlay() {
        // Bluetooth mode drives PlayControlImpl directly. Other modes go through AiManager and
        // also report the new state through the control callback. Example: music playing →
        // pauseAudioPlay sets isPlay true → resumePlay plays and then clears it, so a second call
        // pauses.
        byte mode = PlayControlImpl.getInstance().getMode();
        JL_Log.e(TAG, "-resumePlay- isPlay : " + isPlay);
        if (mode == CommandBuilder.FUNCTION_BT) {
            if (isPlay) {
                PlayControlImpl.getInstance().play();
            } else {
                PlayControlImpl.getInstance().pause();
            }
        } else {
            if (isPlay) {
                AiManager.getInstance().restorePlay();
            } else {
                AiManager.getInstance().restorPause();
            }
            PlayControlImpl.getInstance().getControlCallback().onPlayStateChange(isPlay);
        }
        isPlay = false;
    }

    /**
     * 暂停播放
     */
    public void pauseAudioPlay() {
        // stopTts also cancels any pending SpeakTask, so a queued reply is dropped when recording
        // starts.
        stopTts();
        // OR-ing keeps true across repeated pauses. Record start and then speech start both call
        // this, and the second call finds the player already paused.
        isPlay |= PlayControlImpl.getInstance().isPlay();
        JL_Log.e(TAG, "pauseAudioPlay: isPlay=" + isPlay);
        if (isPlay) {
            // The callback is told "stopped" only if something was playing; the media player is
            // paused in every case.
            PlayControlImpl.getInstance().getControlCallback().onPlayStateChange(false);
        }
        JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().pause();
    }

    /**
     * Subclasses return true to take over music instructions; the base returns false, so the
     * default list playback runs.
     */
    protected boolean handlerMusicResult(SpeechAiResult result) {
        return false;
    }

    @Override
    public void onSpeechError(String Id, AISpeechError aiSpeechError) {
        // A playback failure is logged as a robot record with fixed text; playback is not resumed
        // here.
        SpeechRecord errorRecord = new SpeechRecord();
        errorRecord.setType(1);
        errorRecord.setId(Calendar.getInstance().getTimeInMillis());
        errorRecord.setUserName(robotName);
        errorRecord.setText("语音播放失败");
        errorRecord.setTime(Calendar.getInstance().getTimeInMillis());
        RecordUtil.getInstance().addRecord(errorRecord);
    }

    @Override
    public void onSynthesizeStatus(int status, String id) {
    }

    @Override
    public void onSynthesizeProgress(String Id, byte[] synthesizeAudio, int progress) {
        Logcat.e("onSynthesizeProgress","---onSynthesizeProgress---");
    }

    @Override
    public void onSpeechProgress(String Id, int progress) {

    }

    /**
     * 注册 {@link SpeechAiListener}
     *
     * @param speechAiListener 回调监听
     * @return boolean
     */
    @Override
    public boolean registerSpeechAiListener(SpeechAiListener speechAiListener) {
        // Unlike the methods below, registration delegates without checking mISpeechAiFunc for
        // null.
        return mISpeechAiFunc.registerSpeechAiListener(speechAiListener);
    }


    /**
     * 取消注册 {@link SpeechAiListener}
     *
     * @param speechAiListener 回调监听
     * @return boolean
     */
    @Override
    public boolean unregisterSpeechAiListener(SpeechAiListener speechAiListener) {
        return mISpeechAiFunc.unregisterSpeechAiListener(speechAiListener);
    }

    @Override
    public void handlerNluResult(NluResult result) {

    }

    @Override
    public void onWakeUpSuccess(String resultInfo) {

    }

    @Override
    public void onAsrVolume(int volume, int type) {

    }

    @Override
    public void onAsrAudio(byte[] audio, int offset, int length) {

    }

    @Override
    public void onWakeUpError(AISpeechError error) {

    }

    @Override
    public void onWakeUpStop() {

    }

    @Override
    public void onWakeUpAudio(byte[] audio, int offset, int length) {

    }

    /**
     * 开始远程语音识别
     *
     * @param tag :识别类型.
     */
    @Override
    public void startAsr(String tag) {
        if (mISpeechAiFunc != null) {
            mISpeechAiFunc.startAsr(tag);
        }
    }


    /**
     * 停止录音,识别音频。。。
     */
    @Override
    public void stopAsr() {
        if (mISpeechAiFunc != null) {
            mISpeechAiFunc.stopAsr();
        }
    }

    /**
     * RawData 音频传入识别库
     *
     * @param rawData 音频裸流
     */
    @Override
    public void writeData(byte[] rawData) {
        if (mISpeechAiFunc != null) {
            mISpeechAiFunc.writeData(rawData);
        }
    }


    /**
     * 取消当前的录音线程、取消本次识别
     */
    @Override
    public void cancelAsr() {
        if (mISpeechAiFunc != null) {
            mISpeechAiFunc.cancelAsr();
        }
    }

    /**
     * 开始语言合成
     *
     * @param text :待合成的文本
     * @param id   :合成的id
     */
    @Override
    public void synthesize(String text, String id) {
        if (mISpeechAiFunc != null) {
            mISpeechAiFunc.synthesize(text, id);
        }
    }

    /**
     * 開始語音播報
     *
     * @param text :待合成的文本
     * @param id   :合成的id
     */
    @Override
    public void speak(String text, String id) {
        if (mISpeechAiFunc != null) {
            Logcat.e("sen","--------start tts--------- media isPlay->"+JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().isPlaying());
            mISpeechAiFunc.speak(text, id);
        }
    }

    /**
     * 暂停语音合成.
     */
    @Override
    public void pauseTts() {
        if (mISpeechAiFunc != null) {
            mISpeechAiFunc.pauseTts();
        }
    }

    /**
     * 停止语音合成.
     */
    @Override
    public void stopTts() {
        // Removing the pending task means a reply still inside its 500 ms delay is never spoken.
        if (speakTask != null) {
            HandlerManager.getInstance().getMainHandler().removeCallbacks(speakTask);
        }
        if (mISpeechAiFunc != null) {
            mISpeechAiFunc.stopTts();
        }
    }

    /**
     * 恢复语音合成.
     */
    @Override
    public void resumeTts() {
        if (mISpeechAiFunc != null) {
            mISpeechAiFunc.resumeTts();
        }
    }

    /**
     * 开始唤醒
     */
    @Override
    public void startWakeup() {
        if (mISpeechAiFunc != null) {
            mISpeechAiFunc.startWakeup();
        }
    }


    /**
     * 停止唤醒
     */
    @Override
    public void stopWakeup() {
        if (mISpeechAiFunc != null) {
            mISpeechAiFunc.stopWakeup();
        }
    }


    /**
     * 释放
     */
    @Override
    public void release() {
        // Releases the engine, unregisters the alarm receiver, drops the phone helper and cancels
        // any pending speak.
        if (mISpeechAiFunc != null) {
            mISpeechAiFunc.release();
        }
        if (alarmBroadcastReceiver != null) {
            unregisterAlarmReceiver();
        }
        if (mJl_phone != null) {
            mJl_phone = null;
        }
        if (speakTask != null) {
            HandlerManager.getInstance().getMainHandler().removeCallbacks(speakTask);
        }
    }


    /**
     * Carries the text and the id string to the main thread; its speakSeq field shadows the outer
     * counter, and this copy holds the id as a String.
     */
    private class SpeakTask implements Runnable {
        private String text;
        private String speakSeq;

        public SpeakTask(String text, String seq) {
            this.text = text;
            this.speakSeq = seq;
        }

        @Override
        public void run() {
            speak(text, speakSeq);
        }
    }

}
