/*
 * Wires five settings rows of BTMateSettingFragment's view to its onViewClicked handler and
 * removes that wiring in unbind. The constructor finds each row by id in the source view, keeps it
 * in a private field and attaches a debouncing listener. unbind clears target first, so a second
 * call throws, then detaches and drops each of the five listeners.
 */
package com.jieli.btmate;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jieli.aimate.R;

/**
 * Routes the clicks of the settings rows to onViewClicked; there are no bound fields.
 */
public class BTMateSettingFragment_ViewBinding implements Unbinder {
    /**
     * Held until unbind; the listeners capture the constructor parameter instead, so they reach
     * the fragment through their own reference.
     */
    private BTMateSettingFragment target;

    private View tvBtmateConnectView;
    private View tvBtmateAboutView;
    private View tvBtmateAlarmView;
    private View tvBtmateProductChoseView;
    private View tvBtmateAlarmLineView;

    @UiThread
    public BTMateSettingFragment_ViewBinding(final BTMateSettingFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws an IllegalStateException naming this description if the layout
        // lacks the row, so a missing id fails when the binding is built, not on a later click.
        view = Utils.findRequiredView(source, R.id.tv_btmate_connect, "method 'onViewClicked'");
        tvBtmateConnectView = view;
        // The debouncing listener drops a click that arrives before the previous click's re-enable
        // post has run on the main thread, so a quick double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All five rows feed this one handler; the passed view is what tells them apart.
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_btmate_about, "method 'onViewClicked'");
        tvBtmateAboutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_btmate_alarm, "method 'onViewClicked'");
        tvBtmateAlarmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_btmate_product_chose, "method 'onViewClicked'");
        tvBtmateProductChoseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_btmate_alarm_line, "method 'onViewClicked'");
        tvBtmateAlarmLineView = view;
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
        BTMateSettingFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Removing the listeners means the rows no longer hold the anonymous listeners, which
        // capture the fragment.
        tvBtmateConnectView.setOnClickListener(null);
        tvBtmateConnectView = null;
        tvBtmateAboutView.setOnClickListener(null);
        tvBtmateAboutView = null;
        tvBtmateAlarmView.setOnClickListener(null);
        tvBtmateAlarmView = null;
        tvBtmateProductChoseView.setOnClickListener(null);
        tvBtmateProductChoseView = null;
        tvBtmateAlarmLineView.setOnClickListener(null);
        tvBtmateAlarmLineView = null;
    }
}
