/*
 * Abstract base for the control handlers. Each one holds the callback that results go to, a
 * serverStarted flag, and an optional pending HTTP job. Subclasses supply startControl and the two
 * auth handlers. sendServerAuthResult packages the decision for the callback, and release cancels
 * any outstanding job.
 */
package com.hpplay.sdk.sink.control;

import com.hpplay.common.asyncmanager.jobs.AsyncHttpJob;
import com.hpplay.sdk.sink.control.bean.CastAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.ServerAuthResultBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public abstract class BaseControl {
    private static final String TAG = "BaseControl";
    public boolean serverStarted = false;
    public ControlCallback callback;
    public AsyncHttpJob job;

    public abstract void startControl();

    public abstract void handleCastAuth(CastAuthRequestBean bean);

    public abstract void handleServerAuth(boolean isValueChanged, String extraString);


    public void sendServerAuthResult(boolean canStartServer) {
        // Silently drops the result when no callback has been set.
        if (callback != null) {
            ServerAuthResultBean resultBean = new ServerAuthResultBean();
            resultBean.canStartServer = canStartServer;
            callback.onServerAuthResult(resultBean);
        }
    }

    public void release() {
        SinkLog.i(TAG, "release");
        if (job != null) {
            job.cancel(true);
            // Clearing the field makes a second release a no-op.
            job = null;
        }
    }
}
