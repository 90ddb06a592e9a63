/*
 * Show and dismiss notices, each with key, outcome flag and url.
 */
package com.hpplay.sdk.sink.feature;

public interface ISurfaceViewShowCallback {
    void onShowSurfaceView(String key, boolean isShow, String url);

    void onDismissSurfaceView(String key, boolean isDismiss, String url);
}
