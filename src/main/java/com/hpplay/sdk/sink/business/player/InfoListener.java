/*
 * Reacts to player info events. Each event is first forwarded to the outside info listener and,
 * when enabled, to the session callback, and then the event code selects an action. A buffering
 * start pauses danmaku and shows the controller's buffering state, while a buffering end clears
 * that state and decides whether to resume. Other codes set a flag, show a toast or are turned
 * into errors through the error listeners. Every path returns true.
 */
package com.hpplay.sdk.sink.business.player;

import android.os.Build;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.ads.bridge.ADProcessor;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessVideoPatchAD;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

class InfoListener implements IPlayer.OnInfoListener {
    final AbsPlayerView playerView;

    InfoListener(AbsPlayerView absPlayerView) {
        playerView = absPlayerView;
    }

    @Override
    public boolean onInfo(IPlayer mp, int what, int extra) {
        SinkLog.i(AbsPlayerView.TAG, "onInfo: what/extra: " + what + "/" + extra);
        if (playerView.mOnInfoListener != null) {
            playerView.mOnInfoListener.onInfo(mp, what, extra);
        }
        // The session callback receives every event, whatever its code.
        if (playerView.isCallbackPlayInfo()) {
            SinkLog.i(AbsPlayerView.TAG, "onInfo onStartBuffering");
            Session.getInstance().mMediaPlayerCallback.onInfo(playerView.mPlayInfo.getKey(), playerView.mPlayInfo.playerChoice, what, extra);
        }
        switch (what) {
            case 21: // hard decode switched to soft decode
                if (playerView.mHandler != null) {
                    // Only a message is posted here; whatever handles it runs later on the
                    // handler's looper.
                    playerView.mHandler.sendEmptyMessage(AbsPlayerView.WHAT_MIRROR_SOFT_DECODE);
                }
                return true;
            case 10001: // video rotation changed
                SinkLog.i(AbsPlayerView.TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED angle: " + extra);
                // The angle in extra is applied only when the session setting equals 1.
                if (Session.getInstance().isEnablePlayerAngleRotate == 1) {
                    playerView.setPlayerAngleValue(extra);
                }
                return true;
            case 268378113:
            case 268374017:
                // These codes become an error with extra -1010 through the view's mErrorListener,
                // and only on one device family.
                if (Feature.isLETV() && playerView.mErrorListener != null) {
                    playerView.mErrorListener.onError(playerView.mMediaPlayer, -1010, 0);
                }
                return true;
            case 701: // buffering started
                playerView.isBuffering = true;
                // The buffering timeout check starts only for player type 2.
                if (playerView.mMediaPlayer != null && playerView.mMediaPlayer.getPlayerType() == 2) {
                    playerView.checkBufferingTimeout();
                }
                // A buffering start counts as lag only when no seek is in progress and the state
                // is at least 2, so buffering caused by a seek is not counted.
                if (!playerView.mHasSeek && playerView.mCurrentState >= 2) {
                    playerView.mLagCount = 1;
                }
                if (playerView.mDanmakuController != null) {
                    playerView.mDanmakuController.pause();
                }
                if (playerView.mMediaController != null) {
                    // State 4 and the buffering callback depend on a media controller; without
                    // one, only the flags above change.
                    playerView.mCurrentState = 4;
                    playerView.mMediaController.startBuffering();
                    if (playerView.isCallbackPlayInfo()) {
                        SinkLog.i(AbsPlayerView.TAG, "onInfo onStartBuffering");
                        Session.getInstance().mMediaPlayerCallback.onStartBuffering(playerView.mPlayInfo.getKey(), extra);
                    }
                }
                return true;
            case 702: // buffering ended
            // Both codes break out of the switch into the buffering-end handling below it, unlike
            // every other case, which returns inside the switch.
            case 10008:
                break;
            case 265: // 4k video not supported
                SinkLog.w(AbsPlayerView.TAG, "onInfo: 4k video, ali can not play");
                LeboToast.show(playerView.mContext, Resource.getString("unsupported_4k"), 1);
                return true;
            case 804:
            case 805:
                // Applies only on API level 26 or higher and only for player type 1.
                if (Build.VERSION.SDK_INT >= 26 && playerView.getPlayerType() == 1 && playerView.mOnErrorListener != null) {
                    SinkLog.w(AbsPlayerView.TAG, "onInfo, video or audio not support");
                    playerView.mErrorListener.onError(playerView.mMediaPlayer, -1010, 0);
                }
                return true;
            case 1003:
                // When no controller exists or playback is paused, no error is raised.
                if (UILife.getInstance() != null && UILife.getInstance().getPlayController() != null && !UILife.getInstance().getPlayController().isPaused) {
                    // The error is raised only for player type 1 on two device models checked
                    // through Feature, with code 1003 and the original extra.
                    if (playerView.getPlayerType() == 1 && (Feature.isXgimi368(playerView.mContext) || Feature.isTCLMT9652Device(playerView.mContext))) {
                        if (playerView.mOnErrorListener != null) {
                            SinkLog.w(AbsPlayerView.TAG, "onInfo,video not support");
                            playerView.mOnErrorListener.onError(playerView.mMediaPlayer, 1003, extra);
                        }
                    }
                } else {
                    SinkLog.i(AbsPlayerView.TAG, "onInfo,no show video not support tip");
                    return true;
                }
                return true;
            case 20001:
                if (playerView.getPlayerType() == 3) {
                    SinkLog.w(AbsPlayerView.TAG, "onInfo mirror use hisi surface");
                    // Cleared only for player type 3; other types keep the current value.
                    playerView.isLeboSurface = false;
                }
                return true;
            case 900:
                if (playerView.getPlayerType() == 3) {
                    playerView.isMirrorSoftDecode = true;
                }
                return true;
            default:
                return true;
        }
        // On buffering end, the flag and the pending buffering timeout are cleared, so that
        // timeout no longer fires once data has arrived.
        playerView.isBuffering = false;
        playerView.mHandler.removeMessages(AbsPlayerView.WHAT_BUFFERING_LOADING_TIMEOUT);
        if (playerView.mMediaController != null) {
            // State 3 and the stop callback again require the media controller.
            playerView.mCurrentState = 3;
            playerView.mMediaController.stopBuffering();
            if (playerView.isCallbackPlayInfo()) {
                SinkLog.i(AbsPlayerView.TAG, "onInfo onStopBuffering");
                Session.getInstance().mMediaPlayerCallback.onStopBuffering(playerView.mPlayInfo.getKey(), extra);
            }
        }
        // Resuming is decided in order: a drag in progress pauses, a patch ad whose
        // getVipAuthWebView() is non-null pauses, and otherwise playback starts only if
        // ControlManager allows this cast. If it does not, the player is left as it is.
        if (playerView.isDragging) {
            SinkLog.i(AbsPlayerView.TAG, "mInfoListener pause player because isDragging now");
            playerView.pause();
        } else {
            ProcessVideoPatchAD processVideoPatchAD = ADProcessor.getInstance().getVideoPatchAD();
            if (processVideoPatchAD == null || processVideoPatchAD.getVipAuthWebView() == null) {
                if (!ControlManager.getInstance().isAllowCast(playerView.mPlayInfo)) {
                    SinkLog.w(AbsPlayerView.TAG, "now is not allow cast");
                } else {
                    playerView.start();
                }
            } else {
                SinkLog.i(AbsPlayerView.TAG, "mInfoListener BUFFERING end can't start,because VipAuthWebView is showing");
                playerView.pause();
            }
        }
        return true;
    }
}
