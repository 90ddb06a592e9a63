/*
 * Releases the progress view; OutsideSoDownloadAdapter posts it 3000 ms after each download
 * result.
 */
package com.hpplay.sdk.sink.business.view;

class HideProgressTask implements Runnable {
    final OutsideSoDownloadAdapter listener;

    HideProgressTask(OutsideSoDownloadAdapter osa) {
        listener = osa;
    }

    @Override
    public void run() {
        listener.progressView.release();
    }
}
