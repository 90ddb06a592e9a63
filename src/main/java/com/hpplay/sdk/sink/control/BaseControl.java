package com.hpplay.sdk.sink.control;

import com.hpplay.common.asyncmanager.jobs.AsyncHttpJob;
import com.hpplay.sdk.sink.control.bean.CastAuthRequestBean;

/**
 * A cast control: it checks each cast request (checkContentAuth) and answers through authCallback;
 * retryCastAuth gives the answer used when the server cannot decide. ControlEntrance sets the
 * callback and the switch.
 */
public abstract class BaseControl {
    public AuthCallback authCallback;
    public boolean isControlOn = false;
    /** The content auth request in flight, if any. */
    public AsyncHttpJob pendingCastAuth;

    public abstract void reset();

    public abstract void checkContentAuth(CastAuthRequestBean bean);

    public abstract void retryCastAuth(boolean isAllowCast, String requestId);

    /**
     * Cancels the request in flight; a cancelled request calls back with result type 2 and is ignored.
     */
    public void cancelAuthTask() {
        if (pendingCastAuth != null) {
            pendingCastAuth.cancel(true);
            pendingCastAuth = null;
        }
    }
}
