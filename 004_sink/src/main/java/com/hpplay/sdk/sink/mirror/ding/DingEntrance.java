/*
 * Runs one plugin-backed mirror receiver as a process-wide singleton. enterDingModel loads the
 * mirror plugin on a background thread. When the cast port is not 52245, it first restarts the
 * server tasks and reloads the plugin, then creates a MirrorSupport proxy from the plugin's
 * version directory and starts it. Render, frame-size and cast-code calls go through that proxy
 * and return a default or do nothing while it is null. Start and error events come back through
 * mServerListener, which forwards them to the optional IDingServerCallback and reports the outcome
 * to the cloud reporter.
 */
package com.hpplay.sdk.sink.mirror.ding;

import android.content.Context;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.bean.cloud.BusinessDataBean;
import com.hpplay.sdk.sink.cloud.CloudCode;
import com.hpplay.sdk.sink.cloud.CloudDataReporter;
import com.hpplay.sdk.sink.cloud.ErrorCode;
import com.hpplay.sdk.sink.feature.IDingServerCallback;
import com.hpplay.sdk.sink.mirror.IMirrorControl;
import com.hpplay.sdk.sink.mirror.OnMirrorServerListener;
import com.hpplay.sdk.sink.plugin.PluginInfo;
import com.hpplay.sdk.sink.plugin.PluginManager;
import com.hpplay.sdk.sink.plugin.PluginPaths;
import com.hpplay.sdk.sink.mirror.MirrorSupport;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

public class DingEntrance implements IMirrorControl {
    private static final String TAG = "DingEntrance";
    private MirrorSupport mMirrorProxy;
    private static DingEntrance sInstance;
    /**
     * Set true once the plugin loads inside enterDingModel and false by quitDingModel; being
     * public and static, it can be read without the instance.
     */
    public static boolean isEnableDingModel = false;
    /**
     * Each startServer call sets this, and onServerStart, onServerError and dingServiceReport
     * subtract it from the current time, so a second startServer resets the measured cost.
     */
    private static long mStartTime = 0;//连接开始时间

    private DingEntrance() {

    }

    /**
     * Lazily creates the single instance; after releaseInstance the next call builds a fresh one
     * that has no proxy.
     */
    public static synchronized DingEntrance getInstance() {
        synchronized (DingEntrance.class) {
            if (sInstance == null) {
                sInstance = new DingEntrance();
            }
        }
        return sInstance;
    }

    /**
     * 异步加载插件，初始化，开启服务
     */
    public int enterDingModel(final Context context) {
        // The work runs on the AsyncManager thread, so the returned 0 only means the task was
        // queued, not that the plugin loaded or the server started.
        AsyncManager.getInstance().exeRunnable(new Runnable() {
            @Override
            public void run() {
                boolean isload = load(context);
                SinkLog.i(TAG, "load " + isload + " ,onLoaded ");
                if (isload) {
                    isEnableDingModel = true;
                    // Read before any restart, then fetched again after the server tasks restart,
                    // so init gets the plugin info as it stands afterwards.
                    PluginInfo pluginInfo = PluginManager.getInstance().getPluginInfo("PLUGIN_MIRROR", "DINGDING");
                    //端口不是钉钉端口时,重启服务任务并重新加载插件
                    if (SinkPreferences.getCastPort() != 52245) {
                        ServerTaskManager.getInstance().stopServerTasks();
                        ServerTaskManager.getInstance().startServerTasks();
                        pluginInfo = PluginManager.getInstance().getPluginInfo("PLUGIN_MIRROR", "DINGDING");
                        // If the reload fails the method returns with isEnableDingModel already
                        // true but no proxy created and no server started.
                        boolean reLoad = load(context);
                        if (!reLoad) {
                            return;
                        }
                    }
                    // init does nothing when a proxy already exists, so a repeated enterDingModel
                    // reuses the old proxy and library dir and only calls startServer again.
                    init(context, PluginPaths.getVersionDir(pluginInfo));
                    startServer();
                }
            }
        }, null);
        return 0;
    }


    /**
     * 停止服务，并重启服务任务
     */
    public int quitDingModel() {
        SinkLog.i(TAG, "quitDingModel");
        // The proxy is kept here; only release drops it, so a later enterDingModel reuses the
        // stopped proxy.
        isEnableDingModel = false;
        stopServer();
        ServerTaskManager.getInstance().stopServerTasks();
        ServerTaskManager.getInstance().startServerTasks();
        return 0;
    }

    @Override
    public synchronized boolean load(Context mContext) {
        boolean ret = false;
        if (PluginManager.getInstance().loadPlugin("PLUGIN_MIRROR", "DINGDING") != null) {
            SinkLog.w(TAG, "load ignore 1...");
            ret = true;
        } else {
            PluginInfo info = PluginManager.getInstance().getPluginInfo("PLUGIN_MIRROR", "DINGDING");
            if (info == null) {
                SinkLog.w(TAG, "load ignore 2...");
                ret = false;
            } else {
                SinkLog.w(TAG, "load ...");
                ret = PluginManager.getInstance().addPlugin(info);
            }
        }
        return ret;
    }

    @Override
    public void init(Context context, String libDir) {
        // Only the first call builds the proxy; the listener is attached before initWithContext so
        // that events from initialisation onward reach mServerListener.
        if (mMirrorProxy == null) {
            mMirrorProxy = new MirrorSupport(context, "PLUGIN_MIRROR", "DINGDING");
            SinkLog.i(TAG, "init");
            mMirrorProxy.setServerListener(mServerListener);
            mMirrorProxy.initWithContext(context, libDir);
        }
    }

    @Override
    public void startServer(Object... value) {
        if (mMirrorProxy == null) {
            SinkLog.w(TAG, "startServer mMirrorProxy is null");
        } else {
            mStartTime = System.currentTimeMillis();
            mMirrorProxy.start(value);
        }
    }

    @Override
    public void startRender(Object surface, OutParameters outParameters) {
        if (mMirrorProxy == null) {
            SinkLog.w(TAG, "startRender ignore 2");
            return;
        }
        SinkLog.i(TAG, "startRender");
        // The player surface is set before startRender, and both calls use the same mime type from
        // outParameters, which must not be null.
        mMirrorProxy.setMirrorPlayer(surface, outParameters.mimeType);
        mMirrorProxy.startRender(outParameters.sessionID, outParameters.mimeType);
    }

    @Override
    public void stopRender(String sessionID, int mimeType) {
        if (mMirrorProxy == null) {
            SinkLog.w(TAG, "stopRender ignore 2");
            return;
        }
        SinkLog.i(TAG, "stopRender");
        mMirrorProxy.stopRender(sessionID, mimeType);
    }

    @Override
    public void stopServer(Object... value) {
        if (mMirrorProxy != null) {
            mMirrorProxy.stopServer(value);
        }
    }

    private OnMirrorServerListener mServerListener = new OnMirrorServerListener() {
        @Override
        public void onServerStart() {
            if (mServerCallback != null) {
                mServerCallback.onServerStart();
            }
            // Measured from the last startServer call; for example, a start at 1000 ms and this
            // callback at 1450 ms logs a costTime of 450.
            long costTime = System.currentTimeMillis() - mStartTime;
            SinkLog.i(TAG, "onServerCallback onServerStart costTime: " + costTime);
            // Reporting is handed to AsyncManager so the cloud call does not run on the thread
            // that delivered the callback.
            AsyncManager.getInstance().exeRunnable(new Runnable() {
                @Override
                public void run() {
                    dingServiceReport(CloudCode.HPMirrorResult.SUCCESS, ErrorCode.VALUE_OK);
                }
            }, null);
        }

        @Override
        public void onServerStop() {
            if (mServerCallback != null) {
                mServerCallback.onServerStop();
            }
            SinkLog.i(TAG, "onServerCallback onServerStop");
        }

        @Override
        public void onServerError(int error) {
            if (mServerCallback != null) {
                mServerCallback.onServerError(error);
            }
            SinkLog.i(TAG, "onServerCallback onServerError what: " + error);
            // Captured before the task is queued, so the error text carries the time at the error;
            // dingServiceReport recomputes duration separately when it runs.
            final long costTime = System.currentTimeMillis() - mStartTime;
            AsyncManager.getInstance().exeRunnable(new Runnable() {
                @Override
                public void run() {
                    dingServiceReport(CloudCode.HPMirrorResult.FAIL, ErrorCode.connect_dingding_error + "cost time: " + costTime);
                }
            }, null);
        }
    };

    IDingServerCallback mServerCallback = null;

    public void setServerCallback(IDingServerCallback callback) {
        mServerCallback = callback;
    }


    /**
     * Returns an empty string when no proxy exists; otherwise it passes the device IP from
     * SessionManager to getOption2 and returns that result unchanged.
     */
    public String getCastCode() {
        if (mMirrorProxy == null) {
            return "";
        }
        String ip = SessionManager.getInstance().getIpAddress(SinkUtils.getApplication());
        String castCode = mMirrorProxy.getOption2(ip);
        return castCode;
    }

    @Override
    public long getFrameSize(int mimeType) {
        // Returns 0 when no proxy exists, whereas YoumeEntrance returns -1 in the same case.
        long byteCnt = 0;
        if (mMirrorProxy == null) {
            return byteCnt;
        }
        byteCnt = mMirrorProxy.getByteCount(mimeType);
        return byteCnt;
    }

    /**
     * Builds a business report with fixed st and sn values, the given status and error code, and a
     * duration in milliseconds since the last startServer, as a string.
     */
    final void dingServiceReport(String status, String errorcode) {
        BusinessDataBean businessDataBean = new BusinessDataBean();
        businessDataBean.st = "13501";
        businessDataBean.sn = "103";
        businessDataBean.status = status;
        businessDataBean.errorcode = errorcode;
        businessDataBean.duration = System.currentTimeMillis() - mStartTime + "";
        CloudDataReporter.getInstance().reportBusinessData(businessDataBean);
    }

    @Override
    public String getRoomID() {
        // This mode keeps no room id, so it returns null.
        return null;
    }

    @Override
    public void release() {
        // The proxy is nulled after release, so the next init creates a new MirrorSupport.
        if (mMirrorProxy != null) {
            SinkLog.i(TAG, "release");
            mMirrorProxy.release();
            mMirrorProxy = null;
        }
    }

    /**
     * Drops only the static reference; the proxy is not released here, and release must be called
     * separately to free it.
     */
    public static void releaseInstance() {
        sInstance = null;
    }
}
