/*
 * Handles the server reply to a single-plugin lookup started by
 * PluginDownloader.requestPluginById. A successful reply is reported, parsed into a PluginInfoBean
 * and passed to PluginConfigStore.syncPluginConfig. An unparsable body or a failed request ends
 * with a toast to the user. The list listener, by contrast, stays silent on failure.
 */
package com.hpplay.sdk.sink.plugin;

import android.content.Context;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.PluginInfoBean;
import com.hpplay.sdk.sink.business.widget.ToastUtil;
import com.hpplay.sdk.sink.cloud.CloudDataReporter;
import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

class PluginByIdRequestListener implements AsyncHttpRequestListener {
    final PluginDownloader downloader;

    PluginByIdRequestListener(PluginDownloader owner) {
        downloader = owner;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
        // Replies that arrive after cancelAll has set released are dropped, so nothing is synced,
        // reported or shown once the downloader is shut down.
        if (downloader.released) return;
        Context appContext = SessionManager.getInstance().appContext;
        if (asyncHttpParameter.out.resultType == 0) {
            CloudDataReporter.getInstance().reportPluginListSuccess();
            SinkLog.debug("PluginDownLoader", "requestSDKPluginById result: " + asyncHttpParameter.out.result);
            PluginInfoBean pluginBean = JsonMapper.fromJson(asyncHttpParameter.out.result, PluginInfoBean.class);
            // A null bean or a missing data field is shown as an unsupported plugin. The success
            // report above has already been sent by this point.
            if (pluginBean == null || pluginBean.data == null) {
                SinkLog.i("PluginDownLoader", "pluginBean invalid");
                ToastUtil.show(appContext,
                        Resource.getString("KEY_plugin_is_not_support"),
                        ToastUtil.duration);
                return;
            }
            PluginConfigStore.getInstance().syncPluginConfig(pluginBean);
        } else {
            CloudDataReporter.getInstance().reportPluginListFail();
            ToastUtil.show(appContext,
                    Resource.getString("KEY_plugin_request_fail"),
                    ToastUtil.duration);
        }

    }
}
