/*
 * Repeating task posted by LoadingView that writes getNetSpeed's rate, such as 2.0KB/S, into
 * speedText and reposts itself every 1000 ms until stopSpeedUpdate removes it.
 */
package com.hpplay.sdk.sink.business.widget;

class NetSpeedUpdater implements Runnable {
    final LoadingView loadingView;

    NetSpeedUpdater(LoadingView loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    public void run() {
        if (this.loadingView.speedText != null && this.loadingView.speedInterval > 0) {
            this.loadingView.speedText.setText(this.loadingView.getNetSpeed(this.loadingView.speedInterval) + "KB/S");
        }
        this.loadingView.speedInterval = 1000;
        this.loadingView.postDelayed(this, this.loadingView.speedInterval);
    }
}
