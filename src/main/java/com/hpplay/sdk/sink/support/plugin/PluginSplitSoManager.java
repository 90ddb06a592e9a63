/*
 * Turns the cloud answer that lists split so plugins into a download of the first usable entry.
 * For that entry it may show a start tip, fill the plugin's PluginConfig from the entry, and empty
 * the plugin's split so directory before handing off to PluginDownLoader. When no entry gets
 * started, it reports result -1 to the outside listener and may show an unsupported toast. A
 * pluginTipType of 2 marks a second step, which may start even while another outside so download
 * is running.
 */
package com.hpplay.sdk.sink.support.plugin;

import android.content.Intent;
import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.PluginBean;
import com.hpplay.sdk.sink.bean.cloud.PluginInfoBean;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.APIFileUtil;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.io.File;
import java.util.List;

public class PluginSplitSoManager {
    private static final String TAG = "PluginSplitSoManager";
    private volatile static PluginSplitSoManager instance;

    private PluginSplitSoManager() {

    }

    /**
     * Double-checked lazy creation. The volatile field makes sure other threads never see a
     * half-built instance.
     */
    public static PluginSplitSoManager getInstance() {
        if (instance == null) {
            synchronized (PluginSplitSoManager.class) {
                if (instance == null) {
                    instance = new PluginSplitSoManager();
                }
            }
        }
        return instance;
    }

    /**
     * model must be non-null, because isDownloadTip is read on every path past the first check.
     */
    public void syncPluginConfig(PluginInfoBean pluginInfoBean, PluginBean model) {
        if (pluginInfoBean == null || pluginInfoBean.data == null) {
            SinkLog.w(TAG, "syncPluginConfig,value is invalid");
            return;
        }

        SinkLog.i(TAG, "syncPluginConfig");
        List<PluginInfoBean.DataBean.PluginInfoListBean> pluginInfoList = pluginInfoBean.data.pluginInfoList;
        if (pluginInfoList != null && !pluginInfoList.isEmpty()) {
            //有拆分so插件
            for (PluginInfoBean.DataBean.PluginInfoListBean item : pluginInfoList) {
                // Entries without a url, md5 or id are skipped, since the later md5 check rejects
                // an empty expected md5 anyway.
                if (TextUtils.isEmpty(item.downUrl) || TextUtils.isEmpty(item.md5) || TextUtils.isEmpty(item.pluginId)) {
                    SinkLog.w(TAG, "syncPluginConfig, ignore, " + item.pluginId + "/" + item.md5);
                    continue;
                }

                // The tip is shown before the downloading check below, so it can appear even when
                // this request is then dropped.
                if (model.isDownloadTip) {
                    String tips = Resource.getString("plugin_download_start");
                    // A pluginTipType of 1 turns the text into "<start text> 1/2" and 2 into
                    // "<start text> 2/2". Any other value leaves the text unchanged.
                    if (pluginInfoBean.pluginTipType == 1) {
                        tips = tips + " 1/2";
                    } else if (pluginInfoBean.pluginTipType == 2) {
                        tips = tips + " 2/2";
                    }
                    Intent tipIntent = new Intent(Utils.getApplication(), TipActivity.class);
                    tipIntent.putExtra("type", 9);
                    tipIntent.putExtra("pluginTip", tips);
                    tipIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ComponentTrigger.startActivity(Utils.getApplication(), tipIntent);
                }

                // 正在下载时，除第二步的下载外不再重复发起
                if (PluginDownLoader.getInstance().isDownloadingOutsideSo() && pluginInfoBean.pluginTipType != 2) {
                    // This returns without the fallback report at the end, so a dropped duplicate
                    // request sends no result to the outside listener or the app.
                    SinkLog.i(TAG, "syncPluginConfig,plugin is downloading");
                    return;
                }
                // The installed config object is changed in place with the cloud url, md5 and auto
                // flag, and it is re-enabled before the download.
                PluginConfig config = PluginConstant.getOutsideSoInstalledPlugin(item.pluginId);
                config.downUrl = item.downUrl;
                config.md5 = item.md5;
                config.disabled = false;
                config.auto = item.isAuto;
                SinkLog.i(TAG, "syncPluginConfig,has split so plugin");
                String splitSoDir = PluginPath.getSplitSoDir(item.pluginId);
                // An existing directory is removed first, so files from an earlier download don't
                // stay next to the new ones.
                try {
                    if (!TextUtils.isEmpty(splitSoDir)) {
                        File f = new File(splitSoDir);
                        if (f.exists()) {
                            APIFileUtil.deleteDir(f);
                            SinkLog.i(TAG, "syncPluginConfig,delete split so plugin dir");
                        }
                    }
                    File outsideSoDir = new File(splitSoDir);
                    if (!outsideSoDir.exists()) {
                        outsideSoDir.mkdirs();
                    }
                    // Only the first entry that gets this far is downloaded. The return skips the
                    // fallback, while an exception lets the loop try the next entry.
                    PluginDownLoader.getInstance().downloadSplitSoPlugin(config, model);
                    return;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }

        // Reached when the list is null or empty, every entry was skipped, or every attempt threw.
        if (Session.getInstance().mIOutSideSoDownloadListener != null) {
            Session.getInstance().mIOutSideSoDownloadListener.onDownloadResult(-1, 0, "");
        }
        if (model.isDownloadTip) {
            LeboToast.show(APIFileUtil.getApplication(), Resource.getString("KEY_plugin_is_not_support"),
                    LeboToast.LENGTH_LONG);
        }
        SinkLog.w(TAG, "syncPluginConfig,no split so plugin");
    }
}
