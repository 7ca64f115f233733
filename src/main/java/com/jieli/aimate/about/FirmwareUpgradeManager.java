/*
 * Runs one firmware upgrade at a time as a chain of asynchronous steps: the OTA query, the
 * download, and then a device exchange. In that exchange every command reply arrives at
 * mUpdateCallback and decides the next command. The isOTA flag is the shared gate: each step
 * checks it and returns early once the upgrade has stopped, so late replies after a cancel or an
 * error do nothing. Every way out goes through stop before onStopOTA, onError or onCancelOTA is
 * reported.
 */
package com.jieli.aimate.about;

import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.bluetooth.DeviceInfo;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.InquireUpdateCmd;
import com.jieli.bluetooth.constant.Command;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.jl_http.JL_HttpClient;
import com.jieli.jl_http.bean.OtaMessage;
import com.jieli.jl_http.interfaces.IActionListener;
import com.jieli.jl_http.interfaces.IDownloadListener;
import com.jieli.jl_http.util.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * 固件升级: 向OTA服务器查询连接设备的固件(authKey 设备授权码, projectCode 设备名, platform firmware),
 * 比设备版本新时下载并校验MD5, 再按Command的升级流程发给设备: 询问(226)、进入升级(227)、
 * 按序发送数据块(228, 进度按设备已存的字节百分比回调)、结束(229), 成功后重启设备(231);
 * 取消时以229结束升级。升级中设备断开时回调错误子码65281。
 */
public class FirmwareUpgradeManager {
    private static final String TAG = "FirmwareUpgradeManager";
    /**
     * 升级中设备断开
     */
    public static final int SUB_CODE_DEVICE_LOST = 65281;
    /**
     * Code for every failure other than a lost device: a refusal, an unchanged version, a failed
     * query, download or checksum, or an error reply while a device is still connected.
     */
    private static final int SUB_CODE_UPGRADE_FAILED = 16385;
    /**
     * 每个数据块的字节数: 加上偏移和帧头不超过升级时的516字节
     */
    private static final int BLOCK_SIZE = 500;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private volatile static FirmwareUpgradeManager mInstance;
    private IUpgradeCallback mCallback;
    private boolean isOTA;
    private long startTime;
    private long totalTime;
    /**
     * Null until the download passes its check; cancelOTA uses it to tell whether the device
     * exchange has begun.
     */
    private byte[] mFirmware;
    /**
     * Index of the next byte to send; it advances only when the device accepts a data block.
     */
    private int mOffset;

    /**
     * 升级命令的回复: 状态0时进行下一步
     */
    private CommandCallback mUpdateCallback = new CommandCallback() {
        @Override
        public void onCommandResponse(CommandBase cmd) {
            if (!isOTA) return;
            // Any non-zero status, or an inquiry reply whose canUpdateFlag is non-zero, ends the
            // upgrade as refused.
            if (cmd.getStatus() != 0 || (cmd instanceof InquireUpdateCmd && ((InquireUpdateCmd) cmd).getResponse().getCanUpdateFlag() != 0)) {
                finishWithError(new BaseError(SUB_CODE_UPGRADE_FAILED, "设备拒绝升级"));
                return;
            }
            switch (cmd.getId()) {
                case Command.CMD_INQUIRE_UPDATE:
                    sendUpdateCmd(CommandBuilder.buildEnterUpdateCmd());
                    break;
                case Command.CMD_UPDATE_DATA:
                    // Example with a 1234-byte image: the blocks cover 0-499, 500-999 and
                    // 1000-1233. After the first ack the offset is 500 and progress is about 40.5;
                    // after the third it is min(1500, 1234) = 1234 and progress is 100.
                    mOffset = Math.min(mOffset + BLOCK_SIZE, mFirmware.length);
                    if (mCallback != null) mCallback.onProgress(mOffset * 100f / mFirmware.length);
                    // fall through: 下一块
                case Command.CMD_ENTER_UPDATE:
                    // Reached after the entry ack and after each data ack; once the offset reaches
                    // the length, the exit command is sent instead of another block.
                    if (mOffset < mFirmware.length) {
                        sendUpdateCmd(CommandBuilder.buildUpdateDataCmd(mOffset, Arrays.copyOfRange(mFirmware, mOffset, Math.min(mOffset + BLOCK_SIZE, mFirmware.length))));
                    } else {
                        sendUpdateCmd(CommandBuilder.buildExitUpdateCmd());
                    }
                    break;
                case Command.CMD_EXIT_UPDATE:
                    // stop runs first, so isOTA is already false when onStopOTA fires; the reboot
                    // command has no callback, so its reply never re-enters this handler.
                    stop();
                    if (mCallback != null) mCallback.onStopOTA();
                    // 设备重启后运行新固件
                    BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildRebootDeviceCmd(), null);
                    break;
            }
        }

        @Override
        public void onErrCode(BaseError error) {
            // A failed command counts as device loss only when no device is connected any more; a
            // null error gives an empty message.
            boolean lost = BluetoothClient.getInstance().getConnectedDevice() == null;
            finishWithError(new BaseError(lost ? SUB_CODE_DEVICE_LOST : SUB_CODE_UPGRADE_FAILED, error == null ? "" : error.getMessage()));
        }
    };

    private BluetoothEventCallbackImpl mBluetoothEventCallback = new BluetoothEventCallbackImpl() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            // Status 2 from the connection listener during an upgrade ends it with the device-lost
            // code.
            if (isOTA && status == 2) {
                finishWithError(new BaseError(SUB_CODE_DEVICE_LOST, "设备已断开"));
            }
        }
    };

    private FirmwareUpgradeManager() {
    }

    public static FirmwareUpgradeManager getInstance() {
        if (mInstance == null) {
            synchronized (FirmwareUpgradeManager.class) {
                if (mInstance == null) {
                    mInstance = new FirmwareUpgradeManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * A call during a running upgrade is ignored. onStartOTA fires before the device check, so
     * with no device the callback sees onStartOTA followed at once by onError.
     */
    public void startOTA(IUpgradeCallback callback) {
        if (isOTA) return;
        mCallback = callback;
        isOTA = true;
        resetTotalTime();
        BluetoothClient.getInstance().registerEventListener(mBluetoothEventCallback);
        if (mCallback != null) mCallback.onStartOTA();
        final BluetoothDevice device = BluetoothClient.getInstance().getConnectedDevice();
        final DeviceInfo deviceInfo = BluetoothClient.getInstance().getDeviceInfo();
        if (device == null || deviceInfo == null) {
            finishWithError(new BaseError(SUB_CODE_DEVICE_LOST, "设备未连接"));
            return;
        }
        // The device's license and Bluetooth name identify the firmware on the server.
        JL_HttpClient.getInstance().requestOTAFile(deviceInfo.getLicense(), device.getName(), Constant.PLATFORM_FIRMWARE,
                new IActionListener<OtaMessage>() {
                    @Override
                    public void onSuccess(OtaMessage message) {
                        if (!isOTA) return;
                        JL_Log.i(TAG, "ota message : " + message);
                        // The upgrade goes on only when the server's version string differs from
                        // the device's; a null message or version, or an equal string, ends it.
                        if (message == null || message.getVersion() == null || message.getVersion().equals(deviceInfo.getVersion())) {
                            finishWithError(new BaseError(SUB_CODE_UPGRADE_FAILED, "已是最新版本"));
                            return;
                        }
                        download(message);
                    }

                    @Override
                    public void onError(int code, String message) {
                        finishWithError(new BaseError(SUB_CODE_UPGRADE_FAILED, message));
                    }
                });
    }

    private void download(final OtaMessage message) {
        final File file = new File(ContextUtil.getContext().getCacheDir(), "firmware_" + message.getVersion() + ".bin");
        JL_HttpClient.getInstance().downloadFile(message.getUrl(), file.getPath(), new IDownloadListener() {
            @Override
            public void onStart(String startPath) {
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onStop(String outputPath) {
                if (!isOTA) return;
                byte[] firmware = readFile(file);
                // The MD5 comparison ignores case and runs only when the message carries a
                // checksum; an unreadable file also fails.
                if (firmware == null || (message.getMd5() != null && !message.getMd5().equalsIgnoreCase(md5(firmware)))) {
                    finishWithError(new BaseError(SUB_CODE_UPGRADE_FAILED, "固件校验失败"));
                    return;
                }
                mFirmware = firmware;
                mOffset = 0;
                // The exchange starts at offset 0 with the inquiry, which tells the device the
                // image length and version.
                sendUpdateCmd(CommandBuilder.buildInquireUpdateCmd(mFirmware.length, message.getVersion()));
            }

            @Override
            public void onError(int code, String msg) {
                finishWithError(new BaseError(SUB_CODE_UPGRADE_FAILED, msg));
            }
        });
    }

    private void sendUpdateCmd(CommandBase cmd) {
        BluetoothClient.getInstance().sendCommandAsync(cmd, mUpdateCallback);
    }

    /**
     * The isOTA check makes repeated failures report once; stop runs before onError, so the
     * callback can start a new upgrade.
     */
    private void finishWithError(BaseError error) {
        if (!isOTA) return;
        stop();
        if (mCallback != null) mCallback.onError(error);
    }

    private void stop() {
        isOTA = false;
        mFirmware = null;
        totalTime = getTotalTime();
        BluetoothClient.getInstance().unregisterEventListener(mBluetoothEventCallback);
    }

    public void cancelOTA() {
        if (!isOTA) return;
        // 已开始发给设备时结束设备的升级, 设备丢弃已收到的数据
        if (mFirmware != null) BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildExitUpdateCmd(), null);
        stop();
        if (mCallback != null) mCallback.onCancelOTA();
    }

    /**
     * Only drops the callback; a running upgrade carries on and its results go unreported.
     */
    public void release() {
        mCallback = null;
    }

    /**
     * @return 本次升级用时(秒)
     */
    public long getTotalTime() {
        // While running, this is the whole seconds elapsed since resetTotalTime, e.g. 125400 ms
        // gives 125.
        return isOTA ? (SystemClock.elapsedRealtime() - startTime) / 1000 : totalTime;
    }

    public void resetTotalTime() {
        startTime = SystemClock.elapsedRealtime();
        totalTime = 0;
    }

    /**
     * @return 文件内容, 读取失败时为null
     */
    private static byte[] readFile(File file) {
        // Reads in 4 KB chunks; try-with-resources closes the stream, and any IOException,
        // including a missing file, yields null.
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder builder = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Masking to 0-255 gives two lowercase hex digits per byte, 32 in all for the
                // 16-byte MD5.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
