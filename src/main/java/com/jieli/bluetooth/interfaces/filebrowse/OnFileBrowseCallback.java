/*
 * Declares the events the file browser consumes: data chunks and the end of a read, a boolean
 * OnFlayCallback result, read failures with an int reason, storage list changes and link status.
 */
package com.jieli.bluetooth.interfaces.filebrowse;

import com.jieli.filebrowse.bean.SDCardBean;

import java.util.List;

/**
 * What JL_BluetoothManager hands the file browser (main thread).
 */
public interface OnFileBrowseCallback {

    void onFileDataReceive(byte[] data);

    void onFileReadStop(boolean isEnd);

    void OnFlayCallback(boolean success);

    void onFileReadFailed(int reason);

    void onSdCardChange(List<SDCardBean> list);

    void onBluetoothConnectionChange(int status);
}
