package com.hpplay.sdk.sink.multiple;

/**
 * Set by the host app to play a cast, by its key, in its own player.
 */
public interface IMultipleReverseControl {

    boolean start(String key) throws IllegalStateException;

    boolean pause(String key) throws IllegalStateException;

    boolean stop(String key) throws IllegalStateException;

    int getDuration(String key);

    int getCurrentPosition(String key);

    void seekTo(String key, int msec) throws IllegalStateException;

    void setVolume(String key, int volume);

    void raiseVolume(String key);

    void lowerVolume(String key);
}
