/*
 * Handles the reply to the full plugin-list request from PluginDownLoader.requestSdkPlugin. It
 * decodes the body with the same HttpRequestBuilder that encoded the request, parses it as a
 * PluginInfoBean, and syncs valid data into PluginConfigStore.
 */
package com.hpplay.sdk.sink.support.plugin;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.PluginInfoBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.HttpRequestBuilder;

class PluginInfoRequestListener implements AsyncHttpRequestListener {
    final PluginDownLoader downloader;
    final HttpRequestBuilder converter;

    PluginInfoRequestListener(PluginDownLoader downloader, HttpRequestBuilder converter) {
        this.downloader = downloader;
        this.converter = converter;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter param) {
        // A reply after release or a non-zero resultType is ignored silently, with no log and no
        // toast.
        if (downloader.released || param.out.resultType != 0) {
            return;
        }
        // The request body was encoded by this converter, so the reply must be decoded by it
        // before JSON parsing.
        String result = converter.decodeResult(param.out);
        SinkLog.i("PluginDownLoader", "requestSdkPlugin result: " + result);
        PluginInfoBean pluginBean = JsonWrapper.fromJson(result, PluginInfoBean.class);
        if (pluginBean == null || pluginBean.data == null) {
            SinkLog.i("PluginDownLoader", "pluginBean invalid");
            return;
        }
        PluginConfigStore.getInstance().syncPluginConfig(pluginBean);
    }
}
