/*
 * Shows the app version, the connected device's firmware version and a list of function rows, and
 * starts firmware upgrades from that list. onCreate binds the views, builds the list and registers
 * a Bluetooth connection listener. onResume and every connection status other than 3 refresh both
 * the version texts and the list. Tapping the firmware row starts an upgrade through
 * FirmwareUpgradeManager, whose callbacks all reuse the one dialog held in mAlertDialog. onDestroy
 * unregisters the listener, closes the dialog, then cancels and releases the upgrade manager,
 * balancing what onCreate and the click handler set up.
 */
package com.jieli.aimate.about;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jieli.JLTuringAi.utils.TimeFormat;
import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.bluetooth.connect.BluetoothConnectActivity;
import com.jieli.aimate.home.MainActivity;
import com.jieli.aimate.ui.base.BaseActivity;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.btmate.BtMateMainActivity;
import com.jieli.component.ActivityManager;
import com.jieli.component.ui.CommonDecoration;
import com.jieli.component.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 关于结构
 */
public class AboutActivity extends BaseActivity {
    @BindView(R.id.top_left_view)
    ImageView topLeftView;
    @BindView(R.id.top_right_view)
    ImageView topRightView;
    @BindView(R.id.top_center_tv)
    TextView topCenterTv;
    @BindView(R.id.top_center_view)
    LinearLayout topCenterView;
    @BindView(R.id.top_center_layout)
    RelativeLayout topCenterLayout;
    @BindView(R.id.about_logo)
    ImageView aboutLogo;
    @BindView(R.id.about_version_tv)
    TextView aboutVersionTv;
    @BindView(R.id.about_firmware_version_tv)
    TextView firmwareVersionTv;
    @BindView(R.id.about_function_view)
    RecyclerView mFunctionView;

    /**
     * Intent extra read in onCreate. A value of 1 shows the forced-upgrade toast; any other value,
     * or a missing extra (default 0), shows nothing.
     */
    public static final String KEY_UPDATE_STATUS = "update_status";

    private AboutAdapter mAboutAdapter;

    /**
     * Re-read from BluetoothClient in onCreate, updateVersionUI and updateFunctionView; null means
     * no device is connected.
     */
    BluetoothDevice mConnectedDevice;

    /**
     * The single upgrade dialog. showUpdateDialog creates it lazily, and only dismissUpdateDialog
     * sets it back to null.
     */
    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);
        if (getIntent() != null) {
            int updateStatus = getIntent().getIntExtra(KEY_UPDATE_STATUS, 0);
            if (updateStatus == 1) {
                ToastUtil.showToastLong("设备需要强制升级！");
            }
        }
        mConnectedDevice = BluetoothClient.getInstance().getConnectedDevice();
        initUI();
        initFunctionView();
        // Registered only after the views and adapter exist, because the connection callback
        // updates them; onDestroy unregisters it.
        BluetoothClient.getInstance().registerEventListener(mBluetoothEventCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateVersionUI();
        updateFunctionView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BluetoothClient.getInstance().unregisterEventListener(mBluetoothEventCallback);
        dismissUpdateDialog();
        // An upgrade started here is cancelled before the shared manager is released, because its
        // callbacks write to this activity's dialog.
        FirmwareUpgradeManager.getInstance().cancelOTA();
        FirmwareUpgradeManager.getInstance().release();
    }

    @OnClick(R.id.top_left_view)
    public void leftViewClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // When this is the only cached activity, finishing would leave no screen, so a home screen
        // opens first. With no connected device it is the connect screen, for a device whose info
        // reports isStSdk it is BtMateMainActivity, and otherwise it is MainActivity. With more
        // activities cached, it only finishes.
        if (ActivityManager.getInstance().getCacheActivitySize() <= 1) {
            Intent intent;
            if (BluetoothClient.getInstance().getConnectedDevice() == null) {    //设备没有连接的时候，跳转到设备连接主界面
                intent = new Intent(getApplicationContext(), BluetoothConnectActivity.class);
            } else {
                if (BluetoothClient.getInstance().getDeviceInfo().isStSdk()) {
                    intent = new Intent(getApplicationContext(), BtMateMainActivity.class);
                } else {
                    intent = new Intent(getApplicationContext(), MainActivity.class);
                }
            }
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    private void initUI() {
        topCenterView.setVisibility(View.GONE);
        topCenterTv.setVisibility(View.VISIBLE);
        topCenterTv.setText(getString(R.string.about));
        topRightView.setVisibility(View.GONE);
        topLeftView.setVisibility(View.VISIBLE);
        topLeftView.setImageResource(R.mipmap.ic_back);
        aboutLogo.setImageResource(R.mipmap.about_logo);
    }

    /**
     * The app version comes from the package's versionName; a lookup failure is only logged and
     * leaves the old text. The firmware line is shown only when a device is connected and its
     * cached TargetInfoResponse has a non-empty version name. If a device is connected but has no
     * such info, the line keeps its previous visibility.
     */
    private void updateVersionUI() {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String appVersion = packageInfo.versionName;
            String showAppVersion = String.format(getString(R.string.app_version_name), appVersion);
            aboutVersionTv.setText(showAppVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mConnectedDevice = BluetoothClient.getInstance().getConnectedDevice();
        if (mConnectedDevice != null) {
            TargetInfoResponse info = DeviceStatusManager.getInstance().getDeviceInfo(mConnectedDevice);
            if (null != info) {
                String version = info.getVersionName();
                if (!TextUtils.isEmpty(version)) {
                    String showFirmwareVersion = String.format(getString(R.string.firmware_version_name), version);
                    firmwareVersionTv.setVisibility(View.VISIBLE);
                    firmwareVersionTv.setText(showFirmwareVersion);
                }
            }
        } else {
            firmwareVersionTv.setVisibility(View.GONE);
        }
    }

    private void initFunctionView() {
        mFunctionView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        CommonDecoration decoration = new CommonDecoration(getApplicationContext(), 1, R.color.rc_decoration, 1);
        mFunctionView.addItemDecoration(decoration);
        // Fixed size lets the RecyclerView skip re-measuring itself when only the row contents
        // change.
        mFunctionView.setHasFixedSize(true);
        updateFunctionView();
    }

    /**
     * The adapter is created only once. After that, the data is replaced only when the connection
     * state has flipped, which is judged by row count: one row counts as the no-device list. For
     * example, a 1-row list gets new data once a device connects. A repeated onResume while still
     * connected leaves the adapter untouched.
     */
    private void updateFunctionView() {
        mConnectedDevice = BluetoothClient.getInstance().getConnectedDevice();
        List<AboutAdapter.AboutItem> functionList = updateFunctionList();
        if (mAboutAdapter == null) {
            mAboutAdapter = new AboutAdapter(functionList);
            mFunctionView.setAdapter(mAboutAdapter);
            mAboutAdapter.setOnItemClickListener(mOnItemClickListener);
        } else {
            if (mAboutAdapter.getData().size() == 1 && mConnectedDevice != null) { //原来未连接
                mAboutAdapter.setNewData(functionList);
            } else if (mAboutAdapter.getData().size() > 1 && mConnectedDevice == null) { //原来已连接
                mAboutAdapter.setNewData(functionList);
            }
        }
    }

    /**
     * Chooses the string array from BluetoothClient.isConnected, then matches each name against
     * the check-update and firmware-update strings. Only the firmware row gets the device info's
     * version as its value and the icon, and the icon is what makes a row clickable. Other rows
     * keep a null value and no icon.
     */
    private List<AboutAdapter.AboutItem> updateFunctionList() {
        List<AboutAdapter.AboutItem> funcList = new ArrayList<>();
        String[] funs;
        if (BluetoothClient.getInstance().isConnected()) {
            funs = getResources().getStringArray(R.array.about_function_list_whit_device);
        } else {
            funs = getResources().getStringArray(R.array.about_function_list_no_device);
        }
        for (String name : funs) {
            AboutAdapter.AboutItem item = new AboutAdapter.AboutItem();
            item.setItemName(name);
            if (getString(R.string.check_update).equals(name)) {
                item.setValue("已是最新版本");
                item.setShowIcon(false);
            } else if (getString(R.string.firmware_update).equals(name)) {
                item.setValue(BluetoothClient.getInstance().getDeviceInfo().getVersion());
                item.setShowIcon(true);
            }
            funcList.add(item);
        }
        return funcList;
    }

    /**
     * Rows without an icon are ignored, so only the firmware row can start an upgrade; the
     * check-update branch returns without doing anything.
     */
    private BaseQuickAdapter.OnItemClickListener mOnItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            if (mAboutAdapter == null) return;
            AboutAdapter.AboutItem item = mAboutAdapter.getItem(position);
            if (item == null || !item.isShowIcon()) return;
            String itemName = item.getItemName();
            if (getString(R.string.check_update).equals(itemName)) { //检查更新
                return;
            } else if (getString(R.string.firmware_update).equals(itemName)) {
                FirmwareUpgradeManager.getInstance().startOTA(mIUpgradeCallback);
            }
        }
    };

    /**
     * Turns FirmwareUpgradeManager events into dialog text. Elapsed time comes from getTotalTime
     * and is formatted by TimeFormat as hours, minutes and seconds.
     */
    private IUpgradeCallback mIUpgradeCallback = new IUpgradeCallback() {
        @Override
        public void onStartOTA() {
            JL_Log.w(TAG, "firmware upgrade start...");
            // showUpdateDialog also treats this exact message as the signal to reset the total
            // time when the dialog already exists. Media playback is paused for the upgrade.
            showUpdateDialog("开始升级");
            if (JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer() != null)
                JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().pause();
        }

        @Override
        public void onProgress(float progress) {
            JL_Log.i(TAG, "firmware upgrade progress : " + progress);
            // Progress is printed with one decimal place, so 42.37 shows as "42.4%".
            showUpdateDialog("升级进度：" + String.format(Locale.getDefault(), "%.1f", progress) + "%" + "\n升级时间 : " + TimeFormat.getHHMMSSFormatValue((int) FirmwareUpgradeManager.getInstance().getTotalTime()));
        }

        @Override
        public void onStopOTA() {
            JL_Log.w(TAG, "firmware upgrade end.");
            showUpdateDialog("升级进度 :" + 100 + "%" + " \n升级时间 : " + TimeFormat.getHHMMSSFormatValue((int) FirmwareUpgradeManager.getInstance().getTotalTime()));
            // On success the dialog stays open under a new title and becomes cancelable, so the
            // user can close it.
            if (mAlertDialog != null) {
                mAlertDialog.setTitle("升级成功");
                mAlertDialog.setCancelable(true);
            }
        }

        @Override
        public void onCancelOTA() {
            JL_Log.e(TAG, "firmware upgrade cancel.");
            ToastUtil.showToastLong("用户取消升级");
            dismissUpdateDialog();
        }

        @Override
        public void onError(BaseError error) {
            JL_Log.e(TAG, "firmware upgrade occur a error : " + error + " \n升级时间 : " + TimeFormat.getHHMMSSFormatValue((int) FirmwareUpgradeManager.getInstance().getTotalTime()));
            ToastUtil.showToastLong("升级出错:" + ((error == null) ? "" : error.getMessage()));
            dismissUpdateDialog();
            // Only the device-lost sub code sends the user to the connect screen in a new task and
            // closes this screen. Any other error just shows a toast and closes the dialog.
            if (error != null && error.getSubCode() == FirmwareUpgradeManager.SUB_CODE_DEVICE_LOST) {
                Intent intent = new Intent(AboutActivity.this, BluetoothConnectActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }
    };

    private BluetoothEventCallbackImpl mBluetoothEventCallback = new BluetoothEventCallbackImpl() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            // Status 3 is skipped; any other status refreshes both the version text and the
            // function list.
            if (status != 3) {
                updateVersionUI();
                updateFunctionView();
            }
        }
    };

    /*-----------------------------------------------------------------------*/

    /**
     * 显示升级
     *
     * @param msg 信息
     */
    private void showUpdateDialog(String msg) {
        // The first call builds a non-cancelable dialog that carries the message. Later calls only
        // replace the message, and the start message also resets the timer and restores the title
        // after an earlier success. The dialog is shown only when it is not already showing and
        // the activity is not destroyed, so an upgrade callback arriving late does not show it on
        // a dead window.
        if (null == mAlertDialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);
            builder.setTitle("升级中");
            builder.setMessage(msg);
            builder.setCancelable(false);
            mAlertDialog = builder.create();
            mAlertDialog.setIcon(R.mipmap.ic_device_selected);
        } else {
            if (msg.equals("开始升级")) {
                FirmwareUpgradeManager.getInstance().resetTotalTime();
                mAlertDialog.setTitle("升级中");
            }
            mAlertDialog.setMessage(msg);
        }
        if (!mAlertDialog.isShowing() && !isDestroyed()) {
            mAlertDialog.show();
        }
    }

    /**
     * 取消升级对话框
     */
    private void dismissUpdateDialog() {
        // A dialog that exists but is not showing is kept and not nulled.
        if (null != mAlertDialog && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }
}
