/*
 * Draws a loading spinner: a translucent ring with a bright arc on top whose start angle moves
 * once around the circle every 1200 ms, timed from the wall clock at each draw. The circle
 * geometry is worked out on the first draw with a nonzero size and then cached. Stroke width
 * scales with screen width against a 1920-pixel reference, and the cycle restarts whenever the
 * view is attached.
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
    private final long DEFAULT_DURATION = 1200L;
    private int mWidth, mHeight, mSize, mLeft, mTop;
    private Context mContext;
    private int mDegrees = 360;
    /**
     * Upper bound on the arc's sweep, in degrees.
     */
    private final int MAXDEGREES = 120;
    private int SCREEN_WIDTH = 0;
    private int circleWidth = 0;
    private int circleColor = Color.WHITE;
    private RectF mCircleRecF = null;
    private Paint mPaint = new Paint();
    /**
     * 0 means no cycle is running; onDraw starts one and clears it after DEFAULT_DURATION.
     */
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
        //获取屏幕宽度
        SCREEN_WIDTH = getScreenWidth(mContext);
        circleWidth = getRelativeWidth(8);
        //抗锯齿
        mPaint.setAntiAlias(true);
        //防止抖动
        mPaint.setDither(true);
        //圆环线宽
        mPaint.setStrokeWidth(circleWidth);
        //画笔样式，进度条不需要填充，所以我们直接用边界画笔就够了。
        mPaint.setStyle(Paint.Style.STROKE);
        //设置笔刷样式
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCircleRecF == null) {
            // Built once, so later size changes or setCircleWidth calls keep this rectangle. For a
            // 200x150 view with circleWidth 8, mSize is 150 - 8 - 4 = 138, mLeft is (200 - 138) /
            // 2 + 1 = 32 and mTop is (150 - 138) / 2 + 1 = 7. Subtracting the stroke width keeps
            // the stroke, which straddles the path, inside the view.
            if (getWidth() > 0 && getHeight() > 0) {
                mWidth = getWidth();
                mHeight = getHeight();
                //实际画圆直径
                mSize = Math.min(mWidth, mHeight) - circleWidth - 4;
                //进度圆定点左坐标X
                mLeft = (mWidth - mSize) / 2 + 1;
                //进度圆定点左坐标Y
                mTop = (mHeight - mSize) / 2 + 1;
                //设置宽高
                mCircleRecF = new RectF(mLeft, mTop, mLeft + mSize, mTop + mSize);
            } else
                return;
        }

        //画背景圆
        mPaint.setColor(COLOR_CIRCLE_BG);
        // The paint is in stroke style, so this draws the background ring, not a filled disc.
        int centerX = mLeft + mSize / 2;
        int centerY = mTop + mSize / 2;
        int radius = mSize / 2;
        canvas.drawCircle(centerX, centerY, radius, mPaint);

        //画进度圆环
        mPaint.setColor(circleColor);
        if (mStartTime == 0) {
            mStartTime = System.currentTimeMillis();
        }
        // Elapsed time as a fraction of the cycle sets the start angle: after 600 ms the fraction
        // is 0.5, giving 180°.
        long time = System.currentTimeMillis() - mStartTime;
        double interpolation = getInterpolation((double) time / DEFAULT_DURATION);
        mDegrees = (int) (360 * interpolation);
        int tailDegrees = 0;
        // The arc grows, holds, then shrinks so that it ends at 360: at 60° the sweep is min(60,
        // 120) = 60, from 120° to 240° it is 120, and at 300° it is 360 - 300 = 60.
        if (360 - mDegrees < MAXDEGREES) {
            tailDegrees = 360 - mDegrees;
        } else {
            tailDegrees = Math.min(mDegrees, MAXDEGREES);
        }
        canvas.drawArc(mCircleRecF, mDegrees, tailDegrees, false, mPaint);
        if (System.currentTimeMillis() - mStartTime > DEFAULT_DURATION) {
            mStartTime = 0;
        }
    }

    /**
     * 当view绑定到windows的时候调用
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SinkLog.i(TAG, "onAttachedToWindow");
        // Restarts the sweep from 0° each time the view is attached.
        mStartTime = 0;
    }

    /**
     * With exponent 1 this is 1 - (1 - f) = f, so the angle grows linearly with time.
     */
    public double getInterpolation(double f) {
        double a = 1;
        return 1.0d - Math.pow(1.0d - f, a);
    }

    /**
     * 当view脱离windows的时候调用
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SinkLog.i(TAG, "onDetachedFromWindow");
    }

    /**
     * Scales a size given for a 1920-pixel-wide screen: 8 on a 1280 screen gives 8 * 1280 / 1920 =
     * 5.33, truncated to 5. With no width known, the value is returned unscaled.
     */
    public int getRelativeWidth(int a) {
        if (SCREEN_WIDTH <= 0) return a;
        else
            return (int) ((double) (a * SCREEN_WIDTH) / 1920);
    }

    /**
     * 设备屏幕的宽度
     */
    public int getScreenWidth(Context pContext) {
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        ((WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(mDisplayMetrics);
        return mDisplayMetrics.widthPixels;
    }

    /**
     * 获取圆环的宽度
     */
    public int getCircleWidth() {
        return circleWidth;
    }

    /**
     * 设置圆环的宽度
     *
     * @param circleWidth 宽度
     */
    public void setCircleWidth(int circleWidth) {
        this.circleWidth = circleWidth;
        mPaint.setStrokeWidth(circleWidth);
    }

    /**
     * 获取圆环的颜色
     */
    public int getCircleColor() {
        return circleColor;
    }

    /**
     * 设置圆环的颜色
     *
     * @param circleColor 颜色
     */
    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }
}
