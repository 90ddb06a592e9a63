/*
 * Singleton that queries the plugin service and downloads plugin archives, using a shared set of
 * device query parameters. List replies go to PluginListRequestListener and single-plugin replies
 * go to PluginByIdRequestListener. Downloads report to PluginDownloadListener, which then runs
 * PluginInstallTask. Those callbacks share the released flag and the downloadingTasks map with
 * this class: cancelAll sets the flag so later callbacks do nothing, and the map allows one
 * download per plugin key at a time.
 */
package com.hpplay.sdk.sink.plugin;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncFileJob;
import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.cloud.CloudConfig;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.support.SupportConfig;
import com.hpplay.sdk.sink.upgrade.support.AppInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginDownloader {
    private static final String TAG = "PluginDownLoader";
    private static PluginDownloader instance;
    /**
     * Holds in-progress jobs keyed by SupportConfig.getPluginKey. An entry is added when a
     * download starts and removed by PluginDownloadListener on finish or by cancelAll.
     */
    ConcurrentHashMap<String, AsyncTask> downloadingTasks = new ConcurrentHashMap<>();
    /**
     * Set only by cancelAll and never cleared here. A fresh, unreleased downloader comes only from
     * getInstance after reset.
     */
    boolean released = false;

    private PluginDownloader() {
        released = false;
    }

    public static synchronized PluginDownloader getInstance() {
        if (instance == null) {
            instance = new PluginDownloader();
        }
        return instance;
    }

    /**
     * Every request carries these fields, and requestPluginById adds pluginId and pluginGroup on
     * top. channelId is filled from SessionManager's pendingUrl field as it stands.
     */
    private Map<String, String> buildCommonParams() {
        Context appContext = SessionManager.getInstance().appContext;
        Map<String, String> params = new HashMap<>();
        params.put("c", "sdk");
        params.put("a", "getPluginInfoList");
        params.put("channelId", SessionManager.getInstance().pendingUrl);
        params.put("sysVersion", String.valueOf(Build.VERSION.SDK_INT));
        params.put("sdkVersion", String.valueOf(SessionManager.sdkType));
        params.put("corporation", SessionManager.getInstance().getManufacturer());
        params.put("model", SessionManager.getInstance().getDeviceMode());
        params.put("mac", DeviceUtil.getMacNoneColon(appContext).toUpperCase());
        params.put("uid", SessionManager.getInstance().getUid());
        params.put("mem", "" + getAvailMemory(appContext));//内存
        return params;
    }

    /**
     * Returns available system memory in whole megabytes, truncated by integer division: for
     * example, 1,610,612,736 bytes gives 1536. Returns -1 if the lookup throws.
     */
    private long getAvailMemory(Context context) {
        long availMemory = -1;
        try {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            SinkLog.i(TAG, "getAvailMemory:" + mi.availMem / (1024 * 1024));
            availMemory = mi.availMem / (1024 * 1024);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return availMemory;
    }

    //通过公共参数请求一次插件资源，返回的资源列表和插件表对比。
    public void requestPlugins() {
        // No list request is made when AppInfo.c() returns "lecast" or after cancelAll. The reply
        // is handled asynchronously by PluginListRequestListener.
        if ("lecast".equals(AppInfo.c())) return;
        if (released) {
            SinkLog.i(TAG, "requestSDKPlugin ignore");
            return;
        }
        SinkLog.i(TAG, "requestSDKPlugin");
        Map<String, String> params = buildCommonParams();
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(CloudConfig.pluginApiUrl, SinkUtils.mapToQueryString(params));
        PluginListRequestListener interfaceRequest = new PluginListRequestListener(this);
        AsyncManager.getInstance().exeHttpTask(httpParameter, interfaceRequest);
    }

    public void requestPluginById(PluginInfo pluginInfo) {
        if (released) {
            SinkLog.i(TAG, "requestSDKPluginById ignore");
            return;
        }
        // A null plugin or empty pluginId is ignored. groupId is not checked.
        if (pluginInfo == null || TextUtils.isEmpty(pluginInfo.pluginId)) {
            SinkLog.i(TAG, "requestSDKPluginById ignore," + pluginInfo);
            return;
        }
        SinkLog.i(TAG, "requestSDKPluginById");
        Map<String, String> params = buildCommonParams();
        params.put("pluginId", pluginInfo.pluginId);
        params.put("pluginGroup", pluginInfo.groupId);
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(CloudConfig.pluginApiUrl, SinkUtils.mapToQueryString(params));
        PluginByIdRequestListener interfaceRequest = new PluginByIdRequestListener(this);
        AsyncManager.getInstance().exeHttpTask(httpParameter, interfaceRequest);
    }

    //下载资源包--PluginDownloadListener
    public void downloadPlugin(PluginInfo plugin) {
        if (released) {
            SinkLog.i(TAG, "downloadPlugin ignore");
        } else if (TextUtils.isEmpty(SupportConfig.getImplClass(plugin.pluginId))) {
            SinkLog.i(TAG, "downloadPlugin:" + plugin.pluginId + " ignore");
        } else if (downloadingTasks.containsKey(SupportConfig.getPluginKey(plugin))) {
            SinkLog.i(TAG, "downloadPlugin:" + plugin.pluginId + " ignore, is downloading now");
        } else {
            // Any earlier archive and its .cache file are deleted, and an empty file is created,
            // so each download starts from a clean target.
            String savePath = PluginPaths.getZipPath(plugin);
            if (new File(savePath).exists()) {
                new File(savePath).delete();
            }
            if (new File(savePath + ".cache").exists()) {
                new File(savePath + ".cache").delete();
            }
            try {
                new File(savePath).createNewFile();//新建文件下载
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            SinkLog.i(TAG, "downloadPlugin:" + plugin.pluginId + " url:" + plugin.url + " " + savePath);
            AsyncFileParameter parameters = new AsyncFileParameter(plugin.url, savePath);
            AsyncFileJob fileTask = AsyncManager.getInstance().exeFileTask(parameters,//---- 调用：onDownloadFinish()
                    new PluginDownloadListener(this, plugin, savePath));
            downloadingTasks.put(SupportConfig.getPluginKey(plugin), fileTask);
        }
    }

    /**
     * Cancels all in-progress downloads and marks the downloader released, so later request
     * replies and install steps that check the flag do nothing. Only reset followed by getInstance
     * gives a working downloader again.
     */
    public void cancelAll() {
        released = true;
        try {
            // Each job is cancelled with interruption allowed and removed from the map. A failure
            // on one entry is logged and the loop moves on.
            for (Iterator<AsyncTask> iterator = downloadingTasks.values().iterator(); iterator.hasNext(); ) {
                try {
                    AsyncTask fileJob = iterator.next();
                    fileJob.cancel(true);
                    iterator.remove();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }


    /**
     * Drops the singleton without cancelling its downloads.
     */
    public static void reset() {
        instance = null;
    }
}
