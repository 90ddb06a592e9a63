/*
 * Handles the cloud reply to a single-plugin lookup sent by
 * PluginDownLoader.requestPluginWithBean. A successful reply is parsed into a PluginInfoBean and
 * handed to PluginSplitSoManager for the outside-so group, or to PluginConfigStore for everything
 * else. An empty or failed reply can show a toast when the request bean asks for download tips.
 */
package com.hpplay.sdk.sink.support.plugin;

import android.content.Context;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.PluginBean;
import com.hpplay.sdk.sink.bean.cloud.PluginInfoBean;
import com.hpplay.sdk.sink.business.widget.ToastHelper;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

class PluginByIdRequestListener implements AsyncHttpRequestListener {
    final PluginDownLoader downloader;
    final PluginBean pluginBean;
    final InstalledPlugin request;

    PluginByIdRequestListener(PluginDownLoader downloader, PluginBean pluginBean, InstalledPlugin request) {
        this.downloader = downloader;
        this.pluginBean = pluginBean;
        this.request = request;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter param) {
        // The listener keeps the downloader it was created with, so a reply that arrives after
        // release() or releaseInstance() sees released set and is dropped before any state
        // changes.
        if (downloader.released) {
            SinkLog.w("PluginDownLoader", "requestSdkPluginById,result, ignore");
            return;
        }
        Context context = Session.getInstance().mContext;

        // A resultType of 0 is the success case; the body is parsed as plain JSON here, with no
        // decode step.
        if (param.out.resultType == 0) {
            SinkLog.debug("PluginDownLoader", "requestSDKPluginById,result: " + param.out.result);
            PluginInfoBean pluginInfoBean = JsonWrapper.fromJson(param.out.result, PluginInfoBean.class);
            if (pluginInfoBean == null || pluginInfoBean.data == null) {
                SinkLog.w("PluginDownLoader", "requestSDKPluginById,pluginBean invalid");
                if (pluginBean.isDownloadTip) {
                    ToastHelper.showToast(context, Resource.getString("KEY_plugin_is_not_support"), ToastHelper.DEFAULT_DURATION);
                }
                // Resetting outsideSoState to 0 marks no outside-so download in progress, which
                // lets downloadCloudMirrorDeskSo try again later.
                PluginDownLoader.outsideSoState = 0;
                return;
            }
            if ("PLUGIN_OUTSIDE_SO".equalsIgnoreCase(request.groupID)) {
                // The tip type chosen by pluginDownloadStatus travels on the request bean and is
                // copied onto the parsed reply before the split-so manager receives both.
                pluginInfoBean.pluginTipType = pluginBean.pluginTipType;
                PluginSplitSoManager.getInstance().syncPluginConfig(pluginInfoBean, pluginBean);
            } else {
                PluginConfigStore.getInstance().syncPluginConfig(pluginInfoBean);
            }
        } else if (pluginBean.isDownloadTip) {
            ToastHelper.showToast(context, Resource.getString("plugin_download_fail"), ToastHelper.DEFAULT_DURATION);
        }
    }
}
