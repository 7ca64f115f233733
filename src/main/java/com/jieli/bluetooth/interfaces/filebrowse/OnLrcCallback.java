package com.jieli.bluetooth.interfaces.filebrowse;

/**
 * What JL_BluetoothManager hands the lyric reader (main thread).
 */
public interface OnLrcCallback {

    void onLrcDataReceive(byte[] data);

    void onLrcReadStop();

    void onLrcReadFailed(int reason);
}
