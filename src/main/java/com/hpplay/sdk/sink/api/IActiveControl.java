package com.hpplay.sdk.sink.api;

/**
 * Player state reported back to the sender of the cast named by key. Obtained with getOption(65558)
 * by an app that plays casts itself.
 */
public interface IActiveControl {
    void start(String key) throws IllegalStateException;

    void pause(String key) throws IllegalStateException;

    void stop(String key, boolean forceStopConnect) throws IllegalStateException;

    void seekStart(String key, int position) throws IllegalStateException;

    void seekComplete(String key, int position) throws IllegalStateException;

    void setDuration(String key, int duration);

    void setCurrentPosition(String key, int position);

    void setInfo(String key, int info, int extra);

    void setError(String key, int what, int extra);

    void complete(String key);

    void updateVolume(String key);
}
