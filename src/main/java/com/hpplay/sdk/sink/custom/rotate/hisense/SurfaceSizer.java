package com.hpplay.sdk.sink.custom.rotate.hisense;

import android.view.SurfaceHolder;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.lang.reflect.Method;

/**
 * Sets the surface mode of the Hisense rotating screen (horizontal and vertical mode). Only the
 * vendor's surface holder has that call, so elsewhere the surface is left as it is.
 */
class SurfaceSizer {
    private static final String TAG = "SurfaceSizer";

    static void configure(SurfaceHolder holder, int horizontalMode, int verticalMode) {
        if (holder == null) {
            return;
        }
        try {
            Method method = holder.getClass().getMethod("setSurfaceMode", int.class, int.class);
            method.invoke(holder, horizontalMode, verticalMode);
        } catch (NoSuchMethodException e) {
            SinkLog.i(TAG, "configure, no surface mode on " + holder.getClass().getName());
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }
}
