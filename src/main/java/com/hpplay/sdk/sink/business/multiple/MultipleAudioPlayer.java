/*
 * Plays one audio cast item on a LelinkPlayer and keeps the shared Session status, the bridge to
 * the sender, the music control UI and the data reports in step with it. startPlayer builds the
 * player, wires its listeners and prepares it asynchronously. When the device must wait for its
 * UI, startPlayer only sets retryPlay, and setMusicController or notifyMirrorUIStart starts the
 * item later. Preparation leads to startByCastControl, which seeks to any requested offset and
 * calls start, and start posts a one-second position refresh for the controller. Errors, load
 * timeouts and completion all end in stopPlayer, which tears down once per start before telling
 * the bridge and dispatching the stop status, while Session.mAudioPlayerStatus gates start and
 * pause.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.business.player.AbsAudioPlayer;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleReverseControl;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;

public class MultipleAudioPlayer extends AbsAudioPlayer {
    private final String TAG = "MultipleAudioPlayer";
    Context mContext;
    private final int POSITION_INTERVAL = 1000;
    /**
     * One second, used both as the wait for a following track after completion and as the delay
     * before a queued UI finish message.
     */
    private final int TIME_NEW_MUSIC = 1 * 1000;
    /**
     * audio load timeout
     */
    private final int TIMEOUT_AUDIO = 60 * 1000;
    /**
     * Delay before the deferred retry when setMusicController runs and the Feature device check
     * there holds.
     */
    private final int RETRY_DELAY_IN_CH = 2000;
    /**
     * Passed to the controller's finishMusicUI when playback completes.
     */
    private final int DELAY_COMPLETE_UI = 2000;
    private final int WHAT_DELAY_FINISH_UI = 1;
    /**
     * Null until startPlayer creates it; set back to null when setDataSource fails with canDelay
     * and again in stopPlayer, so most methods check it before use.
     */
    ILelinkPlayer mMusicPlayer;
    MusicPlayController mMusicController;
    /**
     * stopPlayer sets this and mTimeOutListener to null, so timeout tasks registered here belong
     * to the current start only.
     */
    TimeOutCheckUtil mTimeoutCheckUtil = TimeOutCheckUtil.getInstance();
    private String mSessionKey;
    OutParameters mPlayInfo;
    private BridgeContext mBridgeContext;
    private Session mSession = Session.getInstance();
    /**
     * Makes stopPlayer tear down only once per startPlayer call; startPlayer clears it.
     */
    private boolean isStop = false;
    boolean isPrepared = false;
    private boolean isStarted = false;
    private boolean isPaused = false;
    /**
     * Makes makeAudioError report and stop only once; it is cleared only after prepareAsync
     * succeeds.
     */
    private boolean isMakeAudioError = false;
    /**
     * Set once the success report is sent, so a later failure is not reported as well.
     */
    private boolean isReportSuccess = false;
    /**
     * 播放需延后到界面启动后再重试
     */
    private boolean retryPlay = false;
    /**
     * Runs on the main looper; the only message it handles is the delayed UI finish queued by
     * finishMusicController, whose obj carries the play key.
     */
    LBHandler mHandler = new LBHandler(Looper.getMainLooper(), "MultipleAudioPlayer", new Handler.Callback() {
        @Override
        public boolean handleMessage(Message item) {
            if (WHAT_DELAY_FINISH_UI == item.what) {
                UILife.getInstance().finish(item.obj.toString());
            }
            return false;
        }
    });
    /**
     * 0 while running, 3 after completion, 4 after a player error; stopPlayer turns 3 or 4 into
     * stop reason 1 with detail -1.
     */
    int mAudioFinishReason = 0;
    /**
     * Pushes duration and position to the controller and reposts itself every POSITION_INTERVAL
     * (1000 ms) until the player is gone or stopPlayer drops the handler; controller exceptions
     * are only logged so the loop keeps going.
     */
    private Runnable mPositionRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMusicPlayer == null) {
                return;
            }
            if (mMusicController != null) {
                try {
                    mMusicController.showMusicView();
                    mMusicController.setDuration(mMusicPlayer.getDuration());
                    mMusicController.setPosition(mMusicPlayer.getCurrentPosition());
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (mHandler != null)
                mHandler.postDelayed(this, POSITION_INTERVAL);
        }
    };

    /**
     * State 3, the one logged as a timeout, is the only state acted on: the new-music wait closes
     * the music UI, while the load timeout is treated as a playback error.
     */
    TimeOutCheckUtil.OnTimeOutListener mTimeOutListener = new TimeOutCheckUtil.OnTimeOutListener() {
        @Override
        public void onTimeOut(String taskId, int state) {
            if (TimeOutCheckUtil.ID_WAIT_NEW_MUSIC.equals(taskId)) {
                if (state == 3) {
                    SinkLog.i(TAG, "onTimeOut RESULT_TIMEOUT");
                    finishMusicController();
                }
            } else if (TimeOutCheckUtil.ID_TIMEOUT_AUDIO.equals(taskId)) {
                if (state == 3) {
                    SinkLog.w(TAG, "audio load timeout");
                    makeAudioError("100102100");
                }
            }
        }
    };
    /**
     * Deferred start posted by setMusicController; it passes canDelay false, so the retry cannot
     * defer again.
     */
    private Runnable mRetryRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPlayInfo == null) {
                SinkLog.i(TAG, "mRetryRunnable ignore, invlaid playInfo");
                return;
            }
            SinkLog.i(TAG, "mRetryRunnable retry");
            startPlayer(mPlayInfo, false);
        }
    };

    public MultipleAudioPlayer(Context context) {
        mContext = context;
        mBridgeContext = BridgeContext.getInstance();
    }

    /**
     * This public entry allows deferral, so on a device that must show its UI first it only
     * records retryPlay.
     */
    public void startPlayer(OutParameters playInfo) {
        startPlayer(playInfo, true);
    }

    /**
     * 根据音频URL根据指定参数构造播放器并播放
     */
    final void startPlayer(final OutParameters playInfo, boolean canDelay) {
        // Each call resets all per-item flags and registers this instance in reverseControlMap
        // under the play key, so one instance can take a new item; playerChoice is set to 2 before
        // LelinkPlayer receives playInfo.
        SinkLog.i(TAG, "startMusicPlayer");
        mPlayInfo = playInfo;
        isStop = false;
        isPrepared = false;
        isStarted = false;
        isPaused = false;
        isReportSuccess = false;
        retryPlay = false;
        mAudioFinishReason = 0;
        mSessionKey = playInfo.getKey();
        playInfo.playerChoice = 2;
        mMusicPlayer = new LelinkPlayer(mContext, playInfo);
        mBridgeContext.reverseControlMap.put(mPlayInfo.getKey(), this);
        // Deferral applies only when canDelay is true: mirror casts wait when
        // BuFeature.isAudioPlayWaitActivity holds, other casts when Feature.isMusicPlayDelay
        // holds. The player object exists, but no data source is set until the retry.
        if (playInfo.castType == Bridge.CASTTYPE_MIRROR) {
            if (canDelay && BuFeature.isAudioPlayWaitActivity(mContext)) {
                SinkLog.w(TAG, "startPlayer later, " + mSession.getModel() + " must play audio foreground ");
                retryPlay = true;
                return;
            }
        } else if (canDelay && Feature.isMusicPlayDelay(mContext)) {
            SinkLog.w(TAG, "startPlayer later, " + mSession.getModel() + " must play music foreground ");
            retryPlay = true;
            return;
        }
        // On the first attempt a setDataSource failure drops the player and waits for the retry;
        // on a retry the same failure is reported as an audio error.
        try {
            mMusicPlayer.setDataSource(playInfo);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            if (canDelay) {
                retryPlay = true;
                mMusicPlayer = null;
                SinkLog.i(TAG, "startPlayer setDataSource failed, need retry later");
            } else {
                makeAudioError("100102100");
            }
            return;
        }
        // Values this class writes: 0 here and in stopPlayer, 1 after prepareAsync, 2 on prepare,
        // 3 on start, 4 on pause or info 701, 5 on completion, -1 on errors; isInPlaybackState and
        // start read them.
        Session.getInstance().mAudioPlayerStatus = 0;
        // On prepare the load timeout is cancelled and the audio session id is copied into
        // mPlayInfo. Prepare status and the success report go out, then startByCastControl applies
        // any pending seek and starts.
        mMusicPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IPlayer mp) {
                SinkLog.i(TAG, "onPrepared");
                isPrepared = true;
                mTimeoutCheckUtil.cancelTask(TimeOutCheckUtil.ID_TIMEOUT_AUDIO);
                Session.getInstance().mAudioPlayerStatus = 2;
                try {
                    mPlayInfo.audioSessionId = mp.getAudioSessionId();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                StatusDispatcher.getInstance().dispatchPrepare(mPlayInfo);
                reportSuccess();
                startByCastControl();
            }
        });
        // Sets finish reason 4 before makeAudioError, so the stopPlayer it triggers records the
        // stop reason; the extra code becomes the failure detail.
        mMusicPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public boolean onError(IPlayer mp, int what, int extra) {
                SinkLog.i(TAG, "onError");
                mAudioFinishReason = 4;
                mTimeoutCheckUtil.cancelTask(TimeOutCheckUtil.ID_TIMEOUT_AUDIO);
                Session.getInstance().mAudioPlayerStatus = -1;
                makeAudioError("100102100", String.valueOf(extra));
                if (mPlayInfo.castType == Bridge.CASTTYPE_URL) {
                    LeboToast.show(mContext, Resource.getString("music_play_error"), Toast.LENGTH_SHORT);
                }
                return false;
            }
        });
        // Asks the controller to close its UI after DELAY_COMPLETE_UI and stops with complete
        // true, so the bridge receives complete rather than stop.
        mMusicPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IPlayer mp) {
                SinkLog.i(TAG, "onCompletion");
                Session.getInstance().mAudioPlayerStatus = 5;
                mAudioFinishReason = 3;
                mTimeoutCheckUtil.cancelTask(TimeOutCheckUtil.ID_TIMEOUT_AUDIO);
                if (mMusicController != null) {
                    mMusicController.finishMusicUI(DELAY_COMPLETE_UI);
                }
                stopPlayer(true, false);
                if (playInfo.castType == Bridge.CASTTYPE_URL) {
                    if (mMusicController != null) {
                        mTimeoutCheckUtil.addTask(TimeOutCheckUtil.ID_WAIT_NEW_MUSIC, TIME_NEW_MUSIC, mTimeOutListener);
                    }
                }
            }
        });
        mMusicPlayer.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IPlayer mp) {
                SinkLog.i(TAG, "onSeekComplete");
            }
        });
        // Info 701 sets status 4. Info 702 resumes playback unless the controller is mid-seek, in
        // which case playback stays paused and the UI shows state 4.
        mMusicPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IPlayer mp, int what, int extra) {
                SinkLog.i(TAG, "onInfo: what/extra: " + what + "/" + extra);
                if (what == 701) {
                    Session.getInstance().mAudioPlayerStatus = 4;
                } else if (what == 702) {
                    // 先判断当前是否在Seeking状态，Seeking时保持暂停
                    if (mMusicController != null && mMusicController.isSeeking()) {
                        SinkLog.i(TAG, "mInfoListener pause player because isSeeking now");
                        pause();
                        if (mMusicController != null) {
                            mMusicController.updateUI(4);
                        }
                    } else {
                        start();
                        if (mMusicController != null) {
                            mMusicController.updateUI(3);
                        }
                    }
                }
                return true;
            }
        });
        // The load timeout is armed only after prepareAsync succeeds; cancelling first keeps a
        // single ID_TIMEOUT_AUDIO task when startPlayer runs again.
        try {
            mMusicPlayer.prepareAsync();
            Session.getInstance().mAudioPlayerStatus = 1;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            Session.getInstance().mAudioPlayerStatus = -1;
            makeAudioError("100102100");
            return;
        }
        isMakeAudioError = false;
        mTimeoutCheckUtil.cancelTask(TimeOutCheckUtil.ID_TIMEOUT_AUDIO);
        mTimeoutCheckUtil.addTask(TimeOutCheckUtil.ID_TIMEOUT_AUDIO, TIMEOUT_AUDIO, mTimeOutListener);
    }

    /**
     * Start request from the sender, ignored for mirror casts; for other casts it is honoured only
     * when the key matches the current item, so a late command for a replaced item does nothing.
     */
    public void startByCastControl(OutParameters playInfo) {
        if (mPlayInfo == null) {
            SinkLog.i(TAG, "startByCastControl mPlayerInfo is null");
            return;
        }
        if (playInfo == null) {
            SinkLog.i(TAG, "startByCastControl playInfo is null");
            return;
        }
        if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
            SinkLog.i(TAG, "startByCastControl ignore,already started");
        } else {
            if (TextUtils.equals(playInfo.getKey(), mPlayInfo.getKey())) {
                startByCastControl();
            } else {
                SinkLog.i(TAG, "startByCastControl key not equals key1:" + playInfo.getKey() + " key2:" + mPlayInfo.getKey());
            }
        }
    }

    /**
     * A position below 1 is a fraction of the duration and any other value is an absolute
     * position. With duration 200000, 0.25 seeks to 50000 and 30000 seeks to 30000, while 250000
     * is skipped as past the end. The field is cleared so later starts do not seek again.
     */
    final void startByCastControl() {
        SinkLog.i(TAG, "startByCastControl");
        isStarted = true;
        int duration = getDuration();
        if (mPlayInfo.position != 0 && duration > 0) {
            SinkLog.i(TAG, "seek to: " + mPlayInfo.position);
            int position = (int) (mPlayInfo.position < 1 ? (getDuration() * mPlayInfo.position) : mPlayInfo.position);
            mPlayInfo.position = 0;
            if (position < duration) {
                mMusicPlayer.seekTo(position);
            } else {
                SinkLog.w(TAG, "invalid position,bigger than duration");
            }
        }
        start();
        // The bridge always gets a volume update but gets the duration only for non-ad URL casts;
        // the UI switches to state 3 only for URL casts.
        if (mBridgeContext.bridge != null) {
            mBridgeContext.bridge.updateVolume(mPlayInfo.getKey());
            if (!mPlayInfo.isAD && mPlayInfo.castType == Bridge.CASTTYPE_URL) {
                mBridgeContext.bridge.setDuration(mPlayInfo.getKey(), getDuration());
            }
        }
        if (mMusicController != null && mPlayInfo != null && mPlayInfo.castType == Bridge.CASTTYPE_URL) {
            mMusicController.updateUI(3);
        }
    }

    /**
     * Applies sender metadata only when the session IDs match the current item. Album-art updates
     * replace mediaAlbumArtURI as given, while other updates copy only non-empty album, title and
     * artist; the controller hears of it after the fields change.
     */
    public void updateLelinkFPMediaAssets(OutParameters updatePlayInfo) {
        SinkLog.i(TAG, "updateLelinkFPMediaAssets playInfo: " + updatePlayInfo);
        // ensure current playing key
        if (mPlayInfo == null) {
            SinkLog.i(TAG, "updateLelinkFPMediaAssets ignore, mPlayInfo is null");
            return;
        }
        if (!TextUtils.equals(mPlayInfo.sessionID, updatePlayInfo.sessionID)) {
            SinkLog.i(TAG, "updateLelinkFPMediaAssets sessionId not equals,ignore");
            return;
        }
        // update playInfo
        if (updatePlayInfo.what != Bridge.WHAT_LELINK_FP_ALBUM_URL) {
            String mediaAlbum = updatePlayInfo.mediaAlbum;
            if (!TextUtils.isEmpty(mediaAlbum)) {
                mPlayInfo.mediaAlbum = mediaAlbum;
            }
            String mediaTitle = updatePlayInfo.mediaTitle;
            if (!TextUtils.isEmpty(mediaTitle)) {
                mPlayInfo.mediaTitle = mediaTitle;
            }
            String mediaArtist = updatePlayInfo.mediaArtist;
            if (!TextUtils.isEmpty(mediaArtist)) {
                mPlayInfo.mediaArtist = mediaArtist;
            }
        } else {
            mPlayInfo.mediaAlbumArtURI = updatePlayInfo.mediaAlbumArtURI;
        }
        // update playInfo first, then update view ui
        if (mMusicController != null) {
            mMusicController.updateMediaAssetsUI(updatePlayInfo);
        }
    }

    /**
     * Order: the isStop guard, timeout cancel, removal of handler callbacks and the handler,
     * player stop and release, bridge notice, then status dispatch, reverse control stop, end
     * report and play-info removal. After this, the null checks on mHandler elsewhere skip
     * posting.
     */
    @Override
    public synchronized void stopPlayer(boolean complete, boolean forceStopConnect) {
        SinkLog.i(TAG, "stopMusicPlayer isStop: " + isStop);
        if (isStop) {
            return;
        } else {
            Session.getInstance().mAudioPlayerStatus = 0;
        }
        isStop = true;
        retryPlay = false;
        mTimeoutCheckUtil.cancelTask(TimeOutCheckUtil.ID_TIMEOUT_AUDIO);
        mTimeOutListener = null;
        mTimeoutCheckUtil = null;
        if (mHandler != null) {
            mHandler.removeCallbacks(mPositionRunnable);
            mPositionRunnable = null;
            mHandler.removeCallbacks(mRetryRunnable);
            mRetryRunnable = null;
            mHandler = null;
        }
        if (mMusicPlayer != null) {
            mMusicPlayer.stop();
            mMusicPlayer.release();
            mMusicPlayer = null;
        }
        sendStop(complete, forceStopConnect);
        if (mPlayInfo == null) {
            SinkLog.w(TAG, "stopPlayer null playInfo");
            return;
        }
        SinkLog.i(TAG, "stopPlayer status callback TYPE_STOP audio");
        if (mAudioFinishReason == 4 || mAudioFinishReason == 3) {
            StatusDispatcher.getInstance().setStopReason(mPlayInfo.sessionID, 1);
            StatusDispatcher.getInstance().setStopDetail(mPlayInfo.sessionID, -1);
        }
        StatusDispatcher.getInstance().dispatchStop(mPlayInfo);
        OutsideMultipleReverseControl.getInstance().stop(mPlayInfo.getKey());
        reportEnd();
        CreateUtils.removePlayInfo(mPlayInfo);
        mMusicController = null;
        AudioPlayerWrapper.releaseInstance();
    }

    public synchronized void stopPlayer() {
        SinkLog.i(TAG, "stopPlayer");
        stopPlayer(false, false);
    }

    /**
     * Needs a non-empty session key and a bridge; complete sends complete, otherwise stop is sent
     * with forceStopConnect.
     */
    private synchronized void sendStop(boolean complete, boolean forceStopConnect) {
        SinkLog.i(TAG, "sendStop complete: " + complete + "  forceStopConnect: " + forceStopConnect);
        if (TextUtils.isEmpty(mSessionKey) || mBridgeContext.bridge == null) {
            return;
        }
        if (complete) {
            mBridgeContext.bridge.complete(mSessionKey);
        } else {
            mBridgeContext.bridge.stop(mSessionKey, forceStopConnect);
        }
    }

    /**
     * While a deferred start is pending and not stopped this returns true, so callers treat the
     * item as playing before the player has a source.
     */
    @Override
    public boolean isPlaying() {
        if (retryPlay && !isStop) {
            SinkLog.i(TAG, "isPlaying, need retry is waiting now");
            return true;
        }
        try {
            return mMusicPlayer != null && mMusicPlayer.isPlaying();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return false;
        }
    }

    /**
     * True only once prepared: statuses -1, 0 and 1 are excluded.
     */
    protected boolean isInPlaybackState() {
        return (mMusicPlayer != null &&
                Session.getInstance().mAudioPlayerStatus != -1 &&
                Session.getInstance().mAudioPlayerStatus != 0 &&
                Session.getInstance().mAudioPlayerStatus != 1);
    }

    /**
     * Acts only in playback state: it tells the bridge, pauses, sets status 4 and stops the
     * position refresh. isPaused is set even when nothing else happens.
     */
    @Override
    public boolean pause() {
        SinkLog.i(TAG, "pause");
        isPaused = true;
        if (mMusicPlayer != null && isInPlaybackState()) {
            if (mBridgeContext.bridge != null) {
                mBridgeContext.bridge.pause(mSessionKey);
            }
            mMusicPlayer.pause();
            Session.getInstance().mAudioPlayerStatus = 4;
            if (mHandler != null) {
                mHandler.removeCallbacks(mPositionRunnable);
                mPositionRunnable = null;
            }
            OutsideMultipleReverseControl.getInstance().pause(mPlayInfo.getKey());
            return true;
        }
        return false;
    }

    /**
     * Forwards the seek to the player and to the outside reverse control; mPlayInfo is always set
     * before a player exists.
     */
    @Override
    public void seekTo(int progress) {
        SinkLog.i(TAG, "seekTo position: " + progress);
        if (mMusicPlayer != null) {
            mMusicPlayer.seekTo(progress);
            OutsideMultipleReverseControl.getInstance().seekTo(mPlayInfo.getKey(), progress);
        }
    }

    @Override
    public boolean canPause() {
        return mMusicPlayer != null ? mMusicPlayer.canPause() : false;
    }

    @Override
    public boolean canSeek() {
        return mMusicPlayer != null ? mMusicPlayer.canSeek() : false;
    }

    /**
     * Skips when not in playback state or already at status 3, so repeated calls such as one from
     * info 702 do nothing. On success it tells the bridge, sets status 3 and starts the position
     * refresh.
     */
    @Override
    public boolean start() throws IllegalStateException {
        SinkLog.i(TAG, "start");
        if ((mMusicPlayer != null && isInPlaybackState())
                && Session.getInstance().mAudioPlayerStatus != 3) {
            mMusicPlayer.start();
            if (Session.getInstance().mAudioPlayerStatus != 0) {
                if (mBridgeContext.bridge != null) {
                    mBridgeContext.bridge.start(mSessionKey);
                }
            }
            Session.getInstance().mAudioPlayerStatus = 3;
            if (mHandler != null) {
                mHandler.post(mPositionRunnable);
                mPositionRunnable = null;
            }
            OutsideMultipleReverseControl.getInstance().start(mPlayInfo.getKey());
            return true;
        }
        SinkLog.i(TAG, "start ignore, player: " + mMusicPlayer + " state:" + Session.getInstance().mAudioPlayerStatus);
        isPaused = false;
        return false;
    }

    /**
     * Always returns true; the isStop guard in stopPlayer makes repeated calls return early.
     */
    @Override
    public boolean stop() throws IllegalStateException {
        SinkLog.i(TAG, "stop");
        stopPlayer();
        isPaused = false;
        return true;
    }

    /**
     * Buffer progress is not tracked here.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public int getDuration() {
        return mMusicPlayer != null ? mMusicPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mMusicPlayer != null ? mMusicPlayer.getCurrentPosition() : 0;
    }

    /**
     * Attaching the controller is one trigger for a deferred start: when the Feature device check
     * holds, the retry waits RETRY_DELAY_IN_CH (2000 ms), otherwise it runs at once.
     */
    @Override
    public void setMusicController(MusicPlayController musicController) {
        SinkLog.i(TAG, "setMusicController retry: " + retryPlay);
        mMusicController = musicController;
        if (retryPlay) {
            if (Feature.isChangHong()) {
                if (mHandler == null) {
                    SinkLog.w(TAG, "setMusicController start player ignore, invalid handler");
                    return;
                }
                mHandler.postDelayed(mRetryRunnable, RETRY_DELAY_IN_CH);
            } else {
                startPlayer(mPlayInfo, false);
            }
        }
    }

    /**
     * Second trigger for a deferred start, for when the mirror UI comes up.
     */
    public void notifyMirrorUIStart() {
        SinkLog.i(TAG, "notifyMirrorUIStart retry:" + retryPlay);
        if (retryPlay) {
            startPlayer(mPlayInfo, false);
        }
    }

    /**
     * For URL casts with the UI in STATE_PREPARED, the finish is queued for TIME_NEW_MUSIC with
     * the play key so only that item's UI closes, and nothing is queued once the handler is gone.
     * Other URL states finish at once, and other casts finish only when a controller is attached.
     */
    final void finishMusicController() {
        SinkLog.i(TAG, "finishMusicController");
        UILife uiLife = UILife.getInstance();
        if (mPlayInfo.castType == Bridge.CASTTYPE_URL) {
            if (uiLife.getState() == UILife.STATE_PREPARED) {
                if (mHandler != null) {
                    SinkLog.i(TAG, "finishMusicController delay to finish");
                    Message msg = mHandler.obtainMessage();
                    msg.what = WHAT_DELAY_FINISH_UI;
                    msg.obj = mPlayInfo.getKey();
                    mHandler.sendMessageDelayed(msg, TIME_NEW_MUSIC);
                }
            } else {
                uiLife.finish();
            }
        } else {
            if (mMusicController != null) {
                uiLife.finish();
            }
        }
    }

    final void makeAudioError(String code) {
        makeAudioError(code, null);
    }

    /**
     * Reports the failure unless success was already reported and shows a toast except for mirror
     * casts with extra 1. It then closes the UI and stops without complete.
     */
    final void makeAudioError(String code, String info) {
        if (isMakeAudioError) {
            return;
        }
        isMakeAudioError = true;
        reportFailed(code, info);
        if (mPlayInfo.castType != Bridge.CASTTYPE_MIRROR ||
                mPlayInfo.extra != 1) {
            LeboToast.show(mContext, Resource.getString("music_play_error"), Toast.LENGTH_LONG);
        }
        finishMusicController();
        stopPlayer(false, false);
    }

    final void reportSuccess() {
        isReportSuccess = true;
        CastDataReport.reportAudioSuccess(mPlayInfo);
    }

    private void reportFailed(String errorCode, String errorDes) {
        // make sure play success only report success
        if (isReportSuccess) {
            SinkLog.i(TAG, "reportFailed audio ignore, reason is reported success");
        } else {
            CastDataReport.reportAudioFailed(mPlayInfo, errorCode, errorDes);
        }
    }

    /**
     * Static, so the last volume set by any instance is shared; it is stored only while a player
     * exists, and the getter returns 1.0 without one.
     */
    private static float playerVolume = 1.0f;

    public void setPlayerVolume(float volume) {
        if (mMusicPlayer != null) {
            mMusicPlayer.setVolume(volume, volume);
            playerVolume = volume;
        }
    }

    public float getPlayerVolume() {
        return mMusicPlayer != null ? playerVolume : 1.0f;
    }

    /**
     * Sent from stopPlayer for every stopped item that has play info.
     */
    private void reportEnd() {
        CastDataReport.reportAudioEnd(mPlayInfo);
    }

    /**
     * Set in onPrepared and cleared by startPlayer.
     */
    @Override
    public boolean isPrepared() {
        return isPrepared;
    }

    /**
     * Set by startByCastControl and cleared by startPlayer.
     */
    @Override
    public boolean isStarted() {
        return isStarted;
    }
}
