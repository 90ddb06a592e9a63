package com.hpplay.sdk.sink.feature;

public interface ICastReadyCallback {
    /**
     * @return the app's answer, whether the cast may go on
     */
    int onCastReady(CastReadyBean bean);
}
