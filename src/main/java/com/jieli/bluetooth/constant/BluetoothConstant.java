package com.jieli.bluetooth.constant;

import java.util.UUID;

/**
 * GATT service of the speaker's data link (one write and one notify characteristic), the client
 * configuration descriptor, and the standard serial port profile UUID used for the RFCOMM link.
 */
public class BluetoothConstant {
    public static final UUID UUID_SERVICE = UUID.fromString("f73ef704-aa0f-402b-adca-fd5f542c1b53");
    public static final UUID UUID_WRITE = UUID.fromString("f73ef705-aa0f-402b-adca-fd5f542c1b53");
    public static final UUID UUID_NOTIFICATION = UUID.fromString("f73ef706-aa0f-402b-adca-fd5f542c1b53");
    public static final UUID UUID_CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_A2DP_SINK = UUID.fromString("0000110B-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_HFP = UUID.fromString("0000111E-0000-1000-8000-00805F9B34FB");
}
