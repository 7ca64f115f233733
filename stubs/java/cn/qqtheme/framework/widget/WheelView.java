// Stands for AndroidPicker's WheelView (cn.qqtheme.framework, 1.5.x API): a vertical wheel of text items that scrolls, flings and settles on one.
package cn.qqtheme.framework.widget;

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
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    public static class DividerConfig {
        private float ratio = 0.1f;
        private int color = 0xFF83CDE6;

        /** The part of the width left free by the divider lines, half at each side. */
        public DividerConfig setRatio(float ratio) {
            this.ratio = Math.max(0f, Math.min(1f, ratio));
            return this;
        }

        public DividerConfig setColor(int color) {
            this.color = color;
            return this;
        }
    }

    public interface OnItemSelectListener {
        void onSelected(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;

    private final List<String> items = new ArrayList<>();
    private DividerConfig dividerConfig = new DividerConfig();
    private OnItemSelectListener onItemSelectListener;
    private int textColor = Color.BLACK;
    private int visibleItemCount = 5;
    private float lineSpaceMultiplier = 2f;
    private boolean useWeight;

    /** Scroll position counted in items: 0 shows the first item in the middle. */
    private float offset;
    private int selectedIndex;
    private float downY;
    private float lastY;
    private boolean dragging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16);
    }

    /** With true, the wheel shares the width of its LinearLayout row evenly with its siblings. */
    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
        applyWeight();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    /** Size in sp. */
    public void setTextSize(float size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = Math.max(1, count);
        requestLayout();
    }

    public void setDividerConfig(DividerConfig config) {
        dividerConfig = config == null ? new DividerConfig() : config;
        invalidate();
    }

    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        setSelectedIndex(selectedIndex);
        requestLayout();
    }

    public void setSelectedIndex(int index) {
        scroller.forceFinished(true);
        selectedIndex = items.isEmpty() ? 0 : Math.max(0, Math.min(items.size() - 1, index));
        offset = selectedIndex;
        invalidate();
    }

    /** Item height as a multiple of the text height. */
    public void setLineSpaceMultiplier(float multiplier) {
        lineSpaceMultiplier = Math.max(1f, multiplier);
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        onItemSelectListener = listener;
    }

    private float itemHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return Math.max(fm.descent - fm.ascent, paint.getTextSize()) * lineSpaceMultiplier;
    }

    private int maxScrollPx() {
        return (int) (Math.max(0, items.size() - 1) * itemHeight());
    }

    private void applyWeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (useWeight && lp instanceof LinearLayout.LayoutParams) {
            lp.width = 0;
            ((LinearLayout.LayoutParams) lp).weight = 1f;
            setLayoutParams(lp);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyWeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (String item : items) {
            textWidth = Math.max(textWidth, paint.measureText(item));
        }
        int width = (int) (textWidth * 2) + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight() * visibleItemCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2f;
        int first = (int) Math.floor(offset - visibleItemCount / 2f) - 1;
        int last = (int) Math.ceil(offset + visibleItemCount / 2f) + 1;
        for (int i = Math.max(0, first); i <= Math.min(items.size() - 1, last); i++) {
            float distance = Math.abs(i - offset);
            float y = centerY + (i - offset) * itemHeight;
            int alpha = (int) (255 * Math.max(0.15f, 1f - distance / (visibleItemCount / 2f + 1)));
            paint.setColor(textColor);
            paint.setAlpha(Math.min(255, alpha * Color.alpha(textColor) / 255));
            canvas.drawText(items.get(i), centerX, y + baseline, paint);
        }
        float inset = getWidth() * dividerConfig.ratio / 2f;
        paint.setColor(dividerConfig.color);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
        canvas.drawLine(inset, centerY - itemHeight / 2f, getWidth() - inset, centerY - itemHeight / 2f, paint);
        canvas.drawLine(inset, centerY + itemHeight / 2f, getWidth() - inset, centerY + itemHeight / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float itemHeight = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downY = lastY = event.getY();
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    offset = Math.max(0f, Math.min(items.size() - 1, offset + (lastY - event.getY()) / itemHeight));
                    invalidate();
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int startPx = (int) (offset * itemHeight);
                if (!dragging) {
                    // A tap moves the tapped item to the middle.
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    int target = Math.round(offset + (event.getY() - centerY) / itemHeight);
                    settleTo(startPx, Math.max(0, Math.min(items.size() - 1, target)));
                } else {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getYVelocity();
                    int target = Math.round(offset);
                    if (Math.abs(velocity) > minFlingVelocity) {
                        scroller.fling(0, startPx, 0, (int) -velocity, 0, 0, 0, maxScrollPx());
                        target = Math.round(scroller.getFinalY() / itemHeight);
                        scroller.forceFinished(true);
                    }
                    settleTo(startPx, Math.max(0, Math.min(items.size() - 1, target)));
                }
                releaseTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                settleTo((int) (offset * itemHeight), Math.round(offset));
                releaseTracker();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void releaseTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    private void settleTo(int startPx, int index) {
        int endPx = (int) (index * itemHeight());
        scroller.startScroll(0, startPx, 0, endPx - startPx, Math.min(600, 100 + Math.abs(endPx - startPx)));
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) {
            return;
        }
        float itemHeight = itemHeight();
        offset = scroller.getCurrY() / itemHeight;
        if (scroller.isFinished()) {
            int index = Math.max(0, Math.min(items.size() - 1, Math.round(offset)));
            offset = index;
            if (index != selectedIndex) {
                selectedIndex = index;
                if (onItemSelectListener != null) {
                    onItemSelectListener.onSelected(index);
                }
            }
        }
        postInvalidateOnAnimation();
    }
}
