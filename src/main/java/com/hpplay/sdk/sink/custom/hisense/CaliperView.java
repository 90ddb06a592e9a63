package com.hpplay.sdk.sink.custom.hisense;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

/**
 * 进度尺控件
 */
public class CaliperView extends View {
    /**
     * Fill colour for the progress bar; the ticks themselves are always drawn white.
     */
    private final int COLOR_PROGRESS = Color.parseColor("#27E0DE");

    private Paint mPaint;
    private int mLineWidth;
    private int mLineHeight;
    private int mTxtWidth;
    private int mInterval;
    private Bitmap mUpBitmap;
    private Bitmap mDownBitmap;
    private Rect mLineRect;
    private Rect mProgressRect;
    private Rect mUpOriginRect;
    private Rect mDownOriginRect;
    private Rect mUpRect;
    private Rect mDownRect;
    /**
     * Progress is counted in tick steps, and -1 means no bar is drawn.
     */
    private int mProgress = -1;
    private ProgressPositionListener mListener;

    public interface ProgressPositionListener {
        void OnProgressPositionChanged(int x, int y);
    }

    public CaliperView(Context context) {
        super(context);
        init();
    }

    /**
     * The arrow and tick sizes are fixed here. The arrows sit right of the label column. The down
     * arrow's top and bottom are recomputed on every draw.
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mLineWidth = Utils.getRelativeWidth(30);
        mLineHeight = Utils.getRelativeWidth(4);
        mTxtWidth = Utils.getRelativeWidth(32);
        mInterval = Utils.getRelativeWidth(25);

        mUpBitmap = Resource.getImageBitmap("hisense_up");
        mDownBitmap = Resource.getImageBitmap("hisense_down");

        int arrowW = Utils.getRelativeWidth(38);
        mUpOriginRect = new Rect(0, 0, mUpBitmap.getWidth(), mUpBitmap.getHeight());
        int arrowLeft = mTxtWidth + Utils.getRelativeWidth(20);
        mUpRect = new Rect(arrowLeft, 0, arrowLeft + arrowW, arrowW);

        mDownOriginRect = new Rect(0, 0, mDownBitmap.getWidth(), mDownBitmap.getHeight());
        mDownRect = new Rect(arrowLeft, 10, arrowLeft + arrowW, arrowW);

        mLineRect = new Rect(0, 0, 0, 0);
        mProgressRect = new Rect();
    }

    /**
     * Invalidating makes onDraw recompute the bar height and notify the listener again.
     */
    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawBitmap(mUpBitmap, mUpOriginRect, mUpRect, mPaint);
        int count = 0;
        int lastTop = 0;
        // Draws 16 ticks. Each tick's top is the up-arrow height plus interval*(i+1) plus
        // lineHeight*i, so neighbouring ticks are spaced interval+lineHeight apart. Tick 0 lies
        // one interval below the arrow.
        for (int i = 0; i < 16; i++) {
            mLineRect.left = mTxtWidth + Utils.getRelativeWidth(24);
            mLineRect.top = mUpRect.height() + mInterval * ++count + mLineHeight * i;
            lastTop = mLineRect.top;
            mLineRect.right = mLineRect.left + mLineWidth;
            mLineRect.bottom = mLineRect.top + mLineHeight;

            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(mLineRect, mPaint);

            // label every fifth line with its speed multiplier
            if (i % 5 == 0) {
                // Ticks 0, 5, 10 and 15 get the labels 4X, 3X, 2X and 1X from top to bottom. Each
                // label's baseline sits half a text height below the tick top.
                int HJIndex = i / 5;
                int HJWidth = Utils.getRelativeWidth(30);
                mPaint.setTextSize(HJWidth);
                canvas.drawText((4 - HJIndex) + "X", 0, mLineRect.top + HJWidth / 2, mPaint);
            }
        }

        mPaint.setColor(COLOR_PROGRESS);
        if (mProgress != -1) {
            int progressBottom = lastTop + mLineHeight;
            mProgressRect.left = mLineRect.left;
            // The bar grows upward from the bottom of tick 15, with top = lastTop -
            // (interval+lineHeight)*progress. This puts its top on tick 15-progress. Progress 0
            // covers only the last tick, and progress 15 reaches tick 0.
            mProgressRect.top = progressBottom - (mInterval + mLineHeight) * mProgress - mLineHeight;
            mProgressRect.right = mProgressRect.left + mLineWidth;
            mProgressRect.bottom = progressBottom;
            canvas.drawRect(mProgressRect, mPaint);
        }

        // Called on every draw, even when progress is -1. In that case it reports the rectangle
        // left from the previous bar, or zeros if no bar was ever drawn.
        if (mListener != null) {
            mListener.OnProgressPositionChanged(mProgressRect.left, mProgressRect.top);
        }

        // The down arrow sits one interval below the last tick, keeping the same spacing as the
        // ticks.
        mDownRect.top = lastTop + mInterval + mLineHeight;
        mDownRect.bottom = mDownRect.top + Utils.getRelativeWidth(38);
        canvas.drawBitmap(mDownBitmap, mDownOriginRect, mDownRect, mPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The arrow bitmaps are loaded only in init and are released when the view leaves the
        // window.
        if (mUpBitmap != null) {
            mUpBitmap.recycle();
            mUpBitmap = null;
        }
        if (mDownBitmap != null) {
            mDownBitmap.recycle();
            mDownBitmap = null;
        }
    }

    /**
     * Only one listener is kept; setting a new one replaces the previous one.
     */
    public void setOnProgressPositionChangeListener(ProgressPositionListener listener) {
        mListener = listener;
    }
}
