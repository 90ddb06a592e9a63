/*
 * Wraps a background service behind the IAPI option and action interface. init checks the key and
 * secret, sets up storage paths and loads modules asynchronously. Once loading succeeds and a
 * start has been requested, the wrapper binds the service. When the connection comes up, the
 * service is initialised, options queued while unbound are replayed, and only then is the start
 * action sent. Failed binds are retried every 3 seconds on the main looper, with a capped count.
 */
package com.hpplay.sdk.sink.business;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.api.IAPI;
import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.api.InitBean;
import com.hpplay.sdk.sink.proxy.LoadCallback;
import com.hpplay.sdk.sink.proxy.ModuleLoader;
import com.hpplay.sdk.sink.proxy.ModuleLoaderApi;
import com.hpplay.sdk.sink.util.APIFileUtil;
import com.hpplay.sdk.sink.util.ContextPath;
import com.hpplay.sdk.sink.util.LogModule;
import com.hpplay.sdk.sink.util.SinkLog;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LelinkCastWrapper implements IAPI {
    private static final String TAG = "LelinkCastWrapper";

    private static final String MODULELINKER_MODULE_WR = "com.hpplay.sdk.sink.common.cpt";

    private DaemonService mService;

    private IServerListener mServerListener;

    private String mAppKey;
    private String mAppSecret;

    private Context mContext;

    private Intent mIntent;
    private DaemonServiceConnection mServiceConnection;

    /**
     * Load state stays idle until the loader callback fires, then becomes success or failed, and
     * startServer branches on it.
     */
    private final int STATE_IDLE = 0;
    private final int STATE_SUCCESS = 1;
    private final int STATE_FAILED = 2;
    private int mSDKLoadState = STATE_IDLE;

    /**
     * Records a pending start request so the load callback can start the service later. stopServer
     * clears it.
     */
    private boolean callStartServer = false;
    /**
     * Holds setOption calls made while no service is bound. Because the map is keyed by option,
     * setting the same option twice before binding keeps only the later value for replay.
     */
    private Map<Integer, Runnable> mRunnableMap = new ConcurrentHashMap<>();

    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted by startService when bindService returns false, so it tries binding again after the
     * delay.
     */
    private Runnable mRetryRunnable = new Runnable() {
        @Override
        public void run() {
            startService();
        }
    };
    /**
     * Retries are only scheduled while mTryCount is below this cap. For example, after 100 failed
     * binds the count reaches 100 and no further retry is posted until cancelRetryStartService
     * resets it.
     */
    private int MAXCOUNT = 100;
    private int mTryCount = 0;

    public LelinkCastWrapper(Context context, InitBean initBean) {
        init(context,initBean);
    }

    public LelinkCastWrapper(Context context, String appKey, String appSecret, String soPath) {
        InitBean init = new InitBean();
        init.appKey = appKey;
        init.appSecret = appSecret;
        init.soPath = soPath;
        init(context, init);
    }

    public LelinkCastWrapper(Context context, String appKey, String appSecret, String soPath, String sdcardDataDir) {
        InitBean init = new InitBean();
        init.appKey = appKey;
        init.appSecret = appSecret;
        init.soPath = soPath;
        init.sdcardDataDir = sdcardDataDir;
        init(context,init);
    }

    /**
     * If the key or secret is empty, this returns before mIntent and the connection are created
     * and before loading starts. The load state then stays idle, so startServer returns 0 and
     * never binds.
     */
    private void init(Context context, InitBean initBean) {
        LogModule.initLogConfig(context, initBean.appKey);
        SinkLog.i(TAG, "LelinkCastImpl context/key: " + context + "/" + initBean.appKey + ",soPath:" + initBean.soPath
                + ",sdcardDataDir:" + initBean.sdcardDataDir + ",soType:" + initBean.soType);
        mContext = context;
        if (TextUtils.isEmpty(initBean.appKey) || TextUtils.isEmpty(initBean.appSecret)) {
            SinkLog.e(TAG, "no crash,LelinkCastImpl invalid key or secrect");
            return;
        }
        // Stored trimmed, and these are the values later passed to the service's init.
        mAppKey = initBean.appKey.trim();
        mAppSecret = initBean.appSecret.trim();
        if (TextUtils.isEmpty(initBean.sdcardDataDir)) {
            ContextPath.init(context);
        } else {
            ContextPath.init(context, initBean.sdcardDataDir);
        }
        // No service is bound yet, so this option is queued in mRunnableMap and only reaches the
        // service when it connects.
        setOption(65665, initBean.promoteChannelID);
        mIntent = new Intent(mContext, DaemonService.class);
        mServiceConnection = new DaemonServiceConnection();
        ModuleLoaderApi loader = new ModuleLoader(context, initBean.soPath, initBean.soType);
        loader.setLoadCallback(new LoadCallback() {
            @Override
            public void onLoad(boolean isSuccess) {
                SinkLog.i(TAG, "onLoad isSuccess：" + isSuccess);
                if (isSuccess) {
                    mSDKLoadState = STATE_SUCCESS;
                    // Covers a startServer call that arrived while loading was still idle. The
                    // start deferred then happens here.
                    if (callStartServer) {
                        startService();
                    }
                } else {
                    mSDKLoadState = STATE_FAILED;
                }
            }
        });
        loader.loadClasses();
    }

    private class DaemonServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SinkLog.i(TAG, "onServiceConnected");
            try {
                // Also starts the service, not just binds it, so it keeps running until stopServer
                // with uninit calls stopService.
                mContext.startService(mIntent);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            try {
                // If the binder is not a DaemonBinder, the cast throws and the method returns with
                // mService still null.
                DaemonService.DaemonBinder binder = (DaemonService.DaemonBinder) service;
                mService = binder.getService();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                return;
            }
            // The order matters here: the service is initialised with key and secret, then queued
            // options are applied, then action 4098 starts it. This way every option set before
            // binding is in place before the start.
            AsyncManager.getInstance().exeRunnable("ServConn", new Runnable() {
                @Override
                public void run() {
                    mService.init(mContext, mAppKey, mAppSecret);
                    exeTask();
                    mService.performAction(4098);
                }
            }, null);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            SinkLog.i(TAG, "onServiceDisconnected");
            // With mService null again, later setOption calls are queued and startService binds
            // anew.
            mService = null;
        }

        // Replays the options that were set before the service was bound
        private void exeTask() {
            if (mRunnableMap != null && mRunnableMap.size() > 0) {
                Set<Integer> strings = mRunnableMap.keySet();
                for (Object key : strings) {
                    // The key is converted back to an int to look up the stored runnable.
                    int k = Integer.parseInt(key.toString());
                    Runnable r = mRunnableMap.get(k);
                    if (r != null) {
                        r.run();
                    }
                }
                // Cleared after replay so the same options are not applied again on a later
                // connection.
                mRunnableMap.clear();
            }
        }
    }

    /**
     * Returns 0 when the start is deferred because loading is still idle, and -1 when loading
     * failed. Otherwise it returns whatever startService returns.
     */
    private int startServer() throws IllegalStateException {
        SinkLog.i(TAG, "startServer mSDKLoadState: " + mSDKLoadState);
        callStartServer = true;
        // Drops any pending retry and resets the count, so each startServer call gets a fresh
        // retry budget.
        cancelRetryStartService();
        switch (mSDKLoadState) {
            case STATE_IDLE:
                SinkLog.i(TAG, "startServer will do later because of load SDK STATE_IDLE");
                return 0;
            case STATE_SUCCESS:
                return startService();
            case STATE_FAILED:
                SinkLog.i(TAG, "startServer failed because of load SDK STATE_FAILED");
                return -1;
        }
        return -1;
    }

    /**
     * When unbound, this starts a bind and returns 0 whatever the outcome. When already bound, it
     * sends action 4098 directly and converts the service's reply with object2int.
     */
    private int startService() {
        SinkLog.i(TAG, "startService mService: " + mService);
        if (mService == null) {
            try {
                boolean result = mContext.bindService(mIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                SinkLog.i(TAG, "startService success: " + result);
                if (!result && mTryCount < MAXCOUNT) {
                    mHandler.postDelayed(mRetryRunnable, 3 * 1000);
                }
                // The counter rises on every bind attempt, including successful ones, and is only
                // reset by cancelRetryStartService.
                mTryCount++;
            } catch (Exception e) {
                SinkLog.e(TAG, "no crash,startService bindService failed " + e);
                if (mServerListener != null) {
                    // A thrown bind is reported to the registered listener, if any, with fixed
                    // codes, and no retry is scheduled.
                    mServerListener.onError(0, 10000, -1);
                }
            }
            return 0;
        } else {
            return APIFileUtil.object2int(mService.performAction(4098));
        }
    }

    private void cancelRetryStartService() {
        mHandler.removeCallbacks(mRetryRunnable);
        mTryCount = 0;
    }

    /**
     * When bound, this stops the server, sends action 4099 and returns its converted result. With
     * uninit it also unbinds, stops the service and drops the reference. When unbound it returns
     * -1.
     */
    private int stopServer(boolean uninit) throws IllegalStateException {
        SinkLog.i(TAG, "stopServer mService: " + mService + ", destroy:" + uninit);
        callStartServer = false;
        cancelRetryStartService();
        int result = -1;
        if (mService != null) {
            mService.stopServer();
            result = APIFileUtil.object2int(mService.performAction(4099));
            if (uninit) {
                mContext.unbindService(mServiceConnection);
                mContext.stopService(mIntent);
                mService = null;
            }
        } else if (uninit && mServiceConnection != null) {
            try {
                // Android throws IllegalArgumentException when unbinding a connection that is not
                // bound, so the exception is caught and logged.
                mContext.unbindService(mServiceConnection);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        // Any options queued while unbound are discarded here, so they never reach the service.
        mRunnableMap.clear();
        return result;
    }

    @Override
    public Object setOption(final int option, final Object... values) {
        if (option == 65555) {
            if (values[0] == null) {
                mServerListener = null;
            } else if (values[0] instanceof IServerListener) {
                mServerListener = (IServerListener) values[0];
            }
        }
        if (mService != null) {
            return mService.setOption(option, values);
        } else {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    mService.setOption(option, values);
                }
            };
            mRunnableMap.put(option, r);
            return 0;
        }
    }

    @Override
    public Object getOption(int option, Object... values) {
        // Returns null while no service is bound.
        return mService != null ? mService.getOption(option, values) : null;
    }

    @Override
    public Object performAction(int action, Object... values) {
        switch (action) {
            case 4098:
                return startServer();
            case 4099:
                return stopServer(false);
            case 8210:
                return stopServer(true);
            default:
                return mService != null ? mService.performAction(action, values) : -1;
        }
    }
}
