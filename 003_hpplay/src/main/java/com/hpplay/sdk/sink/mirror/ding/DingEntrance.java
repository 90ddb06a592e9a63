/*
 * Singleton that drives a DINGDING mirror plugin through MirrorSupport. enterDingModel loads the
 * plugin on a background task, builds the proxy with the device IP, sets isEnableDingModel and
 * starts ServerTaskManager; quitDingModel clears the flag, stops the proxy session and restarts
 * ServerTaskManager. The IMirrorControl methods forward to the proxy and return early or a default
 * value while it is null. Of the proxy's callbacks only images are passed on, to the callback set
 * with setServerCallback.
 */
package com.hpplay.sdk.sink.mirror.ding;

import android.content.Context;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.feature.IDingServerCallback;
import com.hpplay.sdk.sink.mirror.IMirrorControl;
import com.hpplay.sdk.sink.mirror.OnMirrorServerListener;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.mirror.MirrorSupport;
import com.hpplay.sdk.sink.support.plugin.InstalledPlugin;
import com.hpplay.sdk.sink.support.plugin.PluginManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

/**
 * 钉钉会议分享
 */
public class DingEntrance implements IMirrorControl {

    private static final String TAG = "DingEntrance";
    private static DingEntrance sInstance;
    /**
     * Static and public; set true only after the plugin loads and init runs, and cleared by
     * quitDingModel.
     */
    public static boolean isEnableDingModel = false;
    private static long mStartTime = 0;
    private MirrorSupport mMirrorProxy;
    IDingServerCallback mServerCallback = null;

    private DingEntrance() {
    }

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized DingEntrance getInstance() {
        if (sInstance == null) {
            sInstance = new DingEntrance();
        }
        return sInstance;
    }

    public int enterDingModel(final Context context) {
        // The work runs on an AsyncManager task, so the method returns 0 at once, before loading
        // has finished or whether it succeeds.
        AsyncManager.getInstance().exeRunnable("dingM", new Runnable() {
            @Override
            public void run() {
                SinkLog.i(TAG, "enterDingModel");
                if (load(context)) {
                    SinkLog.i(TAG, "load ding plugin success");
                    init(context, Session.getInstance().getIPAddress(context), 0);
                    isEnableDingModel = true;
                    // The server is started only after the flag is set.
                    ServerTaskManager.getInstance().startServer();
                    return;
                }
                // On failure neither the flag nor the proxy changes.
                SinkLog.i(TAG, "load ding plugin fail");
            }
        }, null);
        return 0;
    }

    public int quitDingModel() {
        SinkLog.i(TAG, "quitDingModel");
        isEnableDingModel = false;
        // Called with no values, so the proxy receives an empty argument array.
        stopServer();
        ServerTaskManager.getInstance().stopServer();
        // Stop then start restarts the servers after the flag has been cleared.
        ServerTaskManager.getInstance().startServer();
        return 0;
    }

    @Override
    public synchronized boolean load(Context context) {
        // A plugin that is already loaded counts as success without loading it again; the
        // synchronized method serialises concurrent loads.
        if (PluginManager.getInstance().getLoadedSupport("PLUGIN_MIRROR", "DINGDING") != null) {
            SinkLog.w(TAG, "load ignore 1...");
            return true;
        }
        InstalledPlugin installedPlugin = PluginManager.getInstance().getPlugin("PLUGIN_MIRROR", "DINGDING");
        if (installedPlugin != null) {
            SinkLog.w(TAG, "load ...");
            // The result is whatever loadPlugin reports; with no installed plugin the method
            // returns false.
            return PluginManager.getInstance().loadPlugin(installedPlugin);
        }
        SinkLog.w(TAG, "load ignore 2...");
        return false;
    }

    @Override
    public void init(Context context, String address, int mirrorType) {
        // Only the first init after creation or release builds a proxy; later calls, even with
        // another address, are ignored.
        if (mMirrorProxy == null) {
            mMirrorProxy = new MirrorSupport(context, "PLUGIN_MIRROR", "DINGDING", mirrorType);
            SinkLog.i(TAG, "init");
            // The listener field is initialised at construction, so it is ready here although it
            // is declared further down; it is set before initMirror so early events are caught.
            mMirrorProxy.setServerListener(mServerListener);
            mMirrorProxy.initMirror(context, address);
        }
    }

    @Override
    public void startServer(Object... values) {
        if (mMirrorProxy == null) {
            SinkLog.w(TAG, "startServer mMirrorProxy is null");
            return;
        }
        // Records the start time in the static field before the mirror starts.
        mStartTime = System.currentTimeMillis();
        mMirrorProxy.startMirror(values);
    }

    public void setServerCallback(IDingServerCallback callback) {
        mServerCallback = callback;
    }

    private OnMirrorServerListener mServerListener = new OnMirrorServerListener() {
        @Override
        public void onConnect() {
            SinkLog.i(TAG, "onConnect");
        }

        @Override
        public void onDisConnect() {
            SinkLog.i(TAG, "onDisConnect");
        }

        @Override
        public void onChangeVideoSize(int width, int height) {
        }

        @Override
        public void onImage(byte[] data) {
            // Without a callback set, image data is dropped.
            if (mServerCallback != null) {
                mServerCallback.onImage(data);
            }
        }

    };

    public String getCastCode() {
        if (mMirrorProxy == null) {
            return "";
        }
        // The device IP address is the key for the proxy's option lookup; with no proxy the code
        // is "".
        String uid = Session.getInstance().getIPAddress(Utils.getApplication());
        String code = mMirrorProxy.getMirrorOption(uid);
        return code;
    }

    @Override
    public void startRender(Object cxt, OutParameters outParameters) {
        if (mMirrorProxy == null) {
            SinkLog.w(TAG, "startRender ignore 2");
            return;
        }
        SinkLog.i(TAG, "startRender");
        mMirrorProxy.setMirrorPlayer(cxt, outParameters.mimeType);
        mMirrorProxy.startRender(outParameters.sessionID, outParameters.mimeType);
    }

    @Override
    public void stopRender(String cxt, int mirrorExitTime) {
        if (mMirrorProxy == null) {
            SinkLog.w(TAG, "stopRender ignore 2");
            return;
        }
        SinkLog.i(TAG, "stopRender");
        mMirrorProxy.stopRender(cxt, mirrorExitTime);
    }

    @Override
    public void stopServer(Object... values) {
        if (mMirrorProxy == null) {
            return;
        }
        mMirrorProxy.startVideoSession(values);
    }

    @Override
    public long getFrameSize(int type) {
        if (mMirrorProxy == null) {
            // Returns 0 when there is no proxy, whereas CloudMirrorEntrance returns -1.
            return 0;
        }
        return mMirrorProxy.getTransferredBytes(type);
    }

    @Override
    public String getRoomID() {
        // This mode has no room, so the room ID is always null.
        return null;
    }

    @Override
    public void release() {
        if (mMirrorProxy != null) {
            SinkLog.i(TAG, "release");
            mMirrorProxy.release();
            // Nulling the proxy lets a later init build a new one.
            mMirrorProxy = null;
        }
    }

    final void dingServiceReport(final String action, final String cause) {
    }

    public static void releaseInstance() {
        // Only drops the singleton reference; the proxy is not released here, and the static
        // isEnableDingModel keeps its value for the next instance.
        sInstance = null;
    }

}
