/*
 * Handles the reply to the full plugin-list request from requestSdkPluginList. Unless the
 * downloader has been released, a successful reply is decoded with the same HttpEncrypt that
 * encoded the request, parsed as PluginInfoBean and synced into PluginConfigStore.
 */
package com.hpplay.sdk.sink.support.plugin;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.PluginInfoBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.HttpEncrypt;

// 获取整个配置信息
class PluginListRequestListener implements AsyncHttpRequestListener {
    final PluginDownLoader mPluginDownloader;
    final HttpEncrypt mHttpEncrypt;

    PluginListRequestListener(PluginDownLoader pluginDownLoader, HttpEncrypt httpEncrypt) {
        this.mPluginDownloader = pluginDownLoader;
        mHttpEncrypt = httpEncrypt;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
        if (mPluginDownloader.released) {
            return;
        }
        // Non-zero result types are dropped silently; nothing here retries or shows a toast.
        if (asyncHttpParameter.out.resultType == 0) {
            // Decoding must use the instance passed in by requestSdkPluginList, whose encode and
            // buildHeader produced the request.
            String result = mHttpEncrypt.decode(asyncHttpParameter.out);
            SinkLog.i("PluginDownLoader", "requestSdkPlugin result: " + result);
            PluginInfoBean pluginBean = JsonWrapper.fromJson(result, PluginInfoBean.class);
            if (pluginBean != null && pluginBean.data != null) {
                PluginConfigStore.getInstance().syncPluginConfig(pluginBean);
            } else {
                SinkLog.i("PluginDownLoader", "pluginBean invalid");
            }
        }
    }
}
