/*
 * Connects BluetoothConnectActivity's annotated fields and click handlers to the views of its
 * layout, and undoes that in unbind. The constructor looks up each view by id and assigns it to
 * the activity field; for the back and refresh views it also keeps a reference and installs a
 * click listener that calls onClick or onScanClick. unbind clears all of these.
 */
package com.jieli.aimate.bluetooth.connect;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jieli.aimate.R;

public class BluetoothConnectActivity_ViewBinding implements Unbinder {
  private BluetoothConnectActivity target;

  private View topLeftClickView;
  private View topRightClickView;

  @UiThread
  public BluetoothConnectActivity_ViewBinding(BluetoothConnectActivity target) {
    // Uses the activity window's decor view as the root so every id in the activity's content can
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BluetoothConnectActivity_ViewBinding(final BluetoothConnectActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field if the id is missing or the
    // view has the wrong type.
    target.rcDefaultBluetooth = Utils.findRequiredViewAsType(source, R.id.rc_default_bluetooth, "field 'rcDefaultBluetooth'", RecyclerView.class);
    target.barDefaultSeacher = Utils.findRequiredViewAsType(source, R.id.bar_default_seacher, "field 'barDefaultSeacher'", ProgressBar.class);
    target.tvDefaultSeacherTip = Utils.findRequiredViewAsType(source, R.id.tv_default_seacher_tip, "field 'tvDefaultSeacherTip'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.top_left_view, "field 'topLeftView' and method 'onClick'");
    target.topLeftView = Utils.castView(view, R.id.top_left_view, "field 'topLeftView'", ImageView.class);
    topLeftClickView = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous one has been handled,
    // so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.top_right_view, "field 'topRightView' and method 'onScanClick'");
    target.topRightView = Utils.castView(view, R.id.top_right_view, "field 'topRightView'", ImageView.class);
    topRightClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanClick();
      }
    });
    target.topCenterTv = Utils.findRequiredViewAsType(source, R.id.top_center_tv, "field 'topCenterTv'", TextView.class);
    target.topCenterView = Utils.findRequiredViewAsType(source, R.id.top_center_view, "field 'topCenterView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BluetoothConnectActivity target = this.target;
    // A second unbind throws, because target is nulled the first time through.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcDefaultBluetooth = null;
    target.barDefaultSeacher = null;
    target.tvDefaultSeacherTip = null;
    target.topLeftView = null;
    target.topRightView = null;
    target.topCenterTv = null;
    target.topCenterView = null;

    // Listeners are removed so the views no longer reach the activity through them.
    topLeftClickView.setOnClickListener(null);
    topLeftClickView = null;
    topRightClickView.setOnClickListener(null);
    topRightClickView = null;
  }
}
