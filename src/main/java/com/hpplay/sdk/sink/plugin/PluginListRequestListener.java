/*
 * Handles the reply to the full plugin list request from PluginDownloader.requestPlugins. A
 * success is reported, parsed into a PluginInfoBean and handed to
 * PluginConfigStore.syncPluginConfig. A failure is only reported, and no message reaches the user
 * on any path.
 */
package com.hpplay.sdk.sink.plugin;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.PluginInfoBean;
import com.hpplay.sdk.sink.cloud.CloudDataReporter;
import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PluginListRequestListener implements AsyncHttpRequestListener {
    final PluginDownloader downloader;

    PluginListRequestListener(PluginDownloader owner) {
        downloader = owner;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
        // Replies after cancelAll are ignored entirely, including the success or failure report.
        if (downloader.released) return;
        if (asyncHttpParameter.out.resultType == 0) {
            CloudDataReporter.getInstance().reportPluginListSuccess();
            SinkLog.debug("PluginDownLoader", "requestSdkPlugin result: " + asyncHttpParameter.out.result);
            PluginInfoBean pluginBean = JsonMapper.fromJson(asyncHttpParameter.out.result, PluginInfoBean.class);
            if (pluginBean == null || pluginBean.data == null) {
                SinkLog.i("PluginDownLoader", "pluginBean invalid");
                return;
            }
            PluginConfigStore.getInstance().syncPluginConfig(pluginBean);
        } else {
            CloudDataReporter.getInstance().reportPluginListFail();
        }

    }
}
