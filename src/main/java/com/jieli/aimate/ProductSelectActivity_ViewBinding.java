/*
 * Connects ProductSelectActivity to its layout. It looks up the back icon and the product radio
 * group, stores them in the activity's fields, and attaches click handlers to the back icon and
 * the confirm button. unbind reverses all of this. The two stored view references exist so that
 * unbind can remove those listeners.
 */
package com.jieli.aimate;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;


/**
 * Binds the back icon and the product radio group, and routes the back and confirm clicks.
 */
public class ProductSelectActivity_ViewBinding implements Unbinder {
    private ProductSelectActivity target;

    private View ivProductBackView;
    private View btnSureView;

    @UiThread
    public ProductSelectActivity_ViewBinding(ProductSelectActivity target) {
        // Views are looked up from the window's decor view, so setContentView must run before
        // binding.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each required lookup throws if the id is missing from source, and the description string
     * names the field or method in that error.
     */
    @UiThread
    public ProductSelectActivity_ViewBinding(final ProductSelectActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.iv_product_back, "field 'ivProductBack' and method 'onBackClicked'");
        target.ivProductBack = Utils.castView(view, R.id.iv_product_back, "field 'ivProductBack'", ImageView.class);
        ivProductBackView = view;
        // The debouncing listener suppresses repeated clicks until the main thread re-enables it,
        // so rapid taps don't run onBackClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClicked();
            }
        });
        target.rgProduct = Utils.findRequiredViewAsType(source, R.id.rg_product, "field 'rgProduct'", RadioGroup.class);
        view = Utils.findRequiredView(source, R.id.btn_sure, "method 'onViewClicked'");
        btnSureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ProductSelectActivity target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivProductBack = null;
        target.rgProduct = null;

        ivProductBackView.setOnClickListener(null);
        ivProductBackView = null;
        btnSureView.setOnClickListener(null);
        btnSureView = null;
    }
}
