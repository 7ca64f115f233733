package com.jieli.bluetooth.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * The history list; toString gives its JSON, which is how it is stored.
 */
public class HistoryBtDeviceList {
    private List<HistoryBluetoothDevice> list;

    public List<HistoryBluetoothDevice> getList() {
        return list;
    }

    public void setList(List<HistoryBluetoothDevice> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
