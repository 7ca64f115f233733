package com.jieli.bluetooth.utils;

import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.CommandWithParam;
import com.jieli.bluetooth.bean.command.CustomCmd;
import com.jieli.bluetooth.bean.command.GetSysInfoCmd;
import com.jieli.bluetooth.bean.command.InquireUpdateCmd;
import com.jieli.bluetooth.bean.parameter.CommonParam;
import com.jieli.bluetooth.bean.parameter.SysInfoParam;
import com.jieli.bluetooth.constant.Command;
import com.jieli.filebrowse.FileBrowseUtil;
import com.jieli.filebrowse.bean.PathData;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Builds the commands the app sends. Opcodes: see Command. Numbers are big-endian.
 * <p>
 * Functions: 0 BT, 1 music, 2 RTC (clock and alarms), 3 AUX (line-in), 4 FM, 0xFF public.
 * Attributes travel as TLVs [len][type][data], len = data length + 1, in GET_SYS_INFO replies
 * ([function][TLVs]), SET_SYS_INFO ([function][TLVs]) and UPDATE_SYS_INFO pushes (9). The mask
 * of GET_SYS_INFO asks for attribute n with bit n.
 * <pre>
 * function 0xFF (public)
 *   0 battery        [level 0..100]
 *   1 volume         read/push [volume][max]; write [volume]
 *   2 storage        [online bits, bit i = device i][handle u32 of devices 0..3] (17 bytes)
 *   3 EQ             [mode][10 band gains, signed, -12..12]; modes 0 normal, 1 rock, 2 pop,
 *                    3 classic, 4 jazz, 5 country, 6 custom
 *   4 file formats   ASCII, e.g. "MP3,WMA,WAV,FLAC"
 *   6 function       [current function] (write: switch mode)
 * function 1 (music)
 *   0 status         [isPlay][current device index][current time u32 ms][total time u32 ms]
 *   1 name           [cluster u32][name UTF-8]
 *   2 play mode      [mode] 1 repeat all, 2 repeat one, 3 repeat folder, 4 shuffle
 * function 2 (RTC)
 *   0 alarms         read/push: records; write: one record adds the alarm or changes the one
 *                    with its index. Record: [index][hour][min][repeatMode][open][nameLen][name GBK]
 *                    repeatMode: 0x00 once, 0x01 every day, else bit n (1..7) = weekday n
 *                    (Monday = 1), e.g. 0x3E Monday to Friday
 *   1 delete alarm   write [index]
 *   2 ringing        push: the records of the alarms that ring now
 *   3 alarm stop     write [] stops the ringing; push [] when it stopped
 *   4 time           write [year u16][month 1..12][day][hour][min][sec]
 * function 3 (AUX)
 *   0 status         [isPlay]
 * function 4 (FM)
 *   0 status         [isPlay][channel index][freq u16, MHz x 10][band 0 = 87.5-108, 1 = 76-108]
 *   1 channels       repeated [index][freq u16, MHz x 10]
 * </pre>
 * FUNCTION (14) parameter [function][cmd][ext]:
 * <pre>
 * music 1: 1 prev, 2 next, 3 play/pause, 4 next play mode, 5 fast forward [s u16], 6 rewind [s u16]
 * AUX 3:   1 play/pause
 * FM 4:    1 play/pause, 2 prev freq, 3 next freq, 4 prev channel, 5 next channel,
 *          6 select channel [index], 7 select freq [freq u16], 8 scan [0 all, 1 up, 2 down, 3 stop]
 * </pre>
 */
public class CommandBuilder {
    public static final byte FUNCTION_BT = 0;
    public static final byte FUNCTION_MUSIC = 1;
    public static final byte FUNCTION_RTC = 2;
    public static final byte FUNCTION_AUX = 3;
    public static final byte FUNCTION_FM = 4;
    public static final byte FUNCTION_PUBLIC = (byte) 0xFF;

    public static final byte ATTR_PUBLIC_BATTERY = 0;
    public static final byte ATTR_PUBLIC_VOLUME = 1;
    public static final byte ATTR_PUBLIC_DEV_STORAGE = 2;
    public static final byte ATTR_PUBLIC_EQ = 3;
    public static final byte ATTR_PUBLIC_FILE_FORMAT = 4;
    public static final byte ATTR_PUBLIC_FUNCTION = 6;
    public static final byte ATTR_MUSIC_STATUS = 0;
    public static final byte ATTR_MUSIC_NAME = 1;
    public static final byte ATTR_MUSIC_PLAY_MODE = 2;
    public static final byte ATTR_RTC_ALARM = 0;
    public static final byte ATTR_RTC_DEL_ALARM = 1;
    public static final byte ATTR_RTC_ALARM_RING = 2;
    public static final byte ATTR_RTC_ALARM_STOP = 3;
    public static final byte ATTR_RTC_TIME = 4;
    public static final byte ATTR_AUX_STATUS = 0;
    public static final byte ATTR_FM_STATUS = 0;
    public static final byte ATTR_FM_CHANNELS = 1;

    public static final byte FUN_CMD_PREV = 1;
    public static final byte FUN_CMD_NEXT = 2;
    public static final byte FUN_CMD_PLAY_PAUSE = 3;
    public static final byte FUN_CMD_NEXT_PLAY_MODE = 4;
    public static final byte FUN_CMD_FAST_FORWARD = 5;
    public static final byte FUN_CMD_REWIND = 6;
    public static final byte FUN_CMD_AUX_PLAY_PAUSE = 1;
    public static final byte FUN_CMD_FM_PLAY_PAUSE = 1;
    public static final byte FUN_CMD_FM_PREV_FREQ = 2;
    public static final byte FUN_CMD_FM_NEXT_FREQ = 3;
    public static final byte FUN_CMD_FM_PREV_CHANNEL = 4;
    public static final byte FUN_CMD_FM_NEXT_CHANNEL = 5;
    public static final byte FUN_CMD_FM_SEL_CHANNEL = 6;
    public static final byte FUN_CMD_FM_SEL_FREQ = 7;
    public static final byte FUN_CMD_FM_SCAN = 8;

    public static final int RESTORE_ALL = 0;
    public static final int RESTORE_MODE = 1;
    public static final int RESTORE_PLAY_PREV = 2;
    public static final int RESTORE_PLAY_NEXT = 3;
    public static final int RESTORE_PLAY = 4;
    public static final int RESTORE_PAUSE = 5;

    /* sys info */

    public static CommandBase buildGetPublicSysInfoCmd() {
        return buildGetPublicSysInfoCmd(-1);
    }

    public static CommandBase buildGetPublicSysInfoCmd(int mask) {
        return buildGetSysInfoCmd(FUNCTION_PUBLIC, mask);
    }

    public static CommandBase buildGetMusicSysInfoCmd(int mask) {
        return buildGetSysInfoCmd(FUNCTION_MUSIC, mask);
    }

    public static CommandBase buildGetMusicStatusInfoCmd() {
        return buildGetSysInfoCmd(FUNCTION_MUSIC, 1 << ATTR_MUSIC_STATUS);
    }

    public static CommandBase buildGetFmSysInfoCmd(byte mask) {
        return buildGetSysInfoCmd(FUNCTION_FM, mask & 0xff);
    }

    public static CommandBase buildGetAlarmCmd() {
        return buildGetSysInfoCmd(FUNCTION_RTC, 1 << ATTR_RTC_ALARM);
    }

    public static CommandBase buildGetAuxPlayStatueCmd() {
        return buildGetSysInfoCmd(FUNCTION_AUX, 1 << ATTR_AUX_STATUS);
    }

    public static CommandBase buildGetBrowseFileTypeCmd() {
        return buildGetSysInfoCmd(FUNCTION_PUBLIC, 1 << ATTR_PUBLIC_FILE_FORMAT);
    }

    public static CommandBase buildGetEqValueCmd() {
        return buildGetSysInfoCmd(FUNCTION_PUBLIC, 1 << ATTR_PUBLIC_EQ);
    }

    public static CommandBase buildSetVolumeCmd(int volume) {
        return buildSetSysInfoCmd(FUNCTION_PUBLIC, ATTR_PUBLIC_VOLUME, new byte[]{(byte) volume});
    }

    public static CommandBase buildSetEqValueCmd(byte mode, byte[] values) {
        byte[] data = new byte[11];
        data[0] = mode;
        if (values != null) System.arraycopy(values, 0, data, 1, Math.min(10, values.length));
        return buildSetSysInfoCmd(FUNCTION_PUBLIC, ATTR_PUBLIC_EQ, data);
    }

    public static CommandBase buildSwitchModeCmd(byte fun) {
        return buildSetSysInfoCmd(FUNCTION_PUBLIC, ATTR_PUBLIC_FUNCTION, new byte[]{fun});
    }

    public static CommandBase buildSwitchAuxModeCmd() {
        return buildSwitchModeCmd(FUNCTION_AUX);
    }

    public static CommandBase buildSwitchFMModeCmd() {
        return buildSwitchModeCmd(FUNCTION_FM);
    }

    /* clock and alarms */

    public static CommandBase buildSyncTimeCmd() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        return buildSetSysInfoCmd(FUNCTION_RTC, ATTR_RTC_TIME, new byte[]{(byte) (year >> 8), (byte) year,
                (byte) (now.get(Calendar.MONTH) + 1), (byte) now.get(Calendar.DAY_OF_MONTH),
                (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND)});
    }

    /**
     * @param attrBean an alarm record (see the table above)
     */
    public static CommandBase buildSetAlarmCmd(AttrBean attrBean) {
        return buildSetSysInfoCmd(FUNCTION_RTC, ATTR_RTC_ALARM, attrBean.getAttrData());
    }

    /**
     * @param attrBean an alarm record or [index]; its first byte is the index of the alarm
     */
    public static CommandBase buildDelAlarmCmd(AttrBean attrBean) {
        byte[] data = attrBean.getAttrData();
        return buildSetSysInfoCmd(FUNCTION_RTC, ATTR_RTC_DEL_ALARM, new byte[]{data == null || data.length == 0 ? 0 : data[0]});
    }

    public static CommandBase buildStopAlarmCmd() {
        return buildSetSysInfoCmd(FUNCTION_RTC, ATTR_RTC_ALARM_STOP, new byte[0]);
    }

    /* music */

    public static CommandBase buildPlayPrevCmd() {
        return buildFunctionCmd(FUNCTION_MUSIC, FUN_CMD_PREV, null);
    }

    public static CommandBase buildPlayNextCmd() {
        return buildFunctionCmd(FUNCTION_MUSIC, FUN_CMD_NEXT, null);
    }

    public static CommandBase buildPlayOrPauseCmd() {
        return buildFunctionCmd(FUNCTION_MUSIC, FUN_CMD_PLAY_PAUSE, null);
    }

    public static CommandBase buildNextPlaymodeCmd() {
        return buildFunctionCmd(FUNCTION_MUSIC, FUN_CMD_NEXT_PLAY_MODE, null);
    }

    public static CommandBase buildFastForwardCmd(short seconds) {
        return buildFunctionCmd(FUNCTION_MUSIC, FUN_CMD_FAST_FORWARD, u16(seconds));
    }

    public static CommandBase buildRetreatQuicklyCmd(short seconds) {
        return buildFunctionCmd(FUNCTION_MUSIC, FUN_CMD_REWIND, u16(seconds));
    }

    public static CommandBase buildAuxPlayOrPauseCmd() {
        return buildFunctionCmd(FUNCTION_AUX, FUN_CMD_AUX_PLAY_PAUSE, null);
    }

    /* FM */

    public static CommandBase buildFmPlayOrPauseCmd() {
        return buildFunctionCmd(FUNCTION_FM, FUN_CMD_FM_PLAY_PAUSE, null);
    }

    public static CommandBase buildFmPrevFreqCmd() {
        return buildFunctionCmd(FUNCTION_FM, FUN_CMD_FM_PREV_FREQ, null);
    }

    public static CommandBase buildFmNextFreqCmd() {
        return buildFunctionCmd(FUNCTION_FM, FUN_CMD_FM_NEXT_FREQ, null);
    }

    public static CommandBase buildFmPrevChannelCmd() {
        return buildFunctionCmd(FUNCTION_FM, FUN_CMD_FM_PREV_CHANNEL, null);
    }

    public static CommandBase buildFmNextChannelCmd() {
        return buildFunctionCmd(FUNCTION_FM, FUN_CMD_FM_NEXT_CHANNEL, null);
    }

    public static CommandBase buildFmSelChannelCmd(byte index) {
        return buildFunctionCmd(FUNCTION_FM, FUN_CMD_FM_SEL_CHANNEL, new byte[]{index});
    }

    public static CommandBase buildFmSelectFreqCmd(float freq) {
        return buildFunctionCmd(FUNCTION_FM, FUN_CMD_FM_SEL_FREQ, u16(Math.round(freq * 10)));
    }

    /**
     * @param mode 0 scan all, 1 up, 2 down, 3 stop
     */
    public static CommandBase buildFmScanCmd(byte mode) {
        return buildFunctionCmd(FUNCTION_FM, FUN_CMD_FM_SCAN, new byte[]{mode});
    }

    public static CommandBase buildFunctionCmd(byte fun, byte cmd, byte[] ext) {
        int extLen = ext == null ? 0 : ext.length;
        byte[] data = new byte[2 + extLen];
        data[0] = fun;
        data[1] = cmd;
        if (extLen > 0) System.arraycopy(ext, 0, data, 2, extLen);
        return new CommandWithParam<>(Command.CMD_FUNCTION, "FunctionCmd", new CommonParam(data));
    }

    /* restore after the assistant */

    public static CommandBase buildRestoreCmd() {
        return buildRestore(RESTORE_ALL);
    }

    public static CommandBase buildRestoreModeCmd() {
        return buildRestore(RESTORE_MODE);
    }

    public static CommandBase buildRestorePlayPrevCmd() {
        return buildRestore(RESTORE_PLAY_PREV);
    }

    public static CommandBase buildRestorePlayNextCmd() {
        return buildRestore(RESTORE_PLAY_NEXT);
    }

    public static CommandBase buildRestorePlayCmd() {
        return buildRestore(RESTORE_PLAY);
    }

    public static CommandBase buildRestorePauseCmd() {
        return buildRestore(RESTORE_PAUSE);
    }

    /* others */

    public static CommandBase buildPhoneCallCmd(String number) {
        byte[] data = number == null ? new byte[0] : number.getBytes(Charset.forName("US-ASCII"));
        return new CommandWithParam<>(Command.CMD_PHONE_CALL, "PhoneCallCmd", new CommonParam(data));
    }

    public static CommandBase buildSendPathDataCmd(PathData pathData) {
        return new CommandWithParam<>(Command.CMD_PATH_DATA, "PathDataCmd", new CommonParam(FileBrowseUtil.coverPathDataToCmd(pathData)));
    }

    public static CommandBase buildGetLrcCmd(String fileName) {
        byte[] data = fileName == null ? new byte[0] : fileName.getBytes(Charset.forName("UTF-8"));
        return new CommandWithParam<>(Command.CMD_GET_LRC, "GetLrcCmd", new CommonParam(data));
    }

    public static CommandBase buildPushStartTtsCmd() {
        return new CommandBase(Command.CMD_START_TTS, "StartTtsCmd");
    }

    /* firmware update (see Command) */

    public static CommandBase buildInquireUpdateCmd(int size, String version) {
        byte[] name = version == null ? new byte[0] : version.getBytes(Charset.forName("UTF-8"));
        byte[] data = new byte[4 + name.length];
        System.arraycopy(CHexConver.intToBigBytes(size), 0, data, 0, 4);
        System.arraycopy(name, 0, data, 4, name.length);
        return new InquireUpdateCmd(new CommonParam(data));
    }

    public static CommandBase buildEnterUpdateCmd() {
        return new CommandBase(Command.CMD_ENTER_UPDATE, "EnterUpdateCmd");
    }

    public static CommandBase buildUpdateDataCmd(int offset, byte[] block) {
        byte[] data = new byte[4 + block.length];
        System.arraycopy(CHexConver.intToBigBytes(offset), 0, data, 0, 4);
        System.arraycopy(block, 0, data, 4, block.length);
        return new CommandWithParam<>(Command.CMD_UPDATE_DATA, "UpdateDataCmd", new CommonParam(data));
    }

    public static CommandBase buildExitUpdateCmd() {
        return new CommandBase(Command.CMD_EXIT_UPDATE, "ExitUpdateCmd");
    }

    public static CommandBase buildRebootDeviceCmd() {
        return new CommandBase(Command.CMD_REBOOT_DEVICE, "RebootDeviceCmd");
    }

    public static CommandBase buildCustomCmd(byte[] data) {
        return new CustomCmd(new CommonParam(data));
    }

    private static CommandBase buildGetSysInfoCmd(byte function, int mask) {
        return new GetSysInfoCmd(new SysInfoParam(function, mask));
    }

    private static CommandBase buildSetSysInfoCmd(byte function, byte type, byte[] data) {
        List<AttrBean> list = new ArrayList<>();
        list.add(new AttrBean(type, data == null ? new byte[0] : data));
        return new CommandWithParam<>(Command.CMD_SET_SYS_INFO, "SetSysInfoCmd", new SysInfoParam(function, list));
    }

    private static CommandBase buildRestore(int what) {
        return new CommandWithParam<>(Command.CMD_RESTORE, "RestoreCmd", new CommonParam(new byte[]{(byte) what}));
    }

    private static byte[] u16(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }
}
