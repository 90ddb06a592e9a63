/*
 * Draws a horizontal progress bar as three rounded rectangles stacked in one strip (track,
 * buffered part, played part), plus an optional thumb bitmap at the played end. setProgress and
 * updateBufferProgress turn times into the pixel lengths targetX and bufferX, scaled against the
 * width minus an inset offsetX on each side. onDraw only paints those stored lengths. offsetX
 * stays 0 until the first onDraw sets it to a quarter of the height, so lengths computed before
 * that use the full width. The ProgressListener hears every setProgress call.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class ProgressView extends View {
    private static final String TAG = "ProgressView";

    private Context context;
    /**
     * 进度条底部颜色
     */
    private int trackColor = Color.parseColor("#cc000000");
    /**
     * 缓冲进度颜色
     */
    private int bufferColor = Color.parseColor("#9b9b9b");
    /**
     * 播放进度颜色
     */
    private int progressColor = Color.WHITE;

    /**
     * A radius of 0 draws square corners, and the same radius applies to all three bars.
     */
    private int cornerRadius = 0;

    private Paint paint;
    /**
     * 设置整个进度条的时长
     */
    private long duration;
    /**
     * 当前播放进度
     */
    private long progress;
    /**
     * 视频缓冲进度
     */
    private long bufferProgress;
    /**
     * onDraw reuses this one rectangle for every bar so it does not allocate while drawing.
     */
    private RectF rect = new RectF(0f, 0f, 0f, 0f);
    /**
     * 控制薄薄进度条的默认高度，其余部分留给拖动点
     */
    private int barHeight;
    private ProgressListener listener;
    /**
     * 进度点的图片
     */
    private Bitmap thumb;

    /**
     * Source bounds of the thumb, created on the first draw that has a thumb and reused after
     * that.
     */
    private Rect srcRect = null;
    private Rect dstRect = new Rect(0, 0, 0, 0);
    /**
     * targetX and bufferX are lengths measured from the left inset, not absolute x positions. Both
     * stay 0 while the duration or the width is 0.
     */
    private int targetX;
    private int bufferX;
    private int offsetX = 0;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Bar thickness is fixed at construction, and no setter changes it.
        barHeight = Utils.getRelativeWidth(10);
    }

    public void setTrackColor(int trackColor) {
        this.trackColor = trackColor;
        invalidate();
    }

    public void setBufferColor(int bufferColor) {
        this.bufferColor = bufferColor;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    public void setProgress(long progress) {
        this.progress = progress;
        int width = getWidth();
        // Example: width 1000 and height 40 give offsetX 10 after the first draw, so the usable
        // length is 980. Duration 200000 and progress 50000 then give p 0.25 and targetX 245,
        // drawn from x 10 to 255. A zero duration or an unlaid view gives 0 instead of an infinite
        // or NaN ratio.
        if (duration > 0 && getWidth() > 0) {
            double p = (double) progress / (double) duration;
            this.targetX = (int) (p * (width - offsetX * 2));
        } else {
            this.targetX = 0;
        }
        SinkLog.i(TAG, "setProgress: " + progress + " mTargetX:" + targetX + " mProgressOffsetX:" + offsetX);
        if (listener != null) {
            // Fires on every call, even when the value is unchanged.
            listener.onProgressChanged(this, progress);
        }
        invalidate();
    }

    public long getDuration() {
        return duration;
    }

    public long getProgress() {
        return progress;
    }

    public long getBufferProgress() {
        return bufferProgress;
    }

    public void setBufferProgress(long bufferProgress) {
        updateBufferProgress(bufferProgress, false);
    }

    public void updateBufferProgress(long bufferProgress, boolean notify) {
        this.bufferProgress = bufferProgress;
        if (duration > 0 && getWidth() > 0) {
            // Uses the same scaling as setProgress: a buffer of 100000 out of 200000 over 980 px
            // gives bufferX 490.
            this.bufferX = (int) ((double) bufferProgress / duration * (getWidth() - offsetX * 2));
        } else {
            this.bufferX = 0;
        }
        invalidate();
    }

    public void setDuration(long duration) {
        // Only stores and redraws. targetX and bufferX keep their pixel values until the next
        // setProgress or updateBufferProgress, and the same holds after the view changes size.
        this.duration = duration;
        invalidate();
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
        invalidate();
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Derived here because the height is unknown before layout; a height of 40 gives an inset
        // of 10 on both ends.
        if (offsetX <= 0) {
            offsetX = getHeight() / 4;
        }
        // All three bars share one vertical band of barHeight centered in the view. They are
        // painted back to front, so the played part covers the buffer and the buffer covers the
        // track.
        paint.setStrokeWidth(getHeight());
        paint.setColor(trackColor);
        rect.set(
                offsetX, getHeight() / 2 - barHeight / 2,
                getWidth() - offsetX, getHeight() / 2 + barHeight / 2
        );
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        paint.setColor(bufferColor);
        rect.set(
                offsetX, getHeight() / 2 - barHeight / 2,
                offsetX + bufferX, getHeight() / 2 + barHeight / 2
        );
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        paint.setColor(progressColor);
        rect.set(
                offsetX, getHeight() / 2 - barHeight / 2,
                offsetX + targetX, getHeight() / 2 + barHeight / 2
        );
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        if (thumb != null) {
            int targetTop = 0, targetBottom = getHeight(), targetLeft = 0, targetRight = 0;
            // A thumb shorter than the view is drawn at its own size, centered on the played end
            // and the vertical middle; for example, height 40 with a 24x24 thumb and targetX 245
            // gives top 8, bottom 32 and left 243. A taller thumb is squeezed into a square as
            // tall as the view, still centered on the played end.
            if (getHeight() > thumb.getHeight()) {
                targetTop = getHeight() / 2 - thumb.getHeight() / 2;
                targetBottom = getHeight() / 2 + thumb.getHeight() / 2;
                targetLeft = offsetX + targetX - thumb.getWidth() / 2;
                targetRight = targetLeft + thumb.getWidth();
            } else {
                targetLeft = offsetX + targetX - getHeight() / 2;
                targetRight = targetLeft + getHeight();
            }

            if (srcRect == null) {
                srcRect = new Rect(0, 0, thumb.getWidth(), thumb.getHeight());
            }
            dstRect.set(targetLeft, targetTop, targetRight, targetBottom);

            canvas.drawBitmap(thumb, srcRect, dstRect, paint);
        }
        canvas.restore();
    }

}
