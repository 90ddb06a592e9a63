/*
 * Runnable that asks ClientTypeUtil for the client type of the session's context and writes it
 * into the shared Session field.
 */
package com.hpplay.sdk.sink.store;

import com.hpplay.common.utils.ClientTypeUtil;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class ClientTypeLoader implements Runnable {
    private final Session session;

    ClientTypeLoader(Session session) {
        this.session = session;
    }

    @Override
    public void run() {
        try {
            session.mClientType = ClientTypeUtil.getClientType(session.mContext);
        } catch (Exception e) {
            // Any failure clears the field, so readers never see a value left over from an earlier
            // run.
            session.mClientType = null;
            SinkLog.w("Session", e);
        }
    }
}
