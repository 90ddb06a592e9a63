/*
 * Runs when an ad load times out. While the owner's retryCount is below maxRetryCount it retries
 * the load; otherwise it stops loading, reports the load as failed and notifies the owner.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 广告加载超时,取消本次请求 back to player
 */
class VideoPatchTimeoutTask implements Runnable {
    final AdCloudManager owner;

    VideoPatchTimeoutTask(AdCloudManager videoPatchADRequest) {
        this.owner = videoPatchADRequest;
    }

    @Override
    public void run() {  // back to player
        if (owner.retryCount < owner.maxRetryCount) { //小于重试次数
            owner.retryLoad();
        } else { //超出重试次数,广告加载超时
            SinkLog.w("AD_VideoPatchADRequest", "load ad timeout");
            owner.stopLoading();
            owner.reportLoadResult(owner.requestInfo, false, "208015", 1);
            owner.notifyLoadFailed(owner.requestInfo);
        }
    }
}
