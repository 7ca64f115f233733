/*
 * Settings screen that opens the connection, about, alarm-list and product-selection screens. The
 * alarm entry and its line are shown only while BluetoothClient reports RTC enabled. A Bluetooth
 * event callback is registered when the view is created and removed when it is destroyed, and
 * visibility is re-checked after activity creation and on every connection event.
 */
package com.jieli.btmate;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jieli.aimate.ProductSelectActivity;
import com.jieli.aimate.R;
import com.jieli.aimate.about.AboutActivity;
import com.jieli.aimate.alarm.AlarmListActivity;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.bluetooth.connect.BluetoothConnectActivity;
import com.jieli.aimate.ui.base.BaseFragment;
import com.jieli.aimate.utils.Constant;

public class BTMateSettingFragment extends BaseFragment {
    Unbinder unbinder;

    /**
     * Arguments are an empty bundle; the fragment reads nothing from them.
     */
    public static BTMateSettingFragment newInstance() {

        Bundle args = new Bundle();

        BTMateSettingFragment fragment = new BTMateSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.btmate_fragement_setting, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Registered here and unregistered in onDestroyView so the callback stops touching views
        // once they are gone.
        BluetoothClient.getInstance().registerEventListener(callback);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because the views are looked up through the activity, which must exist first.
        updateAlarmItem();
    }

    @Override
    public void onDestroyView() {
        BluetoothClient.getInstance().unregisterEventListener(callback);
        super.onDestroyView();
        unbinder.unbind();
    }

    private void updateAlarmItem() {
        // Callbacks can arrive while the fragment is detached, when there is no activity to
        // search.
        if (getActivity() != null) {
            boolean show = BluetoothClient.getInstance().isRtcEnable();
            // Views are found through the activity, and missing views are simply not updated.
            View view = getActivity().findViewById(R.id.tv_btmate_alarm);
            View viewLine = getActivity().findViewById(R.id.tv_btmate_alarm_line);
            if (view != null)
                view.setVisibility(show ? View.VISIBLE : View.GONE);
            if (viewLine != null)
                viewLine.setVisibility(show ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * tv_btmate_alarm_line is bound here but has no case below, so clicking it does nothing.
     */
    @OnClick({R.id.tv_btmate_connect, R.id.tv_btmate_about, R.id.tv_btmate_alarm, R.id.tv_btmate_product_chose, R.id.tv_btmate_alarm_line})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_btmate_connect:
                getActivity().startActivity(new Intent(getActivity(), BluetoothConnectActivity.class));
                break;
            case R.id.tv_btmate_about:
                getActivity().startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.tv_btmate_alarm:
                Intent intent = new Intent(getActivity(), AlarmListActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.tv_btmate_product_chose:
                Intent intent1 = new Intent(getActivity(), ProductSelectActivity.class);
                // Tells product selection to show its back control when opened from settings.
                intent1.putExtra(Constant.KEY_PRODUCT_SHOW_BACK, true);
                getActivity().startActivity(intent1);
                break;

        }
    }

    /**
     * One instance is created with the fragment, so the same object is both registered and
     * unregistered.
     */
    private BluetoothEventCallbackImpl callback = new BluetoothEventCallbackImpl() {

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            // Every connection event, whatever its status, re-reads isRtcEnable and updates the
            // alarm entry.
            updateAlarmItem();
        }
    };
}
