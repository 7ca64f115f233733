/*
 * Binds BtMateMainActivity's annotated fields by looking up each view by ID under a root view and
 * checking its type. It also wires the right-hand title icon's click to onViewClicked through a
 * debouncing listener. unbind clears the fields and the listener, and is only valid once.
 */
package com.jieli.btmate;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jieli.aimate.R;
import com.jieli.btmate.ui.RightMenuView;
import com.roughike.bottombar.BottomBar;

public class BtMateMainActivity_ViewBinding implements Unbinder {
  private BtMateMainActivity target;

  private View ivBtmateCommonRigthView;

  @UiThread
  public BtMateMainActivity_ViewBinding(BtMateMainActivity target) {
    // Uses the window's decor view as the root, so views anywhere in the activity layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BtMateMainActivity_ViewBinding(final BtMateMainActivity target, View source) {
    this.target = target;

    View view;
    target.barBtmateMain = Utils.findRequiredViewAsType(source, R.id.bar_btmate_main, "field 'barBtmateMain'", BottomBar.class);
    target.viewpageBtmateMain = Utils.findRequiredViewAsType(source, R.id.viewpage_btmate_main, "field 'viewpageBtmateMain'", ViewPager.class);
    target.tvBtmateCommonTitle = Utils.findRequiredViewAsType(source, R.id.tv_btmate_common_title, "field 'tvBtmateCommonTitle'", TextView.class);
    // The lookup and the cast are split because this view also needs a click listener, and it is
    // kept in a field so unbind can remove that listener.
    view = Utils.findRequiredView(source, R.id.iv_btmate_common_rigth, "field 'ivBtmateCommonRigth' and method 'onViewClicked'");
    target.ivBtmateCommonRigth = Utils.castView(view, R.id.iv_btmate_common_rigth, "field 'ivBtmateCommonRigth'", ImageView.class);
    ivBtmateCommonRigthView = view;
    // The debouncing listener drops rapid repeated clicks, so one tap opens the detail screen only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.rightMenuView = Utils.findRequiredViewAsType(source, R.id.right_menu_view, "field 'rightMenuView'", RightMenuView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BtMateMainActivity target = this.target;
    // A second unbind throws, because target was already set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.barBtmateMain = null;
    target.viewpageBtmateMain = null;
    target.tvBtmateCommonTitle = null;
    target.ivBtmateCommonRigth = null;
    target.rightMenuView = null;

    // Clears the listener through the saved view reference, because the activity's own field was
    // nulled above.
    ivBtmateCommonRigthView.setOnClickListener(null);
    ivBtmateCommonRigthView = null;
  }
}
