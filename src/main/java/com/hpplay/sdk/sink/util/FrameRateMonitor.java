/*
 * Choreographer callback that measures the gap between consecutive frames and keeps itself
 * registered.
 */
package com.hpplay.sdk.sink.util;

import android.view.Choreographer;

class FrameRateMonitor implements Choreographer.FrameCallback {

    /**
     * 上一帧绘制的时间
     */
    private long lastFrameTime = 0;
    final PerformanceMonitor owner;

    FrameRateMonitor(PerformanceMonitor monitor) {
        this.owner = monitor;
        this.lastFrameTime = 0L;
    }


    @Override
    public void doFrame(long currentFrameTimeNanos) {
        if (lastFrameTime == 0) {//记录第一帧绘制的时间
            lastFrameTime = currentFrameTimeNanos;
        } else {
            // Converts nanoseconds to milliseconds, then to whole 16 ms frames: a 50 ms gap gives
            // 50 / 16 = 3.
            int dropFrame = (int)((currentFrameTimeNanos - lastFrameTime) / 1000000 / 16);//计算丢帧数量
            lastFrameTime = currentFrameTimeNanos;
        }
        // A frame callback fires once per posting, so re-posting keeps it running every frame.
        Choreographer.getInstance().postFrameCallback(this);//中断之后又要注册回调
    }
}
