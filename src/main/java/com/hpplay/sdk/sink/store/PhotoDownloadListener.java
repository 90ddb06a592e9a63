package com.hpplay.sdk.sink.store;

import android.widget.FrameLayout;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Receives the download result on the main thread and shows success or failure once.
 */
class PhotoDownloadListener extends AsyncFileRequestListener {
    final String url;
    final FrameLayout frameLayout;
    final PhotoDownloader owner;

    PhotoDownloadListener(PhotoDownloader owner, String url, FrameLayout frameLayout) {
        this.owner = owner;
        this.url = url;
        this.frameLayout = frameLayout;
    }

    @Override
    public void onDownloadFinish(AsyncFileParameter value) {
        // Ignores results for a different URL, without claiming the timedOut flag.
        if (value != null && value.in != null && !url.equalsIgnoreCase(value.in.fileUrl)) {
            SinkLog.w("TIP_PhotoFileSave", "onDownloadFinish,photo url is not the same");
            return;
        }
        if (owner.timedOut) {
            SinkLog.w("TIP_PhotoFileSave", "onDownloadFinish,time out");
            return;
        }
        // Claiming the flag here stops the pending timeout task from also reporting failure.
        owner.timedOut = true;
        if (value != null && value.out != null) {
            SinkLog.i("TIP_PhotoFileSave", "onDownloadFinish, resultType: " + value.out.resultType);
            // Only result type 8 counts as success; everything else, including a null result,
            // shows failure.
            if (value.out.resultType == 8) {
                owner.showDownloadStatus(PhotoDownloader.STATUS_OK, frameLayout);
                return;
            }
        }
        owner.showDownloadStatus(PhotoDownloader.STATUS_FAILED, frameLayout);
    }
}
