package com.jieli.bluetooth.constant;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Opcodes of the data link (frame format: see ParseHelper). "app" = sent by the phone and
 * answered by the speaker, "dev" = sent by the speaker and answered by the phone.
 * Parameters and replies are listed as byte fields; numbers are big-endian.
 * <pre>
 *   1 DATA                     both  [xmOpCode][data]   xmOpCode 4 speex frames, 12 file list, 15 lyric
 *   2 DISCONNECT_CLASSIC_BT    app   -                  reply: status only
 *   3 GET_TARGET_INFO          app   [mask u32]         reply: target info TLVs (TargetInfoResponse)
 *   4 START_SPEECH             both  [type][freq][way]  (StartSpeechParam)
 *   5 STOP_SPEECH              both  [reason]           0 end of speech, else cancel
 *   6 NOTIFY_CLASSIC_WAKE_UP   app   -
 *   7 GET_SYS_INFO             app   [function][mask u32]     reply: [function][attr TLVs]
 *   8 SET_SYS_INFO             app   [function][attr TLVs]    reply: status only
 *   9 UPDATE_SYS_INFO          dev   [function][attr TLVs]    pushed attribute changes
 *  10 NOTIFY_PHONE_VIRTUAL_ADDR app  [4 bytes]
 *  11 NOTIFY_COMMUNICATION_WAY app   [way]              0 BLE, 1 SPP
 *  12 PATH_DATA                app   FileBrowseUtil.coverPathDataToCmd (browse a folder or play a file)
 *  13 STOP_FILE_BROWSE         dev   [reason]           0 page done, 1 folder done, 2 play ok, >2 error
 *  14 FUNCTION                 app   [function][cmd][ext]     see CommandBuilder
 *  15 GET_LRC                  app   [file name UTF-8]  lyric follows as DATA xmOpCode 15, then 16
 *  16 STOP_LRC_GET             dev   -                  the reason travels in the status byte
 *  17 RESTORE                  app   [what]             0 all, 1 mode, 2 prev, 3 next, 4 play, 5 pause
 *  18 PHONE_CALL               app   [number ASCII]
 *  19 START_TTS                app   -                  the phone starts speaking: the speaker pauses
 * 209 SETTINGS_MTU             app   [mtu u16]          reply: [real mtu u16]
 * 210 CANCEL_SPEECH            app   -
 * 226 INQUIRE_UPDATE           app   [size u32][version UTF-8]  reply: [canUpdate] 0 it takes this firmware
 * 227 ENTER_UPDATE             app   -                  reply: status only, 0 ready for the blocks
 * 228 UPDATE_DATA              app   [offset u32][block]  reply: status only, once the block is stored
 * 229 EXIT_UPDATE              both  -                  reply status 0: the whole firmware is held and
 *                                                       runs after 231; else what came is dropped
 * 231 REBOOT_DEVICE            app   -                  reply status 0: the link is dropped
 * 240 PRIVATE                  both  [customOp][...]    see PrivateCommand
 * 255 CUSTOM                   both  [user bytes]
 * </pre>
 * Firmware update: 226, 227, then 228 with the blocks in order, 229 at the end (or to cancel), 231.
 * A speaker that keeps one image restarts into its loader first: JL_BluetoothManager holds 227
 * back until it has reconnected.
 */
public class Command {
    public static final int CMD_DATA = 1;
    public static final int CMD_DISCONNECT_CLASSIC_BLUETOOTH = 2;
    public static final int CMD_GET_TARGET_INFO = 3;
    public static final int CMD_START_SPEECH = 4;
    public static final int CMD_STOP_SPEECH = 5;
    public static final int CMD_NOTIFY_CLASSIC_BLUETOOTH_WAKE_UP = 6;
    public static final int CMD_GET_SYS_INFO = 7;
    public static final int CMD_SET_SYS_INFO = 8;
    public static final int CMD_UPDATE_SYS_INFO = 9;
    public static final int CMD_NOTIFY_PHONE_VIRTUAL_ADDR = 10;
    public static final int CMD_NOTIFY_COMMUNICATION_WAY = 11;
    public static final int CMD_PATH_DATA = 12;
    public static final int CMD_STOP_FILE_BROWSE = 13;
    public static final int CMD_FUNCTION = 14;
    public static final int CMD_GET_LRC = 15;
    public static final int CMD_STOP_LRC_GET = 16;
    public static final int CMD_RESTORE = 17;
    public static final int CMD_PHONE_CALL = 18;
    public static final int CMD_START_TTS = 19;
    public static final int CMD_SETTINGS_MTU = 209;
    public static final int CMD_CANCEL_SPEECH = 210;
    public static final int CMD_INQUIRE_UPDATE = 226;
    public static final int CMD_ENTER_UPDATE = 227;
    public static final int CMD_UPDATE_DATA = 228;
    public static final int CMD_EXIT_UPDATE = 229;
    public static final int CMD_REBOOT_DEVICE = 231;
    public static final int CMD_PRIVATE = 240;
    public static final int CMD_CUSTOM = 0xFF;

    private static final Collection<Integer> VALID_COMMANDS = Collections.unmodifiableList(Arrays.asList(
            CMD_START_SPEECH, CMD_STOP_SPEECH, CMD_UPDATE_SYS_INFO, CMD_STOP_FILE_BROWSE,
            CMD_STOP_LRC_GET, CMD_EXIT_UPDATE, CMD_CUSTOM));

    /**
     * @return the opcodes a speaker may send as commands
     */
    public static Collection<Integer> getValidCommandList() {
        return VALID_COMMANDS;
    }
}
