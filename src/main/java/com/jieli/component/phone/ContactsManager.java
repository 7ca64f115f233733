/*
 * Keeps a shared, in-memory snapshot of the phone's contacts and call log, and searches it. init
 * starts a background thread that loads contacts with their recent calls through ContactsUtil,
 * then the incoming, outgoing and missed-plus-rejected call lists, and publishes each into a
 * volatile field. The getters and searchByName read those fields, so each returns null, or cannot
 * search, until init's thread has assigned it.
 */
package com.jieli.component.phone;

import android.content.Context;
import android.provider.CallLog;
import android.text.TextUtils;

import com.jieli.component.Logcat;
import com.jieli.component.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsManager {
    private static String tag = ContactsManager.class.getSimpleName();
    private static ContactsManager mInstance;
    private Context context;
    private volatile List<ContactBean> contacts;
    private volatile List<CallHistory> comingCallHistory;
    private volatile List<CallHistory> outCallHistory;
    private volatile List<CallHistory> missCallHistory;

    private ContactsManager(Context context) {
        this.context = context;
    }

    /**
     * The first call creates the manager with the given Context; later calls return that same
     * instance and ignore their argument.
     */
    public static ContactsManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ContactsManager(context);
        }
        return mInstance;
    }

    public void init() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                contacts =  ContactsUtil.readContactWithCallHistory(context);
                comingCallHistory = ContactsUtil.getCallHistory(context, CallLog.Calls.INCOMING_TYPE);
                outCallHistory = ContactsUtil.getCallHistory(context, CallLog.Calls.OUTGOING_TYPE);
                missCallHistory = ContactsUtil.getCallHistory(context,CallLog.Calls.MISSED_TYPE);
                // Rejected calls are appended after the missed ones, so this list holds the missed
                // entries first and then the rejected ones, each group in its query's order.
                missCallHistory.addAll(ContactsUtil.getCallHistory(context, CallLog.Calls.REJECTED_TYPE));
            }
        }.start();
    }

    /**
     * 按名字搜索联系人
     *
     * @param name 名字
     */
    public List<ContactBean> searchByName(String name) {
        name = StringUtil.removeAllMark(name).toLowerCase();
        Logcat.e(tag, "name after mark=" + name);
        List<ContactBean> result;
        if (TextUtils.isEmpty(name)) { //如果名字为空，返回所有联系人
            result = new ArrayList<>(contacts);
        } else {
            result = new ArrayList<>();
            // When StringUtil.isAllLetterAndNum rejects the cleaned input, it is matched as a
            // substring of each contact name; otherwise it is matched against each contact's
            // pinyin name.
            if (!StringUtil.isAllLetterAndNum(name)) {
                //普通搜索，搜索名字里包含的联系人
                for (ContactBean c : contacts) {
                    if (!TextUtils.isEmpty(name)) {
                        if (c.getName().contains(name)) {
                            result.add(c);
                        }
                    }
                }
            } else { //按拼音模糊搜索
                StringBuilder sb = new StringBuilder();
                char[] reg = name.toCharArray();
                // Lets any run of lowercase letters or digits sit before, between and after the
                // typed characters, e.g. "zs" becomes [a-z0-9]*z[a-z0-9]*s[a-z0-9]*, which matches
                // "zhangsan" because z and s appear there in that order.
                String subReg = "[a-z0-9]*";
                sb.append(subReg);
                for (char r : reg) {
                    sb.append(r).append(subReg);
                }
                Logcat.e(tag, "reg=" + sb.toString());
                Pattern pattern = Pattern.compile(sb.toString());
                for (ContactBean c : contacts) {
                    if (!TextUtils.isEmpty(name)) {
                        String pinyinName = c.getPinyinBean().getPinyinName();
                        Matcher matcher = pattern.matcher(pinyinName);
                        // matches() needs the whole pinyin name to fit the pattern, so a pinyin
                        // name holding any character outside a-z and 0-9 never matches.
                        if (matcher.matches()) {
                            result.add(c);
                        }
                    }
                }
            }
        }
        return result;
    }

    public List<ContactBean> getContacts() {
        return contacts;
    }

    public List<CallHistory> getComingCallHistory() {
        return comingCallHistory;
    }

    public List<CallHistory> getMissCallHistory() {
        return missCallHistory;
    }

    public List<CallHistory> getOutCallHistory() {
        return outCallHistory;
    }
}
