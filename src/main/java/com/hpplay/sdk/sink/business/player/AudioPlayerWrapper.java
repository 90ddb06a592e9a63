/*
 * Plays one audio cast session at a time on a LelinkPlayer, covering both audio pushed by URL and
 * the audio stream of a mirror cast. A request enters through startPlayer, which resets the
 * per-session flags, waits for an asynchronous native library load or a 3 s fallback, and then
 * builds, wires and asynchronously prepares the player in startPlayerAfterLoadIJK. After that,
 * player callbacks, the music UI controller and sender-side calls drive start, pause, seek and
 * stop. Each state change is written to Session.mAudioPlayerStatus and reported through the
 * bridge, StatusDispatcher and CastDataReport. Delayed work runs on one main-looper handler, and
 * stopPlayer tears everything down once and drops the singleton, so the next getInstance returns a
 * fresh wrapper.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.TipActivityEntity;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.loader.NativeLibLoader;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.mirror.ding.DingEntrance;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.ErrorFormat;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;

/**
 * One shared instance serves the current audio session; its flags are only reset by startPlayer or
 * by building a new instance after releaseInstance.
 */
public class AudioPlayerWrapper extends AbsAudioPlayer {
    private final String TAG = "AudioPlayerWrapper";
    private final int POSITION_INTERVAL = 1000;//播放器信息回调
    private final int TIME_NEW_MUSIC = 1000;//点击下一首/上一首等待时间
    private final int TIMEOUT_AUDIO = 60000;//投音频超时时间
    private final int RETRY_DELAY_IN_CH = 2000;//部分机型重试播放音频的延时
    private final int DELAY_COMPLETE_UI = 3000;//延时关闭ui
    private final int WHAT_DELAY_FINISH_UI = 1;//延时关闭ui
    private final int WHAT_DELAY_START_MUSIC = 2;//延时播放
    private final int WHAT_START_PLAYER = 3;//延时播放


    /**
     * Fallback wait before WHAT_START_PLAYER fires if the native library load callback has not
     * returned yet; an earlier callback sends the same message at once instead.
     */
    private final int START_PLAYER_DELAY = 3000;

    private final int WHAT_TIME_TICK = 4;//上报镜像时长
    private final int DELAY_TIME_TICK = 60 * 1000;//上报镜像时长

    private BridgeContext mBridgeContext;
    Context mContext;
    OutParameters mPlayInfo;
    MusicPlayController mMusicController;
    LelinkPlayer mMusicPlayer;
    /**
     * Set by stopPlayer and cleared by startPlayer; while true the mirror tick stops re-posting
     * and a pending retry no longer counts as playing.
     */
    boolean isStop = false;
    /**
     * Session key used by the bridge calls in start, pause and sendStop; sendStop does nothing
     * while it is empty.
     */
    private String mSessionKey;
    private static AudioPlayerWrapper sInstance;
    boolean isPrepared = false;
    private boolean isStarted = false;
    private boolean isPaused = false;
    /**
     * Once-only guard for makeMusicError, cleared again after a successful prepareAsync.
     */
    private boolean isMakeAudioError = false;
    /**
     * Set in onPrepared; from then on reportFailed drops every failure report for this session.
     */
    private boolean isReportSuccess = false;
    private boolean retryPlay = false;//需要等ui界面启动以后再继续走播放器流程时，或setDataSource失败时，需要重试

    /**
     * Read by dispatchStopStatus: 1, 7, 8, 4 and 3 map to stop reasons 102, 104, 106, 108 and 109;
     * any other value, including the reset value 0, sets no stop reason.
     */
    int mAudioFinishReason = 0;
    /**
     * Created lazily on the main looper by checkHandler and nulled by stopPlayer, so each user
     * either calls checkHandler first or checks for null.
     */
    LBHandler mHandler;

    /**
     * Takes the context stored in Session, so Session must be set up before the first getInstance.
     */
    private AudioPlayerWrapper() {
        mContext = Session.getInstance().mContext;
        mBridgeContext = BridgeContext.getInstance();
    }

    /**
     * Lazily creates the singleton; synchronized so concurrent first calls share one instance.
     */
    public static synchronized AudioPlayerWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new AudioPlayerWrapper();
        }
        return sInstance;
    }

    /**
     * Called at the end of stopPlayer; the next getInstance then builds a wrapper with every flag
     * at its initial value.
     */
    public static void releaseInstance() {
        synchronized (AudioPlayerWrapper.class) {
            sInstance = null;
        }
    }

    /**
     * A positive delay queues WHAT_DELAY_START_MUSIC, whose handler stops the current session
     * before starting; removing any pending one first means only the latest delayed request
     * survives. A delay of 0 or less starts at once without stopping the current session.
     */
    public void startPlayer(OutParameters parameters, int delay) {
        SinkLog.i(TAG, "startPlayer delay:" + delay);
        checkHandler();
        mHandler.removeMessages(WHAT_DELAY_START_MUSIC);
        if (delay > 0) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_DELAY_START_MUSIC, parameters), delay);
        } else {
            startPlayer(parameters, true);
        }
    }

    /**
     * Recreates the handler whenever stopPlayer has nulled it, so delayed work scheduled after a
     * stop goes to a fresh, empty handler.
     */
    final void checkHandler() {
        SinkLog.i(TAG, "checkHandler");
        if (mHandler == null) {
            SinkLog.i(TAG, "checkHandler,create LBHandler");
            // Runs on the main looper, so delayed finish, delayed start, player start and the
            // mirror tick all execute on the UI thread; per Handler.Callback, returning false lets
            // the handler's own handleMessage run as well.
            mHandler = new LBHandler(Looper.getMainLooper(), TAG, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    switch (message.what) {
                        case WHAT_DELAY_FINISH_UI:
                            UILife.getInstance().finish(message.obj.toString());
                            break;
                        case WHAT_DELAY_START_MUSIC:
                            stopPlayer();
                            startPlayer((OutParameters) message.obj, true);
                            break;
                        case WHAT_START_PLAYER:
                            startPlayerAfterLoadIJK((OutParameters) message.obj, message.arg1 == 1);
                            break;
                        // Re-posts itself every DELAY_TIME_TICK while play info exists and the
                        // session is not stopped, so the mirror duration is updated once a minute
                        // until stop.
                        case WHAT_TIME_TICK:
                            if (mPlayInfo != null && !isStop) {
                                SinkDataReport.getInstance().updateMirrorDuration(mPlayInfo);
                                Message msg = mHandler.obtainMessage();
                                msg.what = WHAT_TIME_TICK;
                                mHandler.sendMessageDelayed(msg, DELAY_TIME_TICK);
                            }
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Clears every per-session flag and the finish reason before the new start, so state left by
     * an earlier session cannot steer the callbacks of this one.
     */
    private void startPlayer(OutParameters playInfo, boolean needRetry) {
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
        // Two paths race to start the player: this message, delayed by START_PLAYER_DELAY (3000
        // ms) as a fallback, and the load callback below; whichever arrives first makes
        // startPlayerAfterLoadIJK run once.
        Message message = Message.obtain();
        message.what = WHAT_START_PLAYER;
        message.obj = playInfo;
        message.arg1 = needRetry ? 1 : 0;
        checkHandler();
        mHandler.removeMessages(WHAT_START_PLAYER);
        mHandler.sendMessageDelayed(message, START_PLAYER_DELAY);

        BuUtils.loadIJKsoAsync(mContext, new NativeLibLoader.LoadCallback() {
            @Override
            public void load(boolean loadSuccess) {
                // playerChoice 2 is written on the shared playInfo and only has an effect if the
                // player has not been built yet.
                if (loadSuccess) {
                    playInfo.playerChoice = 2;
                }
                Message message = Message.obtain();
                message.what = WHAT_START_PLAYER;
                message.obj = playInfo;
                message.arg1 = needRetry ? 1 : 0;
                checkHandler();
                // The literal 3 equals WHAT_START_PLAYER. The message is re-sent at once only
                // while the fallback is still pending. If the 3 s fallback already ran, or
                // stopPlayer cleared the handler (checkHandler then makes an empty one), nothing
                // is sent, so the player is not built twice.
                if (mHandler.hasMessages(3)) {
                    mHandler.removeMessages(3);
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Builds the player for playInfo, hooks up mirror rendering and registers for reverse control,
     * then either defers the start through retryPlay or sets the data source, wires the listeners
     * and prepares asynchronously. needRetry is true on the first attempt and false on a retry. A
     * retry therefore never defers again, and a failure on it becomes a reported error.
     */
    final void startPlayerAfterLoadIJK(OutParameters playInfo, boolean needRetry) {
        mMusicPlayer = new LelinkPlayer(mContext, playInfo);
        // For mirror casts the plugin value picks a renderer: 1, 3, 4, 5 and 6 go to the cloud
        // mirror entrance when one exists, 2 goes to DingEntrance, and other values get none. Both
        // paths cast getMediaPlayer() to MirrorPlayer, which throws ClassCastException for any
        // other type.
        if (playInfo != null&&playInfo.castType==Bridge.CASTTYPE_MIRROR) {
            if (playInfo.plugin == 1
                    || playInfo.plugin == 3
                    || playInfo.plugin == 4
                    || playInfo.plugin == 5
                    || playInfo.plugin == 6) {
                CloudMirrorEntrance entrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
                if (entrance != null) {
                    entrance.startRender((MirrorPlayer) mMusicPlayer.getMediaPlayer(), playInfo);
                }
            } else if (playInfo.plugin == 2) {
                DingEntrance.getInstance().startRender((MirrorPlayer) mMusicPlayer.getMediaPlayer(), playInfo);
            }
        }
        //此处只保存AudioPlayerWrapper，不保存mMusicPlayer
        mBridgeContext.reverseControlMap.put(mPlayInfo.getKey(), this);
        // The first attempt may be held until the UI is up: mirror casts check
        // BuFeature.isAudioPlayWaitActivity, URL casts check Feature.isMusicPlayDelay. The
        // deferred start is resumed by setMusicController or notifyMirrorUIStart, and isPlaying
        // reports true in the meantime.
        if (playInfo != null&&playInfo.castType==Bridge.CASTTYPE_MIRROR) {//如果是镜像投的音频
            if (needRetry && BuFeature.isAudioPlayWaitActivity(mContext)) {
                SinkLog.w(TAG, "startPlayer later, must play audio foreground ");
                retryPlay = true;
                return;
            }
        } else {//音频投的音频
            if (needRetry && Feature.isMusicPlayDelay(mContext)) {
                SinkLog.w(TAG, "startPlayer later, must play music foreground 2");
                retryPlay = true;
                return;
            }
        }
        // If setDataSource fails on the first attempt, the player is dropped and retryPlay is set
        // for a later retry. On a retry the failure is reported as an error chosen by cast type,
        // which also closes the UI and stops the session.
        try {
            mMusicPlayer.setDataSource(playInfo);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            if (needRetry) {
                retryPlay = true;
                mMusicPlayer = null;
                SinkLog.i(TAG, "startPlayer setDataSource failed, need retry later");
            } else {
                if (playInfo != null && playInfo.castType == Bridge.CASTTYPE_URL) {
                    makeMusicError("100103100");
                } else {
                    makeAudioError("100102100", -1);
                }
            }
            return;
        }
        Session.getInstance().mAudioPlayerStatus = 0;
        mMusicPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IPlayer player) {
                SinkLog.i(TAG, "onPrepared");
                StatusDispatcher.getInstance().dispatchPrepare(mPlayInfo);
                isPrepared = true;
                TimeOutCheckUtil.getInstance().cancelTask(TimeOutCheckUtil.ID_TIMEOUT_AUDIO);
                Session.getInstance().mAudioPlayerStatus = 2;
                reportSuccess();
                if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
                    SinkLog.i(TAG, "onPrepared by mirror");
                    startByCastControl();
                    startTimeTick();
                }
                ControlManager.getInstance().hpplayControlCast(mPlayInfo, player.getDuration());
                ControlManager.getInstance().cibnControlCast(mPlayInfo);
            }
        });
        mMusicPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public boolean onError(IPlayer mp, int what, int extra) {
                SinkLog.i(TAG, "onError:" + what + "/" + extra);
                PassParser.getInstance().getPassSender().sendPlayError(mPlayInfo.sourceUid, mPlayInfo.getKey(), extra);
                mAudioFinishReason = 4;
                TimeOutCheckUtil.getInstance().cancelTask(TimeOutCheckUtil.ID_TIMEOUT_AUDIO);
                Session.getInstance().mAudioPlayerStatus = -1;
                if (mPlayInfo.castType == Bridge.CASTTYPE_URL) {
                    makeMusicError("100103100", String.valueOf(extra));
                    LeboToast.show(mContext, Resource.getString("music_play_error"), Toast.LENGTH_SHORT);
                } else {
                    makeAudioError(ErrorFormat.formatMirrorError(what), extra);
                }
                return false;
            }
        });
        mMusicPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IPlayer mp) {
                SinkLog.i(TAG, "onCompletion");
                Session.getInstance().mAudioPlayerStatus = 5;
                mAudioFinishReason = 3;
                TimeOutCheckUtil.getInstance().cancelTask(TimeOutCheckUtil.ID_TIMEOUT_AUDIO);

                if (mMusicController != null) {
                    mMusicController.finishMusicUI(DELAY_COMPLETE_UI);
                }
                stopPlayer(true, false);
                if (playInfo.castType == Bridge.CASTTYPE_URL) {
                    if (mMusicController != null) {
                        TimeOutCheckUtil.getInstance().addTask(TimeOutCheckUtil.ID_WAIT_NEW_MUSIC, TIME_NEW_MUSIC, mTimeOutListener);
                    }
                }
            }
        });
        mMusicPlayer.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IPlayer mp) {
                // Resumes playback after every seek and sends the UI state 3, the same value
                // start() stores in mAudioPlayerStatus.
                SinkLog.i(TAG, "onSeekComplete");
                start();
                UILife.getInstance().updateUI(3);
            }
        });
        mMusicPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IPlayer mp, int what, int extra) {
                // Info code 701 sets status 4, the value pause() also stores. 702 resumes
                // playback, unless the controller is mid-seek; in that case it pauses and the UI
                // gets 4. Other codes are only logged, and true is always returned.
                SinkLog.i(TAG, "onInfo: what/extra: " + what + "/" + extra);
                if (what == 701) {
                    Session.getInstance().mAudioPlayerStatus = 4;
                } else if (what == 702) {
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
        // Status 1 keeps isInPlaybackState false until onPrepared stores 2, so start and pause
        // calls made between prepareAsync and onPrepared are ignored.
        try {
            mMusicPlayer.prepareAsync();
            Session.getInstance().mAudioPlayerStatus = 1;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            Session.getInstance().mAudioPlayerStatus = -1;
            if (playInfo != null && playInfo.castType == Bridge.CASTTYPE_URL) {
                makeMusicError("100103100");
            } else {
                makeAudioError("100102100", -1);
            }
            return;
        }
        // The TIMEOUT_AUDIO (60000 ms) watchdog is armed only after prepareAsync succeeds.
        // onPrepared, onError, onCompletion and stopPlayer cancel it; otherwise mTimeOutListener
        // reports a load-timeout error. Clearing isMakeAudioError lets makeMusicError fire once
        // for this attempt.
        isMakeAudioError = false;
        TimeOutCheckUtil.getInstance().cancelTask(TimeOutCheckUtil.ID_TIMEOUT_AUDIO);
        TimeOutCheckUtil.getInstance().addTask(TimeOutCheckUtil.ID_TIMEOUT_AUDIO, TIMEOUT_AUDIO, mTimeOutListener);
    }

    /**
     * Sender-side start for URL casts; mirror casts already start in onPrepared, so it returns
     * early for them. It acts only when the given key matches the current session, so a start
     * meant for another session is ignored.
     */
    public void startByCastControl(OutParameters playInfo) {
        if (mPlayInfo == null) {
            SinkLog.i(TAG, "startByCastControl ignore");
            return;
        }
        if (playInfo == null) {
            SinkLog.i(TAG, "startByCastControl playInfo is null");
            return;
        }
        if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
            SinkLog.i(TAG, "startByCastControl ignore,already started");
            return;
        }
        if (TextUtils.equals(playInfo.getKey(), mPlayInfo.getKey())) {
            startByCastControl();
        } else {
            SinkLog.i(TAG, "startByCastControl key not equals key1:" + playInfo.getKey() + " key2:" + mPlayInfo.getKey());
        }
    }

    /**
     * Applies the pending start position and then starts. A position below 1 is a fraction of the
     * duration: with 200000 ms, 0.25 seeks to 50000, while 30000 seeks to 30000 ms. A result at or
     * beyond the duration is skipped, and nothing seeks while the duration is 0 or less. The
     * position is zeroed so later calls do not seek again.
     */
    final void startByCastControl() {
        SinkLog.i(TAG, "startByCastControl");
        isStarted = true;
        int duration = getDuration();
        if (mPlayInfo.position != 0 && duration > 0) {
            SinkLog.i(TAG, "seek to: " + mPlayInfo.position);
            double position;
            if (mPlayInfo.position < 1) {
                position = getDuration() * mPlayInfo.position;
            } else {
                position = mPlayInfo.position;
            }
            int position2 = (int) position;
            mPlayInfo.position = 0;
            if (position2 < duration) {
                mMusicPlayer.seekTo(position2);
            } else {
                SinkLog.w(TAG, "invalid position,bigger than duration");
            }
        }
        start();
        // Every cast pushes its volume to the bridge; duration is pushed only for URL casts that
        // are not ads.
        if (mBridgeContext.bridge != null) {
            mBridgeContext.bridge.updateVolume(mPlayInfo.getKey());
            if (!mPlayInfo.isAD && mPlayInfo.castType == Bridge.CASTTYPE_URL) {
                mBridgeContext.bridge.setDuration(mPlayInfo.getKey(), getDuration());
            }
        }
        if (mMusicController != null && mPlayInfo != null) {
            if (mPlayInfo.castType == Bridge.CASTTYPE_URL) {
                mMusicController.updateUI(3);
            } else {
                mMusicController.showMusicView();
            }
        }
    }

    /**
     * Merges metadata pushed for the current session, matched by sessionID. An empty album, title
     * or artist never overwrites an existing one, while an album-art message
     * (WHAT_LELINK_FP_ALBUM_URL) replaces the art URI as it is, even when empty. The UI update and
     * the broadcast happen only while a music controller is attached.
     */
    public void updateLelinkFPMediaAssets(OutParameters playInfo) {
        SinkLog.i(TAG, "updateLelinkFPMediaAssets playInfo: " + playInfo);
        if (mPlayInfo == null) {
            SinkLog.i(TAG, "updateLelinkFPMediaAssets ignore, mPlayInfo is null");
            return;
        }
        if (!TextUtils.equals(mPlayInfo.sessionID, playInfo.sessionID)) {
            SinkLog.i(TAG, "updateLelinkFPMediaAssets sessionId not equals,ignore");
            return;
        }
        if (playInfo.what != Bridge.WHAT_LELINK_FP_ALBUM_URL) {
            String tempStr = playInfo.mediaAlbum;
            if (!TextUtils.isEmpty(tempStr)) {
                mPlayInfo.mediaAlbum = tempStr;
            }
            tempStr = playInfo.mediaTitle;
            if (!TextUtils.isEmpty(tempStr)) {
                mPlayInfo.mediaTitle = tempStr;
            }
            tempStr = playInfo.mediaArtist;
            if (!TextUtils.isEmpty(tempStr)) {
                mPlayInfo.mediaArtist = tempStr;
            }
        } else {
            mPlayInfo.mediaAlbumArtURI = playInfo.mediaAlbumArtURI;
        }
        if (mMusicController != null) {
            mMusicController.updateMediaAssetsUI(playInfo);
            sendMediaStatusChangedBroadcast(playInfo, "com.keylab.speech.MEDIA_PUSH");
        }
    }

    @Override
    public synchronized void stopPlayer(boolean complete, boolean forceStopConnect) {
        SinkLog.i(TAG, "stopMusicPlayer" + " isStop: " + isStop + "  " + this);
        // isStop makes stopping idempotent, so completion, error and an explicit stop can all call
        // this. With neither play info nor a playing player only a delayed start is left to drop.
        if (!isStop) {
            if (mPlayInfo == null && (mMusicPlayer == null || !mMusicPlayer.isPlaying())) {
                SinkLog.w(TAG, "stopPlayer null playInfo");
                if (mHandler != null) {
                    mHandler.removeMessages(WHAT_DELAY_START_MUSIC);
                }
                return;
            }
            // The handler and its runnables are cleared before the player is released, so no
            // position tick or delayed start can reach a released player. Stop status and
            // reportEnd go out while mPlayInfo is still set, and only then is the play info
            // removed and the singleton dropped.
            Session.getInstance().mAudioPlayerStatus = 0;
            isStop = true;
            retryPlay = false;
            TimeOutCheckUtil.getInstance().cancelTask(TimeOutCheckUtil.ID_TIMEOUT_AUDIO);
            mTimeOutListener = null;
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
                mPositionRunnable = null;
                mRetryRunnable = null;
            }
            if (mMusicPlayer != null) {
                mMusicPlayer.stop();
                mMusicPlayer.release();
                mMusicPlayer = null;
            }
            SinkLog.i(TAG, "stopPlayer status callback TYPE_STOP audio");
            dispatchStopStatus(complete, forceStopConnect);
            reportEnd();
            CreateUtils.removePlayInfo(mPlayInfo);
            mMusicController = null;
            releaseInstance();
            ServerTaskManager.getInstance().syncPlayState();
        }
    }

    /**
     * Turns mAudioFinishReason into a stop reason for StatusDispatcher; for example, a player
     * error (4) becomes 108. An unmatched reason leaves -1 and sets nothing. sendStop informs the
     * bridge before dispatchStop runs.
     */
    private void dispatchStopStatus(boolean complete, boolean forceStopConnect) {
        int stopReason = -1;
        switch (mAudioFinishReason) {
            case 1:
                SinkLog.i(TAG, "release StopReason: STOP_USEREXIT");
                stopReason = 102;
                break;
            case 7:
                SinkLog.i(TAG, "release StopReason: STOP_BY_SERVER");
                stopReason = 104;
                break;
            case 8:
                SinkLog.i(TAG, "release StopReason: STOP_BY_BACKKEY_IN_AD");
                stopReason = 106;
                break;
            case 4:
                SinkLog.i(TAG, "release StopReason: STOP_BY_PLAYER_ERROR");
                stopReason = 108;
                break;
            case 3:
                SinkLog.i(TAG, "release StopReason: STOP_BY_PLAYER_COMPLETE");
                stopReason = 109;
                break;
        }
        SinkLog.i(TAG, "dispatchStopStatus: " + stopReason);
        if (stopReason != -1 && mPlayInfo != null) {
            StatusDispatcher.getInstance().setStopReason(mPlayInfo.sessionID, stopReason);
            StatusDispatcher.getInstance().setStopDetail(mPlayInfo.sessionID, -1);
        }
        sendStop(complete, forceStopConnect);
        StatusDispatcher.getInstance().dispatchStop(mPlayInfo);
    }

    /**
     * Plain stop: not a completion and no forced connection stop, so sendStop ends up calling
     * bridge.stop(key, false).
     */
    public synchronized void stopPlayer() {
        SinkLog.i(TAG, "stopPlayer");
        stopPlayer(false, false);
    }

    /**
     * Does nothing without a session key or a bridge; complete picks bridge.complete, and
     * otherwise forceStopConnect is passed through to bridge.stop.
     */
    private synchronized void sendStop(boolean complete, boolean forceStopConnect) {
        SinkLog.i(TAG, "sendStop complete: " + complete + "  forceStopConnect: " + forceStopConnect);
        if (!TextUtils.isEmpty(mSessionKey)) {
            if (mBridgeContext.bridge != null) {
                if (complete) {
                    mBridgeContext.bridge.complete(mSessionKey);
                } else {
                    mBridgeContext.bridge.stop(mSessionKey, forceStopConnect);
                }
            }
        }
    }

    @Override
    public boolean isPlaying() {
        // While a deferred start waits for the UI, the session counts as playing, so callers do
        // not treat it as idle; an exception from the player is logged and read as not playing.
        if (retryPlay && !isStop) {
            SinkLog.i(TAG, "isPlaying, need retry is waiting now");
            return true;
        }
        boolean isPlay = false;
        try {
            if (mMusicPlayer != null) {
                isPlay = mMusicPlayer.isPlaying();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return isPlay;
    }

    /**
     * True only once a player exists and the status is not -1, 0 or 1, which holds after
     * onPrepared stores 2 or a later value such as 3, 4 or 5 is set.
     */
    protected boolean isInPlaybackState() {
        return (mMusicPlayer != null &&
                Session.getInstance().mAudioPlayerStatus != -1 &&
                Session.getInstance().mAudioPlayerStatus != 0 &&
                Session.getInstance().mAudioPlayerStatus != 1);
    }

    @Override
    public boolean pause() {
        SinkLog.i(TAG, "pause " + Session.getInstance().mAudioPlayerStatus + "/" + isPlaying());
        isPaused = true;
        if (mMusicPlayer != null && isInPlaybackState()) {
            if (isPlaying()) {
                if (mBridgeContext.bridge != null) {
                    mBridgeContext.bridge.pause(mSessionKey);
                }
                if (mMusicPlayer != null) {
                    mMusicPlayer.pause();
                }
                Session.getInstance().mAudioPlayerStatus = 4;
                if (mHandler != null) {
                    mHandler.removeCallbacks(mPositionRunnable);
                }
                ServerTaskManager.getInstance().syncPlayState();
                return true;
            }
        }
        return false;
    }

    @Override
    public void seekTo(int duration) {
        SinkLog.i(TAG, "seekTo position: " + duration);
        if (mMusicPlayer != null) {
            mMusicPlayer.seekTo(duration);
        }
    }

    @Override
    public boolean canPause() {
        if (mMusicPlayer != null) {
            return mMusicPlayer.canPause();
        }
        return false;
    }

    @Override
    public boolean canSeek() {
        if (mMusicPlayer != null) {
            return mMusicPlayer.canSeek();
        }
        return false;
    }

    @Override
    public boolean start() throws IllegalStateException {
        SinkLog.i(TAG, "start " + Session.getInstance().mAudioPlayerStatus);
        checkHandler();
        if (mHandler != null && mPositionRunnable != null) {
            mHandler.post(mPositionRunnable);
        }
        if (mMusicPlayer != null && isInPlaybackState() &&
                Session.getInstance().mAudioPlayerStatus != 3) {
            mMusicPlayer.start();

            if (Session.getInstance().mAudioPlayerStatus != 0) {
                if (mBridgeContext.bridge != null) {
                    mBridgeContext.bridge.start(mSessionKey);
                }
            }

            Session.getInstance().mAudioPlayerStatus = 3;
            ServerTaskManager.getInstance().syncPlayState();
            agreementPausePlayer();
            hotelPausePlayer();
            return true;
        } else {
            SinkLog.i(TAG, "start ignore, player: " + mMusicPlayer + " state:" + Session.getInstance().mAudioPlayerStatus);
            isPaused = false;
        }
        return false;
    }

    /**
     * Pauses when the current business UI entry reports isPausePlayer.
     */
    private void agreementPausePlayer() {
        BusinessEntity entity = UILife.getInstance().getUIEntry();
        if (entity != null && entity.isPausePlayer()) {
            SinkLog.i(TAG, "agreementPausePlayer pause");
            pause();
        }
    }

    /**
     * Pauses when the current tip entry has type 14 or 15.
     */
    private void hotelPausePlayer() {
        TipActivityEntity entity = UILife.getInstance().getTipEntry();
        if (entity != null && (entity.getEntryType() == 14 || entity.getEntryType() == 15)) {
            SinkLog.i(TAG, "hotelPausePlayer pause");
            pause();
        }
    }

    @Override
    public boolean stop() throws IllegalStateException {
        SinkLog.i(TAG, "stop");
        stopPlayer();
        isPaused = false;
        return true;
    }

    @Override
    public int getDuration() {
        if (mMusicPlayer != null) {
            return mMusicPlayer.getDuration();
        }
        SinkLog.w(TAG, "getDuration invalid MusicPlayer");
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (mMusicPlayer != null) {
            return mMusicPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void setMusicController(MusicPlayController musicController) {
        SinkLog.i(TAG, "setMusicController retry: " + retryPlay);
        mMusicController = musicController;
        if (retryPlay) {
            if (Feature.isChangHong()) {
                checkHandler();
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
     * Delayed retry for setMusicController; skipped if a stop has cleared mPlayInfo, and gone
     * entirely once stopPlayer nulls this field.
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

    /**
     * Mirror counterpart of setMusicController: once the mirror UI is up, a deferred start is
     * retried immediately with needRetry false.
     */
    public void notifyMirrorUIStart() {
        SinkLog.i(TAG, "notifyMirrorUIStart retry:" + retryPlay);
        if (retryPlay) {
            startPlayer(mPlayInfo, false);
        }
    }

    /**
     * Pushes duration and position to the controller every POSITION_INTERVAL (1000 ms). It stops
     * rescheduling once the player is gone or stopPlayer has nulled the handler and this field;
     * pause removes it from the handler.
     */
    Runnable mPositionRunnable = new Runnable() {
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
            if (mHandler != null && mPositionRunnable != null) {
                mHandler.postDelayed(mPositionRunnable, POSITION_INTERVAL);
            }
        }
    };

    /**
     * Handles two TimeOutCheckUtil tasks and acts only on result code 3: ID_WAIT_NEW_MUSIC closes
     * the music UI through finishMusicController, and ID_TIMEOUT_AUDIO reports a load-timeout
     * error that also stops the session.
     */
    TimeOutCheckUtil.OnTimeOutListener mTimeOutListener = new TimeOutCheckUtil.OnTimeOutListener() {
        @Override
        public void onTimeOut(String taskId, int result) {
            if (TimeOutCheckUtil.ID_WAIT_NEW_MUSIC.equals(taskId)) {
                if (result == 3) {
                    SinkLog.i(TAG, "onTimeOut RESULT_TIMEOUT");
                    finishMusicController();
                }
            } else if (TimeOutCheckUtil.ID_TIMEOUT_AUDIO.equals(taskId)) {
                if (result == 3) {
                    SinkLog.w(TAG, "audio load timeout");
                    makeMusicError("100103101");
                }
            }
        }
    };

    /**
     * For URL casts, a UI in state 1 is finished after TIME_NEW_MUSIC (1000 ms) through
     * WHAT_DELAY_FINISH_UI, which finishes by session key; any other state is finished at once.
     * For mirror casts the UI is finished only when a controller is attached. mPlayInfo must be
     * set.
     */
    final void finishMusicController() {
        SinkLog.i(TAG, "finishMusicController");
        UILife instance = UILife.getInstance();
        if (mPlayInfo.castType == Bridge.CASTTYPE_URL) {
            if (instance.getState() == 1) {
                checkHandler();
                if (mHandler != null) {
                    SinkLog.i(TAG, "finishMusicController delay to finish");
                    Message msg = mHandler.obtainMessage();
                    msg.what = WHAT_DELAY_FINISH_UI;
                    msg.obj = mPlayInfo.getKey();
                    mHandler.sendMessageDelayed(msg, TIME_NEW_MUSIC);
                }
            } else {
                instance.finish();
            }
        } else {
            if (mMusicController != null) {
                instance.finish();
            }
        }
    }

    final void makeMusicError(String errorType) {
        makeMusicError(errorType, null);
    }

    /**
     * Runs at most once per attempt because of isMakeAudioError. It reports the failure, which is
     * dropped if success was already reported, and shows a toast for the two known error types
     * unless the cast is a mirror with extra 1. It then closes the UI and stops the session.
     */
    final void makeMusicError(String errorType, String extra) {
        if (isMakeAudioError) {
            return;
        }
        isMakeAudioError = true;
        reportFailed(errorType, extra);
        if (mPlayInfo.castType != Bridge.CASTTYPE_MIRROR || mPlayInfo.extra != 1) {
            if ("100103100".equalsIgnoreCase(errorType)) {
                LeboToast.show(mContext, Resource.getString("music_play_error"), Toast.LENGTH_LONG);
            } else if ("100103101".equals(errorType)) {
                LeboToast.show(mContext, Resource.getString("KEY_music_loading_failed"), Toast.LENGTH_LONG);
            }
        }
        finishMusicController();
        stopPlayer(false, false);
    }

    /**
     * Has no once-only guard, unlike makeMusicError. With extra 1 it only reports and leaves the
     * session running; otherwise it shows a toast (with the same mirror-with-extra-1 exception),
     * closes the UI and stops.
     */
    final void makeAudioError(String errorType, int extra) {
        reportFailed(errorType, String.valueOf(extra));
        if (extra == 1) {
            return;
        }
        if (mPlayInfo.castType != Bridge.CASTTYPE_MIRROR || mPlayInfo.extra != 1) {
            LeboToast.show(mContext, Resource.getString("music_play_error"), Toast.LENGTH_LONG);
        }
        finishMusicController();
        stopPlayer(false, false);
    }

    /**
     * Must run before any failure report, since reportFailed checks the flag set here.
     */
    final void reportSuccess() {
        isReportSuccess = true;
        CastDataReport.reportAudioSuccess(mPlayInfo);
    }

    private void reportFailed(String errorType, String extra) {
        if (isReportSuccess) {
            SinkLog.i(TAG, "reportFailed audio ignore, reason is reported success");
            return;
        }
        CastDataReport.reportAudioFailed(mPlayInfo, errorType, extra);
    }

    private void reportEnd() {
        CastDataReport.reportAudioEnd(mPlayInfo);
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean isPrepared() {
        return this.isPrepared;
    }

    @Override
    public boolean isStarted() {
        return this.isStarted;
    }

    public OutParameters getPlayInfo() {
        return mPlayInfo;
    }

    /**
     * Sent only when the feature constant is on; the intent is limited to this app's own package
     * and carries the metadata of playInfo with mediaType music.
     */
    private void sendMediaStatusChangedBroadcast(OutParameters playInfo, String action) {
        if (Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE && playInfo != null) {
            String pkg = mContext.getPackageName();
            SinkLog.i(TAG, "sendMediaStatusChangedBroadcast mediaType:" + playInfo.mimeType
                    + " action:" + action);
            Intent intent = new Intent(action);
            intent.putExtra("pkgName", pkg);
            intent.putExtra("mediaType", "music");
            intent.putExtra("mediaAlbumArtURI", playInfo.mediaAlbumArtURI);
            intent.putExtra("mediaAlbum", playInfo.mediaAlbum);
            intent.putExtra("mediaTitle", playInfo.mediaTitle);
            intent.putExtra("mediaArtist", playInfo.mediaArtist);
            intent.setPackage(pkg);
            ComponentTrigger.sendBroadcast(mContext, intent);
        }
    }

    /**
     * Sets the reason dispatchStopStatus reports at the next stop; for example, 1 becomes stop
     * reason 102 and 7 becomes 104.
     */
    public void setAudioFinishReason(int reason) {
        mAudioFinishReason = reason;
    }

    /**
     * Returns null while no player exists, for example before the player is built, during a
     * deferred start or after a stop.
     */
    public Object getMediaPlayer() {
        if (mMusicPlayer == null) {
            return null;
        }
        return mMusicPlayer.getMediaPlayer();
    }

    /**
     * Only changes a live session; it is ignored when no play info is set.
     */
    public void changeProtocol(int protocol) {
        if (mPlayInfo != null) {
            mPlayInfo.protocol = protocol;
        }
    }

    /**
     * Only mirror casts get the tick. It needs an existing handler and skips when a tick is
     * already queued, so repeated calls do not start parallel chains; the first report comes
     * DELAY_TIME_TICK (60 s) after the start.
     */
    final void startTimeTick() {
        if (mPlayInfo == null || mPlayInfo.castType != Bridge.CASTTYPE_MIRROR) {
            SinkLog.i(TAG, "startTimeTick ignore");
            return;
        }
        if (mHandler != null && !mHandler.hasMessages(WHAT_TIME_TICK)) {
            SinkLog.i(TAG, "startTimeTick");
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_TIME_TICK;
            mHandler.sendMessageDelayed(msg, DELAY_TIME_TICK);
        } else {
            SinkLog.i(TAG, "startTimeTick ignore");
        }
    }
}
