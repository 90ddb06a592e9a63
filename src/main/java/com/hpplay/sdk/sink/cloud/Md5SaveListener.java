/*
 * Callback for the app-list upload request that stores the MD5 digest of the uploaded list text in
 * preferences. It does not look at the request result, so the digest is saved on every callback.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.store.PreferenceStore;

/**
 * 保存文本MD5加密后的值
 */
class Md5SaveListener implements AsyncHttpRequestListener {
    final CloudDataReport reporter;
    final String data;

    Md5SaveListener(CloudDataReport cloudDataReport, String installAppList) {
        reporter = cloudDataReport;
        data = installAppList;
    }

    public void onRequestResult(AsyncHttpParameter parameter) {
        PreferenceStore.setInstallAppList(EncryptUtil.md5EncryData(data));
    }
}
