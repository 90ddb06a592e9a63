/*
 * Acts on a timeout by its type. Types 1 and 3 launch the cast activity with the dispatcher's last
 * play info, and type 2 clears the cached UI map. Other types do nothing.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.TimeOutListener;

class DispatcherTimeoutListener implements TimeOutListener {
    final Dispatcher dispatcher;

    DispatcherTimeoutListener(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onTimeOut(String url, int type) {
        switch (type) {
            // Type 1 launches only when the signal-source-change flag is off, type 2 acts only
            // when it is on, and type 3 launches whatever the flag.
            case 1:
                if (!Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE) {
                    SinkLog.i("Dispatcher", "lunchPlayerUI RESULT_COMPLETE mLastPlayInfo = " + dispatcher.mLastPlayInfo);
                    dispatcher.startCastActivity(dispatcher.mLastPlayInfo);
                }
                break;
            case 2:
                if (Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE) {
                    // The cached UI map is emptied without launching anything.
                    dispatcher.mBridgeContext.uiLifeMap.clear(); //清除缓存
                }
                break;
            case 3:
                SinkLog.i("Dispatcher", "lunchPlayerUI RESULT_TIMEOUT mLastPlayInfo = " + dispatcher.mLastPlayInfo);
                dispatcher.startCastActivity(dispatcher.mLastPlayInfo);
                break;
        }
    }
}
