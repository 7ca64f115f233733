/*
 * Reply to the MTU setting, holding one int realMtu that stays 0 until it is set.
 */
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.CommonResponse;

public class SettingsMtuResponse extends CommonResponse {
    private int realMtu;

    public int getRealMtu() {
        return realMtu;
    }

    public void setRealMtu(int realMtu) {
        this.realMtu = realMtu;
    }
}
