/*
 * Draws the inherited image clipped to a rounded rectangle that covers the whole view, with a 20
 * px corner radius unless changed.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;

public class UrlRoundImageView extends UrlImageView {
    private int radius = 20;

    public UrlRoundImageView(Context context) {
        super(context);
    }

    /**
     * The new radius is used from the next draw; no redraw is requested here.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Below API 18 the image is drawn without clipping, and any exception while clipping
            // is ignored so the image is still drawn.
            if (Build.VERSION.SDK_INT >= 18) {
                Path clipPath = new Path();
                RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
                clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
                canvas.clipPath(clipPath);
            }
        } catch (Exception e) {
        }
        super.onDraw(canvas);
    }
}
