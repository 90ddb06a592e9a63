/*
 * Draws a vertical zoom ruler: an up icon, sixteen white tick lines labelled 4X, 3X, 2X and 1X
 * from top to bottom, a coloured bar that grows upward from the bottom tick to the current
 * progress, and a down icon under the last tick. setProgress stores a level and triggers a redraw.
 * onDraw lays everything out from sizes fixed in init, and on every draw it reports the bar's
 * top-left corner to the registered listener. The icon bitmaps are loaded once in init and
 * recycled when the view leaves its window.
 */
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

// 标尺类：描绘画面调节UI
public class CaliperView extends View {

    private final int COLOR_PROGRESS = Color.parseColor("#27E0DE");
    private int mTxtWidth;
    private int mLineWidth;
    private int mLineHeight;
    private int mInterval;

    private Paint mPaint;
    private Bitmap mUpBitmap;
    private Bitmap mDownBitmap;
    private Rect mUpRect;
    private Rect mUpOriginRect;
    private Rect mDownRect;
    private Rect mDownOriginRect;
    private Rect mLineRect;
    private Rect mProgressRect;

    /**
     * -1 means no level is set, so onDraw skips the bar; with sixteen ticks, the levels the
     * drawing covers are 0 to 15.
     */
    private int mProgress = -1;
    private MessageCreator mListener;

    public CaliperView(Context context) {
        super(context);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mLineWidth = Utils.getRelativeWidth(30);
        mLineHeight = Utils.getRelativeWidth(4);
        mTxtWidth = Utils.getRelativeWidth(32);
        mInterval = Utils.getRelativeWidth(25);
        mUpBitmap = Resource.getBitmap("hisense_up");
        mDownBitmap = Resource.getBitmap("hisense_down");

        int iconWidth = Utils.getRelativeWidth(38);
        // The source rect covers the whole bitmap, so drawBitmap scales the full image into the
        // destination rect.
        mUpOriginRect = new Rect(0, 0, mUpBitmap.getWidth(), mUpBitmap.getHeight());
        int left = mTxtWidth + Utils.getRelativeWidth(20);
        mUpRect = new Rect(left, 0, left + iconWidth, iconWidth);
        mDownOriginRect = new Rect(0, 0, mDownBitmap.getWidth(), mDownBitmap.getHeight());

        // Only left and right of this rect stay fixed; onDraw recomputes top and bottom from the
        // last tick on every draw.
        mDownRect = new Rect(left, 10, left + iconWidth, iconWidth);
        mLineRect = new Rect(0, 0, 0, 0);
        mProgressRect = new Rect();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    /**
     * 获取镜像调节位置
     * progress: 0~15，未设置时为-1
     */
    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(mUpBitmap, mUpOriginRect, mUpRect, mPaint);
        int line = 0;
        for (int i = 0; i < 16; i++) {
            mLineRect.left = mTxtWidth + Utils.getRelativeWidth(24);
            // Tick i sits below the up icon after i+1 gaps and i earlier ticks; e.g. interval 25,
            // line height 4, icon height 38: tick 0 top = 63, tick 15 top = 38 + 400 + 60 = 498.
            mLineRect.top = mUpRect.height() + mInterval * (i + 1) + mLineHeight * i;
            // When the loop ends this holds the top of the last tick (i = 15), which the bar and
            // the down icon are measured from.
            line = mLineRect.top;
            mLineRect.right = mLineRect.left + mLineWidth;
            mLineRect.bottom = mLineRect.top + mLineHeight;//the height of each line

            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(mLineRect, mPaint);
            // Labels go on ticks 0, 5, 10 and 15 and read 4X, 3X, 2X and 1X, so the top tick marks
            // the largest zoom.
            if (i % 5 == 0) {
                int level = i / 5;//到第几个刻度
                int textSize = Utils.getRelativeWidth(30);
                mPaint.setTextSize(textSize);
                // Putting the baseline half a text size below the tick top roughly centres the
                // label on the tick.
                int baseline = mLineRect.top + textSize / 2;
                canvas.drawText((4 - level) + "X", 0, baseline, mPaint);
            }
        }

        mPaint.setColor(COLOR_PROGRESS);
        if (mProgress != -1) {
            int bottom = line + mLineHeight;
            mProgressRect.left = mLineRect.left;
            // Each level adds one gap plus one tick height above the bottom tick: level 0 covers
            // only the last tick, and level 15 reaches exactly the top of tick 0, because fifteen
            // steps of (interval + line height) plus one line height span from tick 0's top to
            // tick 15's bottom.
            mProgressRect.top = bottom - (mInterval + mLineHeight) * mProgress - mLineHeight;
            mProgressRect.right = mProgressRect.left + mLineWidth;
            mProgressRect.bottom = bottom;
            canvas.drawRect(mProgressRect, mPaint);
        }

        // 通知位置更新
        if (mListener != null) {
            mListener.OnProgressPositionChanged(mProgressRect.left, mProgressRect.top);
        }

        // The down icon starts one gap below the bottom of the last tick and is 38 relative units
        // tall.
        mDownRect.top = line + mLineHeight + mInterval;
        mDownRect.bottom = mDownRect.top + Utils.getRelativeWidth(38);
        canvas.drawBitmap(mDownBitmap, mDownOriginRect, mDownRect, mPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Bitmaps are loaded only in init, so once they are recycled here this class does not
        // reload them.
        if (mUpBitmap != null) {
            mUpBitmap.recycle();
            mUpBitmap = null;
        }
        if (mDownBitmap != null) {
            mDownBitmap.recycle();
            mDownBitmap = null;
        }
    }

    public void setOnProgressPositionChangeListener(MessageCreator listener) {
        this.mListener = listener;
    }

}
