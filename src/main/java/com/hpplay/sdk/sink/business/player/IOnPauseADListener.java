/*
 * Callback notified when a pause advertisement starts and when it stops.
 */
package com.hpplay.sdk.sink.business.player;

public interface IOnPauseADListener {
    void onPauseADStart();

    void onPauseADStop();
}
