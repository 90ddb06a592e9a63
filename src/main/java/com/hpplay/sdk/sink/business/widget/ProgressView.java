/*
 * Draws a horizontal progress bar as three stacked rounded bars (background track, secondary
 * progress, main progress) centred vertically, with an optional anchor bitmap centred on the end
 * of the main progress. setProgress and setSecondaryProgress turn a value into a pixel length at
 * once, using the current width, max and horizontal inset, and onDraw only paints those stored
 * lengths. setMax does not recompute them, so max should be set and the view laid out before
 * progress values are set. The inset becomes a quarter of the height on the first draw that finds
 * it unset.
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
    private Context mContext;
    private Paint mPaint;
    private int backgroundColor = Color.parseColor("#cc000000");
    private int secondProgressColor = Color.parseColor("#9b9b9b");
    private int progressColor = Color.WHITE;
    private long progress;
    private long secondProgress;
    private long maxValue;
    private OnProgressChangeListener onIndicatorChangeListener;
    /**
     * Corner radius for all three bars; 0 gives square ends.
     */
    private int radius = 0;
    private Bitmap mAnchorBitmap;
    private RectF mRectF = new RectF(0, 0, 0, 0);
    private Rect mBitmapRect = null;
    private Rect mBitmapTargetRect = new Rect(0, 0, 0, 0);
    /**
     * Horizontal inset on each side of the track. It stays 0 until onDraw sets it, so lengths
     * computed before the first draw use the full width.
     */
    private int mProgressOffsetX = 0;
    /**
     * Thickness of the bars in pixels, independent of the view height.
     */
    private int mColorHeight;
    /**
     * Pixel lengths of the main and secondary bars, measured from the left inset.
     */
    private int mTargetX;
    private int mSecondTargetX;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mColorHeight = Utils.getRelativeWidth(10);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        invalidate();
    }

    public void setSecondaryProgressColor(int secondProgressColor) {
        this.secondProgressColor = secondProgressColor;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setColorHeight(int colorHeight) {
        this.mColorHeight = colorHeight;
        invalidate();
    }

    /**
     * Example: width 400, height 40 (inset 10 after the first draw), max 100 and progress 25 give
     * 25 / 100 * (400 - 20) = 95 px. The local named height holds the width. With max or width at
     * 0 the length is 0, which avoids a division by zero.
     */
    public void setProgress(long progress) {
        this.progress = progress;
        int height = getWidth();
        if (maxValue > 0 && getWidth() > 0) {
            mTargetX = (int) (1.0 * progress / maxValue * (height - mProgressOffsetX * 2));
        } else {
            mTargetX = 0;
        }
        SinkLog.i(TAG, "setProgress: " + progress + " mTargetX:" + mTargetX + " mProgressOffsetX:" + mProgressOffsetX);
        // The listener is called on every set, even when the value is unchanged.
        if (onIndicatorChangeListener != null) {
            onIndicatorChangeListener.onProgressChanged(this, progress);
        }
        invalidate();
    }

    public long getMax() {
        return maxValue;
    }

    public long getProgress() {
        return progress;
    }

    public long getSecondProgress() {
        return secondProgress;
    }

    public void setSecondaryProgress(long secondProgress) {
        setSecondaryProgress(secondProgress, false);
    }

    /**
     * Uses the same scaling as setProgress, but no listener is notified.
     */
    public void setSecondaryProgress(long secondProgress, boolean flag) {
        this.secondProgress = secondProgress;
        if (maxValue > 0 && getWidth() > 0) {
            mSecondTargetX = (int) (1.0 * secondProgress / maxValue * (getWidth() - mProgressOffsetX * 2));
        } else {
            mSecondTargetX = 0;
        }
        invalidate();
    }

    public void setMax(long maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    /**
     * The cached source rectangle covers the whole bitmap. When both the old and new bitmaps are
     * non-null and their dimensions differ, it is dropped and rebuilt on the next draw; passing
     * null hides the anchor.
     */
    public void setAnchor(Bitmap bitmap) {
        if (this.mAnchorBitmap != null && bitmap != null &&
                (this.mAnchorBitmap.getWidth() != bitmap.getWidth() || this.mAnchorBitmap.getHeight() != bitmap.getHeight())) {
            mBitmapRect = null;
        }
        this.mAnchorBitmap = bitmap;
        invalidate();
    }

    public void setOnIndicatorChangeListener(OnProgressChangeListener onIndicatorChangeListener) {
        this.onIndicatorChangeListener = onIndicatorChangeListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The inset is set once from the height and then kept, so later height changes do not
        // alter it.
        if (mProgressOffsetX <= 0) {
            mProgressOffsetX = getHeight() / 4;
        }
        mPaint.setStrokeWidth(getHeight());
        mPaint.setColor(backgroundColor);
        // The three bars share one vertical band, mColorHeight tall around the centre line, and
        // are drawn back to front so the main progress covers the secondary one.
        mRectF.set(mProgressOffsetX, getHeight() / 2 - mColorHeight / 2, getWidth() - mProgressOffsetX, getHeight() / 2 + mColorHeight / 2);
        canvas.drawRoundRect(mRectF, radius, radius, mPaint);

        mPaint.setColor(secondProgressColor);
        mRectF.set(mProgressOffsetX, getHeight() / 2 - mColorHeight / 2, mProgressOffsetX + mSecondTargetX, getHeight() / 2 + mColorHeight / 2);
        canvas.drawRoundRect(mRectF, radius, radius, mPaint);

        mPaint.setColor(progressColor);
        mRectF.set(mProgressOffsetX, getHeight() / 2 - mColorHeight / 2, mProgressOffsetX + mTargetX, getHeight() / 2 + mColorHeight / 2);
        canvas.drawRoundRect(mRectF, radius, radius, mPaint);
        if (mAnchorBitmap != null) {
            int top, bottom, left, right;
            // A bitmap shorter than the view is drawn at its own size, centred on the progress
            // end. Otherwise it is scaled into a square as tall as the view: height 40, inset 10,
            // mTargetX 95 and a 60 px bitmap give the square from x 85 to 125.
            if (getHeight() > mAnchorBitmap.getHeight()) {
                top = getHeight() / 2 - mAnchorBitmap.getHeight() / 2;
                bottom = getHeight() / 2 + mAnchorBitmap.getHeight() / 2;
                left = mProgressOffsetX + mTargetX - mAnchorBitmap.getWidth() / 2;
                right = left + mAnchorBitmap.getWidth();
            } else {
                top = 0;
                bottom = getHeight();
                left = mProgressOffsetX + mTargetX - getHeight() / 2;
                right = left + getHeight();
            }
            if (mBitmapRect == null) {
                mBitmapRect = new Rect(0, 0, mAnchorBitmap.getWidth(), mAnchorBitmap.getHeight());
            }
            mBitmapTargetRect.set(left, top, right, bottom);
            // setColor above also set the paint alpha from the progress colour, so alpha is reset
            // to opaque before the bitmap is drawn.
            mPaint.setAlpha(255);
            canvas.drawBitmap(mAnchorBitmap, mBitmapRect, mBitmapTargetRect, mPaint);
        }
        canvas.restore();
    }


}
