/*
 * Binds the two views of DeviceListFragment's layout to its fields and clears them again on
 * unbind. findRequiredViewAsType throws when either view is missing from the layout.
 */
package com.jieli.aimate.music.device;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jieli.aimate.R;

public class DeviceListFragment_ViewBinding implements Unbinder {
  private DeviceListFragment target;

  @UiThread
  public DeviceListFragment_ViewBinding(DeviceListFragment target, View source) {
    this.target = target;

    target.tvSupportFormat = Utils.findRequiredViewAsType(source, R.id.tv_support_format, "field 'tvSupportFormat'", TextView.class);
    target.rcDeviceList = Utils.findRequiredViewAsType(source, R.id.rc_device_list, "field 'rcDeviceList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceListFragment target = this.target;
    // unbind works once: the first call nulls target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSupportFormat = null;
    target.rcDeviceList = null;
  }
}
