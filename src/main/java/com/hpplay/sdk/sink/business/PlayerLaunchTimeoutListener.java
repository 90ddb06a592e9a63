/*
 * Reacts to the result code of a player-launch time-out check. Depending on the code, it either
 * starts the cast activity for the dispatcher's mLastPlayInfo or clears the bridge context's
 * uiLifeMap. Which codes act depends on the signal-source feature flag.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;

class PlayerLaunchTimeoutListener implements TimeOutCheckUtil.OnTimeOutListener {
    final Dispatcher dispatcher;

    PlayerLaunchTimeoutListener(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onTimeOut(String flag, int result) {
        // With the flag off, codes 1 and 3 both launch the activity and 2 does nothing. With the
        // flag on, only 3 launches and 2 clears uiLifeMap. Any other code is ignored.
        switch (result) {
            case 1:
                // 常规的逻辑直接拉起播放器
                if (!Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE) {
                    SinkLog.i("Dispatcher", "lunchPlayerUI RESULT_COMPLETE mLastPlayInfo = " + dispatcher.mLastPlayInfo);
                    dispatcher.startCastActivity(dispatcher.mLastPlayInfo);
                }
                break;
            case 2:
                if (Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE) {
                    dispatcher.mBridgeContext.uiLifeMap.clear();
                }
                break;
            case 3:
                SinkLog.i("Dispatcher", "lunchPlayerUI RESULT_TIMEOUT mLastPlayInfo = " + dispatcher.mLastPlayInfo);
                dispatcher.startCastActivity(dispatcher.mLastPlayInfo);
                break;
            default:
                break;
        }
    }
}
