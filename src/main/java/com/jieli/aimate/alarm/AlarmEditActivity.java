/*
 * Screen that only shows the alarm edit layout; the alarm list fragment starts it with request
 * code 1111.
 */
package com.jieli.aimate.alarm;

import android.os.Bundle;

import com.jieli.aimate.R;
import com.jieli.aimate.ui.base.BaseActivity;

public class AlarmEditActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_edit);
    }
}
