/*
 * Forwards pop-window mirroring requests to the shared PopBusinessEntity singleton and logs each
 * one. The controller is itself a lazily created singleton. loadMirror passes the session, context
 * and parent layout straight through, and stopMirror only logs. updateSize first records the new
 * screen dimensions in Utils and then asks the entity to refresh its display, so the refresh runs
 * after the stored size has changed.
 */
package com.hpplay.sdk.sink.middleware.popwindow;

import android.content.Context;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.business.PopBusinessEntity;
import com.hpplay.sdk.sink.popwindow.IPopWindowControl;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class OutsidePopController implements IPopWindowControl {
    private final String TAG = "OutsideMultipleLoader";
    private static OutsidePopController sInstance;

    private OutsidePopController() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized OutsidePopController getInstance() {
        if (sInstance == null) {
            sInstance = new OutsidePopController();
        }
        return sInstance;
    }

    /**
     * Clears the singleton under the class lock; the next getInstance builds a fresh controller.
     */
    public static void release() {
        synchronized (OutsidePopController.class) {
            sInstance = null;
        }
    }

    @Override
    public void loadMirror(String session, Context context, FrameLayout parentView) {
        SinkLog.i(TAG, "loadMirror " + session);
        PopBusinessEntity.getInstance().loadMirror(session, context, parentView);
    }

    @Override
    public void stopMirror(String session, Context context, FrameLayout parentView) {
        SinkLog.i(TAG, "stopMirror " + session);
    }

    @Override
    public void updateSize(int width, int height) {
        SinkLog.i(TAG, "updateSize width:" + width + ", height:" + height);
        Utils.updateScreenWidth(width, height);
        PopBusinessEntity.getInstance().updateDisplay();
    }

    /**
     * Clears the same field as release, but without taking the class lock.
     */
    public static void releaseInstance() {
        sInstance = null;
    }
}
