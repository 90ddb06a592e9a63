/*
 * Loads the sink SDK's implementation objects by reflection and reports the outcome through a
 * LoadCallback, using a main-looper Handler to step through a chain of background tasks.
 * loadClasses answers at once if LelinkManager already holds activity, service and BPI objects.
 * Otherwise a background task clears cached update data when the SDK or app version changed,
 * prunes outdated update folders and posts message 1, which starts loadEntities on another
 * background task. Its result returns as message 3; on success setPath hands the stored so path
 * and load flag to the BPI in the background, and message 2 then reports success, while a failed
 * load reports failure. In this variant, ModuleLinker is initialized before any class is looked
 * up.
 */
package com.hpplay.sdk.sink.proxy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.component.modulelinker.api.ModuleLinker;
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

public class LinkerModuleLoader implements ModuleLoaderApi {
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
     * Forms the preference key "api_" plus this value, which records whether this SDK build has
     * been loaded before.
     */
    private static final int API_VERSION = 60066;
    /**
     * Update folders whose numeric name is below this value are deleted by cleanUpdateFolders.
     */
    private static final int BU_VERSION = 29767;
    /**
     * Computed once at class initialization as a bu subfolder of the path ContextPath gives for
     * data_file; SDCARD_BU_PATH does the same for sdcard_hpplay.
     */
    public static final String DATA_FILE_BU_PATH =
            ContextPath.jointPath(ContextPath.getPath("data_file"), "bu");
    public static final String SDCARD_BU_PATH =
            ContextPath.jointPath(ContextPath.getPath("sdcard_hpplay"), "bu");
    /**
     * These codes must match the literal cases 1, 2 and 3 in the handler's switch: 1 follows
     * checkDex, 3 carries the loadEntities result in arg1, and 2 follows setPath.
     */
    private final int MSG_CHECK_DEX = 1;
    private final int MSG_SET_PATH = 2;
    private final int MSG_LOAD_BU = 3;
    /**
     * Singleton that receives the reflected instances; because its fields outlive this loader, a
     * later loadClasses call can skip loading.
     */
    private LelinkManager linkerManager = LelinkManager.getInstance();
    /**
     * 64-byte array handed to the ModuleBuffer created in loadClasses, starting at offset 0.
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

    public LinkerModuleLoader(Context context, String soPath, int type) {
        // Bound to the main looper, so loadBu and every callback invocation made from this handler
        // run on the main thread, whichever background task posted the message.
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
                        // arg1 is 1 only when loadEntities returned true; arg2 is not read.
                        boolean isSuccess = msg.arg1 == 1;
                        if (isSuccess) {
                            SinkLog.i(TAG, "mSoPath: " + LinkerModuleLoader.this
                                    .soPath);
                            // A null soPath is passed on as a null File, which setPath turns into
                            // a null path string.
                            File file = LinkerModuleLoader.this.soPath == null ?
                                    null : new File(LinkerModuleLoader.this
                                    .soPath);
                            setPath(file);
                        } else if (loadCallback != null) {
                            loadCallback.onLoad(false);
                        }
                        break;
                }
                // Returning false lets the Handler's own handleMessage run as well; a plain
                // Handler does nothing there.
                return false;
            }
        });
        this.context = context;
        this.preferences = APIPreference.getInstance(context);
        this.soPath = soPath;
        // Kept as loadFlag and used only as the last argument of the BPI setPath call.
        this.loadFlag = type;
    }

    @Override
    public void loadClasses() {
        SinkLog.i(TAG, "loadClass");
        // Only these three fields decide the cached path; iTipActivity and iPlayer are not
        // checked. Here the callback fires synchronously on the calling thread, so setLoadCallback
        // must be called first.
        if (linkerManager.iActivity != null && linkerManager.iService != null
                && linkerManager.iBPI != null) {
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
        // Version checks and folder cleanup touch storage, so they run as an AsyncManager task;
        // the chain resumes when checkDex posts message 1.
        AsyncManager.getInstance().exeCallableWithoutParallel("loadClass2", callable, null);
        tracer = new ModuleTracer("ModuleLoader");
        store = new ModuleStore();
        buffer = new ModuleBuffer(dataBuffer, 0);
    }

    private void checkDex() {
        SinkLog.i(TAG, "checkDex API_VERSION:" + API_VERSION + ", BU_VERSION:" + BU_VERSION);
        // Read before saving, so the first run sees true and later runs with the same API_VERSION
        // see false.
        boolean isFirstLoadSDK = preferences.isFirstLoadSDK("api_" + API_VERSION);
        // Evaluated on every call because it also stores the current app version.
        boolean isNewAppVersion = shouldReloadForAppVersion(context);
        if (isFirstLoadSDK) {
            preferences.saveSDKVersion("api_" + API_VERSION);
        }
        if (isFirstLoadSDK || isNewAppVersion) {
            SinkLog.i(TAG, "checkDex isFirstLoadSDK:" + isFirstLoadSDK);
            SinkLog.i(TAG, "checkDex isSameVersion:" + isNewAppVersion);
            // Runs when either check is true, e.g. the first launch after the app version moves
            // from 5 to 6.
            APIFileUtil.clearCacheUP();
        }
        // Folder pruning runs on every load, not only after a version change.
        List<File> cleanedFolders = cleanUpdateFolders(APIFileUtil.getAllUpdateFolder());
        SinkLog.i(TAG, "checkDex cleanedFolders size:" + cleanedFolders.size());
        // Hands control back to the main thread, where message 1 starts loadBu only after cleanup
        // has finished.
        handler.obtainMessage(MSG_CHECK_DEX).sendToTarget();
    }

    /**
     * Returns the folders left after deleting non-directories, directories whose name is not an
     * integer, and directories numbered below BU_VERSION; e.g. with 29767, folders 29700 and abc
     * are deleted while 29767 and 30000 remain. An empty input yields an empty list.
     */
    public List<File> cleanUpdateFolders(List<File> updateFolders) {
        List<File> targetFolders = new ArrayList<>();
        // Removals go to this copy, so the loop never modifies the list it iterates.
        targetFolders.addAll(updateFolders);
        for (File info : updateFolders) {
            if (!info.isDirectory()) {
                APIFileUtil.deleteDir(info);
                targetFolders.remove(info);
                continue;
            }
            try {
                SinkLog.i(TAG, "cleanUpdateFolders info.getAbsolutePath():" + info.getAbsolutePath());
                // A non-numeric or out-of-range name throws NumberFormatException, and the catch
                // deletes that folder.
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
     * Moves the reflective loading onto a background task, then reports back through MSG_LOAD_BU
     * with arg1 1 on success or 0 on failure.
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
        AsyncManager.getInstance().exeRunnable("simload", runnable, null);
    }

    /**
     * Instantiates five classes by name through their no-argument constructors and stores them in
     * LelinkManager; any exception is logged and yields false, and fields assigned before the
     * failing class keep their new values.
     */
    private boolean loadEntities() {
        boolean isSuccess = false;
        try {
            // Initialized with the application context before any class lookup.
            ModuleLinker.getInstance().init(context.getApplicationContext());
            Class<?> activityInstance = Class.forName(BUSINESS_ACTIVITY_CLASS_NAME);
            linkerManager.iActivity = (IActivity) activityInstance.newInstance();

            Class<?> tipActivityInstance = Class.forName(TIP_ACTIVITY_CLASS_NAME);
            linkerManager.iTipActivity = (IActivity) tipActivityInstance.newInstance();

            Class<?> serviceInstance = Class.forName(DAEMON_SERVICE_CLASS_NAME);
            linkerManager.iService = (IService) serviceInstance.newInstance();

            Class<?> implInstance = Class.forName(CAST_IMPL_CLASS_NAME);
            linkerManager.iBPI = (IBPI) implInstance.newInstance();

            Class<?> happyPlayerInstance = Class.forName(PLAYER_CLASS_NAME);
            linkerManager.iPlayer = (IHappyPlayer) happyPlayerInstance.newInstance();

            isSuccess = true;
            // Set only after all five instances exist, to this class's own loader, which is the
            // loader Class.forName used above.
            APIConstants.sClassLoader = getClass().getClassLoader();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return isSuccess;
    }

    /**
     * Reached only after loadEntities succeeded, so iBPI is set. Calls the BPI's setPath with a
     * null second argument, the path string or null, and loadFlag, then posts MSG_SET_PATH so that
     * onLoad(true) is delivered on the main thread.
     */
    private void setPath(final File path) {
        SinkLog.i(TAG, "liblelink commit id api:412e731e5862cef997d93170552c712f853d32a8");
        Callable callable = new Callable() {
            @Override
            public Object call() throws Exception {
                linkerManager.iBPI.setPath(context, null,
                        path == null ? null : path.getAbsolutePath(), loadFlag);
                handler.obtainMessage(MSG_SET_PATH).sendToTarget();
                return null;
            }
        };
        AsyncManager.getInstance().exeCallableWithoutParallel("setPath", callable, null);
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
        // Saving the current version makes the next call return false until it changes, e.g.
        // stored 5 and current 6 saves 6 and returns true; a stored 0 returns true every time.
        int lastVersion = preferences.getAppVersion();
        int currentVersion = getVersionCode(context);
        if (lastVersion == 0 || lastVersion != currentVersion) {
            preferences.saveAppVersion(currentVersion);
            return true;
        }
        return false;
    }

    /**
     * Reads versionCode from PackageManager; any failure is logged and 0 is returned, the same
     * value that counts as no stored version.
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
