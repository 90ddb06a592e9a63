/*
 * Callback interface with argument-free notices for playback start and stop.
 */
package com.hpplay.sdk.sink.business.player;

public interface PlaybackStateCallback {

    void onStart();

    void onStop();
}
