/*
 * Drives a mirroring plugin registered as PLUGIN_MIRROR/DINGDING through one shared instance.
 * enterDingModel loads the plugin on a background task, restarts the main cast server when the
 * stored cast port is not Bridge.PORT_DING, then calls init and startServer in that order. init
 * wraps the plugin in a MirrorPluginProxy and hands it mServerListener, which passes server start,
 * stop and error events to the IDingServerCallback. Every method that forwards to the proxy does
 * nothing, or returns an empty value, while mMirrorProxy is null, that is, before init or after
 * release.
 */
package com.hpplay.sdk.sink.mirror.ding;

import android.content.Context;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.feature.IDingServerCallback;
import com.hpplay.sdk.sink.mirror.IMirrorControl;
import com.hpplay.sdk.sink.mirror.OnMirrorServerListener;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.plugin.PluginConfig;
import com.hpplay.sdk.sink.support.plugin.PluginManager;
import com.hpplay.sdk.sink.support.plugin.PluginPath;
import com.hpplay.sdk.sink.support.proxy.MirrorPluginProxy;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.support.ISupport;

public class DingEntrance implements IMirrorControl {

    /**
     * Set to true after a successful load in enterDingModel and set to false at the start of
     * quitDingModel; it is static, so it is shared by every instance.
     */
    public static boolean isEnableDingModel;
    private static final String TAG = "DingEntrance";
    /**
     * Registered on the proxy in init. Each event is passed to mServerCallback only when one has
     * been set, and then sent to dingServiceReport.
     */
    private OnMirrorServerListener mServerListener = new OnMirrorServerListener() {
        @Override
        public void onServerStart() {
            // The reported result becomes the value of getRoomID when a callback is set, and "1"
            // when none is set; the starting "0" is always overwritten.
            String result = "0";
            if (mServerCallback != null) {
                String roomId = getRoomID();
                mServerCallback.onSuccess(roomId);
                result = roomId;
            } else {
                result = "1";
            }
            dingServiceReport("success", result);
        }

        @Override
        public void onServerStop() {
            if (mServerCallback != null) {
                mServerCallback.onFailed();
            }
            dingServiceReport("failed", "1");
        }

        @Override
        public void onServerError(int error) {
            if (mServerCallback != null) {
                mServerCallback.onFailed();
            }
            // The plugin's error code goes into the report as a decimal string, for example -3
            // becomes "-3".
            dingServiceReport("failed", String.valueOf(error));
        }
    };

    /**
     * Creates the instance lazily while holding the class lock, so threads that call at the same
     * moment receive the same object.
     */
    public static DingEntrance getInstance() {
        synchronized (DingEntrance.class) {
            synchronized (DingEntrance.class) {
                if (sInstance == null) {
                    sInstance = new DingEntrance();
                }
            }
            return sInstance;
        }
    }

    /**
     * Only clears the static reference. It does not call release, so the old instance's proxy
     * keeps whatever state it had.
     */
    public static void releaseInstance() {
        sInstance = null;
    }

    private static DingEntrance sInstance;
    private MirrorPluginProxy mMirrorProxy;
    /**
     * Package-private and null until setServerCallback is called; each listener event checks it
     * for null first.
     */
    IDingServerCallback mServerCallback = null;
    private static long mStartTime;

    private DingEntrance() {
    }


    /**
     * Always returns 0 at once. The load, restart and start steps run on the AsyncManager task
     * "dingM", so callers learn the outcome only through mServerCallback.
     */
    public int enterDingModel(Context context) {
        AsyncManager.getInstance().exeRunnable("dingM", new Runnable() {

            @Override
            public void run() {
                boolean success = load(context);
                SinkLog.i(TAG, "load " + success + " ,onLoaded ");
                if (success) {
                    isEnableDingModel = true;
                    PluginConfig pluginConfig = PluginManager.getInstance().getPluginInfo("PLUGIN_MIRROR", "DINGDING");
                    // When the cast port differs, the main cast server is restarted, and then the
                    // plugin info is read again and the plugin reloaded. If this second load
                    // fails, the task ends before init, while isEnableDingModel stays true.
                    if (PreferenceStore.getCastPort() != Bridge.PORT_DING) {
                        ServerTaskManager.getInstance().stopServer();
                        ServerTaskManager.getInstance().startServer();
                        pluginConfig = PluginManager.getInstance().getPluginInfo("PLUGIN_MIRROR", "DINGDING");
                        success = load(context);
                        if (!success) {
                            return;
                        }
                    }
                    // Because init returns early when a proxy already exists, a repeated
                    // enterDingModel reuses the old proxy and only calls startServer again.
                    init(context, PluginPath.getPluginVersionDir(pluginConfig), 200);
                    startServer();
                }
            }
        }, null);
        return 0;
    }

    /**
     * Stops the plugin's server before restarting the main cast server. The proxy is kept, so a
     * later enterDingModel does not create a new one.
     */
    public int quitDingModel() {
        SinkLog.i(TAG, "quitDingModel");
        isEnableDingModel = false;
        stopServer();
        ServerTaskManager.getInstance().stopServer();
        ServerTaskManager.getInstance().startServer();
        return 0;
    }

    @Override
    public synchronized boolean load(Context context) {
        ISupport support = PluginManager.getInstance().getSupport("PLUGIN_MIRROR", "DINGDING");
        if (support != null) {
            SinkLog.w(TAG, "load ignore 1...");
            return true;
        }
        PluginConfig pluginConfig = PluginManager.getInstance().getPluginInfo("PLUGIN_MIRROR", "DINGDING");
        if (pluginConfig != null) {
            SinkLog.w(TAG, "load ...");
            return PluginManager.getInstance().installPlugin(pluginConfig);
        } else {
            SinkLog.w(TAG, "load ignore 2...");
            return false;
        }
    }

    @Override
    public void init(Context context, String path, int scChannle) {
        if (mMirrorProxy != null) {
            return;
        }
        mMirrorProxy = new MirrorPluginProxy(context, "PLUGIN_MIRROR",
                "DINGDING", scChannle);
        SinkLog.i(TAG, "init");
        mMirrorProxy.setServerListener(mServerListener);
        mMirrorProxy.init(context, path);
    }

    @Override
    public void startServer(Object... object) {
        if (mMirrorProxy == null) {
            SinkLog.w(TAG, "startServer mMirrorProxy is null");
            return;
        }
        mStartTime = System.currentTimeMillis();
        mMirrorProxy.startServer(object);
    }

    public void setServerCallback(IDingServerCallback callback) {
        mServerCallback = callback;
    }

    @Override
    public String getRoomID() {
        return null;
    }

    /**
     * Returns "" before init; otherwise the plugin builds the code from the device IP address
     * reported by Session.
     */
    public String getCastCode() {
        if (mMirrorProxy == null) {
            return "";
        }
        return mMirrorProxy.getCastCode(Session.getInstance().getIPAddress(Utils.getApplication()));
    }

    @Override
    public void startRender(Object object, OutParameters outParameters) {
        if (mMirrorProxy == null) {
            SinkLog.w(TAG, "startRender ignore 2");
            return;
        }
        SinkLog.i(TAG, "startRender");
        mMirrorProxy.startRender(object, outParameters.mimeType);
        mMirrorProxy.setSession(outParameters.sessionID, outParameters.mimeType);
    }

    @Override
    public void stopRender(String session, int code) {
        if (mMirrorProxy == null) {
            SinkLog.w(TAG, "stopRender ignore 2");
            return;
        }
        SinkLog.i(TAG, "stopRender");
        mMirrorProxy.stopRender(session, code);
    }

    @Override
    public void stopServer(Object... object) {
        if (mMirrorProxy == null) {
            return;
        }
        mMirrorProxy.stopServer(object);
    }

    @Override
    public long getFrameSize(int frameType) {
        if (mMirrorProxy == null) {
            return 0;
        }
        return mMirrorProxy.getFrameSize(frameType);
    }

    @Override
    public void release() {
        if (mMirrorProxy == null) {
            return;
        }
        SinkLog.i(TAG, "release");
        mMirrorProxy.release();
        mMirrorProxy = null;
    }

    final void dingServiceReport(String reportType, String msg) {

    }
}
