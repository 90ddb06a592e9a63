// Stand-in for DanmakuFlameMaster (not served): a plain View that scrolls each danmaku from right
// to left on its own line (top and bottom ones stay centred), by a clock that runs while started.
package com.hpplay.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import com.hpplay.danmaku.controller.DrawHandler;
import com.hpplay.danmaku.danmaku.model.BaseDanmaku;
import com.hpplay.danmaku.danmaku.model.DanmakuTimer;
import com.hpplay.danmaku.danmaku.model.IDanmakus;
import com.hpplay.danmaku.danmaku.model.IDisplayer;
import com.hpplay.danmaku.danmaku.model.android.DanmakuContext;
import com.hpplay.danmaku.danmaku.model.android.Danmakus;
import com.hpplay.danmaku.danmaku.parser.BaseDanmakuParser;

import java.util.Iterator;
import java.util.List;

public class DanmakuView extends View {
    /** Time a scrolling danmaku takes to cross the view at speed factor 1, and a top one stays. */
    private static final long DURATION = 4000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer mTimer = new DanmakuTimer();
    private DanmakuContext mConfig;
    private DrawHandler.Callback mCallback;
    private IDanmakus mDanmakus;
    private boolean mStarted;
    private boolean mPaused;
    /** Uptime at which the clock read 0. */
    private long mBase;

    public DanmakuView(Context context) {
        super(context);
    }

    /**
     * Puts the whole view on a hardware layer, whereas DanmakuFlameMaster's flag turns on its own
     * cache of pre-drawn danmaku bitmaps.
     */
    public void enableDanmakuDrawingCache(boolean enable) {
        setLayerType(enable ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    public void setCallback(DrawHandler.Callback callback) {
        mCallback = callback;
    }

    public DanmakuContext getConfig() {
        return mConfig;
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        mConfig = config;
        final float density = getResources().getDisplayMetrics().density;
        parser.setConfig(config).setDisplayer(new IDisplayer() {
            @Override
            public float getDensity() {
                return density;
            }
        });
        IDanmakus danmakus = parser.getDanmakus();
        mDanmakus = danmakus != null ? danmakus : new Danmakus(0, config.duplicateMergingEnabled, config.getBaseComparator());
        post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.prepared();
                }
            }
        });
    }

    public void start() {
        mStarted = true;
        mPaused = false;
        mBase = SystemClock.uptimeMillis();
        invalidate();
    }

    public void pause() {
        if (mStarted && !mPaused) {
            mPaused = true;
            mTimer.update(getCurrentTime());
        }
    }

    public void resume() {
        if (mStarted && mPaused) {
            mPaused = false;
            mBase = SystemClock.uptimeMillis() - mTimer.currMillisecond;
            invalidate();
        }
    }

    public void seekTo(Long ms) {
        mTimer.update(ms);
        mBase = SystemClock.uptimeMillis() - ms;
        invalidate();
    }

    public long getCurrentTime() {
        if (!mStarted) {
            return 0;
        }
        return mPaused ? mTimer.currMillisecond : SystemClock.uptimeMillis() - mBase;
    }

    public void addDanmaku(BaseDanmaku item) {
        if (mDanmakus != null && item != null) {
            mDanmakus.addItem(item);
            postInvalidate();
        }
    }

    /**
     * The flag is ignored here and every held danmaku is dropped; in DanmakuFlameMaster a false
     * flag leaves those already on screen to finish.
     */
    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        if (mDanmakus != null) {
            mDanmakus.clear();
        }
        postInvalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    /**
     * Removes every danmaku here, whereas DanmakuFlameMaster's clear only wipes the drawn frame
     * and keeps the danmaku.
     */
    public void clear() {
        removeAllDanmakus(true);
    }

    public void release() {
        mStarted = false;
        mDanmakus = null;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        IDanmakus danmakus = mDanmakus;
        if (!mStarted || danmakus == null || mConfig == null) {
            return;
        }
        long now = getCurrentTime();
        mTimer.update(now);
        if (mCallback != null) {
            mCallback.updateTimer(mTimer);
        }
        Integer maxLines = mConfig.maximumLines.get(BaseDanmaku.TYPE_SCROLL_RL);
        long duration = (long) (DURATION * mConfig.scrollSpeedFactor);
        int line = 0;
        boolean pending = false;
        List<BaseDanmaku> items = danmakus.items();
        for (Iterator<BaseDanmaku> it = items.iterator(); it.hasNext(); ) {
            BaseDanmaku d = it.next();
            long elapsed = now - d.getTime();
            if (elapsed < 0) {
                pending = true;
                continue;
            }
            if (elapsed > duration) {
                continue;
            }
            mPaint.setTextSize(d.textSize * mConfig.scaleTextSize);
            mPaint.setColor(d.textColor);
            String text = String.valueOf(d.text);
            float textWidth = mPaint.measureText(text);
            float lineHeight = mPaint.getTextSize() + d.padding * 2 + mConfig.margin;
            float y;
            float x;
            if (d.type == BaseDanmaku.TYPE_FIX_TOP) {
                x = (getWidth() - textWidth) / 2;
                y = lineHeight;
            } else if (d.type == BaseDanmaku.TYPE_FIX_BOTTOM) {
                x = (getWidth() - textWidth) / 2;
                y = getHeight() - lineHeight / 2;
            } else {
                if (maxLines != null && maxLines > 0 && line >= maxLines) {
                    continue;
                }
                line++;
                x = getWidth() - (getWidth() + textWidth) * elapsed / duration;
                y = lineHeight * line;
            }
            // Fires on each frame in a danmaku's first 50 ms, so it may come more than once or not
            // at all; DanmakuFlameMaster reports each danmaku once.
            if (elapsed < 50 && mCallback != null) {
                mCallback.danmakuShown(d);
            }
            canvas.drawText(text, x, y, mPaint);
            pending = true;
        }
        if (mCallback != null) {
            mCallback.drawingFinished();
        }
        if (pending && !mPaused) {
            postInvalidateOnAnimation();
        }
    }
}
