/*
 * When the VIP or creative page is destroyed, removes it from the parent's container and clears
 * the reference so keys use the skip mappings again. Then it releases the parent if a VIP refresh
 * was notified, or resumes the paused video ad otherwise.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import com.hpplay.sdk.sink.business.view.DestroyListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class VipAuthViewListener implements DestroyListener {
    final VideoPatchADProcessor parent;

    VipAuthViewListener(VideoPatchADProcessor p) {
        parent = p;
    }

    @Override
    public void onDestroy() {
        parent.container.removeView(parent.vipAuthView);
        parent.vipAuthView = null;
        SinkLog.i("AD_ProcessVideoPatchAD", "onDestroy isNotify:" + parent.notifiedRefresh);
        if (parent.notifiedRefresh) {
            parent.release(); // 这里的release会取消后台的广告请求
        } else {
            parent.resume();
        }
    }
}
