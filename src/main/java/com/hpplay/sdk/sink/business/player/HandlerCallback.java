/*
 * Dispatches the view's handler messages by number to the view's retry, timeout, open and seek
 * handling. It always returns false, so the Handler's own handleMessage still runs after each
 * message.
 */
package com.hpplay.sdk.sink.business.player;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

class HandlerCallback implements Handler.Callback {
    final AbsPlayerView playerView;

    HandlerCallback(AbsPlayerView absPlayerView) {
        playerView = absPlayerView;
    }

    @Override
    public boolean handleMessage(Message msg) {
        SinkLog.i(AbsPlayerView.TAG, "handleMessage: " + msg.what);
        switch (msg.what) {
            case 1: // delayed handling of a player error
                playerView.process(msg);
                break;
            case 2: // loading timed out
                playerView.loadingTimeout();
                break;
            case 3:
                // Only logged; this handler does not switch any decoder.
                SinkLog.i(AbsPlayerView.TAG, "handleMessage,hard decode change to soft decode");
                break;
            case 4: // native libraries loaded, continue opening
                playerView.openVideoAfterLoadIJK();
                break;
            case 5: // seek finished
                // Clears the seek flag that InfoListener checks before counting a buffering start
                // as lag.
                playerView.mHasSeek = false;
                break;
            case 6: // subtitle became available
                LeboToast.show(playerView.mContext, Resource.getString("KEY_Subtitle_title"), 1);
                break;
            case 7: // preparing timed out, retry once before giving up
                // The first timeout increments the count and reopens at position 0; any later
                // timeout goes to loadingTimeout, so preparing is retried once.
                if (playerView.mPreparingRetryCount < 1) {
                    playerView.mPreparingRetryCount++;
                    playerView.reopen(0, 2);
                } else {
                    playerView.loadingTimeout();
                }
                break;
            default:
        }
        return false;
    }
}
