/*
 * Finds, checks and downloads SDK plugins from a cloud endpoint through one shared instance.
 * requestSdkPlugin fetches the whole plugin list, and requestPluginWithBean fetches one plugin;
 * the listener for each reply syncs the result into a config store. downloadPlugin and
 * downloadSplitSoPlugin start file jobs and record them in downloadingTasks, which blocks
 * duplicate downloads. pluginDownloadStatus decides whether the split mirror_so and desk_so
 * libraries are present, checks free space, and requests any that are missing. The volatile
 * released flag, set by release, makes every entry point and pending listener a no-op afterwards.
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
import com.hpplay.sdk.sink.business.widget.ToastHelper;
import com.hpplay.sdk.sink.cloud.AuthSdkManager;
import com.hpplay.sdk.sink.cloud.CloudApiConfig;
import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.service.NetworkReceiver;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.SupportConfig;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.APIFileUtil;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.HttpRequestBuilder;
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
    /**
     * pluginDownloadStatus returns values from these constants: READY 0, SUCCESS 1, DESK_NEEDED 2,
     * BOTH_NEEDED 3, DEFAULT 4 and NOT_SUPPORTED 5.
     */
    public static final int STATUS_OK = 0x00000000;
    public static final int STATUS_DONE = 0x00000001;

    public static final int STATUS_NOT_SUPPORTED = 0x00000005;
    public static final int STATUS_DEFAULT = 0x00000004;
    public static final int STATUS_BOTH_NEEDED = 0x00000003;
    public static final int STATUS_MIRROR_NEEDED = 0x00000003;

    public static final int STATUS_READY = 0x00000000;
    public static final int STATUS_SUCCESS = 0x00000001;
    public static final int STATUS_DESK_NEEDED = 0x00000002;
    private static final String TAG = "PluginDownLoader";
    private static PluginDownLoader INSTANCE;
    /**
     * These are the space floors used by isSpaceShort: 75 * 1024 * 1024 = 78,643,200 for mirror_so
     * and 150 * 1024 * 1024 = 157,286,400 for desk_so.
     */
    private static final long MIN_MIRROR_SPACE = 75 * 1024 * 1024;
    private static final long MIN_DESK_SPACE = 150 * 1024 * 1024;
    /**
     * 0 means idle; downloadSplitSoPlugin sets it to 1 when a split-so job starts.
     * isDownloadingOutsideSo and downloadCloudMirrorDeskSo read it.
     */
    public static volatile int outsideSoState = 0;
    public static int retryCount = 0;
    /**
     * The key comes from SupportConfig.makeKey, and the value is the running file job, so release
     * can cancel it.
     */
    ConcurrentHashMap<String, BaseRunnable> downloadingTasks = new ConcurrentHashMap<>();
    volatile boolean released = false;

    private PluginDownLoader() {
    }

    /**
     * The method is synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized PluginDownLoader getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PluginDownLoader();
        }
        return INSTANCE;
    }

    /**
     * Builds the shared device and SDK query fields. Both request methods start from this map, and
     * requestPluginWithBean adds plugin fields on top.
     */
    private Map<String, String> buildRequestParams() {
        Context context = Session.getInstance().mContext;
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "sdk");
        params.put("a", "getPluginInfoList");
        params.put("channelId", Session.getInstance().mAppId);
        params.put("sysVersion", String.valueOf(Build.VERSION.SDK_INT));
        params.put("sdkVersion", String.valueOf(Session.sBUVersion));
        params.put("corporation", Session.getInstance().getManufacturer());
        params.put("model", Session.getInstance().getModel());
        params.put("mac", DeviceUtil.getMcNoneColon(context).toUpperCase());
        params.put("uid", Session.getInstance().getUid());
        params.put("mem", "" + getAvailableMemory(context));
        return params;
    }

    /**
     * Converts availMem from bytes to whole MiB by integer division, e.g. 3,221,225,472 bytes
     * becomes 3072. On any exception it returns -1, which is then sent as the mem value.
     */
    private long getAvailableMemory(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            SinkLog.i(TAG, "getAvailMemory:" + mi.availMem / (1024 * 1024));
            return mi.availMem / (1024 * 1024);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return -1;
        }
    }

    /**
     * Skipped entirely for the lecast build flavor.
     */
    public void requestSdkPlugin() {
        if ("lecast".equals(BuildConfigSupport.getFlavor())) {
            return;
        }
        if (released) {
            SinkLog.i(TAG, "requestSDKPlugin ignore");
            return;
        }
        SinkLog.i(TAG, "requestSDKPlugin");
        String toPost = Utils.getMapParams(buildRequestParams());
        HttpRequestBuilder converter = new HttpRequestBuilder();
        // The list request sends its body encoded by this HttpRequestBuilder with converter
        // headers and requestMethod 1. The same converter goes to the listener, which needs it to
        // decode the reply.
        AsyncHttpParameter in = new AsyncHttpParameter(CloudApiConfig.tvAppUrlAlt2, converter.encodeParams(toPost));
        in.in.requestMethod = 1;
        in.in.requestHeaders = converter.getRequestHeaders();
        PluginInfoRequestListener listener = new PluginInfoRequestListener(this, converter);
        AsyncManager.getInstance().exeHttpTask("rqPlg", in, listener);
    }

    /**
     * Wraps the request in a default bean: no desk follow-up, tip type 0, and isDownloadTip passed
     * as false to the constructor, so failures show no toast.
     */
    public void requestPlugin(InstalledPlugin request) {
        PluginBean bean = new PluginBean(request.pluginID, "", "", false);
        bean.isNeedDownloadDeskPlugin = false;
        bean.pluginTipType = 0;
        requestPluginWithBean(request, bean);
    }

    public void requestPluginWithBean(InstalledPlugin request, PluginBean pluginBean) {
        if (released) {
            SinkLog.w(TAG, "requestSDKPluginById ignore");
            return;
        }
        // A request needs at least a pluginID or an md5; when both are empty, nothing is sent.
        if (request == null || (TextUtils.isEmpty(request.pluginID) && TextUtils.isEmpty(request.md5))) {
            SinkLog.w(TAG, "requestSDKPluginById,value is invalid");
            return;
        }
        String key = SupportConfig.makeKey(request);
        // Repeat requests for a plugin that is already downloading are refused with a toast,
        // except for the outside-so group, whose requests always go through to the cloud.
        if (downloadingTasks.containsKey(key) && !"PLUGIN_OUTSIDE_SO".equalsIgnoreCase(request.groupID)) {
            SinkLog.w(TAG, "requestSDKPluginById,pluginID: " + request.pluginID + " ignore, is downloading now");
            ToastHelper.showToast(Session.getInstance().mContext, Resource.getString("plugin_download_downloading"), ToastHelper.DEFAULT_DURATION);
            return;
        }
        SinkLog.i(TAG, "requestSDKPluginById,pluginID: " + request.pluginID);
        Map<String, String> param = buildRequestParams();
        param.put("pluginId", request.pluginID);
        param.put("pluginGroup", request.groupID);
        param.put("pluginMd5", request.md5);
        SinkLog.i(TAG, "requestSdkPluginById,url: " + CloudApiConfig.tvAppUrlAlt2 + Utils.getMapParams(param));
        // Unlike requestSdkPlugin, this call passes the params as a plain query string with no
        // encoding or custom headers.
        AsyncHttpParameter in = new AsyncHttpParameter(CloudApiConfig.tvAppUrlAlt2, Utils.getMapParams(param));
        PluginByIdRequestListener listener = new PluginByIdRequestListener(this, pluginBean, request);
        AsyncManager.getInstance().exeHttpTask("rqPlgId", in, listener);
    }

    /**
     * Outside-so plugins pass without a check; any other plugin needs a non-empty implementation
     * class registered in SupportConfig for its pluginID.
     */
    public boolean isPluginValid(InstalledPlugin plugin) {
        boolean ret = true;
        if (!isOutsideSoPlugin(plugin) && TextUtils.isEmpty(SupportConfig.getImplClass(plugin.pluginID))) {
            SinkLog.w(TAG, "isPluginValid,no plugin impl");
            ret = false;
        }
        return ret;
    }

    public boolean isOutsideSoPlugin(InstalledPlugin plugin) {
        boolean ret = false;
        if ("PLUGIN_OUTSIDE_SO".equalsIgnoreCase(plugin.groupID)) {
            SinkLog.i(TAG, "isOutsideSoPlugin");
            ret = true;
        }
        return ret;
    }

    /**
     * Acts only when auth is connected and no outside-so download is in progress. Because
     * useAppLibSo always returns true, the result is true exactly when both conditions hold.
     */
    public boolean downloadCloudMirrorDeskSo() {
        boolean ret = false;
        if (AuthSdkManager.getInstance().isAuthConnected() && outsideSoState == 0) {
            SinkLog.i(TAG, "downloadCloudMirrorDeskSo,try to download outside so plugin");
            ret = getInstance().useAppLibSo("desk_so", "", "", false);
        }
        return ret;
    }

    /**
     * Sends a so-plugin message with the key, pluginID and value through the PassMessageParser
     * sender, then always returns true.
     */
    public boolean useAppLibSo(String pluginID, String key, String value, boolean supportMirror) {
        SinkLog.i(TAG, "isSupportCloudMirrorDeskByOutsideSo,app libs contain so");
        boolean ret = true;
        PassMessageParser.getInstance().getSender().sendSoPluginMessage(key, true, pluginID, value);
        return ret;
    }

    /**
     * Checks internal storage first and falls back to the SD card only when internal space is
     * short and external storage is available. Example for mirror_so: internal 50 MiB is short, so
     * the SD card is checked, and 200 MiB there passes. It returns false only when the SD card is
     * also short. If external storage is unavailable, or an exception is thrown, it still returns
     * true.
     */
    private boolean isEnableDownloadSo(String pluginID) {
        SinkLog.i(TAG, "isEnableDownloadSo,pluginID: " + pluginID);
        long size = 0;
        try {
            size = BPIFileUtil.getAvailableInternalMemorySize();
            // internal storage is short, fall back to the sd card
            if (isSpaceShort(pluginID, size) && BPIFileUtil.isExternalStorageAvailable()) {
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
     * A size of zero or less never counts as short, and pluginIDs other than mirror_so and desk_so
     * are never short. Example: desk_so with 100 * 1024 * 1024 is below 157,286,400, so it returns
     * true.
     */
    private boolean isSpaceShort(String pluginID, long size) {
        if ("mirror_so".equalsIgnoreCase(pluginID)) {
            if ((size > 0) && (size < MIN_MIRROR_SPACE)) {
                SinkLog.i(TAG, "isSpaceShort,true");
                return true;
            }
        } else if ("desk_so".equalsIgnoreCase(pluginID)) {
            if ((size > 0) && (size < MIN_DESK_SPACE)) {
                SinkLog.i(TAG, "isSpaceShort,true");
                return true;
            }
        }
        SinkLog.i(TAG, "isSpaceEnough,false");
        return false;
    }


    /**
     * Rewrites the caller's bean in place (pluginID, isNeedDownloadDeskPlugin, pluginTipType) to
     * match what must be fetched, then starts that request. Null input and unknown pluginIDs
     * return STATUS_DEFAULT.
     */
    public int pluginDownloadStatus(PluginBean pluginBean) {
        int ret = STATUS_DEFAULT;
        if (pluginBean == null) {
            SinkLog.w(TAG, "pluginDownloadStatus,value is invalid");
            return STATUS_DEFAULT;
        }

        // The mirror state is checked up front because both branches need it: desk_so depends on
        // mirror_so being present.
        boolean mirrorExist = isExistPluginFile("mirror_so");

        // mirror_so present returns READY. Otherwise, if a request is allowed, the bean is reset
        // to a plain mirror request and the method returns SUCCESS.
        if ("mirror_so".equalsIgnoreCase(pluginBean.pluginID)) {
            if (mirrorExist) {
                ret = STATUS_READY;
            } else if (isEnableRequestSplitSoPlugin(pluginBean)) {
                pluginBean.pluginID = "mirror_so";
                pluginBean.isNeedDownloadDeskPlugin = false;
                pluginBean.pluginTipType = 0;
                requestSplitSoPlugin(pluginBean);
                ret = STATUS_SUCCESS;
            } else {
                ret = STATUS_NOT_SUPPORTED;
            }
        } else if ("desk_so".equalsIgnoreCase(pluginBean.pluginID)) {
            boolean deskExist = isExistPluginFile("desk_so");
            if (mirrorExist && deskExist) {
                ret = STATUS_READY;
            } else if (isEnableRequestSplitSoPlugin(pluginBean)) {
                // With neither library present, mirror_so is requested first with
                // isNeedDownloadDeskPlugin true and tip type 1, and BOTH_NEEDED is returned.
                // Mirror present but desk missing requests desk_so and returns DESK_NEEDED. Desk
                // present but mirror missing requests mirror_so and returns SUCCESS.
                if (!deskExist && !mirrorExist) {//需要下载子集+基础
                    pluginBean.pluginID = "mirror_so";
                    pluginBean.isNeedDownloadDeskPlugin = true;
                    pluginBean.pluginTipType = 1;
                    ret = STATUS_BOTH_NEEDED;
                } else if (!deskExist) {//缺少子集
                    pluginBean.pluginID = "desk_so";
                    pluginBean.isNeedDownloadDeskPlugin = false;
                    pluginBean.pluginTipType = 0;
                    ret = STATUS_DESK_NEEDED;
                } else {
                    pluginBean.pluginID = "mirror_so";
                    pluginBean.isNeedDownloadDeskPlugin = false;
                    pluginBean.pluginTipType = 0;
                    ret = STATUS_SUCCESS;
                }
                // A single request call serves all three cases, because each case has already set
                // pluginID on the bean.
                requestSplitSoPlugin(pluginBean);
            } else {
                ret = STATUS_NOT_SUPPORTED;
            }
        }
        return ret;
    }

    /**
     * An outside-so download that is already running short-circuits the space check, so it returns
     * true even on low storage.
     */
    private boolean isEnableRequestSplitSoPlugin(PluginBean pluginBean) {
        if (isDownloadingOutsideSo() || isEnableDownloadSo(pluginBean.pluginID)) {
            SinkLog.w(TAG, "isEnableRequestSplitSoPlugin true");
            return true;
        }
        SinkLog.w(TAG, "isEnableRequestSplitSoPlugin false,sdcard is not available size");
        return false;
    }

    /**
     * Requires a non-empty split-so path that exists as a directory and a non-empty digest read
     * from md5.dat inside it. The digest is then checked only for desk_so and mirror_so; every
     * other pluginID returns false.
     */
    private boolean isExistPluginFile(String pluginID) {
        String soDownloadPath = PluginPath.getSplitSoPluginPath(pluginID);
        if (TextUtils.isEmpty(soDownloadPath)) {
            SinkLog.w(TAG, "isExistPluginFile,value is invalid 1");
            return false;
        }
        File file = new File(soDownloadPath);
        if (!file.exists() || !file.isDirectory()) {
            SinkLog.w(TAG, "isExistPluginFile,false,pluginID: " + pluginID);
            return false;
        }
        String md5File = soDownloadPath;
        // Adds a separator only when one is missing, so "/x/y" and "/x/y/" both become
        // "/x/y/md5.dat".
        md5File = (md5File.endsWith(File.separator) ? md5File : md5File + File.separator) + "md5.dat";
        String existMD5 = BPIFileUtil.getMd5ByFile(md5File);
        if (TextUtils.isEmpty(existMD5)) {
            SinkLog.w(TAG, "isExistPluginFile, value is invalid 2");
            return false;
        }
        if ("desk_so".equalsIgnoreCase(pluginID)) {
            if (existMD5.equalsIgnoreCase("")) {
                SinkLog.i(TAG, "isExistPluginFile,true,pluginID: " + pluginID);
                return true;
            }
        } else if ("mirror_so".equalsIgnoreCase(pluginID)) {
            if (existMD5.equalsIgnoreCase("")) {
                SinkLog.i(TAG, "isExistPluginFile,true,pluginID: " + pluginID);
                return true;
            }
        }
        SinkLog.w(TAG, "isExistPluginFile,false,pluginID: " + pluginID);
        return false;
    }

    /**
     * Ignored after release, for plugins that fail isPluginValid, and while a job with the same
     * key is running.
     */
    public void downloadPlugin(InstalledPlugin plugin) {
        if (released) {
            SinkLog.i(TAG, "downloadPlugin ignore");
            return;
        }
        if (!isPluginValid(plugin)) {
            SinkLog.i(TAG, "downloadPlugin:" + plugin.pluginID + " ignore");
            return;
        }
        String key = SupportConfig.makeKey(plugin);
        if (downloadingTasks.containsKey(key)) {
            SinkLog.i(TAG, "downloadPlugin:" + plugin.pluginID + " ignore, is downloading now");
            return;
        }
        // Any old target file and its ".cache" companion are deleted, and an empty target is
        // created, so each job starts from a fresh file. A failure to create the file is only
        // logged.
        String pluginDownloadPath = PluginPath.getPluginDownloadPath(plugin);
        if (new File(pluginDownloadPath).exists()) {
            new File(pluginDownloadPath).delete();
        }
        if (new File(pluginDownloadPath + ".cache").exists()) {
            new File(pluginDownloadPath + ".cache").delete();
        }
        try {
            new File(pluginDownloadPath).createNewFile();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        SinkLog.i(TAG, "downloadPlugin:" + plugin.pluginID + " url:" + plugin.url + " downloadPath: " + pluginDownloadPath);
        AsyncFileParameter in = new AsyncFileParameter(plugin.url, pluginDownloadPath);
        PluginFileDownloadListener listener = new PluginFileDownloadListener(this, plugin, pluginDownloadPath);
        AsyncFileJob asyncFileJob = AsyncManager.getInstance().exeFileTask("dlodPlg", in, listener);
        // The job is recorded only after it starts. This entry is what makes the containsKey
        // checks above reject duplicate downloads.
        downloadingTasks.put(SupportConfig.makeKey(plugin), asyncFileJob);
    }

    /**
     * Builds the outside-so request for the bean's pluginID from PluginConstant, adds the expected
     * md5, and sends it through the current singleton rather than this instance.
     */
    public void requestSplitSoPlugin(PluginBean pluginBean) {
        if (pluginBean == null) {
            SinkLog.w(TAG, "requestSplitSoPlugin,value is invalid");
            return;
        }
        SinkLog.i(TAG, "requestSplitSoPlugin,bean:" + pluginBean.toString());
        InstalledPlugin request = PluginConstant.getOutsideSoInstalledPlugin(pluginBean.pluginID);
        request.md5 = PluginConstant.getOutsideSoPluginMd5(pluginBean.pluginID);
        getInstance().requestPluginWithBean(request, pluginBean);
    }

    /**
     * Mirrors downloadPlugin, but uses the split-so download path and a SplitSoDownloadListener
     * that also receives the bean.
     */
    public void downloadSplitSoPlugin(InstalledPlugin splitSoInstalledPlugin, PluginBean pluginBean) {
        if (released) {
            SinkLog.w(TAG, "downloadSplitSoPlugin ignore");
            return;
        }
        if (!isPluginValid(splitSoInstalledPlugin)) {
            SinkLog.w(TAG, "downloadSplitSoPlugin,pluginID: " + splitSoInstalledPlugin.pluginID + " ignore");
            return;
        }
        String key = SupportConfig.makeKey(splitSoInstalledPlugin);
        if (downloadingTasks.containsKey(key)) {
            SinkLog.w(TAG, "downloadSplitSoPlugin,pluginID:" + splitSoInstalledPlugin.pluginID + " ignore, is downloading now");
            return;
        }
        String pluginDownloadPath = PluginPath.getSplitSoDownloadPath(splitSoInstalledPlugin.pluginID);
        if (new File(pluginDownloadPath).exists()) {
            new File(pluginDownloadPath).delete();
        }
        if (new File(pluginDownloadPath + ".cache").exists()) {
            new File(pluginDownloadPath + ".cache").delete();
        }
        try {
            new File(pluginDownloadPath).createNewFile();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        SinkLog.i(TAG, "downloadSplitSoPlugin，pluginID:" + splitSoInstalledPlugin.pluginID + " url:" + splitSoInstalledPlugin.url + " downloadPath: " + pluginDownloadPath);
        // The state is set before the job is recorded. isDownloadingOutsideSo needs this flag and
        // a map entry together before it reports true.
        outsideSoState = 1;
        AsyncFileParameter in = new AsyncFileParameter(splitSoInstalledPlugin.url, pluginDownloadPath);
        SplitSoDownloadListener listener = new SplitSoDownloadListener(this, splitSoInstalledPlugin, pluginBean, pluginDownloadPath);
        AsyncFileJob asyncFileJob = AsyncManager.getInstance().exeFileTask("splSo", in, listener);
        downloadingTasks.put(SupportConfig.makeKey(splitSoInstalledPlugin), asyncFileJob);
    }

    private boolean writeAllSoMD5ToFile(String soDownloadPath, String pluginID) {
        if (TextUtils.isEmpty(soDownloadPath)) {
            SinkLog.w(TAG, "writeAllSoMD5ToFile,value is invalid 1");
            return false;
        }
        File file = new File(soDownloadPath);
        if (!file.exists() || !file.isDirectory()) {
            SinkLog.w(TAG, "writeAllSoMD5ToFile,value is invalid 2");
            return false;
        }
        File[] list = file.listFiles();
        if (list == null || list.length <= 0) {
            SinkLog.w(TAG, "writeAllSoMD5ToFile,fail");
            return false;
        }
        try {
            File fileWrite = new File(file, "md5_tem.dat");
            FileWriter fw = new FileWriter(fileWrite);
            List<File> files = Arrays.asList(file.listFiles());
            Collections.sort(files, new SoFileNameComparator(this));
            for (File f : files) {
                if (f.getName() != null && f.getName().endsWith(".so")) {
                    String value = f.getName() + " : " + APIFileUtil.getMd5ByFile(f.getAbsolutePath()) + System.getProperty("line.separator");
                    SinkLog.i(TAG, "writeAllSoMD5ToFile,value: " + value);
                    fw.write(value);
                }
            }
            fw.flush();
            fw.close();
            String temMD5 = APIFileUtil.getMd5ByFile(fileWrite.getAbsolutePath());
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
        SinkLog.w(TAG, "writeAllSoMD5ToFile,fail");
        return false;
    }

    private void notifyDownloadResultToApp(int result, int errCode, String msg, boolean isPreload) {
        SinkLog.i(TAG, "notifyDownloadResultToApp,result: " + result + " errorCode: " + errCode);
        outsideSoState = 0;
        String message = "";
        if (result == 1) {
            retryCount = 0;
            message = Resource.getString("plugin_download_end");
        } else if (result == 0) {
            if (!isPreload && retryCount < 3 && NetworkReceiver.isHaveNetwork) {
                useAppLibSo("desk_so", "", "", false);
            }
            message = 1 == errCode ? Resource.getString("plugin_download_fail") :
                    Resource.getString("plugin_download_fail");
            try {
                UploadLogBean uploadLog = new UploadLogBean();
                uploadLog.errorCode = "" + errCode;
                BPIFileUtil.processUploadLogMsg(uploadLog);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        if (Session.getInstance().mIOutSideSoDownloadListener != null) {
            Session.getInstance().mIOutSideSoDownloadListener.onDownloadResult(result, errCode, message);
        }
    }

    /**
     * Returns true only when outsideSoState is 1 and downloadingTasks holds the outside-so key for
     * desk_so or mirror_so.
     */
    public boolean isDownloadingOutsideSo() {
        boolean ret = false;
        if (outsideSoState != 1) {
            ret = false;
            SinkLog.i(TAG, "isDownloadingOutsideSo,false");
        } else if (downloadingTasks == null || downloadingTasks.size() == 0) {
            ret = false;
            SinkLog.i(TAG, "isDownloadingOutsideSo,false,mDownloadMap is null ");
        } else if (downloadingTasks.containsKey(SupportConfig.makeKey("PLUGIN_OUTSIDE_SO", "desk_so")) || downloadingTasks.containsKey(SupportConfig.makeKey("PLUGIN_OUTSIDE_SO", "mirror_so"))) {
            ret = true;
            SinkLog.i(TAG, "isDownloadingOutsideSo,true");
        } else {
            SinkLog.i(TAG, "isDownloadingOutsideSo,false 2");
        }
        return ret;
    }

    /**
     * Setting released first makes new calls and any listener callbacks that arrive later return
     * early, while the loop cancels the running jobs.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        retryCount = 0;
        released = true;
        try {
            Iterator<BaseRunnable> iter = downloadingTasks.values().iterator();
            while (iter.hasNext()) {
                BaseRunnable task = null;
                try {
                    task = iter.next();
                    // Each task is cancelled with interruption and removed through the
                    // ConcurrentHashMap iterator. A failure on one entry is logged and the loop
                    // moves on to the rest.
                    task.cancel(true);
                    iter.remove();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * If no instance exists yet, getInstance creates one just to release it. After the reference
     * is cleared, the next getInstance builds a fresh instance with released false.
     */
    public static void releaseInstance() {
        SinkLog.i(TAG, "releaseInstance");
        getInstance().release();
        INSTANCE = null;
    }
}
