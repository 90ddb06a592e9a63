/*
 * Handles the reply to a single-plugin lookup sent by PluginDownLoader.requestPluginByIdWithBean.
 * A reply that arrives after the downloader is released is dropped. A successful reply is parsed
 * as PluginInfoBean and handed to PluginSplitSoManager for the outside-so group, or to
 * PluginConfigStore otherwise. Empty or failed replies only show a toast, and only when the
 * request bean asks for tips.
 */
package com.hpplay.sdk.sink.support.plugin;

import android.content.Context;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.PluginBean;
import com.hpplay.sdk.sink.bean.cloud.PluginInfoBean;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

class PluginByIdRequestListener implements AsyncHttpRequestListener {
    final PluginDownLoader mPluginDownloader;
    final PluginConfig mRequestInfo;
    final PluginBean mPluginBean;

    PluginByIdRequestListener(PluginDownLoader pluginDownLoader, PluginBean pluginBean, PluginConfig requestInfo) {
        mPluginDownloader = pluginDownLoader;
        mPluginBean = pluginBean;
        mRequestInfo = requestInfo;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
        // released is volatile and set by release(), so a reply arriving after shutdown never
        // touches shared config or static state.
        if (mPluginDownloader.released) {
            SinkLog.w("PluginDownLoader", "requestSdkPluginById,result, ignore");
            return;
        }
        Context mContext = Session.getInstance().mContext;
        // Only resultType 0 leads to parsing; the body is parsed as is, matching the by-id
        // request, which is sent without HttpEncrypt.
        if (asyncHttpParameter.out.resultType == 0) {
            SinkLog.debug("PluginDownLoader", "requestSDKPluginById,result: " + asyncHttpParameter.out.result);
            PluginInfoBean pluginBean = JsonWrapper.fromJson(asyncHttpParameter.out.result, PluginInfoBean.class);
            if (pluginBean == null || pluginBean.data == null) {
                SinkLog.w("PluginDownLoader", "requestSDKPluginById,pluginBean invalid");
                if (mPluginBean.isDownloadTip) {
                    LeboToast.show(mContext, Resource.getString("KEY_plugin_is_not_support"), LeboToast.LENGTH_LONG);
                }
                // Resets the static state so downloadCloudMirrorDeskSo and isDownloadingOutsideSo
                // are not left blocked by a lookup that produced nothing.
                PluginDownLoader.downloadState = PluginDownLoader.DOWNLOAD_STATE_IDLE;
                return;
            }

            if ("PLUGIN_OUTSIDE_SO".equalsIgnoreCase(mRequestInfo.group)) {
                // Copies the tip type chosen in pluginDownloadStatus (1 when mirror and desk must
                // both be fetched) onto the parsed bean before both go to the split-so manager.
                pluginBean.pluginTipType = mPluginBean.pluginTipType;
                PluginSplitSoManager.getInstance().syncPluginConfig(pluginBean, mPluginBean);
            } else {
                PluginConfigStore.getInstance().syncPluginConfig(pluginBean);
            }
        } else {
            // A failed request only shows a toast; downloadState is left as it was.
            if (mPluginBean.isDownloadTip) {
                LeboToast.show(mContext, Resource.getString("plugin_download_fail"), LeboToast.LENGTH_LONG);
            }
        }
    }
}
