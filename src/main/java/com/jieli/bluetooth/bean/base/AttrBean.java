package com.jieli.bluetooth.bean.base;

/**
 * One attribute, sent as [len][type][data] with len = data length + 1. The types per function
 * are listed in CommandBuilder.
 */
public class AttrBean {
    private byte type;
    private byte[] attrData;

    public AttrBean() {
    }

    public AttrBean(byte type, byte[] attrData) {
        this.type = type;
        this.attrData = attrData;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte[] getAttrData() {
        return attrData;
    }

    public void setAttrData(byte[] attrData) {
        this.attrData = attrData;
    }

    @Override
    public String toString() {
        return "AttrBean{type=" + (type & 0xff) + ", len=" + (attrData == null ? 0 : attrData.length) + "}";
    }
}
