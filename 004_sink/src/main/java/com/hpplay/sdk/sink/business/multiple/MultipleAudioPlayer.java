/*
 * Plays one cast audio session through a LelinkPlayer and registers itself in the protocol
 * manager's player map under the session key. startMusicPlayer resets the per-session flags and
 * may defer the real start, marking retryPending, until setMusicController or notifyMirrorUIStart
 * runs again with retries off. It then sets the data source, attaches listeners, prepares
 * asynchronously and posts a 60-second timeout. Playback state lives in SessionManager's shared
 * maxDevices field (0 before listeners, 1 after prepareAsync, -1 on prepare failure, 3 after
 * start, 4 after pause), which start, pause and isPlayerReady read. stopMusicPlayer tears
 * everything down once, nulling the handler and scheduler, which the next start rebuilds.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.player.BasePlayer;
import com.hpplay.sdk.sink.business.widget.ToastUtil;
import com.hpplay.sdk.sink.cloud.CastDataReporter;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.config.FeatureSupport;
import com.hpplay.sdk.sink.middleware.MiddlewareManager;
import com.hpplay.sdk.sink.middleware.reporter.MediaStateReporter;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.HandlerManager;
import com.hpplay.sdk.sink.util.PlayTimeoutTask;
import com.hpplay.sdk.sink.util.Resource;

public class MultipleAudioPlayer extends BasePlayer {
    private final String tag = "MultipleAudioPlayer";
    /**
     * Delay before the deferred finish message that finishMusicController posts while mirroring is
     * active.
     */
    private final int retryDelayMs = 1000;

    private final int checkIntervalMs = 1000;
    /**
     * Timeout posted after prepareAsync succeeds; it is removed again when the player stops.
     */
    private final int playTimeoutMs = 60 * 1000;
    /**
     * Delay before the deferred start in setMusicController when Feature.needsDelayedRetry is
     * true.
     */
    private final int startDelayMs = 2000;
    private final int seekDelayMs = 2000;

    private final int maxRetries = 1;

    Context context;
    OutParameters playInfo;
    private ProtocolManager protocolManager;
    ILelinkPlayer player;

    HandlerManager taskScheduler = HandlerManager.getInstance();

    private SessionManager playerStore = SessionManager.getInstance();
    /**
     * Makes stopMusicPlayer run its teardown once; startMusicPlayer sets it back to false.
     */
    private boolean stopped = false;

    boolean completed = false;
    private boolean castStarted = false;

    private boolean pausedByUser = false;

    private boolean errorReported = false;
    private boolean reportedSuccess = false;
    /**
     * Set when the first start attempt is deferred or its setDataSource throws; isPlaying then
     * reports true, and setMusicController or notifyMirrorUIStart retry the start.
     */
    private boolean retryPending = false;
    private String sessionKey;
    /**
     * Main-looper handler; finishMusicController sends it message what=1 carrying the session key.
     */
    Handler handler = new Handler(Looper.getMainLooper(), new AudioMessageHandler(this));

    MusicPlayController musicController;

    /**
     * Static, so the last volume set by any instance is shared by all of them.
     */
    private static float volume = 1.0f;

    /**
     * Reset to 0 on each start; stopMusicPlayer updates the middleware state only when this is 3
     * or 4.
     */
    int playStatus = 0;
    private Runnable progressTask = new AudioProgressUpdater(this);
    PlayTimeoutTask timeoutTask = new AudioTimeoutListener(this);
    private Runnable startTask = new RetryRunnable(this);

    public MultipleAudioPlayer(Context context) {
        this.context = context;
        protocolManager = ProtocolManager.getInstance();
    }

    /**
     * First attempt, so deferral or a failed setDataSource leads to a later retry instead of an
     * error report.
     */
    public void startPlayer(OutParameters params) {
        startMusicPlayer(params, true);
    }

    private void startMusicPlayer(OutParameters params, boolean retryOnFailed) {
        SinkLog.i(tag, "startMusicPlayer");
        playInfo = params;
        stopped = false;
        // stopMusicPlayer nulls the scheduler, handler and tasks; they are rebuilt here so a
        // restarted instance can post the timeout and progress tasks again.
        if (taskScheduler == null) {
            taskScheduler = HandlerManager.getInstance();
            timeoutTask = new AudioTimeoutListener(this);
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper(), new AudioMessageHandler(this));
            progressTask = new AudioProgressUpdater(this);
            startTask = new RetryRunnable(this);
        }
        completed = false;
        castStarted = false;
        pausedByUser = false;
        reportedSuccess = false;
        retryPending = false;
        playStatus = 0;
        sessionKey = params.getKey();
        params.playerChoice = 2;
        player = new LelinkPlayer(context, params);
        // Registered before any early return, so even a deferred start can be found by key.
        protocolManager.playerMap.put(playInfo.getKey(), this);
        // On the first attempt, cast type 2 defers on isAudioPlayWaitActivity and other types on
        // isMusicPlayDelay. The player object exists, but it has no data source until the retry.
        if (params.castType == 2) {
            if (retryOnFailed && FeatureSupport.isAudioPlayWaitActivity(context)) {
                SinkLog.w(tag, "startPlayer later, " + playerStore.getSenderName() + " must play audio foreground ");
                retryPending = true;
                return;
            }
        } else if (retryOnFailed && Feature.isMusicPlayDelay(context)) {
            SinkLog.w(tag, "startPlayer later, " + playerStore.getSenderName() + " must play music foreground ");
            retryPending = true;
            return;
        }

        //开始设置数据源
        try {
            player.setDataSource(params);
        } catch (Exception e) {
            SinkLog.w(tag, e);
            // A first-attempt failure drops the player and waits for a retry; a failure on the
            // retry reports error 100102100, which also stops the player.
            if (retryOnFailed) {
                retryPending = true;
                player = null;
                SinkLog.i(tag, "startPlayer setDataSource failed, need retry later");
                return;
            }
            reportError("100102100");
            return;
        }

        // Marks the player as not ready while the listeners are attached and preparation has not
        // started.
        SessionManager.getInstance().maxDevices = 0;
        player.setOnPreparedListener(new PreparedListener(this));
        player.setOnErrorListener(new ErrorListener(this));
        player.setOnCompletionListener(new CompletionListener(this, params));
        player.setOnSeekCompleteListener(new SeekCompleteListener(this));
        player.setOnInfoListener(new InfoListener(this));

        try {
            //开始播放器解析
            player.prepareAsync();
            SessionManager.getInstance().maxDevices = 1;
        } catch (Exception exception) {
            SinkLog.w(tag, exception);
            SessionManager.getInstance().maxDevices = -1;
            reportError("100102100");
            return;
        }


        // The error guard is cleared only after prepare starts without throwing. The old timeout
        // is removed first so that only one is pending.
        errorReported = false;
        taskScheduler.removeTask(HandlerManager.KEY_PLAY_TIMEOUT);
        taskScheduler.postTask(HandlerManager.KEY_PLAY_TIMEOUT, playTimeoutMs, timeoutTask);
    }

    /**
     * Starts playback on a cast-control request only for the current session. It is ignored with
     * no session, null params, cast type 2 (already started) or a different key.
     */
    public void onCastControl(OutParameters params) {
        if (playInfo == null) {
            SinkLog.i(tag, "startByCastControl mPlayerInfo is null");
            return;
        }
        if (params == null) {
            SinkLog.i(tag, "startByCastControl playInfo is null");
            return;
        }
        if (playInfo.castType == 2) {
            SinkLog.i(tag, "startByCastControl ignore,already started");
            return;
        }
        if (!TextUtils.equals(params.getKey(), playInfo.getKey())) {
            SinkLog.i(tag, "startByCastControl key not equals key1:"
                    + params.getKey() + " key2:" + playInfo.getKey());
            return;
        }
        startOnCastControl();
    }

    /**
     * A position below 1 is a fraction of the duration, for example 0.25 of 200000 ms seeks to
     * 50000. A larger value is milliseconds, so 30000 seeks to 30000. The position is cleared so
     * the seek happens once, and a target at or past the duration is skipped.
     */
    final void startOnCastControl() {
        SinkLog.i(tag, "startByCastControl");
        castStarted = true;
        int duration = getDuration();
        //跳转到指定进度
        if (playInfo.position != 0 && duration > 0) {
            SinkLog.i(tag, "seek to: " + playInfo.position);
            int seekTo;
            if (playInfo.position < 1) {
                seekTo = (int) (getDuration() * playInfo.position);
            } else {
                seekTo = (int) playInfo.position;
            }
            playInfo.position = 0;
            if (seekTo < duration) {
                player.seekTo(seekTo);
            } else {
                SinkLog.w(tag, "invalid position,bigger than duration");
            }
        }
        //播放
        start();
        //更新音量
        if (protocolManager.statusCallback != null) {
            protocolManager.statusCallback.updateVolume(playInfo.getKey());
            // Duration is pushed only for non-ad sessions of cast type 1.
            if (!playInfo.isAD && (playInfo.castType == 1)) {
                protocolManager.statusCallback.setDuration(playInfo.getKey(), getDuration());
            }
        }
        if (musicController != null && playInfo != null && playInfo.castType == 1) {
            musicController.updatePlayState(3);
        }
    }

    /**
     * Applies metadata updates only when the session ID matches. What 303 replaces the album art
     * URI as given. Any other value copies only the non-empty album, title and artist, so blank
     * fields never erase existing ones. The params are forwarded to the controller in both cases.
     */
    public void updateMediaAssets(OutParameters params) {
        SinkLog.i(tag, "updateLelinkFPMediaAssets playInfo: " + params);
        if (playInfo == null) {
            SinkLog.i(tag, "updateLelinkFPMediaAssets ignore, mPlayInfo is null");
            return;
        }
        if (!TextUtils.equals(playInfo.sessionID, params.sessionID)) {
            SinkLog.i(tag, "updateLelinkFPMediaAssets sessionId not equals,ignore");
            return;
        }
        switch (params.what) {
            case 303:
                playInfo.mediaAlbumArtURI = params.mediaAlbumArtURI;
                break;
            default:
                String mediaAlbum = params.mediaAlbum;
                if (!TextUtils.isEmpty(mediaAlbum)) {
                    playInfo.mediaAlbum = mediaAlbum;
                }
                String mediaTitle = params.mediaTitle;
                if (!TextUtils.isEmpty(mediaTitle)) {
                    playInfo.mediaTitle = mediaTitle;
                }
                String mediaArtist = params.mediaArtist;
                if (!TextUtils.isEmpty(mediaArtist)) {
                    playInfo.mediaArtist = mediaArtist;
                }
                break;
        }
        if (musicController != null) {
            musicController.updateMediaAssets(params);
        }
    }

    @Override
    public synchronized void stopMusicPlayer(boolean complete, boolean forceStop) {
        SinkLog.i(tag, "stopMusicPlayer isStop: " + stopped);
        if (!stopped) {
            SessionManager.getInstance().maxDevices = 0;
            stopped = true;
            retryPending = false;
            taskScheduler.removeTask(HandlerManager.KEY_PLAY_TIMEOUT);
            timeoutTask = null;
            taskScheduler = null;
            if (handler != null) {
                handler.removeCallbacks(progressTask);
                progressTask = null;
                handler.removeCallbacks(startTask);
                startTask = null;
                handler = null;
            }
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            sendStopStatus(complete, forceStop);

            if (playInfo == null) {
                SinkLog.w(tag, "stopPlayer null playInfo");
                return;
            } else {
                SinkLog.i(tag, "stopPlayer status callback TYPE_STOP audio");
                if (playStatus == 4 || playStatus == 3) {
                    // Only a started (3) or paused (4) session gets state 1 and progress -1 sent
                    // to the middleware.
                    MiddlewareManager.getInstance().updateState(playInfo.sessionID, 1);
                    MiddlewareManager.getInstance().updateProgress(playInfo.sessionID, -1);
                }
                MiddlewareManager.getInstance().onPlayerStop(playInfo);
                MediaStateReporter.getInstance().stop(playInfo.getKey());
                reportStopped();
                CreateUtils.removeSession(playInfo);
                musicController = null;
                AudioPlayerWrapper.release();
            }
        }
    }

    public synchronized void stopPlayer() {
        SinkLog.i(tag, "stopPlayer");
        stopMusicPlayer(false, false);
    }

    /**
     * Sends complete when the session finished, otherwise stop with the force flag. It sends
     * nothing without a session key or a status callback.
     */
    private synchronized void sendStopStatus(boolean complete, boolean forceStopConnect) {
        SinkLog.i(tag, "sendStop complete: " + complete + "  forceStopConnect: " + forceStopConnect);
        if (!TextUtils.isEmpty(sessionKey) && protocolManager.statusCallback != null) {
            if (complete) {
                protocolManager.statusCallback.complete(sessionKey);
            } else {
                protocolManager.statusCallback.stop(sessionKey, forceStopConnect);
            }
        }
    }

    @Override
    public boolean isPlaying() {
        // A pending retry counts as playing until the player is stopped
        if (retryPending && !stopped) {
            SinkLog.i(tag, "isPlaying, need retry is waiting now");
            return true;
        }
        // An exception from the player is logged and treated as not playing.
        try {
            return player != null && player.isPlaying();
        } catch (Exception e) {
            SinkLog.w(tag, e);
        }
        return false;
    }

    /**
     * Ready means a player exists and maxDevices is outside -1, 0 and 1. A player that is only
     * created, still preparing or failed is not ready, while the 3 and 4 set by start and pause
     * count as ready.
     */
    protected boolean isPlayerReady() {
        return player != null &&
                (SessionManager.getInstance().maxDevices != -1 &&
                        SessionManager.getInstance().maxDevices != 0 &&
                        SessionManager.getInstance().maxDevices != 1);
    }

    @Override
    public boolean pause() {
        SinkLog.i(tag, "pause");
        // Set even when the pause is ignored below.
        pausedByUser = true;
        if (player != null && isPlayerReady()) {
            if (protocolManager.statusCallback != null) {
                protocolManager.statusCallback.pause(sessionKey);
            }
            player.pause();
            // 4 marks the paused state; start() accepts it because only 3 blocks a start.
            SessionManager.getInstance().maxDevices = 4;
            if (handler != null) {
                handler.removeCallbacks(progressTask);
                progressTask = null;
            }
            MediaStateReporter.getInstance().pause(playInfo.getKey());
            return true;
        }
        return false;
    }

    @Override
    public void seekTo(int position) {
        SinkLog.i(tag, "seekTo position: " + position);
        if (player != null) {
            player.seekTo(position);
            MediaStateReporter.getInstance().seekTo(playInfo.getKey(), position);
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

    @Override
    public boolean start() {
        SinkLog.i(tag, "start");
        // Ignored with no player, when not ready, or when already started (3). The user-pause flag
        // is cleared on this ignored path.
        if (player == null || !isPlayerReady() || SessionManager.getInstance().maxDevices == 3) {
            SinkLog.i(tag, "start ignore, player: " + player + " state:" + SessionManager.getInstance().maxDevices);
            pausedByUser = false;
            return false;
        }
        player.start();
        if (SessionManager.getInstance().maxDevices != 0 && protocolManager.statusCallback != null) {
            protocolManager.statusCallback.start(sessionKey);
        }
        // 3 marks the started state, so a second start call is ignored until a pause.
        SessionManager.getInstance().maxDevices = 3;
        if (handler != null) {
            handler.post(progressTask);
            progressTask = null;
        }
        MediaStateReporter.getInstance().start(playInfo.getKey());
        return true;
    }

    @Override
    public boolean stop() {
        SinkLog.i(tag, "stop");
        // Stops with the plain stop status: not complete and not forced.
        stopPlayer();
        pausedByUser = false;
        return true;
    }

    @Override
    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    /**
     * When a start was deferred, the retry runs either after startDelayMs through the handler or
     * at once. Both paths use retries off, so a second failure reports an error. With the handler
     * already cleared by a stop, the delayed retry is skipped.
     */
    @Override
    public void setMusicController(MusicPlayController controller) {
        SinkLog.i(tag, "setMusicController retry: " + retryPending);
        this.musicController = controller;
        if (retryPending) {
            if (Feature.needsDelayedRetry()) {
                if (handler == null) {
                    SinkLog.w(tag, "setMusicController start player ignore, invalid handler");
                } else {
                    handler.postDelayed(startTask, startDelayMs);
                }
            } else {
                startMusicPlayer(playInfo, false);
            }
            return;
        }
    }

    /**
     * Retries a deferred start at once, with retries off.
     */
    public void notifyMirrorUIStart() {
        SinkLog.i(tag, "notifyMirrorUIStart retry:" + retryPending);
        if (retryPending) {
            startMusicPlayer(playInfo, false);
        }
    }

    /**
     * For cast type 1 while mirror state is 1, finishing is deferred by a message sent after
     * retryDelayMs; without a handler nothing happens. Otherwise the controller is finished
     * directly. Other cast types finish only when a controller has been set.
     */
    final void finishMusicController() {
        SinkLog.i(tag, "finishMusicController");
        BusinessManager businessManager = BusinessManager.getInstance();
        if (playInfo.castType == 1) {
            if (businessManager.getMirrorState() == 1) {
                if (handler != null) {
                    SinkLog.i(tag, "finishMusicController delay to finish");
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = playInfo.getKey();
                    handler.sendMessageDelayed(msg, retryDelayMs);
                }
            } else {
                businessManager.finishMusicController();
            }
        } else {
            if (musicController != null) {
                businessManager.finishMusicController();
            }
        }
    }

    /**
     * Runs once until the next successful prepare. It reports the failure and shows a toast unless
     * the cast type is 2 with extra 1, then finishes the controller and stops the player.
     */
    private void reportError(String errStr) {
        if (errorReported) {
            return;
        }
        errorReported = true;
        reportFailed(errStr);
        if (playInfo.castType != 2 || playInfo.extra != 1) {
            ToastUtil.show(context, Resource.getString("music_play_error"), 1);
        }
        finishMusicController();
        stopMusicPlayer(false, false);
    }

    final void reportSuccess() {
        reportedSuccess = true;
        CastDataReporter.reportAudioSuccess(playInfo);
    }

    /**
     * A failure is not reported once success has been reported for this session.
     */
    private void reportFailed(String reason) {
        if (reportedSuccess) {
            SinkLog.i(tag, "reportFailed audio ignore, reason is reported success");
        } else {
            CastDataReporter.reportAudioFailed(playInfo, reason);
        }
    }

    /**
     * The volume is applied and stored only when a player exists; getVolume returns 1 when there
     * is none.
     */
    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume, volume);
            MultipleAudioPlayer.volume = volume;
        }
    }

    public float getVolume() {
        return player != null ? volume : 1;
    }

    private void reportStopped() {
        CastDataReporter.reportAudioEnd(playInfo);
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public boolean isCastStarted() {
        return castStarted;
    }
}
