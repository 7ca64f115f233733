/*
 * Acts as the launch gate: onCreate writes default playback values, then gives the permission list
 * to PermissionManager, whose callback drives the rest. On success it checks the GPS provider and
 * either shows the GPS dialog or initialises the application and posts a message to the handler.
 * On failure it shows a dialog that leads to the app's permission settings. The handler polls
 * until the media player exists, and only then starts the next screen and finishes. onResume,
 * onRequestPermissionsResult, onStop and onDestroy forward lifecycle events to the manager and
 * tidy up dialogs and pending messages.
 */
package com.jieli.aimate.launcher;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jieli.JLTuringAi.utils.PreferencesHelper;
import com.jieli.aimate.MainApplication;
import com.jieli.aimate.ProductSelectActivity;
import com.jieli.aimate.R;
import com.jieli.aimate.utils.Constant;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.btmate.BtMateMainActivity;
import com.jieli.component.Logcat;
import com.jieli.component.PermissionManager;
import com.jieli.jl_dialog.Jl_Dialog;
import com.jieli.jl_dialog.interfaces.OnViewClickListener;

/**
 * Startup screen. It resets three playback preferences, waits for all permissions and the GPS
 * provider, then waits for the media player service before opening RootActivity, or the BT
 * speaker's home when that product was chosen.
 */
public class WelcomeActivity extends AppCompatActivity {
    private static final String TAG = WelcomeActivity.class.getSimpleName();
    /**
     * Delay in milliseconds before the first readiness check; 0 queues the message for the next
     * pass of the main looper rather than running it inline.
     */
    private static final int LAUNCHER_TIME = 0;
    /**
     * Message codes for the handler; each arrival of either code checks the media player service
     * again.
     */
    private static final int MSG_TO_MAIN_ACTIVITY = 0x2222;
    private static final int MSG_TO_PRODUCT_ACTIVITY = 0x2223;
    private PermissionManager mPermissionManager;
    private Jl_Dialog notifyDialog;
    private Jl_Dialog notifyGpsDialog;
    /**
     * Request code passed with the location settings intent in showNotifyGPSDialog.
     */
    private int CHECK_GPS_CODE = 8100;
    /**
     * Editor for the private "data" preferences file, opened in onCreate.
     */
    SharedPreferences.Editor editor;

    // 等待媒体播放服务就绪后再跳转，未就绪则每秒重试
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) {
                return false;
            }
            // A message whose player is not ready posts itself again after 1000 ms, so navigation
            // happens on the first check after the service exposes its player; a player ready at
            // 2.5 s is seen by the check at 3 s.
            switch (msg.what) {
                case MSG_TO_MAIN_ACTIVITY:
                    if (JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer() != null) {
                        toMainActivity();
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_TO_MAIN_ACTIVITY, 1000);
                    }
                    break;
                case MSG_TO_PRODUCT_ACTIVITY:
                    if (JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer() != null) {
                        toProductSelectActivity();
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_TO_PRODUCT_ACTIVITY, 1000);
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which is not
            // overridden here.
            return false;
        }
    });


    /**
     * Permissions requested together at launch; onFailed receives a single permission string,
     * which showToPermissionSettingDialog turns into a message.
     */
    private String[] mPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        Logcat.e("onCreate", "onCreate 1");
        //editor是写
        editor = getSharedPreferences("data",
                Context.MODE_PRIVATE).edit();
        // These values are overwritten on every launch, so speed 0 and both flags false are the
        // starting state whatever the last session saved; apply writes them asynchronously.
        editor.putInt("speedKey" , 0);
        editor.putBoolean("isWobbleKey" , false);
        editor.putBoolean("isPauseKey" , false);
        editor.apply();
        // The callback must be set before onResume forwards to the manager, and Android calls
        // onCreate first.
        mPermissionManager = new PermissionManager(mPermissions, WelcomeActivity.this);
        mPermissionManager.setOnPermissionStateCallback(new PermissionManager.OnPermissionStateCallback() {
            @Override
            public void onSuccess() {
                Logcat.e(TAG, "onSuccess ");
                //检测是否打开GPS权限
                LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                //未开启定位服务模块
                if (locManager != null
                        && !locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showNotifyGPSDialog();
                    return;
                }
                // Application-wide setup runs only after permissions succeed and GPS is on, and
                // before the handler starts polling for the player.
                MainApplication.getApplication().init();

                handler.sendEmptyMessageDelayed(MSG_TO_MAIN_ACTIVITY, LAUNCHER_TIME);
            }

            @Override
            public void onFailed(String permission, Intent intent) {
                Logcat.e(TAG, "showToPermissionSettingDialog ");
                showToPermissionSettingDialog(permission, intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the permission settings dialog is visible, the manager is not resumed.
        if (notifyDialog == null || !notifyDialog.isShow()) {
            mPermissionManager.onResume();
        }
    }

    private void showToPermissionSettingDialog(String permission, final Intent intent) {
        StringBuilder builder = new StringBuilder("为了能正常的使用软件，请");
        // Each listed permission adds its own request phrase, and paired ones such as the two
        // contact or two storage permissions share a phrase; a permission not listed here returns
        // without showing a dialog.
        if (permission.equals(Manifest.permission.READ_CONTACTS)) {
            builder.append("允许读写联系人");
        } else if (permission.equals(Manifest.permission.WRITE_CONTACTS)) {
            builder.append("允许读写联系人");
        } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            builder.append("允许使用麦克风");
        } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
            builder.append("允许读取手机信息");
        } else if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            builder.append("允许获取定位信息");
        } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            builder.append("允许获取定位信息");
        } else if (permission.equals(Manifest.permission.BLUETOOTH)) {
            builder.append("允许使用蓝牙");
        } else if (permission.equals(Manifest.permission.BLUETOOTH_ADMIN)) {
            builder.append("允许使用蓝牙");
        } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            builder.append("允许文件读写");
        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            builder.append("允许文件读写");
        } else if (permission.equals(Manifest.permission.WRITE_SETTINGS)) {
            builder.append("允许使用修改手机设置");
        } else {
            return;
        }
        builder.append("操作路径为：");
        builder.append("设置>应用管理>" + getString(R.string.app_name) + ">权限");
        // The dialog is built once and reused, and later calls replace its text through its
        // builder; the left button finishes this activity, and the right one opens the supplied
        // intent and dismisses the dialog.
        if (notifyDialog == null) {
            notifyDialog = Jl_Dialog.builder().title(getString(R.string.tips))
                    .content(builder.toString())
                    .left(getString(R.string.cancel))
                    .right(getString(R.string.to_setting))
                    .leftClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment fragment) {
                            finish();
                        }
                    })
                    .rightClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment fragment) {
                            startActivity(intent);
                            if (notifyDialog != null) {
                                notifyDialog.dismiss();
                            }
                        }
                    }).build();
        } else {
            Logcat.e(TAG, builder.toString());
            if (notifyDialog.getBuilder() != null) {
                notifyDialog.getBuilder().content(builder.toString());
            }
        }
        // show is skipped when the dialog is already visible, so repeated failures do not stack
        // dialogs.
        if (!notifyDialog.isShow()) {
            Logcat.e(TAG, builder.toString());
            notifyDialog.show(getSupportFragmentManager(), "request_permission");
        }
    }

    private void dismissNotifyDialog() {
        if (notifyDialog != null) {
            if (notifyDialog.isShow()) {
                if (!isDestroyed()) {
                    notifyDialog.dismiss();
                }
            }
            // Cleared even when the activity is destroyed and dismiss is skipped, so the next
            // showToPermissionSettingDialog builds a fresh dialog.
            notifyDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the manager, which made the request, receives the grant results.
        mPermissionManager.onRequestResult(requestCode, permissions, grantResults);
    }

    private void toMainActivity() {
        Logcat.e("SpeechAiManager", "BluetoothConnectActivity");
        // The saved product chooses the home: the BT speaker's (2), else the root menu.
        int productType = PreferencesHelper.getSharedPreferences(this).getInt(Constant.KEY_PRODUCT_TYPE, -1);
        // A missing key yields -1, which is not the BT type, so RootActivity opens.
        Intent intent = new Intent(this, productType == Constant.PRODUCT_TYPE_BT ? BtMateMainActivity.class : RootActivity.class);
        startActivity(intent);

        // finish removes this screen from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
    private void toProductSelectActivity() {
        Logcat.e("SpeechAiManager", "toProductSelectActivity");
        Intent intent = new Intent(this, ProductSelectActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onStop() {
        super.onStop();
        Logcat.e("onStop", "onStop 1");
        // Hides the permission dialog while the activity is stopped; the reference is kept for
        // reuse.
        if (notifyDialog != null && notifyDialog.isShow()) {
            notifyDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping pending messages stops the polling loop, so no screen is launched after this
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        dismissNotifyDialog();
        notifyDialog = null;
        super.onDestroy();
    }


    private void showNotifyGPSDialog() {
        // Built once; the left button leaves the app by finishing and ending the process, and the
        // right one opens the system location settings.
        if (notifyGpsDialog == null) {
            notifyGpsDialog = Jl_Dialog.builder().title(getString(R.string.tips))
                    .content(getString(R.string.open_gpg_tip))
                    .left(getString(R.string.exit))
                    .right(getString(R.string.to_setting))
                    .leftClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment fragment) {
                            dismissNotifyGPSDialog();
                            finish();
                            // System.exit(0) ends the whole process, not just this activity.
                            System.exit(0);
                        }
                    })
                    .rightClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment fragment) {
                            // The dialog is dismissed and nulled before leaving, so a later
                            // showNotifyGPSDialog builds a new one.
                            dismissNotifyGPSDialog();
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, CHECK_GPS_CODE);
                        }
                    }).build();
        }
        if (!notifyGpsDialog.isShow()) {
            notifyGpsDialog.show(getSupportFragmentManager(), "notify_gps_dialog");
        }
    }

    private void dismissNotifyGPSDialog() {
        if (notifyGpsDialog != null) {
            if (notifyGpsDialog.isShow()) {
                if (!isDestroyed()) {
                    notifyGpsDialog.dismiss();
                }
            }
            notifyGpsDialog = null;
        }
    }
}
