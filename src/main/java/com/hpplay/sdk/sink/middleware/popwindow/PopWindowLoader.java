/*
 * A singleton IPopWindowControl that hands mirror loads to PopBusinessManager and pushes size
 * changes to it after updating Utils. stopMirror only logs and stops nothing.
 */
package com.hpplay.sdk.sink.middleware.popwindow;

import android.content.Context;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.business.PopBusinessManager;
import com.hpplay.sdk.sink.popwindow.IPopWindowControl;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class PopWindowLoader implements IPopWindowControl {
    private final String tag = "OutsideMultipleLoader";
    private static PopWindowLoader instance;

    private PopWindowLoader() {
    }

    public static synchronized PopWindowLoader getInstance() {
        if (instance == null) {
            instance = new PopWindowLoader();
        }
        return instance;
    }

    public static void resetInstance() {
        synchronized (PopWindowLoader.class) {
            instance = null;
        }
    }

    @Override
    public void loadMirror(String session, Context context, FrameLayout holder) {
        SinkLog.i(tag, "loadMirror " + session);
        PopBusinessManager.getInstance().loadMirror(session, context, holder);
    }

    @Override
    public void stopMirror(String session, Context context, FrameLayout holder) {
        SinkLog.i(tag, "stopMirror " + session);
    }

    /**
     * Order matters: the new size is stored through Utils.updateScreenWidth before
     * PopBusinessManager is asked to update its display.
     */
    public void updateSize(int width, int height) {
        SinkLog.i(tag, "updateSize width:" + width + ", height:" + height);
        Utils.updateScreenWidth(width, height);
        PopBusinessManager.getInstance().updateDisplay();
    }

    /**
     * Same as resetInstance but without taking the class lock; the next getInstance builds a new
     * loader.
     */
    public static void clearInstance() {
        instance = null;
    }
}
