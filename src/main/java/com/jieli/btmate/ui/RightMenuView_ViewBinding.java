/*
 * Binds 22 views of RightMenuView's layout: sixteen ImageButtons in four groups (bt, fm, linein,
 * music), each with last, center, next and more, plus four LinearLayout rows, the RelativeLayout
 * parent and the BgRightMenu background. For each one the constructor finds the view by id, casts
 * it into the matching target field, keeps the raw view in a private field and attaches a
 * debounced listener that calls onViewClicked. unbind clears target, then nulls all 22 target
 * fields, then removes each of the 22 listeners.
 */
package com.jieli.btmate.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jieli.aimate.R;

/**
 * Binds the buttons, rows and background of RightMenuView; every click goes to onViewClicked.
 */
public class RightMenuView_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared first in unbind; null here means the bindings are already
     * gone.
     */
    private RightMenuView target;

    /**
     * Private copies of each bound view, kept so unbind can still remove the listeners after the
     * target's own fields are nulled.
     */
    private View bgRightMenuView;
    private View ibtnRightMenuBtLastView;
    private View ibtnRightMenuBtCenterView;
    private View ibtnRightMenuBtNextView;
    private View ibtnRightMenuBtMoreView;
    private View llRightMenuBtView;
    private View ibtnRightMenuMusicLastView;
    private View ibtnRightMenuMusicCenterView;
    private View ibtnRightMenuMusicNextView;
    private View ibtnRightMenuMusicMoreView;
    private View llRightMenuMusicView;
    private View ibtnRightMenuFmLastView;
    private View ibtnRightMenuFmCenterView;
    private View ibtnRightMenuFmNextView;
    private View ibtnRightMenuFmMoreView;
    private View llRightMenuFmView;
    private View ibtnRightMenuLineinLastView;
    private View ibtnRightMenuLineinCenterView;
    private View ibtnRightMenuLineinNextView;
    private View ibtnRightMenuLineinMoreView;
    private View llRightMenuLineinView;
    /**
     * Field order here does not follow binding order: the constructor binds the buttons first,
     * then the parent, the background and the rows.
     */
    private View rlRightParentView;

    @UiThread
    public RightMenuView_ViewBinding(final RightMenuView target, View source) {
        // The listeners below capture the final parameter target; this field is what unbind checks
        // and clears.
        this.target = target;

        View view;
        // If the layout lacks this id, findRequiredView throws an IllegalStateException whose
        // message includes this description, so a layout change is caught when the menu binds.
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_bt_last, "field 'ibtnRightMenuBtLast' and method 'onViewClicked'");
        // castView throws unless the view is an ImageButton; on success the same object ends up
        // both in the target field and in the private field below.
        target.ibtnRightMenuBtLast = Utils.castView(view, R.id.ibtn_right_menu_bt_last, "field 'ibtnRightMenuBtLast'", ImageButton.class);
        ibtnRightMenuBtLastView = view;
        // The debounced listener ignores a click that arrives before the previous click's
        // re-enable post has run, so a quick double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Each of the 22 listeners calls this same handler with the clicked view, which is
                // the only thing that tells the buttons apart.
                target.onViewClicked(p0);
            }
        });
        // Each group is bound in the order last, center, next, more; the same pattern repeats for
        // every view, changing only the id, the field and the cast type.
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_bt_center, "field 'ibtnRightMenuBtCenter' and method 'onViewClicked'");
        target.ibtnRightMenuBtCenter = Utils.castView(view, R.id.ibtn_right_menu_bt_center, "field 'ibtnRightMenuBtCenter'", ImageButton.class);
        ibtnRightMenuBtCenterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_bt_next, "field 'ibtnRightMenuBtNext' and method 'onViewClicked'");
        target.ibtnRightMenuBtNext = Utils.castView(view, R.id.ibtn_right_menu_bt_next, "field 'ibtnRightMenuBtNext'", ImageButton.class);
        ibtnRightMenuBtNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The bt group ends here; fm follows, then linein, then music, which is not the order of
        // the private fields above.
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_bt_more, "field 'ibtnRightMenuBtMore' and method 'onViewClicked'");
        target.ibtnRightMenuBtMore = Utils.castView(view, R.id.ibtn_right_menu_bt_more, "field 'ibtnRightMenuBtMore'", ImageButton.class);
        ibtnRightMenuBtMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // A missing id from here on stops the constructor partway, leaving the bt buttons already
        // assigned and listening while later fields stay null.
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_fm_last, "field 'ibtnRightMenuFmLast' and method 'onViewClicked'");
        target.ibtnRightMenuFmLast = Utils.castView(view, R.id.ibtn_right_menu_fm_last, "field 'ibtnRightMenuFmLast'", ImageButton.class);
        ibtnRightMenuFmLastView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_fm_center, "field 'ibtnRightMenuFmCenter' and method 'onViewClicked'");
        target.ibtnRightMenuFmCenter = Utils.castView(view, R.id.ibtn_right_menu_fm_center, "field 'ibtnRightMenuFmCenter'", ImageButton.class);
        ibtnRightMenuFmCenterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_fm_next, "field 'ibtnRightMenuFmNext' and method 'onViewClicked'");
        target.ibtnRightMenuFmNext = Utils.castView(view, R.id.ibtn_right_menu_fm_next, "field 'ibtnRightMenuFmNext'", ImageButton.class);
        ibtnRightMenuFmNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_fm_more, "field 'ibtnRightMenuFmMore' and method 'onViewClicked'");
        target.ibtnRightMenuFmMore = Utils.castView(view, R.id.ibtn_right_menu_fm_more, "field 'ibtnRightMenuFmMore'", ImageButton.class);
        ibtnRightMenuFmMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Linein group, bound with the same checks; the cast type must match the layout's widget,
        // or castView throws.
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_linein_last, "field 'ibtnRightMenuLineinLast' and method 'onViewClicked'");
        target.ibtnRightMenuLineinLast = Utils.castView(view, R.id.ibtn_right_menu_linein_last, "field 'ibtnRightMenuLineinLast'", ImageButton.class);
        ibtnRightMenuLineinLastView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_linein_center, "field 'ibtnRightMenuLineinCenter' and method 'onViewClicked'");
        target.ibtnRightMenuLineinCenter = Utils.castView(view, R.id.ibtn_right_menu_linein_center, "field 'ibtnRightMenuLineinCenter'", ImageButton.class);
        ibtnRightMenuLineinCenterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_linein_next, "field 'ibtnRightMenuLineinNext' and method 'onViewClicked'");
        target.ibtnRightMenuLineinNext = Utils.castView(view, R.id.ibtn_right_menu_linein_next, "field 'ibtnRightMenuLineinNext'", ImageButton.class);
        ibtnRightMenuLineinNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_linein_more, "field 'ibtnRightMenuLineinMore' and method 'onViewClicked'");
        target.ibtnRightMenuLineinMore = Utils.castView(view, R.id.ibtn_right_menu_linein_more, "field 'ibtnRightMenuLineinMore'", ImageButton.class);
        ibtnRightMenuLineinMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Music group, bound last among the buttons although its fields are declared before fm.
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_music_last, "field 'ibtnRightMenuMusicLast' and method 'onViewClicked'");
        target.ibtnRightMenuMusicLast = Utils.castView(view, R.id.ibtn_right_menu_music_last, "field 'ibtnRightMenuMusicLast'", ImageButton.class);
        ibtnRightMenuMusicLastView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_music_center, "field 'ibtnRightMenuMusicCenter' and method 'onViewClicked'");
        target.ibtnRightMenuMusicCenter = Utils.castView(view, R.id.ibtn_right_menu_music_center, "field 'ibtnRightMenuMusicCenter'", ImageButton.class);
        ibtnRightMenuMusicCenterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_music_next, "field 'ibtnRightMenuMusicNext' and method 'onViewClicked'");
        target.ibtnRightMenuMusicNext = Utils.castView(view, R.id.ibtn_right_menu_music_next, "field 'ibtnRightMenuMusicNext'", ImageButton.class);
        ibtnRightMenuMusicNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_music_more, "field 'ibtnRightMenuMusicMore' and method 'onViewClicked'");
        target.ibtnRightMenuMusicMore = Utils.castView(view, R.id.ibtn_right_menu_music_more, "field 'ibtnRightMenuMusicMore'", ImageButton.class);
        ibtnRightMenuMusicMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The RelativeLayout parent gets a listener too, so a tap on its area outside a clickable
        // child also reaches onViewClicked, with the parent as the argument.
        view = Utils.findRequiredView(source, R.id.rl_right_parent, "field 'rlRightParent' and method 'onViewClicked'");
        // castView requires a RelativeLayout here; a different widget type for this id makes
        // binding throw.
        target.rlRightParent = Utils.castView(view, R.id.rl_right_parent, "field 'rlRightParent'", RelativeLayout.class);
        rlRightParentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // castView throws unless the view with this id is a BgRightMenu, not merely a View.
        view = Utils.findRequiredView(source, R.id.bg_right_menu, "field 'bgRightMenu' and method 'onViewClicked'");
        target.bgRightMenu = Utils.castView(view, R.id.bg_right_menu, "field 'bgRightMenu'", BgRightMenu.class);
        bgRightMenuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The four rows are bound last; each row is clickable itself, so a tap on it outside a
        // clickable child reaches onViewClicked with the row as the argument.
        view = Utils.findRequiredView(source, R.id.ll_right_menu_bt, "field 'llRightMenuBt' and method 'onViewClicked'");
        target.llRightMenuBt = Utils.castView(view, R.id.ll_right_menu_bt, "field 'llRightMenuBt'", LinearLayout.class);
        llRightMenuBtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_right_menu_music, "field 'llRightMenuMusic' and method 'onViewClicked'");
        target.llRightMenuMusic = Utils.castView(view, R.id.ll_right_menu_music, "field 'llRightMenuMusic'", LinearLayout.class);
        llRightMenuMusicView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_right_menu_fm, "field 'llRightMenuFm' and method 'onViewClicked'");
        target.llRightMenuFm = Utils.castView(view, R.id.ll_right_menu_fm, "field 'llRightMenuFm'", LinearLayout.class);
        llRightMenuFmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Last binding: once it is done, all 22 target fields are set and every listener is
        // attached.
        view = Utils.findRequiredView(source, R.id.ll_right_menu_linein, "field 'llRightMenuLinein' and method 'onViewClicked'");
        target.llRightMenuLinein = Utils.castView(view, R.id.ll_right_menu_linein, "field 'llRightMenuLinein'", LinearLayout.class);
        llRightMenuLineinView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Read into a local first so the target's fields can still be cleared after this.target is
        // nulled.
        RightMenuView target = this.target;
        // A second unbind throws rather than returning quietly, because the first call nulled
        // target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this block RightMenuView's 22 view fields are null, so any of its code that runs
        // after unbind reads null from them.
        target.ibtnRightMenuBtLast = null;
        target.ibtnRightMenuBtCenter = null;
        target.ibtnRightMenuBtNext = null;
        target.ibtnRightMenuBtMore = null;
        target.ibtnRightMenuFmLast = null;
        target.ibtnRightMenuFmCenter = null;
        target.ibtnRightMenuFmNext = null;
        target.ibtnRightMenuFmMore = null;
        target.ibtnRightMenuLineinLast = null;
        target.ibtnRightMenuLineinCenter = null;
        target.ibtnRightMenuLineinNext = null;
        target.ibtnRightMenuLineinMore = null;
        target.ibtnRightMenuMusicLast = null;
        target.ibtnRightMenuMusicCenter = null;
        target.ibtnRightMenuMusicNext = null;
        target.ibtnRightMenuMusicMore = null;
        // The parent, background and rows are cleared after the 16 buttons, in the same order the
        // constructor bound them.
        target.rlRightParent = null;
        target.bgRightMenu = null;
        target.llRightMenuBt = null;
        target.llRightMenuMusic = null;
        target.llRightMenuFm = null;
        target.llRightMenuLinein = null;

        // Listener removal goes through the private copies because the target's fields are already
        // null at this point.
        bgRightMenuView.setOnClickListener(null);
        bgRightMenuView = null;
        // Each pair first detaches the listener, which holds the target, then drops the private
        // reference; swapping the two lines would throw a NullPointerException.
        ibtnRightMenuBtLastView.setOnClickListener(null);
        ibtnRightMenuBtLastView = null;
        ibtnRightMenuBtCenterView.setOnClickListener(null);
        ibtnRightMenuBtCenterView = null;
        ibtnRightMenuBtNextView.setOnClickListener(null);
        ibtnRightMenuBtNextView = null;
        ibtnRightMenuBtMoreView.setOnClickListener(null);
        ibtnRightMenuBtMoreView = null;
        // Here each row is detached right after its group's buttons, unlike the constructor, where
        // all rows come last; the order does not change the result because each view is handled on
        // its own.
        llRightMenuBtView.setOnClickListener(null);
        llRightMenuBtView = null;
        ibtnRightMenuMusicLastView.setOnClickListener(null);
        ibtnRightMenuMusicLastView = null;
        ibtnRightMenuMusicCenterView.setOnClickListener(null);
        ibtnRightMenuMusicCenterView = null;
        ibtnRightMenuMusicNextView.setOnClickListener(null);
        ibtnRightMenuMusicNextView = null;
        ibtnRightMenuMusicMoreView.setOnClickListener(null);
        ibtnRightMenuMusicMoreView = null;
        llRightMenuMusicView.setOnClickListener(null);
        llRightMenuMusicView = null;
        // The fm group is detached after music here, the reverse of the constructor's order, which
        // again has no effect since the views are independent.
        ibtnRightMenuFmLastView.setOnClickListener(null);
        ibtnRightMenuFmLastView = null;
        ibtnRightMenuFmCenterView.setOnClickListener(null);
        ibtnRightMenuFmCenterView = null;
        ibtnRightMenuFmNextView.setOnClickListener(null);
        ibtnRightMenuFmNextView = null;
        ibtnRightMenuFmMoreView.setOnClickListener(null);
        ibtnRightMenuFmMoreView = null;
        llRightMenuFmView.setOnClickListener(null);
        llRightMenuFmView = null;
        // Linein buttons and their row; as for the others, the listener is removed only here, so
        // until unbind runs these views keep the menu reachable.
        ibtnRightMenuLineinLastView.setOnClickListener(null);
        ibtnRightMenuLineinLastView = null;
        ibtnRightMenuLineinCenterView.setOnClickListener(null);
        ibtnRightMenuLineinCenterView = null;
        ibtnRightMenuLineinNextView.setOnClickListener(null);
        ibtnRightMenuLineinNextView = null;
        ibtnRightMenuLineinMoreView.setOnClickListener(null);
        ibtnRightMenuLineinMoreView = null;
        llRightMenuLineinView.setOnClickListener(null);
        llRightMenuLineinView = null;
        // The parent is detached last; after this line no private field holds a view and target is
        // null, so the binding object keeps no references.
        rlRightParentView.setOnClickListener(null);
        rlRightParentView = null;
    }
}
