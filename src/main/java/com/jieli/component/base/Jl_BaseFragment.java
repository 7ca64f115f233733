/*
 * Base fragment that subscribes to the shared WifiHelper for its whole lifetime and forwards
 * network changes to the overridable onNetworkAvailableChange hook. The listener is added in
 * onCreate and removed in onDestroy, so subclasses only override the hook. Notifications arrive
 * only after something has called WifiHelper.registerBroadCastReceiver. The fragment also holds a
 * caller-set argument Bundle and can swap fragments into a container.
 */
package com.jieli.component.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.jieli.component.network.WifiHelper;
import com.jieli.component.utils.ToastUtil;

/**
 * Fragment基类: 网络变化通知(由WifiHelper驱动)、切换子页面、参数Bundle
 */
public class Jl_BaseFragment extends Fragment {
    protected String TAG = getClass().getSimpleName();
    private Bundle mBundle;

    /**
     * A single field instance is passed to both add and remove, so removal finds the listener that
     * was added.
     */
    private final WifiHelper.OnNetworkChangeListener mNetworkListener = new WifiHelper.OnNetworkChangeListener() {
        @Override
        public void onNetworkChange(boolean available, int type) {
            onNetworkAvailableChange(available, type);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WifiHelper.getInstance(getContext()).addOnNetworkChangeListener(mNetworkListener);
    }

    @Override
    public void onDestroy() {
        WifiHelper.getInstance(getContext()).removeOnNetworkChangeListener(mNetworkListener);
        super.onDestroy();
    }

    /**
     * 网络可用状态变化
     *
     * @param available 网络是否可用
     * @param type      ConnectivityManager的网络类型, 无网络时为-1
     */
    protected void onNetworkAvailableChange(boolean available, int type) {
    }

    public void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    /**
     * 在containerId里替换成fragment; 使用本Fragment所在的FragmentManager(嵌套时为父Fragment的子FragmentManager)
     */
    public void changeFragment(int containerId, Fragment fragment, String tag) {
        if (getFragmentManager() == null || fragment == null) {
            return;
        }
        // commitAllowingStateLoss lets the swap proceed after state has been saved instead of
        // throwing, but the change can then be lost on restore.
        getFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag)
                .commitAllowingStateLoss();
    }

    public void showToastShort(int resId) {
        ToastUtil.showToastShort(resId);
    }
}
