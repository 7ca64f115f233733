/*
 * Binds MainActivity's fields to the views in its layout and routes clicks on the bottom bar and
 * header items to onBottomBarClick and onTopItemClick. Each clickable view is kept in a field here
 * so that unbind can later detach its listener and clear the activity's references.
 */
package com.jieli.aimate.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jieli.aimate.R;
import com.jieli.aimate.ui.widget.RecordImageButton;
import com.jieli.component.ui.widget.NoScrollViewPager;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View tabMusicView;

  private View tabSkillView;

  private View bottomCenterView;

  private View topRightClickView;

  private View topLeftClickView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searches from the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout. The description string is used
    // in that error message.
    view = Utils.findRequiredView(source, R.id.tab_music, "field 'tabMusic' and method 'onBottomBarClick'");
    target.tabMusic = Utils.castView(view, R.id.tab_music, "field 'tabMusic'", TextView.class);
    tabMusicView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap triggers a single page
    // switch.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBottomBarClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_skill, "field 'tabSkill' and method 'onBottomBarClick'");
    target.tabSkill = Utils.castView(view, R.id.tab_skill, "field 'tabSkill'", TextView.class);
    tabSkillView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBottomBarClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_center, "field 'tabSpeech' and method 'onBottomBarClick'");
    target.tabSpeech = Utils.castView(view, R.id.bottom_center, "field 'tabSpeech'", RecordImageButton.class);
    bottomCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBottomBarClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.top_right_view, "field 'topRightView' and method 'onTopItemClick'");
    target.topRightView = Utils.castView(view, R.id.top_right_view, "field 'topRightView'", ImageView.class);
    topRightClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTopItemClick(p0);
      }
    });
    target.navView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navView'", NavigationView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.mainPager = Utils.findRequiredViewAsType(source, R.id.main_viewpager, "field 'mainPager'", NoScrollViewPager.class);
    target.topCenterTv = Utils.findRequiredViewAsType(source, R.id.top_center_tv, "field 'topCenterTv'", TextView.class);
    target.topCenterView = Utils.findRequiredViewAsType(source, R.id.top_center_view, "field 'topCenterView'", LinearLayout.class);
    // The left header item is wired for clicks only; the activity keeps no field for it.
    view = Utils.findRequiredView(source, R.id.top_left_view, "method 'onTopItemClick'");
    topLeftClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTopItemClick(p0);
      }
    });
  }

  /**
   * Can be called only once: a second call finds target cleared and throws. Clearing the target's
   * fields and the listeners stops the views and this binder from keeping the activity alive.
   */
  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabMusic = null;
    target.tabSkill = null;
    target.tabSpeech = null;
    target.topRightView = null;
    target.navView = null;
    target.drawerLayout = null;
    target.mainPager = null;
    target.topCenterTv = null;
    target.topCenterView = null;

    tabMusicView.setOnClickListener(null);
    tabMusicView = null;
    tabSkillView.setOnClickListener(null);
    tabSkillView = null;
    bottomCenterView.setOnClickListener(null);
    bottomCenterView = null;
    topRightClickView.setOnClickListener(null);
    topRightClickView = null;
    topLeftClickView.setOnClickListener(null);
    topLeftClickView = null;
  }
}
