package com.hpplay.sdk.sink.playercontrol;

/**
 * Control of the current playback, handed to the host app. Calls return -1 (state 0 for
 * getPlayerState) when nothing is playing that they can act on.
 */
public interface IPlayerActiveControl {

    PlayInfo getPlayInfo();

    int setRate(float rate);

    float getRate();

    int start();

    int pause();

    int seekTo(int sec);

    int stop();

    int updateVolume();

    int getCurrentPosition();

    int getDuration();

    int getPlayerState();
}
