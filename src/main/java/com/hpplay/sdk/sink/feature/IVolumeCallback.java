package com.hpplay.sdk.sink.feature;

/**
 * Lets the app own the volume, set with setOption(393281).
 */
public interface IVolumeCallback {
    int getCurrentVolume();

    int getMaxVolume();

    void setVolume(int volume);

    void raiseVolume();

    void reduceVolume();
}
