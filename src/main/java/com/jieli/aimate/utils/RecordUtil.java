/*
 * Singleton front for speech records. It reads pages through DbHelper, and when a record is added
 * it saves it through DbHelper and then passes it to each registered listener. Listeners live in a
 * plain list.
 */
package com.jieli.aimate.utils;

import com.jieli.aimate.bean.SpeechRecord;

import java.util.ArrayList;
import java.util.List;

public class RecordUtil {
    private volatile static RecordUtil mInstance = null;

    private List<OnDataChangeListener> dataChangeListeners;

    private RecordUtil() {
        dataChangeListeners = new ArrayList<>();
    }

    public static RecordUtil getInstance() {
        if (mInstance == null) {
            synchronized (RecordUtil.class) {
                if (mInstance == null) {
                    mInstance = new RecordUtil();
                }
            }
        }
        return mInstance;
    }

    public void registerOnDataChangeListener(OnDataChangeListener listener) {
        // contains compares with equals, so a listener equal to one already held is not added
        // again and receives each record only once.
        if (!dataChangeListeners.contains(listener)) {
            dataChangeListeners.add(listener);
        }
    }

    public void unregisterOnDataChangeListener(OnDataChangeListener listener) {
        if (dataChangeListeners.contains(listener)) {
            dataChangeListeners.remove(listener);
        }
    }

    public List<SpeechRecord> getRecordList(long max_id, int limit) {
        List<SpeechRecord> speechRecordList = DbHelper.getInstance().getSpeechRecordById(max_id, limit);
        return speechRecordList;
    }

    /**
     * Builds a record from its parts and hands it to addRecord(SpeechRecord), so saving and
     * notifying work the same for both overloads.
     */
    public void addRecord(int type, String userName, String content, long time) {
        SpeechRecord speechRecord = new SpeechRecord();
        speechRecord.setType(type);
        speechRecord.setUserName(userName);
        speechRecord.setText(content);
        speechRecord.setTime(time);
        addRecord(speechRecord);
    }

    public void addRecord(SpeechRecord speechRecord) {
        if (speechRecord.getType() == 2) {
        }
        // Saving comes first, so listeners are notified only after save() has been called on the
        // record.
        DbHelper.getInstance().saveSpeechRecord(speechRecord);
        notifyAddSpeechRecord(speechRecord);
    }

    public void clearRecord() {

    }

    private void notifyAddSpeechRecord(SpeechRecord speechRecord) {
        // Listeners are called in the order they were registered.
        for (OnDataChangeListener listener : dataChangeListeners) {
            listener.addSpeechRecord(speechRecord);
        }
    }

    public interface OnDataChangeListener {
        void addSpeechRecord(SpeechRecord speechRecord);
    }
}
