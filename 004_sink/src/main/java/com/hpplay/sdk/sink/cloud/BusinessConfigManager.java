/*
 * Keeps a business config fetched from a cloud endpoint and two files it describes, a dlnatp file
 * and a solib library, each with a download URL and an MD5. The singleton constructor loads the
 * last config saved in preferences and starts any needed downloads. requestConfig fetches a fresh
 * config, and its listener installs it and calls updateDlnatp and updateSolib again. Downloads
 * land in the dccf and liblelink cache paths. syncCachedFiles copies them to the dcf and
 * liblelink.so paths once their MD5 matches, and isDlnatpReady and getLiblelinkPath look only at
 * those target paths.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncFileJob;
import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.bean.BusinessConfigBean;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.ContextPath;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BusinessConfigManager {
    private static final String logTag = "BusinessConfig";

    // Files are downloaded to liblelinkPath / dccfPath and copied to liblelinkSoPath / dcfPath once their MD5 matches
    private String liblelinkSoPath;

    private String liblelinkPath;

    private String dccfPath;

    private String dcfPath;

    private static BusinessConfigManager instance;
    /**
     * Current config. It is written by loadCachedConfig and by BusinessConfigRequestListener, and
     * only when the parsed status is 200.
     */
    BusinessConfigBean config;
    /**
     * Set by requestConfig and cleared by BusinessConfigRequestListener on any result, so at most
     * one config request is in flight.
     */
    boolean requesting = false;
    /**
     * Running downloads keyed by their start time in milliseconds. requestConfig cancels and
     * clears them all before it sends a new request.
     */
    Map<String, AsyncTask> downloadTasks = new HashMap();

    /**
     * Lazily creates the singleton. Its constructor reads the cached config and may start
     * downloads. The method is synchronized, so only one instance is built.
     */
    public static synchronized BusinessConfigManager getInstance() {
        if (instance == null) {
            instance = new BusinessConfigManager();
        }
        return instance;
    }

    /**
     * Each file is checked against its own MD5. A file whose config entry or MD5 is missing is
     * skipped.
     */
    public void syncCachedFiles() {
        syncDlnatp();
        syncSolib();
    }

    private void syncDlnatp() {
        BusinessConfigBean.Data.Dlnatp dlnatp = getDlnatp();
        if (dlnatp != null && !TextUtils.isEmpty(dlnatp.md5)) {
            copyIfMd5Matches(this.dccfPath, this.dcfPath, dlnatp.md5);
        }
    }

    private void syncSolib() {
        BusinessConfigBean.Data.Solib solib = getSolib();
        if (solib == null || TextUtils.isEmpty(solib.md5)) {
            return;
        }
        copyIfMd5Matches(this.liblelinkPath, this.liblelinkSoPath, solib.md5);
    }

    /**
     * Copies sourcePath to targetPath only when the source MD5 equals expectedMd5, ignoring case.
     * A missing target is created and filled, and the source is kept. An existing target with the
     * same MD5 is left alone. A differing target is deleted and rewritten, and then the source is
     * deleted. Copy errors are only logged.
     */
    private void copyIfMd5Matches(String sourcePath, String targetPath, String expectedMd5) {
        File file = new File(sourcePath);
        if (file.exists()) {
            String md5ByFile = BPIFileUtil.getMd5ByFile(sourcePath);
            if (TextUtils.isEmpty(md5ByFile) || !md5ByFile.equalsIgnoreCase(expectedMd5)) {
                return;
            }
            File file2 = new File(targetPath);
            if (!file2.exists()) {
                try {
                    file2.createNewFile();
                    BPIFileUtil.copyFile(file, file2);
                    return;
                } catch (Exception e) {
                    SinkLog.w(logTag, e);
                    return;
                }
            }
            String md5ByFile2 = BPIFileUtil.getMd5ByFile(targetPath);
            if (!TextUtils.isEmpty(md5ByFile2) && md5ByFile2.equalsIgnoreCase(md5ByFile)) {
                return;
            }
            try {
                file2.delete();
                file2.createNewFile();
                BPIFileUtil.copyFile(file, file2);
                file.delete();
            } catch (Exception e2) {
                SinkLog.w(logTag, e2);
            }
        }
    }

    /**
     * Returns at once while a request is pending. Otherwise it cancels every download with
     * interruption and clears the map. It then sends uid, session values, protocol version and SDK
     * version as a query string to BUSINESS_CONFIG_URL, and BusinessConfigRequestListener handles
     * the result.
     */
    public void requestConfig(Context context) {
        if (this.requesting) {
            return;
        }
        SinkLog.i(logTag, "requestConfig");
        Iterator<AsyncTask> it = this.downloadTasks.values().iterator();
        while (it.hasNext()) {
            try {
                it.next().cancel(true);
            } catch (Exception e) {
                SinkLog.w(logTag, e);
            }
        }
        this.downloadTasks.clear();
        // Set before the HTTP call, so a second requestConfig made while the task runs returns
        // early.
        this.requesting = true;
        SessionManager sessionManager = SessionManager.getInstance();
        HashMap map = new HashMap();
        map.put("uid", sessionManager.getUid());
        map.put("appid", sessionManager.pendingUrl);
        map.put("token", sessionManager.serverAddress);
        map.put("prot_ver", "1.0");
        map.put("sdk_ver", SinkUtils.getSdkVersionString());
        AsyncHttpParameter asyncHttpParameter = new AsyncHttpParameter(CloudConfig.BUSINESS_CONFIG_URL, SinkUtils.mapToQueryString(map));
        AsyncManager.getInstance().exeHttpTask(asyncHttpParameter, new BusinessConfigRequestListener(this));
    }

    /**
     * Cached JSON that is empty, unparsable or not status 200 leaves config null. The getters then
     * return null and no download starts.
     */
    private void loadCachedConfig() {
        BusinessConfigBean businessConfigBeanFormJson;
        String busConfig = SinkPreferences.getBusConfig();
        if (TextUtils.isEmpty(busConfig) || (businessConfigBeanFormJson = BusinessConfigBean.formJson(busConfig)) == null || businessConfigBeanFormJson.status != 200) {
            return;
        }
        this.config = businessConfigBeanFormJson;
    }

    /**
     * Creates the config directory first, because downloads and copies write into it. The cached
     * config is loaded before updateDlnatp and updateSolib, since both read it.
     */
    private BusinessConfigManager() {
        String strJointPath = ContextPath.jointPath(ContextPath.getPath("data_file"), "config");
        if (!new File(strJointPath).exists()) {
            new File(strJointPath).mkdirs();
        }
        this.dccfPath = ContextPath.jointPath(strJointPath, "dccf");
        this.dcfPath = ContextPath.jointPath(strJointPath, "dcf");
        this.liblelinkPath = ContextPath.jointPath(strJointPath, "liblelink");
        this.liblelinkSoPath = ContextPath.jointPath(strJointPath, "liblelink.so");
        loadCachedConfig();
        updateDlnatp();
        updateSolib();
    }

    /**
     * True only when the copied dcf file exists and its MD5 matches the config. A finished dccf
     * download alone is not enough.
     */
    public boolean isDlnatpReady() {
        BusinessConfigBean.Data.Dlnatp dlnatp = getDlnatp();
        if (dlnatp == null || TextUtils.isEmpty(dlnatp.md5)) {
            return false;
        }
        return isFileMd5Match(this.dcfPath, dlnatp.md5);
    }

    public String getDcfPath() {
        return this.dcfPath;
    }

    /**
     * Returns -1 when the config has no dlnatp entry. Otherwise it returns the server's enable
     * value unchanged.
     */
    public int getDlnatpEnable() {
        BusinessConfigBean.Data.Dlnatp dlnatp = getDlnatp();
        if (dlnatp == null) {
            return -1;
        }
        return dlnatp.enable;
    }

    private BusinessConfigBean.Data.Dlnatp getDlnatp() {
        BusinessConfigBean businessConfigBean = this.config;
        if (businessConfigBean != null && businessConfigBean.data != null && this.config.data.dlnatp != null) {
            return this.config.data.dlnatp;
        }
        return null;
    }

    /**
     * Needs both a URL and an MD5. It is package-private so BusinessConfigRequestListener can call
     * it after a new config arrives.
     */
    final void updateDlnatp() {
        BusinessConfigBean.Data.Dlnatp dlnatp = getDlnatp();
        if (dlnatp == null || TextUtils.isEmpty(dlnatp.url) || TextUtils.isEmpty(dlnatp.md5)) {
            return;
        }
        downloadIfNeeded(this.dccfPath, this.dcfPath, dlnatp.url, dlnatp.md5);
    }

    public boolean shouldSkipUpdate() {
        return false;
    }

    /**
     * Drops the singleton without cancelling its downloads. The next getInstance builds a new
     * instance that rereads the cached config.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Returns the target liblelink.so path, not the liblelink download path.
     */
    public String getLiblelinkPath() {
        return this.liblelinkSoPath;
    }

    /**
     * Deletes only the copied library. The downloaded liblelink file and the config stay, so a
     * later syncCachedFiles can copy it back if its MD5 still matches.
     */
    public void deleteLiblelink() {
        try {
            new File(this.liblelinkSoPath).delete();
        } catch (Exception e) {
            SinkLog.w(logTag, e);
        }
    }

    private BusinessConfigBean.Data.Solib getSolib() {
        BusinessConfigBean businessConfigBean = this.config;
        if (businessConfigBean != null && businessConfigBean.data != null && this.config.data.solib != null) {
            return this.config.data.solib;
        }
        return null;
    }

    final void updateSolib() {
        BusinessConfigBean.Data.Solib solib = getSolib();
        if (solib == null || TextUtils.isEmpty(solib.url) || TextUtils.isEmpty(solib.md5)) {
            return;
        }
        downloadIfNeeded(this.liblelinkPath, this.liblelinkSoPath, solib.url, solib.md5);
    }

    /**
     * Skips the download when the target or the cache file already has expectedMd5. Otherwise it
     * deletes the cache file and its .cache sibling and starts a fresh download into cachePath.
     * The method is synchronized, so calls from the constructor and from the request listener do
     * not interleave.
     */
    private synchronized void downloadIfNeeded(String cachePath, String targetPath, String url, String expectedMd5) {
        if (new File(targetPath).exists()) {
            String md5ByFile = BPIFileUtil.getMd5ByFile(targetPath);
            if (!TextUtils.isEmpty(md5ByFile) && md5ByFile.equalsIgnoreCase(expectedMd5)) {
                return;
            }
        }
        try {
            File file = new File(cachePath);
            if (file.exists()) {
                String md5ByFile2 = BPIFileUtil.getMd5ByFile(cachePath);
                if (!TextUtils.isEmpty(md5ByFile2) && md5ByFile2.equalsIgnoreCase(expectedMd5)) {
                    return;
                }
            }
            // Reached when the cache file is missing or stale. Exceptions from the deletes are
            // ignored, and the download still starts.
            file.delete();
            if (new File(cachePath + ".cache").exists()) {
                new File(cachePath + ".cache").delete();
            }
        } catch (Exception e) {
        }
        // The key is the current time in milliseconds. Two downloads started in the same
        // millisecond share a key, and the later one replaces the earlier in downloadTasks.
        String taskId = String.valueOf(System.currentTimeMillis());
        AsyncFileJob job = AsyncManager.getInstance().exeFileTask(new AsyncFileParameter(url, cachePath), new ConfigDownloadListener(this, taskId));
        this.downloadTasks.put(taskId, job);
    }

    /**
     * Returns false for a missing file, an empty md5 or any read error. The comparison ignores
     * case.
     */
    private boolean isFileMd5Match(String path, String md5) {
        try {
            if (new File(path).exists() && !TextUtils.isEmpty(md5)) {
                return md5.equalsIgnoreCase(BPIFileUtil.getMd5ByFile(path));
            }
            return false;
        } catch (Exception e) {
            SinkLog.w(logTag, e);
            return false;
        }
    }
}
