/*
 * Checks a cloud endpoint for a newer module build, downloads its archive, verifies and unpacks it
 * into a folder named after the build version, and prunes other version folders. requestUpdateZip
 * sends device and version details with an UpdateCheckCallback. downloadUpdateFile saves the
 * archive as bu.cached and registers an UpdateFileCallback that carries the bean and paths.
 * parseDownload takes those same values and runs its checks in a fixed order: download result,
 * archive MD5, unzip, bu.dat presence, config versions, dex MD5 and the optional liblelink.so MD5.
 * It then copies the folder to the sdcard area and calls deleteOldVersions.
 */
package com.hpplay.sdk.sink.upgrade;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.bean.cloud.ModuleBean;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.AppIdHelper;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.DeviceProperties;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Upgrade {
    private static final String TAG = "Upgrade";
    private static final int apiVersion = BuUtils.API_VERSION.equals("") ? 0 : Integer.parseInt(BuUtils.API_VERSION);
    private static final int localVersion = AppIdHelper.getLocalVersion();

    /**
     * Read once when the class is initialised, so a later change to Session.sBUVersion is not seen
     * here.
     */
    static final int buVersion = Session.sBUVersion;

    private Context context;

    public Upgrade(Context context) {
        this.context = context;
    }

    public void reset() {

    }

    private synchronized void requestUpdateZip() {

        // The base URL is joined straight to "api_version=", so CloudAPI.sUpdateUrl must already
        // end with a query separator.
        String requestUrl = CloudAPI.sUpdateUrl + "api_version=" + apiVersion + "&bu_version=" + buVersion;
        requestUrl += "&update_source=";
        // update_source is 2 when ConfigControl.isLeboApk is set and 1 otherwise.
        if (ConfigControl.isLeboApk) {
            requestUrl += 2;
        } else {
            requestUrl += 1;
        }
        requestUrl += "&appid=" + Session.getInstance().mAppId;
        requestUrl += "&mac=" + MacUtil.getMacMd5(context);
        requestUrl += "&uid=" + Session.getInstance().getUid();
        requestUrl += "&model=" + Session.getInstance().getModel();
        requestUrl += "&tid=" + Session.getInstance().mTID;
        requestUrl += "&av=" + Session.getInstance().getAVCName();
        requestUrl += "&sv=" + Build.VERSION.SDK_INT;
        requestUrl += "&mf=" + Session.getInstance().getManufacturer();
        requestUrl += "&br=" + DeviceProperties.getBrand();
        requestUrl += "&bo=" + DeviceProperties.getBoard();
        requestUrl += "&ismd5" + 1;
        requestUrl += "&version" + "2.1";
        requestUrl += "&sdk_ver" + "=" + Utils.getAllVersion();
        if (ConfigControl.isLeboApk) {
            requestUrl += "&apk_ver=" + Utils.getVersionCode(context);
        }
        SinkLog.i(TAG, "requestUpdateZip requestUrl: " + requestUrl);
        AsyncHttpParameter parameter = new AsyncHttpParameter(requestUrl, "");
        parameter.in.tryCount = 1;
        UpdateCheckCallback callback = new UpdateCheckCallback(this);
        AsyncManager.getInstance().exeHttpTask("upgrade", parameter, callback);
    }


    final void downloadUpdateFile(final ModuleBean moduleBean, String downloadPath) {
        SinkLog.i(TAG, "downloadUpdateFile url:  " + downloadPath);
        // Each build gets its own folder, e.g. bversion 5 gives UPDATE_API_HOME_PATH_IN_DATA/5.
        final String updateDir = ContextPath.jointPath(BPIFileUtil.UPDATE_API_HOME_PATH_IN_DATA, moduleBean.data.bversion);
        File file = new File(updateDir);
        if (!file.exists())
            file.mkdirs();
        String cachedFilePath = ContextPath.jointPath(updateDir, "bu.cached");
        // A bu.cached left by an earlier attempt is removed, so the download writes a fresh file.
        BPIFileUtil.deleteDir(new File(cachedFilePath));
        AsyncFileParameter parameter = new AsyncFileParameter(downloadPath, cachedFilePath);
        UpdateFileCallback callback = new UpdateFileCallback(this, moduleBean, updateDir, cachedFilePath, downloadPath);
        AsyncManager.getInstance().exeFileTask("upgrad2", parameter, callback);
    }

    final boolean parseDownload(AsyncFileParameter parameter, ModuleBean moduleBean, String updateDir, String cachedFilePath, String downloadPath) {
        SinkLog.i(TAG, "parseDownload start");

        // Only resultType 8 counts as a finished download; any other value ends the method here.
        if (parameter.out.resultType != 8) {
            SinkLog.w(TAG, "parseDownload failed, cause: download failed");
            return false;
        }
        // The expected MD5 is lowercased in the bean itself and compared with the lowercased local
        // hash, so hex case never causes a mismatch, while an empty local hash always fails.
        moduleBean.data.fmd5 = moduleBean.data.fmd5.toLowerCase();
        String originMd5 = moduleBean.data.fmd5;
        String cachedFileMd5 = BPIFileUtil.getMd5ByFile(cachedFilePath);

        if (TextUtils.isEmpty(cachedFileMd5) || !TextUtils.equals(cachedFileMd5.toLowerCase(), originMd5)) {
            SinkLog.w(TAG, "parseDownload failed, cause: wrong MD5");
            return false;
        }

        // This rebuilds the same updateDir/bu.cached path that downloadUpdateFile used, and
        // renames the file to bu.zip before unpacking.
        String newCachedFilePath = ContextPath.jointPath(updateDir, "bu.cached");
        String zipFilePath = ContextPath.jointPath(updateDir, "bu.zip");
        new File(newCachedFilePath).renameTo(new File(zipFilePath));
        try {
            // Only the zip path is passed, yet bu.dat and config.dat are then looked for in
            // updateDir, so the archive must unpack next to itself.
            BPIFileUtil.unzipFile(zipFilePath);
        } catch (Exception e) {
            SinkLog.w(TAG, "parseDownload failed, cause: unZip failed " + e);
            return false;
        }

        String fileDex = ContextPath.jointPath(updateDir, "bu.dat");
        if (!new File(fileDex).exists()) {
            SinkLog.w(TAG, "parseDownload failed, cause: file is not exist");
            return false;
        }
        BPIFileUtil.deleteDir(new File(cachedFilePath));
        BPIFileUtil.deleteDir(new File(zipFilePath));
        HashMap<String, String> config = BPIFileUtil.readConfig(ContextPath.jointPath(updateDir, "config.dat"));
        // config.dat must match both the running apiVersion and the bean's bversion before any
        // file is trusted.
        if (!BPIFileUtil.checkVersion(config, "" + apiVersion, "" + moduleBean.data.bversion)) {
            SinkLog.w(TAG, "parseDownload failed, cause: wrong config");
            return false;
        }
        String fileDexMd5 = BPIFileUtil.getMd5ByFile(fileDex);
        // bu.dat becomes bu.dex only after its hash matches the config's "bu.dex" entry.
        if (!TextUtils.isEmpty(fileDexMd5) && TextUtils.equals(fileDexMd5.toLowerCase(), config.get("bu.dex").toLowerCase())) {
            new File(updateDir, "bu.dat").renameTo(new File(updateDir, "bu.dex"));
            String libLink = ContextPath.jointPath(updateDir, "liblelink.so");
            // liblelink.so is optional and is checked only when present; a mismatch returns false
            // even though bu.dex has already been renamed.
            if (new File(libLink).exists()) {
                String fileLinkMd5 = BPIFileUtil.getMd5ByFile(libLink);
                if (TextUtils.isEmpty(fileLinkMd5) || !TextUtils.equals(fileLinkMd5.toLowerCase(), config.get("liblelink.so").toLowerCase())) {
                    SinkLog.w(TAG, "parseDownload failed, cause: wrong so");
                    return false;
                }
            }

            // The sdcard copy goes to sdcard_update/apiVersion/bversion; a copy failure is only
            // logged and the method still returns true.
            String sdcardUpdateDir = ContextPath.jointPath(ContextPath.getPath("sdcard_update"), apiVersion, moduleBean.data.bversion);
            try {
                BPIFileUtil.copyDirectory(updateDir, sdcardUpdateDir);
            } catch (Exception e) {
                SinkLog.w(TAG, "parseDownload failed, cause: copy failed " + e);
            }
            deleteOldVersions(moduleBean.data.bversion);
            SinkLog.i(TAG, "parseDownload end");
            return true;
        } else {
            SinkLog.w(TAG, "parseDownload failed, cause: wrong file MD5");
            return false;
        }
    }

    /**
     * Deletes every entry in the data and sdcard update homes except those named localVersion,
     * buVersion or newBuVersion. With local 3, current 4 and new 5, folders 3, 4 and 5 stay and
     * folder 2 is removed.
     */
    private void deleteOldVersions(int newBuVersion) {
        ArrayList<String> folders = new ArrayList<>();
        folders.add(BPIFileUtil.UPDATE_API_HOME_PATH_IN_DATA);
        folders.add(BPIFileUtil.UPDATE_API_HOME_PATH_IN_SDCARD);
        for (String folder : folders) {
            File[] versions = new File(folder).listFiles();
            // A null listing ends the whole method, so a missing data folder also skips the sdcard
            // folder.
            if (versions == null)
                return;
            // One failing delete stops the rest of that folder's loop; the error is logged and the
            // next folder is still processed.
            try {
                for (File file : versions) {
                    if (!TextUtils.equals(file.getName(), "" + localVersion)
                            && !TextUtils.equals(file.getName(), "" + buVersion)
                            && !TextUtils.equals(file.getName(), "" + newBuVersion))
                        BPIFileUtil.deleteDir(file);
                }
            } catch (Exception e) {
                SinkLog.w(TAG, "deleteOldPath failed " + e);
            }
        }
    }

}
