/*
 * Writes a function byte followed by either a 32-bit mask or a run of attribute TLVs. Which form
 * is used depends on whether the attribute list is null, not on which constructor was called, so
 * passing a null list gives the mask form with mask 0.
 */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.BaseParameter;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * [function][mask u32] to read attributes, or [function][attr TLVs] to write them.
 */
public class SysInfoParam extends BaseParameter {
    private final byte function;
    private final int mask;
    private final List<AttrBean> attrBeanList;

    public SysInfoParam(byte function, int mask) {
        this.function = function;
        this.mask = mask;
        this.attrBeanList = null;
    }

    public SysInfoParam(byte function, List<AttrBean> attrBeanList) {
        this.function = function;
        this.mask = 0;
        this.attrBeanList = attrBeanList;
    }

    public byte getFunction() {
        return function;
    }

    public int getMask() {
        return mask;
    }

    public List<AttrBean> getAttrBeanList() {
        return attrBeanList;
    }

    @Override
    public byte[] getParamData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(function);
        if (attrBeanList == null) {
            // Big-endian: mask 0x00000104 gives the bytes 00 00 01 04. ByteArrayOutputStream.write
            // keeps only the low eight bits of each shifted value.
            out.write(mask >> 24);
            out.write(mask >> 16);
            out.write(mask >> 8);
            out.write(mask);
        } else {
            // An empty list leaves only the function byte.
            for (AttrBean attrBean : attrBeanList) {
                // A null attribute body is sent as empty, giving just [1][type].
                byte[] data = attrBean.getAttrData() == null ? new byte[0] : attrBean.getAttrData();
                // The length counts the type byte, so a 3-byte body gives len 4. A 255-byte body
                // gives 256, which is written as 0 because only the low byte is kept.
                out.write(data.length + 1);
                out.write(attrBean.getType());
                out.write(data, 0, data.length);
            }
        }
        return out.toByteArray();
    }
}
