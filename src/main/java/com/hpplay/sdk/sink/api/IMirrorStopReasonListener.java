/*
 * Callback given a numeric mirror stop reason with a message string.
 */
package com.hpplay.sdk.sink.api;

public interface IMirrorStopReasonListener {
    void onMirrorStopReason(int reason, String message);
}
