/*
 * Handles PlayController's message codes on the handler's thread. These cover decrypted URLs,
 * loading timeouts and progress steps, deferred init and finish, ad and content-post start hooks,
 * a buffering check and a mirror report that reposts itself. Every branch returns false, so the
 * Handler's own handleMessage still runs after this callback.
 */
package com.hpplay.sdk.sink.business;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.sink.cloud.ErrorReporter;
import com.hpplay.sdk.sink.cloud.MirrorDataReporter;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

class PlayHandlerCallback implements Handler.Callback {
    final PlayController owner;

    PlayHandlerCallback(PlayController owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 200: // url decrypted
                String url = (String) msg.obj;
                SinkLog.w("PlayController", "WHAT_URL_DECRYPT mPlayInfo:" + owner.playInfo);
                // The URL is applied only while the UI session state is 2 and play info exists; an
                // empty result or any other state drops it.
                if (UISession.getInstance().getState() == 2
                        && owner.playInfo != null && !TextUtils.isEmpty(url)) {
                    owner.playInfo.url = url;
                    owner.onUrlDecrypted();
                }
                break;
            case 3: // loading timeout
                SinkLog.w("PlayController", "loading timeout");
                // castType 1 fails with a play error code; any other cast type, or missing play
                // info, goes through the mirror error path with the extra value -1.
                if (owner.playInfo != null && owner.playInfo.castType == 1) {
                    owner.failWithCode("100103002");
                } else {
                    owner.handleMirrorError("100102005", -1);
                }
                break;
            case 300: // show video post
                SinkLog.i("PlayController", "WHAT_SHOW_VIDEO_POST");
                owner.ready = true;
                break;
            case 0:
                if (owner.mirrorTipView != null) {
                    owner.mirrorTipView.hide();
                }
                break;
            case 100: // delay finish
                SinkLog.w("PlayController", "WHAT_DELAY_FINISH");
                owner.finishPlayer();
                break;
            case 1: // loading progress steps
                // arg1 values 1 and 2 update the loading text, 3 fails the same way as a castType
                // 1 timeout, and any other value does nothing.
                switch (msg.arg1) {
                    case 1:
                        owner.setLoadingText(Resource.getString("timeout_loading_step_1"));
                        break;
                    case 2:
                        owner.setLoadingText(Resource.getString("timeout_loading_step_2"));
                        break;
                    case 3:
                        owner.failWithCode("100103002");
                        break;
                }
                break;
            case 4:
                owner.init();
                break;
            case 2:
                // Ad preparation needs both the activity and the ad bridge; the content-post start
                // hook runs whether or not ads were prepared.
                if (owner.activity != null && owner.adBridge != null) {
                    owner.adBridge.prepare(owner.activity, owner, owner.playInfo);
                }
                if (owner.contentPostProvider != null && owner.contentPostProvider.getProcessContentPost() != null) {
                    owner.contentPostProvider.getProcessContentPost().onStartCast(owner.playInfo);
                }
                break;
            case 6:
                // Reports an error only if playback is still buffering when this message arrives.
                if (owner.buffering) {
                    ErrorReporter.reportError(owner.reportInfo, "100103318");
                }
                break;
            case 7: // periodic mirror report, repeats every minute
                // The loop ends once play info is gone or playback has stopped. Otherwise it saves
                // end data and reposts itself 60000 ms later, so the saved data trails playback by
                // about a minute at most.
                if (owner.playInfo == null || owner.stopped) {
                    return false;
                }
                MirrorDataReporter.getInstance().saveMirrorEndData(owner.playInfo);
                Message mirrReport = owner.handler.obtainMessage();
                mirrReport.what = 7;
                owner.handler.sendMessageDelayed(mirrReport, 60 * 1000);
                break;
        }
        return false;
    }
}
