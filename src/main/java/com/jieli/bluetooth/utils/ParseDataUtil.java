/*
 * Parses byte payloads from a Bluetooth device: private-command responses, BLE advertising
 * records, attribute lists and storage-device status. Most parsers walk length-type-value records,
 * where the length byte counts the type byte plus the data. parseCustomCmdResponse passes
 * private-data responses to covertToPrivateDataResponse, which also pushes a reported MTU into
 * ParseHelper. isFilterBleDevice finds manufacturer-specific advertising entries and passes their
 * payload after the company ID to parseBleScanMsg. All methods are static and hold no state
 * besides the log tag.
 */
package com.jieli.bluetooth.utils;

import android.text.TextUtils;
import android.util.Log;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.command.CustomCmdBase;
import com.jieli.bluetooth.bean.command.CustomCmdWithResponse;
import com.jieli.bluetooth.bean.parameter.CustomCommonParam;
import com.jieli.bluetooth.bean.response.CustomCommonResponse;
import com.jieli.bluetooth.bean.response.DevicePrivateDataResponse;
import com.jieli.bluetooth.constant.Command;
import com.jieli.bluetooth.constant.PrivateCommand;
import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.jieli.bluetooth.tool.ParseHelper;
import com.jieli.filebrowse.FileBrowseUtil;
import com.jieli.filebrowse.bean.SDCardBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 解析工具
 */
public class ParseDataUtil {
    private static String TAG = "ParseDataUtil";

    /**
     * 解析自定义数据
     *
     * @param command 设备响应
     */
    public static CustomCommonResponse parseCustomCmdResponse(CommandBase command) {
        //解析
        CustomCommonResponse response = null;
        // A null command or any command other than CMD_PRIVATE yields null.
        if (command == null || command.getId() != Command.CMD_PRIVATE) {
            return response;
        }
        //平台处理
        if (command.getType() == 1) {
            CustomCmdBase customCmd = (CustomCmdBase) command;
            CustomCommonParam param = (CustomCommonParam) customCmd.getParam();
            param.getCustomOp();  //解析下行数据

        } else {
            // Every other type is treated as a command carrying a response, and only
            // OP_PRIVATE_DATA turns that response into a result.
            CustomCmdWithResponse customCmd = (CustomCmdWithResponse) command;
            CustomCommonParam param = customCmd.getParam();
            int op = param.getCustomOp();  //解析下行数据
            if (op == PrivateCommand.OP_PRIVATE_DATA) {
                //平台处理
                CommonResponse commandResponse = customCmd.getResponse();
                response = covertToPrivateDataResponse(commandResponse);
            }
        }
        return response;
    }

    /**
     * 解析连接时上报的设备私有数据（长度 + 类型 + 数据）
     */
    private static DevicePrivateDataResponse covertToPrivateDataResponse(CommonResponse commonResponse) {
        DevicePrivateDataResponse response = null;
        if (commonResponse != null) {
            byte[] responseData = commonResponse.getRawData();
            // Needs more than 2 raw bytes; the first byte is dropped and the rest becomes both the
            // stored raw data and the record stream.
            if (responseData != null && responseData.length > 2) {
                byte[] realData = new byte[responseData.length - 1];
                System.arraycopy(responseData, 1, realData, 0, realData.length);
                response = new DevicePrivateDataResponse();
                response.setRawData(realData);
                //解析参数
                int dataLen = realData.length;
                int index = 0;
                // Each record needs at least a length byte and a type byte; e.g. realData [07, 00,
                // a1..a6] gives len 7, type 0 and 6 data bytes, read as a BR/EDR address.
                while (index + 2 <= dataLen) {
                    int len = CHexConver.byteToInt(realData[index]);
                    if (len <= 0) break;
                    int type = CHexConver.byteToInt(realData[index + 1]);
                    byte[] dataBuf = new byte[len - 1];
                    // A length of 1 (no data) or a record overrunning the buffer stops parsing,
                    // but fields already set are kept in the returned response.
                    if (dataBuf.length <= 0 || (dataBuf.length + index + 2) > dataLen)
                        break;
                    System.arraycopy(realData, index + 2, dataBuf, 0, dataBuf.length);
                    // Advances past the length byte, type byte and data, i.e. by len + 1.
                    index += (dataBuf.length + 2);

                    JL_Log.w("ParseDataUtil", "-parseTargetInfo-  type : " + type + ",data :" + CHexConver.byte2HexStr(dataBuf, dataBuf.length));
                    // Unknown types are skipped without error.
                    switch (type) {
                        case 0:    //BR/EDR Addr
                            if (dataBuf.length <= 0) break;
                            // Exactly 6 bytes are converted as a binary address; any other length
                            // is decoded as text with the platform default charset.
                            if (dataBuf.length == 6) {
                                response.setBreAddr(BluetoothUtil.hexDataCovetToAddress(dataBuf));
                            } else {
                                response.setBreAddr(new String(dataBuf));
                            }
                            break;
                        case 1:    //BLE Addr
                            if (dataBuf.length <= 0) break;
                            if (dataBuf.length == 6) {
                                response.setBleAddr(BluetoothUtil.hexDataCovetToAddress(dataBuf));
                            } else {
                                response.setBleAddr(new String(dataBuf));
                            }
                            break;
                        case 2:   //MTU_VALUE
                            // Only a 2-byte value is accepted, and it also becomes the global
                            // maximum communication MTU in ParseHelper, affecting later traffic.
                            if (dataBuf.length != 2) break;
                            response.setProtocolMtu(CHexConver.bytesToInt(dataBuf[0], dataBuf[1]));
                            ParseHelper.setMaxCommunicationMtu(response.getProtocolMtu());
                            break;
                        case 3:   //BR/EDR 开关状态
                            if (dataBuf.length != 1) break;
                            response.setBreStatus(CHexConver.byteToInt(dataBuf[0]));
                            break;
                        case 4:    //设备当前检测到的电源状态
                            if (dataBuf.length != 1) break;
                            response.setPowerMode(CHexConver.byteToInt(dataBuf[0]));
                            break;
                    }
                }
            }
        }
        return response;
    }

    public static boolean isFilterBleDevice(BluetoothOption option, byte[] scanRecord) {
        if (option == null || scanRecord == null || scanRecord.length <= 0) {
            return false;
        }
        int dataLen = scanRecord.length;
        int index = 0;
        //while循环解析提取广播数据
        while (index + 2 <= dataLen) {
            int totalLen = CHexConver.byteToInt(scanRecord[index]);
            // Record lengths outside 2..30 end the scan, which includes zero padding after the
            // last record.
            if (totalLen <= 1 || totalLen >= 31) {
                break;
            }
            int type = CHexConver.byteToInt(scanRecord[index + 1]);
            // Entries other than 0xFF (manufacturer specific data) are skipped by their length
            // plus the length byte.
            if (type != 0xFF) {
                index += 1 + totalLen;
                continue;
            }
            // data holds the type byte followed by the payload, totalLen bytes in all.
            byte[] data = new byte[totalLen];
            if ((index + 1 + totalLen) > dataLen) {
                JL_Log.e(TAG, "-isFilterBleDevice- totalLen is error.");
                break;
            }
            System.arraycopy(scanRecord, index + 1, data, 0, data.length);
            //解析及筛选厂商数据
            int msgLen = data.length - 1;
            // A payload of 2 bytes or fewer holds at most a company ID, so the entry is skipped.
            if (msgLen <= 2) {
                index += totalLen + 1;
                continue;
            }
            int messageLen = msgLen - 2; // 减去前两个byte(companyID : 2 byte)
            if (messageLen <= 0) {
                index += totalLen + 1;
                continue;
            }
            byte[] messageBuf = new byte[messageLen];
            if ((3 + messageLen) > data.length) {
                JL_Log.e(TAG, "-isFilterBleDevice- messageLen is over limit.");
                break;
            }
            System.arraycopy(data, 3, messageBuf, 0, messageBuf.length);
            BleScanMessage mBleScanMessage = ParseDataUtil.parseBleScanMsg(messageBuf);
            if (mBleScanMessage != null) {
                String flagContent = mBleScanMessage.getFlagContent();
                if (!TextUtils.isEmpty(flagContent) && flagContent.contains(option.getScanFilterData())) {
                    byte[] phoneVirtualAddress = mBleScanMessage.getPhoneVirtualAddress();
                    byte[] mPhoneVirtualAddress = DeviceAddrManager.getInstance().getCachePhoneVirtualAddress();
                    // && binds tighter than ||: paired flag 0 matches outright, flag 1 matches
                    // only when both virtual addresses exist and are byte-equal, and any other
                    // flag never matches.
                    if (mBleScanMessage.getPairedFlag() == 0 ||
                            mBleScanMessage.getPairedFlag() == 1 &&
                                    phoneVirtualAddress != null && mPhoneVirtualAddress != null &&
                                    Arrays.equals(phoneVirtualAddress, mPhoneVirtualAddress)) {
                        return true;
                    }
                }
            }
            // A non-matching entry does not end the scan; later manufacturer entries are still
            // tried.
            index += totalLen + 1;
        }
        return false;
    }

    /**
     * 解析搜索到的ble设备 广播数据
     */
    private static BleScanMessage parseBleScanMsg(byte[] data) {
        if (data == null || data.length <= 0)
            return null;
        int index = 0;
        int dataLen = data.length;
        BleScanMessage mBleScanMessage = null;
        // Same length-type-value layout as the private data, but here a zero-data or overrunning
        // record discards the whole message by returning null.
        while (index + 2 <= dataLen) {
            int len = CHexConver.byteToInt(data[index]);
            if (len <= 0) break;
            int type = CHexConver.byteToInt(data[index + 1]);
            byte[] dataBuf = new byte[len - 1];
            if (dataBuf.length <= 0 || (dataBuf.length + index + 2) > dataLen)
                return null;
            System.arraycopy(data, index + 2, dataBuf, 0, dataBuf.length);
            index += dataBuf.length + 2;

            Log.w(TAG, "-parseBleScanMsg- type ：" + type + " ,data : " + CHexConver.byte2HexStr(dataBuf, dataBuf.length));
            // Created only once a valid record is read, so input without any record yields null.
            if (mBleScanMessage == null)
                mBleScanMessage = new BleScanMessage();
            switch (type) {
                case 0: //flag
                    if (dataBuf.length <= 0) break;
                    // The type 0 text is what isFilterBleDevice tests against the scan filter
                    // string.
                    String devName = new String(dataBuf);
                    mBleScanMessage.setFlagContent(devName);
                    break;
                case 1: //paired flag
                    if (dataBuf.length != 1) break;
                    mBleScanMessage.setPairedFlag(CHexConver.byteToInt(dataBuf[0]));
                    break;
                case 2:    //phone virtual address
                    if (dataBuf.length <= 0) break;
                    // Stores this freshly copied buffer, compared byte by byte with the cached
                    // phone virtual address.
                    mBleScanMessage.setPhoneVirtualAddress(dataBuf);
                    break;
            }
        }
        return mBleScanMessage;
    }

    /**
     * 将Attr Data转换成AttrBean
     */
    public static List<AttrBean> coverParamDataToAttrBeans(byte[] data) {
        // E.g. [03, 01, aa, bb, 02, 05, cc] yields type 1 with [aa, bb] and type 5 with [cc].
        if (data == null || data.length == 0)
            return null;
        JL_Log.d("sen", "coverParamDataToAttrBeans:" + CHexConver.byte2HexStr(data, data.length) + "\t len=" + data.length);
        int index = 0;
        List<AttrBean> list = new ArrayList<>();
        while (index < (data.length)) {
            int len = CHexConver.byteToInt(data[index++]);
            // A zero length ends parsing and returns the beans read so far.
            if (len < 1)
                return list;
            AttrBean bean = new AttrBean();
            bean.setType(data[index++]);
            byte[] attr = new byte[len - 1];
            // A truncated last attribute is dropped rather than returned partially.
            if (data.length - index < attr.length) {
                return list;
            }
            System.arraycopy(data, index, attr, 0, attr.length);
            bean.setAttrData(attr);
            index += attr.length;
            list.add(bean);
        }
        return list;
    }

    /**
     * Expects byte 0 as an online bitmask followed by four 4-byte device handles in bytes 1..16.
     */
    public static List<SDCardBean> coverAttrBeanDataToSdCardBean(byte[] data) {
        List<SDCardBean> list = new ArrayList<SDCardBean>();
        // Fewer than 17 bytes yields an empty list, never null.
        if (data == null || data.length < 17) return list;
        JL_Log.e("sen", "coverAttrBeanDataToSdCardBean:" + CHexConver.byte2HexStr(data, data.length));
        for (int i = 0; i < 5; i++) {
            SDCardBean sdCardBean = new SDCardBean();
            sdCardBean.setIndex(i);
            sdCardBean.setName(FileBrowseUtil.getDevName(i));
            // Index 0 maps to type 1, index 3 to 2, index 4 to 3, and indices 1 and 2 to 0.
            sdCardBean.setType(i == 0 ? 1 : i == 3 ? 2 : i == 4 ? 3 : 0);
            // Bit i of byte 0 marks entry i online; e.g. 0x05 sets entries 0 and 2.
            sdCardBean.setOnline(((data[0] >> i) & 1) == 1);
            // Entry 4 gets no handle; entry i reads bytes 4i+1..4i+4, e.g. entry 2 reads bytes
            // 9..12.
            if (i < 4) {
                byte[] temp = new byte[4];
                System.arraycopy(data, i * 4 + 1, temp, 0, temp.length);
                sdCardBean.setDevHandler(CHexConver.bytesToInt(temp));
            }
            list.add(sdCardBean);
        }
        return list;
    }
}
