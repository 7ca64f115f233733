/*
 * Holds one device alarm and turns it either into a readable repeat description or into the
 * attribute payload sent to the device. getRepeatDescsModify reads only repeatMode. toAttrbean
 * packs every field into the record layout given in the class comment, or just the index when
 * deleting. CallbackManager.parseAlarms reads records back into this type using the same layout.
 */
package com.jieli.aimate.alarm;

import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.utils.CommandBuilder;

import java.nio.charset.Charset;

/**
 * 设备闹钟。设备上的记录为 [index][hour][min][repeatMode][open][nameLen][name GBK];
 * repeatMode: 0x00 仅一次, bit0 每天, 否则 bit n(1..7) 为星期n(周一为1), 如0x3E为工作日。
 */
public class AlarmBean {
    private static final String[] WEEK_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private byte index;
    private byte hour;
    private byte min;
    private byte repeatMode;
    /**
     * New alarms default to enabled, so a record built without calling setOpen is written with an
     * open byte of 1.
     */
    private boolean open = true;
    private String name;

    public byte getIndex() {
        return index;
    }

    public void setIndex(byte index) {
        this.index = index;
    }

    public byte getHour() {
        return hour;
    }

    public void setHour(byte hour) {
        this.hour = hour;
    }

    public byte getMin() {
        return min;
    }

    public void setMin(byte min) {
        this.min = min;
    }

    public byte getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(byte repeatMode) {
        this.repeatMode = repeatMode;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 重复方式的文字, 如 "仅一次"、"每天"、"工作日"、"周一 周三"
     */
    public static String getRepeatDescsModify(AlarmBean alarmBean) {
        // The byte is read as unsigned (0..255) before the bit tests.
        int mode = alarmBean.getRepeatMode() & 0xff;
        if (mode == 0x00) {
            return "仅一次";
        } else if ((mode & 0x01) == 0x01) {
            return "每天";
        } else if (mode == 0x3E) {
            return "工作日";
        }
        StringBuilder builder = new StringBuilder();
        // Bit i+1 selects WEEK_NAMES[i]; for example, 0x0A sets bits 1 and 3 and gives Monday and
        // Wednesday joined by a space.
        for (int i = 0; i < WEEK_NAMES.length; i++) {
            if ((mode & (1 << (i + 1))) != 0) {
                if (builder.length() > 0) builder.append(" ");
                builder.append(WEEK_NAMES[i]);
            }
        }
        return builder.toString();
    }

    /**
     * @param isDelete true: 删除闹钟的属性 [index]; false: 添加或修改闹钟的整条记录
     */
    public static AttrBean toAttrbean(AlarmBean alarmBean, boolean isDelete) {
        if (isDelete) {
            return new AttrBean(CommandBuilder.ATTR_RTC_DEL_ALARM, new byte[]{alarmBean.getIndex()});
        }
        // A null name becomes zero bytes, so the record still carries a length byte of 0.
        byte[] name = alarmBean.getName() == null ? new byte[0] : alarmBean.getName().getBytes(Charset.forName("GBK"));
        byte[] data = new byte[6 + name.length];
        data[0] = alarmBean.getIndex();
        data[1] = alarmBean.getHour();
        data[2] = alarmBean.getMin();
        data[3] = alarmBean.getRepeatMode();
        data[4] = (byte) (alarmBean.isOpen() ? 1 : 0);
        // The length byte tells the reader where this record's name ends; for example, a
        // two-character Chinese name takes 4 GBK bytes, making the payload 10 bytes.
        data[5] = (byte) name.length;
        System.arraycopy(name, 0, data, 6, name.length);
        return new AttrBean(CommandBuilder.ATTR_RTC_ALARM, data);
    }

    @Override
    public String toString() {
        return "AlarmBean{index=" + index + ", hour=" + hour + ", min=" + min + ", repeatMode=" + repeatMode
                + ", open=" + open + ", name='" + name + "'}";
    }
}
