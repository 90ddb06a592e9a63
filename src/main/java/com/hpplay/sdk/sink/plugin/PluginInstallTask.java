/*
 * Verifies and installs a downloaded plugin archive on a background thread, using the info and
 * save path from the PluginDownloadListener that queued it. The archive's md5 must match the
 * expected value. It is then unpacked into the plugin's version directory, and unless the
 * downloader was released, the plugin is loaded and the capability updated.
 */
package com.hpplay.sdk.sink.plugin;

import android.text.TextUtils;

import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.CloudDataReporter;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;

import java.io.File;

class PluginInstallTask implements Runnable {
    final PluginDownloadListener downloadListener;

    PluginInstallTask(PluginDownloadListener owner) {
        downloadListener = owner;
    }

    @Override
    public void run() {
        try {
            String downMd5 = BPIFileUtil.getMd5ByFile(downloadListener.savePath);
            // An empty expected or computed md5 counts as a mismatch, and the comparison ignores
            // case. A mismatching archive is deleted.
            if (TextUtils.isEmpty(downloadListener.pluginInfo.md5) || TextUtils.isEmpty(downMd5) || !downMd5.equalsIgnoreCase(downloadListener.pluginInfo.md5)) {
                SinkLog.w("PluginDownLoader", "checkDownloadPlugin,wrong md5, downMd5:" + downMd5 + " / " + downloadListener.pluginInfo.md5);
                new File(downloadListener.savePath).delete();
                return;
            }
            CloudDataReporter.getInstance().reportDownloadPluginSuccess(downloadListener.pluginInfo.pluginId);
            //解压
            String path = PluginPaths.getVersionDir(downloadListener.pluginInfo);
            // An existing version directory counts as installed, so nothing is unpacked, loaded or
            // updated.
            if (new File(path).exists()) {
                SinkLog.w("PluginDownLoader", "unZip " + downloadListener.pluginInfo.pluginId + " ignore, already exist");
            } else {
                new File(path).mkdirs();
                BPIFileUtil.unzipFileToPath(downloadListener.savePath, path);
                //解压之后加载插件
                if (!downloadListener.downloader.released) {
                    // addPlugin runs only when PluginManager has no instance for this key and auto
                    // equals 1. The capability is updated either way.
                    if (PluginManager.getInstance().loadPlugin(downloadListener.pluginInfo) == null) {
                        if (downloadListener.pluginInfo.auto == 1) {
                            SinkLog.i("PluginDownLoader", "loadPlugin " + downloadListener.pluginInfo.pluginId);
                            PluginManager.getInstance().addPlugin(downloadListener.pluginInfo);
                        }
                    }
                    //下载插件后，更新能力
                    PublicCastClient.getInstance().updateCapability();
                }
            }
        } catch (Exception e) {
            SinkLog.w("PluginDownLoader", e);
        }
    }
}
