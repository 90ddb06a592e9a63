/*
 * Receives the QR bitmap job's result and either shows the prepared ad layout or reports an error
 * to the controller.
 */
package com.hpplay.sdk.sink.business.ads.controller;

import android.graphics.Bitmap;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hpplay.common.asyncmanager.AsyncCallableListener;

class QRBitmapResultListener implements AsyncCallableListener {

    final LinearLayout layout;
    final RelativeLayout.LayoutParams params;
    final QRADController controller;

    QRBitmapResultListener(QRADController controller, LinearLayout layout, RelativeLayout.LayoutParams params) {
        this.controller = controller;
        this.layout = layout;
        this.params = params;
    }

    @Override
    public void onCallResult(int status, Object result) {
        if (result != null) {
            //显示
            controller.qrBitmap = (Bitmap) result;
            controller.qrImageView.setImageBitmap(controller.qrBitmap);
            // The layout is attached only now, so the ad appears with its code already set, and
            // the start is reported after it.
            controller.addView(layout, params);
            controller.notifyStart();
            if (!controller.effectiveBean.alwaysShow) {
                // Auto-hide after duration, passed to postDelayed as milliseconds; alwaysShow ads
                // stay until released.
                controller.postDelayed(controller.delayedHide, controller.effectiveBean.duration);
            }
        } else {
            controller.notifyError();
        }
    }
}
