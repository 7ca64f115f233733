/*
 * Shows a list of Bluetooth devices, one row per device, with an icon, a name and a selected
 * marker. addDevice appends devices without duplicates and refreshes the list. convert binds each
 * row. It marks the row selected when its address matches the device BluetoothClient reports as
 * connected. Before that comparison, covertEdrDeviceToBleDevice swaps a classic connected device
 * for its mapped BLE device.
 */
package com.jieli.aimate.ui.adapter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.bluetooth.impl.JL_BluetoothManager;

import skin.support.content.res.SkinCompatResources;

/**
 * 设备列表适配器
 */
public class BluetoothDeviceAdapter extends BaseQuickAdapter<BluetoothDevice, BaseViewHolder> {

    public BluetoothDeviceAdapter() {
        // Every row is inflated from this one layout.
        super(R.layout.item_bluetooth_device);
    }

    @Override
    protected void convert(BaseViewHolder helper, BluetoothDevice item) {
        if (helper == null || item == null) {
            return;
        }

        Drawable drawable = SkinCompatResources.getDrawable(mContext,
                item.getType() == BluetoothDevice.DEVICE_TYPE_LE ? R.mipmap.ic_bluetooth
                : R.mipmap.ic_bluetooth);
        ((ImageView) helper.getView(R.id.iv_default_bluetooth_type)).setImageDrawable(drawable);

        // A classic connection is compared by its mapped address, so the matching BLE entry in the
        // list can still show as selected.
        BluetoothDevice connectedDevice = covertEdrDeviceToBleDevice(BluetoothClient.getInstance().getConnectedDevice());
        boolean selected = connectedDevice != null && connectedDevice.getAddress().equals(item.getAddress());
        helper.getView(R.id.iv_default_bluetooth_state).setSelected(selected);

        ((TextView)helper.getView(R.id.tv_default_bluetooth_name)).setText(TextUtils.isEmpty(item.getName()) ?
                item.getAddress() : item.getName());
    }

    public void addDevice(BluetoothDevice device) {
        // contains relies on BluetoothDevice equality, which compares addresses, so a device found
        // twice is added only once.
        if (!getData().contains(device)) {
            getData().add(device);
            notifyDataSetChanged();
        }
    }

    private int selectIndex = -1;

    private BluetoothDevice covertEdrDeviceToBleDevice(BluetoothDevice device) {
        // Null and non-classic devices pass through unchanged. A classic device is replaced by the
        // remote device at the address that getMappedDeviceAddress returns.
        if (device != null && device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            String edrMacAddress = JL_BluetoothManager.getInstance(ContextUtil.getContext()).getConnectedDevice().getAddress();
            String bleMacAddress = JL_BluetoothManager.getInstance(ContextUtil.getContext()).getMappedDeviceAddress(edrMacAddress);
            return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bleMacAddress);
        }
        return device;
    }
}
