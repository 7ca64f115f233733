/*
 * Looks up phone numbers by contact name through the shared ContactsManager, which the constructor
 * starts. A lookup that produces no number gives back the name it was handed. This covers an empty
 * name, contacts that have not loaded yet, and matches that have no number. So a non-empty name
 * always yields a non-null string.
 */
package com.jieli.jl_phone;

import android.content.Context;
import android.text.TextUtils;

import com.jieli.component.Logcat;
import com.jieli.component.phone.ContactBean;
import com.jieli.component.phone.ContactsManager;

import java.util.List;

/**
 * 按名字查联系人号码; 联系人由ContactsManager在后台加载
 */
public class JL_Phone {
    private static final String TAG = JL_Phone.class.getSimpleName();
    private final ContactsManager mContactsManager;

    public JL_Phone(Context context) {
        mContactsManager = ContactsManager.getInstance(context);
        mContactsManager.init();
    }

    /**
     * @param name 名字(汉字按包含匹配, 字母数字按拼音模糊匹配)
     * @return 第一个匹配联系人的号码; 没找到(或联系人还没加载完)返回名字本身
     */
    public String getFirstNumberByName(String name) {
        // A null result from getContacts() is taken to mean the contacts are not loaded yet, and
        // the name is returned unchanged.
        if (TextUtils.isEmpty(name) || mContactsManager.getContacts() == null) {
            Logcat.w(TAG, "contacts not loaded or empty name : " + name);
            return name;
        }
        List<ContactBean> list = mContactsManager.searchByName(name);
        // Matches without a number are skipped, so the first match that has one wins. The order of
        // searchByName decides which match that is.
        for (ContactBean bean : list) {
            if (!TextUtils.isEmpty(bean.getNumber())) {
                return bean.getNumber();
            }
        }
        return name;
    }
}
