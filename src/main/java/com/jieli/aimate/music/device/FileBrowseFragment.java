/*
 * Shows the device file browser by hosting a child fragment inside file_browse_contain. On the
 * first view creation it places a DeviceListFragment there under its simple class name as tag.
 */
package com.jieli.aimate.music.device;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jieli.aimate.R;
import com.jieli.aimate.ui.base.BaseFragment;

/**
 * 设备文件浏览页: DeviceListFragment和FileListFragment在file_browse_contain中轮换, 先显示设备列表
 */
public class FileBrowseFragment extends BaseFragment {

    public static Fragment newInstance() {
        return new FileBrowseFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_browse, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child manager restores its fragments after a configuration change, so the container
        // is only filled when empty; without this check a restored file list would be replaced by
        // a new device list.
        if (getChildFragmentManager().findFragmentById(R.id.file_browse_contain) == null) {
            // replace, not add, leaves exactly one fragment in the container.
            // commitAllowingStateLoss does not throw if state was already saved, at the cost that
            // this transaction may be lost on restore.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.file_browse_contain, DeviceListFragment.newInstance(), DeviceListFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    }
}
