/*
 * Base adapter for Bluetooth listeners: it implements every SDK listener method and adds app-level
 * events, all with empty bodies, so a subclass overrides only what it needs. CallbackManager keeps
 * a list of these and forwards each SDK event to the matching method on the main thread. It calls
 * the extra methods after decoding raw device attributes into info objects.
 */
package com.jieli.aimate.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.jieli.aimate.bluetooth.bean.AlarmListInfo;
import com.jieli.aimate.bluetooth.bean.BatteryInfo;
import com.jieli.aimate.bluetooth.bean.Channel;
import com.jieli.aimate.bluetooth.bean.EqInfo;
import com.jieli.aimate.bluetooth.bean.FileFormatInfo;
import com.jieli.aimate.bluetooth.bean.FmStatusInfo;
import com.jieli.aimate.bluetooth.bean.MusicNameInfo;
import com.jieli.aimate.bluetooth.bean.MusicStatusInfo;
import com.jieli.aimate.bluetooth.bean.VolumeInfo;
import com.jieli.audio.media_player.JL_PlayMode;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothEventListener;

import java.util.List;

/**
 * 蓝牙事件回调: SDK事件和由设备属性解析出的应用事件, 默认实现为空, 按需重写。
 * 由CallbackManager在主线程分发。
 */
public class BluetoothEventCallbackImpl implements IBluetoothEventListener {

    /**
     * An empty default body means an event that no subclass overrides is silently dropped; none of
     * these methods returns anything or needs super.
     */
    @Override
    public void onAdapterStatus(boolean bEnabled, boolean bHasBle) {
    }

    @Override
    public void onDiscoveryStatus(boolean bBle, boolean bStart) {
    }

    @Override
    public void onDiscovery(BluetoothDevice device) {
    }

    @Override
    public void onBondStatus(BluetoothDevice device, int status) {
    }

    @Override
    public void onA2dpStatus(BluetoothDevice device, int status) {
    }

    @Override
    public void onHfpStatus(BluetoothDevice device, int status) {
    }

    /**
     * @param status 0 已连接, 1 连接失败, 2 已断开, 3 连接中
     */
    @Override
    public void onConnection(BluetoothDevice device, int status) {
    }

    @Override
    public void onSppStatus(BluetoothDevice device, int status) {
    }

    /**
     * Called before the command's attributes are decoded, so for an UpdateSysInfoCmd the specific
     * change callbacks arrive after this one.
     */
    @Override
    public void onDeviceCommand(BluetoothDevice device, CommandBase cmd) {
    }

    @Override
    public void onDeviceData(BluetoothDevice device, byte[] data) {
    }

    @Override
    public void onDeviceVoiceData(BluetoothDevice device, byte[] data) {
    }

    @Override
    public void onDeviceVadEnd(BluetoothDevice device) {
    }

    @Override
    public void onError(BaseError error) {
    }

    /**
     * 连接的设备需要强制升级
     */
    public void onMandatoryUpgrade() {
    }

    /**
     * @param fun 0 蓝牙, 1 音乐, 3 Line In, 4 FM
     */
    public void onDeviceFunChange(byte fun) {
    }

    /**
     * The value is the first attribute byte read as unsigned, so it falls in 0..255 exactly as the
     * device sent it.
     */
    public void onBatteryChange(BatteryInfo batteryInfo) {
    }

    /**
     * The max comes from the attribute's second byte when present; otherwise it comes from the
     * connected device's info, or is 0 if no device info is known.
     */
    public void onVolumeChange(VolumeInfo volumeInfo) {
    }

    public void onFileFormatChange(FileFormatInfo fileFormatInfo) {
    }

    /**
     * The mode is the first payload byte, and the gain array holds every byte after it.
     */
    public void onEqChange(EqInfo eqInfo) {
    }

    public void onMusicStatusChange(MusicStatusInfo musicStatusInfo) {
    }

    public void onMusicNameChange(MusicNameInfo musicNameInfo) {
    }

    public void onMusicPlayModeChange(JL_PlayMode playMode) {
    }

    public void onAuxStatusChange(boolean isPlay) {
    }

    public void onFmStatusChange(FmStatusInfo fmStatusInfo) {
    }

    /**
     * The list is empty when the attribute holds fewer than three bytes; trailing bytes that don't
     * fill a whole three-byte entry are dropped.
     */
    public void onFmChannelsChange(List<Channel> channelList) {
    }

    /**
     * When device info exists, this fires after the parsed list has already been stored on it, so
     * an override can read it back from BluetoothClient.
     */
    public void onAlarmListChange(AlarmListInfo alarmListInfo) {
    }

    /**
     * 闹钟响起, 参数为正在响的闹钟
     */
    public void onAlarmNotify(AlarmListInfo alarmListInfo) {
    }

    /**
     * Carries no data; the payload of the stop attribute is never read.
     */
    public void onAlarmStop() {
    }
}
