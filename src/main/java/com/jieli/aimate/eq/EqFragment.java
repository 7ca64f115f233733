/*
 * Shows an equalizer screen with a grid of seven preset modes and ten vertical sliders, and keeps
 * it in step with a Bluetooth device through BluetoothClient. onCreateView binds the views and
 * registers the shared callback, onActivityCreated fills the mode list and asks the device for its
 * settings, and onDestroyView unregisters the callback. Device reports arrive in onEqChange, which
 * moves the sliders and the selection; user input goes the other way through sendEqValueToDevice.
 * Each slider's tag holds its last value as an int, and getEqValue reads those tags to build the
 * ten bytes that are sent.
 */
package com.jieli.aimate.eq;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.VerticalRangeSeekBar;
import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.bluetooth.bean.EqInfo;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.component.Logcat;
import com.jieli.component.ui.CommonDecoration;
import com.jieli.component.utils.ValueUtil;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class EqFragment extends Fragment {
    @BindView(R.id.rc_eq)
    RecyclerView rcEq;
    @BindView(R.id.sw_eq)
    SwitchButton swEq;
    @BindView(R.id.ll_bottom_btn)
    LinearLayout llBottomBtn;
    Unbinder unbinder;
    @BindView(R.id.rl_eq_top)
    RelativeLayout rlEqTop;
    @BindView(R.id.rl_eq_value)
    RelativeLayout rlEqValue;

    /**
     * initSeekbar fills this in layout order, so index 0 is the first slider child of ll_eq_freq.
     * Its length of ten sets how many values getEqValue and onEqChange handle.
     */
    VerticalRangeSeekBar[] seekBars = new VerticalRangeSeekBar[10];
    /**
     * Controls whether rl_eq_top is shown. newInstance keeps it in the arguments, so it outlives a
     * recreation, and the view reads it from there.
     */
    private boolean showTopView = true;
    EqModedapter eqModedapter;

    /**
     * It is registered in onCreateView and removed in onDestroyView, so its handlers run while the
     * bound views exist.
     */
    private BluetoothEventCallbackImpl callback = new BluetoothEventCallbackImpl() {
        @Override
        public void onEqChange(EqInfo eqInfo) {
            super.onEqChange(eqInfo);
            Logcat.e("eq", "onEqChange-->" + eqInfo.getMode());

            int mode = eqInfo.getMode();
            eqModedapter.setSelectMode(mode);
            // The loop is bounded by both lengths, so a report with fewer than ten values leaves
            // the remaining sliders as they were. The tag gets the same value as an int, so the
            // next slider release sends what the device reported rather than an older value.
            for (int i = 0; i < seekBars.length && i < eqInfo.getValue().length; i++) {
                seekBars[i].setValue(eqInfo.getValue()[i]);
                seekBars[i].setTag((int) eqInfo.getValue()[i]);
            }
        }

        @Override
        public void onDeviceFunChange(byte currentMode) {
            super.onDeviceFunChange(currentMode);
            // Only a switch to the FM function matters here. Even then the host is finished only
            // when it is an EqActivity, so a fragment embedded elsewhere stays open.
            if (currentMode != CommandBuilder.FUNCTION_FM) return;
            if (getActivity() instanceof EqActivity) {
                getActivity().finish();
            }
        }
    };


    public static EqFragment newInstance(boolean showTopView) {
        EqFragment eqFragment = new EqFragment();
        Bundle args = new Bundle();
        args.putBoolean("showTopView", showTopView);
        eqFragment.setArguments(args);
        return eqFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_eq, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Missing arguments count as true, which matches the field's default, so a fragment
        // created without newInstance shows the top bar.
        showTopView = getArguments() == null || getArguments().getBoolean("showTopView", true);
        rlEqTop.setVisibility(showTopView ? View.VISIBLE : View.GONE);
        // The adapter and the sliders are both set up before the callback is registered below,
        // because onEqChange uses eqModedapter and seekBars.
        initModeView();
        initSeekbar(view);

        BluetoothClient.getInstance().registerEventListener(callback);
        return view;
    }

    private void initSeekbar(View view) {
        ViewGroup viewGroup = view.findViewById(R.id.ll_eq_freq);
        int position = 0;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i) instanceof VerticalRangeSeekBar) {
                seekBars[position++] = (VerticalRangeSeekBar) viewGroup.getChildAt(i);
            }
        }

        // Every slider starts at 0 with a tag of 0, so getEqValue yields ten zero bytes until the
        // user or the device changes them.
        for (VerticalRangeSeekBar seekBar : seekBars) {
            seekBar.setValue(0);
            seekBar.setTag(0);
            seekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
                @Override
                public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                    // The tag follows the slider while it is dragged. Only the release below sends
                    // anything to the device.
                    view.setTag((int) leftValue);

                    Logcat.d("sen", "onRangeChanged---leftValue=" + leftValue + "\trightValue=" + rightValue);
                }

                @Override
                public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

                }

                @Override
                public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                    Logcat.d("sen", "onStopTrackingTouch ---isLeft=" + isLeft + "\ttag" + view.getTag());
                    // Releasing any slider sends all ten current values with mode 6, the last
                    // entry built by updateModeView, whatever mode is selected in the grid.
                    sendEqValueToDevice((byte) 6);
                }
            });
        }

    }

    private void initModeView() {
        // The list starts empty; updateModeView supplies the seven modes in onActivityCreated.
        eqModedapter = new EqModedapter(new ArrayList<>());
        rcEq.setAdapter(eqModedapter);
        rcEq.setLayoutManager(new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false));
        rcEq.addItemDecoration(new CommonDecoration(getContext(), 1, 0,
                ValueUtil.dp2px(getContext(), 16)));

        eqModedapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping a preset sends the tapped item's mode with ten bytes all set to 127, not
                // the slider values. The sliders and the selection change only when onEqChange
                // follows.
                byte[] value = new byte[10];
                for (int i = 0; i < value.length; i++) {
                    value[i] = 127;
                }
                sendEqValueToDevice((byte) eqModedapter.getData().get(position).getMode(), value);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The grid is filled with modes 0 to 6 before the device is asked for its settings. Both
        // request callbacks below are empty, so the reply itself changes nothing; the screen
        // changes only through onEqChange.
        updateModeView();

        // 同步均衡器数据
        BluetoothClient.getInstance().getEqInfo(new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase cmd) {
            }

            @Override
            public void onErrCode(BaseError error) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The callback is unregistered before super and unbind, so no later device event writes to
        // the sliders or the adapter of a destroyed view.
        BluetoothClient.getInstance().unregisterEventListener(callback);

        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.ibtn_eq_back, R.id.btn_eq_reset, R.id.btn_eq_save, R.id.btn_eq_run, R.id.btn_eq_stop})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ibtn_eq_back:
                getActivity().finish();
                break;
            // Reset goes straight to the device and does not move the sliders here.
            case R.id.btn_eq_reset:
                reset();
                break;
            default:
                break;
        }
    }

    /**
     * Reads each slider's tag, not its position, and narrows it to a byte that keeps the low eight
     * bits. A tag of -8 gives -8, while 200 would give -56.
     */
    private byte[] getEqValue() {
        byte[] data = new byte[10];
        int pos = 0;
        for (VerticalRangeSeekBar seekBar : seekBars) {
            int value = (int) seekBar.getTag();
            Logcat.d("sen", "sendEqValueToDevice --- =" + pos + "\tvalue=" + value);
            data[pos++] = (byte) value;
        }
       return data;
    }

    /**
     * This one-argument form sends the sliders' current values, and the two-argument form sends
     * the given bytes. Both send asynchronously and only log the reply or the error.
     */
    private void sendEqValueToDevice(byte eqMode) {
        byte[] data =getEqValue();

        sendEqValueToDevice(eqMode, data);
    }

    private void sendEqValueToDevice(byte eqMode, byte[] value) {
        BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildSetEqValueCmd(eqMode, value), new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase cmd) {
                Logcat.d("sen", "sendEqValueToDevice --- =" + cmd.getName());
            }

            @Override
            public void onErrCode(BaseError error) {
                Logcat.d("sen", "sendEqValueToDevice --- =" + error.toString());
            }
        });
    }

    private void reset() {
        // Sends mode 6 with ten zero bytes, the same values the sliders start with.
        BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildSetEqValueCmd((byte) 6, new byte[10]), new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase cmd) {
                Logcat.d("sen", "reset  eq--- =" + cmd.getName());
            }

            @Override
            public void onErrCode(BaseError error) {
                Logcat.d("sen", "reset eq--- =" + error.toString());
            }
        });
    }

    private void updateModeView() {
        List<EqBean> list = new ArrayList<>();
        int maxMode = 6;
        // Because the test is i <= maxMode, this yields seven items, modes 0 to 6, each named by
        // getEqName at the same index.
        for (int i = 0; i <= maxMode; i++) {
            EqBean eqBean = new EqBean();
            eqBean.setName(getEqName(i));
            eqBean.setMode(i);
            list.add(eqBean);
        }
        eqModedapter.setNewData(list);

    }

    private String getEqName(int i) {
        // The array is indexed by mode, so its order must match the modes built in updateModeView.
        String[] title = {"正常", "摇滚", "流行", "古典", "爵士", "乡村", "自定义"};
        return title[i];
    }
}
