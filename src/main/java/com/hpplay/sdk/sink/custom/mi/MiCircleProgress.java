/*
 * Draws a stroked full-circle ring whose sweep gradient runs from transparent white to white. Each
 * draw turns the ring by 6 degrees, so it spins only as often as the view is redrawn, because
 * onDraw never calls invalidate itself. The ring geometry and shader are computed on the first
 * draw that has a non-zero size and are then reused. The stroke width is scaled from a 1920-wide
 * design to the current screen width.
 */
package com.hpplay.sdk.sink.custom.mi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class MiCircleProgress extends View {
    private final String tag = "MI_CircleProgress";
    private Context context;
    //旋转角度
    private int rotationAngle = 0;
    //圆形角度
    private final int circleDegrees = 360;
    //屏幕宽度
    private int screenWidth = 0;
    //线宽
    private int strokeWidth = 0;
    /* 颜色渐变到#00ffffff*/
    private final int transparentColor = Color.parseColor("#00ffffff");
    private final int white = Color.WHITE;
    private int startColor = transparentColor;
    private int endColor = white;

    private Paint paint;
    private RectF arcRect;
    private Matrix rotationMatrix;
    private SweepGradient sweepShader;
    // 进度条的进度
    private int progress;
    private int viewWidth, viewHeight;
    // 进度条的直径
    private int diameter;
    // 圆弧左侧的起点x坐标
    private int arcLeft;
    // 圆弧的顶部的起点y坐标
    private int arcTop;

    public MiCircleProgress(Context context) {
        this(context, null);
    }

    public MiCircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiCircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progress = 0;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        context = getContext();
        screenWidth = Utils.SCREEN_WIDTH;
        // An 8-unit stroke at 1920 width; on a 1280-wide screen it is 8 * 1280 / 1920 = 5.33,
        // truncated to 5.
        strokeWidth = scaleForScreen(8);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setStrokeWidth(strokeWidth);//线宽
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);//设置结合处的样子

        rotationMatrix = new Matrix();
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * 设置线宽
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null arcRect marks geometry as not yet computed. A draw before layout gives a size of
        // zero and returns without drawing.
        if (arcRect == null) {
            if (getWidth() <= 0 || getHeight() <= 0) {
                return;
            }
            viewWidth = getWidth();
            viewHeight = getHeight();
            // The stroke width plus 4 pixels is subtracted so the stroke is not clipped. For
            // 100x80 with stroke 8 the diameter is 68, arcLeft is (100 - 68) / 2 + 1 = 17 and
            // arcTop is 7.
            diameter = Math.min(viewWidth, viewHeight) - strokeWidth - 4;
            arcLeft = (viewWidth - diameter) / 2 + 1;
            arcTop = (viewHeight - diameter) / 2 + 1;
            // 创建时着色器
            arcRect = new RectF(arcLeft, arcTop, arcLeft + diameter, arcTop + diameter);

            int[] colors = {startColor, endColor};
            // Below 30% of the sweep the start color shows, above 90% the end color shows, and
            // between them the colors blend.
            sweepShader = new SweepGradient(viewWidth / 2, viewHeight / 2, colors, new float[]{0.3f, 0.9f}); // 越界部分显示最后一个颜色
        }
        canvas.save();
        // Because the arc always spans 360 degrees, the motion is visible only through the shader
        // rotating by the same angle.
        rotationMatrix.setRotate(rotationAngle, viewWidth / 2, viewHeight / 2);
        sweepShader.setLocalMatrix(rotationMatrix);
        paint.setShader(sweepShader);
        paint.setShader(sweepShader);
        canvas.drawArc(arcRect, rotationAngle, circleDegrees, false, paint);
        canvas.restore();
        rotationAngle += 6;
        if (rotationAngle >= circleDegrees) {
            rotationAngle = 1;
        }
    }

    /**
     * 设置颜色渐变
     *
     * @param startColor 起始颜色
     * @param endColor   结束颜色
     */
    public void setGradientColors(int startColor, int endColor) {
        // The shader is rebuilt from the cached size; called before the first draw, that size is
        // 0, but onDraw then rebuilds the shader from these stored colors anyway.
        this.startColor = startColor;
        this.endColor = endColor;
        int[] colors = {startColor, endColor};
        sweepShader = new SweepGradient(viewWidth / 2, viewHeight / 2, colors, new float[]{0.3f, 0.9f}); // 越界部分显示最后一个颜色
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SinkLog.i(tag, "onAttachedToWindow");
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SinkLog.i(tag, "onDetachedFromWindow");
    }

    /**
     * Scales a value drawn for a 1920-wide screen in floating point and truncates it; when the
     * screen width is unknown (0 or less) the value is returned unchanged.
     */
    public int scaleForScreen(int value) {
        if (screenWidth <= 0) {
            return value;
        }
        return (int) (value * screenWidth / 1920.0);
    }
}
