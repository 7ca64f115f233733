/*
 * Turns an alarm-domain voice result into a stored alarm and a spoken reply. onHandler builds the
 * reply text and instruction 54, works out the alarm time from the parsed end date and time, then
 * hands off to insertAlarm, which saves the event, sends the result to the listener and refreshes
 * the shared timer task. viewAlarmList and removeAlarms follow the same pattern for a time range:
 * query the database, report to the listener and, for removal, refresh the timer. A query result
 * of null is read as a database failure, and each failure maps to its own error code.
 */
package com.jieli.JLTuringAi.wifi.impl;

import android.content.Context;
import android.database.SQLException;

import com.jieli.JLTuringAi.bean.AlarmEvent;
import com.jieli.JLTuringAi.database.AlarmDBManager;
import com.jieli.JLTuringAi.tasks.MyTimerTask;
import com.jieli.JLTuringAi.utils.TimeFormat;
import com.jieli.JLTuringAi.SpeechAiManager;
import com.jieli.JLTuringAi.wifi.json.AIWifiResult;
import com.jieli.JLTuringAi.wifi.json.AlarmFunc;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;
import com.jieli.jlAI.util.CodeUtil;

import java.util.List;
import java.util.Locale;

/**
 * 闹铃提醒语句语义解析
 */

public class AlarmImpl implements INluHandler<DomainResult> {
    /**
     * Shared singleton whose update() is called at construction and after every insert or delete
     * attempt.
     */
    private MyTimerTask myTimerTask;
    /**
     * Singleton database manager obtained from the context passed to the constructor.
     */
    private AlarmDBManager alarmDBManager;

    public AlarmImpl(Context context) {
        alarmDBManager = AlarmDBManager.getInstance(context);
        myTimerTask = MyTimerTask.getInstance();
        // Runs once at construction, so the timer task is updated before any new alarm is handled.
        checkAlarmList(); // 检查存储的闹铃
    }

    /**
     * Both casts assume the DomainResult carries an AIWifiResult whose domain is an AlarmFunc; any
     * other type throws ClassCastException. The message set here is the bare summary, which
     * insertAlarm later prefixes on success or replaces on failure.
     */
    @Override
    public void onHandler(DomainResult object, final HandlerResultListener listener) {
        SpeechAiResult speechAiResult = new SpeechAiResult();
        AIWifiResult result = (AIWifiResult) object.getObject();
        AlarmFunc alarm = (AlarmFunc) result.getDomain();

        speechAiResult.setResult(1);
        speechAiResult.setCode(result.getCode());
        String string = generateString(alarm);
        speechAiResult.setMessage(string);
        speechAiResult.setType(1);
        Instruction instruction = new Instruction();
        // 54 is the same code DefaultImpl.generateInstruction assigns to the ALARM category.
        instruction.setCode(54);
        speechAiResult.setInstruction(instruction);

        AlarmEvent alarmEvent = new AlarmEvent();
        // End date and time are joined with one space and then parsed with
        // TimeFormat.yyyyMMddHHmmss into the millisecond value stored on the event.
        String date = alarm.getEndDate() + " " + alarm.getTime();
        alarmEvent.setDate(TimeFormat.getDateMillTime(date, TimeFormat.yyyyMMddHHmmss)).setEvent("闹钟时间到");

        // The listener is not called here; insertAlarm finishes the reply and calls it.
        insertAlarm(alarmEvent, speechAiResult, listener);
    }

    /*
        生成闹钟的解析文本
     */
    private String generateString(AlarmFunc alarm) {
        // Locale.CHINA fixes number formatting; a null field is printed as the text "null" by
        // String.format.
        String string = String.format(Locale.CHINA, "开始日期：%s，闹钟时间：%s，闹钟时长：%s，闹钟日期：%s",
                alarm.getStartDate(), alarm.getTime(), alarm.getTimeLen(), alarm.getEndDate());
        return string;
    }

    /*
        查看闹钟日程
     */
    private void viewAlarmList(long startTime, long endTime, HandlerResultListener listener) {
        // A null list means the query failed; an empty list is a success with no matches.
        List<AlarmEvent> list = alarmDBManager.queryAlarmList(startTime, endTime);

        SpeechAiResult speechAiResult = new SpeechAiResult();
        if (list != null) { // 查询成功
            // Each event adds one line: formatted time, a space, the event text, then a newline.
            // An empty list leaves only the header line.
            StringBuilder message = new StringBuilder("为你查询到的行程:\n");
            for (AlarmEvent event : list) {
                message.append(TimeFormat.formatYMDHMS(event.getDate())).append(" ").
                        append(event.getEvent()).append("\n");
            }
            speechAiResult.setResult(1);
            speechAiResult.setObject(list);
            speechAiResult.setMessage(message.toString());
        } else { // 数据库操作失败
            speechAiResult.setResult(0);
            speechAiResult.setCode(60961);
            speechAiResult.setMessage(CodeUtil.translateCode(60961));
        }
        listener.onResult(speechAiResult);
    }

    /*
        插入闹钟
     */
    private void insertAlarm(AlarmEvent alarmEvent, SpeechAiResult speechAiResult, HandlerResultListener listener) {
        // On success the result becomes 1 and the message is the robot name plus a "recorded"
        // notice followed by the summary. On SQLException the result becomes 0 and the message
        // becomes the translation of code 60960. In both cases the listener is called exactly
        // once.
        try {
            alarmDBManager.insertAlarm(alarmEvent);
            speechAiResult.setResult(1);
            String message = SpeechAiManager.getRobotName() + "已为您记录日程\n" + speechAiResult.getMessage();
            speechAiResult.setMessage(message);
            speechAiResult.setObject(alarmEvent);
        } catch (SQLException e) {
            e.printStackTrace();
            speechAiResult.setResult(0);
            speechAiResult.setCode(60960);
            speechAiResult.setMessage(CodeUtil.translateCode(60960));
        }
        listener.onResult(speechAiResult);

        // Runs after the listener even when the insert failed.
        checkAlarmList(); // 检查闹钟
    }

    /*
        删除时间段内的闹铃
     */
    private void removeAlarms(long startTime, long endTime, HandlerResultListener listener) {
        // Same range query as viewAlarmList; null here also counts as a failed deletion.
        List<AlarmEvent> list = alarmDBManager.queryAlarmList(startTime, endTime);

        SpeechAiResult speechAiResult = new SpeechAiResult();
        // Starts true only if the query succeeded and becomes false at the first failed delete.
        // The loop then stops, and alarms already deleted stay deleted.
        boolean deleted = list != null;
        if (list != null) { // 查询成功
            for (AlarmEvent event : list) {
                try {
                    alarmDBManager.deleteAlarm(event.getId());
                } catch (SQLException e) {
                    e.printStackTrace();
                    deleted = false;
                    break;
                }
            }
        }
        if (deleted) { // 全部删除成功
            speechAiResult.setResult(1);
            // Only startTime is shown in the confirmation; endTime is not mentioned.
            speechAiResult.setMessage("已删除" + TimeFormat.formatYMDHMS(startTime) + "的日程");
        } else { // 数据库操作失败
            speechAiResult.setResult(0);
            speechAiResult.setCode(60962);
            speechAiResult.setMessage(CodeUtil.translateCode(60962));
        }
        listener.onResult(speechAiResult);

        checkAlarmList(); // 检查闹钟
    }

    /*
        检查闹钟列表
    */
    private void checkAlarmList() {
        // The only call into the timer task; every refresh in this class goes through here.
        myTimerTask.update();
    }

}
