/*
 * Reply to the update inquiry, reduced to one int flag that reads 0 until setCanUpdateFlag stores
 * a value.
 */
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.CommonResponse;

public class InquireUpdateResponse extends CommonResponse {
    private int canUpdateFlag;

    public int getCanUpdateFlag() {
        return canUpdateFlag;
    }

    public void setCanUpdateFlag(int canUpdateFlag) {
        this.canUpdateFlag = canUpdateFlag;
    }
}
