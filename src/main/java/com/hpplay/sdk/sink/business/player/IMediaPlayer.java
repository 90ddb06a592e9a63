package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.api.IReverseControl;

/**
 * What the controller views drive: the reverse-control calls (start, pause, stop, seek, position,
 * duration) plus the state they show.
 */
public interface IMediaPlayer extends IReverseControl {
    boolean isPlaying();

    int getBufferPercentage();

    boolean canPause();

    boolean canSeek();
}
