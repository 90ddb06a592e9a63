/*
 * Image-load listener that shows the controller's QR image view and, if it exists, its title view,
 * on both success and failure, so a failed load never leaves them hidden.
 */
package com.hpplay.sdk.sink.business.ads.controller;

import android.view.View;

import com.hpplay.sdk.sink.util.imageproxy.ImageLoadListener;

class ShowQrAndBackgroundCallback implements ImageLoadListener {
    final QRADController controller;

    ShowQrAndBackgroundCallback(QRADController controller) {
        this.controller = controller;
    }

    @Override
    public void onSuccess() {
        controller.qrImageView.setVisibility(View.VISIBLE);

        // titleView is optional and checked for null, while qrImageView is used directly.
        if (controller.titleView != null)
            controller.titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError() {
        controller.qrImageView.setVisibility(View.VISIBLE);

        if (controller.titleView != null)
            controller.titleView.setVisibility(View.VISIBLE);
    }
}
