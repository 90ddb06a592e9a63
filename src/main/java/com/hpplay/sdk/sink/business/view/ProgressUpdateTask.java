/*
 * Applies a percentage from OutsideSoDownloadAdapter to the bar and its label, so 25 shows "25%".
 * The adapter posts it to the bar, so it runs on the UI thread.
 */
package com.hpplay.sdk.sink.business.view;

class ProgressUpdateTask implements Runnable {
    final OutsideSoDownloadAdapter listener;
    final int progress;

    ProgressUpdateTask(OutsideSoDownloadAdapter osa, int p) {
        listener = osa;
        progress = p;
    }

    @Override
    public void run() {
        listener.progressView.mProgressBar.setProgress(progress);
        listener.progressView.mProgressText.setText(progress + "%");
    }
}
