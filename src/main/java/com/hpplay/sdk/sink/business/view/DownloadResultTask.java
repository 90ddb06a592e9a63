/*
 * Posted to the progress bar's UI thread when a download reports its result. A result of 1 forces
 * the bar and label to 100%, and any non-empty message replaces the result text whatever the
 * result code is.
 */
package com.hpplay.sdk.sink.business.view;

import android.text.TextUtils;

class DownloadResultTask implements Runnable {
    final OutsideSoDownloadAdapter listener;
    final int result;
    final String message;

    DownloadResultTask(OutsideSoDownloadAdapter osa, int r, String msg) {
        listener = osa;
        result = r;
        message = msg;
    }

    @Override
    public void run() {
        if (result == 1) {
            listener.progressView.mProgressBar.setProgress(100);
            listener.progressView.mProgressText.setText("100%");
        }
        if (!TextUtils.isEmpty(message)) {
            listener.progressView.mResText.setText(message);
        }
    }
}
