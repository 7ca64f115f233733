/*
 * Static helpers for the Bluetooth link. They check for BLE support, compare devices by address,
 * and find a device's counterpart through DeviceAddrManager's address mapping and cached history
 * list. They also list bonded devices that have a live link and convert between MAC text, hex text
 * and byte arrays. The only shared state is the sequence counter, which autoIncSN guards with the
 * class lock. Several adapter calls catch SecurityException and fall back to null, an empty name
 * or a partial list.
 */
package com.jieli.bluetooth.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.jieli.bluetooth.bean.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.DataCmd;
import com.jieli.bluetooth.bean.parameter.DataParam;
import com.jieli.bluetooth.tool.DeviceAddrManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BluetoothUtil {
    /**
     * Starts at -1 so that the first autoIncSN call returns 0.
     */
    private static int sSequence = -1;

    public static boolean hasBle() {
        Context context = CommonUtil.getMainContext();
        // False when there is no main context, no default adapter, or no BLE feature on the
        // device.
        return context != null && BluetoothAdapter.getDefaultAdapter() != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean deviceEquals(BluetoothDevice device1, BluetoothDevice device2) {
        return device1 != null && device2 != null && TextUtils.equals(device1.getAddress(), device2.getAddress());
    }

    public static boolean isBleDevice(BluetoothDevice device) {
        return device != null && device.getType() == BluetoothDevice.DEVICE_TYPE_LE;
    }

    /**
     * @return true for the same device or the two sides (BLE and classic) of one speaker
     */
    public static boolean isMatchDevice(BluetoothDevice device1, BluetoothDevice device2) {
        return device1 != null && device2 != null && isMatchDevice(device1.getAddress(), device2.getAddress());
    }

    public static boolean isMatchDevice(String address1, String address2) {
        if (TextUtils.isEmpty(address1) || TextUtils.isEmpty(address2)) return false;
        // Only address2 is looked up in the mapping, so the two arguments are not interchangeable.
        return address1.equals(address2) || address1.equals(DeviceAddrManager.getInstance().getDeviceAddr(address2));
    }

    public static String printBtDeviceInfo(BluetoothDevice device) {
        if (device == null) return "null";
        String name;
        try {
            name = device.getName();
        } catch (SecurityException e) {
            // When permission to read the name is denied, the name is left empty so the text still
            // shows the address and type.
            name = "";
        }
        return name + "[" + device.getAddress() + ", type " + device.getType() + "]";
    }

    /**
     * @return the device of the history entry that is this device or its other side, or null
     */
    public static BluetoothDevice findDeviceFromHistoryList(BluetoothDevice device) {
        List<HistoryBluetoothDevice> list = DeviceAddrManager.getInstance().getCacheBleDeviceList();
        if (device == null || list == null) return null;
        for (HistoryBluetoothDevice history : list) {
            // The first matching entry wins. The returned device is built from the history entry's
            // address, so it can be the other side rather than the device passed in.
            if (history != null && isMatchDevice(device.getAddress(), history.getAddress())) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                return adapter == null ? null : adapter.getRemoteDevice(history.getAddress());
            }
        }
        return null;
    }

    /**
     * @return the bonded devices the system has a link to
     */
    public static List<BluetoothDevice> getSystemConnectedBtDeviceList() {
        List<BluetoothDevice> list = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) return list;
        try {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (device.isConnected()) list.add(device);
            }
        } catch (SecurityException e) {
            // Permission denied returns whatever was collected before the exception, which may be
            // empty.
            JL_Log.w("BluetoothUtil", "-getSystemConnectedBtDeviceList- " + e);
        }
        return list;
    }

    /**
     * @return the next sequence number, 0 to 255 and round again
     */
    public static synchronized int autoIncSN() {
        // Masking keeps the value in 0..255, so after 255 comes (255 + 1) & 0xff = 0. The method
        // is synchronized so that concurrent callers don't read and bump the counter at the same
        // time.
        sSequence = (sSequence + 1) & 0xff;
        return sSequence;
    }

    public static DataCmd createDataCmd(CommandBase cmd, byte[] data) {
        if (cmd == null || data == null) return null;
        // The data param is tagged with the wrapped command's id.
        return new DataCmd(new DataParam(cmd.getId(), data));
    }

    public static byte[] getVirtualAddress() {
        byte[] address = new byte[4];
        // Each call yields four new random bytes.
        new SecureRandom().nextBytes(address);
        return address;
    }

    public static String getBluetoothMacAddress() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            return adapter == null ? null : adapter.getAddress();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * "AA:BB:CC:DD:EE:FF" to its six bytes, or null
     */
    public static byte[] addressCovertToByteArray(String address) {
        // checkBluetoothAddress wants uppercase colon form, so the text is uppercased only for
        // this check. The split then uses the original text, which parseInt reads in either case.
        if (address == null || !BluetoothAdapter.checkBluetoothAddress(address.toUpperCase(Locale.US))) return null;
        String[] parts = address.split(":");
        byte[] data = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Values above 127 wrap when cast to byte, so "FF" becomes -1.
            data[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return data;
    }

    /**
     * The inverse of CHexConver.byte2HexStr ("0A 1B", spaces optional).
     */
    public static byte[] hexStringCovertToByteArray(String hex) {
        if (hex == null) return null;
        // Spaces are removed, so "0A 1B" and "0A1B" both give {0x0A, 0x1B}. Odd lengths return
        // null, and non-hex characters make parseInt throw NumberFormatException.
        String text = hex.replace(" ", "");
        if (text.length() % 2 != 0) return null;
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    public static String hexDataCovetToAddress(byte[] data) {
        // Only six-byte input is accepted, and it yields uppercase colon-separated text.
        if (data == null || data.length != 6) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) sb.append(':');
            // The & 0xff prevents sign extension, so byte -1 prints as FF.
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }
}
