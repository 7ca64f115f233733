/*
 * Base activity that routes back presses through an optional CustomBackPress hook first. The hook
 * returns true to consume the press; when it returns false, or no hook is set, the default back
 * behaviour runs.
 */
package com.jieli.component.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Activity基类: 返回键先交给CustomBackPress处理, 它不处理时才执行默认返回
 */
public class Jl_BaseActivity extends AppCompatActivity {
    protected String TAG = getClass().getSimpleName();
    protected CustomBackPress mCustomBackPress;

    public interface CustomBackPress {
        /**
         * @return true 已处理返回
         */
        boolean onBack();
    }

    public void setCustomBackPress(CustomBackPress customBackPress) {
        mCustomBackPress = customBackPress;
    }

    @Override
    public void onBackPressed() {
        if (mCustomBackPress != null && mCustomBackPress.onBack()) {
            return;
        }
        super.onBackPressed();
    }
}
