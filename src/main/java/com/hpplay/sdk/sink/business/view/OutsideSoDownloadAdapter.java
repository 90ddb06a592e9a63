/*
 * Bridges download callbacks to the progress view. Each callback posts its UI work to the progress
 * bar, so updates run on the UI thread whatever thread the download reports from.
 */
package com.hpplay.sdk.sink.business.view;

import com.hpplay.sdk.sink.api.IOutSideSoDownloadListener;
import com.hpplay.sdk.sink.util.SinkLog;

class OutsideSoDownloadAdapter implements IOutSideSoDownloadListener {
    final OutsideSoDownloadProgressView progressView;

    OutsideSoDownloadAdapter(OutsideSoDownloadProgressView progressView) {
        this.progressView = progressView;
    }

    @Override
    public void onDownloadUpdate(long downloaded, long total) {
        // A total of 0 is skipped to avoid division by zero. Multiplying before dividing keeps
        // precision; for example, 512 of 2048 gives 51200 / 2048 = 25.
        if (total != 0) {
            int progress = (int) (downloaded * 100 / total);
            progressView.mProgressBar.post(new ProgressUpdateTask(this, progress));
        }
    }

    @Override
    public void onDownloadResult(int result, int errorCode, String message) {
        SinkLog.i("OutsideSoDownloadProgressView", "onDownloadResult,result: " + result + " errorCode: " + errorCode);
        progressView.mProgressBar.post(new DownloadResultTask(this, result, message));
        // The result task runs first, and the view is released 3000 ms later, so the final state
        // stays visible for that long.
        progressView.mProgressBar.postDelayed(new HideProgressTask(this), 3000);
    }
}
