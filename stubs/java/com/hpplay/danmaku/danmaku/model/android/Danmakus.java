// Stand-in for DanmakuFlameMaster (not served): danmaku kept sorted by the given comparator.
package com.hpplay.danmaku.danmaku.model.android;

import com.hpplay.danmaku.danmaku.model.BaseDanmaku;
import com.hpplay.danmaku.danmaku.model.IDanmakus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Danmakus implements IDanmakus {
    private final List<BaseDanmaku> items = new ArrayList<>();
    private final Comparator<BaseDanmaku> comparator;
    private final boolean duplicateMergingEnabled;

    /**
     * sortType is ignored here; DanmakuFlameMaster uses it to choose how the items are ordered and
     * held.
     */
    public Danmakus(int sortType, boolean duplicateMergingEnabled, Comparator<BaseDanmaku> comparator) {
        this.duplicateMergingEnabled = duplicateMergingEnabled;
        this.comparator = comparator;
    }

    @Override
    public synchronized void addItem(BaseDanmaku item) {
        if (duplicateMergingEnabled) {
            for (BaseDanmaku d : items) {
                if (d.getTime() == item.getTime() && String.valueOf(d.text).equals(String.valueOf(item.text))) {
                    return;
                }
            }
        }
        items.add(item);
        if (comparator != null) {
            Collections.sort(items, comparator);
        }
    }

    @Override
    public synchronized void clear() {
        items.clear();
    }

    @Override
    public synchronized List<BaseDanmaku> items() {
        return new ArrayList<>(items);
    }
}
