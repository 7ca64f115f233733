/*
 * Pairs outgoing commands with their replies across threads. addSendData frames a packet with
 * ParseHelper, records a command that wants a reply in mPendingCommands, arms a main-thread
 * timeout, then writes through the manager. addRecvData appends each chunk to mRecvBuffer, cuts
 * out whole frames and has ParseHelper parse them. The reply, a failed send, the timeout and
 * release each remove the entry first, and only the path that gets it back reports. The manager
 * given to the first getInstance call is kept for the singleton's life.
 */
package com.jieli.bluetooth.tool;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.DataInfo;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.constant.ErrorCode;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothManager;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends packets to the connected speaker and takes what it sends: joins the received bytes into
 * frames, gives each reply to the callback of the command it answers (matched by opcode and sn,
 * on the main thread), fails a command whose reply does not come in time, and hands every frame
 * on to IBluetoothManager.receiveDataFromDevice.
 */
public class DataHandler {
    private static final String TAG = "DataHandler";
    private static final int DEFAULT_TIMEOUT_MS = 2000;
    private static volatile DataHandler instance;

    private final IBluetoothManager mBluetoothManager;
    /**
     * Keyed by opcode and sn; an entry exists only while its command still waits. Guarded by its
     * own monitor.
     */
    private final Map<String, PendingCommand> mPendingCommands = new HashMap<>();
    /**
     * Holds bytes not yet part of a complete frame, carried over from one addRecvData call to the
     * next.
     */
    private final ByteArrayOutputStream mRecvBuffer = new ByteArrayOutputStream();

    private DataHandler(IBluetoothManager manager) {
        mBluetoothManager = manager;
    }

    /**
     * Only the first call's manager is kept; later calls return the same instance whatever they
     * pass.
     */
    public static DataHandler getInstance(IBluetoothManager manager) {
        if (instance == null) {
            synchronized (DataHandler.class) {
                if (instance == null) {
                    instance = new DataHandler(CommonUtil.checkNotNull(manager));
                }
            }
        }
        return instance;
    }

    public void addSendData(DataInfo info) {
        if (info == null || info.getBasePacket() == null) return;
        BasePacket packet = info.getBasePacket();
        byte[] frame = ParseHelper.packSendBasePacket(packet);
        PendingCommand pending = null;
        // Only commands (type 1) that want a reply and carry a callback are tracked; data commands
        // have hasResponse 0 and are sent untracked.
        if (packet.getType() == 1 && packet.getHasResponse() == 1 && info.getCallback() != null) {
            pending = new PendingCommand(packet.getOpCode(), packet.getOpCodeSn(), info.getCallback());
            synchronized (mPendingCommands) {
                // Registered before the write, so a reply that arrives at once on the receiving
                // thread can already find its entry.
                mPendingCommands.put(pending.key, pending);
            }
            // A non-positive timeout falls back to 2000 ms: 0 gives 2000, 500 gives 500. The
            // PendingCommand itself is the delayed task.
            CommonUtil.getMainHandler().postDelayed(pending, info.getTimeoutMs() > 0 ? info.getTimeoutMs() : DEFAULT_TIMEOUT_MS);
        }
        BluetoothDevice device = mBluetoothManager.getConnectedDevice();
        boolean ret;
        synchronized (this) {
            ret = mBluetoothManager.sendDataToDevice(device, frame);
        }
        // Getting the entry back means neither the reply nor the timer has reported; the timer is
        // cancelled so only this failure is reported.
        if (!ret && pending != null && removePending(pending.key) != null) {
            CommonUtil.getMainHandler().removeCallbacks(pending);
            BaseError error = new BaseError(3, 12290, "send data failed.");
            error.setOpCode(packet.getOpCode());
            postError(pending.callback, error);
        }
    }

    public void addRecvData(DataInfo info) {
        if (info == null || info.getRecvData() == null) return;
        List<byte[]> frames = new ArrayList<>();
        synchronized (mRecvBuffer) {
            mRecvBuffer.write(info.getRecvData(), 0, info.getRecvData().length);
            byte[] buf = mRecvBuffer.toByteArray();
            int index = 0;
            while (index < buf.length) {
                // Skips bytes until a 0xA5 0x5A head; a 0xA5 that is the last byte is kept,
                // because its partner has not arrived yet.
                if (buf[index] != ParseHelper.HEAD_1 || (index + 1 < buf.length && buf[index + 1] != ParseHelper.HEAD_2)) {
                    index++;
                    continue;
                }
                int frameLen = ParseHelper.getFrameLength(buf, index, buf.length);
                // Stops on an incomplete header (-1) or a short frame: with 10 bytes buffered and
                // a body length of 8, the frame needs 6 + 8 + 1 = 15 bytes and waits.
                if (frameLen < 0 || index + frameLen > buf.length) break;
                frames.add(Arrays.copyOfRange(buf, index, index + frameLen));
                index += frameLen;
            }
            // Drops everything before index, both skipped junk and the frames just copied out; the
            // tail waits for the next chunk.
            mRecvBuffer.reset();
            mRecvBuffer.write(buf, index, buf.length - index);
        }
        BluetoothDevice device = mBluetoothManager.getConnectedDevice();
        for (byte[] frame : frames) {
            for (BasePacket packet : ParseHelper.findPacketData(frame)) {
                if (packet.getType() == 0) {
                    PendingCommand pending = removePending(pendingKey(packet.getOpCode(), packet.getOpCodeSn()));
                    if (pending != null) {
                        CommonUtil.getMainHandler().removeCallbacks(pending);
                        // Fills the sent command with its status and reply. If this returns null,
                        // nothing is posted, since the entry and its timer are already gone.
                        final CommandBase cmd = ParseHelper.cover2Command(packet);
                        final CommandCallback callback = pending.callback;
                        if (cmd != null) {
                            CommonUtil.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onCommandResponse(cmd);
                                }
                            });
                        }
                    }
                }
            }
            mBluetoothManager.receiveDataFromDevice(device, frame);
        }
    }

    /**
     * Drops the received bytes and fails every command still waiting for its reply.
     */
    public void release() {
        synchronized (mRecvBuffer) {
            mRecvBuffer.reset();
        }
        List<PendingCommand> list;
        // Copied and cleared under the lock, so a late reply or timer finds no entry and cannot
        // report again.
        synchronized (mPendingCommands) {
            list = new ArrayList<>(mPendingCommands.values());
            mPendingCommands.clear();
        }
        for (PendingCommand pending : list) {
            CommonUtil.getMainHandler().removeCallbacks(pending);
            BaseError error = new BaseError(3, 12290, "device disconnected.");
            error.setOpCode(pending.opCode);
            postError(pending.callback, error);
        }
        CommandHelper.getInstance().release();
    }

    private PendingCommand removePending(String key) {
        synchronized (mPendingCommands) {
            return mPendingCommands.remove(key);
        }
    }

    private static String pendingKey(int opCode, int sn) {
        return CommandHelper.getCacheCommandKey(opCode, sn);
    }

    private void postError(final CommandCallback callback, final BaseError error) {
        JL_Log.w(TAG, "-postError- " + error);
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onErrCode(error);
            }
        });
    }

    private class PendingCommand implements Runnable {
        private final int opCode;
        private final String key;
        private final CommandCallback callback;

        private PendingCommand(int opCode, int sn, CommandCallback callback) {
            this.opCode = opCode;
            this.key = pendingKey(opCode, sn);
            this.callback = callback;
        }

        @Override
        public void run() {
            // Runs on the main thread through the handler, so the callback is called directly; a
            // missing entry means another path already reported.
            if (removePending(key) != null) {
                BaseError error = new BaseError(3, ErrorCode.SUB_ERR_COMMAND_TIMEOUT, "wait for response timeout.");
                error.setOpCode(opCode);
                callback.onErrCode(error);
            }
        }
    }
}
