/*
 * Finishes a split so download. It checks the zip's md5, replaces the plugin's split so directory
 * with the zip's contents, has the downloader record the md5 of every so file, and then reports
 * the result. Failures report result 0 with code 0, or code 1 when recording the md5s fails. When
 * the request bean also asks for the desk plugin, the bean is rewritten as a second request
 * ("desk_so", tip type 2) and sent to the downloader instead of reporting success.
 */
package com.hpplay.sdk.sink.support.plugin;

import android.text.TextUtils;

import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.APIFileUtil;
import com.hpplay.sdk.sink.util.BPIFileUtil;

import java.io.File;

class SplitSoUnzipTask implements Runnable {

    final PluginDownloadListener listener;

    SplitSoUnzipTask(PluginDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            String downMd5 = BPIFileUtil.getMd5ByFile(listener.zipPath);
            // An empty expected or computed md5 counts as a mismatch. The zip is deleted and
            // failure code 0 goes to the app.
            if (TextUtils.isEmpty(listener.plugin.md5)
                    || TextUtils.isEmpty(downMd5)
                    || !downMd5.equalsIgnoreCase(listener.plugin.md5)) {
                SinkLog.w("PluginDownLoader", "onDownloadFinish,wrong md5, downMd5:" + downMd5 + " / " + listener.plugin.md5);
                new File(listener.zipPath).delete();
                listener.manager.notifyDownloadResultToApp(0, 0,
                        listener.plugin.pluginId, listener.pluginBean.isDownloadTip);
                return;
            }

            // Without a target directory there is nowhere to unpack, so this is reported as
            // failure code 0.
            String splitSoDir = PluginPath.getSplitSoPluginPath(listener.plugin.pluginId);
            if (TextUtils.isEmpty(splitSoDir)) {
                SinkLog.w("PluginDownLoader", "onDownloadFinish,value is invalid");
                listener.manager.notifyDownloadResultToApp(0, 0,
                        listener.plugin.pluginId, listener.pluginBean.isDownloadTip);
                return;
            }
            //删除文件夹
            if (!TextUtils.isEmpty(splitSoDir)) {
                SinkLog.i("PluginDownLoader", "onDownloadFinish,splitSoDir: " + splitSoDir);
                File f = new File(splitSoDir);
                if (f.exists()) {
                    // Old contents are cleared so that so files from an earlier install don't
                    // survive next to the new ones.
                    APIFileUtil.deleteDir(f);
                }
            }

            //创建文件夹
            if (!new File(splitSoDir).exists()) {
                SinkLog.i("PluginDownLoader", "onDownloadFinish,isDirCreateOk: " + new File(splitSoDir).mkdirs());
            }

            //解压文件
            BPIFileUtil.unzipFileToPath(listener.zipPath, splitSoDir);
            //删除zip
            SinkLog.i("PluginDownLoader", "onDownloadFinish,downloadFileDelete: " + new File(listener.zipPath).delete());

            //写入所有so的md5
            if (!listener.manager.writeAllSoMD5ToFile(splitSoDir, listener.plugin.pluginId)) {
                // On failure the whole directory is removed and code 1 is reported, which sets
                // this case apart from the md5 and path failures that report 0.
                SinkLog.w("PluginDownLoader", "onDownloadFinish，writeAllSoMD5ToFile,false");
                APIFileUtil.deleteDir(new File(splitSoDir));
                listener.manager.notifyDownloadResultToApp(0, 1,
                        listener.plugin.pluginId, listener.pluginBean.isDownloadTip);
                return;
            }

            if (!listener.pluginBean.isNeedDownloadDeskPlugin) {
                // For a single-step request, the result goes back to the source device through
                // PassParser, using the bean's sourceUid and msgID, and then to the app as result
                // 1.
                SinkLog.i("PluginDownLoader", "onDownloadFinish,split so plugin download ok");
                PassParser.getInstance().getPassSender().sendPluginResult(listener.pluginBean.sourceUid, true, listener.plugin.pluginId, listener.pluginBean.msgID);
                listener.manager.notifyDownloadResultToApp(1, 0,
                        listener.plugin.pluginId, listener.pluginBean.isDownloadTip);
            } else {
                // Clearing isNeedDownloadDeskPlugin means that if this bean finishes here again,
                // it takes the success branch instead of chaining another request.
                listener.pluginBean.pluginID = "desk_so";
                listener.pluginBean.pluginTipType = 2;
                listener.pluginBean.isNeedDownloadDeskPlugin = false;
                listener.manager.requestSplitSoPlugin(listener.pluginBean);
            }
        } catch (Exception e) {
            // Any exception during verification, unpacking or reporting ends as failure code 0.
            SinkLog.w("PluginDownLoader", e);
            listener.manager.notifyDownloadResultToApp(0, 0,
                    listener.plugin.pluginId, listener.pluginBean.isDownloadTip);
        }
    }
}
