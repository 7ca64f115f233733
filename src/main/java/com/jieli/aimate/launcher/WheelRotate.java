/*
 * Draws a wheel bitmap that the user turns by dragging around the view's centre. Progress from 0
 * to 1 and the rotation angle are linked by angle = progress * 200 - 100, so 0 is -100°, 0.5 is
 * upright and 1 is +100°. Each touch recomputes an absolute angle from the finger's position
 * through computeDegree, which also reports progress to the listener; releasing snaps back to 0.5
 * and reports the final value. The rotation is held in matrix, which is rebuilt from currentMatrix
 * before each rotation and then drawn by onDraw.
 */
package com.jieli.aimate.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;

import com.jieli.aimate.R;

/**
 * Description 运动轮子
 * 计算绕控件中点旋转的角度
 */
public class WheelRotate extends AppCompatImageView {

    private Bitmap bitmap;

    private PointF midPoint; // 控件中心点

    /**
     * Makes the layout listener apply the initial rotation only on its first call.
     */
    private boolean isFirst;
    /**
     * When false, onTouchEvent declines every event; set through setUserInterface.
     */
    private boolean isTouchEnable;

    /**
     * Starts at 0.5 and is set back to 0.5 on release; dragging only reports progress through the
     * listener and does not store it here.
     */
    public float mProgressValue;

    private OnProgressValueListener onProgressValueListener;

    /**
     * progressValueChanged fires from computeDegree on each down and move with the clamped
     * progress; progressValueOver fires on each release or cancel, with 0.5.
     */
    public interface OnProgressValueListener {
        void progressValueChanged(float progress);

        void progressValueOver(float progress);

    }

    private Matrix matrix = new Matrix(); // 变换矩阵
    /**
     * Never modified in this class, so it stays the identity, and each matrix.set(currentMatrix)
     * makes the next rotation absolute instead of adding to the previous one.
     */
    private Matrix currentMatrix = new Matrix();

    public WheelRotate(Context context) {
        super(context);
        midPoint = new PointF();
        init();
    }

    public WheelRotate(Context context, AttributeSet attrs) {
        super(context, attrs);
        midPoint = new PointF();
        init();
    }

    public WheelRotate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        midPoint = new PointF();
        init();
    }

    private void init() {
        postInvalidate();
        mProgressValue = 0.5F;
        // Decoded once at full size; onDraw replaces it with a copy scaled to the view.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.aa_wheel);
        isFirst = false;

        isTouchEnable = true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isFirst) {
                    isFirst = true;
                    // Integer division halves the size, so a view 101 px wide gives a centre x of
                    // 50.
                    midPoint.x = getWidth() / 2;
                    midPoint.y = getHeight() / 2;
                    /// matrix 恢复到上次一临时保存的状态
                    matrix.set(currentMatrix);
                    // With the initial 0.5 this is 0°, so the first frame shows the wheel upright.
                    double rotate = mProgressValue * 200 - 100;
                    /// 给图片旋转一定角度，中心点是控件的中点
                    matrix.postRotate((float) rotate, midPoint.x, midPoint.y);
                    invalidate(); // 通知系统进行绘图(刷新屏幕)
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) { // 绘图
        canvas.save(); // 保存画布的状态
        // Scaling to the view's width and height on each draw keeps the bitmap sized to the
        // current bounds; after the first pass the ratios are 1 unless the view changes size.
        bitmap = scaleImage(bitmap, getWidth(), getHeight()); // 对图片进行压缩
        canvas.drawBitmap(bitmap, matrix, null);

        canvas.restore(); // 恢复画布的状态
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isTouchEnable) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                midPoint.x = getWidth() / 2;
                midPoint.y = getHeight() / 2;
                matrix.set(currentMatrix); // 恢复上次保存的旋转状态
                // A tap rotates at once to the finger's angle rather than waiting for a move.
                double rotate = getRotate(event);// 根据当前手指位置，计算图片旋转的角度
                matrix.postRotate((float) rotate, midPoint.x, midPoint.y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // offset is negative when the finger is below the centre; more than 60 px below (a
                // centre y of 200 and a touch y of 261) the move is consumed but ignored, which
                // keeps the last rotation.
                float offset = midPoint.y - event.getY(0);
                if (offset < -60) {
                    return true;
                }
                matrix.set(currentMatrix);
                rotate = getRotate(event);
                matrix.postRotate((float) rotate, midPoint.x, midPoint.y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.e("======", "onTouchEvent:抬起抬起抬起抬起 ");
                matrix.set(currentMatrix);
                // Releasing (or a cancelled drag) always snaps back to 0.5, which is 0°, and
                // reports that value as final.
                mProgressValue = 0.5f;
                rotate = mProgressValue * 200 - 100;
                matrix.postRotate((float) rotate, midPoint.x, midPoint.y);
                invalidate(); // 通知系统进行绘图(刷新屏幕)
                if (onProgressValueListener != null) {
                    onProgressValueListener.progressValueOver(mProgressValue);
                }
            // ACTION_UP and ACTION_CANCEL fall through into default, which only breaks.
            default:
                break;

        }

        return true;
    }

    private double getRotate(MotionEvent event) {
        float tmpx = event.getX(0);
        float tmpy = event.getY(0);
        // Truncating to int drops fractions, so angles are computed from whole-pixel positions.
        Point recordPoint = new Point((int) tmpx, (int) tmpy);
        return computeDegree(recordPoint, new Point((int) midPoint.x, (int) midPoint.y));
    }

    /**
     * 计算触摸点相对中心点的旋转角度，限制在 [-100, 100]
     */
    public float computeDegree(Point point1, Point point2) {
        // Offset from the centre, with screen y growing downward; asin of x over the distance
        // gives -90 to 90, and the branches below extend it to the full circle, the first match
        // winning for points on an axis.
        float tran_x = point1.x - point2.x;
        float tran_y = point1.y - point2.y;
        float degree = 0;
        float angle = (float) (Math.asin(tran_x / Math.sqrt(tran_x * tran_x + tran_y * tran_y)) * 180 / Math.PI);
        // A touch exactly at the centre divides 0 by 0, giving NaN, so degree stays 0.
        if (!Float.isNaN(angle)) {
            if (tran_x >= 0 && tran_y <= 0) { // 第一象限
                degree = angle;
            } else if (tran_x <= 0 && tran_y <= 0) { // 第二象限
                degree = angle;
            } else if (tran_x <= 0 && tran_y >= 0) {// 第三象限
                // Below-left, offset (-1, 1): angle -45 gives -135, clamped to -100; straight
                // down, with x offset 0, also takes this branch and gives -180, clamped to -100
                // too.
                degree = -180 - angle;
            } else if (tran_x >= 0 && tran_y >= 0) { // 第四象限
                // Below-right, offset (1, 1): angle 45 gives 135, clamped to 100.
                degree = 180 - angle;
            }
        }

        if (degree < -100) {
            degree = -100;
        } else if (degree > 100) {
            degree = 100;
        }

        if (onProgressValueListener != null) {
            // Maps the clamped angle to 0..1, so 50° gives 0.75.
            onProgressValueListener.progressValueChanged((degree + 100) / 200);
        }
        return degree;
    }

    public static Bitmap scaleImage(Bitmap bm, int newWidth, int newHeight) {
        Bitmap newbm = null;
        // A null source returns null.
        if (bm == null) {
            return newbm;
        }
        // 得到图片的宽，高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        if (bm != null & !bm.isRecycled()) {
        }

        return newbm;
    }

    public void setImageViewProgress(float currentProgressValue) {

        midPoint.x = getWidth() / 2;
        midPoint.y = getHeight() / 2;
        matrix.set(currentMatrix); // 恢复上次保存的旋转状态
        // Same mapping as elsewhere, so 0.25 gives -50°; mProgressValue and the listener are left
        // untouched.
        double rotate = 200 * currentProgressValue - 100;
        matrix.postRotate((float) rotate, midPoint.x, midPoint.y);
        invalidate();
    }

    public void setUserInterface(boolean state) {
        isTouchEnable = state;
    }

    public void setOnProgressValueListener(OnProgressValueListener onProgressValueListener) {
        this.onProgressValueListener = onProgressValueListener;
    }
}
