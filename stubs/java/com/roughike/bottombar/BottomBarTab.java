// Stands for BottomBar's BottomBarTab (com.roughike.bottombar, 2.x API): one tab view with icon and title; its view id is the tab id.
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomBarTab extends LinearLayout {
    private final ImageView iconView;
    private final TextView titleView;
    private final String title;

    BottomBarTab(Context context, int id, int iconResId, String title) {
        super(context);
        this.title = title;
        setId(id);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (6 * density);
        setPadding(0, padding, 0, padding);
        iconView = new ImageView(context);
        int iconSize = (int) (24 * density);
        if (iconResId != 0) {
            iconView.setImageResource(iconResId);
        }
        addView(iconView, new LayoutParams(iconSize, iconSize));
        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public String getTitle() {
        return title;
    }

    void setColor(int color) {
        iconView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        titleView.setTextColor(color);
    }
}
