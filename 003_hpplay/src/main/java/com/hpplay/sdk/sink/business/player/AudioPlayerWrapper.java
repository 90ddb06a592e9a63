/*
 * Wraps a LelinkPlayer in a single shared audio player that the media-control layer drives through
 * start, pause, seek and stop. startPlayer either queues a delayed start or calls
 * startMusicPlayer, which resets the per-session flags, arms a delayed MSG_START_MUSIC message on
 * a main-looper handler and calls SinkUtils.loadIjkSo with a LoadCallback. startLelinkPlayer
 * builds the player, registers this wrapper in ProtocolManager.playerMap, attaches listeners and
 * prepares asynchronously, or sets needRetry so that setMusicController or onMirrorUIStart
 * restarts it later. Playback state is shared with other code through Session.mAudioPlayerStatus,
 * and clients are told about changes through ProtocolManager.statusCallback. stop3 tears
 * everything down once, reports the end and drops the singleton, so the next getInstance builds a
 * fresh wrapper.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.Feature2;
import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.mirror.ding.DingEntrance;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ActivityLauncher;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;
import com.hpplay.sdk.sink.util.TimeOutListener;
import com.hpplay.sdk.sink.business.widget.ToastHelper;

public class AudioPlayerWrapper extends MediaControl {
    private final String TAG = "AudioPlayerWrapper";
    /**
     * Delay before a queued MSG_FINISH_CONTROLLER message is delivered in finishMusicController.
     */
    private final int CHECK_INTERVAL_MS = 1000;
    private final int POLL_INTERVAL_MS = 1000;
    /**
     * One MSG_TIME_TICK is queued this far ahead by startTimeTick, i.e. one minute.
     */
    private final int TICK_INTERVAL_MS = 60000;
    private final int RETRY_DELAY_MS = 2000;
    private final int START_TIMEOUT_MS = 3000;
    /**
     * The MSG_ codes are the what values the handler tells messages apart by, so they must stay
     * distinct.
     */
    private final int MSG_FINISH_CONTROLLER = 1;
    private final int MSG_START_DELAYED = 2;
    private final int MSG_START_MUSIC = 3;
    private final int SEND_TIMEOUT_MS = 3000;
    private final int MSG_TIME_TICK = 4;
    /**
     * Length of the audio timeout task armed after prepareAsync, 60 000 ms.
     */
    private final int STATE_CHECK_MS = 60 * 1000;
    /**
     * Shared instance, built lazily by getInstance and cleared by releaseInstance at the end of
     * stop3.
     */
    private static AudioPlayerWrapper instance;
    LelinkPlayer player;
    Context context;
    OutParameters playInfo;
    MusicPlayController musicController;
    /**
     * Makes stop3 run its teardown only once per session; startMusicPlayer resets it.
     */
    boolean isStop = false;
    boolean isPrepared = false;
    private boolean isCastControlStarted = false;
    private boolean isPaused = false;
    /**
     * Lets onPlayFailed act only once; cleared again after a successful prepareAsync.
     */
    private boolean isErrorReported = false;
    /**
     * Set by reportSuccess; while true, reportFailed sends nothing.
     */
    private boolean isReported = false;//是否进行结果上报，只做一次
    /**
     * True while a start was deferred until the UI is up; isPlaying then reports true, and
     * setMusicController or onMirrorUIStart restart the player.
     */
    private boolean needRetry = false;
    /**
     * Internal stop code set through setStopReason; dispatchStopStatus maps it to the reason it
     * dispatches.
     */
    int stopReason = 0;
    private ProtocolManager protocolManager;
    /**
     * Copied from playInfo at start so that the status callbacks can still name the session during
     * teardown.
     */
    private String key;
    /**
     * Created lazily on the main looper by checkHandler and set to null by stop3, so every use
     * either calls checkHandler first or checks for null.
     */
    LBHandler handler;

    /**
     * Posted by start and removed by pause; stop3 sets it to null, and start skips posting it when
     * it is null.
     */
    Runnable progressTask = new ProgressUpdateRunnable(this);

    TimeOutListener timeoutCallback = new AudioTimeOutListener(this);

    /**
     * Posted by setMusicController after RETRY_DELAY_MS when a deferred start must wait before
     * retrying.
     */
    private Runnable retryTask = new RetryRunnable(this);

    private AudioPlayerWrapper() {
        // The context comes from the shared Session, so Session must be set up before the first
        // getInstance call.
        context = Session.getInstance().mContext;
        protocolManager = ProtocolManager.getInstance();
    }

    /**
     * 获取Player
     */
    public static synchronized AudioPlayerWrapper getInstance() {
        if (instance == null) {
            instance = new AudioPlayerWrapper();
        }
        return instance;
    }

    /**
     * 释放Player
     */
    public static void releaseInstance() {
        // Locks on the class, the same lock the static synchronized getInstance uses, so clearing
        // and creating cannot interleave.
        synchronized (AudioPlayerWrapper.class) {
            instance = null;
        }
    }

    /**
     * Any start still queued is removed first, so only the latest info is started. For example, a
     * delay of 500 queues MSG_START_DELAYED carrying info for 500 ms later, while 0 or a negative
     * delay starts at once with notifyUIStart true.
     */
    public void startPlayer(OutParameters info, int delayTime) {
        SinkLog.i(TAG, "startPlayer delay:" + delayTime);
        checkHandler();
        handler.removeMessages(MSG_START_DELAYED);
        if (delayTime > 0) {
            handler.sendMessageDelayed(handler.obtainMessage(MSG_START_DELAYED, info), delayTime);
        } else {
            startMusicPlayer(info, true);
        }
    }

    /**
     * Needed because stop3 sets handler to null; any later path that posts messages recreates it
     * here.
     */
    final void checkHandler() {
        SinkLog.i(TAG, "checkHandler");
        if (handler == null) {
            SinkLog.i(TAG, "checkHandler,create LBHandler");
            handler = new LBHandler(Looper.getMainLooper(), TAG, new MessageHandlerCallback(this));
        }
    }

    /**
     * Resets every per-session flag, then replaces any pending MSG_START_MUSIC with a new one due
     * START_TIMEOUT_MS (3000 ms) later. That message carries playInfo and the notifyUIStart flag
     * in arg1 (1 or 0).
     */
    private void startMusicPlayer(OutParameters playInfo, boolean notifyUIStart) {
        SinkLog.i(TAG, "startMusicPlayer");
        this.playInfo = playInfo;
        isStop = false;
        isPrepared = false;
        isCastControlStarted = false;
        isPaused = false;
        isReported = false;
        needRetry = false;
        stopReason = 0;
        key = playInfo.getKey();
        Message msg = Message.obtain();
        msg.what = MSG_START_MUSIC;
        msg.obj = playInfo;
        msg.arg1 = notifyUIStart ? 1 : 0;
        checkHandler();
        handler.removeMessages(MSG_START_MUSIC);
        handler.sendMessageDelayed(msg, START_TIMEOUT_MS);

        // The loader callback receives the same playInfo and flag, so the start can continue once
        // loadIjkSo reports back.
        SinkUtils.loadIjkSo(context, new LoadCallback(this, playInfo, notifyUIStart));
    }

    /**
     * For castType 2, plugin values 1, 3, 4 and 5 render through the cloud mirror entrance, which
     * is skipped when none exists, and plugin 2 renders through DingEntrance. The cast requires
     * the underlying media player to be a MirrorPlayer.
     */
    private void startLelinkPlayer(OutParameters playInfo, boolean notifyUIStart) {
        player = new LelinkPlayer(context, playInfo);
        if (playInfo != null && playInfo.castType == 2) {
            if (playInfo.plugin == 1 || playInfo.plugin == 3
                    || playInfo.plugin == 4 || playInfo.plugin == 5) {
                CloudMirrorEntrance entrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
                if (entrance != null) {
                    entrance.startRender((MirrorPlayer) player.getMediaPlayer(), playInfo);
                }
            } else if (playInfo.plugin == 2) {
                DingEntrance.getInstance().startRender((MirrorPlayer) player.getMediaPlayer(), playInfo);
            }
        }

        //登记当前Player
        protocolManager.playerMap.put(this.playInfo.getKey(), this);

        // On a first attempt (notifyUIStart true), the feature checks can defer the start:
        // needRetry is set and the method returns before any data source is set. A retry passes
        // false, so it is never deferred a second time.
        if (playInfo != null && playInfo.castType == 2) {
            if (notifyUIStart && Feature2.canAudioPlayWait(context)) {
                SinkLog.w(TAG, "startPlayer later, must play audio foreground ");
                needRetry = true;
                return;
            }
        } else {
            if (notifyUIStart && Feature.isMusicPlayDelay(context)) {
                SinkLog.w(TAG, "startPlayer later, must play music foreground 2");
                needRetry = true;
                return;
            }
        }
        // When setDataSource fails on a first attempt, the player is dropped and a retry is
        // flagged instead of a report. On a retry the failure is final: castType 1 goes through
        // reportFailure, and any other type goes through onPlayFailedWithCode with -1, which shows
        // a toast and stops.
        try {
            player.setDataSource(playInfo);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            if (notifyUIStart) {
                needRetry = true;
                player = null;
                SinkLog.i(TAG, "startPlayer setDataSource failed, need retry later");
                return;
            }
            if (playInfo != null && playInfo.castType == 1) {
                reportFailure("100103100");
            } else {
                onPlayFailedWithCode("100102100", -1);
            }
            return;

        }
        // Status 0 before prepare, 1 once prepareAsync is accepted and -1 if it throws.
        // isPlayerActive treats all three as inactive, so start and pause do nothing until other
        // code sets a different value.
        Session.getInstance().mAudioPlayerStatus = 0;
        player.setOnPreparedListener(new PreparedListener(this));
        player.setOnErrorListener(new ErrorListener2(this));
        player.setOnCompletionListener(new CompletionListener2(this, playInfo));
        player.setOnSeekCompleteListener(new SeekCompleteListener2(this));
        player.setOnInfoListener(new AudioInfoListener(this));

        try {
            player.prepareAsync();
            Session.getInstance().mAudioPlayerStatus = 1;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            Session.getInstance().mAudioPlayerStatus = -1;
            if (playInfo != null && playInfo.castType == 1) {
                reportFailure("100103100");
            } else {
                onPlayFailedWithCode("100102100", -1);
            }
            return;
        }

        // The existing audio timeout task is cancelled before a new one is added, so at most one
        // is pending per session.
        isErrorReported = false;
        TimeOutCheckUtil.getInstance().cancelTask(TimeOutCheckUtil.TASK_TIMEOUT_AUDIO);
        TimeOutCheckUtil.getInstance().addTask(TimeOutCheckUtil.TASK_TIMEOUT_AUDIO, STATE_CHECK_MS, timeoutCallback);//开启超时检测任务
    }

    /**
     * Ignored when nothing is loaded, when info is null, when the current cast is type 2, or when
     * the keys differ; otherwise it applies cast control to the current session.
     */
    public void startByCastControl(OutParameters info) {
        if (playInfo == null) {
            SinkLog.i(TAG, "startByCastControl ignore");
            return;
        }
        if (info == null) {
            SinkLog.i(TAG, "startByCastControl playInfo is null");
            return;
        }
        if (playInfo.castType == 2) {
            SinkLog.i(TAG, "startByCastControl ignore,already started");
            return;
        }
        if (TextUtils.equals(info.getKey(), playInfo.getKey())) {
            applyCastControl();
        } else {
            SinkLog.i(TAG, "startByCastControl key not equals key1:" + info.getKey() + " key2:" + playInfo.getKey());
        }
    }

    /**
     * A position below 1 is taken as a fraction of the duration, anything else as milliseconds.
     * For example, with a duration of 200000, 0.25 seeks to 50000 and 30000 seeks to 30000. The
     * position is then zeroed so a later call does not seek again, and a target at or past the
     * duration is not sought.
     */
    final void applyCastControl() {
        SinkLog.i(TAG, "startByCastControl");
        isCastControlStarted = true;
        int duration = getDuration();
        if (playInfo.position != 0 && duration > 0) {
            SinkLog.i(TAG, "seek to: " + playInfo.position);
            int pos;
            if (playInfo.position < 1) {
                pos = (int) (getDuration() * playInfo.position);
            } else {
                pos = (int) playInfo.position;
            }
            playInfo.position = 0;
            if (pos < duration) {
                player.seekTo(pos);
            } else {
                SinkLog.w(TAG, "invalid position,bigger than duration");
            }
        }
        // Duration is pushed to the client only for castType 1 sessions that are not ads. The
        // controller is then told state 3 for castType 1 or asked to show its view for other
        // types.
        start();
        if (protocolManager.statusCallback != null) {
            protocolManager.statusCallback.updateVolume(playInfo.getKey());
            if (!playInfo.isAD && playInfo.castType == 1) {
                protocolManager.statusCallback.setDuration(playInfo.getKey(), getDuration());
            }
        }
        if (musicController != null && playInfo != null) {
            if (playInfo.castType == 1) {
                musicController.onPlayStateChanged(3);
            } else {
                musicController.showMusicView();
            }
        }
    }

    /**
     * Updates apply only to the session with the same sessionID. what 303 replaces only the album
     * art URI; any other value copies album, title and artist, keeping the old value wherever the
     * new one is empty.
     */
    public void updateMediaAssets(OutParameters parameters) {
        SinkLog.i(TAG, "updateLelinkFPMediaAssets playInfo: " + parameters);
        if (playInfo == null) {
            SinkLog.i(TAG, "updateLelinkFPMediaAssets ignore, mPlayInfo is null");
            return;
        }
        if (!TextUtils.equals(playInfo.sessionID, parameters.sessionID)) {
            SinkLog.i(TAG, "updateLelinkFPMediaAssets sessionId not equals,ignore");
            return;
        }
        switch (parameters.what) {
            case 303:
                playInfo.mediaAlbumArtURI = parameters.mediaAlbumArtURI;
                break;
            default:
                String al = parameters.mediaAlbum;
                String tj = parameters.mediaTitle;
                String ts = parameters.mediaArtist;
                if (!TextUtils.isEmpty(al)) {
                    playInfo.mediaAlbum = al;
                }
                if (!TextUtils.isEmpty(tj)) {
                    playInfo.mediaTitle = tj;
                }
                if (!TextUtils.isEmpty(ts)) {
                    playInfo.mediaArtist = ts;
                }
                break;
        }
        // The controller and the broadcast are both skipped when no controller is attached.
        if (musicController != null) {
            musicController.updateMediaAssets(parameters);
            sendMediaStatusBroadcast(parameters, "com.keylab.speech.MEDIA_PUSH");
        }
    }

    /**
     * Synchronized, and because isStop is checked first, a second call returns at once. A call
     * with no playInfo and no playing player also returns without changing state.
     */
    @Override
    public synchronized void stop3(boolean naturalCompleted, boolean isForce) {
        SinkLog.i(TAG, "stopMusicPlayer isStop: " + isStop + "  " + this);
        if (isStop) {
            return;
        }
        if (playInfo == null && (player == null || !player.isPlaying())) {
            SinkLog.w(TAG, "stopPlayer null playInfo");
            return;
        }
        Session.getInstance().mAudioPlayerStatus = 0;
        isStop = true;
        needRetry = false;
        // Removing every handler message and callback here stops a queued start, retry, finish or
        // tick from firing after the player is released.
        TimeOutCheckUtil.getInstance().cancelTask(TimeOutCheckUtil.TASK_TIMEOUT_AUDIO);
        timeoutCallback = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
            progressTask = null;
            retryTask = null;
        }
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

        SinkLog.i(TAG, "stopPlayer status callback TYPE_STOP audio");

        // Status is dispatched and the end is reported before playInfo is cleaned up and the
        // singleton is dropped, because both read playInfo.
        dispatchStopStatus(naturalCompleted, isForce);
        reportPlayStopped();

        CreateUtils.cleanupSessions(playInfo);
        musicController = null;
        releaseInstance();
        ServerTaskManager.getInstance().pauseTeleControl();
    }

    /**
     * Maps the internal stop code to a dispatched reason: 1 to 102, 7 to 104, 8 to 106, 4 to 108
     * and 3 to 109. Any other code, including the default 0, sets no reason, but the stop callback
     * and dispatchStop still run. The local variable shadows the field.
     */
    private void dispatchStopStatus(boolean naturalCompleted, boolean isForce) {
        int stopReason = -1;
        switch (this.stopReason) {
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
        if (stopReason != -1) {
            if (playInfo != null) {
                StatusDispatcher.getInstance().setStopReason(playInfo.sessionID, stopReason);
                StatusDispatcher.getInstance().setStopDetail(playInfo.sessionID, -1);
            }
        }
        sendStopCallback(naturalCompleted, isForce);
        StatusDispatcher.getInstance().dispatchStop(playInfo);
    }

    /**
     * A stop that is neither a natural completion nor a forced one.
     */
    public synchronized void stopPlayer() {
        SinkLog.i(TAG, "stopPlayer");
        stop3(false, false);
    }

    /**
     * Does nothing without a key or a status callback. A natural completion sends complete, and
     * anything else sends stop with the force flag.
     */
    private synchronized void sendStopCallback(boolean naturalCompleted, boolean isForce) {
        SinkLog.i(TAG, "sendStop complete: " + naturalCompleted + "  forceStopConnect: " + isForce);
        if (TextUtils.isEmpty(key) || protocolManager.statusCallback == null) {
            return;
        }
        if (naturalCompleted) {
            protocolManager.statusCallback.complete(key);
        } else {
            protocolManager.statusCallback.stop(key, isForce);
        }
    }

    /**
     * While a deferred start waits, it reports true so callers treat the session as playing. A
     * missing player or an exception from the player counts as not playing.
     */
    @Override
    public boolean isPlaying() {
        boolean result = true;
        if (needRetry && !isStop) {
            SinkLog.i(TAG, "isPlaying, need retry is waiting now");
            return result;
        }
        try {
            if (player == null || !player.isPlaying()) {
                result = false;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            result = false;
        }
        return result;
    }

    /**
     * Active only with a player and a status other than -1, 0 or 1, meaning after prepare has
     * moved it on.
     */
    protected boolean isPlayerActive() {
        if (player == null) {
            return false;
        }
        if (Session.getInstance().mAudioPlayerStatus == -1 ||
                Session.getInstance().mAudioPlayerStatus == 0 ||
                Session.getInstance().mAudioPlayerStatus == 1) {
            return false;
        }
        return true;
    }

    /**
     * isPaused is set even when nothing is paused. The pause happens only for an active, playing
     * player: the client is notified, the status becomes 4, progress updates stop and tele control
     * is paused.
     */
    @Override
    public boolean pause() {
        boolean result = true;
        SinkLog.i(TAG, "pause " + Session.getInstance().mAudioPlayerStatus + "/" + isPlaying());
        isPaused = true;
        if (player != null && isPlayerActive() && isPlaying()) {
            if (protocolManager.statusCallback != null) {
                protocolManager.statusCallback.pause(key);
            }
            if (player != null) {
                player.pause();
            }
            Session.getInstance().mAudioPlayerStatus = 4;
            if (handler != null) {
                handler.removeCallbacks(progressTask);
            }
            ServerTaskManager.getInstance().pauseTeleControl();
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void seekTo(int msec) {
        SinkLog.i(TAG, "seekTo position: " + msec);
        if (player != null) {
            player.seekTo(msec);
        }
    }

    @Override
    public boolean canPause() {
        return player != null ? player.canPause() : false;
    }

    @Override
    public boolean canSeek() {
        return player != null ? player.canSeek() : false;
    }

    /**
     * Always 0, whatever the player has buffered.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * Progress updates are posted even when the start is ignored. Status 3 blocks a repeated start
     * of a player that is already running.
     */
    @Override
    public boolean start() {
        boolean result = false;
        SinkLog.i(TAG, "start " + Session.getInstance().mAudioPlayerStatus);
        checkHandler();
        if (handler != null && progressTask != null) {
            handler.post(progressTask);
        }
        if (player != null && isPlayerActive() && Session.getInstance().mAudioPlayerStatus != 3) {
            player.start();
            if (Session.getInstance().mAudioPlayerStatus != 0) {
                if (protocolManager.statusCallback != null) {
                    protocolManager.statusCallback.start(key);
                }
            }
            Session.getInstance().mAudioPlayerStatus = 3;
            ServerTaskManager.getInstance().pauseTeleControl();
            // If the agreement screen is up, playback is paused again at once, yet start still
            // returns true.
            pauseIfAgreementShown();
            result = true;
        } else {
            SinkLog.i(TAG, "start ignore, player: " + player + " state:" + Session.getInstance().mAudioPlayerStatus);
            isPaused = false;
        }
        return result;
    }

    private void pauseIfAgreementShown() {
        BusinessEntity session = UISession.getInstance().getBusinessEntity();
        if (session != null && session.isAgreementShow()) {
            SinkLog.i(TAG, "agreementPausePlayer pause");
            pause();
        }
    }

    /**
     * Tears down the whole session through stopPlayer, not just the playback.
     */
    @Override
    public boolean stop() {
        SinkLog.i(TAG, "stop");
        stopPlayer();
        isPaused = false;
        return true;
    }

    /**
     * Returns 0 when there is no player, which makes applyCastControl skip its seek.
     */
    @Override
    public int getDuration() {
        int result = 0;
        if (player != null) {
            result = player.getDuration();
        } else {
            SinkLog.w(TAG, "getDuration invalid MusicPlayer");
        }
        return result;
    }

    @Override
    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    /**
     * When a start was deferred, attaching the controller restarts it with notifyUIStart false. If
     * Feature.isChangHong() is true, the restart runs retryTask after RETRY_DELAY_MS (2000 ms)
     * instead of at once.
     */
    @Override
    public void setMusicController(MusicPlayController musicController) {
        SinkLog.i(TAG, "setMusicController retry: " + needRetry);
        this.musicController = musicController;
        if (needRetry) {
            if (Feature.isChangHong()) {
                checkHandler();
                if (handler == null) {
                    SinkLog.w(TAG, "setMusicController start player ignore, invalid handler");
                    return;
                }
                handler.postDelayed(retryTask, RETRY_DELAY_MS);
            } else {
                startMusicPlayer(playInfo, false);
            }
        }
    }

    /**
     * The mirror UI coming up is the other trigger that resumes a deferred start.
     */
    public void onMirrorUIStart() {
        SinkLog.i(TAG, "notifyMirrorUIStart retry:" + needRetry);
        if (needRetry) {
            startMusicPlayer(playInfo, false);
        }
    }

    /**
     * For castType 1 with a UI state of 1, destroying the session is deferred by CHECK_INTERVAL_MS
     * through a message carrying the key; with any other state it is destroyed now. Other cast
     * types destroy it only when a controller is attached.
     */
    final void finishMusicController() {
        SinkLog.i(TAG, "finishMusicController");
        UISession session = UISession.getInstance();
        if (playInfo.castType == 1) {
            int state = session.getState();
            if (state == 1) {
                checkHandler();
                if (handler != null) {
                    SinkLog.i(TAG, "finishMusicController delay to finish");
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_FINISH_CONTROLLER;
                    msg.obj = playInfo.getKey();
                    handler.sendMessageDelayed(msg, CHECK_INTERVAL_MS);
                }
            } else {
                session.destroy();
            }
        } else if (musicController != null) {
            session.destroy();
        }
    }

    /**
     * 出错结果上报
     */
    private void reportFailure(String eventId) {
        // No error detail is sent for this path.
        onPlayFailed(eventId, null);
    }

    /**
     * 出错结果上报
     */
    private void onPlayFailed(String eventId, String errorInfo) {
        // Only the first failure in a session reports, toasts and stops.
        if (isErrorReported) {
            return;
        }
        isErrorReported = true;
        reportFailed(eventId, errorInfo);
        // The toast is suppressed when castType is 2 and extra is 1. Each of the two known event
        // ids picks its own message, and any other id shows no toast.
        if (playInfo.castType != 2 || playInfo.extra != 1) {
            if ("100103100".equalsIgnoreCase(eventId)) {
                ToastHelper.showToast(context, Resource.getString("music_play_error"), 1);
            } else if ("100103101".equals(eventId)) {
                ToastHelper.showToast(context, Resource.getString("KEY_music_loading_failed"), 1);
            }
        }
        // The UI is finished before stop3, since stop3 clears musicController and the singleton.
        finishMusicController();
        stop3(false, false);
    }

    /**
     * 出错结果上报
     */
    private void onPlayFailedWithCode(String eventId, int secondReport) {
        // Unlike onPlayFailed, this reports on every call. A secondReport of 1 only reports, while
        // any other value, such as the -1 used here, also toasts and stops.
        reportFailed(eventId, String.valueOf(secondReport));
        if (secondReport == 1) {
            return;
        }
        if (playInfo.castType != 2 || playInfo.extra != 1) {
            ToastHelper.showToast(context, Resource.getString("music_play_error"), 1);
        }
        finishMusicController();
        stop3(false, false);
    }


    /**
     * Marks the session as reported, which makes every later reportFailed call a no-op.
     */
    final void reportSuccess() {
        isReported = true;
        CastDataReport.reportAudioSuccess(playInfo);
    }

    private void reportPlayStopped() {
        CastDataReport.reportAudioEnd(playInfo);
    }

    @Override
    public boolean isPrepared() {
        return isPrepared;
    }

    @Override
    public boolean isCastControlActive() {
        return isCastControlStarted;
    }

    public OutParameters getPlayInfo() {
        return playInfo;
    }

    /**
     * Sent only when the feature flag is on and info is not null, and setPackage limits delivery
     * to this app's own package.
     */
    private void sendMediaStatusBroadcast(OutParameters info, String action) {
        if (Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE && info != null) {
            String pkgName = context.getPackageName();
            SinkLog.i(TAG, "sendMediaStatusChangedBroadcast mediaType:" + info.mimeType + " action:" + action);
            Intent intent = new Intent(action);
            intent.putExtra("pkgName", pkgName);
            intent.putExtra("mediaType", "music");
            intent.putExtra("mediaAlbumArtURI", info.mediaAlbumArtURI);
            intent.putExtra("mediaAlbum", info.mediaAlbum);
            intent.putExtra("mediaTitle", info.mediaTitle);
            intent.putExtra("mediaArtist", info.mediaArtist);
            intent.setPackage(pkgName);
            ActivityLauncher.sendBroadcast(context, intent);
        }
    }

    /**
     * Must be set before the stop so that dispatchStopStatus can map it.
     */
    public void setStopReason(int stopReason) {
        this.stopReason = stopReason;
    }

    public Object getMediaPlayer() {
        return player == null ? null : player.getMediaPlayer();
    }

    public void setProtocol(int protocol) {
        if (playInfo != null) {
            playInfo.protocol = protocol;
        }
    }

    /**
     * Queues a single tick TICK_INTERVAL_MS (60 000 ms) ahead, only for castType 2 with a live
     * handler and no tick already pending, so repeated calls do not stack ticks.
     */
    final void startTimeTick() {
        if (playInfo == null || playInfo.castType != 2
                || handler == null || handler.hasMessages(MSG_TIME_TICK)) {
            SinkLog.i(TAG, "startTimeTick ignore");
            return;
        }
        SinkLog.i(TAG, "startTimeTick");
        Message msg = handler.obtainMessage();
        msg.what = MSG_TIME_TICK;
        handler.sendMessageDelayed(msg, TICK_INTERVAL_MS);
    }

    /**
     * Failure reports are dropped once success has been reported for the session.
     */
    private void reportFailed(String eventId, String errorInfo) {
        if (isReported) {
            SinkLog.i(TAG, "reportFailed audio ignore, reason is reported success");
            return;
        }
        CastDataReport.reportAudioFailed(playInfo, eventId, errorInfo);
    }
}
