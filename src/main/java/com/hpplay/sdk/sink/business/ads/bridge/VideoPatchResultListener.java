/*
 * Receives each item chosen by the patch handler and shows it through the parent's dispatcher; if
 * the dispatcher refuses it, the main video starts through playVideo(1000).
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.ads.bridge.front.ADResultCallback;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class VideoPatchResultListener implements ADResultCallback {
    final VideoPatchADProcessor parent;

    VideoPatchResultListener(VideoPatchADProcessor p) {
        parent = p;
    }

    @Override
    public void onResult(ADBean.DataBean data) {
        // After the parent's release the dispatcher is null, so the item is dropped and no end is
        // reported.
        if (parent.adDispatcher == null) {
            SinkLog.w("AD_ProcessVideoPatchAD", "invalid ad dispatcher 1, this should be released");
        } else {
            if (!parent.adDispatcher.showAD(data)) {
                SinkLog.i("AD_ProcessVideoPatchAD", "requestAD has no valid ad");
                parent.playVideo(1000);
            }
        }
    }
}
