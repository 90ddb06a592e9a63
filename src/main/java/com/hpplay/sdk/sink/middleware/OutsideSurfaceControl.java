/*
 * Reports whether showing a surface image succeeded or failed by logging the key and passing it to
 * the matching UILife handler, with no checks on the key.
 */
package com.hpplay.sdk.sink.middleware;

import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.feature.ISurfaceViewActiveControl;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class OutsideSurfaceControl implements ISurfaceViewActiveControl {
    private final String TAG = "OutsideSurfaceControl";

    @Override
    public void showImageSuccess(String key) {
        SinkLog.i(TAG, "showImageSuccess " + key);
        UILife.getInstance().showSurfaceImageSuccess(key);
    }

    @Override
    public void showImageFailed(String key) {
        SinkLog.i(TAG, "showImageFailed " + key);
        UILife.getInstance().showSurfaceImageFailed(key);
    }
}
