// Stands for RangeSeekBar (com.jaygoo.widget, 3.x API) in single-thumb use: a horizontal slider over [rsb_min, rsb_max] (app attributes, default 0..100).
package com.jaygoo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    /**
     * The track and progress colours are fixed in this stub, while the library takes them from
     * attributes such as rsb_progress_default_color and rsb_progress_color, which are never read
     * here.
     */
    private static final int TRACK_COLOR = 0xFFD7D7D7;
    private static final int PROGRESS_COLOR = 0xFF4A90E2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float density;
    private final float minValue;
    private final float maxValue;
    private float value;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        float min = floatAttr(context, attrs, "rsb_min", 0f);
        float max = floatAttr(context, attrs, "rsb_max", 100f);
        minValue = Math.min(min, max);
        maxValue = max > min ? max : min + 1;
        value = minValue;
    }

    private static float floatAttr(Context context, AttributeSet attrs, String name, float def) {
        int attr = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attrs == null || attr == 0) {
            return def;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        try {
            return a.getFloat(0, def);
        } finally {
            a.recycle();
        }
    }

    public void setValue(float value) {
        changeValue(value, false);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private void changeValue(float newValue, boolean fromUser) {
        value = Math.max(minValue, Math.min(maxValue, newValue));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, value, maxValue, fromUser);
        }
    }

    /** Where along the track the event is, from 0 (minimum) to 1 (maximum). */
    float fractionOf(MotionEvent event) {
        float length = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius();
        return length <= 0 ? 0 : (event.getX() - getPaddingLeft() - thumbRadius()) / length;
    }

    float fraction() {
        return (value - minValue) / (maxValue - minValue);
    }

    float thumbRadius() {
        return 8 * density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float fraction = Math.max(0f, Math.min(1f, fractionOf(event)));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this, true);
                }
                changeValue(minValue + fraction * (maxValue - minValue), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                changeValue(minValue + fraction * (maxValue - minValue), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    changeValue(minValue + fraction * (maxValue - minValue), true);
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (listener != null) {
                    listener.onStopTrackingTouch(this, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int thick = (int) (2 * thumbRadius() + 4 * density);
        int length = (int) (160 * density);
        setMeasuredDimension(resolveSize(length + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(thick + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = thumbRadius();
        float start = getPaddingLeft() + r;
        float end = getWidth() - getPaddingRight() - r;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        drawTrack(canvas, start, cy, end, cy, start + fraction() * (end - start), cy);
    }

    /** Draws the track from (x0,y0) to (x1,y1) with the thumb at (tx,ty). */
    void drawTrack(Canvas canvas, float x0, float y0, float x1, float y1, float tx, float ty) {
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * density);
        paint.setColor(TRACK_COLOR);
        canvas.drawLine(x0, y0, x1, y1, paint);
        paint.setColor(PROGRESS_COLOR);
        canvas.drawLine(x0, y0, tx, ty, paint);
        canvas.drawCircle(tx, ty, thumbRadius(), paint);
    }
}
