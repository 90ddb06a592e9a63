/*
 * Starts the cast server for LelinkCastImpl. If the bridge is null, it first re-initialises with
 * the app key and secret. It then records whether pin mode was on at start, treating any stored
 * mode other than 0 as on, before asking the server task manager to start.
 */
package com.hpplay.sdk.sink.service;

import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

class StartServerRunnable implements Runnable {
    final LelinkCastImpl impl;

    StartServerRunnable(LelinkCastImpl impl) {
        this.impl = impl;
    }

    @Override
    public void run() {
        SinkLog.i("LelinkCastImpl", "startServer_l");
        if (impl.mBridge == null) {
            SinkLog.i("LelinkCastImpl", "init from restart state");
            impl.init(impl.mContext, Utils.getAppKey(), Utils.getAppSecret());
        }
        if (PreferenceStore.getPinMode() == 0) {
            impl.isPinCodeOpenWhenStart = false;
        } else {
            impl.isPinCodeOpenWhenStart = true;
        }
        impl.mServerTaskManager.startServer();
    }
}
