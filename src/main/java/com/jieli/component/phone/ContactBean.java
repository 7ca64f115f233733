/*
 * Holder for one contact entry, one per phone number, carrying the display name and number, the
 * pinyin form from PinyinUtil and an attached call-history list. Only the name, number and pinyin
 * bean can be read back; the other fields show up only through toString.
 */
package com.jieli.component.phone;

import java.util.List;

/**
 * 联系人(每个号码一条)
 */
public class ContactBean {
    private String name;
    private String number;
    private String phoneUrl;
    private String keySort;
    /**
     * Set separately from the name, so it stays null until setPinyinBean is called.
     */
    private PinyinUtil.PinyinBean pinyinBean;
    private List<CallHistory> histories;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPhoneUrl(String phoneUrl) {
        this.phoneUrl = phoneUrl;
    }

    public void setKeySort(String keySort) {
        this.keySort = keySort;
    }

    public PinyinUtil.PinyinBean getPinyinBean() {
        return pinyinBean;
    }

    public void setPinyinBean(PinyinUtil.PinyinBean pinyinBean) {
        this.pinyinBean = pinyinBean;
    }

    public void setHistories(List<CallHistory> histories) {
        this.histories = histories;
    }

    @Override
    public String toString() {
        return "ContactBean{name='" + name + "', number='" + number + "', phoneUrl='" + phoneUrl
                + "', keySort='" + keySort + "', pinyin=" + pinyinBean + ", histories=" + histories + '}';
    }
}
