// Stand-in for DanmakuFlameMaster (not served): the drawing settings of a DanmakuView.
package com.hpplay.danmaku.danmaku.model.android;

import com.hpplay.danmaku.danmaku.model.BaseDanmaku;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class DanmakuContext {
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();
    public boolean duplicateMergingEnabled;
    public float scrollSpeedFactor = 1f;
    public float scaleTextSize = 1f;
    public int margin;
    public final Map<Integer, Integer> maximumLines = new HashMap<>();
    public final Map<Integer, Boolean> overlapping = new HashMap<>();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /**
     * Only the plain style is drawn; the style values are accepted for the callers' sake.
     */
    public DanmakuContext setDanmakuStyle(int style, float... values) {
        // Style and values are dropped here, whereas DanmakuFlameMaster's context hands them to
        // its displayer to draw strokes, shadows or projections.
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enable) {
        duplicateMergingEnabled = enable;
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> pairs) {
        maximumLines.clear();
        if (pairs != null) {
            maximumLines.putAll(pairs);
        }
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> pairs) {
        overlapping.clear();
        if (pairs != null) {
            overlapping.putAll(pairs);
        }
        return this;
    }

    public DanmakuContext setDanmakuMargin(int m) {
        margin = m;
        return this;
    }

    /**
     * Orders danmaku by their time.
     */
    public Comparator<BaseDanmaku> getBaseComparator() {
        return new Comparator<BaseDanmaku>() {
            @Override
            public int compare(BaseDanmaku a, BaseDanmaku b) {
                return Long.compare(a.getTime(), b.getTime());
            }
        };
    }
}
