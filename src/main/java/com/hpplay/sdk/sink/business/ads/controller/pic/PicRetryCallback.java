/*
 * Handles the second load attempt for a picture ad. Success shows it as usual. Failure clears the
 * show stamp so the end event carries -1, then reports the error and ends the ad.
 */
package com.hpplay.sdk.sink.business.ads.controller.pic;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoadListener;

class PicRetryCallback implements ImageLoadListener {
    final PicLoadCallback parent;

    PicRetryCallback(PicLoadCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess() {
        this.parent.controller.showAD(this.parent.showOnSuccess);
    }

    @Override
    public void onError() {
        SinkLog.i(this.parent.controller.logTag, "showAD onError url " + this.parent.controller.effectiveBean.sourceUrl);
        this.parent.controller.showStartTime = -1L;
        this.parent.controller.notifyError();
    }
}
