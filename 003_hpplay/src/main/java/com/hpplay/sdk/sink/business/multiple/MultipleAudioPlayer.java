/*
 * Plays cast audio on an ILelinkPlayer and relays each state change to the sender through
 * castControl, CastMiddleware and StatusDispatcher, registering itself in ProtocolManager.players
 * under the session key. startMusicPlayer resets the per-start flags, builds the player, attaches
 * the listener objects and starts async preparation under a 60-second timeout; on some devices it
 * defers instead, setting retryPending until setMusicController or notifyMirrorUIStart calls it
 * again with retry off. Session.mAudioPlayerStatus is shared state that this class sets to 0
 * before preparing, 1 while preparing, -1 on prepare failure, 3 when started and 4 when paused.
 * stopMusicPlayer runs at most once per start and tears down the timer, handler tasks and player
 * before notifying and reporting; failures go through fail, which also acts only once per start.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.Feature2;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.player.MediaControl;
import com.hpplay.sdk.sink.business.widget.ToastHelper;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.middleware.multiple.CastMiddleware;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;
import com.hpplay.sdk.sink.util.TimeOutListener;

public class MultipleAudioPlayer extends MediaControl {
    private final String TAG = "MultipleAudioPlayer";
    /**
     * Delay in milliseconds before the delayed UI-finish message is handled in
     * finishMusicController.
     */
    private final int retryDelay = 1 * 1000;
    private final int startDelay = 1 * 1000;
    /**
     * Timeout in milliseconds registered for the audio timeout task each time preparation starts
     * successfully.
     */
    private final int playTimeout = 60 * 1000;
    private final int seekDelay = 2 * 1000;
    private final int progressDelay = 2 * 1000;
    private final int maxRetry = 1;
    ILelinkPlayer player;
    private String key;
    /**
     * Shared timeout scheduler; set to null by stopMusicPlayer, so this instance cannot schedule
     * timeouts after it stops.
     */
    TimeOutCheckUtil timer = TimeOutCheckUtil.getInstance();
    private boolean stopped = false;
    boolean completed = false;
    private boolean started = false;
    private boolean paused = false;
    private boolean failed = false;
    private boolean reported = false;
    /**
     * True while playback was deferred or setDataSource failed on the first attempt; a later
     * setMusicController or notifyMirrorUIStart then restarts the player.
     */
    private boolean retryPending = false;
    OutParameters playInfo;
    MusicPlayController musicController;
    Context context;
    private Session session = Session.getInstance();
    /**
     * Handler on the main looper that carries the progress task, the deferred start task and the
     * delayed finish message; stopMusicPlayer sets it to null, which is why other methods check it
     * before use.
     */
    LBHandler handler = new LBHandler(Looper.getMainLooper(), "MultipleAudioPlayer", new PlayerMessageHandler(this));
    /**
     * Checked on stop: when it is 3 or 4, a stop reason and detail are recorded for the session
     * before the stop is dispatched.
     */
    int playerState = 0;
    /**
     * Static, so the last volume set by any instance is what getVolume returns for every instance
     * that has a player.
     */
    private static float volume = 1;
    private ProtocolManager protocolManager;

    public MultipleAudioPlayer(Context context) {
        this.context = context;
        protocolManager = ProtocolManager.getInstance();
    }

    public void play(OutParameters info) {
        startMusicPlayer(info, true);
    }

    private void startMusicPlayer(OutParameters info, boolean retry) {
        SinkLog.i(TAG, "startMusicPlayer");
        // Resets every per-start flag, so a retry behaves like a fresh start apart from the retry
        // argument.
        playInfo = info;
        stopped = false;
        completed = false;
        started = false;
        paused = false;
        reported = false;
        retryPending = false;
        playerState = 0;
        key = info.getKey();
        // Set on info before the player is constructed from it.
        info.playerChoice = 2;
        player = new LelinkPlayer(context, playInfo);
        // Registered before any deferral check, so the session key resolves to this instance even
        // while the start is still pending.
        protocolManager.players.put(playInfo.getKey(), this);
        // Deferral applies only on the first call (retry true): audio cast type 2 consults
        // Feature2, other types consult Feature. The player object already exists but has no data
        // source until the retry.
        if (info.castType == 2) {
            if (retry && Feature2.canAudioPlayWait(context)) {
                SinkLog.w(TAG, "startPlayer later, " + session.getModel() + " must play audio foreground ");
                retryPending = true;
                return;
            }
        } else {
            if (retry && Feature.isMusicPlayDelay(context)) {
                SinkLog.w(TAG, "startPlayer later, " + session.getModel() + " must play music foreground ");
                retryPending = true;
                return;
            }
        }
        try {
            player.setDataSource(playInfo);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            // First attempt: drop the player and wait for a retry. Retry attempt: fail the cast
            // with an error code instead.
            if (retry) {
                retryPending = true;
                player = null;
                SinkLog.i(TAG, "startPlayer setDataSource failed, need retry later");
                return;
            }
            failPlayback("100102100");
            return;
        }
        // Listeners are attached after the data source is set, and the status moves 0 → 1 only if
        // prepareAsync does not throw.
        Session.getInstance().mAudioPlayerStatus = 0;
        player.setOnPreparedListener(new AudioPreparedListener(this));
        player.setOnErrorListener(new AudioErrorListener(this));
        player.setOnCompletionListener(new AudioCompletionListener(this, info));
        player.setOnSeekCompleteListener(new AudioSeekCompleteListener(this));
        player.setOnInfoListener(new AudioInfoListener(this));
        try {
            player.prepareAsync();
            Session.getInstance().mAudioPlayerStatus = 1;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            Session.getInstance().mAudioPlayerStatus = -1;
            failPlayback("100102100");
            return;
        }
        // failed is cleared only after preparation has started, so the next failure is reported
        // again. The previous timeout task is cancelled first so only one audio timeout is
        // pending.
        failed = false;
        timer.cancelTask(TimeOutCheckUtil.TASK_TIMEOUT_AUDIO);
        timer.addTask(TimeOutCheckUtil.TASK_TIMEOUT_AUDIO, playTimeout, timeoutTask);
    }

    /**
     * Created once per instance and set to null on stop.
     */
    TimeOutListener timeoutTask = new MultipleTimeoutListener(this);

    public void onCastControl(OutParameters playInfo) {
        if (this.playInfo == null) {
            SinkLog.i(TAG, "startByCastControl mPlayerInfo is null");
            return;
        }
        if (playInfo == null) {
            SinkLog.i(TAG, "startByCastControl playInfo is null");
            return;
        }
        // Cast type 2 is treated as already started and is not resumed by cast control.
        if (this.playInfo.castType == 2) {
            SinkLog.i(TAG, "startByCastControl ignore,already started");
            return;
        }
        // Resumes only when the control request carries the same key as the current cast; a
        // mismatch is just logged.
        if (TextUtils.equals(playInfo.getKey(), this.playInfo.getKey())) {
            resumeFromCastControl();
        } else {
            SinkLog.i(TAG, "startByCastControl key not equals key1:" + playInfo.getKey() + " key2:" + this.playInfo.getKey());
        }
    }


    /**
     * Applies a pending start position, starts playback, then syncs volume, duration and UI state
     * with the sender.
     */
    final void resumeFromCastControl() {
        SinkLog.i(TAG, "startByCastControl");
        started = true;
        int localDuration = getDuration();
        // A position below 1 is a fraction of the duration, otherwise milliseconds. Example:
        // duration 200000, position 0.25 gives a seek to 50000; position 90000 seeks to 90000. It
        // is cleared to 0 so the seek happens only once, and targets at or past the duration are
        // skipped.
        if (playInfo.position != 0 && localDuration > 0) {
            SinkLog.i(TAG, "seek to: " + playInfo.position);
            int p;
            if (playInfo.position < 1) {
                p = (int) (getDuration() * playInfo.position);
            } else {
                p = (int) playInfo.position;
            }
            playInfo.position = 0;
            if (p < localDuration) {
                player.seekTo(p);
            } else {
                SinkLog.w(TAG, "invalid position,bigger than duration");
            }
        }
        start();
        if (protocolManager.castControl != null) {
            protocolManager.castControl.updateVolume(playInfo.getKey());
            // Duration is pushed to the sender only for cast type 1 that is not an ad.
            if (!playInfo.isAD) {
                if (playInfo.castType == 1) {
                    protocolManager.castControl.setDuration(playInfo.getKey(), getDuration());
                }
            }
        }
        if (musicController != null && playInfo != null) {
            if (playInfo.castType == 1) {
                musicController.onPlayStateChanged(3);
            }
        }
    }

    /**
     * Merges metadata updates into the current playInfo, but only for the same session ID.
     */
    public void updateLelinkFPMediaAssets(OutParameters _playInfo) {
        SinkLog.i(TAG, "updateLelinkFPMediaAssets playInfo: " + _playInfo);
        if (playInfo == null) {
            SinkLog.i(TAG, "updateLelinkFPMediaAssets ignore, mPlayInfo is null");
            return;
        }
        if (!TextUtils.equals(playInfo.sessionID, _playInfo.sessionID)) {
            SinkLog.i(TAG, "updateLelinkFPMediaAssets sessionId not equals,ignore");
            return;
        }
        switch (_playInfo.what) {
            // Case 303 copies the album art URI as given, even when empty. All other updates
            // overwrite album, title and artist only with non-empty values, so blanks never erase
            // existing metadata.
            case 303:
                playInfo.mediaAlbumArtURI = _playInfo.mediaAlbumArtURI;
                break;
            default:
                String album = _playInfo.mediaAlbum;
                if (!TextUtils.isEmpty(album)) {
                    playInfo.mediaAlbum = album;
                }
                String title = _playInfo.mediaTitle;
                if (!TextUtils.isEmpty(title)) {
                    playInfo.mediaTitle = title;
                }
                String artist = _playInfo.mediaArtist;
                if (!TextUtils.isEmpty(artist)) {
                    playInfo.mediaArtist = artist;
                }
                break;
        }
        // The controller receives the incoming update object itself, not the merged playInfo.
        if (musicController != null) {
            musicController.updateMediaAssets(_playInfo);
        }
    }

    @Override
    public synchronized void stopMusicPlayer(boolean isComplete, boolean needPause) {
        SinkLog.i(TAG, "stopMusicPlayer isStop: " + stopped);
        // The stopped flag makes repeated calls no-ops until the next startMusicPlayer.
        if (stopped) {
            return;
        }
        Session.getInstance().mAudioPlayerStatus = 0;
        stopped = true;
        retryPending = false;
        // Timers and handler tasks are cancelled before the player is released, so no timeout or
        // progress callback runs against a released player.
        timer.cancelTask(TimeOutCheckUtil.TASK_TIMEOUT_AUDIO);
        timeoutTask = null;
        timer = null;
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
        // The sender is notified before status dispatch, middleware stop, end report and session
        // cleanup; those later steps need a non-null playInfo.
        sendStopCallback(isComplete, needPause);
        if (playInfo == null) {
            SinkLog.w(TAG, "stopPlayer null playInfo");
        } else {
            SinkLog.i(TAG, "stopPlayer status callback TYPE_STOP audio");
            if (playerState == 4 || playerState == 3) {
                StatusDispatcher.getInstance().setStopReason(playInfo.sessionID, 1);
                StatusDispatcher.getInstance().setStopDetail(playInfo.sessionID, -1);
            }
            StatusDispatcher.getInstance().dispatchStop(playInfo);
            CastMiddleware.getInstance().stop(playInfo.getKey());
            reportStopped();
            CreateUtils.cleanupSessions(playInfo);
            musicController = null;
            AudioPlayerWrapper.releaseInstance();
        }
    }

    public synchronized void stopPlayer() {
        SinkLog.i(TAG, "stopPlayer");
        stopMusicPlayer(false, false);
    }

    /**
     * Sends complete or stop (with needPause) to the sender for the current key; nothing is sent
     * when the key is empty or there is no castControl.
     */
    private synchronized void sendStopCallback(boolean isComplete, boolean needPause) {
        SinkLog.i(TAG, "sendStop complete: " + isComplete + "  forceStopConnect: " + needPause);
        if (!TextUtils.isEmpty(key)) {
            if (protocolManager.castControl != null) {
                if (isComplete) {
                    protocolManager.castControl.complete(key);
                } else {
                    protocolManager.castControl.stop(key, needPause);
                }
            }
        }
    }

    @Override
    public boolean isPlaying() {
        // While a deferred start is pending and not stopped, this reports playing, so the session
        // is not treated as idle before the retry. Any exception from the player counts as not
        // playing.
        boolean playing = true;
        if (retryPending && !stopped) {
            SinkLog.i(TAG, "isPlaying, need retry is waiting now");
            return playing;
        }

        try {
            playing = player != null && player.isPlaying();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            playing = false;
        }
        return playing;
    }

    /**
     * True only once the status has moved past -1, 0 and 1, i.e. preparation has finished and no
     * prepare error was recorded.
     */
    protected boolean hasActivePlayer() {
        // 当前不在播放前状态
        return player != null
                && -1 != Session.getInstance().mAudioPlayerStatus
                && 0 != Session.getInstance().mAudioPlayerStatus
                && 1 != Session.getInstance().mAudioPlayerStatus;
    }

    @Override
    public boolean pause() {
        SinkLog.i(TAG, "pause");
        // paused is set even when nothing can be paused.
        paused = true;
        // The sender is told to pause first, then the player pauses, the status becomes 4 and
        // progress updates stop.
        if (player != null && hasActivePlayer()) {
            if (protocolManager.castControl != null) {
                protocolManager.castControl.pause(key);
            }

            player.pause();
            Session.getInstance().mAudioPlayerStatus = 4;
            if (handler != null) {
                handler.removeCallbacks(progressTask);
                progressTask = null;
            }
            CastMiddleware.getInstance().pause(playInfo.getKey());
            return true;
        }
        return false;
    }

    @Override
    public void seekTo(int position) {
        SinkLog.i(TAG, "seekTo position: " + position);
        if (player != null) {
            player.seekTo(position);
            CastMiddleware.getInstance().seekTo(playInfo.getKey(), position);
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
        // Always 0; buffering progress is not tracked for audio.
        return 0;
    }

    @Override
    public boolean start() {
        SinkLog.i(TAG, "start");
        // Ignored when already started (status 3) or when preparation has not finished; then
        // paused is cleared and false is returned.
        if (player != null && hasActivePlayer()
                && Session.getInstance().mAudioPlayerStatus != 3) {
            player.start();
            // 之前没有开始过，第一次开始播放，不需要回调给手机端
            if (Session.getInstance().mAudioPlayerStatus != 0) {
                if (protocolManager.castControl != null) {
                    protocolManager.castControl.start(key);
                }
            }
            Session.getInstance().mAudioPlayerStatus = 3;
            if (handler != null) {
                // Posts the progress task once and drops the reference, so a repeated start does
                // not post it again.
                handler.post(progressTask);

                progressTask = null;
            }
            CastMiddleware.getInstance().start(playInfo.getKey());
        } else {
            SinkLog.i(TAG, "start ignore, player: " + player + " state:" + Session.getInstance().mAudioPlayerStatus);
            paused = false;
            return false;
        }
        return true;
    }

    @Override
    public boolean stop() {
        SinkLog.i(TAG, "stop");
        stopPlayer();
        paused = false;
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

    @Override
    public void setMusicController(MusicPlayController controller) {
        SinkLog.i(TAG, "setMusicController retry: " + retryPending);
        musicController = controller;
        // With a pending start, devices flagged by Feature.isChangHong restart through startTask
        // after 2000 ms; others restart at once. Both use retry false, so no deferral or
        // setDataSource retry happens a second time.
        if (retryPending) {
            if (Feature.isChangHong()) {
                if (handler == null) {
                    SinkLog.w(TAG, "setMusicController start player ignore, invalid handler");
                } else {
                    handler.postDelayed(startTask, 2000L);
                }
            } else {
                startMusicPlayer(playInfo, false);
            }
        }
    }

    /**
     * Another trigger for a pending start, in addition to setMusicController; it restarts
     * immediately with retry off.
     */
    public void notifyMirrorUIStart() {
        SinkLog.i(TAG, "notifyMirrorUIStart retry:" + retryPending);
        if (retryPending) {
            startMusicPlayer(playInfo, false);
        }
    }

    Runnable startTask = new StartTask(this);

    final void finishMusicController() {
        SinkLog.i(TAG, "finishMusicController");
        UISession uiSession = UISession.getInstance();
        // For cast type 1 with UI state 1, a message (what 1, carrying the key) is sent to the
        // handler after retryDelay instead of destroying now. Other cast types destroy the UI only
        // when a music controller was attached.
        if (playInfo.castType == 1) {
            if (uiSession.getState() == 1) {
                if (handler != null) {
                    SinkLog.i(TAG, "finishMusicController delay to finish");
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = playInfo.getKey();
                    handler.sendMessageDelayed(msg, retryDelay);
                }
            } else {
                uiSession.destroy();
            }
        } else {
            if (musicController != null) {
                uiSession.destroy();
            }
        }
    }

    private void failPlayback(String innerCode) {
        fail(innerCode, null);
    }

    /**
     * 投音乐时，音频解码失败或播放失败调用此方法
     *
     * @param innerCode 播放失败的错误码
     * @param extra     附加错误码
     */
    private void fail(String innerCode, String extra) {
        // Runs once per start: report, optional toast, UI teardown, then stop. The toast is
        // skipped only for cast type 2 with extra equal to 1.
        if (!failed) {
            failed = true;
            reportFailed(innerCode, extra);//上传投屏播放失败统计数据
            if (playInfo.castType != 2 || playInfo.extra != 1) {
                ToastHelper.showToast(context, Resource.getString("music_play_error"), 1);
            }
            finishMusicController();
            stopMusicPlayer(false, false);
        }
    }

    final void reportSuccess() {
        // Marks success so a later failure in the same start is not reported as well.
        reported = true;
        CastDataReport.reportAudioSuccess(playInfo);
    }

    private void reportFailed(String innerCode, String extra) {
        if (reported) {
            SinkLog.i(TAG, "reportFailed audio ignore, reason is reported success");
        } else {
            CastDataReport.reportAudioFailed(playInfo, innerCode, extra);
        }
    }

    public void setVolume(float volume) {
        // Has no effect without a player, and the shared static volume is left unchanged in that
        // case.
        if (player != null) {
            player.setVolume(volume, volume);
            MultipleAudioPlayer.volume = volume;
        }
    }

    public float getVolume() {
        if (player != null) {
            // Returns the last stored volume, or 1 when there is no player.
            return volume;
        } else {
            return 1;
        }
    }


    private void reportStopped() {
        CastDataReport.reportAudioEnd(playInfo);
    }

    Runnable progressTask = new ProgressTask(this);

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public boolean isStarted() {
        return started;
    }
}
