/*
 * Binds the current-folder icon and label and the file RecyclerView into FileListFragment and
 * routes icon clicks to its no-argument onViewClicked. unbind nulls the three fields and detaches
 * the icon listener, and may be called only once.
 */
package com.jieli.aimate.music.device;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jieli.aimate.R;

/**
 * Binds the current-folder row and the file list of FileListFragment; the folder icon goes up a level.
 */
public class FileListFragment_ViewBinding implements Unbinder {
    private FileListFragment target;

    private View ivDeviceCurrentView;

    @UiThread
    public FileListFragment_ViewBinding(final FileListFragment target, View source) {
        this.target = target;

        View view;
        // One lookup serves both the field and the click handler, so the icon view is found once
        // and then cast to ImageView.
        view = Utils.findRequiredView(source, R.id.iv_device_current, "field 'ivDeviceCurrent' and method 'onViewClicked'");
        target.ivDeviceCurrent = Utils.castView(view, R.id.iv_device_current, "field 'ivDeviceCurrent'", ImageView.class);
        ivDeviceCurrentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The handler takes no arguments because the icon is the only clickable view bound
                // here.
                target.onViewClicked();
            }
        });
        target.tvDeviceCurrent = Utils.findRequiredViewAsType(source, R.id.tv_device_current, "field 'tvDeviceCurrent'", TextView.class);
        target.rcFileList = Utils.findRequiredViewAsType(source, R.id.rc_file_list, "field 'rcFileList'", RecyclerView.class);
    }

    /**
     * A second call throws because target is already null.
     */
    @Override
    @CallSuper
    public void unbind() {
        FileListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivDeviceCurrent = null;
        target.tvDeviceCurrent = null;
        target.rcFileList = null;

        ivDeviceCurrentView.setOnClickListener(null);
        ivDeviceCurrentView = null;
    }
}
