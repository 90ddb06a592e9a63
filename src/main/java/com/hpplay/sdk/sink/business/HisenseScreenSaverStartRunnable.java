/*
 * Run by the dispatcher. It adds playInfo to the session with addOutParameter first, then starts
 * the external app through StartAppUtil using param and the dispatcher's context, so the request
 * is stored before the app launches.
 */
package com.hpplay.sdk.sink.business;

import com.hisense.hitv.hicloud.StartAppUtil;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class HisenseScreenSaverStartRunnable implements Runnable {
    final Dispatcher dispatcher;
    final OutParameters playInfo;
    final String param;

    HisenseScreenSaverStartRunnable(Dispatcher dispatcher, OutParameters playInfo, String param) {
        this.dispatcher = dispatcher;
        this.playInfo = playInfo;
        this.param = param;
    }

    @Override
    public void run() {
        SinkLog.w("Dispatcher", "startActivity hisense delay 1200ms");
        dispatcher.mSession.addOutParameter(playInfo);
        StartAppUtil.getInstance().startApp(dispatcher.mContext, param);
    }
}
