/*
 * Parses media assets for the current play info, then refreshes the music controller's UI with the
 * same play info.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.util.MediaAssetsParser;

class MediaAssetsRunnable implements Runnable {
    final PlayController playController;

    MediaAssetsRunnable(PlayController controller) {
        this.playController = controller;
    }

    public void run() {
        MediaAssetsParser.parserMediaAssets(this.playController.mActivity, this.playController.mPlayInfo);
        // Without a music controller the parse still runs; only the UI refresh is skipped.
        if (this.playController.mMusicController != null) {
            this.playController.mMusicController.updateMediaAssetsUI(this.playController.mPlayInfo);
        }
    }
}
