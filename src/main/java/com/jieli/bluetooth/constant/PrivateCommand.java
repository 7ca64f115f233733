package com.jieli.bluetooth.constant;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Custom operations inside opcode 240; the first parameter byte is the operation.
 * <pre>
 * 1 user data             dev  [1][privateCode][data]
 * 2 private data notify   dev  [2][mask u32]       answered with status 1 and [2]
 * 3 communication way     dev  [3][way]            answered with status 0 and [3]
 * 4 SPP status notify     dev  [4]
 * 5 bluetooth state       dev  [5][btOp]           0 enter low power, 1 leave it
 * 6 upgrade reconnect     app  [6]                 reply status 0: reconnect for the update
 * 8 cancel pair           dev  [8]
 * </pre>
 */
public class PrivateCommand {
    public static final int OP_CUSTOM_DATA = 1;
    public static final int OP_PRIVATE_DATA = 2;
    public static final int OP_COMMUNICATION_WAY = 3;
    public static final int OP_SPP_STATUS = 4;
    public static final int OP_BLUETOOTH_NOTIFY = 5;
    public static final int OP_UPGRADE_RECONNECT = 6;
    public static final int OP_CANCEL_PAIR = 8;

    private static final Collection<Integer> PRIVATE_COMMANDS = Collections.unmodifiableList(Arrays.asList(
            OP_CUSTOM_DATA, OP_PRIVATE_DATA, OP_COMMUNICATION_WAY, OP_SPP_STATUS, OP_BLUETOOTH_NOTIFY, OP_CANCEL_PAIR));

    public static Collection<Integer> getPrivateCommandList() {
        return PRIVATE_COMMANDS;
    }
}
