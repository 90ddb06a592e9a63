package com.hpplay.sdk.sink.multiple;

/**
 * Playback of one cast, by its key, driven by an outside player: the commands it is given and the
 * state it reports back.
 */
public interface IMultipleActiveControl {

    void start(String key) throws IllegalStateException;

    void pause(String key) throws IllegalStateException;

    void stop(String key, boolean forceStopConnect) throws IllegalStateException;

    void setDuration(String key, int duration);

    int getDuration(String key);

    void setCurrentPosition(String key, int currentPosition);

    int getCurrentPosition(String key);

    void setInfo(String key, int what, int extra);

    void setError(String key, int what, int extra);

    void complete(String key);

    void seekStart(String key, int position);

    void seekComplete(String key, int position);

    void updateVolume(String key);

    float getPlayerVolume(String key);

    void setPlayerVolume(String key, float leftVolume);
}
