/*
 * Horizontal FM tuning ruler. onDraw places each tick relative to selectedValue, so the selected
 * frequency always sits under the fixed centre line. onTouchEvent turns horizontal drag distance
 * into whole 0.1 MHz steps, passes the new value through clamp and tells the listener about
 * changes, flings and finger-up. Values are stored in MHz as floats but compared as integer
 * tenths, so a value reached by repeated 0.1 additions still matches its tick.
 */
package com.jieli.btmate.radio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * FM频率刻度尺: 每0.1MHz一格, 整数MHz处标数字, 中线为选中的频率; 左右拖动改变频率。
 */
public class JL_ScrollRadioView extends View {
    private static final float MAX_VALUE = 108.0f;
    private static final float STEP = 0.1f;

    private float minValue = 87.5f;
    private float selectedValue = 87.5f;
    /**
     * Pixel width of one 0.1 MHz step: 8dp, for example 24px at density 3.
     */
    private float stepWidth;
    /**
     * X of the last point already turned into steps; the leftover below one step carries into the
     * next move event.
     */
    private float lastX;
    private VelocityTracker mVelocityTracker;
    private final int minFlingVelocity;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnValueChangeListener mOnValueChangeListener;

    public interface OnValueChangeListener {
        void onFling(float value);

        void onActionUp(float value);

        /**
         * @param previous 之前的频率, 单位0.1MHz
         */
        void onChange(JL_ScrollRadioView view, int previous, float value);
    }

    public JL_ScrollRadioView(Context context) {
        this(context, null);
    }

    public JL_ScrollRadioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JL_ScrollRadioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        stepWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        indicatorPaint.setColor(Color.RED);
        indicatorPaint.setStrokeWidth(4);
    }

    public float getMinValue() {
        return minValue;
    }

    /**
     * Only raises selectedValue when it falls below the new minimum; that value is stored without
     * rounding.
     */
    public void setMinValue(float minValue) {
        this.minValue = minValue;
        if (selectedValue < minValue) {
            selectedValue = minValue;
        }
        invalidate();
    }

    public void setSelectedValue(float value) {
        selectedValue = clamp(value);
        invalidate();
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        mOnValueChangeListener = listener;
    }

    private float clamp(float value) {
        // Rounds to one decimal, then limits to [minValue, 108]: 99.96 gives 100.0, 110 gives
        // 108.0, and 80 gives 87.5 with the default minimum.
        float rounded = Math.round(value * 10) / 10f;
        return Math.max(minValue, Math.min(MAX_VALUE, rounded));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float height = getHeight();
        // Positions are worked out in integer tenths: with 98.0 selected, tick 985 lands 5 steps
        // right of centre.
        int selected = Math.round(selectedValue * 10);
        int first = Math.round(minValue * 10);
        int last = Math.round(MAX_VALUE * 10);
        for (int tenth = first; tenth <= last; tenth++) {
            float x = centerX + (tenth - selected) * stepWidth;
            // Off-screen ticks are skipped, but the loop still visits every tenth in the range,
            // 206 of them for 87.5 to 108.
            if (x < 0 || x > getWidth()) continue;
            boolean whole = tenth % 10 == 0;
            // Whole-MHz ticks are half the height, half-MHz ticks a third and the rest a fifth;
            // 98.5 is tenth 985, so it gets a third-height tick.
            float lineHeight = whole ? height / 2 : (tenth % 5 == 0 ? height / 3 : height / 5);
            canvas.drawLine(x, 0, x, lineHeight, linePaint);
            if (whole) {
                // Integer division gives the label, so tenth 1000 is drawn as 100.
                canvas.drawText(String.valueOf(tenth / 10), x, height - textPaint.descent(), textPaint);
            }
        }
        canvas.drawLine(centerX, 0, centerX, height * 0.6f, indicatorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                // Keeps a scrolling parent from taking over the drag; returning true claims the
                // rest of the gesture for this view.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left gives positive steps and raises the frequency. The cast
                // truncates toward zero: with 24px steps, moving from 300 to 250 gives 2 steps,
                // lastX becomes 252, and the 2px left over count toward the next move.
                int steps = (int) ((lastX - event.getX()) / stepWidth);
                if (steps != 0) {
                    lastX -= steps * stepWidth;
                    int previous = Math.round(selectedValue * 10);
                    float value = clamp(selectedValue + steps * STEP);
                    // At an edge of the range clamp returns the same tenth, so no redraw or
                    // onChange happens.
                    if (Math.round(value * 10) != previous) {
                        selectedValue = value;
                        invalidate();
                        if (mOnValueChangeListener != null) {
                            mOnValueChangeListener.onChange(this, previous, selectedValue);
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second and is compared with the system minimum fling
                // speed; the view does not animate a fling, it only reports one.
                mVelocityTracker.computeCurrentVelocity(1000);
                boolean fling = Math.abs(mVelocityTracker.getXVelocity()) > minFlingVelocity;
                // The tracker is recycled and nulled so that the next touch obtains a fresh one.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (mOnValueChangeListener != null) {
                    if (fling) {
                        // When it fires, onFling comes before onActionUp, and both get the value
                        // reached by dragging.
                        mOnValueChangeListener.onFling(selectedValue);
                    }
                    mOnValueChangeListener.onActionUp(selectedValue);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
