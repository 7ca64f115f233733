/*
 * Binds the views of EqFragment and wires its five buttons to one click handler, and unbind clears
 * both. The constructor writes the found views straight into the fragment's fields and keeps each
 * clickable view in this object. unbind nulls those fields and detaches the listeners. It may be
 * called only once per binding.
 */
package com.jieli.aimate.eq;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jieli.aimate.R;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * Binds the mode grid, switch and panels of EqFragment; the back and reset buttons (and the unused save, run and stop) go to onViewClicked.
 */
public class EqFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private EqFragment target;

    private View ibtnEqBackView;
    private View btnEqResetView;
    private View btnEqSaveView;
    private View btnEqRunView;
    private View btnEqStopView;

    /**
     * Each lookup goes through Butterknife's Utils, which throws if the id is absent from source
     * or the view has the wrong type, so a layout change surfaces here rather than later as a null
     * field.
     */
    @UiThread
    public EqFragment_ViewBinding(final EqFragment target, View source) {
        this.target = target;

        View view;
        target.rcEq = Utils.findRequiredViewAsType(source, R.id.rc_eq, "field 'rcEq'", RecyclerView.class);
        target.swEq = Utils.findRequiredViewAsType(source, R.id.sw_eq, "field 'swEq'", SwitchButton.class);
        target.llBottomBtn = Utils.findRequiredViewAsType(source, R.id.ll_bottom_btn, "field 'llBottomBtn'", LinearLayout.class);
        target.rlEqTop = Utils.findRequiredViewAsType(source, R.id.rl_eq_top, "field 'rlEqTop'", RelativeLayout.class);
        target.rlEqValue = Utils.findRequiredViewAsType(source, R.id.rl_eq_value, "field 'rlEqValue'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.ibtn_eq_back, "method 'onViewClicked'");
        ibtnEqBackView = view;
        // The debouncing listener ignores a click that arrives while an earlier click is still
        // being handled, so a fast double tap on back or reset reaches the fragment once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is passed through because every button shares the single
                // onViewClicked handler.
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_eq_reset, "method 'onViewClicked'");
        btnEqResetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_eq_save, "method 'onViewClicked'");
        btnEqSaveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_eq_run, "method 'onViewClicked'");
        btnEqRunView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_eq_stop, "method 'onViewClicked'");
        btnEqStopView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    /**
     * Must run before the fragment's views are dropped; it clears the fragment's fields and
     * listeners so neither the views nor this binding keep the fragment reachable.
     */
    @Override
    @CallSuper
    public void unbind() {
        EqFragment target = this.target;
        // A second unbind, or one after a failed construction, ends here instead of touching the
        // already cleared fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rcEq = null;
        target.swEq = null;
        target.llBottomBtn = null;
        target.rlEqTop = null;
        target.rlEqValue = null;

        // Removing the listener matters as much as nulling the field, because the anonymous
        // listener holds the fragment through its captured target.
        ibtnEqBackView.setOnClickListener(null);
        ibtnEqBackView = null;
        btnEqResetView.setOnClickListener(null);
        btnEqResetView = null;
        btnEqSaveView.setOnClickListener(null);
        btnEqSaveView = null;
        btnEqRunView.setOnClickListener(null);
        btnEqRunView = null;
        btnEqStopView.setOnClickListener(null);
        btnEqStopView = null;
    }
}
