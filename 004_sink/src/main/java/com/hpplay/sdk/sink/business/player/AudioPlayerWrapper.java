/*
 * Plays pushed audio through a single shared LelinkPlayer. It also drives the music or mirror
 * controller UI and reports start, pause, stop and failure to the protocol status reporter and to
 * CastDataReporter. A start request sets up a fresh session state, schedules a delayed message and
 * loads asynchronously; setupPlayer then builds the player, wires its listeners and calls
 * prepareAsync under a play timeout. When a foreground UI is required, setup is deferred by
 * setting needRetry, and setMusicController or onMirrorUiStarted restart it.
 * SessionManager.maxDevices is used as the shared playback state (0 idle, 1 preparing, -1 prepare
 * failed, 3 playing, 4 paused). stopPlayer tears everything down and drops the singleton, so the
 * next getInstance builds a new wrapper.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.business.widget.ToastUtil;
import com.hpplay.sdk.sink.cloud.CastDataReporter;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.config.FeatureSupport;
import com.hpplay.sdk.sink.mirror.ding.DingEntrance;
import com.hpplay.sdk.sink.mirror.youme.YoumeEntrance;
import com.hpplay.sdk.sink.middleware.MiddlewareManager;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.HandlerManager;
import com.hpplay.sdk.sink.util.IntentSender;
import com.hpplay.sdk.sink.util.PlayTimeoutTask;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils2;

/**
 * Singleton wrapper whose handler, timeout task and listener objects all hold a reference back to
 * this instance, so they act on it until stopPlayer clears them.
 */
public class AudioPlayerWrapper extends BasePlayer {
    /**
     * Cleared by release() at the end of stopPlayer, so each stopped session leaves the next
     * caller a fresh wrapper with reset fields.
     */
    private static AudioPlayerWrapper instance;
    private final String tag = "AudioPlayerWrapper";
    OutParameters playInfo;
    /**
     * Reason code read by dispatchStopStatus to pick the middleware sub-command; reset to 0 on
     * every new start.
     */
    int stopReason;
    LelinkPlayer player;
    PlayTimeoutTask timeoutTask;
    MusicPlayController musicController;
    Runnable progressTask;
    Context context;

    private final int initialDelay = 1000;
    private final int retryInterval = 1000;
    private final int playTimeout = 60 * 1000;
    private final int controllerDelay = 2 * 1000;
    private final int musicStartDelay = 3 * 1000;
    private final int stateIdle = 1;
    private final int stateWaiting = 2;
    private final int stateRetry = 3;
    private final int finishDelay = 3 * 1000;

    private SessionManager store = SessionManager.getInstance();
    private ProtocolManager protocolManager;
    /**
     * Key of the current session, captured at start and used for every statusReporter call; empty
     * means no status is sent on stop.
     */
    private String key;
    /**
     * Makes stopPlayer run at most once per instance and also ends the pretend-playing state that
     * isPlaying reports while a retry is pending.
     */
    private boolean isStop = false;
    boolean started = false;
    private boolean startedByCast = false;
    private boolean paused = false;
    /**
     * Guards handleError so that several failure paths (listener errors, timeout, setup) report
     * and stop only once; it is reset after prepareAsync succeeds.
     */
    private boolean errorHandled = false;
    private boolean successReported = false;
    /**
     * Set when setup is postponed until a foreground UI exists; while true and not stopped,
     * isPlaying reports true so the session is treated as active.
     */
    private boolean needRetry = false;

    /**
     * Runs on the main looper, so delayed starts, retries and progress updates all run on the UI
     * thread; set to null by stopPlayer, which is why later uses check it.
     */
    Handler handler = new Handler(Looper.getMainLooper(), new AudioPlayerMessageCallback(this));

    private Runnable retryTask;

    /**
     * Lazily creates the shared instance; synchronized with release so a stop and a new lookup
     * cannot interleave.
     */
    public static synchronized AudioPlayerWrapper getInstance() {
        if (instance == null) {
            instance = new AudioPlayerWrapper();
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    /**
     * Builds the helper runnables once per instance; stopPlayer nulls them, and the instance is
     * discarded after that.
     */
    private AudioPlayerWrapper() {
        stopReason = 0;
        progressTask = new ProgressUpdater(this);
        timeoutTask = new TimeoutListener(this);
        retryTask = new RetryRunnable(this);
        context = SessionManager.getInstance().applicationContext;
        protocolManager = ProtocolManager.getInstance();
    }

    /**
     * A positive delay defers the start through message 2 carrying playInfo, handled by
     * AudioPlayerMessageCallback; otherwise it starts at once with mustStart true.
     */
    public void startPlayer(OutParameters playInfo, int delay) {
        SinkLog.i(tag, "startPlayer delay:" + delay);
        // Cancels any still-pending delayed start, so only the most recent request survives.
        handler.removeMessages(2);
        if (delay > 0) {
            handler.sendMessageDelayed(handler.obtainMessage(2, playInfo), delay);
        } else {
            startMusicPlayer(playInfo, true);
        }
    }

    /**
     * Resets all per-session flags before loading, because a retry reuses this method with the
     * same playInfo and must not carry over stop, pause or success state.
     */
    private void startMusicPlayer(final OutParameters playInfo, final boolean mustStart) {
        SinkLog.i(tag, "startMusicPlayer");
        this.playInfo = playInfo;
        isStop = false;
        started = false;
        startedByCast = false;
        paused = false;
        successReported = false;
        needRetry = false;
        stopReason = 0;
        key = playInfo.getKey();
        // Message 3 fires after musicStartDelay (3 s) with arg1 recording mustStart; any earlier
        // one is removed first, so repeated starts keep only one pending.
        Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = playInfo;
        msg.arg1 = mustStart ? 1 : 0;
        handler.removeMessages(3);
        handler.sendMessageDelayed(msg, musicStartDelay);
        // The asynchronous load receives the same playInfo and mustStart flag and is expected to
        // continue into setupPlayer.
        SinkUtils2.execute(context, new LoadCallback(this, playInfo, mustStart));
    }

    /**
     * canStartForeground true means the caller may still wait for a foreground UI, so failures and
     * foreground requirements lead to a retry instead of an error.
     */
    private void setupPlayer(OutParameters playInfo, final boolean canStartForeground) {
        player = new LelinkPlayer(context, playInfo);
        if (playInfo != null && player != null) {
            // For castType 2, the mirror plugin id picks the renderer: 1 goes to YoumeEntrance, 2
            // to DingEntrance, and any other value attaches none.
            if (playInfo.castType == 2) {
                if (playInfo.plugin == 1) {
                    YoumeEntrance.getInstance().startRender((MirrorPlayer) player.getMediaPlayer(), playInfo);
                } else if (playInfo.plugin == 2) {
                    DingEntrance.getInstance().startRender((MirrorPlayer) player.getMediaPlayer(), playInfo);
                }
            }
        }
        // Registers this wrapper under the session key before any early return, so the protocol
        // layer can find it even while a retry is pending.
        protocolManager.playerMap.put(this.playInfo.getKey(), this);
        // castType 2 waits only when isAudioPlayWaitActivity holds, other cast types when
        // isMusicPlayDelay holds; either way needRetry is set and no data source is set yet.
        if (playInfo != null
                && playInfo.castType == 2) {
            if (canStartForeground && FeatureSupport.isAudioPlayWaitActivity(context)) {
                SinkLog.w(tag, "startPlayer later, must play audio foreground ");
                needRetry = true;
                return;
            }
        } else if (canStartForeground && Feature.isMusicPlayDelay(context)) {
            SinkLog.w(tag, "startPlayer later, must play music foreground 2");
            needRetry = true;
            return;
        }
        // If setDataSource throws on a first attempt, the player is dropped for a retry; on a
        // retry attempt the error is final, with code 100103100 for castType 1 and 100102100
        // otherwise.
        try {
            player.setDataSource(playInfo);
        } catch (Exception e) {
            SinkLog.w(tag, e);
            if (canStartForeground) {
                needRetry = true;
                player = null;
                SinkLog.i(tag, "startPlayer setDataSource failed, need retry later");
                return;
            }
            if (playInfo != null
                    && playInfo.castType == 1) {
                handleError("100103100");
            } else {
                handleErrorWithCode("100102100", -1);
            }
            return;
        }
        // Marks the state idle before wiring listeners; after prepareAsync returns it becomes 1,
        // or -1 if prepareAsync throws.
        SessionManager.getInstance().maxDevices = 0;
        player.setOnPreparedListener(new PreparedListener(this));
        player.setOnErrorListener(new ErrorListener(this));
        player.setOnCompletionListener(new CompletionListener2(this, playInfo));
        player.setOnSeekCompleteListener(new SeekCompleteListener2(this));
        player.setOnInfoListener(new AudioPlayerInfoListener(this));
        try {
            player.prepareAsync();
            SessionManager.getInstance().maxDevices = 1;
        } catch (Exception e) {
            SinkLog.w(tag, e);
            SessionManager.getInstance().maxDevices = -1;
            if (playInfo != null
                    && playInfo.castType == 1) {
                handleError("100103100");
            } else {
                handleErrorWithCode("100102100", -1);
            }
            return;
        }
        // Re-arms error handling and starts the 60 s play timeout; timeoutTask fires only if no
        // later call removes TASK_PLAY_TIMEOUT first.
        errorHandled = false;
        //播放超时监听
        HandlerManager.getInstance().removeTask(HandlerManager.TASK_PLAY_TIMEOUT);
        HandlerManager.getInstance().postTask(HandlerManager.TASK_PLAY_TIMEOUT, playTimeout, timeoutTask);
    }

    /**
     * Resumes a loaded session on a cast-side start command only when a session exists, it is not
     * castType 2 and the keys match; any other case is just logged.
     */
    public void startByCastControl(OutParameters playInfo) {
        if (this.playInfo == null) {
            SinkLog.i(tag, "startByCastControl ignore");
            return;
        }
        if (playInfo == null) {
            SinkLog.i(tag, "startByCastControl playInfo is null");
            return;
        }
        if (this.playInfo.castType == 2) {
            SinkLog.i(tag, "startByCastControl ignore,already started");
            return;
        }
        if (TextUtils.equals(playInfo.getKey(), this.playInfo.getKey())) {
            resumeFromCastControl();
        } else {
            SinkLog.i(tag, "startByCastControl key not equals key1:" + playInfo.getKey() + " key2:" + this.playInfo.getKey());
        }
    }

    /**
     * Applies a pending start position, starts playback and syncs the reporter and controller
     * mode; runs only after the player has reported a duration.
     */
    final void resumeFromCastControl() {
        SinkLog.i(tag, "startByCastControl");
        startedByCast = true;
        int duration = getDuration();
        // A position below 1 is a fraction of the duration, otherwise an absolute offset in
        // getDuration units; e.g. duration 200000 and position 0.25 seek to 50000, while position
        // 30000 seeks to 30000. It is zeroed so it is applied once, and offsets at or past the end
        // are skipped.
        if (playInfo.position != 0.0 && duration > 0) {
            SinkLog.i(tag, "seek to: " + playInfo.position);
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
                SinkLog.w(tag, "invalid position,bigger than duration");
            }
        }
        // start() is still called when no seek happens, so a position of 0 simply plays from the
        // current point.
        start();
        if (protocolManager.statusReporter != null) {
            protocolManager.statusReporter.updateVolume(playInfo.getKey());
            if (!playInfo.isAD && playInfo.castType == 1) {
                protocolManager.statusReporter.setDuration(playInfo.getKey(), getDuration());
            }
        }
        // castType 1 puts the controller in mode 3; other cast types get its default mode.
        if (musicController != null && playInfo != null) {
            if (playInfo.castType == 1) {
                musicController.setControlMode(3);
            } else {
                musicController.setDefaultControlMode();
            }
        }
    }

    /**
     * Merges metadata updates into the live session only when the session IDs match.
     */
    public void updateMediaAssets(OutParameters playInfo) {
        SinkLog.i(tag, "updateLelinkFPMediaAssets playInfo: " + playInfo);
        if (this.playInfo == null) {
            SinkLog.i(tag, "updateLelinkFPMediaAssets ignore, mPlayInfo is null");
            return;
        }
        if (!TextUtils.equals(this.playInfo.sessionID, playInfo.sessionID)) {
            SinkLog.i(tag, "updateLelinkFPMediaAssets sessionId not equals,ignore");
            return;
        }
        // Update type 303 replaces only the album-art URI, and may set it to null; any other type
        // copies album, title and artist one at a time, skipping empty values so existing text is
        // kept.
        switch (playInfo.what) {
            case 303:
                this.playInfo.mediaAlbumArtURI = playInfo.mediaAlbumArtURI;
                break;
            default:
                String album = playInfo.mediaAlbum;
                if (!TextUtils.isEmpty(album)) {
                    this.playInfo.mediaAlbum = album;
                }
                String mediaTitle = playInfo.mediaTitle;
                if (!TextUtils.isEmpty(mediaTitle)) {
                    this.playInfo.mediaTitle = mediaTitle;
                }
                String artist = playInfo.mediaArtist;
                if (!TextUtils.isEmpty(artist)) {
                    this.playInfo.mediaArtist = artist;
                }
        }
        // The controller and the broadcast both receive the incoming update object, not the merged
        // playInfo.
        if (musicController != null) {
            musicController.updateMediaInfo(playInfo);
            sendMediaStatusBroadcast(playInfo, "com.keylab.speech.MEDIA_PUSH");
        }
    }

    /**
     * Runs its teardown at most once: handler callbacks, player, status, reports, session and
     * controller, then drops the singleton; synchronized so concurrent stop paths cannot
     * interleave.
     */
    @Override
    public synchronized void stopPlayer(boolean complete, boolean forceStopConnect) {
        SinkLog.i(tag, "stopMusicPlayer isStop: " + isStop + "  " + this);
        if (isStop) {
            return;
        }
        // With no session and no playing player there is nothing to tear down, and isStop stays
        // false.
        if (playInfo == null && (player == null || !player.isPlaying())) {
            SinkLog.w(tag, "stopPlayer null playInfo");
            return;
        }
        SessionManager.getInstance().maxDevices = 0;
        isStop = true;
        needRetry = false;
        //播放超时停止
        HandlerManager.getInstance().removeTask(HandlerManager.TASK_PLAY_TIMEOUT);
        timeoutTask = null;
        // Removes the progress and retry callbacks before nulling the handler, because otherwise a
        // queued runnable could touch the released player.
        if (handler != null) {
            handler.removeCallbacks(progressTask);
            progressTask = null;
            handler.removeCallbacks(retryTask);
            retryTask = null;
            handler = null;
        }
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        SinkLog.i(tag, "stopPlayer status callback TYPE_STOP audio");
        dispatchStopStatus(complete, forceStopConnect);
        reportStop();
        // The session is removed and the singleton dropped last, after status has been dispatched
        // with playInfo still set.
        CreateUtils.removeSession(playInfo);
        musicController = null;
        AudioPlayerWrapper.release();
        ServerTaskManager.getInstance().updatePlayState();
    }

    /**
     * Maps stopReason to a middleware sub-command: 1 to 102, 3 to 109, 4 to 108, 7 to 104, 8 to
     * 106. Any other reason, including 0, sends no reason notification, but the reporter stop and
     * onPlayerStop are still sent.
     */
    private void dispatchStopStatus(boolean complete, boolean forceStopConnect) {
        int subCmd = -1;
        switch (stopReason) {
            case 1:
                subCmd = 102;
                SinkLog.i(tag, "release StopReason: STOP_USEREXIT");
                break;
            case 3:
                subCmd = 109;
                SinkLog.i(tag, "release StopReason: STOP_BY_PLAYER_COMPLETE");
                break;
            case 4:
                subCmd = 108;
                SinkLog.i(tag, "release StopReason: STOP_BY_PLAYER_ERROR");
                break;
            case 7:
                subCmd = 104;
                SinkLog.i(tag, "release StopReason: STOP_BY_SERVER");
                break;
            case 8:
                subCmd = 106;
                SinkLog.i(tag, "release StopReason: STOP_BY_BACKKEY_IN_AD");
                break;
        }
        SinkLog.i(tag, "dispatchStopStatus: " + subCmd);
        if (subCmd != -1 && playInfo != null) {
            MiddlewareManager.getInstance().notifyStopReason(playInfo.sessionID, subCmd);
            MiddlewareManager.getInstance().notifyCastStop(playInfo.sessionID, -1);
        }
        sendStopStatus(complete, forceStopConnect);
        MiddlewareManager.getInstance().onPlayerStop(playInfo);
    }

    public synchronized void stopByUser() {
        SinkLog.i(tag, "stopPlayer");
        stopPlayer(false, false);
    }

    private synchronized void sendStopStatus(boolean complete, boolean forceStopConnect) {
        SinkLog.i(tag, "sendStop complete: " + complete + "  forceStopConnect: " + forceStopConnect);
        // complete picks the reporter's complete call over stop; forceStopConnect is passed only
        // to stop.
        if (!TextUtils.isEmpty(key) && protocolManager.statusReporter != null) {
            if (complete) {
                protocolManager.statusReporter.complete(key);
            } else {
                protocolManager.statusReporter.stop(key, forceStopConnect);
            }
        }
    }

    /**
     * Also returns true while a deferred start is pending, and treats an exception from the player
     * as not playing.
     */
    @Override
    public boolean isPlaying() {
        if (needRetry && !isStop) {
            SinkLog.i(tag, "isPlaying, need retry is waiting now");
            return true;
        } else {
            try {
                if (player != null && player.isPlaying()) {
                    return true;
                }
            } catch (Exception e) {
                SinkLog.w(tag, e);
            }
        }
        return false;

    }

    /**
     * Accepts any state except -1, 0 and 1, so pause and start act only after the state has moved
     * past preparation.
     */
    protected boolean isStateValid() {
        return player != null
                && SessionManager.getInstance().maxDevices != -1
                && SessionManager.getInstance().maxDevices != 0
                && SessionManager.getInstance().maxDevices != 1;
    }

    /**
     * Records the pause request even when it cannot be applied, then pauses only a prepared player
     * that is playing and switches the state to 4.
     */
    @Override
    public boolean pause() {
        SinkLog.i(tag, "pause " + SessionManager.getInstance().maxDevices + "/" + isPlaying());
        paused = true;
        if (player == null
                || !isStateValid()
                || !isPlaying()) {
            return false;
        }
        if (protocolManager.statusReporter != null) {
            protocolManager.statusReporter.pause(key);
        }
        if (player != null) {
            player.pause();
        }
        // Progress updates stop while paused; start posts them again.
        SessionManager.getInstance().maxDevices = 4;
        if (handler != null) {
            handler.removeCallbacks(progressTask);
        }
        ServerTaskManager.getInstance().updatePlayState();
        return true;
    }

    @Override
    public void seekTo(int position) {
        SinkLog.i(tag, "seekTo position: " + position);
        if (player != null) {
            player.seekTo(position);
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

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * Posts the progress task first, even if the start is then ignored. A player that is not
     * prepared or is already in state 3 is left alone.
     */
    @Override
    public boolean start() {
        SinkLog.i(tag, "start " + SessionManager.getInstance().maxDevices);
        if (handler != null && progressTask != null) {
            handler.post(progressTask);
        }
        if (player == null
                || !isStateValid()
                || SessionManager.getInstance().maxDevices == 3) {
            SinkLog.i(tag, "start ignore, player: " + player + " state:" + SessionManager.getInstance().maxDevices);
            paused = false;
            return false;
        }
        player.start();
        // The condition is always true here because isStateValid already excludes 0, so any
        // accepted start is reported.
        if (SessionManager.getInstance().maxDevices != 0 &&
                protocolManager.statusReporter != null) {
            protocolManager.statusReporter.start(key);
        }
        SessionManager.getInstance().maxDevices = 3;
        ServerTaskManager.getInstance().updatePlayState();
        // Starting while an agreement dialog is visible pauses at once, so playback cannot run
        // behind the dialog.
        pauseForAgreement();
        return true;
    }

    private void pauseForAgreement() {
        BusinessEntity entity = BusinessManager.getInstance().getCurrentEntity();
        if (entity != null && entity.isAgreementShow()) {
            SinkLog.i(tag, "agreementPausePlayer pause");
            pause();
        }
    }

    @Override
    public boolean stop() {
        SinkLog.i(tag, "stop");
        stopByUser();
        paused = false;
        return true;
    }

    @Override
    public int getDuration() {
        if (player != null) {
            return player.getDuration();
        } else {
            SinkLog.w(tag, "getDuration invalid MusicPlayer");
            return 0;
        }
    }

    @Override
    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    /**
     * The controller is the foreground UI a deferred start waits for; when needRetry is set it
     * restarts setup with mustStart false, either after controllerDelay (2 s) or at once,
     * depending on Feature.shouldDelayRetry.
     */
    @Override
    public void setMusicController(MusicPlayController musicController) {
        SinkLog.i(tag, "setMusicController retry: " + needRetry);
        this.musicController = musicController;
        if (!needRetry) {
            return;
        }
        if (Feature.shouldDelayRetry()) {
            if (handler == null) {
                SinkLog.w(tag, "setMusicController start player ignore, invalid handler");
                return;
            }
            handler.postDelayed(retryTask, controllerDelay);
        } else {
            startMusicPlayer(playInfo, false);
        }
    }

    /**
     * 镜像UI启动回调
     */
    public void onMirrorUiStarted() {
        // Mirror-side counterpart of setMusicController, restarting a deferred setup with
        // mustStart false as soon as the mirror UI is up.
        SinkLog.i(tag, "notifyMirrorUIStart retry:" + needRetry);
        if (needRetry) {
            startMusicPlayer(playInfo, false);
        }
    }

    /**
     * Closes the music UI after playback ends or fails: castType 1 in start mode 1 defers it
     * through message 1 carrying the key after 1 s, and other castType 1 cases close it at once.
     * Other cast types close it only when a controller is attached.
     */
    final void finishMusicController() {
        SinkLog.i(tag, "finishMusicController");
        BusinessManager bm = BusinessManager.getInstance();
        if (playInfo.castType == 1) {
            if (bm.getStartMode() == 1) {
                if (handler != null) {
                    SinkLog.i(tag, "finishMusicController delay to finish");
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = playInfo.getKey();
                    handler.sendMessageDelayed(msg, 1000L);
                }
            } else {
                bm.finishMusicPlayer();
            }
        } else {
            if (musicController != null) {
                bm.finishMusicPlayer();
            }
        }
    }

    /**
     * Single-shot error path: reports the failure, shows a toast unless it is a castType 2 session
     * with extra 1, then closes the UI and stops.
     */
    private void handleError(String errorCode) {
        if (errorHandled) {
            return;
        }
        errorHandled = true;
        reportFailed(errorCode);
        // Only codes 100103100 and 100103101 have a message; other codes stop without a toast.
        if (playInfo.castType != 2 || playInfo.extra != 1) {
            if ("100103100".equalsIgnoreCase(errorCode)) {
                ToastUtil.showToast(context, Resource.getString("music_play_error"), Toast.LENGTH_LONG);
            } else if ("100103101".equals(errorCode)) {
                ToastUtil.showToast(context, Resource.getString("KEY_music_loading_failed"), Toast.LENGTH_LONG);
            }
        }
        finishMusicController();
        stopPlayer(false, false);
    }

    /**
     * Unlike handleError, this has no errorHandled guard, and reason 1 only reports the failure
     * without closing the UI or stopping.
     */
    private void handleErrorWithCode(String errorCode, int reason) {
        reportFailed(errorCode);
        if (reason == 1) {
            return;
        } else {
            if (playInfo.castType != 2 || playInfo.extra != 1) {
                ToastUtil.showToast(context, Resource.getString("music_play_error"), Toast.LENGTH_LONG);
            }
        }
        finishMusicController();
        stopPlayer(false, false);
    }

    final void reportSuccess() {
        successReported = true;
        CastDataReporter.reportAudioSuccess(playInfo);
    }

    /**
     * Once success has been reported, a later failure is not sent, so a session is never counted
     * as both.
     */
    private void reportFailed(String errorCode) {
        if (successReported) {
            SinkLog.i(tag, "reportFailed audio ignore, reason is reported success");
        } else {
            CastDataReporter.reportAudioFailed(playInfo, errorCode);
        }
    }

    private void reportStop() {
        CastDataReporter.reportAudioEnd(playInfo);
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public boolean isStartedByCast() {
        return startedByCast;
    }

    public OutParameters getPlayInfo() {
        return playInfo;
    }

    /**
     * 发送播放广播
     */
    private void sendMediaStatusBroadcast(OutParameters playInfo, String action) {
        // Does nothing unless the feature flag is on; setPackage limits delivery to receivers
        // inside this app's own package.
        if (Feature.mediaBroadcastEnabled) {
            if (playInfo == null) {
                return;
            }
            String pkgName = context.getPackageName();
            SinkLog.i(tag, "sendMediaStatusChangedBroadcast mediaType:" + playInfo.mimeType
                    + " action:" + action);
            Intent intent = new Intent(action);
            intent.putExtra("pkgName", pkgName);
            intent.putExtra("mediaType", "music");
            intent.putExtra("mediaAlbumArtURI", playInfo.mediaAlbumArtURI);
            intent.putExtra("mediaAlbum", playInfo.mediaAlbum);
            intent.putExtra("mediaTitle", playInfo.mediaTitle);
            intent.putExtra("mediaArtist", playInfo.mediaArtist);
            intent.setPackage(pkgName);
            IntentSender.sendBroadcast(context, intent);
        }
    }

    /**
     * Must be set before stopPlayer for dispatchStopStatus to report the matching sub-command.
     */
    public void setStopReason(int reason) {
        stopReason = reason;
    }

    public Object getMediaPlayer() {
        return player == null ? null : player.getMediaPlayer();
    }

    /**
     * Ignored when no session is loaded.
     */
    public void setProtocol(int protocol) {
        if (this.playInfo != null) {
            this.playInfo.protocol = protocol;
        }
    }
}
