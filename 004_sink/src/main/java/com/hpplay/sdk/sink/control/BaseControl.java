/*
 * Abstract base for cast-permission controllers. Subclasses supply startup, per-cast authorisation
 * and result handling. The base holds the shared callback, the enable flag and the pending auth
 * task. notifyCanStartServer wraps its decision in a ServerAuthResultBean for the callback and
 * does nothing when no callback is set.
 */
package com.hpplay.sdk.sink.control;

import android.os.AsyncTask;

import com.hpplay.sdk.sink.control.bean.CastAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.ServerAuthResultBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public abstract class BaseControl {
    private static final String TAG = "BaseControl";
    public ControlCallback callback;
    public AsyncTask authTask;
    public boolean controlEnabled = false;

    public void notifyCanStartServer(boolean canStartServer) {
        if (callback != null) {
            ServerAuthResultBean bean = new ServerAuthResultBean();
            bean.canStartServer = canStartServer;
            callback.onServerAuthResult(bean);
        }
    }

    //开启控制
    public abstract void startControl();

    //投屏权限
    public abstract void handleCastAuth(CastAuthRequestBean requestBean);

    //投屏认证结果
    public abstract void handleAuthResult(boolean isSuccess, String info);

    //释放控制
    public void release() {
        SinkLog.i(TAG, "release");
        if (authTask != null) {
            // Cancels with interruption allowed. Clearing the reference afterwards makes a second
            // release call a no-op.
            authTask.cancel(true);
            authTask = null;
        }
    }
}
