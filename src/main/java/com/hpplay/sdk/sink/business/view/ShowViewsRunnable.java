package com.hpplay.sdk.sink.business.view;

import android.view.View;

/**
 * Re-enables the two views after a switch and gives focus to the second one.
 */
class ShowViewsRunnable implements Runnable {
    final PreemptDeviceManagerView deviceView;
    final View firstView;
    final View secondView;

    ShowViewsRunnable(PreemptDeviceManagerView preemptDeviceManagerView, View view, View view2) {
        this.deviceView = preemptDeviceManagerView;
        this.firstView = view;
        this.secondView = view2;
    }

    @Override
    public void run() {
        // The views are made visible only in edit mode (MODEL_EDIT). Focusability and focus are
        // restored in every case.
        if (this.deviceView.currentMode == PreemptDeviceManagerView.MODEL_EDIT) {
            this.firstView.setVisibility(View.VISIBLE);
            this.secondView.setVisibility(View.VISIBLE);
        }
        this.deviceView.makeBtnFocusable(new View[]{this.firstView, this.secondView}, true);
        this.secondView.requestFocus();
    }
}
