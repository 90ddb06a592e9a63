/*
 * Passes the result of the requestRes HTTP call to ResPositionManager.handleResResult, the same
 * handler VipResListener uses.
 */
package com.hpplay.sdk.sink.resource;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;

class ResPositionListener implements AsyncHttpRequestListener {
    final ResPositionManager manager;

    ResPositionListener(ResPositionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter asyncParameter) {
        manager.handleResResult(asyncParameter);

    }
}
