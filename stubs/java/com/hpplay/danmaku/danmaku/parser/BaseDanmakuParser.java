// Stand-in for DanmakuFlameMaster (not served): yields the danmaku a view starts with.
package com.hpplay.danmaku.danmaku.parser;

import com.hpplay.danmaku.danmaku.model.IDanmakus;
import com.hpplay.danmaku.danmaku.model.IDisplayer;
import com.hpplay.danmaku.danmaku.model.android.DanmakuContext;

public abstract class BaseDanmakuParser {
    protected DanmakuContext mContext;
    private IDisplayer mDisp;

    protected abstract IDanmakus parse();

    public BaseDanmakuParser setConfig(DanmakuContext config) {
        mContext = config;
        return this;
    }

    public BaseDanmakuParser setDisplayer(IDisplayer disp) {
        mDisp = disp;
        return this;
    }

    public IDisplayer getDisplayer() {
        return mDisp;
    }

    /**
     * Parses anew on each call; DanmakuFlameMaster's parser keeps and returns its first result.
     */
    public IDanmakus getDanmakus() {
        return parse();
    }
}
