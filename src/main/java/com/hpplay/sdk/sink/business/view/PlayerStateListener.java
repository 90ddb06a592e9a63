/*
 * Callbacks for player state codes, position against duration, start, stop and errors.
 */
package com.hpplay.sdk.sink.business.view;

public interface PlayerStateListener {
    void onStateChanged(int state);
    void onProgressUpdate(double currentPosition, int duration);
    void onStart();
    void onStop();
    void onError();
}
