/*
 * Handles the player's info events for AbsPlayerView. Each event is first passed to the protocol
 * processor, the view's own info listener and, when enabled, the session callback. Then specific
 * codes update the view. First-frame rendering resets retry state, buffering start and end switch
 * the view between states 4 and 3 and pause or resume playback, and some codes on certain devices
 * or player types are turned into errors. Every path returns true.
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

class PlayerInfoListener implements IPlayer.OnInfoListener {
    final AbsPlayerView playerView;

     PlayerInfoListener(AbsPlayerView view) {
        this.playerView = view;
    }

    @Override
    public boolean onInfo(IPlayer mp, int what, int extra) {
        SinkLog.i(AbsPlayerView.TAG, "onInfo: what/extra: " + what + "/" + extra);
        if (this.playerView.mProtocolProcessor != null && this.playerView.mPlayInfo != null) {
            this.playerView.mProtocolProcessor.setInfo(this.playerView.mPlayInfo.getKey(), what, extra);
        }
        if (this.playerView.mOnInfoListener != null) {
            this.playerView.mOnInfoListener.onInfo(mp, what, extra);
        }
        if (this.playerView.isCallbackPlayInfo()) {
            SinkLog.i(AbsPlayerView.TAG, "onInfo onStartBuffering");
            Session.getInstance().mMediaPlayerCallback.onInfo(this.playerView.mPlayInfo.getKey(), this.playerView.mPlayInfo.playerChoice, what, extra);
        }
        switch (what) {
            // Video rendering start: the preparing timeout is cancelled, and the first frame counts
            // as success, so the retry state and the collected error log are reset.
            case 3:
                this.playerView.mHandler.removeMessages(AbsPlayerView.WHAT_PREPARING_LOADING_TIMEOUT);
                this.playerView.mRetryCount = 0;
                this.playerView.mRetryHard = true;
                this.playerView.mErrorMsg = new StringBuilder();
                this.playerView.mLastRetryCount = 0;
                this.playerView.start();
                break;
            // Code 21 asks the handler to switch mirroring to soft decoding.
            case 21:
                if (this.playerView.mHandler != null) {
                    this.playerView.mHandler.sendEmptyMessage(AbsPlayerView.WHAT_MIRROR_SOFT_DECODE);
                    break;
                }
                break;
            case 265:
                SinkLog.w(AbsPlayerView.TAG, "onInfo: 4k video, ali can not play");
                LeboToast.show(this.playerView.mContext, Resource.getString("unsupported_4k"), 1);
                break;
            // Code 900 only sets the soft-decode flag when the player type is 3.
            case 900:
                if (this.playerView.getPlayerType() == 3) {
                    this.playerView.isMirrorSoftDecode = true;
                    break;
                }
                break;
            // Code 1003 is ignored when there is no play controller or it is paused. Otherwise it
            // becomes error 1003 only for player type 1 on the listed devices.
            case 1003:
                if (UILife.getInstance() == null || UILife.getInstance().getPlayController() == null || UILife.getInstance().getPlayController().isPaused) {
                    SinkLog.i(AbsPlayerView.TAG, "onInfo,no show video not support tip");
                    break;
                } else {
                    if (this.playerView.getPlayerType() == 1 && (Feature.isXgimi368(this.playerView.mContext) || Feature.isTCLMT9652Device(this.playerView.mContext)) && this.playerView.mOnErrorListener != null) {
                        SinkLog.w(AbsPlayerView.TAG, "onInfo,video not support");
                        this.playerView.mOnErrorListener.onError(this.playerView.mMediaPlayer, 1003, extra);
                    }
                    return true;
                }
            case 10001:
                SinkLog.i(AbsPlayerView.TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED angle: " + extra);
                // The rotation angle in extra is applied only when the session enables player
                // angle rotation.
                if (Session.getInstance().isEnablePlayerAngleRotate == 1) {
                    this.playerView.setPlayerAngleValue(extra);
                    break;
                }
                break;
            // Code 701 means buffering has started. Player type 2 also arms a buffering timeout
            // check, and the lag count is set only when no seek is pending and the state is at
            // least 2.
            case 701:
                this.playerView.isBuffering = true;
                if (this.playerView.mMediaPlayer != null && this.playerView.mMediaPlayer.getPlayerType() == 2) {
                    this.playerView.checkBufferingTimeout();
                }
                if (!this.playerView.mHasSeek && this.playerView.mCurrentState >= 2) {
                    this.playerView.mLagCount = 1;
                }
                if (this.playerView.mDanmakuController != null) {
                    this.playerView.mDanmakuController.pause();
                }
                // Without a media controller, the state stays as it was and no buffering callback
                // is sent.
                if (this.playerView.mMediaController == null) {
                    return true;
                }
                this.playerView.mCurrentState = 4;
                this.playerView.mMediaController.startBuffering();
                if (this.playerView.isCallbackPlayInfo()) {
                    SinkLog.i(AbsPlayerView.TAG, "onInfo onStartBuffering");
                    Session.getInstance().mMediaPlayerCallback.onStartBuffering(this.playerView.mPlayInfo.getKey(), extra);
                    return true;
                }
                return true;
            // Codes 702 and 10008 mean buffering has ended. They clear the buffering timeout and
            // set state 3 when a controller exists.
            case 702:
            case 10008:
                this.playerView.isBuffering = false;
                this.playerView.mHandler.removeMessages(AbsPlayerView.WHAT_BUFFERING_LOADING_TIMEOUT);
                if (this.playerView.mMediaController != null) {
                    this.playerView.mCurrentState = 3;
                    this.playerView.mMediaController.stopBuffering();
                    if (this.playerView.isCallbackPlayInfo()) {
                        SinkLog.i(AbsPlayerView.TAG, "onInfo onStopBuffering");
                        Session.getInstance().mMediaPlayerCallback.onStopBuffering(this.playerView.mPlayInfo.getKey(), extra);
                    }
                }
                // Playback stays paused while the user drags or the VIP auth web view is showing,
                // and it is not started when casting is not allowed. Only otherwise does it
                // resume.
                if (this.playerView.isDragging) {
                    SinkLog.i(AbsPlayerView.TAG, "mInfoListener pause player because isDragging now");
                    this.playerView.pause();
                    break;
                } else {
                    ProcessVideoPatchAD videoPatchAD = ADProcessor.getInstance().getVideoPatchAD();
                    if (videoPatchAD != null && videoPatchAD.getVipAuthWebView() != null) {
                        SinkLog.i(AbsPlayerView.TAG, "mInfoListener BUFFERING end can't start,because VipAuthWebView is showing");
                        this.playerView.pause();
                        break;
                    } else if (!ControlManager.getInstance().isAllowCast(this.playerView.mPlayInfo)) {
                        SinkLog.w(AbsPlayerView.TAG, "now is not allow cast");
                        return true;
                    } else {
                        this.playerView.start();
                        break;
                    }
                }
            // Code 20001 from the mirror player (type 3) clears isLeboSurface.
            case 20001:
                if (this.playerView.getPlayerType() == 3) {
                    SinkLog.w(AbsPlayerView.TAG, "onInfo mirror use hisi surface");
                    this.playerView.isLeboSurface = false;
                    return true;
                }
                return true;
            // On API level 26 and above with player type 1, codes 804 and 805 are reported to the
            // view's error listener as error -1010.
            case 805:
            case 804:
                if (Build.VERSION.SDK_INT >= 26 && this.playerView.getPlayerType() == 1 && this.playerView.mOnErrorListener != null) {
                    SinkLog.w(AbsPlayerView.TAG, "onInfo, video or audio not support");
                    this.playerView.mErrorListener.onError(this.playerView.mMediaPlayer, -1010, 0);
                    break;
                } else {
                    return true;
                }
            // On LETV devices, these two codes are also reported as error -1010.
            case 268374017:
            case 268378113:
                if (Feature.isLETV() && this.playerView.mErrorListener != null) {
                    this.playerView.mErrorListener.onError(this.playerView.mMediaPlayer, -1010, 0);
                    break;
                } else {
                    return true;
                }
        }
        return true;
    }
}
