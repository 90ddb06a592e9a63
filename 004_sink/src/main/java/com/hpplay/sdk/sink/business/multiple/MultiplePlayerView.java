/*
 * Plays one cast session in a view through a LelinkPlayer. setPlayInfo stores the OutParameters
 * and calls openVideo, which releases any earlier player, builds a new one, attaches the internal
 * listener objects, routes video to a GL decoder surface or the raw surface, and starts an async
 * prepare. currentState2 holds the lifecycle: 0 released, 1 preparing, 3 playing, 4 paused and -1
 * failed, with 2 checked as prepared. isInPlaybackState gates start, pause, seek, duration and
 * position on that state. Seeks clear seekAllowed and post message 2 two seconds later to a
 * main-looper handler. setSurface has to be called before setPlayInfo, or openVideo does nothing.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Surface;

import com.hpplay.sdk.sink.api.ISnapShotListener;
import com.hpplay.sdk.sink.business.PlayerPositionReader;
import com.hpplay.sdk.sink.business.PreTaskController;
import com.hpplay.sdk.sink.business.controller.DanmakuController;
import com.hpplay.sdk.sink.business.player.BasePlayerView;
import com.hpplay.sdk.sink.business.player.IMediaPlayer;
import com.hpplay.sdk.sink.business.player.PlayInfoManager;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.business.player.PositionTracker;
import com.hpplay.sdk.sink.business.player.ScreenCapturer;
import com.hpplay.sdk.sink.business.view.IjkDownloader;
import com.hpplay.sdk.sink.business.view.PlaybackListener;
import com.hpplay.sdk.sink.business.widget.ToastUtil;
import com.hpplay.sdk.sink.cloud.CastDataReporter;
import com.hpplay.sdk.sink.custom.CustomFactory;
import com.hpplay.sdk.sink.ffmpeg.FfmpegChecker;
import com.hpplay.sdk.sink.middleware.MiddlewareManager;
import com.hpplay.sdk.sink.middleware.media.MediaStateReporter;
import com.hpplay.sdk.sink.mirror.ding.DingEntrance;
import com.hpplay.sdk.sink.mirror.youme.YoumeEntrance;
import com.hpplay.sdk.sink.player.CaptureCallback;
import com.hpplay.sdk.sink.player.DecoderGLSurface;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.player.PlayerFeatureSupport;
import com.hpplay.sdk.sink.player.PlayerSelector;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ErrorCodeMapper;
import com.hpplay.sdk.sink.util.IntentSender;
import com.hpplay.sdk.sink.util.PlayerStateNames;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.SinkUtils2;

public class MultiplePlayerView extends PlayerView implements IMediaPlayer, PlaybackListener {
    private static final int SEEK_DELAY_MS = 250;

    /**
     * Number of retries handlePlayFailed makes, each with the other player type, before it reports
     * an error. Counting from 0, the first three failures reopen, and a failure with the count at
     * 3 is reported, so four attempts in all.
     */
    private static final int MAX_RETRY_COUNT = 3;

    private static final String TAG = "MultiplePlayerView";

    /**
     * The code below also assigns 4 directly for paused, plus 0 for released and -1 for failed.
     */
    private static final int STATE_PREPARING2 = 1;

    private static final int STATE_PREPARED2 = 2;

    private static final int STATE_PLAYING2 = 3;

    /**
     * These values are compared with LelinkPlayer.getPlayerType and playInfo2.playerChoice, and
     * handlePlayFailed swaps between them.
     */
    private static final int PLAYER_TYPE_LEBO = 1;

    private static final int PLAYER_TYPE_IJK = 2;

    /**
     * Target surface from setSurface. openVideo does not start while it is null.
     */
    private Surface surface2;

    /**
     * May wrap surface2 in a GL surface during openVideo. releasePlayer releases it on every call,
     * even when no player exists.
     */
    private DecoderGLSurface decoderSurface;

    private ScreenCapturer screenCapturer;

    /**
     * Read once from SessionManager in initVideoView. releasePlayer calls onSnapShot(2, null) on
     * it for non-AD sessions.
     */
    ISnapShotListener snapShotListener;

    ILelinkPlayer mediaPlayer2;

    int displayWidth;

    int displayHeight;

    /**
     * -1 means unknown. getDuration fills it lazily, and openVideo and releasePlayer reset it.
     */
    private long cachedDuration2;

    int bufferPercent;

    private PlayerPositionReader playStateListener;

    BasePlayerView mediaController2;

    PlayInfoManager playInfoManager;

    /**
     * openVideo sets -1 on each open, then 1 when decoded frames go to decodeCallback and 2 for a
     * GL surface without that callback. captureScreen works only with 2.
     */
    private int captureType;

    IPlayer.OnCompletionListener completionListener2;

    IPlayer.OnPreparedListener preparedListener;

    private IPlayer.OnErrorListener errorListener2;

    IPlayer.OnSeekCompleteListener seekCompleteListener2;

    IPlayer.OnInfoListener infoListener2;

    IPlayer.OnBufferingUpdateListener bufferingListener2;

    IPlayer.OnVideoSizeChangedListener videoSizeListener;

    Context context2;

    DanmakuController playerController;

    OutParameters playInfo2;

    int reportMimeType = 0;

    /**
     * Set by scheduleSeekComplete whenever message 2 is armed.
     */
    boolean seekPending = false;

    /**
     * See the state values listed above. isInPlaybackState treats -1, 0 and 1 as not playable.
     */
    int currentState2 = 0;

    private int seekMode = 1;

    /**
     * True while a drag or DPAD seek is building a target, and cleared by onSeekEnd.
     */
    boolean seeking2 = false;

    /**
     * seekTo clears this, and onSeekByDPAD ignores input until it is true again.
     */
    boolean seekAllowed = true;

    /**
     * Target in milliseconds built by onSeekX or onSeekByDPAD. onSeekStart resets it to 0 and
     * onSeekEnd hands it to the controller.
     */
    private int seekTarget = 0;

    /**
     * setDisplay only logs when this is false.
     */
    boolean surfaceReady2 = true;

    private float volume = 1.0f;

    /**
     * Failed attempts counted by handlePlayFailed. reopen resets it.
     */
    int retryCount2 = 0;

    /**
     * Runs on the main looper, so the delayed message 2 and other posted work reach the callback
     * on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper(), new PlayerViewHandlerCallback(this));

    SessionManager store = SessionManager.getInstance();

    /**
     * While true, pause is refused and startInner leaves the cover shown.
     */
    boolean buffering2 = false;

    /**
     * These listener objects are created once per view. openVideo attaches them to each new
     * player, and reopen detaches them from the old one.
     */
    private CaptureCallback decodeCallback = new PlayerViewCaptureCallback(this);

    private IPlayer.OnPreparedListener onPreparedListener = new PlayerViewPreparedListener(this);

    private IPlayer.OnVideoSizeChangedListener onVideoSizeListener = new PlayerViewVideoSizeListener(this);

    private IPlayer.OnBufferingUpdateListener onBufferingListener = new PlayerViewBufferingListener(this);

    private IPlayer.OnInfoListener onInfoListener = new PlayerViewInfoListener(this);

    private IPlayer.OnSeekCompleteListener onSeekCompleteListener = new PlayerViewSeekCompleteListener(this);

    IPlayer.OnErrorListener onErrorListener = new PlayerViewErrorListener(this);

    private IPlayer.OnCompletionListener onCompletionListener = new PlayerViewCompletionListener(this);

    /**
     * Created by CustomFactory. onSeekStart configures it with the duration, and getElapsed gives
     * the DPAD seek step.
     */
    private PositionTracker progressController = CustomFactory.createPositionTracker();

    public MultiplePlayerView(Context context) {
        super(context);
        initVideoView(context);
    }

    /**
     * Must come before setPlayInfo, because openVideo needs both the surface and the play info.
     */
    public void setSurface(Surface surface) {
        surface2 = surface;
    }

    /**
     * Only logs. Nothing is resized here.
     */
    @Override
    public void setDisplay() {
        SinkLog.i(TAG, "setDisplay w/h: " + displayWidth + "/" + displayHeight);
        if (displayHeight > 0 || displayWidth > 0) {
            if (!surfaceReady2) {
                SinkLog.w(TAG, "setDisplay ignore, not lebo surface");
            }
        }
    }

    /**
     * Registers this view as its own playback listener. It creates a decoder surface and gives it
     * to the screen capturer, so captures read the same GL output the player renders into.
     */
    @Override
    protected void initVideoView(Context context) {
        SinkLog.i(TAG, "initVideoView");
        context2 = context;
        displayWidth = 0;
        displayHeight = 0;
        surfaceReady2 = true;
        setPlaybackListener(this);
        initPlayerState();
        snapShotListener = SessionManager.getInstance().snapShotListener;
        decoderSurface = new DecoderGLSurface();
        screenCapturer = new ScreenCapturer();
        screenCapturer.setDecoderSurface(decoderSurface);
        currentState2 = 0;
    }

    @Override
    protected void initPlayerState() {
    }

    /**
     * A fresh PlayInfoManager is created for each play info. The pre-task for the key is completed
     * only after openVideo has started preparing.
     */
    @Override
    public void setPlayInfo(OutParameters info) {
        playInfo2 = info;
        playInfoManager = new PlayInfoManager();
        openVideo();
        requestLayout();
        invalidate();
        PreTaskController.getInstance().completeTask(info.getKey());
    }

    @Override
    public void setPlayerController(DanmakuController controller) {
        playerController = controller;
    }

    /**
     * 启动播放
     */
    private void openVideo() {
        // Both fields must be set. Otherwise the call only logs and no player is created.
        SinkLog.i(TAG, "openVideo: mPlayInfo: " + playInfo2 + " mSurface: " + surface2);
        if (playInfo2 != null && surface2 != null) {
            // For castType 1 with FFmpeg not ready and no ad, the IJK download starts, but
            // playback carries on without waiting for it.
            if (playInfo2.castType == 1) {
                if (isNeedDownFfmpeg()) {
                    if (!playInfo2.isAD) {
                        downloadIJK();
                    }
                }
            }
            // 通知系统音乐播放器暂停
            Intent intent = new Intent("com.android.music.musicservicecommand");
            intent.putExtra("command", "pause");
            IntentSender.sendBroadcast(context2, intent);
            // Stops and releases any earlier player, resets the state to 0, reports its stop and
            // releases the decoder surface before the new player is built.
            releasePlayer();
            try {
                cachedDuration2 = -1;
                bufferPercent = 0;
                mediaPlayer2 = new LelinkPlayer(context2, playInfo2);
                if (!playInfo2.isAD) {
                    // Non-ad sessions are registered in ProtocolManager's playerMap under their
                    // key, mapping that key to this view.
                    ProtocolManager.getInstance().playerMap.put(playInfo2.getKey(), this);
                }
                mediaPlayer2.setOnPreparedListener(onPreparedListener);
                mediaPlayer2.setOnVideoSizeChangedListener(onVideoSizeListener);
                mediaPlayer2.setOnCompletionListener(onCompletionListener);
                mediaPlayer2.setOnErrorListener(onErrorListener);
                mediaPlayer2.setOnBufferingUpdateListener(onBufferingListener);
                mediaPlayer2.setOnInfoListener(onInfoListener);
                mediaPlayer2.setOnSeekCompleteListener(onSeekCompleteListener);
                captureType = -1;
                Surface surface = surface2;
                // Example: if the selector accepts the GL path, a frameCallback is set, the frame
                // type is 1001 and castType is 2, then captureType becomes 1 and frames go to
                // decodeCallback. Any other mix on the GL path gives 2.
                int playerType = ((LelinkPlayer) mediaPlayer2).getPlayerType();
                if (PlayerSelector.isDecoderGLSurface(context2, playerType, playInfo2.protocol)) {
                    if (store.frameCallback != null
                            && SinkPreferences.getVideoFrameType() == 1001
                            && playInfo2.castType == 2) {
                        captureType = 1;
                        decoderSurface.setCaptureCallback(decodeCallback);
                    } else {
                        captureType = 2;
                    }
                    Surface glSurface = decoderSurface.start(context2, surface, captureType, 0, 0f, 1.0f, false);
                    // If decoderSurface.start returns null, the player falls back to the raw
                    // surface and captureType keeps its value.
                    if (glSurface != null) {
                        SinkLog.i(TAG, "player use DecoderGLSurface");
                        mediaPlayer2.setSurface(glSurface);
                    } else {
                        SinkLog.i(TAG, "player use SurfaceView");
                        mediaPlayer2.setSurface(surface);
                    }
                } else {
                    SinkLog.i(TAG, "player use SurfaceView");
                    mediaPlayer2.setSurface(surface);
                }
                // 按插件类型启动本地数据源渲染（1：youme；2：钉钉）
                if (playInfo2.plugin == 1) {
                    YoumeEntrance.getInstance().startRender(this, playInfo2);
                } else if (playInfo2.plugin == 2) {
                    DingEntrance.getInstance().startRender(this, playInfo2);
                }
                // setDataSource and prepareAsync come only after the surface and listeners are in
                // place. The state becomes 1, so isInPlaybackState stays false until preparation
                // advances it.
                mediaPlayer2.setDataSource(playInfo2);
                mediaPlayer2.setScreenOnWhilePlaying(true);
                mediaPlayer2.prepareAsync();
                currentState2 = STATE_PREPARING2;
                attachMediaController();
            } catch (Exception ex) {
                SinkLog.w(TAG, ex);
                currentState2 = -1;
                onErrorListener.onError(mediaPlayer2, 1, 0);
            }
        }
    }

    @Override
    public void reopen(int reason) {
        if (mediaPlayer2 == null) {
            SinkLog.w(TAG, "reopen failed mMediaPlayer is null");
        } else {
            SinkLog.i(TAG, "reopen");
            mediaPlayer2.setOnPreparedListener(null);
            mediaPlayer2.setOnVideoSizeChangedListener(null);
            mediaPlayer2.setOnCompletionListener(null);
            mediaPlayer2.setOnErrorListener(null);
            mediaPlayer2.setOnBufferingUpdateListener(null);
            mediaPlayer2.setOnInfoListener(null);
            mediaPlayer2.setOnSeekCompleteListener(null);
            playInfo2.position = getCurrentPosition();
            playInfo2.playerChoice = SinkPreferences.getPlayerType();
            retryCount2 = 0;
            handler.removeCallbacksAndMessages(null);
            playInfoManager.onReopen(playInfo2, reason);
            initPlayerState();
            openVideo();
        }
    }

    @Override
    public void setMediaController(BasePlayerView controller) {
        mediaController2 = controller;
        attachMediaController();
    }

    @Override
    public void setPlayStateListener(PlayerPositionReader listener) {
        playStateListener = listener;
    }

    private void attachMediaController() {
        SinkLog.i(TAG, "attachMediaController");
    }

    /**
     * arg1 and arg2 of the message carry the error codes. Below the limit, it flips playerChoice
     * (1 to 2, 2 to 1, 0 unchanged) and reopens. At the limit, it resets the count, completes the
     * controller and notifies the outer error listener and PlayInfoManager. It then reports a
     * mirror error for castType 2 and a play error otherwise.
     */
    private void handlePlayFailed(android.os.Message message) {
        if (retryCount2 >= MAX_RETRY_COUNT) {
            retryCount2 = 0;
            SinkLog.w(TAG, "play failed, max retry count, exit player");
            if (mediaController2 != null) {
                mediaController2.onCompletion();
            }
            if (errorListener2 != null) {
                errorListener2.onError(mediaPlayer2, message.arg1, message.arg2);
            }
            playInfoManager.onError(playInfo2.getKey(), message.arg1, message.arg2);
            if (playInfo2.castType == 2) {
                reportMirrorFailed(playInfo2, ErrorCodeMapper.getMirrorError(message.arg1), message.arg2);
            } else {
                reportPlayFailed(playInfo2, ErrorCodeMapper.getPlayError(message.arg1, message.arg2));
            }
        } else {
            retryCount2++;
            SinkLog.w(TAG, "play failed, retry count: " + retryCount2);
            // 重试前切换到另一种播放器
            switch (playInfo2.playerChoice) {
                case 0:
                    SinkLog.w(TAG, "never here, player should not be default");
                    break;
                case PLAYER_TYPE_LEBO:
                    playInfo2.playerChoice = PLAYER_TYPE_IJK;
                    break;
                case PLAYER_TYPE_IJK:
                    playInfo2.playerChoice = PLAYER_TYPE_LEBO;
                    break;
            }
            openVideo();
        }
    }

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        completionListener2 = listener;
    }

    @Override
    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        errorListener2 = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener listener) {
        bufferingListener2 = listener;
    }

    @Override
    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener) {
        seekCompleteListener2 = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(IPlayer.OnVideoSizeChangedListener listener) {
        videoSizeListener = listener;
    }

    @Override
    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        infoListener2 = listener;
    }

    public void notifyPlayInfo() {
        playInfoManager.notifyPlayInfo(playInfo2.getKey());
    }

    public void notifyPlayState(boolean enable) {
        playInfoManager.notifyPlayState(playInfo2.getKey(), enable);
    }

    @Override
    public boolean stop() {
        SinkLog.i(TAG, "stop mCurrentState:" + PlayerStateNames.getName(currentState2));
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
        if (mediaController2 != null) {
            mediaController2.onCompletion();
        }
        if (playStateListener != null) {
            playStateListener.stopRead();
        }
        MediaStateReporter.getInstance().stop(playInfo2.getKey());
        return true;
    }

    @Override
    public void releasePlayer() {
        cachedDuration2 = -1;
        if (mediaPlayer2 != null) {
            mediaPlayer2.stop();
            mediaPlayer2.release();
            mediaPlayer2 = null;
            currentState2 = 0;
            reportStopEvent(playInfo2);
        }
        decoderSurface.release();
        if (playInfo2 != null && !playInfo2.isAD) {
            if (snapShotListener != null) {
                snapShotListener.onSnapShot(2, null);
            }
        }
    }

    @Override
    public void onSeekStart() {
        SinkLog.i(TAG, "onSeekStart");
        if (mediaPlayer2 == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
        } else {
            if (getDuration() <= 10 * 1000) {
                if (currentState2 >= STATE_PREPARED2) {
                    ToastUtil.show(context2, Resource.getString("unsupported_seek"), 1);
                }
                return;
            }
            seekTarget = 0;
            if (progressController != null) {
                progressController.setType(getDuration());
                progressController.startTracking();
            }
            if (mediaController2 != null) {
                mediaController2.onSeekStart(-1);
            }
        }
    }

    @Override
    public void onSeekX(double dx, int direction) {
        SinkLog.i(TAG, "onSeekX distanceX: " + dx + " direction: " + direction);
        if (mediaPlayer2 == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        if (getDuration() > 0) {
            long position = mediaPlayer2.getCurrentPosition();
            double offset = (getDuration() * dx) / SinkUtils.sScreenWidth;
            switch (direction) {
                case -1:
                    seekTarget = Math.max((int) (position + offset), 1000);
                    break;
                case 1:
                    seekTarget = Math.min((int) (position + offset), getDuration() - 5000);
                    break;
                default:
                    return;
            }
            seekMode = 2;
            seeking2 = true;
            mediaController2.updateProgress(seekTarget);
        }
    }

    @Override
    public void onSeekByDPAD(int direction) {
        if (!seekAllowed) {
            SinkLog.i(TAG, "onSeekByDPAD ignore, pre seek is not complete");
            return;
        }
        int delta = progressController.getElapsed();
        // A non-positive step from the tracker means no seek.
        if (delta <= 0) {
            return;
        }
        int position = mediaController2.getProgress();
        switch (direction) {
            case -1:
                seekTarget = Math.max(position - delta, 1000);
                break;
            case 1:
                seekTarget = Math.min(position + delta, getDuration() - 5000);
                break;
            default:
                return;
        }
        seekMode = 2;
        seeking2 = true;
        mediaController2.updateProgress(seekTarget);
    }

    @Override
    public void onSeekEnd() {
        SinkLog.i(TAG, "onSeekEnd");
        if (mediaPlayer2 == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        if (getDuration() > 0) {
            if (mediaController2 != null) {
                mediaController2.onStatusChanged(seekTarget);
            }
            seeking2 = false;
            scheduleSeekComplete();
        }
    }

    @Override
    public void onSeekClick() {
        SinkLog.i(TAG, "onSeekClick");
        if (mediaPlayer2 == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
        } else if (mediaPlayer2.isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        if (!isInPlaybackState()) {
            return super.dispatchKeyEvent(event);
        }
        if (handleKeyEvent(event)) {
            return result;
        }
        final int keyCode = event.getKeyCode();
        final int action = event.getAction();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // On key down, the player refreshes its volume and listeners are told. The event
                // still reaches super afterwards, so normal volume handling proceeds.
                if (mediaPlayer2 != null && action == KeyEvent.ACTION_DOWN) {
                    mediaPlayer2.updateVolume();
                    playInfoManager.onVolumeChanged(playInfo2.getKey());
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                // The stop key is consumed even when control is disabled or the action is key up.
                if (controlEnabled && action == KeyEvent.ACTION_DOWN) {
                    stop();
                }
                return result;
            default:
                return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void playAfterPrepared() {
        int duration = getDuration();
        boolean needSeek = false;
        int msec = -1;
        if (playInfo2.position > 0 && duration > 0) {
            SinkLog.i(TAG, "seek to: " + playInfo2.position);
            if (playInfo2.position < 1) {
                msec = (int) (duration * playInfo2.position);
            } else {
                msec = (int) playInfo2.position;
            }
            playInfo2.position = 0;
            if (msec < duration) {
                needSeek = true;
            } else {
                SinkLog.w(TAG, "invalid position,bigger than duration");
            }
        }

        // The seek path uses startInner, so playerController.start and PlayInfoManager.onStart are
        // not called there.
        if (needSeek) {
            startInner();
            seekTo(msec);
        } else {
            start();
        }

        // Restores a speed stored in playInfo2. This is how a Lebo reopen triggered by setSpeed
        // gets its new speed.
        if (playInfo2.playSpeed > 0) {
            setSpeed(playInfo2.playSpeed);
        }
    }

    @Override
    public void updateUI(int key) {
        SinkLog.i(TAG, "updateUI: " + PlayerStateNames.getName(key) + " mCurrentState: "
                + PlayerStateNames.getName(currentState2) + " mMediaController: " + mediaController2);
        if (mediaController2 == null || !isInPlaybackState()) {
            return;
        }

        switch (key) {
            case STATE_PLAYING2:
                mediaController2.hideCover();
                break;
            case 4:
                mediaController2.showCover();
                break;
        }
    }

    @Override
    public void onDisplayChanged(int args) {
        setDisplay();
    }

    @Override
    public boolean start() {
        SinkLog.i(TAG, "start mCurrentState " + PlayerStateNames.getName(currentState2));
        if (playerController != null) {
            playerController.start();
        }
        if (startInner()) {
            if (!playInfo2.isAD) {
                playInfoManager.onStart(playInfo2.getKey());
            }
            return true;
        }
        return false;
    }

    private boolean startInner() {
        // Starts the player and sets state 3 only from a playable state. This also starts position
        // reading and media state reporting.
        boolean result = false;
        if (isInPlaybackState() && mediaPlayer2 != null) {
            mediaPlayer2.start();
            currentState2 = STATE_PLAYING2;
            if (mediaController2 != null) {
                if (buffering2) {
                    SinkLog.i(TAG, "startInner is buffering now, do not update ui");
                } else {
                    mediaController2.hideCover();
                }
            }
            if (playStateListener != null) {
                playStateListener.startRead(playInfo2);
            }
            MediaStateReporter.getInstance().start(playInfo2.getKey());
            result = true;
        }
        return result;
    }

    @Override
    public boolean pause() {
        SinkLog.i(TAG, "pause mCurrentState " + PlayerStateNames.getName(currentState2));
        boolean result = false;
        if (buffering2) {
            SinkLog.i(TAG, "pause ignore, is buffering now");
            return false;
        }
        if (!controlEnabled) {
            SinkLog.i(TAG, "pause invalid, video disable control");
            return false;
        }
        if (playerController != null) {
            playerController.pause();
        }
        if (isInPlaybackState() && mediaPlayer2 != null
                && mediaPlayer2.isPlaying()) {
            mediaPlayer2.pause();
            currentState2 = 4;
            playInfoManager.onPause(playInfo2.getKey());
            if (mediaController2 != null) {
                mediaController2.showCover();
            }
            if (playStateListener != null) {
                playStateListener.stopRead();
            }
            MediaStateReporter.getInstance().pause(playInfo2.getKey());
            result = true;
        }
        return result;
    }

    @Override
    public int getDuration() {
        if (isInPlaybackState() && mediaPlayer2 != null) {
            if (cachedDuration2 > 0) {
                return (int) cachedDuration2;
            }
            cachedDuration2 = mediaPlayer2.getDuration();
            return (int) cachedDuration2;
        }
        cachedDuration2 = -1;
        return (int) cachedDuration2;
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState() && mediaPlayer2 != null) {
            return (int) mediaPlayer2.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getCurrentState() {
        return currentState2;
    }

    @Override
    public void seekTo(int msec) {
        if (!controlEnabled) {
            SinkLog.i(TAG, "seekTo invalid, video disable control");
            return;
        }
        SinkLog.i(TAG, "seekTo position: " + msec + " duration: " + getDuration());
        if (isInPlaybackState()) {
            playInfoManager.onSeek(playInfo2.getKey(), mediaPlayer2.getCurrentPosition());
            if (mediaPlayer2 != null) {
                seekAllowed = false;
                mediaPlayer2.seekTo(msec);
                scheduleSeekComplete();
            }
            if (playerController != null) {
                playerController.seekTo(msec);
            }
            MediaStateReporter.getInstance().seekTo(playInfo2.getKey(), msec);
        }
    }

    private void scheduleSeekComplete() {
        // Removing message 2 first means repeated seeks restart the two-second window instead of
        // stacking messages.
        seekPending = true;
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 2000L);
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer2 != null && mediaPlayer2.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return mediaPlayer2 != null ? bufferPercent : 0;
    }

    @Override
    public boolean canPause() {
        return mediaPlayer2 != null ? mediaPlayer2.canPause() : false;
    }

    @Override
    public boolean canSeek() {
        return mediaPlayer2 != null ? mediaPlayer2.canSeek() : false;
    }

    @Override
    protected boolean isInPlaybackState() {
        return mediaPlayer2 != null && currentState2 != -1
                && currentState2 != 0 && currentState2 != STATE_PREPARING2;
    }

    @Override
    public Object getMediaPlayer() {
        return mediaPlayer2 != null ? ((LelinkPlayer) mediaPlayer2).getMediaPlayer() : null;
    }

    @Override
    public int getPlayerType() {
        return mediaPlayer2 != null ? ((LelinkPlayer) mediaPlayer2).getPlayerType() : -1;
    }

    @Override
    public void setLooping(boolean isLooping) {
        if (mediaPlayer2 != null) {
            mediaPlayer2.setLooping(isLooping);
        }
    }

    @Override
    public boolean setSpeed(float speed) {
        SinkLog.i(TAG, "setSpeed " + speed + "  " + mediaPlayer2);

        if (playInfo2 != null) {
            playInfo2.playSpeed = speed;
        }

        if (mediaPlayer2 != null) {
            int playerType = ((LelinkPlayer) mediaPlayer2).getPlayerType();
            // IJK, or any player type when speed is supported globally, changes speed in place.
            // Otherwise the Lebo player reopens for a speed other than 1.0, and the speed stored
            // in playInfo is applied after prepare.
            if (playerType == PLAYER_TYPE_IJK || PlayerFeatureSupport.isSpeedSupported()) {
                return mediaPlayer2.setSpeed(speed);
            } else if (playerType == PLAYER_TYPE_LEBO && speed > 0 && (int) (speed * 10) != 10) {
                SinkLog.i(TAG, "setSpeed change player to lebo");
                reopen((int) mediaPlayer2.getCurrentPosition());
                return true;
            }
        }
        return false;
    }

    @Override
    public float getSpeed() {
        SinkLog.i(TAG, "getSpeed " + mediaPlayer2);

        return mediaPlayer2 != null ? mediaPlayer2.getSpeed() : 0;
    }

    private void downloadIJK() {
        SinkLog.i(TAG, "downloadIJK");
        IjkDownloader.getInstance().startDownload();
    }

    @Override
    public int captureScreen() {
        int result = -1;
        if (playInfo2.isAD) {
            SinkLog.w(TAG, "invalid call, capture type is " + captureType + " isAD: " + playInfo2.isAD);
        } else if (captureType != 2) {
            SinkLog.w(TAG, "invalid call, capture type is " + captureType + " isAD: " + playInfo2.isAD);
        } else if (screenCapturer != null) {
            result = screenCapturer.capture();
        }
        return result;
    }

    private boolean isNeedDownFfmpeg() {
        // Native libraries are loaded before FfmpegChecker is asked. A null context gives false.
        boolean result = false;
        if (context2 == null) {
            SinkLog.i(TAG, "isNeedDownFfmpeg mContext is null");
            return result;
        }
        SinkUtils2.loadNativeLibs(context2);
        if (!FfmpegChecker.isReady(context2)) {
            SinkLog.i(TAG, "isNeedDownFfmpeg return true");
            return true;
        }
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SinkLog.i(TAG, "onConfigurationChanged");
        setDisplay();
    }

    public void setVolume(float rate) {
        // The rate is remembered only when a player exists. getVolume reports 1.0 when there is
        // none.
        if (mediaPlayer2 != null) {
            mediaPlayer2.setVolume(rate, rate);
            volume = rate;
        }
    }

    public float getVolume() {
        return mediaPlayer2 != null ? volume : 1.0f;
    }

    private void reportStopEvent(OutParameters params) {
        SinkLog.i(TAG, "reportStopEvent");
        reportEnd(params);
    }

    private void reportEnd(OutParameters params) {
        // Marks the session state 1 in the middleware. A video end report is sent only for
        // mimeType 102.
        SinkLog.i(TAG, "reportEnd " + params);
        MiddlewareManager.getInstance().updateSessionState(params.sessionID, 1);

        if (params != null) {
            if (params.mimeType == 102) {
                SinkLog.i(TAG, "reportEnd MIMETYPE_VIDEO");
                CastDataReporter.reportVideoEndSimple(params, 0, 0, "", 0L, 0L, reportMimeType);
            }
        }
    }

    private void reportMirrorFailed(OutParameters params, String msg, int mcode) {
        // mcode is not passed on. Mirror and play failures both end in the same reportVideoFailed
        // call.
        reportVideoFailed(params, msg);
    }

    private void reportPlayFailed(OutParameters params, String msg) {
        reportVideoFailed(params, msg);
    }

    private void reportPlaySuccess(OutParameters params, int bufferCount, int bufferTime) {
        CastDataReporter.reportVideoSuccess(params, bufferCount, bufferTime);
    }

    private void reportVideoFailed(OutParameters params, String msg) {
        CastDataReporter.reportVideoFailed(params, msg);
    }
}
