/*
 * Shows the connected device's alarms and keeps the list in step with the device. Rows are seeded
 * from cached device info, refilled whenever the Bluetooth event callback reports a new alarm
 * list, and reread after a switch toggle or a cancelled return from the edit screen. Tapping a row
 * or the add icon opens AlarmEditActivity with the alarm serialized as JSON. The event callback is
 * registered in onCreateView and unregistered in onDestroyView.
 */
package com.jieli.aimate.alarm;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.bluetooth.bean.AlarmListInfo;
import com.jieli.aimate.utils.Constant;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.component.base.Jl_BaseFragment;
import com.jieli.component.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 闹钟应用界面
 */
public class DefaultAlarmListFrament extends Jl_BaseFragment {
    private Handler mHandler;
    private String tag = getClass().getSimpleName();
    private RecyclerView rcAlarmList;
    private DefaultAlarmAdapter mAlarmAdapter;
    /**
     * Replaces the adapter's data with each alarm list the client reports; any connection event,
     * whatever its status, closes the hosting activity.
     */
    private BluetoothEventCallbackImpl callback = new BluetoothEventCallbackImpl() {
        @Override
        public void onAlarmListChange(AlarmListInfo alarmListInfo) {
            super.onAlarmListChange(alarmListInfo);
            mAlarmAdapter.setNewData(alarmListInfo.getAlarmBeans());
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            if (getActivity() != null) getActivity().finish();
        }
    };

    public static DefaultAlarmListFrament newInstance() {
        DefaultAlarmListFrament fragment = new DefaultAlarmListFrament();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler(Looper.getMainLooper());

    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so repeated view creation does not stack
        // listeners.
        BluetoothClient.getInstance().unregisterEventListener(callback);
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_default_alarm_list, container, false);
        rcAlarmList = root.findViewById(R.id.rc_alarm_list);
        initListView();
        BluetoothClient.getInstance().registerEventListener(callback);
        root.findViewById(R.id.iv_alarm_list_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // More than 4 rows blocks adding: with 5 alarms a toast shows, with 4 the edit
                // screen opens for a new one.
                if (mAlarmAdapter.getData().size() > 4) {
                    ToastUtil.showToastShort(R.string.alarm_set_num_is_full);
                } else toAlarmSettingFragment(null);
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads only when device info exists but holds no alarm list yet; no callback is passed,
        // and the adapter is refilled by the event callback's onAlarmListChange.
        if (BluetoothClient.getInstance().getDeviceInfo() != null && BluetoothClient.getInstance().getDeviceInfo().getAlarmListInfo() == null) {
            BluetoothClient.getInstance().readAlarmList(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1111 is the request code toAlarmSettingFragment uses; a cancelled return while connected
        // rereads the list from the device.
        if (requestCode == 1111 && resultCode == Activity.RESULT_CANCELED && BluetoothClient.getInstance().isConnected()) {
            BluetoothClient.getInstance().readAlarmList(null);
        }
    }

    //初始化闹钟列表
    private void initListView() {
        mAlarmAdapter = new DefaultAlarmAdapter(new ArrayList<AlarmBean>());
        // Seeds rows from the cached list only while connected; otherwise the list starts empty
        // until the event callback fills it.
        if (BluetoothClient.getInstance().isConnected() && BluetoothClient.getInstance().getDeviceInfo().getAlarmListInfo() != null) {
            mAlarmAdapter.setNewData(BluetoothClient.getInstance().getDeviceInfo().getAlarmListInfo().getAlarmBeans());
        }
        mAlarmAdapter.setOnAlarmOpenStateChangeListener(new DefaultAlarmAdapter.OnAlarmOpenStateChangeListener() {
            @Override
            public void onAlarmOpen(View v, AlarmBean alarmBean, boolean isOpen) {
                // Sends the whole alarm with its new state. Any answer or error triggers a reread,
                // so the list shows what the device holds, changed or not.
                BluetoothClient.getInstance().addAndChangeAlarm(AlarmBean.toAttrbean(alarmBean, false), new CommandCallback() {
                    @Override
                    public void onErrCode(BaseError error) {
                        BluetoothClient.getInstance().readAlarmList(null);
                    }

                    @Override
                    public void onCommandResponse(CommandBase cmd) {
                        BluetoothClient.getInstance().readAlarmList(null);
                    }
                });
            }
        });
        mAlarmAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // An existing alarm opens with its own data, so the edit flag below becomes false.
                toAlarmSettingFragment(mAlarmAdapter.getItem(position));
            }
        });
        rcAlarmList.setAdapter(mAlarmAdapter);
        rcAlarmList.setLayoutManager(new LinearLayoutManager(getContext()));

    }


    //跳转到闹钟编辑界面
    protected void toAlarmSettingFragment(AlarmBean alarmBean) {
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), AlarmEditActivity.class);
            // The flag is true only for a new alarm, that is, when none was passed in.
            intent.putExtra(Constant.KEY_ALARM_EDIT_FLAG, alarmBean == null);
            if (alarmBean == null) {
                // A new alarm gets the first free index, a default name and the current time; at
                // 14:30 it gets hour 14 and minute 30, both fitting in a byte.
                alarmBean = new AlarmBean();
                alarmBean.setIndex(getAddIndex());
                alarmBean.setName("闹钟");
                Calendar calendar = Calendar.getInstance();
                alarmBean.setHour((byte) calendar.get(Calendar.HOUR_OF_DAY));
                alarmBean.setMin((byte) calendar.get(Calendar.MINUTE));
            }
            // The extras carry the settings fragment's class name and the alarm as a Gson JSON
            // string.
            intent.putExtra(Constant.KEY_FRAGMENT_TAG, DefaultAlarmSettingFragment.class.getSimpleName());
            intent.putExtra(Constant.KEY_ALARM_EDIT, new Gson().toJson(alarmBean, AlarmBean.class));
            startActivityForResult(intent, 1111);
        }
    }

    //获取最新能够添加的编号
    private byte getAddIndex() {
        // Walks the rows in order and stops at the first whose index differs from the running
        // count, giving the lowest free index when rows are sorted by index: indices 0, 1, 3 give
        // 2, indices 1, 2 give 0, and an empty list gives 0.
        byte index = 0;
        if (mAlarmAdapter.getData() != null) {

            for (AlarmBean alarmBean : mAlarmAdapter.getData()) {
                if (alarmBean.getIndex() == index) {
                    index++;
                } else break;
            }
        }
        return index;
    }
}
