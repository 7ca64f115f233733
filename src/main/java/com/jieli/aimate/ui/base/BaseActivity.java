/*
 * Every activity built on this class sets an immersive status bar and registers a Bluetooth event
 * listener in onCreate, then removes it in onDestroy. When the connection callback reports status
 * 1 or 2, the activity finishes itself. Four screens are exempt and stay open: the home, connect,
 * BtMate main and about activities. Discovery events only log the device name.
 */
package com.jieli.aimate.ui.base;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.jieli.aimate.about.AboutActivity;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.bluetooth.connect.BluetoothConnectActivity;
import com.jieli.aimate.home.MainActivity;
import com.jieli.btmate.BtMateMainActivity;
import com.jieli.component.Logcat;
import com.jieli.component.base.Jl_BaseActivity;
import com.jieli.component.utils.SystemUtil;

public class BaseActivity extends Jl_BaseActivity {

    /**
     * Holds the simple name of the runtime subclass, so each subclass logs under its own tag.
     */
    protected String tag = getClass().getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtil.setImmersiveStateBar(getWindow(), false);
        BluetoothClient.getInstance().registerEventListener(callback);
    }

    /**
     * Field initializers run during construction, so this listener already exists when onCreate
     * registers it.
     */
    private BluetoothEventCallbackImpl callback = new BluetoothEventCallbackImpl() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            boolean isLostConnection = status == 2 || status == 1;
            // The instanceof tests check the runtime subclass, so exempting another screen means
            // adding it to this list.
            boolean needNotFinish =  (BaseActivity.this instanceof MainActivity)
                    || (BaseActivity.this instanceof BluetoothConnectActivity)
                    || (BaseActivity.this instanceof BtMateMainActivity)
                    || (BaseActivity.this instanceof AboutActivity);
            if (isLostConnection && !needNotFinish) {
                BaseActivity.this.finish();
            }
        }

        @Override
        public void onDiscovery(BluetoothDevice device) {
            super.onDiscovery(device);
            Logcat.e("sen 1 ", "onDiscovery =" + device.getName());
        }

    };

    @Override
    protected void onDestroy() {
        // Removes the listener added in onCreate, so a destroyed activity no longer reacts to
        // connection changes.
        BluetoothClient.getInstance().unregisterEventListener(callback);
        super.onDestroy();
    }

}
