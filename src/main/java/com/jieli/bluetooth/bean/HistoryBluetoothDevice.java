/*
 * Record of a previously connected device, identified only by address: equals and hashCode ignore
 * name and type.
 */
package com.jieli.bluetooth.bean;

/**
 * A speaker connected before; equal when the addresses are.
 */
public class HistoryBluetoothDevice {
    private String name;
    private int type;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HistoryBluetoothDevice)) return false;
        String other = ((HistoryBluetoothDevice) o).address;
        // Two null addresses are equal. The same address with different names still matches, so a
        // list's contains or remove finds the old entry.
        return address == null ? other == null : address.equals(other);
    }

    @Override
    public int hashCode() {
        // A null address hashes to 0, which fits equals treating two nulls as equal.
        return address == null ? 0 : address.hashCode();
    }

    @Override
    public String toString() {
        return "HistoryBluetoothDevice{name='" + name + "', type=" + type + ", address='" + address + "'}";
    }
}
