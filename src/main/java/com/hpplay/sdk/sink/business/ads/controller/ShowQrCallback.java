/*
 * Image-load listener that shows the controller's QR image view whether the load succeeds or
 * fails, and never touches the title view.
 */
package com.hpplay.sdk.sink.business.ads.controller;

import android.view.View;

import com.hpplay.sdk.sink.util.imageproxy.ImageLoadListener;

class ShowQrCallback implements ImageLoadListener {
    final QRADController controller;

    ShowQrCallback(QRADController controller) {
        this.controller = controller;
    }

    @Override
    public void onSuccess() {
        controller.qrImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError() {
        controller.qrImageView.setVisibility(View.VISIBLE);
    }
}
