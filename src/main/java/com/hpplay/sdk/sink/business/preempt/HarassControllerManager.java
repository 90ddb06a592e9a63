/*
 * Keeps one shared HarassController in a lazily created, process-wide singleton, so separate
 * callers can set and read the same controller.
 */
package com.hpplay.sdk.sink.business.preempt;

import com.hpplay.sdk.sink.business.controller.HarassController;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class HarassControllerManager {
    /**
     * volatile makes the double-checked lock in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile HarassControllerManager sInstance;
    private HarassController mHarassController;
    private final String TAG;

    private HarassControllerManager() {
        TAG = "PT_HarassControllerManager";
    }

    public static HarassControllerManager getInstance() {
        if (sInstance == null) {
            synchronized (HarassControllerManager.class) {
                if (sInstance == null) {
                    sInstance = new HarassControllerManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Replaces any earlier controller, and a null argument clears it.
     */
    public void setHarassController(HarassController harassController) {
        SinkLog.i(TAG, "setHarassController," + harassController);
        mHarassController = harassController;
    }

    public HarassController getHarassController() {
        return mHarassController;
    }
}
