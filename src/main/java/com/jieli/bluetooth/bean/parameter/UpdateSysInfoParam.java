/*
 * Reuses SysInfoParam's TLV form for attributes. A null list makes it fall back to writing a zero
 * mask.
 */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.AttrBean;

import java.util.List;

/**
 * Attributes pushed by the speaker (command 9).
 */
public class UpdateSysInfoParam extends SysInfoParam {

    public UpdateSysInfoParam(byte function, List<AttrBean> attrBeanList) {
        super(function, attrBeanList);
    }
}
