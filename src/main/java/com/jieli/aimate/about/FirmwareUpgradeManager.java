package com.jieli.aimate.about;

import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.bluetooth.DeviceInfo;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.jl_http.JL_HttpClient;
import com.jieli.jl_http.bean.OtaMessage;
import com.jieli.jl_http.interfaces.IActionListener;
import com.jieli.jl_http.interfaces.IDownloadListener;
import com.jieli.jl_http.util.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 固件升级: 向OTA服务器查询连接设备的固件(authKey 设备授权码, projectCode 设备名, platform firmware),
 * 比设备版本新时下载并校验MD5, 进度按百分比回调; 升级中设备断开时回调错误子码65281。
 * 把固件发给设备需要SDK的固件传输命令, 目前SDK还没有, 下载完成后以错误结束。
 */
public class FirmwareUpgradeManager {
    private static final String TAG = "FirmwareUpgradeManager";
    /**
     * 升级中设备断开
     */
    public static final int SUB_CODE_DEVICE_LOST = 65281;
    private static final int SUB_CODE_UPGRADE_FAILED = 16385;

    private volatile static FirmwareUpgradeManager mInstance;
    private IUpgradeCallback mCallback;
    private boolean isOTA;
    private long startTime;
    private long totalTime;

    private BluetoothEventCallbackImpl mBluetoothEventCallback = new BluetoothEventCallbackImpl() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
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
        JL_HttpClient.getInstance().requestOTAFile(deviceInfo.getLicense(), device.getName(), Constant.PLATFORM_FIRMWARE,
                new IActionListener<OtaMessage>() {
                    @Override
                    public void onSuccess(OtaMessage message) {
                        if (!isOTA) return;
                        JL_Log.i(TAG, "ota message : " + message);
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
                if (isOTA && mCallback != null) mCallback.onProgress(progress * 100);
            }

            @Override
            public void onStop(String outputPath) {
                if (!isOTA) return;
                if (message.getMd5() != null && !message.getMd5().equalsIgnoreCase(md5(file))) {
                    finishWithError(new BaseError(SUB_CODE_UPGRADE_FAILED, "固件校验失败"));
                    return;
                }
                // 固件已下载; SDK还没有把固件传给设备的命令
                finishWithError(new BaseError(SUB_CODE_UPGRADE_FAILED, "设备不支持固件传输"));
            }

            @Override
            public void onError(int code, String msg) {
                finishWithError(new BaseError(SUB_CODE_UPGRADE_FAILED, msg));
            }
        });
    }

    private void finishWithError(BaseError error) {
        if (!isOTA) return;
        stop();
        if (mCallback != null) mCallback.onError(error);
    }

    private void stop() {
        isOTA = false;
        totalTime = getTotalTime();
        BluetoothClient.getInstance().unregisterEventListener(mBluetoothEventCallback);
    }

    public void cancelOTA() {
        if (!isOTA) return;
        stop();
        if (mCallback != null) mCallback.onCancelOTA();
    }

    public void release() {
        mCallback = null;
    }

    /**
     * @return 本次升级用时(秒)
     */
    public long getTotalTime() {
        return isOTA ? (SystemClock.elapsedRealtime() - startTime) / 1000 : totalTime;
    }

    public void resetTotalTime() {
        startTime = SystemClock.elapsedRealtime();
        totalTime = 0;
    }

    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : digest.digest()) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
