package com.hpplay.sdk.sink.multiple;

import android.content.Context;
import android.view.MotionEvent;
import android.view.Surface;
import android.widget.FrameLayout;

/**
 * Loads each cast of a multi-screen session, by its key, into a container that the host app
 * gives.
 */
public interface IMultipleLoader {

    void loadMirror(String key, Context context, Surface surface, FrameLayout container);

    void updateDisplay(String key, int rotation, int orientation);

    void loadVideo(String key, Context context, Surface surface, FrameLayout container);

    boolean dispatchTouchEvent(String key, MotionEvent event);

    void loadPhoto(String key, Context context, FrameLayout container);

    void loadAudio(String key, Context context, FrameLayout container);
}
