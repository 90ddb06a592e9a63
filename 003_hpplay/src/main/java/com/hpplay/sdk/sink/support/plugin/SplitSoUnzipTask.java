/*
 * Finishes a split native-library download off the callback thread. It checks the MD5, replaces
 * the plugin's split-so directory with the archive's contents, deletes the archive and records the
 * libraries' MD5s through writeAllSoMD5ToFile. When the bean also asks for the desk plugin, it
 * reuses the same bean for a second request instead of reporting. Otherwise it sends a success
 * reply and tells the app. Every failure path reports through notifyDownloadResultToApp with 0 as
 * the first argument.
 */
package com.hpplay.sdk.sink.support.plugin;

import android.text.TextUtils;

import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.APIFileUtil;
import com.hpplay.sdk.sink.util.BPIFileUtil;

import java.io.File;

class SplitSoUnzipTask implements Runnable {
    final SplitSoDownloadListener listener;

    SplitSoUnzipTask(SplitSoDownloadListener l) {
        this.listener = l;
    }

    public void run() {
        try {
            // A mismatch, or an empty expected or computed MD5, deletes the archive and reports
            // failure with 0, 0.
            String downMd5 = BPIFileUtil.getMd5ByFile(listener.filePath);
            if (TextUtils.isEmpty(listener.descriptor.md5) || TextUtils.isEmpty(downMd5)
                    || !downMd5.equalsIgnoreCase(listener.descriptor.md5)) {
                SinkLog.w("PluginDownLoader", "onDownloadFinish,wrong md5, downMd5:" + downMd5 + " / " + listener.descriptor.md5);
                new File(listener.filePath).delete();
                listener.downloader.notifyDownloadResultToApp(0, 0, listener.descriptor.pluginID, listener.bean.isDownloadTip);
                return;
            }
            // An empty path cannot be used, so it is reported as a failure without touching any
            // files.
            String splitSoDir = PluginPath.getSplitSoPluginPath(listener.descriptor.pluginID);
            if (TextUtils.isEmpty(splitSoDir)) {
                SinkLog.w("PluginDownLoader", "onDownloadFinish,value is invalid");
                listener.downloader.notifyDownloadResultToApp(0, 0, listener.descriptor.pluginID, listener.bean.isDownloadTip);
            } else {
                if (!TextUtils.isEmpty(splitSoDir)) {
                    SinkLog.i("PluginDownLoader", "onDownloadFinish,splitSoDir: " + splitSoDir);
                    // The directory is wiped first so libraries from an earlier download cannot
                    // remain next to the new ones.
                    File soDir = new File(splitSoDir);
                    if (soDir.exists()) {
                        APIFileUtil.deleteDir(soDir);
                    }
                }
                if (!new File(splitSoDir).exists()) {
                    SinkLog.i("PluginDownLoader", "onDownloadFinish,isDirCreateOk: " + new File(splitSoDir).mkdirs());
                }
                // The unzip result is not checked here; success is decided by the MD5 recording
                // step below.
                BPIFileUtil.unzipFileToPath(listener.filePath, splitSoDir);
                SinkLog.i("PluginDownLoader", "onDownloadFinish,downloadFileDelete: " + new File(listener.filePath).delete());
                // On false the unpacked directory is removed and the failure is reported with 1 as
                // the second argument instead of 0.
                boolean writeSoMd5ToFileResult = listener.downloader.writeAllSoMD5ToFile(splitSoDir, listener.descriptor.pluginID);
                if (!writeSoMd5ToFileResult) {
                    SinkLog.w("PluginDownLoader", "onDownloadFinish\uff0cwriteAllSoMD5ToFile,false");
                    APIFileUtil.deleteDir(new File(splitSoDir));
                    listener.downloader.notifyDownloadResultToApp(0, 1, listener.descriptor.pluginID, listener.bean.isDownloadTip);
                } else {
                    // The bean is rewritten in place to "desk_so" with tip type 2, and the flag is
                    // cleared first. When that second download finishes, this branch is skipped
                    // and success is reported, so the chain stops after two downloads.
                    if (listener.bean.isNeedDownloadDeskPlugin) {
                        listener.bean.pluginID = "desk_so";
                        listener.bean.pluginTipType = 2;
                        listener.bean.isNeedDownloadDeskPlugin = false;
                        listener.downloader.requestSplitSoPlugin(listener.bean);
                    } else {
                        SinkLog.i("PluginDownLoader", "onDownloadFinish,split so plugin download ok");
                        // The reply goes to bean.sourceUid and carries bean.msgID so the requester
                        // can match it to its request.
                        PassMessageParser.getInstance().getSender().sendPluginDownloadResult(listener.bean.sourceUid, true, listener.descriptor.pluginID, listener.bean.msgID);
                        listener.downloader.notifyDownloadResultToApp(1, 0, listener.descriptor.pluginID, listener.bean.isDownloadTip);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including one thrown while unpacking, is reported with 0, 0.
            SinkLog.w("PluginDownLoader", e);
            listener.downloader.notifyDownloadResultToApp(0, 0, listener.descriptor.pluginID, listener.bean.isDownloadTip);
        }
    }
}
