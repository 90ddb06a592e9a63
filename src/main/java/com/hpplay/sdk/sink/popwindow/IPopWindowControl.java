package com.hpplay.sdk.sink.popwindow;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Shows a mirror in a small window that the host app holds in parentView.
 */
public interface IPopWindowControl {

    void loadMirror(String session, Context context, FrameLayout parentView);

    void stopMirror(String session, Context context, FrameLayout parentView);

    void updateSize(int width, int height);
}
