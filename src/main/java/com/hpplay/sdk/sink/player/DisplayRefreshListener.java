/*
 * Keeps a VideoVsyncTimer's refresh rate current. Once register is called, each change to the
 * default display makes the timer read its rate again, until unregister detaches the listener.
 * Adding or removing a display does nothing.
 */
package com.hpplay.sdk.sink.player;

import android.annotation.TargetApi;
import android.hardware.display.DisplayManager;
import android.view.Display;

/**
 * Re-reads the refresh rate of a VideoVsyncTimer whenever the default display changes, while
 * registered.
 */
@TargetApi(17)
final class DisplayRefreshListener implements DisplayManager.DisplayListener {
    private final VideoVsyncTimer timer;
    private final DisplayManager displayManager;

    DisplayRefreshListener(VideoVsyncTimer timer, DisplayManager displayManager) {
        this.timer = timer;
        this.displayManager = displayManager;
    }

    public void register() {
        // With a null handler, the callbacks arrive on the looper of the thread that registers.
        displayManager.registerDisplayListener(this, null);
    }

    public void unregister() {
        displayManager.unregisterDisplayListener(this);
    }

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }

    @Override
    public void onDisplayChanged(int displayId) {
        // Changes on any other display are ignored.
        if (displayId == Display.DEFAULT_DISPLAY) {
            timer.updateRefreshRate();
        }
    }
}
