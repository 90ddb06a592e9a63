/*
 * Singleton that fetches plugin metadata from the cloud and downloads plugin files, including the
 * two outside so packages mirror_so and desk_so. Requests go out through AsyncManager with
 * listener objects that receive this instance and check its released flag. Running download jobs
 * are kept in downloadingTasks under their PluginIds download key; this blocks duplicate downloads
 * and lets release() cancel them. For the so packages, pluginDownloadStatus checks installed files
 * and free space and then requests plugin info by id. The static downloadState marks an active
 * split-so download until notifyDownloadResultToApp resets it.
 */
package com.hpplay.sdk.sink.support.plugin;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncFileJob;
import com.hpplay.common.asyncmanager.jobs.BaseRunnable;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.bean.PluginBean;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.cloud.AuthSDK;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.service.NetworkReceiver;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.PluginIds;
import com.hpplay.sdk.sink.upgrade.support.AppIdHelper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.APIFileUtil;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.HttpEncrypt;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginDownLoader {
    private final static String TAG = "PluginDownLoader";
    private static PluginDownLoader instance;
    /**
     * Maps a PluginIds download key to its running file job; a present key means that plugin is
     * already downloading, and release() cancels and removes every entry.
     */
    ConcurrentHashMap<String, BaseRunnable> downloadingTasks = new ConcurrentHashMap<String, BaseRunnable>();
    public static final int STATUS_READY = 0;//就绪
    public static final int STATUS_MIRROR_SO_DOWNLOAD = 1;//正在下载mirror_so.so
    public static final int STATUS_DESK_SO_DOWNLOAD = 2;//正在下载desk_so.so
    public static final int STATUS_BOTH_DOWNLOAD = 3;//正在同时下载mirror_so和desk_so.so
    public static final int STATUS_INVALID = 4;//非法错误，非正常状态
    /**
     * Returned by pluginDownloadStatus when the storage checks reject the so download.
     */
    public static final int STATUS_SPACE_SHORT = 5;

    /**
     * Compared directly with BPIFileUtil free-space values: 75*1024*1024 = 78,643,200 and
     * 150*1024*1024 = 157,286,400, both within int range before widening to long.
     */
    private final static long MIRROR_MIN_SPACE = 75 * 1024 * 1024;//so包的最小大小，根据这个限制再下载
    private final static long DESK_MIN_SPACE = 150 * 1024 * 1024;

    public static final int MAX_DOWNLOAD_RETRY = 3;
    /**
     * Static, so it outlives releaseInstance; reset to 0 on a successful download and in
     * release(), and checked against MAX_DOWNLOAD_RETRY before the automatic retry in
     * notifyDownloadResultToApp.
     */
    public static int downloadRetryCount;
    /**
     * Set once by release(); request paths and response listeners check it, so nothing new starts
     * and late replies are ignored.
     */
    volatile boolean released = false;
    public static final int DOWNLOAD_STATE_IDLE = 0; //闲置
    public static final int DOWNLOAD_STATE_DOWNLOADING = 1;//正在下载
    /**
     * In this code DOWNLOADING is set only in downloadSplitSoPlugin; it returns to IDLE in
     * notifyDownloadResultToApp, or when a by-id lookup yields an invalid bean. It is volatile so
     * a write from a callback is seen by the next caller.
     */
    public static volatile int downloadState;

    private PluginDownLoader() {

    }

    /**
     * 实例化
     */
    public synchronized static PluginDownLoader getInstance() {
        // Creates the instance lazily; synchronized so concurrent first callers share one object,
        // and after releaseInstance the next call builds a fresh, unreleased instance.
        if (instance == null) {
            instance = new PluginDownLoader();
        }
        return instance;
    }

    /**
     * Common query parameters for both the list request and the by-id request; the MAC is sent
     * without colons and in upper case, and mem is free RAM in MiB or -1 when it can't be read.
     */
    private Map<String, String> buildRequestParams() {
        Context context = Session.getInstance().mContext;
        Map<String, String> mParams = new HashMap<>();
        mParams.put("c", "sdk");
        mParams.put("a", "getPluginInfoList");
        mParams.put("channelId", Session.getInstance().mAppId);
        mParams.put("sysVersion", String.valueOf(Build.VERSION.SDK_INT));
        mParams.put("sdkVersion", String.valueOf(Session.sBUVersion));
        mParams.put("corporation", Session.getInstance().getManufacturer());
        mParams.put("model", Session.getInstance().getModel());
        mParams.put("mac", DeviceUtil.getMcNoneColon(context).toUpperCase());
        mParams.put("uid", Session.getInstance().getUid());
        mParams.put("mem", "" + getAvailableMemoryMb(context));
        return mParams;
    }

    /**
     * Converts ActivityManager's availMem bytes to whole MiB, e.g. 3,221,225,472 / 1024 / 1024 =
     * 3072; any exception is logged and -1 is returned.
     */
    private long getAvailableMemoryMb(Context context) {
        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            SinkLog.i(TAG, "getAvailMemory:" + memoryInfo.availMem / 1024 / 1024);
            return memoryInfo.availMem / 1024 / 1024;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        return -1;
    }

    /**
     * Requests the whole plugin list; PluginListRequestListener applies the result asynchronously.
     */
    public void requestSdkPluginList() {
        String channelID = AppIdHelper.getChannelId();
        if ("lecast".equals(channelID)) {// no plugins for this channel
            return;
        }
        if (released) {
            SinkLog.i(TAG, "requestSDKPlugin ignore");
            return;
        }
        SinkLog.i(TAG, "requestSDKPlugin");
        String params = Utils.getMapParams(buildRequestParams());
        HttpEncrypt httpEncrypt = new HttpEncrypt();
        // Unlike the by-id request, the query string is encrypted and sent with requestMethod 1
        // and headers from the same HttpEncrypt, which is then handed to the listener so the reply
        // can be decoded.
        AsyncHttpParameter asyncHttpParameter = new AsyncHttpParameter(CloudAPI.sPluginListUrl, httpEncrypt.encode(params));
        asyncHttpParameter.in.requestMethod = 1;
        asyncHttpParameter.in.requestHeaders = httpEncrypt.buildHeader();
        PluginListRequestListener requestListener = new PluginListRequestListener(this, httpEncrypt);
        AsyncManager.getInstance().exeHttpTask("rqPlg", asyncHttpParameter, requestListener);
    }

    /**
     * API获取插件信息
     */
    public void requestPluginById(PluginConfig requestInfo) {
        // Builds a neutral request bean: no desk follow-up download and tip type 0.
        PluginBean pluginBean = new PluginBean(requestInfo.pluginId, "", "", false);
        pluginBean.isNeedDownloadDeskPlugin = false;
        pluginBean.pluginTipType = 0;
        requestPluginByIdWithBean(requestInfo, pluginBean);
    }

    public void requestPluginByIdWithBean(PluginConfig requestInfo, PluginBean pluginBean) {
        if (released) {
            SinkLog.w(TAG, "requestSDKPluginById ignore");
            return;
        }
        // A request needs at least a pluginId or an md5; a null config, or both fields empty, is
        // dropped without a toast.
        if (requestInfo == null || (TextUtils.isEmpty(requestInfo.pluginId)
                && TextUtils.isEmpty(requestInfo.md5))) {
            SinkLog.w(TAG, "requestSDKPluginById,value is invalid");
            return;
        }

        // Outside-so requests skip this duplicate guard, so a lookup can still go out while the so
        // is downloading; downloadSplitSoPlugin applies the same key check before it starts a file
        // job.
        if (downloadingTasks.containsKey(PluginIds.getDownloadKey(requestInfo)) && !"PLUGIN_OUTSIDE_SO".equalsIgnoreCase(requestInfo.group)) {
            SinkLog.w(TAG, "requestSDKPluginById,pluginID: " + requestInfo.pluginId + " ignore, is downloading now");
            LeboToast.show(Session.getInstance().mContext,
                    Resource.getString("plugin_download_downloading"), LeboToast.LENGTH_LONG);
            return;
        }
        SinkLog.i(TAG, "requestSDKPluginById,pluginID: " + requestInfo.pluginId);
        Map<String, String> params = buildRequestParams();
        params.put("pluginId", requestInfo.pluginId);
        params.put("pluginGroup", requestInfo.group);
        params.put("pluginMd5", requestInfo.md5);
        // The by-id query is sent as plain parameters without HttpEncrypt, and
        // PluginByIdRequestListener parses the body directly.
        SinkLog.i(TAG, "requestSdkPluginById,url: " + CloudAPI.sPluginListUrl + Utils.getMapParams(params));
        AsyncHttpParameter param = new AsyncHttpParameter(CloudAPI.sPluginListUrl, Utils.getMapParams(params));
        PluginByIdRequestListener requestListener = new PluginByIdRequestListener(this, pluginBean, requestInfo);
        AsyncManager.getInstance().exeHttpTask("rqPlgId", param, requestListener);
    }

    /**
     * 是否满足插件依赖
     */
    public boolean isPluginValid(PluginConfig requestInfo) {
        // Outside-so plugins need no registered implementation; any other plugin is accepted only
        // when PluginIds maps its id to a non-empty impl.
        if (isOutsideSoPlugin(requestInfo)) {
            return true;
        }
        String impl = PluginIds.getPluginImpl(requestInfo.pluginId);
        if (TextUtils.isEmpty(impl)) {
            SinkLog.w(TAG, "isPluginValid,no plugin impl");
            return false;
        }
        return true;
    }

    /**
     * 外置so插件
     */
    public boolean isOutsideSoPlugin(PluginConfig requestInfo) {
        // The group match ignores case, like the other PLUGIN_OUTSIDE_SO checks in these files.
        if ("PLUGIN_OUTSIDE_SO".equalsIgnoreCase(requestInfo.group)) {
            SinkLog.i(TAG, "isOutsideSoPlugin");
            return true;
        }
        return false;
    }

    /**
     * Starts the desk so path only when the auth server is connected and no split-so download is
     * active; otherwise it returns false and does nothing.
     */
    public boolean downloadCloudMirrorDeskSo() {
        if (AuthSDK.getInstance().isConnectedServer() && downloadState == DOWNLOAD_STATE_IDLE) {
            SinkLog.i(TAG, "downloadCloudMirrorDeskSo,try to download outside so plugin");
            return PluginDownLoader.getInstance().supportMirrorDeskByOutsideSo("desk_so", "", "", false);
        }
        return false;
    }

    /**
     * Reports a successful plugin result for pluginKey to the pass channel with the given codes,
     * without checking files or space, and always returns true.
     */
    public boolean supportMirrorDeskByOutsideSo(String pluginKey, String startDownloadCode, String startConnectCode, boolean internalDevice) {
        SinkLog.i(TAG, "isSupportCloudMirrorDeskByOutsideSo,app libs contain so");
        PassParser.getInstance().getPassSender().sendPluginResult(startDownloadCode, true,
                pluginKey, startConnectCode);
        return true;
    }

    /**
     * Returns false only when internal storage reports a positive size below the threshold for
     * pluginID, external storage is available, and the SD card is short as well. Any exception
     * during the checks is logged and the method still returns true.
     */
    private boolean isEnableDownloadSo(String pluginID) {
        SinkLog.i(TAG, "isEnableDownloadSo,pluginID: " + pluginID);
        long size = 0;
        try {
            //第一步检查内部内存大小
            size = BPIFileUtil.getAvailableInternalMemorySize();
            if (isSpaceShort(pluginID, size) && BPIFileUtil.isExternalStorageAvailable()) {
                //第二步检查SD卡大小
                size = BPIFileUtil.getSDAvailableSize();
                if (isSpaceShort(pluginID, size)) {
                    SinkLog.i(TAG, "isEnableDownloadSo,getSDAvailableSize false,size: " + size);
                    return false;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        SinkLog.w(TAG, "isEnableDownloadSo,true,size: " + size);
        return true;
    }

    /**
     * A size of 0 or less never counts as short, and IDs other than mirror_so and desk_so are
     * never short. Example: mirror_so with 52,428,800 available is below 78,643,200, so it is
     * short; desk_so needs at least 157,286,400.
     */
    private boolean isSpaceShort(String pluginID, long size) {
        if ("mirror_so".equalsIgnoreCase(pluginID)) {
            if (size > 0 && size < MIRROR_MIN_SPACE) {
                SinkLog.i(TAG, "isSpaceShort,true");
                return true;
            }
        } else if ("desk_so".equalsIgnoreCase(pluginID)) {
            if (size > 0 && size < DESK_MIN_SPACE) {
                SinkLog.i(TAG, "isSpaceShort,true");
                return true;
            }
        }
        SinkLog.i(TAG, "isSpaceEnough,false");
        return false;
    }

    /**
     * Decides what must be fetched for mirror_so or desk_so, starts the lookup and returns a
     * STATUS_* code at once while the download continues asynchronously. The bean is changed in
     * place: its pluginID may switch from desk_so to mirror_so, and isNeedDownloadDeskPlugin and
     * pluginTipType are set for the listeners.
     */
    public int pluginDownloadStatus(PluginBean pluginBean) {
        if (pluginBean == null) {
            SinkLog.w(TAG, "pluginDownloadStatus,value is invalid");
            return STATUS_INVALID;
        }
        int ret;
        // Checked first because desk_so also depends on mirror_so being present.
        boolean isExistMirrorPlugin = isExistPluginFile("mirror_so");
        if ("mirror_so".equalsIgnoreCase(pluginBean.pluginID)) {
            if (isExistMirrorPlugin) {
                return STATUS_READY;
            } else if (!isEnableRequestSplitSoPlugin(pluginBean)) {
                return STATUS_SPACE_SHORT;
            }
            pluginBean.pluginID = "mirror_so";
            pluginBean.isNeedDownloadDeskPlugin = false;
            pluginBean.pluginTipType = 0;
            requestSplitSoPlugin(pluginBean);
            ret = STATUS_MIRROR_SO_DOWNLOAD;
        } else if ("desk_so".equalsIgnoreCase(pluginBean.pluginID)) {
            boolean isExistDeskPlugin = isExistPluginFile("desk_so");
            // desk_so is ready only when both packages are present.
            if (isExistMirrorPlugin && isExistDeskPlugin) {
                return STATUS_READY;
            } else if (!isEnableRequestSplitSoPlugin(pluginBean)) {
                return STATUS_SPACE_SHORT;
            }
            // When neither package is present, mirror_so is fetched first, flagged to continue
            // with desk_so, with tip type 1 and STATUS_BOTH_DOWNLOAD.
            if (!isExistDeskPlugin && !isExistMirrorPlugin) {
                ret = STATUS_BOTH_DOWNLOAD;
                pluginBean.pluginID = "mirror_so";
                pluginBean.isNeedDownloadDeskPlugin = true;
                pluginBean.pluginTipType = 1;
            } else if (!isExistDeskPlugin) {
                ret = STATUS_DESK_SO_DOWNLOAD;
                pluginBean.pluginID = "desk_so";
                pluginBean.isNeedDownloadDeskPlugin = false;
                pluginBean.pluginTipType = 0;
            } else {
                ret = STATUS_MIRROR_SO_DOWNLOAD;
                pluginBean.pluginID = "mirror_so";
                pluginBean.isNeedDownloadDeskPlugin = false;
                pluginBean.pluginTipType = 0;
            }
            requestSplitSoPlugin(pluginBean);
        } else {
            // Unknown IDs return STATUS_INVALID without sending any request.
            ret = STATUS_INVALID;
        }
        return ret;
    }

    private boolean isEnableRequestSplitSoPlugin(PluginBean pluginBean) {
        // When an outside-so download is already running, the free-space check is skipped and the
        // request is allowed.
        if (!isDownloadingOutsideSo() && !isEnableDownloadSo(pluginBean.pluginID)) {
            SinkLog.w(TAG, "isEnableRequestSplitSoPlugin false,sdcard is not available size");
            return false;
        }
        SinkLog.w(TAG, "isEnableRequestSplitSoPlugin true");
        return true;
    }

    /**
     * 判断是否已经存在该so
     */
    private boolean isExistPluginFile(String pluginID) {
        // A missing path, a path that isn't a directory, or an empty digest for its md5.dat gives
        // false; otherwise the digest of md5.dat is checked per ID.
        String defaultDownloadPath = PluginPath.getSplitSoPluginPath(pluginID);
        if (TextUtils.isEmpty(defaultDownloadPath)) {
            SinkLog.w(TAG, "isExistPluginFile,value is invalid 1");
            return false;
        }
        File dir = new File(defaultDownloadPath);
        if (dir.exists() && dir.isDirectory()) {
            // Adds the separator only when needed, so md5.dat is placed inside the directory and
            // not glued onto its name.
            if (!defaultDownloadPath.endsWith(File.separator)) {
                defaultDownloadPath = defaultDownloadPath + File.separator;
            }
            defaultDownloadPath = defaultDownloadPath + "md5.dat";
            String md5 = BPIFileUtil.getMd5ByFile(defaultDownloadPath);
            if (TextUtils.isEmpty(md5)) {
                SinkLog.w(TAG, "isExistPluginFile, value is invalid 2");
                return false;
            }
            if ("desk_so".equalsIgnoreCase(pluginID) && md5.equalsIgnoreCase("")) {
                SinkLog.i(TAG, "isExistPluginFile,true,pluginID: " + pluginID);
                return true;
            } else if ("mirror_so".equalsIgnoreCase(pluginID) && md5.equalsIgnoreCase("")) {
                SinkLog.i(TAG, "isExistPluginFile,true,pluginID: " + pluginID);
                return true;
            }
        }
        SinkLog.w(TAG, "isExistPluginFile,false,pluginID: " + pluginID);
        return false;
    }

    /**
     * Downloads a regular plugin file to its PluginPath location; PluginDownloadRequest handles
     * the outcome.
     */
    public void downloadPlugin(final PluginConfig requestInfo) {
        if (released) {
            SinkLog.i(TAG, "downloadPlugin ignore");
            return;
        }
        if (!isPluginValid(requestInfo)) {
            SinkLog.i(TAG, "downloadPlugin:" + requestInfo.pluginId + " ignore");
            return;
        }
        if (downloadingTasks.containsKey(PluginIds.getDownloadKey(requestInfo))) {
            SinkLog.i(TAG, "downloadPlugin:" + requestInfo.pluginId + " ignore, is downloading now");
            return;
        }
        // The old file and its .cache sibling are deleted and an empty file is created so the
        // download starts fresh; if createNewFile fails it is only logged and the job still
        // starts.
        String defaultDownloadPath = PluginPath.getPluginDownloadPath(requestInfo);
        File newFilePath = new File(defaultDownloadPath);
        if (newFilePath.exists()) {
            newFilePath.delete();
        }
        File catchFilePath = new File(defaultDownloadPath + ".cache");
        if (catchFilePath.exists()) {
            catchFilePath.delete();
        }
        try {
            newFilePath.createNewFile();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        SinkLog.i(TAG, "downloadPlugin:" + requestInfo.pluginId + " url:" + requestInfo.downUrl + " downloadPath: " + defaultDownloadPath);
        AsyncFileParameter asyncFileParameter = new AsyncFileParameter(requestInfo.downUrl, defaultDownloadPath);
        PluginDownloadRequest requestListener = new PluginDownloadRequest(this, requestInfo, defaultDownloadPath);
        AsyncFileJob fileJob = AsyncManager.getInstance().exeFileTask("dlodPlg", asyncFileParameter, requestListener);
        // The job is registered under its download key, so later calls see it as in progress and
        // release() can cancel it.
        downloadingTasks.put(PluginIds.getDownloadKey(requestInfo), fileJob);
    }

    /**
     * SDK下载so信息
     */
    public void requestSplitSoPlugin(PluginBean pluginBean) {
        // Looks up the outside-so config and its md5 for pluginBean.pluginID in PluginConstant,
        // then sends a by-id request whose listener carries the bean.
        if (pluginBean == null) {
            SinkLog.w(TAG, "requestSplitSoPlugin,value is invalid");
            return;
        }
        SinkLog.i(TAG, "requestSplitSoPlugin,bean:" + pluginBean.toString());
        PluginConfig requestInfo = PluginConstant.getOutsideSoInstalledPlugin(pluginBean.pluginID);
        requestInfo.md5 = PluginConstant.getOutsideSoPluginMd5(pluginBean.pluginID);
        PluginDownLoader.getInstance().requestPluginByIdWithBean(requestInfo, pluginBean);
    }

    /**
     * Downloads one split-so package to PluginPath.getSplitSoDownloadPath; unlike downloadPlugin
     * it marks downloadState and uses PluginDownloadListener, which also receives the bean with
     * its follow-up flags.
     */
    public void downloadSplitSoPlugin(PluginConfig requestInfo, PluginBean pluginBean) {
        if (released) {
            SinkLog.w(TAG, "downloadSplitSoPlugin ignore");
            return;
        }
        if (!isPluginValid(requestInfo)) {
            SinkLog.w(TAG, "downloadSplitSoPlugin,pluginID: " + requestInfo.pluginId + " ignore");
            return;
        }

        if (downloadingTasks.containsKey(PluginIds.getDownloadKey(requestInfo))) {
            SinkLog.w(TAG, "downloadSplitSoPlugin,pluginID:" + requestInfo.pluginId + " ignore, is downloading now");
            return;
        }
        String defaultDownloadPath = PluginPath.getSplitSoDownloadPath(requestInfo.pluginId);
        File newFilePath = new File(defaultDownloadPath);
        if (newFilePath.exists()) {
            newFilePath.delete();
        }
        File catchFilePath = new File(defaultDownloadPath + ".cache");
        if (catchFilePath.exists()) {
            catchFilePath.delete();
        }
        try {
            newFilePath.createNewFile();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        SinkLog.i(TAG, "downloadSplitSoPlugin，pluginID:" + requestInfo.pluginId + " url:" + requestInfo.downUrl + " downloadPath: " + defaultDownloadPath);
        // Set before the job starts, so isDownloadingOutsideSo and downloadCloudMirrorDeskSo
        // already see the download as active.
        downloadState = DOWNLOAD_STATE_DOWNLOADING;
        AsyncFileParameter asyncFileParameter = new AsyncFileParameter(requestInfo.downUrl, defaultDownloadPath);
        PluginDownloadListener requestListener = new PluginDownloadListener(this, requestInfo, pluginBean, defaultDownloadPath);
        AsyncFileJob fileJob = AsyncManager.getInstance().exeFileTask("splSo", asyncFileParameter, requestListener);
        downloadingTasks.put(PluginIds.getDownloadKey(requestInfo), fileJob);
    }

    /**
     * Builds a manifest md5_tem.dat in sourcePath with one "name : md5" line per .so file, hashes
     * the manifest and checks that digest per pluginID. Returns false for an empty path, a missing
     * or empty directory, an I/O error, or a digest not accepted for that ID.
     */
    boolean writeAllSoMD5ToFile(String sourcePath, String pluginID) {
        if (TextUtils.isEmpty(sourcePath)) {
            SinkLog.w(TAG, "writeAllSoMD5ToFile,value is invalid 1");
            return false;
        }
        File sourceDir = new File(sourcePath);
        if (sourceDir.exists() && sourceDir.isDirectory()) {
            File[] files = sourceDir.listFiles();
            if (files != null && files.length > 0) {
                try {
                    // The manifest is created before the second listFiles, so it appears in that
                    // listing but the .so filter skips it.
                    File desFile = new File(sourceDir, "md5_tem.dat");
                    FileWriter fw = new FileWriter(desFile);
                    List<File> files_tem = Arrays.asList(sourceDir.listFiles());
                    // listFiles order is unspecified, so sorting with DownloadTaskComparator keeps
                    // the manifest, and therefore its digest, the same for the same set of files.
                    Collections.sort(files_tem, new DownloadTaskComparator(this));
                    for (File f : files_tem) {
                        if (f.getName() != null && f.getName().endsWith(".so")) {
                            // Example line: "libfoo.so : " followed by that file's md5 and the
                            // platform line separator.
                            String md5Value = f.getName() + " : " + APIFileUtil.getMd5ByFile(f.getAbsolutePath()) + System.getProperty("line.separator");
                            SinkLog.i(TAG, "writeAllSoMD5ToFile,value: " + md5Value);
                            fw.write(md5Value);
                        }
                    }
                    fw.flush();
                    fw.close();
                    String temMD5 = APIFileUtil.getMd5ByFile(desFile.getAbsolutePath());
                    SinkLog.i(TAG, "writeAllSoMD5ToFile,temMD5:" + temMD5);
                    if ("mirror_so".equalsIgnoreCase(pluginID) && "".equalsIgnoreCase(temMD5)) {
                        SinkLog.i(TAG, "writeAllSoMD5ToFile,mirror plugin");
                        return true;
                    } else if ("desk_so".equalsIgnoreCase(pluginID) && "".equalsIgnoreCase(temMD5)) {
                        SinkLog.i(TAG, "writeAllSoMD5ToFile,desk plugin");
                        return true;
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            SinkLog.w(TAG, "writeAllSoMD5ToFile,fail");
            return false;
        }
        SinkLog.w(TAG, "writeAllSoMD5ToFile,value is invalid 2");
        return false;
    }

    /**
     * Ends a split-so download: it always resets downloadState to IDLE and passes result,
     * errorCode and a message to the app listener if one is set. result 1 means success and clears
     * the retry count; result 0 means failure, may trigger a retry and uploads a log with the
     * error code; any other value only gets an empty message.
     */
    void notifyDownloadResultToApp(int result, int errorCode, String pluginID, boolean requestSdkPlugin) {
        SinkLog.i(TAG, "notifyDownloadResultToApp,result: " + result + " errorCode: " + errorCode);
        downloadState = DOWNLOAD_STATE_IDLE;
        String resultMsg = "";
        if (result == 1) {
            downloadRetryCount = 0;
            resultMsg = Resource.getString("plugin_download_end");
        } else if (result == 0) {
            if (!requestSdkPlugin) {
                // Retries only for non-SDK requests, and only while the recorded count is below
                // MAX_DOWNLOAD_RETRY (3) and a network is present; a count of 3 stops the retry.
                if (downloadRetryCount < MAX_DOWNLOAD_RETRY && NetworkReceiver.isHaveNetwork) {
                    supportMirrorDeskByOutsideSo("desk_so", "", "", false);
                }
            }
            resultMsg = errorCode == 1 ? Resource.getString("plugin_download_fail")
                    : Resource.getString("plugin_download_fail");
            // A failing log upload is swallowed so the app listener is still notified.
            try {
                UploadLogBean uploadLogBean = new UploadLogBean();
                uploadLogBean.errorCode = errorCode + "";
                BPIFileUtil.processUploadLogMsg(uploadLogBean);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        if (Session.getInstance().mIOutSideSoDownloadListener != null) {
            Session.getInstance().mIOutSideSoDownloadListener.onDownloadResult(result, errorCode, resultMsg);
        }
    }

    public boolean isDownloadingOutsideSo() {
        // True only when downloadState is DOWNLOADING and a task is registered under the
        // outside-so key for desk_so or mirror_so; the flag alone is not enough.
        if (downloadState != DOWNLOAD_STATE_DOWNLOADING) {
            SinkLog.i(TAG, "isDownloadingOutsideSo,false");
            return false;
        }
        if (downloadingTasks == null || downloadingTasks.size() == 0) {
            SinkLog.i(TAG, "isDownloadingOutsideSo,false,mDownloadMap is null ");
            return false;
        }
        if (downloadingTasks.containsKey(PluginIds.getDownloadKeyById("PLUGIN_OUTSIDE_SO", "desk_so"))
                || downloadingTasks.containsKey(PluginIds.getDownloadKeyById("PLUGIN_OUTSIDE_SO",
                "mirror_so"))) {
            SinkLog.i(TAG, "isDownloadingOutsideSo,true");
            return true;
        }
        SinkLog.i(TAG, "isDownloadingOutsideSo,false 2");
        return false;
    }

    public void release() {
        // Marks the instance released, clears the retry count and cancels every registered job,
        // each in its own try so one failure doesn't stop the rest. The ConcurrentHashMap values
        // iterator supports remove inside the loop. downloadState is static and is not reset here.
        SinkLog.i(TAG, "release");
        downloadRetryCount = 0;
        released = true;
        try {
            Iterator<BaseRunnable> itr = downloadingTasks.values().iterator();
            while (itr.hasNext()) {
                try {
                    itr.next().cancel(true);
                    itr.remove();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }


    public static void releaseInstance() {
        // Releases the current instance and drops it, so the next getInstance creates a new one;
        // if no instance existed, getInstance builds one only to release it.
        SinkLog.i(TAG, "releaseInstance");
        PluginDownLoader.getInstance().release();
        instance = null;
    }

}
