package com.hpplay.sdk.sink.core;

import java.util.Timer;

/**
 * Process-wide holder of the SDK core's timers; released with the daemon, which cancels them.
 */
public class CoreTimerManager {
    private static CoreTimerManager instance;
    private final Timer timer = new Timer("CoreTimer", true);

    public static synchronized CoreTimerManager getInstance() {
        if (instance == null) {
            instance = new CoreTimerManager();
        }
        return instance;
    }

    public Timer getTimer() {
        return timer;
    }

    public static synchronized void releaseInstance() {
        if (instance != null) {
            instance.timer.cancel();
            instance = null;
        }
    }
}
