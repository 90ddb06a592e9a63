package com.hpplay.sdk.sink.api;

/**
 * Commands from the sender to the player of one cast.
 */
public interface IReverseControl {
    boolean start() throws IllegalStateException;

    boolean pause() throws IllegalStateException;

    boolean stop() throws IllegalStateException;

    int getDuration();

    int getCurrentPosition();

    void seekTo(int msec) throws IllegalStateException;
}
