/*
 * Stores an MD5 digest of the reported data once the request finishes, by hashing md5Source into
 * the install app list preference.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.store.SinkPreferences;

class Md5SaveListener implements AsyncHttpRequestListener {
    final CloudDataReporter owner;
    final String md5Source;

    Md5SaveListener(CloudDataReporter owner, String md5Source) {
        this.owner = owner;
        this.md5Source = md5Source;
    }

    /**
     * The result is never inspected, so a failed or cancelled request still saves the digest.
     */
    @Override
    public void onRequestResult(AsyncHttpParameter parameter) {
        // 请求结束后保存数据的 md5
        SinkPreferences.setInstallAppList(EncryptUtil.md5EncryData(md5Source));
    }
}
