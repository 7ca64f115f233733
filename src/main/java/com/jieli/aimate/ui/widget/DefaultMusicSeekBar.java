/*
 * A custom view that draws a horizontal progress bar from three rectangles: a gray track, a filled
 * part and a thumb. Progress is an integer from 0 to mMax. mCurrentPos is the pixel x computed
 * from it, and onDraw computes it again on every pass. When touch is enabled, a finger's x
 * position sets the progress and reports start, change and stop to an OnProgressChange listener.
 * setProgress and setMax only redraw and never call that listener.
 */
package com.jieli.aimate.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jieli.aimate.R;
import com.jieli.component.utils.ValueUtil;

import skin.support.content.res.SkinCompatResources;

public class DefaultMusicSeekBar extends View {

    private int mMax = 100;
    private int mProgress;

    /**
     * onDraw overwrites this from mProgress, so pixel values set by other methods last only until
     * the next draw.
     */
    private int mCurrentPos = 0;
    /**
     * This 4dp size serves as both the thumb's width and the height of the track and filled part.
     */
    private int thumbWidth;
    private Rect thumbItem;
    private Rect progressItem;
    private Rect background;

    private Paint mPaint;
    private Paint mBgPaint;

    private OnProgressChange onProgressChange;
    private boolean touchable = true;

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public boolean isTouchable() {
        return touchable;
    }

    public int getMax() {
        return mMax;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        // Pixel position is getWidth() * progress / mMax. For example, with width 400, progress 25
        // and max 100 it is 100.
        mCurrentPos = (int) ((getWidth()) * (progress * 1.0f / mMax));
        invalidate();
    }

    public void setMax(int max) {
        // A negative max is ignored and the previous max stays in force.
        if(max >= 0) {
            mMax = max;
            mCurrentPos = (int) ((getWidth()) * (mProgress * 1.0f / mMax));
            invalidate();
        }
    }

    public DefaultMusicSeekBar(Context context) {
        this(context, null);
    }

    public DefaultMusicSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultMusicSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint();
        // The skin color is read once here, when the view is built.
        int color = SkinCompatResources.getColor(getContext(), R.color.default_music_seek_bar);
        mPaint.setColor(color);
        mBgPaint = new Paint();
        mBgPaint.setColor(Color.GRAY);

        thumbWidth = ValueUtil.dp2px(context, 4);
        thumbItem = new Rect(0, 0, 0, 0);
        progressItem = new Rect(0, 0, 0, 0);
        background = new Rect(0, 0, 0, 0);

        setOnTouchListener(onTouchListener);
    }

    private OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isTouchable()) {
                // Touch x maps to progress by the same ratio as setProgress. A finger outside the
                // view is held to 0 or mMax.
                mCurrentPos = (int) event.getX();
                mProgress = Math.max(0, Math.min(mMax, (int) (event.getX() / getWidth() * mMax)));

                // Progress has already been updated above, so the listener receives the value for
                // this event's x position.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (onProgressChange != null)
                        onProgressChange.onStartMove(mProgress);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (onProgressChange != null)
                        onProgressChange.onStopMove(mProgress);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (onProgressChange != null)
                        onProgressChange.onChange(mProgress);
                } else {
                    // Other actions, such as extra pointers, are not consumed and cause no redraw,
                    // although mProgress was still changed above.
                    return false;
                }
                invalidate();
                return true;
            }
            return false;
        }
    };

    @Override
    public void onDraw(Canvas canvas) {
        // Progress above max is reset to 0 rather than clamped: with max 100, progress 120 draws
        // an empty bar.
        if (mProgress > mMax) mProgress = 0;
        mCurrentPos = (int) (getWidth() * ((mProgress * 1.0f) / mMax));

        // The filled part runs from the left edge to mCurrentPos, with the same thin height as the
        // track.
        progressItem.set(0, 0, mCurrentPos, thumbWidth);
        background.set(0, 0, getWidth(), thumbWidth);
        // The thumb sits at the left when mMax is at most thumbWidth. Near the right end it is
        // pinned flush to the edge: with width 400 and thumbWidth 8, a position of 396 draws it at
        // 392 to 400. Otherwise it is centered on the position, so 200 draws it at 196 to 204.
        if (mMax <= thumbWidth)
            thumbItem.set(0, 0, thumbWidth, getBottom());
        else if (mCurrentPos >= getWidth() - thumbWidth)
            thumbItem.set(getWidth() - thumbWidth, 0, getWidth(), getBottom());
        else
            thumbItem.set(mCurrentPos - thumbWidth / 2, 0, mCurrentPos + thumbWidth / 2, getBottom());

        // Drawing order gives layering: the track first, the filled part over it, and the thumb on
        // top.
        canvas.drawRect(background, mBgPaint);
        canvas.drawRect(progressItem, mPaint);
        canvas.drawRect(thumbItem, mPaint);
    }

    public void setOnProgressChange(OnProgressChange onProgressChange) {
        this.onProgressChange = onProgressChange;
    }

    public OnProgressChange getOnProgressChange(){
        return onProgressChange;
    }

    /**
     * Every callback receives the progress value from 0 to mMax, not a pixel position.
     */
    public interface OnProgressChange {

        void onStartMove(int position);

        void onChange(int position);

        void onStopMove(int position);
    }
}
