/*
 * Brings up the sink SDK's implementation objects by reflection and reports success or failure to
 * a LoadCallback, driving its steps with a Handler on the main looper. When LelinkManager already
 * holds activity, service and BPI objects, loadClasses reports success at once. Otherwise a
 * background task clears cached update data if the SDK or app version changed, deletes outdated
 * update folders and posts message 1, which runs loadEntities off the main thread. That result
 * returns as message 3: success leads to a background BPI setPath call whose message 2 reports
 * success, and failure is reported directly. A change of app version here also resets the stored
 * ad failure count.
 */
package com.hpplay.sdk.sink.proxy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.bpi.IActivity;
import com.hpplay.sdk.sink.bpi.IBPI;
import com.hpplay.sdk.sink.bpi.IService;
import com.hpplay.sdk.sink.business.LelinkManager;
import com.hpplay.sdk.sink.player.IHappyPlayer;
import com.hpplay.sdk.sink.util.APIConstants;
import com.hpplay.sdk.sink.util.APIFileUtil;
import com.hpplay.sdk.sink.util.APIPreference;
import com.hpplay.sdk.sink.util.ContextPath;
import com.hpplay.sdk.sink.util.SinkLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ModuleLoader implements ModuleLoaderApi {
    private static final String TAG = "SimpleModuleLoader";
    private static final String CAST_IMPL_CLASS_NAME = "com.hpplay.sdk.sink.service.LelinkCastImpl";
    private static final String BUSINESS_ACTIVITY_CLASS_NAME =
            "com.hpplay.sdk.sink.business.BusinessActivityEntity";
    private static final String TIP_ACTIVITY_CLASS_NAME =
            "com.hpplay.sdk.sink.business.TipActivityEntity";
    private static final String DAEMON_SERVICE_CLASS_NAME =
            "com.hpplay.sdk.sink.service.DaemonServiceEntity";
    private static final String PLAYER_CLASS_NAME = "com.hpplay.sdk.sink.service.PlayerEntity";
    /**
     * Concatenated into the preference key "api_" plus this value, marking whether this SDK build
     * was loaded before.
     */
    private static final int API_VERSION = 60066;
    /**
     * cleanUpdateFolders deletes update folders whose numeric name is below this value.
     */
    private static final int BU_VERSION = 29767;
    private static final String COMMON_CPT_PACKAGE = "com.hpplay.sdk.sink.common.cpt";
    /**
     * Built at class initialization as a bu subfolder under ContextPath's data_file path;
     * SDCARD_BU_PATH uses the sdcard_hpplay path instead.
     */
    public static final String DATA_FILE_BU_PATH =
            ContextPath.jointPath(ContextPath.getPath("data_file"), "bu");
    public static final String SDCARD_BU_PATH =
            ContextPath.jointPath(ContextPath.getPath("sdcard_hpplay"), "bu");
    /**
     * Must match the literal cases in the handler's switch: 1 is posted after checkDex, 3 after
     * loadEntities with the result in arg1, and 2 after setPath.
     */
    private final int MSG_CHECK_DEX = 1;
    private final int MSG_SET_PATH = 2;
    private final int MSG_LOAD_BU = 3;
    /**
     * Shared singleton holding the reflected instances; they persist across loaders, which is what
     * the cached path of loadClasses relies on.
     */
    private LelinkManager lelinkManager = LelinkManager.getInstance();
    /**
     * 64-byte backing array for the ModuleBuffer built in loadClasses, used from offset 0.
     */
    private byte[] dataBuffer = new byte[64];
    private Handler handler;
    private LoadCallback loadCallback;
    private Context context;
    private APIPreference preferences;
    private String soPath;
    private int loadFlag;
    private ModuleTracer tracer;
    private ModuleStore store;
    private ModuleBuffer buffer;

    public ModuleLoader(Context context, String soPath, int type) {
        // Uses the main looper, so loadBu and all callbacks sent through this handler run on the
        // main thread even though the messages come from background tasks.
        this.handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                SinkLog.i(TAG,
                        "handleMessage what: " + msg.what);
                switch (msg.what) {
                    case 1:
                        loadBu();
                        break;
                    case 2:
                        if (loadCallback != null) {
                            loadCallback.onLoad(true);
                        }
                        break;
                    case 3:
                        // 1 in arg1 means loadEntities succeeded; arg2 is ignored.
                        boolean isSuccess = msg.arg1 == 1;
                        if (isSuccess) {
                            SinkLog.i(TAG, "mSoPath: " + ModuleLoader.this
                                    .soPath);
                            // With no soPath, setPath receives null and passes a null path string
                            // on.
                            File file = ModuleLoader.this.soPath == null ?
                                    null : new File(ModuleLoader.this
                                    .soPath);
                            setPath(file);
                        } else if (loadCallback != null) {
                            loadCallback.onLoad(false);
                        }
                        break;
                }
                // Returning false lets Handler.handleMessage also run, which a plain Handler
                // leaves empty.
                return false;
            }
        });
        this.context = context;
        this.preferences = APIPreference.getInstance(context);
        this.soPath = soPath;
        // Stored as loadFlag and only forwarded as the last argument of the BPI setPath call.
        this.loadFlag = type;
    }

    @Override
    public void loadClasses() {
        SinkLog.i(TAG, "loadClass");
        // The check covers only activity, service and BPI; here onLoad runs synchronously on the
        // caller's thread, so the callback must be set beforehand.
        if (lelinkManager.iActivity != null && lelinkManager.iService != null
                && lelinkManager.iBPI != null) {
            SinkLog.i(TAG, "load from memory");
            if (loadCallback != null) {
                loadCallback.onLoad(true);
            }
            return;
        }
        Callable callable = new Callable() {
            @Override
            public Object call() throws Exception {
                checkDex();
                return null;
            }
        };
        // Storage work runs as an AsyncManager task; checkDex continues the chain by posting
        // message 1.
        AsyncManager.getInstance().exeCallableWithoutParallel("loadClass", callable, null);
        tracer = new ModuleTracer("ModuleLoader");
        store = new ModuleStore();
        buffer = new ModuleBuffer(dataBuffer, 0);
    }

    private void checkDex() {
        SinkLog.i(TAG, "checkDex API_VERSION:" + API_VERSION + ", BU_VERSION:" + BU_VERSION);
        // Checked before the key is saved, so only the first run for this API_VERSION sees true.
        boolean isFirstLoadSDK = preferences.isFirstLoadSDK("api_" + API_VERSION);
        // Called unconditionally because it also records the current app version.
        boolean isNewAppVersion = shouldReloadForAppVersion(context);
        if (isFirstLoadSDK) {
            preferences.saveSDKVersion("api_" + API_VERSION);
        }
        if (isFirstLoadSDK || isNewAppVersion) {
            SinkLog.i(TAG, "checkDex isFirstLoadSDK:" + isFirstLoadSDK);
            SinkLog.i(TAG, "checkDex isSameVersion:" + isNewAppVersion);
            // Clears cached update data on a first SDK load or an app version change such as 5 to
            // 6.
            APIFileUtil.clearCacheUP();
        }
        // Old folders are pruned on every load, whether or not the cache was cleared.
        List<File> cleanedFolders = cleanUpdateFolders(APIFileUtil.getAllUpdateFolder());
        SinkLog.i(TAG, "checkDex cleanedFolders size:" + cleanedFolders.size());
        // Message 1 makes the main thread start loadBu once cleanup is done.
        handler.obtainMessage(MSG_CHECK_DEX).sendToTarget();
    }

    /**
     * Keeps only directories whose integer name is at least BU_VERSION and deletes the rest; e.g.
     * with 29767, a file, a folder named abc and folder 29700 are deleted while 29767 and 30000
     * are returned. Empty input gives an empty list.
     */
    public List<File> cleanUpdateFolders(List<File> updateFolders) {
        List<File> targetFolders = new ArrayList<>();
        // The loop iterates the input while removals go to this copy, avoiding changes to the list
        // being iterated.
        targetFolders.addAll(updateFolders);
        for (File info : updateFolders) {
            if (!info.isDirectory()) {
                APIFileUtil.deleteDir(info);
                targetFolders.remove(info);
                continue;
            }
            try {
                SinkLog.i(TAG, "cleanUpdateFolders info.getAbsolutePath():" + info.getAbsolutePath());
                // Names that are not integers or do not fit an int throw NumberFormatException and
                // are deleted in the catch.
                int version = Integer.parseInt(info.getName());
                SinkLog.i(TAG, "cleanUpdateFolders version:" + version + ",BU_VERSION_CODE:"
                        + BU_VERSION);
                if (version < BU_VERSION) {
                    APIFileUtil.deleteDir(info);
                    targetFolders.remove(info);
                }
            } catch (Exception e) {
                APIFileUtil.deleteDir(info);
                targetFolders.remove(info);
            }
        }
        return targetFolders;
    }


    /**
     * Runs the reflective loading on a background task and posts MSG_LOAD_BU with arg1 1 on
     * success or 0 on failure.
     */
    private void loadBu() {
        SinkLog.i(TAG, "loadBu,isFirstLoadBuDex:");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = loadEntities();
                if (handler == null) {
                    SinkLog.w(TAG, "loadBu ignore, invalid handler");
                    return;
                }
                handler.obtainMessage(MSG_LOAD_BU, isSuccess ? 1 : 0, -1)
                        .sendToTarget();
            }
        };
        AsyncManager.getInstance().exeRunnable("loadBu", runnable, null);
    }

    /**
     * Creates five objects by class name through no-argument constructors and stores them in
     * LelinkManager; any exception is logged and returns false, leaving earlier assignments in
     * place. ModuleLinker is not initialized here.
     */
    private boolean loadEntities() {
        boolean isSuccess = false;
        try {
            Class<?> activityInstance = Class.forName(BUSINESS_ACTIVITY_CLASS_NAME);
            lelinkManager.iActivity = (IActivity) activityInstance.newInstance();

            Class<?> tipActivityInstance = Class.forName(TIP_ACTIVITY_CLASS_NAME);
            lelinkManager.iTipActivity = (IActivity) tipActivityInstance.newInstance();

            Class<?> serviceInstance = Class.forName(DAEMON_SERVICE_CLASS_NAME);
            lelinkManager.iService = (IService) serviceInstance.newInstance();

            Class<?> implInstance = Class.forName(CAST_IMPL_CLASS_NAME);
            lelinkManager.iBPI = (IBPI) implInstance.newInstance();

            Class<?> happyPlayerInstance = Class.forName(PLAYER_CLASS_NAME);
            lelinkManager.iPlayer = (IHappyPlayer) happyPlayerInstance.newInstance();

            isSuccess = true;
            // Assigned only once all five instances exist; it is this class's own loader, the one
            // Class.forName used above.
            APIConstants.sClassLoader = getClass().getClassLoader();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return isSuccess;
    }

    /**
     * Only called after a successful loadEntities, so iBPI is non-null. The BPI receives a null
     * second argument, the path string or null, and loadFlag, and MSG_SET_PATH then delivers
     * onLoad(true) on the main thread.
     */
    private void setPath(final File path) {
        SinkLog.i(TAG, "liblelink commit id api:412e731e5862cef997d93170552c712f853d32a8");
        Callable callable = new Callable() {
            @Override
            public Object call() throws Exception {
                lelinkManager.iBPI.setPath(context, null,
                        path == null ? null : path.getAbsolutePath(), loadFlag);
                handler.obtainMessage(MSG_SET_PATH).sendToTarget();
                return null;
            }
        };
        AsyncManager.getInstance().exeCallableWithoutParallel("setPath2", callable, null);
    }

    @Override
    public boolean isAvailable(String soPath) {
        return true;
    }

    @Override
    public void setLoadCallback(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void release() {
    }

    // Returns true when the app version differs from the stored one (or none was stored)
    private boolean shouldReloadForAppVersion(Context context) {
        // Storing the new version makes the next call return false, e.g. stored 5 and current 6
        // saves 6 and returns true; a stored 0 returns true on every call.
        int lastVersion = preferences.getAppVersion();
        int currentVersion = getVersionCode(context);
        if (lastVersion == 0 || lastVersion != currentVersion) {
            preferences.saveAppVersion(currentVersion);
            // Calls resetAdFailedCt on the preferences on each app version change.
            preferences.resetAdFailedCt();
            return true;
        }
        return false;
    }

    /**
     * Reads versionCode from PackageManager, logging any failure and returning 0, the same value
     * that counts as no stored version.
     */
    private int getVersionCode(Context context) {
        int version = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionCode;
        } catch (Exception ex) {
            SinkLog.w(TAG, ex);
        }
        SinkLog.i(TAG, "getVersionCode version:" + version);
        return version;
    }
}
