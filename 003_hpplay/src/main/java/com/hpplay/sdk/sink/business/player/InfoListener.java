/*
 * Handles info events from the player for the owning view. Every event first goes to the view's
 * own info listener and, in cast mode, to the session's media player callback; then the what code
 * picks a reaction. The reactions update shared view fields such as mBuffering, mCurrentState,
 * mSeekState, mMirrorRefreshNeeded and mUseCustomSurface, queue handler messages, raise some codes
 * as errors, and pause or start playback.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.ads.bridge.ADProcessor;
import com.hpplay.sdk.sink.business.ads.bridge.VideoPatchADProcessor;
import com.hpplay.sdk.sink.business.widget.ToastHelper;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

class InfoListener implements IPlayer.OnInfoListener {

    final AbsPlayerView playerView;

    InfoListener(AbsPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public boolean onInfo(IPlayer iplayer, int what, int extra) {
        SinkLog.i(AbsPlayerView.TAG, "onInfo: what/extra: " + what + "/" + extra);
        if (playerView.mInfoListener != null) {
            playerView.mInfoListener.onInfo(iplayer, what, extra);
        }
        if (playerView.isCastMode()) {
            SinkLog.i(AbsPlayerView.TAG, "onInfo onStartBuffering");
            Session.getInstance().mMediaPlayerCallback.onInfo(playerView.mOutParameters.getKey(), playerView.mOutParameters.playerChoice, what, extra);
        }
        // A code with no case gets only the forwarding above, and true is returned for every code.
        switch (what) {
            case 21:
                if (playerView.mHandler != null) {
                    // PlayerHandlerCallback only logs message 3, as a switch from hard to soft
                    // decoding.
                    playerView.mHandler.sendEmptyMessage(3);
                }
                break;
            case 265:
                SinkLog.w(AbsPlayerView.TAG, "onInfo: 4k video, ali can not play");
                ToastHelper.show(playerView.mContext, Resource.getString("unsupported_4k"), 1);
                break;
            case 701:
                // On buffering start, player type 2 may pause playback. If no seek is pending and
                // the current state is at least 2, the seek state is set to 1.
                playerView.mBuffering = true;
                if (playerView.mPlayer != null && playerView.mPlayer.getPlayerType() == 2) {
                    playerView.pauseIfAgreement();
                }
                if (!playerView.mSeekPending) {
                    if (playerView.mCurrentState >= 2) {
                        playerView.mSeekState = 1;
                    }
                }

                if (playerView.mController != null) {
                    playerView.mController.onBufferingStart();
                }

                // The state becomes 4, and the cast start-buffering callback fires, only when a
                // media controller exists; without one the state is left unchanged.
                if (playerView.mMediaController != null) {
                    playerView.mCurrentState = 4;
                    playerView.mMediaController.reset();
                    if (playerView.isCastMode()) {
                        SinkLog.i(AbsPlayerView.TAG, "onInfo onStartBuffering");
                        Session.getInstance().mMediaPlayerCallback.onStartBuffering(playerView.mOutParameters.getKey(), extra);
                    }
                }
                break;
            case 702:
                playerView.mBuffering = false;
                // Buffering end clears queued message 2, which PlayerHandlerCallback would
                // otherwise route to startCastTimeout.
                playerView.mHandler.removeMessages(2);
                if (playerView.mMediaController != null) {
                    playerView.mCurrentState = 3;
                    playerView.mMediaController.release();
                    if (playerView.isCastMode()) {
                        SinkLog.i(AbsPlayerView.TAG, "onInfo onStopBuffering");
                        Session.getInstance().mMediaPlayerCallback.onStopBuffering(playerView.mOutParameters.getKey(), extra);
                    }
                }
                // Playback restarts only when no drag is in progress, no vip auth view from the
                // video patch ad is showing, and ControlManager allows the cast. If the cast is
                // refused, the player is left as it is.
                if (playerView.mIsSeeking) {
                    SinkLog.i(AbsPlayerView.TAG, "mInfoListener pause player because isDragging now");
                    playerView.pause();
                } else {
                    VideoPatchADProcessor videoPatchADProcessor = ADProcessor.getInstance().getVideoPatchAD();
                    if (videoPatchADProcessor != null && videoPatchADProcessor.getVipAuthView() != null) {
                        SinkLog.i(AbsPlayerView.TAG, "mInfoListener BUFFERING end can't start,because VipAuthWebView is showing");
                        playerView.pause();
                    } else if (!ControlManager.getInstance().isAllowCast(playerView.mOutParameters)) {
                        SinkLog.w(AbsPlayerView.TAG, "now is not allow cast");
                    } else {
                        playerView.start();
                    }
                }
                break;
            case 804:
            case 805:
                // For player type 1 with an error listener set, these two codes are raised as
                // error -1010 through mErrorInternal.
                if (playerView.getPlayerType2() == 1 && playerView.mErrorListener != null) {
                    SinkLog.w(AbsPlayerView.TAG, "onInfo, video or audio not support");
                    playerView.mErrorInternal.onError(playerView.mPlayer, -1010, 0);
                }
                break;
            case 900:
                // Only player type 3 sets mMirrorRefreshNeeded; other types ignore this code.
                if (playerView.getPlayerType2() == 3) {
                    playerView.mMirrorRefreshNeeded = true;
                }
                break;
            case 1003:
                // The error is raised only while the play controller reports that it is not
                // paused, and only for player type 1 on two device models checked by Feature. A
                // paused or missing controller just logs.
                if (UISession.getInstance() != null && UISession.getInstance().getPlayController() != null && !UISession.getInstance().getPlayController().paused) {
                    if (playerView.getPlayerType2() == 1 && (Feature.isXgimi368(playerView.mContext) || Feature.isTCLMT9652Device(playerView.mContext))) {
                        if (playerView.mErrorListener != null) {
                            SinkLog.w(AbsPlayerView.TAG, "onInfo,video not support");
                            playerView.mErrorListener.onError(playerView.mPlayer, 1003, extra);
                        }
                    }
                } else {
                    SinkLog.i(AbsPlayerView.TAG, "onInfo,no show video not support tip");
                }
                break;
            case 10001:
                SinkLog.i(AbsPlayerView.TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED angle: " + extra);
                // The rotation is applied, with extra as the angle, only when the session's
                // isEnablePlayerAngleRotate equals 1.
                if (1==Session.getInstance().isEnablePlayerAngleRotate) {
                    playerView.onRotateAngle(extra);
                }
                break;
            case 20001:
                // For player type 3 this clears mUseCustomSurface; other types ignore the code.
                if (playerView.getPlayerType2() == 3) {
                    SinkLog.w(AbsPlayerView.TAG, "onInfo mirror use hisi surface");
                    playerView.mUseCustomSurface = false;
                }
                break;
            case 268374017:
            case 268378113:
                // On one device family checked by Feature, these codes are raised as error -1010,
                // but only if mErrorInternal is set.
                if (Feature.isLETV() && playerView.mErrorInternal != null) {
                    playerView.mErrorInternal.onError(playerView.mPlayer, -1010, 0);
                }
                break;
        }
        return true;
    }

}
