/*
 * Generates the ad's QR bitmap from the controller's click URL through DrawableUtils.createQRCode,
 * for QRADController's async load.
 */
package com.hpplay.sdk.sink.business.ads.controller;

import com.hpplay.sdk.sink.util.DrawableUtils;

import java.util.concurrent.Callable;

class QRBitmapCallable implements Callable {

    final QRADController controller;

    QRBitmapCallable(QRADController controller) {
        this.controller = controller;
    }

    @Override
    public Object call() {
        //获取二维码
        return DrawableUtils.createQRCode(
            controller.mEffectiveBean.clickUrl, 150, 7);
    }
}
