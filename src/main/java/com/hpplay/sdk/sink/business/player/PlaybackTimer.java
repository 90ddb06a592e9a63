/*
 * Base timer keeping start and stop times in milliseconds, with -1 meaning unset. start records
 * the current time and clears the stop time; subclasses compute the elapsed time.
 */
package com.hpplay.sdk.sink.business.player;

public abstract class PlaybackTimer {
    protected long startTimeMillis = -1;
    protected long stopTimeMillis = -1;
    protected int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void start() {
        startTimeMillis = System.currentTimeMillis();
        stopTimeMillis = -1;
    }

    public abstract int getElapsedTime();
}
