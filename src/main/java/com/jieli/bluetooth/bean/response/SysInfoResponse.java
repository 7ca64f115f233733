/*
 * Holds a decoded system info reply: the function byte and its attributes as AttrBean objects.
 */
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.CommonResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to GET_SYS_INFO: [function][attr TLVs].
 */
public class SysInfoResponse extends CommonResponse {
    private byte function;
    /**
     * Starts as an empty list and is never null, so callers can iterate without a null check.
     */
    private List<AttrBean> attrs = new ArrayList<>();

    public byte getFunction() {
        return function;
    }

    public void setFunction(byte function) {
        this.function = function;
    }

    public List<AttrBean> getAttrs() {
        return attrs;
    }

    public void setAttrs(List<AttrBean> attrs) {
        // Null is turned into a new empty list. A non-null list is kept by reference, so later
        // changes made by the caller show up here.
        this.attrs = attrs == null ? new ArrayList<AttrBean>() : attrs;
    }
}
