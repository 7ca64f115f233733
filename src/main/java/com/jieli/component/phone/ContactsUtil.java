/*
 * Reads the Android contacts and call-log providers into ContactBean and CallHistory lists.
 * getCallHistory and quertCallHistory query the call log with an optional WHERE clause and row
 * limit. quertContacts walks the phone-number table in sort_key order, cleans each name, attaches
 * its pinyin and, when asked, up to two matching call-log rows from quertCallHistory. Each query
 * returns a new list that is empty, not null, when nothing is found, and closes its cursor before
 * returning.
 */
package com.jieli.component.phone;

import android.Manifest.permission;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.jieli.component.Logcat;
import com.jieli.component.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactsUtil {
    private static String tag = ContactsUtil.class.getSimpleName();

    /**
     * Filters on the call TYPE column, e.g. CallLog.Calls.MISSED_TYPE, passed as a string
     * argument; a limit of 0 returns every matching row.
     */
    public static List<CallHistory> getCallHistory(Context context, int type) {
        String where = CallLog.Calls.TYPE + "=?";
        String[] args = new String[]{type + ""};
        return quertCallHistory(context, where, args, 0);
    }

    /**
     * 读联系人数据,包括通话记录
     */
    public static List<ContactBean> readContactWithCallHistory(Context context) {
        return quertContacts(context, null, null, true);
    }

    /**
     * 读联系人数据,不包括通话记录
     */
    public static List<ContactBean> readContact(Context context) {
        return quertContacts(context, null, null, false);
    }

    /**
     * 查询通话记录
     *
     * @param context       上下文
     * @param selection     WHERE语句
     * @param selectionArgs WHERE语句参数
     * @param limit         限制最多记录数
     * @return 通话记录列表
     */
    public static List<CallHistory> quertCallHistory(Context context, String selection, String[] selectionArgs, int limit) {
        List<CallHistory> callLogList;
        String[] columns = {CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE
                , CallLog.Calls.DURATION, CallLog.Calls.NEW}; //要查询的列
        // Throws a RuntimeException before any query when READ_CALL_LOG has not been granted;
        // callers such as quertContacts let it propagate.
        if (ActivityCompat.checkSelfPermission(context, permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            throw new RuntimeException("请检查是否开启读取通话记录权限");
        }
        Cursor mCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                columns, selection, selectionArgs, CallLog.Calls.DEFAULT_SORT_ORDER + (limit > 0 ? " limit " + limit : ""));

        // A null cursor or one with no rows yields an empty list; otherwise each row becomes one
        // CallHistory.
        if (null != mCursor && mCursor.getCount() >= 1) {
            mCursor.moveToFirst();
            callLogList = new ArrayList<>();
            do {
                CallHistory callLog = new CallHistory();
                int type = mCursor.getInt(mCursor.getColumnIndex(CallLog.Calls.TYPE));
                String name = mCursor.getString(mCursor.getColumnIndex(CallLog.Calls.CACHED_NAME)); //姓名
                String number = mCursor.getString(mCursor.getColumnIndex(CallLog.Calls.NUMBER)); //号码
                long date = mCursor.getLong(mCursor.getColumnIndex(CallLog.Calls.DATE)); //拨打时间
                int duration = mCursor.getInt(mCursor.getColumnIndex(CallLog.Calls.DURATION)); //通话时长
                int news = mCursor.getInt(mCursor.getColumnIndex(CallLog.Calls.NEW)); //未读标志，1：未读，0：已读
                callLog.setType(type);
                callLog.setName(name);
                callLog.setDate(date);
                callLog.setDuration(duration);
                callLog.setNumber(number);
                callLog.setNews(news);
                callLogList.add(callLog);
            } while (mCursor.moveToNext());
            if (mCursor != null) {
                mCursor.close();
            }
        } else {
            if (mCursor != null) {
                mCursor.close();
            }
            callLogList = new ArrayList<>(); //无通话记录
        }
        return callLogList;
    }

    /**
     * 查询联系人数据
     *
     * @param context     上下文
     * @param selection   WHERE语句
     * @param selectionArgs WHERE语句参数
     * @param withHistory 是否需要查询通话记录，设置为TRUE,会耗时更多
     */
    public static List<ContactBean> quertContacts(Context context, String selection, String[] selectionArgs, boolean withHistory) {
        // sort_key is requested both to fill keySort and to order the rows ascending.
        final String[] PHONES_PROJECTION = new String[] {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "sort_key",
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_URI};
        List<ContactBean> contactList;
        // Rows come from the phone-number table, so a contact with several numbers produces one
        // ContactBean per number.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, selection, selectionArgs, "sort_key" + " ASC");

        if (cursor != null && cursor.getCount() >= 1) {
            cursor.moveToFirst();
            contactList = new ArrayList<>();
            do {
                ContactBean contacts = new ContactBean();
                contacts.setName(cursor.getString(cursor.getColumnIndex(PHONES_PROJECTION[0])));
                contacts.setNumber(cursor.getString(cursor.getColumnIndex(PHONES_PROJECTION[2])));
                contacts.setPhoneUrl(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)));
                contacts.setKeySort(cursor.getString(cursor.getColumnIndex(PHONES_PROJECTION[1])));
                if (!TextUtils.isEmpty(contacts.getName())) {
                    // The name is cleaned before it is converted to pinyin and used in the
                    // call-log filter, so both see the same text.
                    contacts.setName(StringUtil.removeAllMark(contacts.getName()));
                }
                contacts.setPinyinBean(PinyinUtil.getPinYin(contacts.getName()));
                if (withHistory) {
                    String selectionHistory = CallLog.Calls.NUMBER + " = ? ";
                    String[] selectionsArgsHistory;
                    // With a name, call-log rows must match both the number and the cached name;
                    // without one, only the number is matched.
                    if (!TextUtils.isEmpty(contacts.getName())) {
                        selectionHistory += (" AND " + CallLog.Calls.CACHED_NAME + "=?");
                        selectionsArgsHistory = new String[]{contacts.getNumber(), contacts.getName()};
                    } else {
                        selectionsArgsHistory = new String[]{contacts.getNumber()};
                    }
                    List<CallHistory> histories;
                    try {
                        // A limit of 2 keeps at most two call-log entries per phone-number row.
                        histories = quertCallHistory(context, selectionHistory, selectionsArgsHistory, 2);
                    } catch (RuntimeException e) {
                        // Closes the contacts cursor before rethrowing a permission failure from
                        // the call-log query, so it is not left open.
                        cursor.close();
                        throw e;
                    }
                    contacts.setHistories(histories);
                }
                Logcat.d(tag, contacts.toString());
                contactList.add(contacts);

            } while (cursor.moveToNext());
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            contactList = new ArrayList<>();
        }
        return contactList;
    }

    public static List<ContactBean> searchContactByName(Context context, String name) {
        // Wraps the name in % for a LIKE match anywhere in the display name; a % or _ inside name
        // also acts as a wildcard. Results include call history.
        String where = "";
        where += (ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ?");
        List<ContactBean> list = quertContacts(context, where, new String[] {"%" + name + "%"}, true);
        printContact(list);
        return list;
    }

    /**
     * Logs each contact at error level; a null or empty list logs one message instead.
     */
    public static void printContact(List<ContactBean> list) {
        if (list == null) {
            Logcat.e(tag, "printContact list is null");
            return;
        }
        if (list.size() == 0) {
            Logcat.e(tag, "printContact list is empty");
            return;
        }
        for (ContactBean c : list) {
            Logcat.e(tag, c.toString());
        }
    }

}
