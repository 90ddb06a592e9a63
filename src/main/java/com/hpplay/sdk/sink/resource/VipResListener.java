/*
 * Passes the result of the requestVipRes HTTP call to ResPositionManager.handleResResult, so VIP
 * entries land in the same map.
 */
package com.hpplay.sdk.sink.resource;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;

class VipResListener implements AsyncHttpRequestListener {
    final ResPositionManager manager;

    VipResListener(ResPositionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter asyncParameter) {
        manager.handleResResult(asyncParameter);

    }
}
