/*
 * Fetches a business configuration from a cloud endpoint and uses its DLNA config and lelink so
 * entries, each a url plus md5, to keep two local files current. Downloads are written to a cache
 * path. syncConfig promotes a cache file to its load path only when the cache's md5 matches the
 * configured md5, and the validity checks compare the load file against that md5. The singleton
 * constructor restores the last good config from PreferenceStore and starts downloads at once.
 * requestConfig refreshes the config, persists the raw response and downloads again, first
 * cancelling jobs still tracked in mTaskMap.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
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

public class BusinessConfig {
    private static final String TAG = "BusinessConfig";
    /**
     * Null until a config loads; only a bean with status 200 is ever assigned, so a failed or
     * rejected response leaves the previous config in place.
     */
    BusinessConfigBean mConfigBean;
    private String mDlnaConfigLoadPath;
    private String mLelinkSoLoadPath;
    private String mLelinkSoCachePath;
    private String mDlnaConfigCachePath;
    private static BusinessConfig sInstance;
    /**
     * Set before the HTTP task starts and cleared only inside its result listener, so calls made
     * while a request is outstanding return immediately.
     */
    boolean isRequest = false;
    /**
     * Pending download jobs keyed by the start-time string from download; entries are removed when
     * a job reports finish, and requestConfig cancels and clears whatever remains.
     */
    Map<String, BaseRunnable> mTaskMap = new HashMap<>();

    private BusinessConfig() {
        // All four cache and load paths sit in this one directory, so it is created up front.
        String mFileDirs = ContextPath.jointPath(ContextPath.getPath("data_file"), "config");
        if (!new File(mFileDirs).exists()) {
            new File(mFileDirs).mkdirs();
        }
        mDlnaConfigCachePath = ContextPath.jointPath(mFileDirs, "dccf");
        mDlnaConfigLoadPath = ContextPath.jointPath(mFileDirs, "dcf");
        mLelinkSoCachePath = ContextPath.jointPath(mFileDirs, "liblelink");
        mLelinkSoLoadPath = ContextPath.jointPath(mFileDirs, "liblelink.so");
        // The config must be read before downloading, because both download methods read
        // mConfigBean; with nothing cached they do nothing.
        readCacheBean();
        downloadDlnaConfig();
        downloadLelinkSo();
    }

    public static synchronized BusinessConfig getInstance() {
        if (sInstance == null) {
            sInstance = new BusinessConfig();
        }
        return sInstance;
    }

    public void syncConfig() {
        syncDlnaConfig();
        syncLelinkSo();
    }

    private void syncDlnaConfig() {
        BusinessConfigBean.Data.Dlnatp dlnaConfig = getDlnaConfig();
        if (dlnaConfig != null && !TextUtils.isEmpty(dlnaConfig.md5)) {
            syncCacheFile(mDlnaConfigCachePath, mDlnaConfigLoadPath, dlnaConfig.md5);
        }
    }

    private void syncLelinkSo() {
        BusinessConfigBean.Data.Solib lelinkConfig = getLelinkConfig();
        if (lelinkConfig != null && !TextUtils.isEmpty(lelinkConfig.md5)) {
            syncCacheFile(mLelinkSoCachePath, mLelinkSoLoadPath, lelinkConfig.md5);
        }
    }

    /**
     * Example: a missing cache file or an md5 mismatch does nothing. A valid cache with no target
     * is copied and kept. A valid cache with a target of a different md5 replaces the target and
     * is then deleted. An identical target is left alone.
     */
    private void syncCacheFile(String sourcePath, String targetPath, String md5) {
        File cacheFile = new File(sourcePath);
        if (!cacheFile.exists()) {
            return;
        }
        String cacheMd5 = BPIFileUtil.getMd5ByFile(sourcePath);
        if (TextUtils.isEmpty(cacheMd5) || !cacheMd5.equalsIgnoreCase(md5)) {
            return;
        }
        File file = new File(targetPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
                BPIFileUtil.copyFile(cacheFile, file);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            // The cache file is not deleted on this first-copy path, so a later download call
            // finds a matching cache and skips re-fetching.
            return;
        }
        String loadMd5 = BPIFileUtil.getMd5ByFile(targetPath);
        // An unreadable target md5 (empty) is treated as a mismatch and the file is replaced.
        if (TextUtils.isEmpty(loadMd5) || !loadMd5.equalsIgnoreCase(cacheMd5)) {
            try {
                file.delete();
                file.createNewFile();
                BPIFileUtil.copyFile(cacheFile, file);
                cacheFile.delete();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    public void requestConfig(Context context) {
        if (isRequest) {
            return;
        }
        SinkLog.i(TAG, "requestConfig");
        // Cancelling pending downloads before a new request keeps stale jobs from finishing under
        // a config that may change.
        for (BaseRunnable job : mTaskMap.values()) {
            try {
                job.cancel(true);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        mTaskMap.clear();
        isRequest = true;
        Session session = Session.getInstance();
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("uid", session.getUid());
        mapParams.put("appid", session.mAppId);
        mapParams.put("token", session.mToken);
        mapParams.put("prot_ver", "1.0");
        mapParams.put("sdk_ver", Utils.getAllVersion());
        AsyncHttpParameter para = new AsyncHttpParameter(CloudAPI.sBusinessConfig, Utils.getMapParams(mapParams));
        AsyncManager.getInstance().exeHttpTask("buCfg", para, new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter pPara) {
                isRequest = false;
                // resultType 0 is treated as a completed request; other results only clear
                // isRequest.
                if (pPara != null && pPara.out != null && pPara.out.resultType == 0) {
                    SinkLog.online(TAG, pPara.out.result);
                    if (!TextUtils.isEmpty(pPara.out.result)) {
                        // The raw response is persisted before its status is checked, so a non-200
                        // body is what readCacheBean finds next time; that method then ignores it.
                        PreferenceStore.uploadBuCfg(pPara.out.result);
                    }
                    BusinessConfigBean config = BusinessConfigBean.formJson(pPara.out.result);
                    if (config != null && config.status == 200) {
                        mConfigBean = config;
                    }
                    // Downloads are retried on every successful response; download itself returns
                    // early when the load or cache file already matches the md5.
                    downloadDlnaConfig();
                    downloadLelinkSo();
                }
            }
        });
    }

    private void readCacheBean() {
        String cacheCon = PreferenceStore.getBusCon();
        if (TextUtils.isEmpty(cacheCon)) {
            return;
        }
        BusinessConfigBean cacheConfig = BusinessConfigBean.formJson(cacheCon);
        if (cacheConfig != null && cacheConfig.status == 200) {
            mConfigBean = cacheConfig;
        }
    }

    public boolean isDlnaConfigFileValid() {
        BusinessConfigBean.Data.Dlnatp dlnaConfig = getDlnaConfig();
        if (dlnaConfig != null && !TextUtils.isEmpty(dlnaConfig.md5)) {
            // Checks the load path, not the cache, so this is true only after syncCacheFile has
            // promoted a matching download.
            return isLoadFileValid(mDlnaConfigLoadPath, dlnaConfig.md5);
        }
        return false;
    }

    public String getDlnaConfigPath() {
        return mDlnaConfigLoadPath;
    }

    /**
     * Returns -1 when there is no dlnatp section, otherwise that section's enable value unchanged.
     */
    public int getDlnaMiEnable() {
        BusinessConfigBean.Data.Dlnatp dlnaConfig = getDlnaConfig();
        if (dlnaConfig == null) {
            return -1;
        }
        return dlnaConfig.enable;
    }

    private BusinessConfigBean.Data.Dlnatp getDlnaConfig() {
        if (mConfigBean != null && mConfigBean.data != null && mConfigBean.data.dlnatp != null) {
            return mConfigBean.data.dlnatp;
        }
        return null;
    }

    final void downloadDlnaConfig() {
        BusinessConfigBean.Data.Dlnatp dlnaConfig = getDlnaConfig();
        // The url and the md5 are both required, because download uses the md5 to decide whether
        // fetching is needed.
        if (dlnaConfig != null && !TextUtils.isEmpty(dlnaConfig.url) && !TextUtils.isEmpty(dlnaConfig.md5)) {
            download(mDlnaConfigCachePath, mDlnaConfigLoadPath, dlnaConfig.url, dlnaConfig.md5);
        }
    }

    public boolean isLelinkSoConfigValid() {
        return false;
    }

    public String getLelinkSoPath() {
        return mLelinkSoLoadPath;
    }

    public void deleteLelinkSo() {
        try {
            new File(mLelinkSoLoadPath).delete();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    private BusinessConfigBean.Data.Solib getLelinkConfig() {
        if (mConfigBean != null && mConfigBean.data != null && mConfigBean.data.solib != null) {
            return mConfigBean.data.solib;
        }
        return null;
    }

    final void downloadLelinkSo() {
        BusinessConfigBean.Data.Solib lelinkConfig = getLelinkConfig();
        if (lelinkConfig != null && !TextUtils.isEmpty(lelinkConfig.url) && !TextUtils.isEmpty(lelinkConfig.md5)) {
            download(mLelinkSoCachePath, mLelinkSoLoadPath, lelinkConfig.url, lelinkConfig.md5);
        }
    }

    /**
     * Synchronized so the constructor and the HTTP callback cannot both clear and refetch the same
     * cache path at once. The load file is checked first, then the cache; either matching md5 ends
     * the call. Otherwise the cache file and its ".cache" sibling are deleted and a fresh file job
     * writes to cachePath.
     */
    synchronized private void download(final String cachePath, final String loadPath, final String url, String md5) {
        if (new File(loadPath).exists()) {
            String loadFileMd5 = BPIFileUtil.getMd5ByFile(loadPath);
            if (!TextUtils.isEmpty(loadFileMd5) && loadFileMd5.equalsIgnoreCase(md5)) {
                return;
            }
        }
        try {
            if (new File(cachePath).exists()) {
                String cacheMd5 = BPIFileUtil.getMd5ByFile(cachePath);
                if (!TextUtils.isEmpty(cacheMd5) && cacheMd5.equalsIgnoreCase(md5)) {
                    return;
                }
            }
            new File(cachePath).delete();
            if (new File(cachePath + ".cache").exists()) {
                new File(cachePath + ".cache").delete();
            }
        } catch (Exception e) {
        }
        // The job is keyed by its start time in milliseconds, which is used only to remove it from
        // mTaskMap when it finishes.
        final String taskId = String.valueOf(System.currentTimeMillis());
        AsyncFileParameter para = new AsyncFileParameter(url, cachePath);
        AsyncFileJob job = AsyncManager.getInstance().exeFileTask("buDlod", para, new AsyncFileRequestListener() {
            @Override
            public void onDownloadUpdate(long pProgress, long pMaxSize) {
                super.onDownloadUpdate(pProgress, pMaxSize);
            }

            @Override
            public void onDownloadFinish(AsyncFileParameter pPara) {
                try {
                    mTaskMap.remove(taskId);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        });
        mTaskMap.put(taskId, job);
    }

    /**
     * Any exception while reading or hashing the file is logged and treated as invalid; an empty
     * md5 is also invalid.
     */
    private boolean isLoadFileValid(String loadPath, String md5) {
        try {
            if (new File(loadPath).exists()) {
                if (!TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(BPIFileUtil.getMd5ByFile(loadPath))) {
                    return true;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }

    /**
     * The next getInstance builds a new instance, which rereads the cached config and starts
     * downloads again. Jobs in the old instance's mTaskMap are not cancelled here.
     */
    public static void releaseInstance() {
        sInstance = null;
    }
}
