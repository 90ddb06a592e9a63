/*
 * Repeating task posted by LoadingView that invalidates the spinner so it redraws, first after 500
 * ms from startSpinner and then every 100 ms until stopSpinner removes it.
 */
package com.hpplay.sdk.sink.business.widget;

class SpinnerRefresher implements Runnable {
    final LoadingView loadingView;

    SpinnerRefresher(LoadingView loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    public void run() {
        if (this.loadingView.spinnerView != null) {
            this.loadingView.spinnerView.invalidate();
        }
        this.loadingView.spinnerInterval = 100;
        this.loadingView.postDelayed(this, this.loadingView.spinnerInterval);
    }
}
