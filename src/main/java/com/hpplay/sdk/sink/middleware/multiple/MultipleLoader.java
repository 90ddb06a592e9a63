/*
 * A singleton IMultipleLoader that forwards mirror, video, photo and audio loads, display updates
 * and touch events for a session to one shared MultiplePlayController. Mirror and video loads run
 * at once, while photo and audio loads wait until the holder has a nonzero size and push that size
 * to Utils.updateScreenWidth first. updateDisplay and dispatchTouchEvent use the controller as it
 * is, so a load call must come before them.
 */
package com.hpplay.sdk.sink.middleware.multiple;

import android.content.Context;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.business.multiple.MultiplePlayController;
import com.hpplay.sdk.sink.multiple.IMultipleLoader;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class MultipleLoader implements IMultipleLoader {
    private final String tag = "OutsideMultipleLoader";
    private static MultipleLoader instance;
    /**
     * Created by initLoader on the first load and then reused for every session until the
     * singleton is dropped.
     */
    MultiplePlayController loader;

    private MultipleLoader() {
    }

    public static synchronized MultipleLoader getInstance() {
        if (instance == null) {
            instance = new MultipleLoader();
        }
        return instance;
    }

    /**
     * Drops the singleton under the class lock; the controller goes with it and the next load
     * builds a new one.
     */
    public static void resetInstance() {
        synchronized (MultipleLoader.class) {
            instance = null;
        }
    }

    @Override
    public void loadMirror(String session, Context context, Surface surface, FrameLayout holder) {
        SinkLog.i(tag, "loadMirror " + session + "  " + surface);
        initLoader();
        loader.loadMirror(session, context, surface, holder);
    }

    @Override
    public void updateDisplay(String session, int width, int height) {
        // Requires a prior load call, since only initLoader creates the controller and this method
        // does not call it.
        loader.updateDisplay(session, width, height);
    }

    @Override
    public void loadVideo(String session, Context context, Surface surface, FrameLayout holder) {
        SinkLog.i(tag, "loadVideo " + session);
        initLoader();
        loader.loadVideo(session, context, surface, holder);
    }

    @Override
    public boolean dispatchTouchEvent(String session, MotionEvent event) {
        return loader.dispatchTouchEvent(session, event);
    }

    @Override
    public void loadPhoto(String session, Context context, FrameLayout holder) {
        SinkLog.i(tag, "loadPhoto " + session);
        // Deferred so the screen size is known before the controller lays out the photo.
        runWhenLaidOut(holder, new Runnable() {
            @Override
            public void run() {
                initLoader();
                loader.loadPhoto(session, context, holder);
            }
        });

    }

    @Override
    public void loadAudio(String session, Context context, FrameLayout holder) {
        SinkLog.i(tag, "loadAudio " + session);
        runWhenLaidOut(holder, new Runnable() {
            @Override
            public void run() {
                initLoader();
                loader.loadAudio(session, context, holder);
            }
        });
    }

    /**
     * Idempotent: later calls keep the existing controller.
     */
    public void initLoader() {
        if (loader == null) {
            loader = new MultiplePlayController();
        }
    }

    // Runs the task at once if the holder already has a size, otherwise after its next layout pass.
    private boolean runWhenLaidOut(FrameLayout holder, Runnable runnable) {
        // Returns true when the task ran now and false when it was queued on the layout listener.
        if (holder.getWidth() > 0 && holder.getHeight() > 0) {
            Utils.updateScreenWidth(holder.getWidth(), holder.getHeight());
            runnable.run();
            return true;
        } else {
            holder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so the task runs once even though layout
                    // passes repeat.
                    holder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Utils.updateScreenWidth(holder.getWidth(), holder.getHeight());
                    runnable.run();
                }
            });
            return false;
        }
    }

    public MultiplePlayController getLoader() {
        return loader;
    }

    /**
     * Same as resetInstance but without taking the class lock.
     */
    public static void clearInstance() {
        instance = null;
    }

}
