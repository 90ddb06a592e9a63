/*
 * Run by the dispatcher. It records playInfo in the session through addOutParameter before
 * launching the external app through StartAppUtil with param and the dispatcher's context, so the
 * session already holds the request when the app starts.
 */
package com.hpplay.sdk.sink.business;

import com.hisense.hitv.hicloud.StartAppUtil;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class HisenseRotateStartRunnable implements Runnable {
    final Dispatcher dispatcher;
    final OutParameters playInfo;
    final String param;

    HisenseRotateStartRunnable(Dispatcher dispatcher, OutParameters playInfo, String param) {
        this.dispatcher = dispatcher;
        this.playInfo = playInfo;
        this.param = param;
    }

    @Override
    public void run() {
        SinkLog.w("Dispatcher", "startActivity hisense delay 1000ms");
        dispatcher.mSession.addOutParameter(playInfo);
        StartAppUtil.getInstance().startApp(dispatcher.mContext, param);
    }
}
