/*
 * Delayed launch step: registers the play parameters with the dispatcher's session, then asks
 * StartAppUtil to start the given package using the dispatcher's context. The 1200 ms appears only
 * in the log; run itself applies no delay.
 */
package com.hpplay.sdk.sink.business;

import com.hisense.hitv.hicloud.StartAppUtil;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class HisenseLaunchTask1200 implements Runnable {
    final Dispatcher dispatcher;
    final OutParameters parameters;
    final String packageName;

    HisenseLaunchTask1200(Dispatcher dispatcher, OutParameters parameters, String packageName) {
        this.dispatcher = dispatcher;
        this.parameters = parameters;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        SinkLog.w("Dispatcher", "startActivity acme delay 1200ms");
        dispatcher.mSession.addOutParameter(parameters);
        StartAppUtil.getInstance().startApp(dispatcher.mContext, packageName);
    }
}
