/*
 * Every method takes the cast's key first, so one implementation can follow several casts at once.
 * Positions, codes and extras arrive as plain ints.
 */
package com.hpplay.sdk.sink.feature;

/**
 * Player events of the cast named by key, set with setOption(393473).
 */
public interface IMediaPlayerCallback {
    void onStart(String key);

    void onStop(String key, int position);

    void onSeekTo(String key, int from, int to);

    void onSeekComplete(String key, int position);

    void onStartBuffering(String key, int extra);

    void onStopBuffering(String key, int extra);

    void onInfo(String key, int playerType, int what, int extra);

    void onError(String key, int playerType, int what, int extra);

    void onVideoSizeChange(String key, PlayInfo playInfo);
}
