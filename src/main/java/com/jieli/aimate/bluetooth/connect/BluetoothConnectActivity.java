/*
 * Shows a list of nearby Bluetooth devices, lets the user connect to or disconnect from one by
 * tapping it, and moves on to a main screen once a connection is made. The activity owns a
 * BluetoothConnectController, which talks to BluetoothClient and calls back the package-private
 * methods here (deviceFound, updateScanStatus, onDeviceConnectionStateChange and the dialog
 * methods) to update the list and the connecting dialog. The controller starts a scan when it is
 * created and is released in onDestroy so its event listener is removed. The refresh button
 * restarts the scan and the back button finishes the screen.
 */
package com.jieli.aimate.bluetooth.connect;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.home.MainActivity;
import com.jieli.aimate.ui.adapter.BluetoothDeviceAdapter;
import com.jieli.aimate.ui.base.BaseActivity;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.btmate.BtMateMainActivity;
import com.jieli.component.ActivityManager;
import com.jieli.component.Logcat;
import com.jieli.component.ui.CommonDecoration;
import com.jieli.jl_dialog.Jl_Dialog;

public class BluetoothConnectActivity extends BaseActivity {
    @BindView(R.id.top_left_view)
    ImageView topLeftView;
    @BindView(R.id.top_center_view)
    LinearLayout topCenterView;
    @BindView(R.id.top_right_view)
    ImageView topRightView;
    @BindView(R.id.rc_default_bluetooth)
    RecyclerView rcDefaultBluetooth;
    @BindView(R.id.bar_default_seacher)
    ProgressBar barDefaultSeacher;
    @BindView(R.id.tv_default_seacher_tip)
    TextView tvDefaultSeacherTip;
    @BindView(R.id.top_center_tv)
    TextView topCenterTv;
    BluetoothDeviceAdapter mBluetoothDeviceAdapter;
    private BluetoothConnectController mBluetoothConnectController;
    private Jl_Dialog mNotifyDialog;
    private long space = 2000;
    private long firstClick;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_bluetooth);
        ButterKnife.bind(this);
        topCenterView.setVisibility(View.GONE);
        topCenterTv.setVisibility(View.VISIBLE);
        topCenterTv.setText(getString(R.string.device_connection));
        topLeftView.setVisibility(View.VISIBLE);
        topLeftView.setImageResource(R.mipmap.ic_back);
        topRightView.setVisibility(View.VISIBLE);
        topRightView.setImageResource(R.mipmap.ic_default_refresh_device_list);
        int splitColor = getResources().getColor(R.color.rc_decoration);
        rcDefaultBluetooth.addItemDecoration(new CommonDecoration(this, 1, splitColor, 1));
        rcDefaultBluetooth.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rcDefaultBluetooth.setHasFixedSize(true);
        mBluetoothDeviceAdapter = new BluetoothDeviceAdapter();
        rcDefaultBluetooth.setAdapter(mBluetoothDeviceAdapter);
        // Tapping the device that is already connected disconnects it; tapping any other device
        // connects to it, and the controller drops the current connection first.
        mBluetoothDeviceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                BluetoothDevice device = mBluetoothConnectController.getConnectedDevice();
                if (device != null) {
                    BluetoothDevice tmpDevice = mBluetoothDeviceAdapter.getItem(position);
                    if (BluetoothUtil.deviceEquals(device,tmpDevice)) {
                        mBluetoothConnectController.disconnectToDevice();
                        return;
                    }
                }
                mBluetoothConnectController.connectToDevice(mBluetoothDeviceAdapter.getItem(position));
            }
        });
        // Created last because its constructor registers for Bluetooth events and starts a scan,
        // whose callbacks write into the adapter and views set up above.
        mBluetoothConnectController = new BluetoothConnectController(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBluetoothDeviceAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Stops scanning and unregisters the event listener before the activity goes away, so
        // later Bluetooth events do not reach this screen.
        mBluetoothConnectController.release();
        mBluetoothConnectController = null;
        super.onDestroy();
    }

    void showConnectingDialog() {
        Logcat.e(TAG, "------------showConnectingDialog-----------");
        // The dialog is built once and reused; cancel(false) keeps the user from dismissing it, so
        // it closes only through hideConnectingDialog.
        if (mNotifyDialog == null) {
            mNotifyDialog = Jl_Dialog.builder()
                    .title(getString(R.string.tips))
                    .content(getString(R.string.bt_connecting))
                    .showProgressBar(true)
                    .width(0.80f)
                    .cancel(false)
                    .build();
        }
        // Both connectToDevice and the connecting status event call this method, so the check
        // avoids showing the same dialog fragment a second time.
        if (!mNotifyDialog.isShow()) {
            mNotifyDialog.show(getSupportFragmentManager(), "connet_to_ble");
        }

    }


    void hideConnectingDialog() {

        Logcat.e(tag, "------------hideConnectingDialog-----------");

        if (mNotifyDialog != null && mNotifyDialog.isShow())
            mNotifyDialog.dismiss();
    }


    void onDeviceConnectionStateChange(BluetoothDevice device, boolean isConnected) {
        // The device can be null when a classic device has no mapped BLE address; the list is then
        // left alone but the navigation below still runs.
        if (device != null) {
            Log.e(tag, "add by connectionchange-------" + device.getName());
            mBluetoothDeviceAdapter.addDevice(device);
            mBluetoothDeviceAdapter.notifyDataSetChanged();
        }
        // isFinishing prevents a second navigation when the screen is already closing.
        if (isConnected && !isFinishing()) {
            toMainActivity(BluetoothClient.getInstance().getDeviceInfo().isStSdk());
        }
    }

    void updateScanStatus(boolean isStart, boolean isBle) {
        if (barDefaultSeacher != null) {
            barDefaultSeacher.setVisibility(isStart ? View.VISIBLE : View.GONE);
            tvDefaultSeacherTip.setVisibility(isStart ? View.VISIBLE : View.GONE);
        }
        // A new scan clears the old results; the controller then re-adds the connected device so
        // it stays in the list.
        if (isStart) {
            mBluetoothDeviceAdapter.getData().clear();
            mBluetoothDeviceAdapter.notifyDataSetChanged();
        }
    }

    void deviceFound(BluetoothDevice device) {
        Log.e(tag, "add by deviceFound-------" + device.getName());
        mBluetoothDeviceAdapter.addDevice(device);
    }

    @OnClick({R.id.top_right_view})
    public void onScanClick() {
        mBluetoothConnectController.startScan();
    }

    @OnClick({R.id.top_left_view})
    public void onClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * When isStSdk is true any open MainActivity is closed and BtMateMainActivity is started; when
     * false any open BtMateMainActivity is closed and MainActivity is started. The connect screen
     * then finishes itself.
     */
    private void toMainActivity(boolean isStSdk) {
        if (isStSdk) {
            if (ActivityManager.getInstance().findActivtyByName(MainActivity.class.getName()) != null) {
                ActivityManager.getInstance().findActivtyByName(MainActivity.class.getName()).finish();
            }
        } else {
            if (ActivityManager.getInstance().findActivtyByName(BtMateMainActivity.class.getName()) != null) {
                ActivityManager.getInstance().findActivtyByName(BtMateMainActivity.class.getName()).finish();
            }
        }
        Intent intent = new Intent(this, isStSdk ? BtMateMainActivity.class : MainActivity.class);
        startActivity(intent);
        finish();
    }
}
