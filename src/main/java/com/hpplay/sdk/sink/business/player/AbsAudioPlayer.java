/*
 * Audio-player contract layered on IMediaPlayer, adding a music-controller hook, started and
 * prepared queries, and a two-flag stop.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.business.controller.MusicPlayController;

public abstract class AbsAudioPlayer implements IMediaPlayer {

    public abstract void setMusicController(MusicPlayController musicPlayController);

    public abstract boolean isStarted();

    public abstract boolean isPrepared();

    public abstract void stopPlayer(boolean cleanUrl, boolean cleanMusicInfo);
}
