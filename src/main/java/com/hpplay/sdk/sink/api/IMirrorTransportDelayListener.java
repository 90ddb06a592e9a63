/*
 * Callback handed a raw byte array of mirror transport delay data.
 */
package com.hpplay.sdk.sink.api;

public interface IMirrorTransportDelayListener {
    void onMirrorTransportDelayCallback(byte[] data);
}
