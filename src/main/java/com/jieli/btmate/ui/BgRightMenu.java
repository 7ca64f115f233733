/*
 * Draws a progress fill rising from the bottom of the view: updateProgress turns a progress/max
 * pair into a fraction and calls invalidate, and onDraw paints a rectangle covering that fraction
 * of the height.
 */
package com.jieli.btmate.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class BgRightMenu extends View {
    private Paint paint;
    private float percent = 0;
    private int bgColor;

    public BgRightMenu(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BgRightMenu(Context context) {
        this(context, null);
    }

    public BgRightMenu(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化工作
     */
    private void init() {
        paint = new Paint();
        // Alpha 127 makes the fill roughly half transparent, so content behind it stays visible.
        bgColor = Color.argb(127, 113, 194, 255);
        paint.setColor(bgColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        float height = getHeight();
        // Top edge of the fill; for example percent 0.25 on a 400px-high view gives y = 300, so
        // the fill covers 300 to 400.
        float y = height - percent * height;
        canvas.drawRect(0, y, getWidth(), getHeight(), paint);
    }

    /**
     * 更新进度
     */
    public void updateProgress(float progress, float max) {
        // A zero or negative max gives an empty bar instead of dividing by it.
        if (max > 0) {
            percent = progress / max;
        } else {
            percent = 0;
        }
        if (percent < 0) {
            percent = 0;
        }
        invalidate();
    }
}
