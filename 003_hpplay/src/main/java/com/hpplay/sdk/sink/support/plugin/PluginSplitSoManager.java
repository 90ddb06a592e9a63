/*
 * Turns a cloud reply that lists split native-library plugins into one download request.
 * syncPluginConfig walks the list, skips entries that lack a URL, MD5 or plugin id, may show a tip
 * screen, and fills an InstalledPlugin from PluginConstant with the entry's values. It then wipes
 * and recreates that plugin's split-so directory and passes the descriptor to
 * PluginDownLoader.downloadSplitSoPlugin. Only the first usable entry is acted on because every
 * path into the download returns. When no entry gets that far, the app's outside-so listener hears
 * a failure and a not-supported toast may appear.
 */
package com.hpplay.sdk.sink.support.plugin;

import android.content.Intent;
import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.PluginBean;
import com.hpplay.sdk.sink.bean.cloud.PluginInfoBean;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.widget.ToastHelper;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ActivityLauncher;
import com.hpplay.sdk.sink.util.APIFileUtil;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.io.File;

public class PluginSplitSoManager {

    private static final String LOG_TAG = "PluginSplitSoManager";

    private static volatile PluginSplitSoManager instance;

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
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

    private PluginSplitSoManager() {}

    /**
     * With a null soInfo or null data it only logs. Otherwise bean is read on every path, so it
     * must not be null.
     */
    public void syncPluginConfig(PluginInfoBean soInfo, PluginBean bean) {
        if (soInfo != null && soInfo.data != null) {
            SinkLog.i(LOG_TAG, "syncPluginConfig");
            if (soInfo.data.pluginInfoList != null && !soInfo.data.pluginInfoList.isEmpty()) {
                for (PluginInfoBean.DataBean.PluginInfoListBean plugin : soInfo.data.pluginInfoList) {
                    // An incomplete entry is skipped and the loop moves on to the next one.
                    if (TextUtils.isEmpty(plugin.downUrl) ||
                            TextUtils.isEmpty(plugin.md5) ||
                            TextUtils.isEmpty(plugin.pluginId)) {
                        SinkLog.w(LOG_TAG, "syncPluginConfig, ignore, " + plugin.pluginId + "/" + plugin.md5);
                        continue;
                    }
                    // The tip is shown before the in-progress check below, so it still appears
                    // when that check returns early.
                    if (bean.isDownloadTip) {
                        String msg;
                        // For example tip type 1 appends " 1/2" to the start text, type 2 appends
                        // " 2/2", and any other value leaves the plain text.
                        if (soInfo.pluginTipType == 1) {
                            msg = Resource.getString("plugin_download_start") + " 1/2";
                        } else if (soInfo.pluginTipType == 2) {
                            msg = Resource.getString("plugin_download_start") + " 2/2";
                        } else {
                            msg = Resource.getString("plugin_download_start");
                        }
                        Intent tipIntent = new Intent(Utils.getApplication(), TipActivity.class);
                        tipIntent.putExtra("type", 9);
                        tipIntent.putExtra("pluginTip", msg);
                        // NEW_TASK is required because the activity is started from the
                        // application Context rather than from an Activity.
                        tipIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ActivityLauncher.startActivity(Utils.getApplication(), tipIntent);
                    }
                    // While another outside-so download is running, the request is dropped without
                    // telling the listener, unless pluginTipType is 2; SplitSoUnzipTask sets 2
                    // when it chains the second download.
                    if (PluginDownLoader.getInstance().isDownloadingOutsideSo() && soInfo.pluginTipType != 2) {
                        SinkLog.i(LOG_TAG, "syncPluginConfig,plugin is downloading");
                        return;
                    }
                    InstalledPlugin splitSoPlugin = PluginConstant.getOutsideSoInstalledPlugin(plugin.pluginId);
                    splitSoPlugin.url = plugin.downUrl;
                    splitSoPlugin.md5 = plugin.md5;
                    splitSoPlugin.disabled = false;
                    // The entry's auto flag is copied unchanged into the descriptor.
                    splitSoPlugin.auto = plugin.isAuto;
                    SinkLog.i(LOG_TAG, "syncPluginConfig,has split so plugin");
                    // The old directory is removed so libraries from an earlier version do not mix
                    // with the new download.
                    String splitSoDir = PluginPath.getSplitSoDir(plugin.pluginId);
                    try {
                        if (!TextUtils.isEmpty(splitSoDir)) {
                            File soDir = new File(splitSoDir);
                            if (soDir.exists()) {
                                APIFileUtil.deleteDir(soDir);
                                SinkLog.i(LOG_TAG, "syncPluginConfig,delete split so plugin dir");
                            }
                        }
                        File soDir = new File(splitSoDir);
                        if (!soDir.exists()) {
                            soDir.mkdirs();
                        }
                        // Handing over the first valid entry ends the method, so any later entries
                        // in the list are never looked at.
                        PluginDownLoader.getInstance().downloadSplitSoPlugin(splitSoPlugin, bean);
                        return;
                    } catch (Exception e) {
                        SinkLog.w(LOG_TAG, e);
                    }
                }
            }
            // Reached when the list is null or empty, or when every entry was skipped or threw.
            if (Session.getInstance().mIOutSideSoDownloadListener != null) {
                Session.getInstance().mIOutSideSoDownloadListener.onDownloadResult(-1, 0, "");
            }
            if (bean.isDownloadTip) {
                ToastHelper.showToast(APIFileUtil.getApplication(), Resource.getString("KEY_plugin_is_not_support"), ToastHelper.defaultMode);
            }
            SinkLog.w(LOG_TAG, "syncPluginConfig,no split so plugin");
        } else {
            SinkLog.w(LOG_TAG, "syncPluginConfig,value is invalid");
        }
    }

}
