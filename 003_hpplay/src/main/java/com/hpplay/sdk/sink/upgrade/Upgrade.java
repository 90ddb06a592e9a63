/*
 * Asks a cloud endpoint for a newer module build, then downloads, verifies and installs it into a
 * per-version directory. checkUpgrade gates on a cloud switch and a terminal id before
 * requestUpdateZip queues an HTTP task with an UpgradeHttpListener bound to this instance.
 * downloadUpdateFile queues the file download into bu.cached. parseDownload then runs an ordered
 * chain of checks: download result, archive MD5, unzip, presence of bu.dat, config version, dex
 * MD5 and optional so MD5. After that it copies the result to sdcard and removes older version
 * directories.
 */
package com.hpplay.sdk.sink.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.bean.cloud.ModuleBean;
import com.hpplay.sdk.sink.cloud.CloudApiConfig;
import com.hpplay.sdk.sink.cloud.CloudSwitch;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.DeviceProperties;
import com.hpplay.sdk.sink.util.MacAddressUtil;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Upgrade {
    private static final String LOG_TAG = "Upgrade";
    /**
     * An empty sdkVersion maps to 0; any other value must parse as an int or class initialisation
     * fails.
     */
    private static final int API_VERSION = SinkUtils.sdkVersion.equals("") ? 0 : Integer.parseInt(SinkUtils.sdkVersion);
    private static final int mAppVersion = BuildConfigSupport.getBuVersionCode();
    /**
     * Read once when the class loads; later changes to Session.sBUVersion are not seen by this
     * field.
     */
    static final int mBuVersion = Session.sBUVersion;
    private Context mContext;

    public Upgrade(Context applicationContext) {
        mContext = applicationContext;
    }

    public void checkUpgrade() {
        // TextUtils.isEmpty is true for both null and empty, so a missing TID blocks the request
        // just like a disabled switch.
        if (!CloudSwitch.getInstance().isFixUpdateEnabled() || TextUtils.isEmpty(Session.getInstance().mTID)) {
            SinkLog.i(LOG_TAG, "upgrade not be allowed");
            return;
        }
        requestUpdateZip();
    }

    private synchronized void requestUpdateZip() {
        StringBuilder stringBuilder = new StringBuilder();
        // updateAppUrl is followed directly by api_version with no separator added here.
        // update_source is 2 when IS_LEBO_APK is set and 1 otherwise.
        String requestUrl = stringBuilder.append(CloudApiConfig.updateAppUrl)
                .append("api_version=").append(API_VERSION)
                .append("&bu_version=").append(mBuVersion)
                .append("&update_source=").append(ConfigControl.IS_LEBO_APK?2:1)
                .append("&appid=").append(Session.getInstance().mAppId)
                .append("&mac=").append(MacAddressUtil.getMacAddress(mContext))
                .append("&uid=").append(Session.getInstance().getUid())
                .append("&model=").append(Session.getInstance().getModel())
                .append("&tid=").append(Session.getInstance().mTID)
                .append("&av=").append(Session.getInstance().getAVCName())
                .append("&sv=").append(android.os.Build.VERSION.SDK_INT)
                .append("&mf=").append(Session.getInstance().getManufacturer())
                .append("&br=").append(DeviceProperties.getBrand())//公司
                .append("&bo=").append(DeviceProperties.getBoard())//硬件
                .append("&ismd51").append("&version").append("2.1")
                .append("&sdk_ver=").append(Utils.getAllVersion())
                .toString();
        // Only LEBO apk builds add their own version code as apk_ver.
        if(ConfigControl.IS_LEBO_APK){
            requestUrl +="&apk_ver=" + Utils.getVersionCode(mContext);
        }
        SinkLog.i(LOG_TAG, "requestUpdateZip requestUrl: " + requestUrl);
        AsyncHttpParameter parameter = new AsyncHttpParameter(requestUrl, "");
        parameter.in.tryCount = 1;
        UpgradeHttpListener updatehttpListener = new UpgradeHttpListener(this);
        AsyncManager.getInstance().exeHttpTask("upgrade", parameter, updatehttpListener);
    }

    /**
     * Creates the directory named after bversion under the data update home and removes any
     * leftover bu.cached from an earlier attempt. It then downloads into bu.cached. The listener
     * carries moduleBean and both paths so they can be passed back into parseDownload.
     */
    final void downloadUpdateFile(ModuleBean moduleBean, String fdurl) {
        SinkLog.i(LOG_TAG, "downloadUpdateFile url:  " + fdurl);
        String buPath = ContextPath.jointPath(BPIFileUtil.UPDATE_API_HOME_PATH_IN_DATA, moduleBean.data.bversion);
        File buFile = new File(buPath);
        if (!buFile.exists()) {
            buFile.mkdirs();
        }
        String fcPath = ContextPath.jointPath(buPath, "bu.cached");
        BPIFileUtil.deleteDir(new File(fcPath));

        AsyncFileParameter parameter = new AsyncFileParameter(fdurl, fcPath);
        UpgradeFileListener listener = new UpgradeFileListener(this, moduleBean, buPath, fcPath, fdurl);
        AsyncManager.getInstance().exeFileTask("upgrad2", parameter,
                listener);
    }

    /**
     * The do-while(false) lets every failed check break to the single return false; only a run
     * that passes the whole chain returns true. A resultType of 8 is the one value taken as a
     * completed download.
     */
    final boolean parseDownload(AsyncFileParameter parameter, ModuleBean moduleBean, String buPath, String fcPath, String fdurl) {
        SinkLog.i(LOG_TAG, "parseDownload start");
        do {
            if (parameter.out.resultType != 8) {
                SinkLog.w(LOG_TAG, "parseDownload failed, cause: download failed");
                break;
            }
            //download complete

            moduleBean.data.fmd5 = moduleBean.data.fmd5.toLowerCase();
            String md5 = moduleBean.data.fmd5;
            String md5C = BPIFileUtil.getMd5ByFile(fcPath);
            if (TextUtils.isEmpty(md5C) || !TextUtils.equals(md5C.toLowerCase(), md5)) {
                SinkLog.w(LOG_TAG, "parseDownload failed, cause: wrong MD5");
                break;
            }

            // zipPath names the same file as fcPath; renaming it to bu.zip gives the unzip step
            // its archive name, and the result of renameTo is not checked.
            String zipPath = ContextPath.jointPath(buPath, "bu.cached");
            String zipFile = ContextPath.jointPath(buPath, "bu.zip");
            new File(zipPath).renameTo(new File(zipFile));

            try {
                BPIFileUtil.unzipFile(zipFile);
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, "parseDownload failed, cause: unZip failed " + e);
                break;
            }

            String dexPath = ContextPath.jointPath(buPath, "bu.dat");
            File dex = new File(dexPath);
            // bu.dat is the one file that must come out of the archive; without it nothing further
            // is tried.
            if (!dex.exists()) {
                SinkLog.w(LOG_TAG, "parseDownload failed, cause: file is not exist");
                break;
            }

            // The archive files are removed only after bu.dat is found; a failure in a later step
            // leaves the extracted files in buPath.
            BPIFileUtil.deleteDir(new File(fcPath));
            BPIFileUtil.deleteDir(new File(zipFile));

            String configPath = ContextPath.jointPath(buPath, "config.dat");
            HashMap<String, String> map = BPIFileUtil.readConfig(configPath);
            // The config must match both API_VERSION and bversion, compared as strings.
            if (!BPIFileUtil.checkVersion(map, API_VERSION + "", moduleBean.data.bversion + "")) {
                SinkLog.w(LOG_TAG, "parseDownload failed, cause: wrong config");
                break;
            }

            String md5_dex = BPIFileUtil.getMd5ByFile(dexPath);
            // The dex is checked against the bu.dex entry of config.dat; only after a match is
            // bu.dat renamed to bu.dex.
            if (TextUtils.isEmpty(md5_dex) || !TextUtils.equals(md5_dex.toLowerCase(), map.get("bu.dex").toLowerCase())) {
                SinkLog.w(LOG_TAG, "parseDownload failed, cause: wrong file MD5");
                break;
            }
            File newdex = new File(buPath, "bu.dat");
            newdex.renameTo(new File(buPath, "bu.dex"));

            String soPath = ContextPath.jointPath(buPath, "liblelink.so");
            File so = new File(soPath);
            // liblelink.so is optional; it is verified only when the archive contained it.
            if (so.exists()) {
                String md5_so = BPIFileUtil.getMd5ByFile(soPath);
                if (TextUtils.isEmpty(md5_so) || !TextUtils.equals(md5_so.toLowerCase(), map.get("liblelink.so").toLowerCase())) {
                    SinkLog.w(LOG_TAG, "parseDownload failed, cause: wrong so");
                    break;
                }
            }

            String sdcardPath = ContextPath.jointPath(ContextPath.getPath("sdcard_update"), API_VERSION, moduleBean.data.bversion);
            // A failed sdcard copy is logged, but the method still goes on to clean up and return
            // true.
            try {
                BPIFileUtil.copyDirectory(buPath, sdcardPath);
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, "parseDownload failed, cause: copy failed " + e);
            }

            deleteOldPath(moduleBean.data.bversion);
            SinkLog.i(LOG_TAG, "parseDownload end");
            return true;
        } while (false);
        return false;
    }

    /**
     * Keeps only directories whose names equal mAppVersion, mBuVersion or keepVersion. For
     * example, with app 100, bu 90 and keep 120, of the directories 90, 100, 110 and 120 only 110
     * is deleted. This is done under both the data and sdcard homes.
     */
    private void deleteOldPath(int keepVersion) {//delete old edition files
        ArrayList<String> paths = new ArrayList<>();
        paths.add(BPIFileUtil.UPDATE_API_HOME_PATH_IN_DATA);
        paths.add(BPIFileUtil.UPDATE_API_HOME_PATH_IN_SDCARD);
        for (String path : paths) {
            File API_Dir = new File(path);
            File[] Sub_Dir = API_Dir.listFiles();
            // When a home cannot be listed the loop stops, so a null listing for the data home
            // also skips the sdcard home.
            if (Sub_Dir == null) {
                break;
            }
            try {
                for (File dir : Sub_Dir) {
                    if (!TextUtils.equals(dir.getName(), mAppVersion + "") && !TextUtils.equals(dir.getName(), mBuVersion + "") &&
                            !TextUtils.equals(dir.getName(), keepVersion + "")) {
                        BPIFileUtil.deleteDir(dir);
                    }
                }
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, "deleteOldPath failed " + e);
            }
        }
    }


}
