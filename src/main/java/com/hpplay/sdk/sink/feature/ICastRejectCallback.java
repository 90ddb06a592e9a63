/*
 * Receives each refused cast with its CastRejectBean reject type.
 */
package com.hpplay.sdk.sink.feature;

public interface ICastRejectCallback {
    void onCastRejected(CastRejectBean bean);
}
