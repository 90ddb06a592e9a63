package com.hpplay.sdk.sink.bean;

/**
 * When a directional-publish IP last joined, and how long (ms) it stays recorded after that.
 */
public class JoinTime {
    private long currentTime;
    private final long duration;

    public JoinTime(long currentTime, long duration) {
        this.currentTime = currentTime;
        this.duration = duration;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public long getDuration() {
        return duration;
    }
}
