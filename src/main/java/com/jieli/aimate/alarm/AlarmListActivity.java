/*
 * Screen that shows the alarm layout and sends a tap on its left header icon to the back action.
 */
package com.jieli.aimate.alarm;

import android.os.Bundle;
import android.view.View;

import com.jieli.aimate.R;
import com.jieli.aimate.ui.base.BaseActivity;

/**
 * 闹钟应用界面
 */
public class AlarmListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        // The null check keeps this working with a layout that lacks the left icon.
        if (findViewById(R.id.iv_alarm_list_left) != null)
            findViewById(R.id.iv_alarm_list_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
    }
}
