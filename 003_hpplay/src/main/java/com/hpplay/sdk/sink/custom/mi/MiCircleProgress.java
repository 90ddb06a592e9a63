/*
 * Draws a full ring whose stroke carries a sweep gradient, and turns the gradient 6 degrees on
 * every draw so the ring appears to spin. The ring geometry and the gradient are worked out on the
 * first draw that has a non-zero size. They are cached in ringRect, gradient and the view size
 * fields, and later draws only rotate the gradient's matrix. The stroke width is scaled against a
 * 1920-pixel-wide reference taken from Utils.SCREEN_WIDTH. Nothing in this class requests a
 * redraw, so the rotation advances only as often as the view is invalidated from elsewhere.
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
    private Paint paint;
    private Context context;
    /**
     * A full 360-degree sweep means drawArc always strokes a closed ring, so only the gradient
     * appears to move.
     */
    private final int sweepAngle = 360;// 圆环弧值
    private int screenWidth = 0;
    private int strokeWidth = 0;
    /**
     * By default the gradient runs from fully transparent to white; setColors replaces both ends.
     */
    private final int transparentColor = Color.parseColor("#00ffffff");
    private final int noColor = Color.WHITE;
    private int startColor = transparentColor;
    private int endColor = noColor;
    /**
     * The same angle drives both the gradient rotation and the arc start, and onDraw steps it
     * after each draw.
     */
    private int angle = 0;// SweepGradient当前旋转度数
    private int viewWidth;// 当前View的宽度
    private int viewHeight;
    private int ringDiameter; // 内切圆直径
    private int ringLeft; // 内切圆Left坐标
    private int ringTop; // 内切圆Top坐标
    private Matrix matrix = new Matrix();
    private SweepGradient gradient;
    /**
     * Stays null until the first draw with a real size; once it is non-null, the geometry and
     * gradient are treated as already computed.
     */
    private RectF ringRect = null;
    private int counter=0;

    public MiCircleProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        initPaint();
    }

    public MiCircleProgress(Context context) {
        this(context, null);
    }

    public MiCircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint() {
        this.context = getContext();
        screenWidth = Utils.SCREEN_WIDTH;
        // 8 units at the 1920-wide reference, for example 5 on a 1280-wide screen.
        strokeWidth = scale(8);
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 为了确保圆环图形的算法不必每次都执行，判断圆环内切矩形的宽是否存在，不存在就算出来，存在就不算，直接拿来用
        if (ringRect == null) {
            // Before layout the diameter would come out negative, so drawing is skipped and
            // retried on a later draw.
            if (getWidth() <= 0 || getHeight() <= 0) {
                return;
            }

            // 获取当前view的宽度
            viewWidth = getWidth();
            viewHeight = getHeight();

            // 获取用于绘制圆环的矩形的宽高（用较小的边值减去画笔宽度作为矩形的宽高，否则显示不全）
            ringDiameter = (viewWidth > viewHeight ? viewHeight : viewWidth) - strokeWidth - 4;

            // 计算内切矩形的起始x轴坐标
            ringLeft = (viewWidth - ringDiameter) / 2 + 1;

            // 计算内切矩形的起始y轴坐标
            ringTop = (viewHeight - ringDiameter) / 2 + 1;

            // 生成内切矩形
            ringRect = new RectF(ringLeft,ringTop, ringLeft + ringDiameter, ringTop + ringDiameter);

            // 生成渐变
            int[] colors = {startColor,endColor};

            // The colors are read from startColor and endColor here, so setColors called before
            // the first draw still takes effect. At positions 0.3 and 0.9, startColor holds over
            // the first 30% of the sweep and endColor after 90%.
            gradient = new SweepGradient(viewWidth/2, viewHeight/2, colors, new float[]{0.3f,0.9f});


        }

        // 开始绘制
        canvas.save();

        // 通过Matrix按当前角度旋转
        matrix.setRotate(angle, viewWidth / 2, viewHeight / 2);

        // 设置渐变方向
        gradient.setLocalMatrix(matrix);

        paint.setShader(gradient);

        // 设置画笔渐变
        paint.setShader(gradient);


        // 画圆弧
        canvas.drawArc(ringRect,angle, sweepAngle,false,paint);

        canvas.restore();

        // 每次旋转6度
        angle += 6;
        // The angle wraps to 1 rather than 0: 354 + 6 = 360 becomes 1, and the steps then continue
        // 7, 13 and so on.
        if (angle >= 360) {
            angle = 1;
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SinkLog.i(tag, "onAttachedToWindow");
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        switch (visibility) {
            case VISIBLE:

                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SinkLog.i(tag, "onDetachedFromWindow");
    }

    public int scale(int x) {
        if (screenWidth > 0) {
            // The int product screenWidth * x is divided by 1920.0 and truncated, for example 1280
            // * 8 / 1920.0 = 5.33, which gives 5. A non-positive screen width returns x unscaled.
            return (int) (screenWidth * x / 1920.0);
        } else {
            return x;
        }
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Only the paint changes here; the cached ringRect keeps the diameter computed from the stroke
     * width in effect at the first sized draw.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
    }

    public void setColors(int start, int end) {
        startColor = start;
        endColor = end;
        //生成梯度
        int[] colors = {startColor,endColor};

        // After the first draw this uses the cached centre. Before it, the centre is (0,0), but
        // onDraw then builds a fresh gradient from the stored colors.
        gradient = new SweepGradient(viewWidth/2, viewHeight/2, colors, new float[]{0.3f,0.9f});

    }
}
