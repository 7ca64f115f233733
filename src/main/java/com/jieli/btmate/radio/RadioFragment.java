/*
 * Drives a Bluetooth device's FM radio from a screen with a frequency dial, a channel grid, a
 * volume bar and step, scan and play buttons. Every user action becomes a command passed to
 * sendCmdToDevice, which first switches the device into FM mode when it is in another function and
 * sends the action only after that switch succeeds. Device events come back through two listeners:
 * one redraws the channel grid, dial, frequency label and play button, and the other updates
 * volume and the playing animation. Both listeners are registered after the views exist and
 * removed in onDestroyView before the views are unbound. A non-cancelable scan dialog stays up
 * from a scan request until playback starts, the connection changes, the device leaves FM, or the
 * user cancels.
 */
package com.jieli.btmate.radio;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.bluetooth.bean.Channel;
import com.jieli.aimate.bluetooth.bean.FmStatusInfo;
import com.jieli.aimate.music.detail.MusicDetailActivity;
import com.jieli.aimate.playcontroller.PlayControlCallback;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.ui.base.BaseFragment;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.component.Logcat;
import com.jieli.component.ui.CommonDecoration;
import com.jieli.component.utils.ValueUtil;
import com.jieli.jl_dialog.Jl_Dialog;
import com.jieli.jl_dialog.interfaces.OnViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class RadioFragment extends BaseFragment {
    @BindView(R.id.tv_cur_freq)
    TextView tvCurFreq;
    @BindView(R.id.rc_radio_channle)
    RecyclerView rcRadioChannle;
    @BindView(R.id.freq_view)
    JL_ScrollRadioView freqView;
    @BindView(R.id.ibtn_radio_play_or_pause)
    ImageButton ibtnRadioPlayOrPause;
    @BindView(R.id.iv_radio_rigth)
    ImageView ivRadioRigth;
    @BindView(R.id.voice_seek_bar)
    SeekBar voiceSeekBar;
    /**
     * Holds the view binding from onCreateView so onDestroyView can release it.
     */
    Unbinder unbinder;
    ChannelAdapter channelAdapter;
    private byte mode;
    /**
     * Built on the first scan and reused afterwards. It stays null until a scan button is pressed.
     */
    private Jl_Dialog scanDialog;

    /**
     * Registered in onActivityCreated and removed in onDestroyView. It keeps the volume bar and
     * the animated icon in step with the player.
     */
    private PlayControlCallback playControlCallback = new PlayControlCallback() {


        @Override
        public void onPlayStateChange(boolean isPlay) {
            super.onPlayStateChange(isPlay);
            updateMusicIcPlayStatus(isPlay);
        }

        @Override
        public void onValumeChange(int currentValum, int maxValum) {
            super.onValumeChange(currentValum, maxValum);
            // The max is set before the progress because SeekBar clamps progress to the current
            // max. A new volume above an old, smaller max would otherwise be cut down.
            voiceSeekBar.setMax(maxValum);
            voiceSeekBar.setProgress(currentValum);
        }
    };
    /**
     * Its handlers touch the bound views and the adapter, so it is registered only at the end of
     * onCreateView and removed before the views are unbound.
     */
    private BluetoothEventCallbackImpl callback = new BluetoothEventCallbackImpl() {
        @Override
        public void onFmChannelsChange(List<Channel> channelList) {
            super.onFmChannelsChange(channelList);
            // Replaces the grid contents with the device's list.
            channelAdapter.setNewData(channelList);
        }

        @Override
        public void onDeviceFunChange(byte fun) {
            super.onDeviceFunChange(fun);
            // Any function code numerically below FUNCTION_FM closes the scan dialog. Codes at or
            // above it leave the dialog as it is.
            if (fun < CommandBuilder.FUNCTION_FM) {
                dismissScanDialog();
            }
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            // Every connection status change closes the dialog, whatever the status value.
            dismissScanDialog();
        }

        @Override
        public void onFmStatusChange(FmStatusInfo fmStatusInfo) {
            super.onFmStatusChange(fmStatusInfo);
            // A play state of true is treated as the end of scanning. Otherwise the dialog stays
            // up.
            if (fmStatusInfo.isPlay()) dismissScanDialog();
            Log.e("sen", "onFmStatusChange---play status -->" + fmStatusInfo.isPlay());
            ibtnRadioPlayOrPause.setSelected(fmStatusInfo.isPlay());
            // Moves the grid highlight to the device's current channel. This redraws all rows.
            channelAdapter.setSelectedIndexc(fmStatusInfo.getChannel());
            ibtnRadioPlayOrPause.setImageResource(fmStatusInfo.isPlay() ? R.mipmap.ic_radio_pause : R.mipmap.ic_radio_play);
            // Mode 0 sets a lower bound of 87.5. Any other mode sets 76.0. updateFreqView ignores
            // values below this bound, so the frequency is checked after this event's bound is set.
            if (fmStatusInfo.getMode() == 0) {
                freqView.setMinValue(87.5f);
            } else {
                freqView.setMinValue(76.0f);
            }
            updateFreqView(fmStatusInfo.getFreq());
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_radio, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The grid starts empty and is filled by onFmChannelsChange.
        List<Channel> channelList = new ArrayList<>();
        // Lays channels out four per row, scrolling vertically.
        rcRadioChannle.setLayoutManager(new GridLayoutManager(getContext(), 4, LinearLayoutManager.VERTICAL, false));
        channelAdapter = new ChannelAdapter(getContext(), channelList);
        rcRadioChannle.setAdapter(channelAdapter);
        // Two decorations add 12dp spacing between rows and between columns.
        rcRadioChannle.addItemDecoration(new CommonDecoration(getContext(), LinearLayoutManager.VERTICAL, 0, ValueUtil.dp2px(getContext(), 12)));
        rcRadioChannle.addItemDecoration(new CommonDecoration(getContext(), LinearLayoutManager.HORIZONTAL, 0, ValueUtil.dp2px(getContext(), 12)));

        channelAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Sends the channel selection and moves the dial to that channel's frequency at
                // once, without waiting for the device. A later status event sets the dial again
                // from what the device reports.
                selectChannel(channelAdapter.getData().get(position).getIndex());
                updateFreqView(channelAdapter.getData().get(position).getFreq());
            }
        });
        // Dragging only redraws the dial and label through onChange. The frequency command is sent
        // once, in onActionUp, when the finger lifts, and flings send nothing.
        freqView.setOnValueChangeListener(new JL_ScrollRadioView.OnValueChangeListener() {
            @Override
            public void onFling(float value) {
            }

            @Override
            public void onActionUp(float value) {
                selectFreq(value);
            }

            @Override
            public void onChange(JL_ScrollRadioView view, int previous, float value) {
                updateFreqView(value);
            }
        });

        // Seeds the volume bar from cached device info when a device is known. Otherwise the bar
        // waits for onValumeChange.
        if (BluetoothClient.getInstance().getDeviceInfo() != null) {
            voiceSeekBar.setMax(BluetoothClient.getInstance().getDeviceInfo().getMaxVolume());
            voiceSeekBar.setProgress(BluetoothClient.getInstance().getDeviceInfo().getVolume());
        }
        voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Volume is sent only when the touch ends, so a drag sends one command rather than
                // one per step.
                PlayControlImpl.getInstance().setVolume(seekBar.getProgress());
            }
        });
        // Registered last, after the adapter and views it updates have been set up.
        BluetoothClient.getInstance().registerEventListener(callback);
        return view;
    }

    /**
     * Values below the dial's current minimum are ignored entirely. With a minimum of 87.5, a
     * value of 80.0 changes neither the dial nor the label, while 101.7 moves both and shows
     * "101.7". The format uses the default locale, so the decimal separator can differ.
     */
    private void updateFreqView(float value) {
        if (value < freqView.getMinValue()) return;
        freqView.setSelectedValue(value);
        tvCurFreq.setText(String.format("%.1f", value));
    }

    private void updateMusicIcPlayStatus(boolean isPlay) {
        if (ivRadioRigth.getDrawable() != null) {
            // The image's drawable must be an AnimationDrawable, or this cast throws. With no
            // drawable, the play state is ignored.
            AnimationDrawable animationDrawable = (AnimationDrawable) ivRadioRigth.getDrawable();
            if (isPlay) {
                animationDrawable.start();
            } else {
                animationDrawable.stop();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroyView.
        PlayControlImpl.getInstance().registerPlayControlListener(playControlCallback);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on every visibility change, so the FM info is refreshed each time the page becomes
        // visible, not only on first display.
        if (!isVisibleToUser)
            return;
        // Without device info there is nothing to query.
        if (BluetoothClient.getInstance().getDeviceInfo() == null) return;
        // Only query FM info when the device is already in FM mode
        if (BluetoothClient.getInstance().getDeviceInfo().getDeviceFun() == CommandBuilder.FUNCTION_FM) {
            // No callback is passed, so the request's result is not handled here.
            BluetoothClient.getInstance().getFmInfo(null);
        }
    }

    @Override
    public void onDestroyView() {
        // Both listeners are removed before the views are unbound, so no late event writes to
        // cleared view fields.
        PlayControlImpl.getInstance().unregisterPlayControlListener(playControlCallback);
        BluetoothClient.getInstance().unregisterEventListener(callback);
        super.onDestroyView();
        unbinder.unbind();
    }

    public static RadioFragment newInstance() {
        // The arguments bundle is empty. It is set only so the fragment has one.
        Bundle args = new Bundle();

        RadioFragment fragment = new RadioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void selectChannel(byte index) {
        // Goes through sendCmdToDevice like every other action, so a device outside FM is switched
        // first.
        sendCmdToDevice(CommandBuilder.buildFmSelChannelCmd(index), null);
    }

    private void selectFreq(float freq) {
        sendCmdToDevice(CommandBuilder.buildFmSelectFreqCmd(freq), null);
    }


    @OnClick(R.id.ibtn_down_freq)
    public void onIbtnDownFreqClicked() {
        sendCmdToDevice(CommandBuilder.buildFmPrevFreqCmd(), null);
    }


    @OnClick(R.id.ibtn_last_channle)
    public void onIbtnLastChannleClicked() {
        sendCmdToDevice(CommandBuilder.buildFmPrevChannelCmd(), null);
    }


    @OnClick(R.id.ibtn_radio_play_or_pause)
    public void onIbtnRadioPlayOrPauseClicked() {
        sendCmdToDevice(CommandBuilder.buildFmPlayOrPauseCmd(), null);
    }


    @OnClick(R.id.ibtn_next_channle)
    public void onIbtnNextChannleClicked() {
        sendCmdToDevice(CommandBuilder.buildFmNextChannelCmd(), null);
    }


    @OnClick(R.id.ibtn_add_freq)
    public void onIbtnAddFreqClicked() {
        sendCmdToDevice(CommandBuilder.buildFmNextFreqCmd(), null);
    }


    @OnClick(R.id.btn_radio_scan_forward)
    public void onBtnRadioScanForwardClicked() {
        // The dialog is shown before the scan command is sent. If the device info is missing, the
        // command is dropped but the dialog still shows until a dismissing event or the cancel
        // button.
        showScanDialog();
        sendCmdToDevice(CommandBuilder.buildFmScanCmd((byte) 1), null);
    }

    @OnClick(R.id.ibtn_radio_scan)
    public void onIbtnRadioScanClicked() {
        showScanDialog();
        sendCmdToDevice(CommandBuilder.buildFmScanCmd((byte) 0), null);
    }

    @OnClick(R.id.btn_radio_scan_back)
    public void onBtnRadioScanBackClicked() {
        showScanDialog();
        sendCmdToDevice(CommandBuilder.buildFmScanCmd((byte) 2), null);
    }

    @OnClick(R.id.iv_radio_rigth)
    public void onBtnRadioToMusicDetail() {
        // Opens MusicDetailActivity from the animated icon.
        getActivity().startActivity(new Intent(getActivity(), MusicDetailActivity.class));
    }

    /**
     * The dialog cannot be cancelled by back or outside touches, so it closes only through its
     * cancel button or dismissScanDialog.
     */
    private void showScanDialog() {
        if (scanDialog == null) {
            scanDialog = Jl_Dialog.builder()
                    .width(0.8f)
                    .cancel(false)
                    .showProgressBar(true)
                    .title(getString(R.string.tips))
                    .content("搜索中")
                    .leftClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment dialogFragment) {
                            // Stop the ongoing scan
                            sendCmdToDevice(CommandBuilder.buildFmScanCmd((byte) 3), null);

                            dialogFragment.dismiss();
                        }
                    })
                    .left(getString(R.string.cancel))
                    .build();
        }
        // The isShow check keeps a second show call from adding the same dialog again under the
        // same tag.
        if (!scanDialog.isShow())
            scanDialog.show(getFragmentManager(), "scandialog");
    }

    private void dismissScanDialog() {
        // The null check covers events that arrive before any scan has built the dialog.
        if (scanDialog != null && scanDialog.isShow()) {
            scanDialog.dismiss();
        }
    }

    /**
     * Drops the command silently when no device info exists. In FM mode it sends the command
     * directly. Otherwise it sends the FM switch command and forwards the original command, with
     * its callback, only from the switch's response. The caller's callback is attached only to the
     * original command, never to the switch.
     */
    private void sendCmdToDevice(CommandBase cmd, CommandCallback commandCallback) {
        if (BluetoothClient.getInstance().getDeviceInfo() == null) return;
        if (BluetoothClient.getInstance().getDeviceInfo().getDeviceFun() == CommandBuilder.FUNCTION_FM) {
            BluetoothClient.getInstance().sendCommandAsync(cmd, commandCallback);
            return;
        }

        // Not in FM mode: switch to FM first, then send the command on success
        Logcat.e("sen","----------- switch fm--------------"+cmd.toString());
        BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildSwitchFMModeCmd(), new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase commandBase) {
                // Only status 0 counts as success. Any other status, or an error reported through
                // onErrCode, means the original command is never sent.
                if (commandBase.getStatus() == 0) {
                    BluetoothClient.getInstance().sendCommandAsync(cmd, commandCallback);
                }
            }

            @Override
            public void onErrCode(BaseError baseError) {

            }
        });
    }
}
