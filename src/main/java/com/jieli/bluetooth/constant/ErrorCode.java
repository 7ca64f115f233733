/*
 * Maps a sub error code to a fixed message. The main code only appears in the fallback text for
 * unlisted sub codes, so code2Msg(3, 99) returns the unknown-error text ending in "(3, 99)".
 */
package com.jieli.bluetooth.constant;

/**
 * Error codes: the main code is the sub code shifted right by 12 (1 common, 2 bluetooth,
 * 3 command, 4 upgrade, 5 auth).
 */
public class ErrorCode {
    /**
     * 12295 >> 12 is 3, which puts this timeout in the command group named in the class comment.
     */
    public static final int SUB_ERR_COMMAND_TIMEOUT = 12295;

    /**
     * The result depends on subCode alone for every listed case, so callers may pass any main code
     * there.
     */
    public static String code2Msg(int code, int subCode) {
        switch (subCode) {
            case 4097: return "参数错误";
            case 4100: return "数据发送失败";
            case 4102: return "取消配对失败";
            case 4104: return "经典蓝牙连接失败";
            case 4113: return "删除历史记录失败";
            case 8193: return "BLE服务发现失败";
            case 8194: return "升级模式下不能搜索";
            case 8196: return "没有经典蓝牙设备";
            case 8197: return "经典蓝牙已连接";
            case 8198: return "设备为空或配对失败";
            case 12290: return "命令发送失败";
            case 12291: return "配对回调超时";
            case 12292: return "回复错误";
            case 12293: return "数据解析错误";
            case 12294: return "SPP数据发送失败";
            case SUB_ERR_COMMAND_TIMEOUT: return "等待回复超时";
            case 16385: return "升级失败";
            case 20481: return "设备认证失败";
            default: return "未知错误(" + code + ", " + subCode + ")";
        }
    }
}
