/*
 * Runs when a photo download passes its time limit. If the listener has not already settled the
 * attempt, it marks the attempt done, releases the async job and shows the failure tip on the
 * owner's current layout.
 */
package com.hpplay.sdk.sink.store;

import com.hpplay.common.asyncmanager.AsyncManager;

class PhotoTimeoutTask implements Runnable {
    final PhotoDownloader owner;

    PhotoTimeoutTask(PhotoDownloader owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.timedOut) {
            owner.timedOut = true;
            AsyncManager.getInstance().releaseTask(owner.downloadJob);
            if (owner.frameLayout != null) {
                owner.showDownloadStatus(PhotoDownloader.STATUS_FAILED, owner.frameLayout);
            }
        }
    }
}
