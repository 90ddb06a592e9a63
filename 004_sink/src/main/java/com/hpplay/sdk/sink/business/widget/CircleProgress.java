/*
 * Spinner view that draws a faint full-circle track and a rotating arc in arcColor, one turn every
 * animDuration (1200 ms). The stroke width comes from an 8 px base, scaled by the ratio of screen
 * width to 1920. The arc bounds are computed once, at the first draw where the view has a nonzero
 * size. Each frame derives the arc angle from the time elapsed since startTime. onDraw schedules
 * no redraw itself, so the animation advances only when the view is redrawn.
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

    private final int trackColor = Color.parseColor("#4affffff");

    private final long animDuration = 1200;

    private int sweepAngle = 360;

    private final int maxSweepAngle = 120;

    private Context context;

    private int screenWidth = 0;

    private int strokeWidth = 0;

    private int arcColor = Color.WHITE;

    private RectF arcBounds = null;

    private Paint paint = new Paint();

    private long startTime = 0;

    private int diameter;
    private int left;
    private int top;
    private int viewWidth;
    private int viewHeight;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        context = getContext();
        screenWidth = getScreenWidth(context);
        strokeWidth = scaleToScreen(8);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (arcBounds == null) {
            if (getWidth() > 0 && getHeight() > 0) {
                viewWidth = getWidth();
                viewHeight = getHeight();
                // Subtracting the stroke plus 4 px keeps the stroke inside the view: for 100x80
                // with stroke 4, diameter = 72, left = 15, top = 5.
                diameter = Math.min(viewWidth, viewHeight) - strokeWidth - 4;
                left = (viewWidth - diameter) / 2 + 1;
                top = (viewHeight - diameter) / 2 + 1;
                arcBounds = new RectF(left, top, left + diameter, top + diameter);
            } else {
                return;
            }
        }
        //draw the background circle
        paint.setColor(trackColor);
        canvas.drawCircle(left + diameter / 2, top + diameter / 2, diameter / 2, paint);
        //draw arc
        paint.setColor(arcColor);
        // A zero startTime marks the start of a new turn, set here on the first frame after a
        // reset or attach.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        // With exponent 0.5 * 2 = 1, easeOut returns its input, so the angle grows linearly: 600
        // ms elapsed gives 0.5, which gives 180 degrees.
        sweepAngle = (int) (easeOut((System.currentTimeMillis() - startTime) / (double) animDuration) * 360);
        // The sweep length is capped at maxSweepAngle (120) and shrinks near the end of the turn:
        // angle 60 gives 60, angle 180 gives 120, angle 300 gives 60.
        canvas.drawArc(arcBounds, sweepAngle, 360 - sweepAngle < maxSweepAngle ? 360 - sweepAngle : Math.min(sweepAngle, maxSweepAngle), false, paint);
        // Resetting after a full duration makes the next frame begin a fresh turn.
        if (System.currentTimeMillis() - startTime > animDuration) {
            startTime = 0;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SinkLog.i(TAG, "onAttachedToWindow");
        startTime = 0;
    }

    public double easeOut(double value) {
        // Decelerating easing; progress starts fast, and ends slow.
        return 1 - Math.pow(1 - value, 0.5 * 2);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SinkLog.i(TAG, "onDetachedFromWindow");
    }

    /**
     * Scales a 1920-wide base value to the real screen width: base 8 on a 1280-wide screen gives 5
     * (truncated from 5.33); a width of 0 returns the base unchanged.
     */
    public int scaleToScreen(int baseValue) {
        int realSize;
        if (screenWidth > 0) {
            realSize = (int) (screenWidth * baseValue / 1920.0);
        } else {
            realSize = baseValue;
        }
        return realSize;
    }

    public int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * arcBounds is cached after the first draw, so a new width changes the paint but not the
     * diameter.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
    }

    public int getArcColor() {
        return arcColor;
    }

    public void setArcColor(int arcColor) {
        this.arcColor = arcColor;
    }
}
