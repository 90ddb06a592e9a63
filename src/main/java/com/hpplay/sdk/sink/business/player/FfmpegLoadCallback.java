/*
 * Answers a load request by checking whether the ffmpeg library is present and telling the result
 * callback whether a download is needed.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.loader.NativeLibLoader;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class FfmpegLoadCallback implements NativeLibLoader.LoadCallback {
    final NativeLibLoader.ResultCallback listener;
    final AbsPlayerView playerView;

    FfmpegLoadCallback(AbsPlayerView absPlayerView, NativeLibLoader.ResultCallback resultCallback) {
        playerView = absPlayerView;
        listener = resultCallback;
    }

    @Override
    public void load(boolean isHideLoadUI) {
        if (NativeLibLoader.isFfmpegExists(playerView.mContext)) {
            if (listener != null) {
                // Passing false means no download is needed, and true (below) means ffmpeg is
                // missing; with a null callback the call only logs.
                listener.result(false);
            }
            return;
        }
        SinkLog.i(AbsPlayerView.TAG, "isNeedDownFfmpeg return true");
        if (listener != null) {
            listener.result(true);
        }
    }
}
