/*
 * Keeps a server-supplied configuration and uses it to fetch two files, dlnatp and solib. The
 * singleton's constructor creates the config directory, loads the last stored config from
 * PreferenceStore, and at once starts downloads for both files, so work begins with the cached
 * config before any network request. requestConfig cancels pending downloads and asks
 * CloudAPI.sBusinessConfig for a fresh config. BusinessConfigRequestListener then writes the
 * result into configBean and starts the downloads again. Downloads land in a staging path, and
 * syncConfigFiles later copies a staging file to its final path only when its MD5 matches the
 * config.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncFileJob;
import com.hpplay.common.asyncmanager.jobs.BaseRunnable;
import com.hpplay.sdk.sink.bean.BusinessConfigBean;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.ContextPath;
import com.hpplay.sdk.sink.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BusinessConfigManager {
    private static final String TAG = "BusinessConfig";
    private static BusinessConfigManager sInstance;
    private String dlnatpDownloadPath;
    private String dlnatpFilePath;
    /**
     * Set by requestConfig and cleared by the listener on any result, so a second requestConfig
     * call while one is pending returns at once.
     */
    boolean requesting = false;//配置获取中标志
    /**
     * Only replaced by a bean whose status is 200; stays null until one is loaded or received.
     */
    BusinessConfigBean configBean;//缓存配置信息
    /**
     * Keyed by each download's start time in milliseconds; cancelled and cleared at the start of
     * each requestConfig.
     */
    Map<String, BaseRunnable> downloadJobs = new HashMap<>();
    private String solibDownloadPath;
    private String solibFilePath;

    private BusinessConfigManager() {
        String file = ContextPath.jointPath(ContextPath.getPath("data_file"), "config");
        if (!new File(file).exists()) {
            new File(file).mkdirs();
        }
        // Each file has a staging path (dccf, liblelink) that the download writes, and a final
        // path (dcf, liblelink.so) that callers read.
        dlnatpDownloadPath = ContextPath.jointPath(file, "dccf");
        dlnatpFilePath = ContextPath.jointPath(file, "dcf");
        solibDownloadPath = ContextPath.jointPath(file, "liblelink");
        solibFilePath = ContextPath.jointPath(file, "liblelink.so");

        // configBean must be loaded before the two download calls, because they do nothing while
        // it is null.
        loadCachedConfig();
        downloadDlnatp();
        downloadSolib();

    }

    public static synchronized BusinessConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new BusinessConfigManager();
        }
        return sInstance;
    }

    public void syncConfigFiles() {
        syncDlnatpFile();
        syncSolibFile();
    }

    private void syncDlnatpFile() {
        BusinessConfigBean.Data.Dlnatp dlnatpConfig = getDlnatpConfig();
        if ((dlnatpConfig != null) && !TextUtils.isEmpty(dlnatpConfig.md5)) {
            copyIfMd5Matches(dlnatpDownloadPath, dlnatpFilePath, dlnatpConfig.md5);
        }
    }

    private void syncSolibFile() {
        BusinessConfigBean.Data.Solib solibConfig = getSolibConfig();
        if ((solibConfig != null) && !TextUtils.isEmpty(solibConfig.md5)) {
            copyIfMd5Matches(solibDownloadPath, solibFilePath, solibConfig.md5);
        }
    }

    /**
     * Copies only when the staging file exists and its MD5 equals expectedMd5, ignoring case. A
     * missing target is created and filled; an existing target is replaced only when its own MD5
     * is empty or differs, and a matching one is left as is.
     */
    private void copyIfMd5Matches(String sourcePath, String targetPath, String expectedMd5) {
        File sourceFile = new File(sourcePath);
        if (sourceFile.exists()) {
            String md5 = BPIFileUtil.getMd5ByFile(sourcePath);
            if (!TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(expectedMd5)) {
                File targetFile = new File(targetPath);
                if (!targetFile.exists()) {
                    try {
                        targetFile.createNewFile();
                        BPIFileUtil.copyFile(sourceFile, targetFile);
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                } else {
                    String targetMd5 = BPIFileUtil.getMd5ByFile(targetPath);
                    if (TextUtils.isEmpty(targetMd5) || !targetMd5.equalsIgnoreCase(md5)) {
                        try {
                            targetFile.delete();
                            targetFile.createNewFile();
                            BPIFileUtil.copyFile(sourceFile, targetFile);
                            sourceFile.delete();
                        } catch (Exception e) {
                            SinkLog.w(TAG, e);
                        }
                    }
                }
            }
        }
    }

    public void requestConfig(Context context) {
        if (requesting) {
            return;
        }
        SinkLog.i(TAG, "requestConfig");
        // Stops and forgets every earlier download before asking for a new config.
        for (BaseRunnable runnable : downloadJobs.values()) {
            try {
                runnable.cancel(true);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        downloadJobs.clear();
        requesting = true;
        Session session = Session.getInstance();
        Map<String, String> paramMap = new HashMap<>();
        // The session's uid, appid and token plus fixed protocol "1.0" and the SDK version form
        // the request parameters.
        paramMap.put("uid", session.getUid());
        paramMap.put("appid", session.mAppId);
        paramMap.put("token", session.mToken);
        paramMap.put("prot_ver", "1.0");
        paramMap.put("sdk_ver", Utils.getAllVersion());
        AsyncHttpParameter request =
                new AsyncHttpParameter(CloudAPI.sBusinessConfig, Utils.getMapParams(paramMap));

        // The result arrives in BusinessConfigRequestListener, which clears requesting.
        AsyncManager.getInstance().exeHttpTask("buCfg", request, new BusinessConfigRequestListener(this));
    }

    /**
     * Anything that doesn't parse to a bean with status 200 is ignored, leaving configBean
     * unchanged.
     */
    private void loadCachedConfig() {
        String json = PreferenceStore.getBusCon();
        if (!TextUtils.isEmpty(json)) {
            BusinessConfigBean bean = BusinessConfigBean.formJson(json);
            if ((bean != null) && (bean.status == 200)) {
                configBean = bean;
            }
        }
    }

    /**
     * Ready means the final file, not the staging file, exists and matches the config MD5; false
     * when there is no config or no MD5.
     */
    public boolean isDlnatpReady() {
        BusinessConfigBean.Data.Dlnatp config = getDlnatpConfig();
        if ((config != null) && !TextUtils.isEmpty(config.md5)) {
            return isFileMd5Matched(dlnatpFilePath, config.md5);
        }
        return false;
    }

    public String getDlnatpPath() {
        return dlnatpFilePath;
    }

    public int getDlnatpEnable() {
        BusinessConfigBean.Data.Dlnatp config = getDlnatpConfig();
        // -1 means no dlnatp config is loaded, distinct from whatever enable values the config
        // itself carries.
        return (config == null) ? -1 : config.enable;
    }

    private BusinessConfigBean.Data.Dlnatp getDlnatpConfig() {
        BusinessConfigBean.Data.Dlnatp dlnatp = null;
        if ((configBean != null) && (configBean.data != null) && (configBean.data.dlnatp != null)) {
            dlnatp = configBean.data.dlnatp;
        }
        return dlnatp;
    }

    final void downloadDlnatp() {
        BusinessConfigBean.Data.Dlnatp config = getDlnatpConfig();
        // Needs both url and md5, since without an MD5 a finished download could never pass the
        // checks in syncConfigFiles.
        if (config != null && !TextUtils.isEmpty(config.url)
                && !TextUtils.isEmpty(config.md5)) {
            downloadFile(dlnatpDownloadPath, dlnatpFilePath, config.url, config.md5);
        }
    }

    public boolean isSolibSupported() {
        // Returns false regardless of config or file state.
        return false;
    }

    public String getSolibPath() {
        return solibFilePath;
    }

    public void deleteSolib() {
        try {
            File file = new File(solibFilePath);
            file.delete();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    private BusinessConfigBean.Data.Solib getSolibConfig() {
        BusinessConfigBean.Data.Solib solib = null;
        if ((configBean != null) && (configBean.data != null) && (configBean.data.solib != null)) {
            solib = configBean.data.solib;
        }
        return solib;
    }

    final void downloadSolib() {
        BusinessConfigBean.Data.Solib config = getSolibConfig();
        if (config != null && !TextUtils.isEmpty(config.url)
                && !TextUtils.isEmpty(config.md5)) {
            downloadFile(solibDownloadPath, solibFilePath, config.url, config.md5);
        }
    }

    /**
     * Skips the download when the final file already matches md5, or when the staging file does,
     * since syncConfigFiles can then copy it over. Otherwise it deletes the staging file and the
     * file at the same path plus ".cache", so the fetch starts from nothing.
     */
    private synchronized void downloadFile(String cacheFile, String targetFile,
                                           String url, String md5) {
        File file = new File(targetFile);
        if (file.exists()) {
            String md5_ = BPIFileUtil.getMd5ByFile(targetFile);
            if (!TextUtils.isEmpty(md5_) && md5_.equalsIgnoreCase(md5)) {
                return;
            }
        }
        try {
            file = new File(cacheFile);
            if (file.exists()) {
                String md5_ = BPIFileUtil.getMd5ByFile(cacheFile);
                if (!TextUtils.isEmpty(md5_) && md5_.equalsIgnoreCase(md5)) {
                    return;
                }
            }
            file.delete();
            if (new File(cacheFile + ".cache").exists()) {
                new File(cacheFile + ".cache").delete();
            }
        } catch (Exception e) {
        }
        // The current time in ms serves as the handle; it keys downloadJobs and is handed to
        // ConfigDownloadListener.
        String handle = String.valueOf(System.currentTimeMillis());
        AsyncFileParameter request = new AsyncFileParameter(url, cacheFile);

        AsyncFileJob runnable = AsyncManager.getInstance().exeFileTask("buDlod", request, new ConfigDownloadListener(this, handle));

        downloadJobs.put(handle, runnable);
    }

    private boolean isFileMd5Matched(String filePath, String md5) {
        try {
            File file = new File(filePath);
            if (file.exists() && !TextUtils.isEmpty(md5)
                    && md5.equalsIgnoreCase(BPIFileUtil.getMd5ByFile(filePath))) {
                return true;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }

    public static void reset() {
        // The next getInstance runs the constructor again, reloading the stored config and
        // restarting downloads.
        sInstance = null;
    }

}
