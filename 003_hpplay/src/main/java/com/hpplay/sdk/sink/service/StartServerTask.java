/*
 * Runnable that starts the cast server. It first re-runs init with the app key and secret when the
 * bridge is gone, records whether PIN mode was on at start, and then asks the server task manager
 * to start.
 */
package com.hpplay.sdk.sink.service;

import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

class StartServerTask implements Runnable {
    final LelinkCastImpl castImpl;

    StartServerTask(LelinkCastImpl impl) {
        castImpl = impl;
    }

    @Override
    public void run() {
        SinkLog.i("LelinkCastImpl", "startServer_l");
        if (castImpl.mBridge == null) {
            SinkLog.i("LelinkCastImpl", "init from restart state");
            castImpl.init(castImpl.mContext, Utils.getAppKey(), Utils.getAppSecret());
        }
        // Any PIN mode other than 0 counts as on.
        if (PreferenceStore.getPinMode() == 0) {
            castImpl.isPinCodeOpenWhenStart = false;
        } else {
            castImpl.isPinCodeOpenWhenStart = true;
        }
        castImpl.mServerTaskManager.startServer();
    }
}
