/*
 * Keeps the newest app-rights bean on the shared Session so later readers see it, then passes the
 * same bean to each listener in the session's list, in list order.
 */
package com.hpplay.sdk.sink.store;

import com.hpplay.sdk.sink.api.AppRightsBean;
import com.hpplay.sdk.sink.api.IAppRightsUpdateListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class AppRightsListener implements IAppRightsUpdateListener {
    private final Session session;

    AppRightsListener(Session session) {
        this.session = session;
    }

    @Override
    public void onUpdateAppRights(AppRightsBean mAppRightsBean) {
        // The bean is logged through toString, so a null update throws here before anything is
        // stored.
        SinkLog.i("Session", "onUpdateAppRights," + mAppRightsBean.toString());
        session.mAppRightsBean = mAppRightsBean;
        if (session.mAppRightsUpdateListenerList != null && session.mAppRightsUpdateListenerList.size() > 0) {
            for (IAppRightsUpdateListener listener : session.mAppRightsUpdateListenerList) {
                listener.onUpdateAppRights(mAppRightsBean);
            }
        }
    }
}
