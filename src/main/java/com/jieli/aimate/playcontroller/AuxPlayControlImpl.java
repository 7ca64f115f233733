/*
 * Controls playback in the device's aux input mode: it turns play, pause and volume requests into
 * Bluetooth commands and reports state to a single PlayControlCallback. Play state is cached in
 * isPlay and updated by aux status events from a listener registered in the constructor and
 * removed in release. refresh() pushes volume, cover and play state to the callback without a null
 * check, so setPlayControlCallback must come first. Track, play-mode, seek and lifecycle methods
 * do nothing in this mode.
 */
package com.jieli.aimate.playcontroller;

import android.widget.Toast;

import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.utils.Constant;
import com.jieli.audio.media_player.JL_PlayMode;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.component.utils.ToastUtil;

class AuxPlayControlImpl implements PlayControl {

    private String tag = getClass().getSimpleName();
    //状态控制
    private PlayControlCallback mPlayControlCallback;
    /**
     * Starts as true and changes through the device's aux status events, and to false when
     * refresh() finds the device outside aux.
     */
    private boolean isPlay = true;

    /**
     * Static, so all instances share it; while it is true every volume change is ignored, and
     * refresh() sets it back to false.
     */
    private static boolean isSetVolume = false;


    /*-----------------------------技能操作方法----------------------------*/

    @Override
    public void playNext() {
    }

    @Override
    public void playOrPause() {
        // Picks the direction from the cached state, which changes only when the device reports
        // back or refresh() runs.
        if (isPlay) {
            pause();
        } else {
            play();
        }
    }

    @Override
    public void playPre() {

    }

    @Override
    public void play() {
        if (!isPlay) {
            // The aux command is a toggle, so it is sent only when the cached state says paused.
            // The reply is ignored, and the new state arrives as an aux status event.
            BluetoothClient.getInstance().auxPlayOrPause(new CommandCallback() {
                @Override
                public void onCommandResponse(CommandBase commandBase) {

                }

                @Override
                public void onErrCode(BaseError baseError) {

                }
            });
        }
    }

    @Override
    public void pause() {
        if (isPlay) {
            // Sends the same toggle as play(), but only when the cached state says playing.
            BluetoothClient.getInstance().auxPlayOrPause(new CommandCallback() {
                @Override
                public void onCommandResponse(CommandBase commandBase) {

                }

                @Override
                public void onErrCode(BaseError baseError) {

                }
            });
        }
    }

    @Override
    public void setVolume(int volume) {
        if (!isSetVolume) {
            BluetoothClient.getInstance().adjustVolme(volume);
        }
    }

    private void volumeUp(int autoChangeValue) {
        if (!isSetVolume) {
            // Steps from the volume cached in the device info. For example, 13 of 15 with a step
            // of 4 gives 17, which is capped to 15. At 15 only a toast with the current level
            // shows and no command is sent.
            int currentVol = BluetoothClient.getInstance().getDeviceInfo().getVolume();
            int maxVol = BluetoothClient.getInstance().getDeviceInfo().getMaxVolume();

            if (currentVol == maxVol) {//最大值
                ToastUtil.showToastTop("当前音量：" + currentVol, Toast.LENGTH_SHORT);
            } else {
                currentVol += autoChangeValue;
                if (currentVol > maxVol) {
                    currentVol = maxVol;
                }
                setVolume(currentVol);
            }
        }
    }

    @Override
    public void volumeUp() {
        // Uses the shared volume step constant, while the ByHand variants step by 1.
        volumeUp(Constant.DEVICE_VOLUME_STEP);
    }

    @Override
    public void volumeDown() {
        volumeDown(Constant.DEVICE_VOLUME_STEP);
    }

    private void volumeDown(int autoChangeValue) {
        if (!isSetVolume) {
            // At 0 only a toast shows. Otherwise, for example, 2 minus a step of 4 gives -2, which
            // is clamped to 0.
            int currentVol = BluetoothClient.getInstance().getDeviceInfo().getVolume();
            if (currentVol == 0) {//最小值
                ToastUtil.showToastTop("当前音量：" + currentVol, Toast.LENGTH_SHORT);
            } else {
                currentVol -= autoChangeValue;
                if (currentVol < 0) {
                    currentVol = 0;
                }
                setVolume(currentVol);
            }
        }
    }

    @Override
    public void volumeDownByHand() {
        volumeDown(1);
    }

    @Override
    public void volumeUpByHand() {
        volumeUp(1);
    }

    @Override
    public void setPlaymode(JL_PlayMode playmode) {

    }

    @Override
    public void setNextPlaymode() {

    }

    @Override
    public void seekTo(int progress) {

    }

    @Override
    public boolean isPlay() {
        return isPlay;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void setPlayControlCallback(PlayControlCallback callback) {
        mPlayControlCallback = callback;
    }

    @Override
    public void refresh() {
        // Does nothing while the device is disconnected.
        if (BluetoothClient.getInstance().isConnected()) {
            mPlayControlCallback.onDownloadStateChange(false);
            mPlayControlCallback.onValumeChange(BluetoothClient.getInstance().getDeviceInfo().getVolume(),
                    BluetoothClient.getInstance().getDeviceInfo().getMaxVolume());
            int deviceFun = BluetoothClient.getInstance().getDeviceInfo().getDeviceFun();
            // Aux status is queried only when the device's current function matches the mode held
            // by the shared controller.
            if (deviceFun == PlayControlImpl.getInstance().getMode()) {
                BluetoothClient.getInstance().getAuxStatusInfo(new CommandCallback() {
                    @Override
                    public void onCommandResponse(CommandBase commandBase) {
                        // A nonzero status is treated like an error: the query is sent once more
                        // without a callback, so the retry happens at most once.
                        if (commandBase.getStatus() != 0) {
                            onErrCode(null);
                        }
                    }

                    @Override
                    public void onErrCode(BaseError baseError) {
                        BluetoothClient.getInstance().getAuxStatusInfo(null);
                    }
                });
            } else {
                // Outside aux the cached state is not playing, so the report below says the same.
                isPlay = false;
                mPlayControlCallback.onPlayStateChange(false);
            }

            // These run in both branches before any status reply arrives, so the aux branch
            // reports the cached isPlay and a later aux status event corrects it.
            mPlayControlCallback.onCoverChange(null);
            mPlayControlCallback.onPlayStateChange(isPlay);
            isSetVolume = false;
        }
    }

    @Override
    public void release() {
        BluetoothClient.getInstance().unregisterEventListener(callback);
    }


    /**
     * Device events update the cached state and forward it; the null check covers events that
     * arrive before a callback is set.
     */
    private BluetoothEventCallbackImpl callback = new BluetoothEventCallbackImpl() {
        @Override
        public void onAuxStatusChange(boolean isPlay) {
            super.onAuxStatusChange(isPlay);
            AuxPlayControlImpl.this.isPlay = isPlay;
            if (mPlayControlCallback != null) {
                mPlayControlCallback.onPlayStateChange(AuxPlayControlImpl.this.isPlay);
            }
        }
    };
    /*-----------------------------实现类内方法----------------------------*/

    public AuxPlayControlImpl() {
        BluetoothClient.getInstance().registerEventListener(callback);
        // Asks for the current aux status at construction; a reply with status 3 triggers one more
        // query without a callback.
        BluetoothClient.getInstance().getAuxStatusInfo(new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase commandBase) {
                if (commandBase.getStatus() == 3) {
                    BluetoothClient.getInstance().getAuxStatusInfo(null);
                }
            }

            @Override
            public void onErrCode(BaseError baseError) {

            }
        });
    }
}
