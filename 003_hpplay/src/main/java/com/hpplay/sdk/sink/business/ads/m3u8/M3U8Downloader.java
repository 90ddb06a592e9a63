/*
 * Downloads each ad's playlist into a local m3u8 cache folder, naming each file after the last
 * path segment of its URL. It can also check whether cached copies already exist and match their
 * MD5. Each download runs as an AsyncManager file job whose results go to M3U8DownloadListener,
 * which is given this object and can see the package-visible files and listener. Started jobs are
 * kept so cancelDownloads can stop them.
 */
package com.hpplay.sdk.sink.business.ads.m3u8;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncFileJob;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class M3U8Downloader {
    private final String tag = "AD_M3U8Downloader";
    private AsyncFileRequestListener requestListener;
    /**
     * The list from the most recent downloadFiles call, replaced on each call, even with null.
     */
    List<AdFileInfo> files;
    CreatorListener listener;

    private List<AsyncFileJob> jobs;

    public M3U8Downloader() {
        requestListener = new M3U8DownloadListener(this);
        jobs = new ArrayList<>();
    }

    public void setListener(CreatorListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true only when every entry has a cached file that exists and whose MD5 matches; one
     * miss makes it false, and an empty list gives true.
     */
    final boolean checkFilesExist(List<AdFileInfo> infos) {
        boolean needDownload = true;
        for (AdFileInfo info : infos) {
            File file = getM3U8FileByUrl(info.url);
            if (file == null || !file.exists() || !verifyMd5(info, file)) {
                needDownload = false;
            }
        }
        return needDownload;
    }

    /*
     * 校验文件
     */
    private boolean verifyMd5(AdFileInfo info, File file) {
        boolean result = true;
        String md5 = EncryptUtil.getMd5ByFile(file.getAbsolutePath());
        if (TextUtils.isEmpty(info.md5) || !info.md5.equalsIgnoreCase(md5)) {
            SinkLog.i(tag, "checkAdFileMD5 ad md5:" + info.md5 + " file:" + md5);
            result = false;
        }
        return result;
    }


    /*
     * 下载文件
     */
    public void downloadFiles(List<AdFileInfo> infos) {
        files = infos;
        if (infos != null && !infos.isEmpty()) {
            for (AdFileInfo info : infos) {
                File file = getM3U8FileByUrl(info.url);
                if (file != null) {
                    SinkLog.i(tag, "downloadM3U8Files,surl " + info.url);
                    AsyncFileParameter parameter = new AsyncFileParameter(info.url, file.getAbsolutePath());
                    AsyncFileJob job = AsyncManager.getInstance().exeFileTaskOnMainCallback("m3u8Dld", parameter, requestListener);
                    jobs.add(job);
                } else {
                    SinkLog.i(tag, "downloadM3U8Files error,cause:getFilePath error");
                    return;
                }
            }
        } else {
            SinkLog.i(tag, "downloadM3U8Files list is empty");
        }
    }

    private File getM3U8FileByUrl(String url) {
        String m3U8Dir = getM3U8Dir();
        if (!TextUtils.isEmpty(m3U8Dir)) {
            try {
                // The name keeps its leading slash; a URL with no slash, or a null URL, ends in
                // the catch and returns null.
                String name = url.substring(url.lastIndexOf("/"));
                return new File(m3U8Dir, name);
            } catch (Exception e) {
                SinkLog.w(tag, "getM3U8FileNameByUrl error", e);
            }
        }
        return null;
    }

    private String getM3U8Dir() {
        File dir = new File(ContextPath.jointPath(ContextPath.getPath("sdcard_file")), "m3u8");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!dir.exists()) {
            dir = new File(ContextPath.jointPath(ContextPath.getPath("data_file"), "m3u8"));
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        if (dir.exists()) {
            return dir.getAbsolutePath();
        }
        return null;
    }

    /**
     * Passes true to cancel for each started job, then clears and drops the list; with no jobs it
     * does nothing.
     */
    public void cancelDownloads() {
        if (jobs != null && !jobs.isEmpty()) {
            for (AsyncFileJob job : jobs) {
                job.cancel(true);
            }
            jobs.clear();
            jobs = null;
        }
    }

}
