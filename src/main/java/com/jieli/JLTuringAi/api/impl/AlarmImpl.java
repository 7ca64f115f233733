/*
 * Handles the alarm domain of an NLU result. It reads the time from the parsed Alarm, stores an
 * AlarmEvent in the alarm database and reports back through the listener. After each insert or
 * removal the shared timer task is told to update, so it can pick up the changed alarm list. Query
 * and removal helpers cover a time range by reading from the same database.
 */
package com.jieli.JLTuringAi.api.impl;

import android.content.Context;
import android.database.SQLException;
import android.text.TextUtils;

import com.jieli.JLTuringAi.api.json.Alarm;
import com.jieli.JLTuringAi.api.json.ApiResult;
import com.jieli.JLTuringAi.bean.AlarmEvent;
import com.jieli.JLTuringAi.database.AlarmDBManager;
import com.jieli.JLTuringAi.tasks.MyTimerTask;
import com.jieli.JLTuringAi.utils.TimeFormat;
import com.jieli.JLTuringAi.SpeechAiManager;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;
import com.jieli.jlAI.util.CodeUtil;

import java.util.List;
import java.util.Locale;

/**
 * @ClassName AlarmImpl
 * @Description .
 */
public class AlarmImpl implements INluHandler<DomainResult> {

    private AlarmDBManager alarmDBManager;

    private MyTimerTask myTimerTask;

    /**
     * Both collaborators come from getInstance, so each AlarmImpl uses the database manager and
     * timer task those calls return.
     */
    public AlarmImpl(Context context) {
        alarmDBManager = AlarmDBManager.getInstance(context);
        myTimerTask = MyTimerTask.getInstance();
    }

    @Override
    public void onHandler(DomainResult object, HandlerResultListener listener) {
        SpeechAiResult result = new SpeechAiResult();
        ApiResult apiResult = (ApiResult) object.getObject();
        Alarm alarm = (Alarm) apiResult.getDomain();
        result.setResult(1);
        result.setCode(apiResult.getCode());
        result.setType(1);
        // Without a time there is nothing to schedule, so the user is prompted and no instruction
        // or database write happens.
        if (TextUtils.isEmpty(alarm.getTime())) {
            result.setMessage("你没有指定闹钟时间噢");
            listener.onResult(result);
        } else {
            result.setMessage(generateString(alarm));
            Instruction instruction = new Instruction();
            instruction.setCode(54);
            result.setInstruction(instruction);

            AlarmEvent alarmEvent = new AlarmEvent();

            // End date and time are joined with a space and parsed with TimeFormat's
            // yyyyMMddHHmmss pattern into epoch milliseconds for the event.
            String alarmDate = alarm.getEndDate() + " " + alarm.getTime();
            alarmEvent.setDate(TimeFormat.getDateMillTime(alarmDate, TimeFormat.yyyyMMddHHmmss)).setEvent("闹钟时间到");
            // insertAlarm finishes the result and calls the listener, so this branch must not call
            // it again.
            insertAlarm(alarmEvent, result, listener);
        }
    }

    private String generateString(Alarm alarm) {
        return String.format(Locale.CHINA, " 闹钟时间：%s %s ", alarm.getEndDate(), alarm.getTime());
    }

    /**
     * Lists each stored event in the range as one line under a heading. A null list from the
     * database is reported as code 60961 with its translated text.
     */
    private void viewAlarmList(long startTime, long endTime, HandlerResultListener listener) {
        List<AlarmEvent> dataList = alarmDBManager.queryAlarmList(startTime, endTime);
        SpeechAiResult result = new SpeechAiResult();
        if (dataList != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("为你查询到的行程:\n");
            for (AlarmEvent data : dataList) {
                sb.append(TimeFormat.formatYMDHMS(data.getDate())).append(" ").append(data.getEvent()).append("\n");
            }
            result.setResult(1);
            result.setObject(dataList);
            result.setMessage(sb.toString());
        } else {
            result.setResult(0);
            result.setCode(60961);
            result.setMessage(CodeUtil.translateCode(60961));
        }
        listener.onResult(result);
    }

    /**
     * On success, the robot name and a confirmation are placed before the message built in
     * onHandler. On an SQLException that message is replaced by the translated text of code 60960,
     * and result is set to 0.
     */
    private void insertAlarm(AlarmEvent alarmEvent, SpeechAiResult result, HandlerResultListener listener) {
        try {
            alarmDBManager.insertAlarm(alarmEvent);
            result.setResult(1);
            result.setMessage(SpeechAiManager.getRobotName() + "已为你记录日程:\n" + result.getMessage());
            result.setObject(alarmEvent);
        } catch (SQLException e) {
            e.printStackTrace();
            result.setResult(0);
            result.setCode(60960);
            result.setMessage(CodeUtil.translateCode(60960));
        }
        // The listener hears the outcome before the timer is refreshed, and the refresh runs
        // whether or not the insert succeeded.
        listener.onResult(result);
        checkAlarmList();
    }

    private void checkAlarmList() {
        myTimerTask.update();
    }

    private void removeAlarms(long startTime, long endTime, HandlerResultListener listener) {
        List<AlarmEvent> dataList = alarmDBManager.queryAlarmList(startTime, endTime);
        SpeechAiResult result = new SpeechAiResult();
        // Any non-null list counts as success, so an empty range still reports a deletion.
        boolean deleted = dataList != null;
        if (dataList != null) {
            for (AlarmEvent data : dataList) {
                try {
                    alarmDBManager.deleteAlarm(data.getId());
                } catch (SQLException e) {
                    e.printStackTrace();
                    // Stops at the first failed delete. Events removed before it stay removed, but
                    // the whole operation is reported as code 60962.
                    deleted = false;
                    break;
                }
            }
        }
        if (deleted) {
            result.setResult(1);
            // The message names only the start of the range.
            result.setMessage("已删除" + TimeFormat.formatYMDHMS(startTime) + "的日程");
        } else {
            result.setResult(0);
            result.setCode(60962);
            result.setMessage(CodeUtil.translateCode(60962));
        }
        listener.onResult(result);
        checkAlarmList();
    }
}
