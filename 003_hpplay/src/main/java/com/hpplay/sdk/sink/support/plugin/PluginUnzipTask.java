/*
 * Runs after a plugin archive has downloaded. It checks the archive's MD5 against the descriptor
 * and unpacks it into the plugin's version directory. Unless the downloader has been released, it
 * then loads the plugin when it is set to auto-load and not yet loaded, and refreshes the
 * advertised capabilities.
 */
package com.hpplay.sdk.sink.support.plugin;

import android.text.TextUtils;

import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;

import java.io.File;

class PluginUnzipTask implements Runnable {
    final PluginFileDownloadListener fileListener;

    PluginUnzipTask(PluginFileDownloadListener listener) {
        this.fileListener = listener;
    }

    public void run() {
        try {
            // The compare ignores case, and an empty expected or computed MD5 also counts as a
            // mismatch and deletes the file.
            String downMd5 = BPIFileUtil.getMd5ByFile(fileListener.filePath);
            if (TextUtils.isEmpty(fileListener.descriptor.md5) || TextUtils.isEmpty(downMd5)
                    || !downMd5.equalsIgnoreCase(fileListener.descriptor.md5)) {
                SinkLog.w("PluginDownLoader", "checkDownloadPlugin,wrong md5, downMd5:" + downMd5 + " / " + fileListener.descriptor.md5);
                new File(fileListener.filePath).delete();
            } else {
                String plgDir = PluginPath.getPluginVersionDir(fileListener.descriptor);
                // An existing version directory ends the task at once, so neither loading nor the
                // capability update happens.
                if (new File(plgDir).exists()) {
                    SinkLog.w("PluginDownLoader", "unZip " + fileListener.descriptor.pluginID + " ignore, already exist");
                    return;
                }
                new File(plgDir).mkdirs();
                // A failed unpack removes the new directory so a later attempt does not find it
                // and skip unpacking.
                if (TextUtils.isEmpty(BPIFileUtil.unzipFileToPath(fileListener.filePath, plgDir))) {
                    BPIFileUtil.deleteDir(new File(plgDir));
                    return;
                }
                // After release the files stay unpacked but nothing is loaded or announced.
                if (fileListener.downloader.released) return;
                // Loads only when loadSupport returns null and auto is exactly 1.
                if (PluginManager.getInstance().loadSupport(fileListener.descriptor) == null
                        && fileListener.descriptor.auto == 1) {
                    SinkLog.i("PluginDownLoader", "loadPlugin " + fileListener.descriptor.pluginID);
                    PluginManager.getInstance().loadPlugin(fileListener.descriptor);
                }
                PublicCastClient.getInstance().updateCapability();
            }
        } catch (Exception e) {
            SinkLog.w("PluginDownLoader", e);
        }
    }
}
