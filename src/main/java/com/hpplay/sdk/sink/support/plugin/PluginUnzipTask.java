/*
 * Runs after a plugin zip has downloaded. It checks the file's md5 against the config, unzips it
 * into that plugin version's directory and, unless the downloader has been released, installs the
 * plugin when it is set to load automatically and is not already loaded. It then asks
 * PublicCastClient to refresh the capability set. All inputs come from one PluginDownloadRequest.
 */
package com.hpplay.sdk.sink.support.plugin;

import android.text.TextUtils;

import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.support.ISupport;

import java.io.File;

/**
 * 校验下载的插件并解压至插件版本目录
 */
class PluginUnzipTask implements Runnable {

    final PluginDownloadRequest request;

    PluginUnzipTask(PluginDownloadRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        try {
            String downMd5 = BPIFileUtil.getMd5ByFile(request.zipPath);

            // An empty expected or computed md5 counts as a mismatch, and the bad zip is deleted
            // at once.
            if (TextUtils.isEmpty(request.config.md5)
                    || TextUtils.isEmpty(downMd5)
                    || !downMd5.equalsIgnoreCase(request.config.md5)) {
                SinkLog.w("PluginDownLoader", "checkDownloadPlugin,wrong md5, downMd5:" + downMd5 + " / " + request.config.md5);
                new File(request.zipPath).delete(); // delete now
                return;
            }

            String versionDir = PluginPath.getPluginVersionDir(request.config);

            File pluginPath = new File(versionDir);
            // An existing version directory is taken to mean the plugin is already unpacked, and
            // the zip is left as it is on this path.
            if (pluginPath.exists()) {
                SinkLog.w("PluginDownLoader", "unZip " + request.config.pluginId + " ignore, already exist");
                return;
            }
            pluginPath.mkdirs();
            // An empty result from unzipping counts as failure. The new directory is deleted so
            // the existence check above won't later mistake a partial unpack for a finished one.
            if (TextUtils.isEmpty(BPIFileUtil.unzipFileToPath(request.zipPath, versionDir))) {
                BPIFileUtil.deleteDir(pluginPath);
                return;
            }

            // The unzipped files stay on disk, but loading and the capability update are skipped
            // once the downloader is released.
            if (request.manager.released) {
                return;
            }

            // 下载后，立刻加载
            ISupport plugin = PluginManager.getInstance().getSupport(request.config);
            if (plugin == null
                    && request.config.auto == PluginConstant.LOAD_AUTO) {
                SinkLog.i("PluginDownLoader", "loadPlugin " + request.config.pluginId);
                PluginManager.getInstance().installPlugin(request.config);
            }

            // 通知能力表变更
            PublicCastClient.getInstance().updateCapability();
        } catch (Exception e) {
            SinkLog.w("PluginDownLoader", e);
        }
    }

}
