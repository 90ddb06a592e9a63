// Stand-in for DanmakuFlameMaster (not served): makes danmaku of the types the SDK shows.
package com.hpplay.danmaku.danmaku.model.android;

import com.hpplay.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

    /**
     * Null for a type this stand-in does not draw.
     */
    public BaseDanmaku createDanmaku(int type) {
        if (type != BaseDanmaku.TYPE_SCROLL_RL && type != BaseDanmaku.TYPE_FIX_TOP
                && type != BaseDanmaku.TYPE_FIX_BOTTOM) {
            return null;
        }
        return new BaseDanmaku(type);
    }
}
