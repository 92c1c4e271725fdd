/*
 * Draws a spinner of eight dots on a circle, each with a lower alpha than the one before, so the
 * colour fades around the ring. Spinning does not redraw the dots. Instead an animator rotates the
 * whole view through a full turn every 1200 ms. setColor recomputes the colours, and the dot size
 * is worked out from the view's size on the first draw unless it was set beforehand.
 */
package com.tencent.imur.survey.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.tencent.imur.survey.utils.IMurLog;

public class LoadingView extends View {

    private static final String TAG = "LoadingView";

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initialize();
    }

    private Paint mPaint;
    /**
     * Opaque white until setColor replaces it.
     */
    private int mColor = Color.argb(255, 255, 255, 255);
    private final int mLineCount = 8; // 直线数
    private final int minAlpha = 0; // 最低透明度
    private final int mAngleGradient = 45; // 每根直线相差的角度
    private float mStrokeWidth = 0;
    /**
     * One colour per dot, filled by initialize and read in onDraw.
     */
    private int[] mColors = new int[mLineCount]; // 颜色集
    private ObjectAnimator animator;

    /**
     * 初始化数据
     */
    private void initialize() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 无锯齿
        /**
         * 计算每根直线的透明度，以至于出现颜色渐变的效果
         */
        int alphaGradient = Math.abs((Color.alpha(mColor) + minAlpha)) / mLineCount;
        int r = Color.red(mColor);
        int g = Color.green(mColor);
        int b = Color.blue(mColor);
        for (int i = 0; i < mColors.length; i++) {
            int alpha = Color.alpha(mColor) - (alphaGradient * i);
            mColors[i] = Color.argb(alpha, r, g, b);
        }
        mPaint.setStrokeCap(Paint.Cap.ROUND); // 设置画笔结束类型
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = this.getWidth() / 2;
        int centerY = this.getHeight() / 2;
        // Half of the smaller inner dimension after padding; the dots sit on a circle with half
        // this radius.
        float defaultRadius = Math.min(this.getWidth() - this.getPaddingLeft() - this.getPaddingRight(), this.getHeight() - this.getPaddingTop() - this.getPaddingBottom()) * 0.5F;
        // Computed once and then kept: cos(22°) times a quarter of the dot circle's radius, about
        // 0.93 × radius / 8. Calling setStrokeWidth(0) makes the next draw compute it again.
        if (mStrokeWidth == 0) // 没设置线条宽度就进行计算
            mStrokeWidth = this.pointX(22, defaultRadius / 2F) / 4F;

        // Dot j sits at -45j degrees. Screen y grows downwards, so the fading dots trail
        // counterclockwise from the brightest dot at the right.
        for (int j = 0; j < mColors.length; j++) {
            mPaint.setColor(mColors[j]);
            // 绘制每一个圆点
            canvas.drawCircle(centerX + this.pointX(-j * mAngleGradient, defaultRadius / 2F), centerY + this.pointY(-j * mAngleGradient, defaultRadius / 2F),
                          mStrokeWidth, mPaint);
        }
    }

    private float pointX(int angle, float radius) {
        return (float) (radius * Math.cos(angle * Math.PI / 180));
    }

    private float pointY(int angle, float radius) {
        return (float) (radius * Math.sin(angle * Math.PI / 180));
    }

    /**
     * 开始动画
     */
    public void start() {
        try {
            // The animator is built once and reused, so repeated start calls restart the same
            // rotation instead of stacking animators.
            if (this.animator == null) {
                this.animator = new ObjectAnimator();
                this.animator.setPropertyName("rotation");
                this.animator.setTarget(this);
                this.animator.setFloatValues(0.0F, 360.0F);
                this.animator.setDuration(1200L);
                this.animator.setRepeatMode(ValueAnimator.RESTART);
                // Repeats forever; the linear interpolator keeps the spin from easing at each
                // turn.
                this.animator.setRepeatCount(ValueAnimator.INFINITE);
                this.animator.setInterpolator(new LinearInterpolator());
            }

            this.animator.start();
            setVisibility(VISIBLE);
        } catch (Exception e) {
            IMurLog.e(TAG, e);
        }
    }

    /**
     * 关闭动画
     */
    public void stop() {
        try {
            // If start was never called, stop does nothing and the view keeps its current
            // visibility.
            if (this.animator != null) {
                this.animator.cancel();
                this.setVisibility(INVISIBLE);
            }
        } catch (Exception e) {
            IMurLog.e(TAG, e);
        }
    }

    /**
     * 设置颜色
     *
     * @param color 设置颜色
     */
    public void setColor(int color) {
        mColor = color;
        // Rebuilds the paint and the colour set from the new base colour; the new colours appear
        // the next time the view is drawn.
        initialize();
    }

    /**
     * 设置线粗细
     *
     * @param strokeWidth 线粗细
     */
    public void setStrokeWidth(float strokeWidth) {
        // 根据传入的参数，得出每一根直线的宽度
        mStrokeWidth = strokeWidth;
    }
}
