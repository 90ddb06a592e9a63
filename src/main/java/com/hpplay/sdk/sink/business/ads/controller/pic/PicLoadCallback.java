/*
 * Handles the first attempt to load a picture ad. Success shows the ad with the stored flag.
 * Failure starts one more load of the same URL, cached but without retry, which PicRetryCallback
 * handles.
 */
package com.hpplay.sdk.sink.business.ads.controller.pic;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoadListener;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader2;

class PicLoadCallback implements ImageLoadListener {
    final PicADController controller;
    /**
     * Carries loadImage's skipCountdown flag on to showAD.
     */
    final boolean showOnSuccess;

    PicLoadCallback(PicADController controller, boolean showOnSuccess) {
        this.controller = controller;
        this.showOnSuccess = showOnSuccess;
    }

    @Override
    public void onSuccess() {
        this.controller.showAD(this.showOnSuccess);
    }

    @Override
    public void onError() {
        SinkLog.i(this.controller.logTag, "showAD ,network request");
        ImageLoader2.with(this.controller.context).load(this.controller.effectiveBean.sourceUrl).withCache().into(this.controller.imageView, new PicRetryCallback(this));
    }
}
