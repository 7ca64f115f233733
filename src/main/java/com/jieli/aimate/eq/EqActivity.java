/*
 * Shows the equalizer screen by placing an EqFragment in its container.
 */
package com.jieli.aimate.eq;

import android.os.Bundle;

import com.jieli.aimate.R;
import com.jieli.aimate.ui.base.BaseActivity;

/**
 * 均衡器界面, 在eq_container中放EqFragment(显示顶部栏)
 */
public class EqActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eq);
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing one and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.eq_container, EqFragment.newInstance(true), EqFragment.class.getSimpleName())
                    .commit();
        }
    }
}
