package com.hpplay.sdk.sink.ad;

/**
 * Set by an outside player to hear when an ad starts and stops.
 */
public interface IADStatusCallback {
    void onStart(ADBean bean);

    void onStop(ADBean bean);
}
