// Stand-in for DanmakuFlameMaster (not served): the play clock of a DanmakuView, in ms.
package com.hpplay.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;

    public long update(long curr) {
        long last = currMillisecond;
        currMillisecond = curr;
        return curr - last;
    }
}
