/*
 * Clips an ImageView's drawing to a rounded rectangle inside its padding, with a separate radius
 * for each corner. onLayout rebuilds the clip path from the radii array, and onDraw applies it
 * before the normal image drawing.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class RoundImageView extends ImageView {
    private Path clipPath;
    private RectF rectF;
    private Paint paint;
    /**
     * Corner radii as x,y pairs in the order Path.addRoundRect expects: top-left, top-right,
     * bottom-right, bottom-left.
     */
    float[] radii = new float[8];

    public RoundImageView(Context context) {
        this(context, null);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setRadius(int radius) {
        setRadius(radius, radius, radius, radius);
    }

    /**
     * The radii take effect when onLayout next rebuilds the path; this method requests neither a
     * layout nor a redraw.
     */
    public void setRadius(int topLeft, int topRight, int bottomLeft, int bottomRight) {
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;
    }

    private void init() {
        clipPath = new Path();
        rectF = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        // The view is rendered through a hardware layer using the anti-aliased paint.
        setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        rectF.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        clipPath.reset();
        clipPath.addRoundRect(rectF, radii, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
