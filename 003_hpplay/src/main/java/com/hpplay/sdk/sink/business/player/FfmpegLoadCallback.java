/*
 * Turns a native library load event into a ResultCallback answer. It checks again whether the
 * ffmpeg library is available, then reports true when it is missing and false when it is present.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.loader.LoadCallback;
import com.hpplay.sdk.sink.loader.NativeLibLoader;
import com.hpplay.sdk.sink.loader.ResultCallback;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class FfmpegLoadCallback implements LoadCallback {

    final AbsPlayerView playerView;
    final ResultCallback resultCallback;

    FfmpegLoadCallback(AbsPlayerView playerView, ResultCallback resultCallback) {
        this.playerView = playerView;
        this.resultCallback = resultCallback;
    }

    @Override
    public void load(boolean isLibAvailable) {
        // If resultCallback is null, neither branch reports anything.
        if (!NativeLibLoader.isFfmpegAvailable(playerView.mContext)) {
            SinkLog.i(AbsPlayerView.TAG, "isNeedDownFfmpeg return true");
            if (resultCallback != null) {
                resultCallback.result(true);
            }
        } else {
            if (resultCallback != null) {
                resultCallback.result(false);
            }
        }
    }

}
