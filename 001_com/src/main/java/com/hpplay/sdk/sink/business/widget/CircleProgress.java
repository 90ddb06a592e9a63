/*
 * Draws a spinner: a translucent full circle with a round-capped arc on top whose start angle
 * travels once around every 1200 ms. init sets up one stroke paint whose width is 8 px scaled to
 * the screen width. onDraw works out the circle's square once from the view size. On each draw it
 * derives the arc angle from the time since mStartTime through getInterpolation, and it resets
 * that start time after each cycle and on attach.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class CircleProgress extends View {
    private final String TAG = "CircleProgress";
    private final int COLOR_CIRCLE_BG = Color.parseColor("#4affffff");
    private final long DEFAULT_DURATION = 1200;
    private int mDegrees = 360;
    private final int MAXDEGREES = 120;
    /**
     * Screen width in pixels, read once in init; 0 makes getRelativeWidth return its argument
     * unscaled.
     */
    private int SCREEN_WIDTH = 0;
    private int circleWidth = 0;
    private int mLeft, mTop, mWidth, mHeight, mSize;
    private RectF mCircleRecF = null;
    private Paint mPaint = new Paint();
    private int circleColor = Color.WHITE;
    private Context mContext;
    private long mStartTime = 0;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mContext = getContext();
        SCREEN_WIDTH = getScreenWidth(mContext);
        circleWidth = getRelativeWidth(8);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeWidth(circleWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 首次绘制时根据view的宽高计算圆的位置和大小
        if (null == mCircleRecF) {
            if (getWidth() <= 0 || getHeight() <= 0) {
                return;
            }
            mWidth = getWidth();
            mHeight = getHeight();
            // The stroke is centred on the circle's path, so subtracting its width plus a 4 px
            // margin keeps the whole ring inside the view; for a 100x80 view with width 8, mSize
            // is 68, mLeft 17 and mTop 7.
            mSize = Math.min(mWidth, mHeight) - circleWidth - 4;
            mLeft = (mWidth - mSize) / 2 + 1;
            mTop = (mHeight - mSize) / 2 + 1;
            mCircleRecF = new RectF(mLeft, mTop, mLeft + mSize, mTop + mSize);
        }
        //绘制背景圆
        mPaint.setColor(COLOR_CIRCLE_BG);
        canvas.drawCircle(mLeft + mSize / 2, mTop + mSize / 2, mSize / 2, mPaint);
        mPaint.setColor(circleColor);
        if (mStartTime == 0) {
            mStartTime = System.currentTimeMillis();
        }
        double input = ((System.currentTimeMillis() - mStartTime) / (double) DEFAULT_DURATION);
        mDegrees = (int) (360 * getInterpolation(input));
        // The arc grows from 0 up to 120 degrees, then keeps that length until fewer than 120
        // degrees remain before 360, where it shrinks so the arc ends at 360: angle 60 gives 60,
        // 180 gives 120, 300 gives 60.
        int sweep = 360 - mDegrees < MAXDEGREES ? 360 - mDegrees : Math.min(mDegrees, MAXDEGREES);
        canvas.drawArc(mCircleRecF, mDegrees, sweep, false, mPaint);
        // Once a full cycle has passed, clearing the start time makes the next draw begin a new
        // turn from 0 degrees.
        if (System.currentTimeMillis() - mStartTime > DEFAULT_DURATION) {
            mStartTime = 0;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SinkLog.i(TAG,"onAttachedToWindow");
        // Restarting the timer makes a reattached view begin its spin from 0 instead of from a
        // long-elapsed time.
        mStartTime = 0;
    }

    public double getInterpolation(double input) {
        // The exponent 2 * 0.5 is 1, so the result equals input and the angle grows linearly: 0.25
        // gives 0.25, or 90 degrees.
        return 1.0 - Math.pow((1.0f - input), 2 * 0.5);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SinkLog.i(TAG,"onDetachedFromWindow");
    }

    public int getRelativeWidth(int w) {
        if (SCREEN_WIDTH <= 0) {
            return w;
        }
        // Scales a size given for a 1920 px wide screen; on a 1280 px screen, 8 becomes (int) 5.33
        // = 5.
        return (int) (SCREEN_WIDTH * w / 1920d);
    }

    public int getScreenWidth(Context mContext) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) mContext.getSystemService("window")).getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public int getCircleWidth() {
        return circleWidth;
    }

    public void setCircleWidth(int circleWidth) {
        this.circleWidth = circleWidth;
        this.mPaint.setStrokeWidth(circleWidth);
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }
}
