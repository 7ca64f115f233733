/*
 * Binds each alarm to a draggable list row showing its name, repeat text, a zero-padded time and
 * an on/off switch, and passes switch flips to one listener set by the owner.
 */
package com.jieli.aimate.alarm;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jieli.aimate.R;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

public class DefaultAlarmAdapter extends BaseItemDraggableAdapter<AlarmBean, BaseViewHolder> {
    public void setOnAlarmOpenStateChangeListener(DefaultAlarmAdapter.OnAlarmOpenStateChangeListener onAlarmOpenStateChangeListener) {
        mOnAlarmOpenStateChangeListener = onAlarmOpenStateChangeListener;
    }

    private DefaultAlarmAdapter.OnAlarmOpenStateChangeListener mOnAlarmOpenStateChangeListener;

    public DefaultAlarmAdapter(@Nullable List<AlarmBean> data) {
        super(R.layout.item_default_alarm, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final AlarmBean item) {
        if (helper != null) {
            ((TextView) helper.getView(R.id.tv_alarm_name)).setText(item.getName());
            ((TextView) helper.getView(R.id.tv_alarm_week)).setText(AlarmBean
                .getRepeatDescsModify(item));
            SwitchButton sw = helper.getView(R.id.sw_default_alarm);
            // Setting the state without an event matters because a recycled row still carries the
            // previous item's listener here; firing it would change that other alarm.
            sw.setCheckedImmediatelyNoEvent(item.isOpen());
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                    // The item is updated before the listener runs, so the listener receives the
                    // alarm already holding its new state.
                    item.setOpen(isChecked);
                    if (mOnAlarmOpenStateChangeListener != null) {
                        mOnAlarmOpenStateChangeListener.onAlarmOpen(v, item, item.isOpen());
                    }
                }
            });
            int hour = item.getHour();
            int min = item.getMin();
            // Example: hour 7 and minute 5 give "07:05".
            String time = String.format("%02d", hour) + ":" + String.format("%02d", min);
            ((TextView) helper.getView(R.id.tv_alarm_time)).setText(time);
        }

    }

    public interface OnAlarmOpenStateChangeListener {
        void onAlarmOpen(View v, AlarmBean alarmBean, boolean isOpen);
    }

}
