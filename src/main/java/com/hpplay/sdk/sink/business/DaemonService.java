/*
 * Android Service that forwards its lifecycle to an IService and its IBPI calls to an IBPI
 * implementation, both taken from the LelinkManager singleton. initService wires the two together
 * by handing this service and the implementation to the IService. Because the implementation may
 * be absent at first, init, setPath and onStartCommand retry initService while mImpl is still
 * null. Each lifecycle hook reaches the delegate only when iService is present. Each IBPI call
 * does nothing and returns a fixed fallback when mImpl is absent. Binding yields a local
 * DaemonBinder that exposes this instance.
 */
package com.hpplay.sdk.sink.business;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;

import com.hpplay.sdk.sink.bpi.IBPI;
import com.hpplay.sdk.sink.bpi.IService;
import com.hpplay.sdk.sink.util.APIFileUtil;
import com.hpplay.sdk.sink.util.SinkLog;

public class DaemonService extends Service implements IBPI {
    private final static String TAG = "DaemonService";
    private DaemonBinder mBindler;
    private IBPI mImpl;
    private IService iService;

    @Override
    public void onCreate() {
        SinkLog.i(TAG, "onCreate start");
        super.onCreate();
        initService();
        // onCreate is forwarded only when both halves loaded. If the implementation is missing,
        // iService is still configured but its onCreate is skipped.
        if (iService != null && mImpl != null) {
            iService.onCreate();
        }
    }

    private void initService() {
        // Called again later while this is null, so an implementation that becomes available after
        // creation is picked up on the next retry.
        mImpl = LelinkManager.getInstance().iBPI;
        if (mImpl == null) {
            SinkLog.e(TAG, "no crash,Load Module Failed! Exit SDK!");
        }
        iService = LelinkManager.getInstance().iService;
        if (iService != null) {
            // The IService receives the implementation even when it is null.
            iService.setService(this);
            iService.setBPImpl(mImpl);
        }
    }


    @Override
    public void onStart(Intent intent, int startId) {
        SinkLog.i(TAG, "onStart");
        super.onStart(intent, startId);
        if (iService != null) {
            iService.onStart(intent, startId);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SinkLog.i(TAG, "onStartCommand iService: " + iService);
        if (mImpl == null) {
            initService();
        }
        if (iService != null) {
            // Only a positive start mode from the delegate is used. Zero or a negative value falls
            // back to the platform default from super.
            int ret = iService.onStartCommand(intent, flags, startId);
            if (ret > 0) {
                return ret;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        SinkLog.i(TAG, "onDestroy");
        super.onDestroy();
        if (iService != null) {
            iService.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SinkLog.i(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        if (iService != null) {
            iService.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        SinkLog.i(TAG, "onLowMemory");
        super.onLowMemory();
        if (iService != null) {
            iService.onLowMemory();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        SinkLog.i(TAG, "onBind");
        if (iService != null) {
            // The delegate's return value is ignored. Callers always get a fresh DaemonBinder
            // whose getService() returns this instance for in-process use.
            iService.onBind(intent);
        }
        mBindler = new DaemonBinder();
        return mBindler;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        SinkLog.i(TAG, "onUnbind");
        // Returning true asks the platform to call onRebind on later binds. The delegate's answer
        // wins when it is true; otherwise super decides.
        if (iService != null && iService.onUnbind(intent)) {
            return true;
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        SinkLog.i(TAG, "onRebind");
        super.onRebind(intent);
        if (iService != null) {
            iService.onRebind(intent);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        SinkLog.i(TAG, "onTaskRemoved");
        super.onTaskRemoved(rootIntent);
        if (iService != null) {
            iService.onTaskRemoved(rootIntent);
        }
    }


    public class DaemonBinder extends Binder {
        public DaemonService getService() {
            return DaemonService.this;
        }
    }

    //IBPI Interface
    @Override
    public void init(Context context, String appId, String key) {
        if (mImpl == null) {
            initService();
        }
        if (mImpl != null) {
            mImpl.init(context, appId, key);
        }
    }

    public void setPath(Context context, String lelinkPath) {
        // Both shorter overloads end in the four-argument form, with appID defaulting to null and
        // delay to 0.
        this.setPath(context, null, lelinkPath);
    }

    public void setPath(Context context, String appID, String lelinkPath) {
        this.setPath(context, appID, lelinkPath, 0);
    }

    @Override
    public void setPath(Context context, String appID, String serverPath, int delay) {
        if (mImpl == null) {
            initService();
        }
        if (mImpl != null) {
            mImpl.setPath(context, appID, serverPath, delay);
        }
    }

    @Override
    public Object setOption(int option, Object... values) {
        if (mImpl != null) {
            return mImpl.setOption(option, values);
        } else {
            SinkLog.w(TAG, "setOption ignore, option: " + APIFileUtil.option(option));
        }
        // -1 signals that no implementation was loaded; getOption returns null in that case
        // instead.
        return -1;
    }

    @Override
    public Object getOption(int option, Object... values) {
        if (mImpl != null) {
            return mImpl.getOption(option, values);
        } else {
            SinkLog.w(TAG, "getOption ignore, option: " + APIFileUtil.option(option));
        }
        return null;
    }

    @Override
    public Object performAction(int action, Object... values) {
        if (mImpl != null) {
            return mImpl.performAction(action, values);
        } else {
            SinkLog.i(TAG, "performAction ignore,action: " + APIFileUtil.action(action));
        }
        return -1;
    }

    //Public API
    public void stopServer() {
        SinkLog.i(TAG, "stopServer");
    }
}
