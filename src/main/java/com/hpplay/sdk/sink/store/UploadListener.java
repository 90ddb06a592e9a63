/*
 * Completion callback for one report upload: success deletes the saved entry, and failure leaves
 * it for the next cache scan.
 */
package com.hpplay.sdk.sink.store;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class UploadListener implements AsyncHttpRequestListener {

    final ReportCache owner;
    final String eventKey;

    UploadListener(ReportCache owner, String eventKey) {
        this.owner = owner;
        this.eventKey = eventKey;
    }


    @Override
    public void onRequestResult(AsyncHttpParameter httpParameter) {
        if (httpParameter.out != null && httpParameter.out.resultType == 0) {
            // 上报成功删除本地缓存
            ReportCache.removeCache(owner, eventKey);
        } else {
            SinkLog.i("SinkDataCache", "upload fail :" + eventKey);
        }
        // The permit is released on success and on failure alike. Otherwise each failed upload
        // would permanently take one of the 10 concurrent slots.
        owner.uploadPermits.release();
        // 网络请求回调慢，有可能上报数据全部返回时，缓存数据还没有准备完成，这里查询一下，把等待的任务执行一下
        // 这里的方法一定要最后执行
        owner.drainPending();
    }
}
