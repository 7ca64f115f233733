// Stands for VerticalRangeSeekBar (com.jaygoo.widget, 3.x API) in single-thumb use: the RangeSeekBar stood upright, minimum at the bottom.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerticalRangeSeekBar extends RangeSeekBar {

    public VerticalRangeSeekBar(Context context) {
        this(context, null);
    }

    public VerticalRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    float fractionOf(MotionEvent event) {
        float length = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * thumbRadius();
        return length <= 0 ? 0 : (getHeight() - getPaddingBottom() - thumbRadius() - event.getY()) / length;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int thick = (int) (2 * thumbRadius() + 4 * density);
        int length = (int) (160 * density);
        setMeasuredDimension(resolveSize(thick + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(length + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = thumbRadius();
        float bottom = getHeight() - getPaddingBottom() - r;
        float top = getPaddingTop() + r;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        drawTrack(canvas, cx, bottom, cx, top, cx, bottom - fraction() * (bottom - top));
    }
}
