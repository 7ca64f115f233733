/*
 * Converts between byte frames and the packet and command objects of the library. Incoming:
 * getFrameLength lets DataHandler cut frames, findPacketData and parseFrame turn checked frames
 * into BasePackets, and cover2Command makes a CommandBase of each. It builds device commands in
 * createDeviceCommand and fills replies through CommandHelper and setResponse. Outgoing:
 * covert2BasePacket turns a command into a BasePacket, rejecting one over the MTU, and
 * packSendBasePacket writes its bytes. The only shared state is the static MTU limit, set by
 * setMaxCommunicationMtu and read by covert2BasePacket.
 */
package com.jieli.bluetooth.tool;

import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.CommandWithParam;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.command.CustomCmd;
import com.jieli.bluetooth.bean.command.CustomCmdBase;
import com.jieli.bluetooth.bean.command.CustomCmdWithResponse;
import com.jieli.bluetooth.bean.command.DataCmd;
import com.jieli.bluetooth.bean.command.GetSysInfoCmd;
import com.jieli.bluetooth.bean.command.GetTargetInfoCmd;
import com.jieli.bluetooth.bean.command.InquireUpdateCmd;
import com.jieli.bluetooth.bean.command.SettingsMtuCmd;
import com.jieli.bluetooth.bean.command.StartSpeechCmd;
import com.jieli.bluetooth.bean.command.StopFileBrowseCmd;
import com.jieli.bluetooth.bean.command.StopLrcGetCmd;
import com.jieli.bluetooth.bean.command.StopSpeechCmd;
import com.jieli.bluetooth.bean.command.UpdateSysInfoCmd;
import com.jieli.bluetooth.bean.parameter.CommonParam;
import com.jieli.bluetooth.bean.parameter.CustomCommonParam;
import com.jieli.bluetooth.bean.parameter.DataParam;
import com.jieli.bluetooth.bean.parameter.StartSpeechParam;
import com.jieli.bluetooth.bean.parameter.StopFileBrowseParam;
import com.jieli.bluetooth.bean.parameter.StopSpeechParam;
import com.jieli.bluetooth.bean.parameter.UpdateSysInfoParam;
import com.jieli.bluetooth.bean.response.InquireUpdateResponse;
import com.jieli.bluetooth.bean.response.SettingsMtuResponse;
import com.jieli.bluetooth.bean.response.SysInfoResponse;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.constant.Command;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.bluetooth.utils.ParseDataUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Frame codec of the data link (BLE notify/write characteristics or the RFCOMM stream). Auth
 * bytes before the link is up are not framed. One frame:
 * <pre>
 * offset  size  field
 *   0      2    head 0xA5 0x5A
 *   2      1    flag: bit 7 type (1 command, 0 reply), bit 6 hasResponse (the sender wants a reply)
 *   3      1    opCode (see Command)
 *   4      2    body length n, big-endian
 *   6      n    body: command [sn][xmOpCode, only for opCode 1][parameter]
 *                     reply   [status][sn][xmOpCode, only for opCode 1][reply payload]
 *  6+n     1    check: XOR of bytes 2 .. 5+n
 * </pre>
 * sn is the sender's sequence number (0..255); a reply carries the sn of its command. Several
 * frames may come in one chunk and a frame may be split over chunks (DataHandler joins them).
 * A frame is at most the communication MTU long (default 4096).
 */
public class ParseHelper {
    private static final String TAG = "ParseHelper";
    public static final byte HEAD_1 = (byte) 0xA5;
    public static final byte HEAD_2 = (byte) 0x5A;
    /**
     * Bytes ahead of the body: two head bytes, flag, opcode and two length bytes.
     */
    public static final int HEADER_LEN = 6;
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Volatile because it is set and read from different threads; only covert2BasePacket enforces
     * it, and received frames are not checked against it.
     */
    private static volatile int sMaxCommunicationMtu = 4096;

    public static void setMaxCommunicationMtu(int mtu) {
        // Values of 10 or less are ignored, so 8 keeps the old limit; 10 is the fixed overhead
        // covert2BasePacket adds to each parameter.
        if (mtu > HEADER_LEN + 4) {
            sMaxCommunicationMtu = mtu;
        }
    }

    public static int getMaxCommunicationMtu() {
        return sMaxCommunicationMtu;
    }

    /**
     * @return the length of the frame starting at offset, or -1 while its header is incomplete
     */
    public static int getFrameLength(byte[] data, int offset, int len) {
        // Head bytes are not checked here, because callers find them first; fewer than six bytes
        // from offset, such as 4, gives -1.
        if (len - offset < HEADER_LEN) return -1;
        // Header plus body plus check byte: a body length of 5 gives 6 + 5 + 1 = 12.
        return HEADER_LEN + CHexConver.bytesToInt(data[offset + 4], data[offset + 5]) + 1;
    }

    /**
     * @return the complete, well-checked frames in data; other bytes are skipped
     */
    public static ArrayList<BasePacket> findPacketData(byte[] data) {
        ArrayList<BasePacket> list = new ArrayList<>();
        if (data == null) return list;
        int index = 0;
        // At least seven bytes, the header plus a check byte, must remain before a frame is tried.
        while (index + HEADER_LEN < data.length) {
            if (data[index] != HEAD_1 || data[index + 1] != HEAD_2) {
                index++;
                continue;
            }
            int frameLen = getFrameLength(data, index, data.length);
            // A truncated frame ends the scan; DataHandler joins split frames before calling this.
            if (index + frameLen > data.length) break;
            BasePacket packet = parseFrame(data, index, frameLen);
            if (packet != null) {
                list.add(packet);
                index += frameLen;
            } else {
                // After a bad check or a body that is too short, only one byte is skipped, so a
                // real frame starting inside the rejected range is still found.
                index++;
            }
        }
        return list;
    }

    private static BasePacket parseFrame(byte[] data, int offset, int frameLen) {
        byte check = 0;
        // XOR runs from the flag byte through the last body byte, leaving out the head and the
        // check itself; the bytes 0x80 0x03 0x00 0x01 0x07 need check 0x85.
        for (int i = offset + 2; i < offset + frameLen - 1; i++) {
            check ^= data[i];
        }
        if (check != data[offset + frameLen - 1]) {
            JL_Log.w(TAG, "-parseFrame- check error");
            return null;
        }
        BasePacket packet = new BasePacket();
        // Masked to 0..255 so the shifts see an unsigned flag.
        int flag = data[offset + 2] & 0xff;
        packet.setType((flag >> 7) & 1);
        packet.setHasResponse((flag >> 6) & 1);
        packet.setOpCode(data[offset + 3] & 0xff);
        int index = offset + HEADER_LEN;
        int end = offset + frameLen - 1;
        // Only replies carry a status byte, and it comes ahead of the sn.
        if (packet.getType() == 0) {
            if (index >= end) return null;
            packet.setStatus(data[index++] & 0xff);
        }
        // Each field must lie before the check byte; a body too short for its fields returns null.
        if (index >= end) return null;
        packet.setOpCodeSn(data[index++] & 0xff);
        if (packet.getOpCode() == Command.CMD_DATA) {
            if (index >= end) return null;
            packet.setXmOpCode(data[index++] & 0xff);
        }
        // The remaining body bytes, possibly none, become the parameter or the reply payload.
        packet.setParamData(Arrays.copyOfRange(data, index, end));
        return packet;
    }

    /**
     * @return the frame bytes of a packet
     */
    public static byte[] packSendBasePacket(BasePacket packet) {
        byte[] param = packet.getParamData() == null ? new byte[0] : packet.getParamData();
        boolean isData = packet.getOpCode() == Command.CMD_DATA;
        // The body holds the status (replies only), the sn, the xmOpCode (data opcode only) and
        // the parameter; a data command with 3 parameter bytes gives 1 + 1 + 3 = 5 and a 12-byte
        // frame.
        int bodyLen = (packet.getType() == 0 ? 2 : 1) + (isData ? 1 : 0) + param.length;
        byte[] frame = new byte[HEADER_LEN + bodyLen + 1];
        frame[0] = HEAD_1;
        frame[1] = HEAD_2;
        // Type goes to bit 7 and hasResponse to bit 6, the bits parseFrame reads back; the low six
        // bits stay zero.
        frame[2] = (byte) ((packet.getType() << 7) | (packet.getHasResponse() << 6));
        frame[3] = (byte) packet.getOpCode();
        // High byte first, the order getFrameLength reads.
        frame[4] = (byte) (bodyLen >> 8);
        frame[5] = (byte) bodyLen;
        int index = HEADER_LEN;
        if (packet.getType() == 0) frame[index++] = (byte) packet.getStatus();
        frame[index++] = (byte) packet.getOpCodeSn();
        if (isData) frame[index++] = (byte) packet.getXmOpCode();
        System.arraycopy(param, 0, frame, index, param.length);
        byte check = 0;
        // The same XOR range that parseFrame checks on the receiving side.
        for (int i = 2; i < frame.length - 1; i++) {
            check ^= frame[i];
        }
        frame[frame.length - 1] = check;
        return frame;
    }

    /**
     * @param type 1 sends cmd as a command, 0 as the reply to the other side's command
     * @return the packet, or null when it would exceed the communication MTU
     */
    public static BasePacket covert2BasePacket(CommandBase cmd, int type) {
        if (cmd == null) return null;
        BasePacket packet = new BasePacket();
        packet.setType(type);
        packet.setOpCode(cmd.getId());
        // Masked, so only the low eight bits of the sn are sent.
        packet.setOpCodeSn(cmd.getOpCodeSn() & 0xff);
        byte[] param = new byte[0];
        if (type == 1) {
            // Data commands do not ask for a reply, so DataHandler never registers a timeout for
            // them.
            packet.setHasResponse(cmd instanceof DataCmd ? 0 : 1);
            // A command with a null parameter is sent with nothing after the sn (or the xmOpCode).
            if (cmd instanceof CommandWithParam && ((CommandWithParam<?>) cmd).getParam() != null) {
                param = ((CommandWithParam<?>) cmd).getParam().getParamData();
            }
            if (cmd instanceof DataCmd) {
                packet.setXmOpCode(((DataCmd) cmd).getParam().getXmOpCode());
            }
        } else {
            // A reply carries the command's status; only custom commands add a payload.
            packet.setStatus(cmd.getStatus());
            if ((cmd instanceof CustomCmdBase || cmd instanceof CustomCmd) && ((CommandWithParam<?>) cmd).getParam() != null) {
                // CustomCmd sends its parameter bytes; CustomCmdBase sends only its custom op, as
                // one byte.
                param = cmd instanceof CustomCmd ? ((CustomCmd) cmd).getParam().getParamData()
                        : new byte[]{(byte) ((CustomCmdBase<?>) cmd).getParam().getCustomOp()};
            }
        }
        packet.setParamData(param);
        // Checks against the largest overhead, 10 bytes, whatever the frame kind; with the default
        // 4096, a parameter of up to 4086 bytes passes.
        if (HEADER_LEN + 4 + param.length > sMaxCommunicationMtu) {
            JL_Log.w(TAG, "-covert2BasePacket- over mtu : " + param.length);
            return null;
        }
        return packet;
    }

    /**
     * A command of the speaker becomes a new command of its class; a reply is set on the command
     * it answers (found by opcode and sn), with its status and parsed reply.
     *
     * @return the command, or null when a reply answers nothing sent
     */
    public static CommandBase cover2Command(BasePacket packet) {
        if (packet == null) return null;
        byte[] param = packet.getParamData() == null ? new byte[0] : packet.getParamData();
        CommandBase cmd;
        // Type 1 is a command the speaker sent, so a new object is built; type 0 answers one of
        // ours.
        if (packet.getType() == 1) {
            cmd = createDeviceCommand(packet, param);
            cmd.setType(1);
        } else {
            // The sent command is looked up by opcode and sn, and the object found receives the
            // status and reply.
            cmd = CommandHelper.getInstance().getCommand(packet.getOpCode(), packet.getOpCodeSn());
            // A private-opcode reply that matches nothing sent still yields a
            // CustomCmdWithResponse built from its first byte; an empty payload gives null.
            if (cmd == null && packet.getOpCode() == Command.CMD_PRIVATE && param.length > 0) {
                cmd = new CustomCmdWithResponse("CustomCmdWithResponse", new CustomCommonParam(param[0] & 0xff));
            }
            if (cmd == null) {
                JL_Log.w(TAG, "-cover2Command- no command for reply " + packet);
                return null;
            }
            cmd.setType(0);
            cmd.setStatus(packet.getStatus());
            setResponse(cmd, param);
        }
        // The sn is kept in both branches, so a reply that covert2BasePacket later builds for a
        // device command carries the matching sn.
        cmd.setOpCodeSn(packet.getOpCodeSn());
        return cmd;
    }

    private static CommandBase createDeviceCommand(BasePacket packet, byte[] param) {
        // Missing parameter bytes leave fields at their defaults instead of failing; an unknown
        // opcode yields a plain CommandBase with only its opcode.
        switch (packet.getOpCode()) {
            case Command.CMD_DATA:
                return new DataCmd(new DataParam(packet.getXmOpCode(), param));
            case Command.CMD_START_SPEECH: {
                StartSpeechParam speechParam = new StartSpeechParam();
                // A 2-byte parameter, for example, sets type and freq and leaves way unset.
                if (param.length > 0) speechParam.setType(param[0]);
                if (param.length > 1) speechParam.setFreq(param[1]);
                if (param.length > 2) speechParam.setWay(param[2]);
                return new StartSpeechCmd(speechParam);
            }
            case Command.CMD_STOP_SPEECH: {
                StopSpeechParam speechParam = new StopSpeechParam();
                if (param.length > 0) speechParam.setReason(param[0]);
                return new StopSpeechCmd(speechParam);
            }
            case Command.CMD_UPDATE_SYS_INFO: {
                // The first byte is the function and the rest are attributes; with fewer than two
                // bytes the list is empty.
                List<AttrBean> attrs = param.length > 1 ? ParseDataUtil.coverParamDataToAttrBeans(Arrays.copyOfRange(param, 1, param.length)) : null;
                return new UpdateSysInfoCmd(new UpdateSysInfoParam(param.length > 0 ? param[0] : 0,
                        attrs == null ? new ArrayList<AttrBean>() : attrs));
            }
            case Command.CMD_STOP_FILE_BROWSE:
                return new StopFileBrowseCmd(new StopFileBrowseParam(param.length > 0 ? param[0] & 0xff : 0));
            case Command.CMD_STOP_LRC_GET: {
                StopLrcGetCmd stopLrcGetCmd = new StopLrcGetCmd();
                stopLrcGetCmd.setStatus(param.length > 0 ? param[0] & 0xff : 0);
                return stopLrcGetCmd;
            }
            case Command.CMD_PRIVATE:
                return new CustomCmdBase<>("CustomCmdBase", new CustomCommonParam(param.length > 0 ? param[0] & 0xff : 0));
            case Command.CMD_CUSTOM:
                return new CustomCmd(new CommonParam(param));
            default:
                return new CommandBase(packet.getOpCode(), "DeviceCmd");
        }
    }

    /**
     * Each response keeps the raw bytes; commands of other classes get no response object.
     */
    private static void setResponse(CommandBase cmd, byte[] data) {
        if (cmd instanceof GetTargetInfoCmd) {
            TargetInfoResponse response = parseTargetInfo(data);
            response.setRawData(data);
            ((GetTargetInfoCmd) cmd).setResponse(response);
        } else if (cmd instanceof GetSysInfoCmd) {
            SysInfoResponse response = new SysInfoResponse();
            response.setRawData(data);
            if (data.length > 0) {
                response.setFunction(data[0]);
                if (data.length > 1) {
                    response.setAttrs(ParseDataUtil.coverParamDataToAttrBeans(Arrays.copyOfRange(data, 1, data.length)));
                }
            }
            ((GetSysInfoCmd) cmd).setResponse(response);
        } else if (cmd instanceof InquireUpdateCmd) {
            InquireUpdateResponse response = new InquireUpdateResponse();
            response.setRawData(data);
            // An empty payload gives -1, so no data differs from a flag of 0.
            response.setCanUpdateFlag(data.length > 0 ? data[0] & 0xff : -1);
            ((InquireUpdateCmd) cmd).setResponse(response);
        } else if (cmd instanceof SettingsMtuCmd) {
            SettingsMtuResponse response = new SettingsMtuResponse();
            response.setRawData(data);
            // Needs at least two bytes; fewer give 0.
            response.setRealMtu(data.length > 1 ? CHexConver.bytesToInt(data[0], data[1]) : 0);
            ((SettingsMtuCmd) cmd).setResponse(response);
        } else if (cmd instanceof CustomCmd || cmd instanceof CustomCmdWithResponse) {
            CommonResponse response = new CommonResponse();
            response.setRawData(data);
            if (cmd instanceof CustomCmd) {
                ((CustomCmd) cmd).setResponse(response);
            } else {
                ((CustomCmdWithResponse) cmd).setResponse(response);
            }
        }
    }

    /**
     * TLVs [len][type][data] of TargetInfoResponse.
     */
    private static TargetInfoResponse parseTargetInfo(byte[] data) {
        TargetInfoResponse response = new TargetInfoResponse();
        List<AttrBean> attrs = ParseDataUtil.coverParamDataToAttrBeans(data);
        // A null attribute list gives an empty response rather than an error.
        if (attrs == null) return response;
        for (AttrBean attr : attrs) {
            byte[] value = attr.getAttrData();
            // Empty values are skipped, so every case below can read value[0].
            if (value.length == 0) continue;
            // Unknown types fall to default and are ignored.
            switch (attr.getType()) {
                case 0: response.setVersionName(new String(value, UTF_8)); break;
                case 1: response.setProtocolVersion(new String(value, UTF_8)); break;
                case 2: response.setEdrAddr(BluetoothUtil.hexDataCovetToAddress(value)); break;
                case 3: response.setBleAddr(BluetoothUtil.hexDataCovetToAddress(value)); break;
                case 4: response.setEdrStatus(value[0] & 0xff); break;
                case 5: response.setEdrProfile(value[0] & 0xff); break;
                case 6: response.setCurFunction(value[0]); break;
                case 7:
                    response.setVolume(value[0] & 0xff);
                    // The maximum volume is optional and comes in a second byte.
                    if (value.length > 1) response.setMaxVol(value[1] & 0xff);
                    break;
                case 8: response.setQuantity(value[0] & 0xff); break;
                case 9: response.setPlatform(value[0] & 0xff); break;
                case 10: response.setLicense(new String(value, UTF_8)); break;
                // Any non-zero byte means true.
                case 11: response.setStSdk(value[0] != 0); break;
                case 12: response.setFunctionMask(CHexConver.bytesToInt(value)); break;
                case 13: response.setMandatoryUpgradeFlag(value[0] & 0xff); break;
                case 14: response.setDoubleBackup(value[0] != 0); break;
                default: break;
            }
        }
        return response;
    }
}
