/*
 * Application object that sets up app-wide services at startup and reacts to Bluetooth device
 * events. onCreate prepares the database, crash reporting, the context and toast helpers, activity
 * tracking, Wi-Fi broadcasts and the built-in "blue" skin. Binding the player service and
 * registering the Bluetooth listener wait until init() is called. The listener starts or releases
 * the AI assistant on connection changes. When the device reports an alarm, it pauses playback,
 * stops speech and shows a stop-alarm dialog, and it restores playback once the alarm stops.
 */
package com.jieli.aimate;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.jieli.aimate.ai.AiManager;
import com.jieli.aimate.alarm.AlarmBean;
import com.jieli.aimate.bean.SpeechRecord;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.bluetooth.bean.AlarmListInfo;
import com.jieli.aimate.music.detail.MusicDetailActivity;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.component.ActivityManager;
import com.jieli.component.Logcat;
import com.jieli.component.base.Jl_BaseActivity;
import com.jieli.component.network.WifiHelper;
import com.jieli.component.utils.ToastUtil;
import com.jieli.jl_dialog.Jl_Dialog;
import com.jieli.jl_dialog.interfaces.OnViewClickListener;
import com.tencent.bugly.crashreport.CrashReport;

import org.litepal.LitePal;
import org.litepal.LitePalDB;

import skin.support.SkinCompatManager;
import skin.support.app.SkinCardViewInflater;
import skin.support.design.app.SkinMaterialViewInflater;

public class MainApplication extends Application {

    /**
     * Assigned in onCreate, so getApplication returns null before the application has been
     * created.
     */
    private static MainApplication mInstance;
    /**
     * Keeps the current alarm dialog so that a new alarm or an alarm stop can dismiss it.
     */
    private Jl_Dialog alarmDialog;
    private BluetoothEventCallbackImpl callback = new BluetoothEventCallbackImpl() {
        // True only while an alarm has paused music that was playing in Bluetooth mode. It is
        // cleared when onAlarmStop resumes playback or when a new alarm re-evaluates it.
        private boolean shouResume = false;

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            // Status 2 releases the AI assistant. Status 0 starts it, but only when device info is
            // present, the device is not an StSdk device and it is not in a mandatory upgrade.
            if (status == 2) {
                AiManager.getInstance().release();
            } else if (status == 0) {
                Logcat.e("sen", " device info is null-->" + (BluetoothClient.getInstance().getDeviceInfo() == null));
                if (BluetoothClient.getInstance().getDeviceInfo() != null && !BluetoothClient.getInstance().getDeviceInfo().isStSdk()) {
                    /*连接了固件升级的设备，不需要打开语音助手*/
                    if (DeviceStatusManager.getInstance().isMandatoryUpgrade(device)) return;
                    AiManager.getInstance().init();
                }
            }
        }

        @Override
        public void onAlarmStop() {
            super.onAlarmStop();
            if (alarmDialog != null && alarmDialog.isShow()) {
                alarmDialog.dismiss();
            }
            // Resumes only if this callback paused the music, so music the user had stopped before
            // the alarm stays stopped.
            if (shouResume) {
                shouResume = false;
                PlayControlImpl.getInstance().play();
            }
            // Progress updates restart for StSdk devices, or when the music detail screen is on
            // top.
            if(BluetoothClient.getInstance().getDeviceInfo().isStSdk() || (ActivityManager.getInstance().getTopActivity() instanceof MusicDetailActivity)) {
                PlayControlImpl.getInstance().onStart();
            }
        }

        @Override
        public void onAlarmNotify(AlarmListInfo alarmListInfo) {
            if (alarmDialog != null && alarmDialog.isShow()) {
                alarmDialog.dismiss();
            }
            shouResume = false;
            // The phone player is paused while the alarm rings; onPause() only stops the progress
            // updates.
            if (PlayControlImpl.getInstance().getMode() == CommandBuilder.FUNCTION_BT && PlayControlImpl.getInstance().isPlay()) {
                shouResume = true;
                PlayControlImpl.getInstance().pause();
            }
            // Runs in every mode and play state, not only when playback was paused just above.
            PlayControlImpl.getInstance().onPause();
            if (!BluetoothClient.getInstance().getDeviceInfo().isStSdk()) {
                // For a non-StSdk device without a speech handler the method returns here, so no
                // alarm dialog is shown in that case.
                if (AiManager.getInstance().getSpeechAiHandler() == null) {
                    return;
                }
                AiManager.getInstance().getSpeechAiHandler().stopAsr();
                AiManager.getInstance().getSpeechAiHandler().stopTts();
            }

            // The dialog text lists each ringing alarm's name on its own line; alarms A and B give
            // "A\nB\n".
            StringBuilder ret = new StringBuilder();
            for (AlarmBean alarmBean : alarmListInfo.getAlarmBeans()) {
                ret.append(alarmBean.getName());
                ret.append("\n");
            }
            alarmDialog = Jl_Dialog.builder()
                    .title(getString(R.string.alarm_running))//设置对话框标题
                    .cancel(true)
                    .right(getString(R.string.stop_alarm))
                    .content(ret.toString())
                    .rightClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment dialogFragment) {
                            // The dialog reacts only after the device answers. Status 0 runs the
                            // same cleanup as a device-side alarm stop; any other status, or an
                            // error, only shows a failure toast.
                            BluetoothClient.getInstance().stopAlarm(new CommandCallback() {
                                @Override
                                public void onCommandResponse(CommandBase commandBase) {
                                    if (commandBase.getStatus() == 0) {
                                        onAlarmStop();
                                    } else {
                                        onErrCode(null);
                                    }
                                }

                                @Override
                                public void onErrCode(BaseError baseError) {
                                    ToastUtil.showToastShort(R.string.alarm_stop_failed);
                                }
                            });
                        }
                    })
                    .build();
            // Showing the dialog needs a fragment manager, so it appears only when the current
            // activity is a Jl_BaseActivity. Otherwise it is built but never displayed.
            if (ActivityManager.getInstance().getCurrentActivity() instanceof Jl_BaseActivity) {
                Jl_BaseActivity jl_baseActivity = (Jl_BaseActivity) ActivityManager.getInstance().getCurrentActivity();
                alarmDialog.show(jl_baseActivity.getSupportFragmentManager(), "alarm_tag");// 显示对话框，对话框的标签
            }
        }
    };

    public static MainApplication getApplication() {
        return mInstance;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes outside the primary dex can load
        // when the startup code runs.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
        CrashReport.initCrashReport(getApplicationContext(), BuildConfig.BUGLY_ID, false);
        ContextUtil.setContext(this);
        ToastUtil.init(this);//Toast初始
        mInstance = this;
        ActivityManager.init(this);
        WifiHelper.getInstance(this).registerBroadCastReceiver(this);
        initSkin();
    }

    /**
     * Builds a LitePal database of version 1 with the given name, holding the SpeechRecord table.
     * It then makes that database the active one for later LitePal calls.
     */
    private void createDb(String dbName) {
        LitePalDB litePalDB = new LitePalDB(dbName, 1);
        litePalDB.addClassName(SpeechRecord.class.getName());
        LitePal.use(litePalDB);

    }

    /**
     * Must be called after startup. Until it runs, the player service is not bound and the
     * Bluetooth listener above receives no connection or alarm events.
     */
    public void init() {
        //绑定播放服务
        JL_MediaPlayerServiceManager.getInstance().bindService();
        BluetoothClient.getInstance().registerEventListener(callback);
    }

    private void initSkin() {
        // Skinning is set up without an activity reference. The built-in "blue" skin is loaded at
        // startup, and the status bar colour is left unchanged.
        SkinCompatManager.withoutActivity(this)                         // 基础控件换肤初始化
                .addInflater(new SkinMaterialViewInflater())                // material design 控件换肤初始化
                .addInflater(new SkinCardViewInflater())                    // cardView v7 控件换肤初始化
                .setSkinStatusBarColorEnable(false)                          // 关闭状态栏换肤
                .loadSkin("blue", SkinCompatManager.SKIN_LOADER_STRATEGY_BUILD_IN);
    }
}
