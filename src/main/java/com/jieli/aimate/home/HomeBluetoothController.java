/*
 * Connects MainActivity to Bluetooth events. A connection-status listener reports disconnections,
 * and a HandlerManager message callback reports when the AI SDK has finished initialising. The
 * constructor registers both; release removes both and drops the activity reference, so the two
 * calls must be paired.
 */
package com.jieli.aimate.home;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

import com.jieli.aimate.ai.AiManager;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.component.utils.HandlerManager;

public class HomeBluetoothController  implements Handler.Callback {

    private MainActivity mMainActivity;

    public HomeBluetoothController(MainActivity mainActivity){
        mMainActivity = mainActivity;
        // The listener field is declared below, but Java runs field initialisers before the
        // constructor body, so it is already set here.
        BluetoothClient.getInstance().registerEventListener(mBluetoothEventCallback);
        HandlerManager.getInstance().addMsgCallback(this);
    }

    public void release() {
        HandlerManager.getInstance().removeMsgCallback(this);
        mMainActivity = null;
        BluetoothClient.getInstance().unregisterEventListener(mBluetoothEventCallback);
    }

    public boolean isConnected() {
        return BluetoothClient.getInstance().isConnected();
    }


    public boolean handleMessage(Message msg) {
        // This check is needed because release clears the activity. Every branch returns false,
        // reporting the message as not consumed.
        if (mMainActivity == null) {
            return false;
        }
        switch (msg.what) {
            // bluetooth connected
            case AiManager.AI_SDK_INIT_FINISH:
                mMainActivity.onBluetoothConnection();
                break;
            default:
                break;
        }
        return false;
    }

    private BluetoothEventCallbackImpl mBluetoothEventCallback = new BluetoothEventCallbackImpl(){
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            switch (status) {
                // disconnected
                case 2:
                    mMainActivity.onBluetoothDisconnection();
                    break;
                default:
                    break;
            }
        }
    };
}
