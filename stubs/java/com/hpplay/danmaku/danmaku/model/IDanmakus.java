// Stand-in for DanmakuFlameMaster (not served): a collection of danmaku.
package com.hpplay.danmaku.danmaku.model;

import java.util.List;

public interface IDanmakus {
    void addItem(BaseDanmaku item);

    void clear();

    List<BaseDanmaku> items();
}
