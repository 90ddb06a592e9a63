/*
 * Creates and holds one MultiplePlayController that loads mirror, video, photo and audio casts
 * into a given container, and hands it to OutsideMultipleActiveControl through getPlayController.
 * The first load builds the controller. updateDisplay and dispatchTouchEvent use it without
 * creating it, so they expect a load to have run first. Mirror and video loads reach the
 * controller at once. Photo and audio loads wait until the container has a non-zero size, which
 * they pass to Utils before loading.
 */
package com.hpplay.sdk.sink.middleware.multiple;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.business.multiple.MultiplePlayController;
import com.hpplay.sdk.sink.multiple.IMultipleLoader;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class OutsideMultipleLoader implements IMultipleLoader {
    private final String TAG = "OutsideMultipleLoader";
    /**
     * Shared by every key; createPlayController builds it once per loader instance.
     */
    MultiplePlayController mPlayController;
    private static OutsideMultipleLoader sInstance;

    private OutsideMultipleLoader() {
    }

    public synchronized static OutsideMultipleLoader getInstance() {
        if (sInstance == null) {
            sInstance = new OutsideMultipleLoader();
        }
        return sInstance;
    }

    public static void release() {
        synchronized (OutsideMultipleLoader.class) {
            sInstance = null;
        }
    }

    @Override
    public void loadMirror(String key, Context context, Surface surface, FrameLayout container) {
        SinkLog.i(TAG, "loadMirror " + key + "  " + surface);
        createPlayController();
        mPlayController.loadMirror(key, context, surface, container);
    }

    @Override
    public void updateDisplay(String key, int rotation, int orientation) {
        // Needs a prior load to have created the controller; before that this field is null.
        mPlayController.updateDisplay(key, rotation, orientation);
    }

    @Override
    public void loadVideo(String key, Context context, Surface surface, FrameLayout container) {
        SinkLog.i(TAG, "loadVideo " + key);
        createPlayController();
        mPlayController.loadVideo(key, context, surface, container);
    }

    @Override
    public boolean dispatchTouchEvent(String key, MotionEvent event) {
        return mPlayController.dispatchTouchEvent(key, event);
    }

    @Override
    public void loadPhoto(String key, Context context, FrameLayout container) {
        SinkLog.i(TAG, "loadPhoto " + key);
        // The load may run later from a layout callback, so the runnable captures the key, context
        // and container.
        checkContainerSize(container, new Runnable() {
            @Override
            public void run() {
                createPlayController();
                mPlayController.loadPhoto(key, context, container);
            }
        });
    }

    @Override
    public void loadAudio(String key, Context context, FrameLayout container) {
        SinkLog.i(TAG, "loadAudio " + key);
        checkContainerSize(container, new Runnable() {
            @Override
            public void run() {
                SinkLog.i(TAG, "loadAudio run " + key);
                createPlayController();
                mPlayController.loadAudio(key, context, container);
            }
        });
    }

    public void createPlayController() {
        // Reuses an existing controller, so loads for different keys all go through the same one.
        if (mPlayController == null) {
            mPlayController = new MultiplePlayController();
        }
    }

    /**
     * Returns true when run executed at once and false when it was deferred; the callers here
     * ignore the result.
     */
    private boolean checkContainerSize(FrameLayout container, Runnable run) {
        if (container.getWidth() > 0 && container.getHeight() > 0) {
            Utils.updateScreenWidth(container.getWidth(), container.getHeight());
            run.run();
            return true;
        }
        // 容器尚未完成布局，等待布局完成后再执行
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                SinkLog.i(TAG, "checkContainerSize " + container);
                if (container != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    if (container.getWidth() > 0 && container.getHeight() > 0) {
                        Utils.updateScreenWidth(container.getWidth(), container.getHeight());
                        run.run();
                    }
                }
            }
        });
        return false;
    }

    public MultiplePlayController getPlayController() {
        return mPlayController;
    }

    /**
     * Like release but without the class lock; the current controller stays with the discarded
     * instance.
     */
    public static void releaseInstance() {
        sInstance = null;
    }
}
