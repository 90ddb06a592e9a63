/*
 * Holds the duration and timestamps shared by seek-step subclasses; startSeek stamps the current
 * time and resets the previous-seek timestamp to -1.
 */
package com.hpplay.sdk.sink.business.player;

public abstract class AbsSeekCalculator {
    protected int mDuration;
    protected long mStartTimestamp = -1;
    protected long mPreSeekTimestamp = -1;

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void startSeek() {
        mStartTimestamp = System.currentTimeMillis();
        mPreSeekTimestamp = -1;
    }

    public abstract int getSeekStep();
}
