/*
 * Background task that resolves the client type from the manager's application context into its
 * clientType field. If the lookup throws, that field is set to null and the exception is logged as
 * a warning.
 */
package com.hpplay.sdk.sink.store;

import com.hpplay.common.utils.ClientTypeUtil;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class ClientTypeLoader implements Runnable {
    final SessionManager manager;

    ClientTypeLoader(SessionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            manager.clientType = ClientTypeUtil.getClientType(manager.appContext);
        } catch (Exception e) {
            manager.clientType = null;
            SinkLog.w("Session", e);
        }
    }
}
