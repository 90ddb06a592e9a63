/*
 * Drives playback of one cast session in a view by wrapping a base player and passing start,
 * pause, seek, speed, volume and stop on to that player, the cast middleware, the danmaku
 * controller and the reporters. Both setPlayInfo and setSurface call attachMediaController, which
 * builds a player only once both values are present. It releases any earlier player, attaches the
 * internal listener objects, chooses a GL decoder surface or the plain surface, and starts
 * asynchronous preparation. playState follows the lifecycle, and isInPlaybackState gates most
 * controls on it. Seek gestures build up a target in seekTarget, which onStop commits through the
 * media controller.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Surface;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.ISnapShotListener;
import com.hpplay.sdk.sink.business.EpControlManager;
import com.hpplay.sdk.sink.business.PlayerPositionReader;
import com.hpplay.sdk.sink.business.controller.DanmakuController;
import com.hpplay.sdk.sink.business.player.IMediaPlayer;
import com.hpplay.sdk.sink.business.player.PlayerReporter;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.business.player.SeekHelper;
import com.hpplay.sdk.sink.business.player.SnapShotTask;
import com.hpplay.sdk.sink.business.view.IjkDownloader;
import com.hpplay.sdk.sink.business.view.PlayerStateListener;
import com.hpplay.sdk.sink.business.widget.ToastHelper;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.custom.CustomHelper;
import com.hpplay.sdk.sink.loader.NativeLibLoader;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.middleware.multiple.CastMiddleware;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.mirror.ding.DingEntrance;
import com.hpplay.sdk.sink.player.CaptureFrameListener;
import com.hpplay.sdk.sink.player.DecoderGLSurface;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.player.LelinkPlayerUtils;
import com.hpplay.sdk.sink.player.PlayerTypeSelector;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ActivityLauncher;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.EventCodeMapper;
import com.hpplay.sdk.sink.util.FormatUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.Utils;

public class MultiplePlayerView extends PlayerView implements IMediaPlayer, PlayerStateListener {

    private static final String TAG = "MultiplePlayerView";
    /**
     * startInner waits eight times this interval, 2000 ms, before posting MSG_PROGRESS_UPDATE.
     */
    private static final int UPDATE_INTERVAL_MS = 250;
    private static final int MSG_PROGRESS_UPDATE = 2;
    /**
     * retryPlay reopens while retryCount is below this value, so three reopen attempts follow the
     * first failure before the error is reported.
     */
    private static final int MAX_RETRY_COUNT = 3;
    public static final int PLAYER_CHOICE_NONE = 0;
    public static final int PLAYER_CHOICE_PRIMARY = 1;
    /**
     * STATE_PREPARING and STATE_OPENING share the value 1. isInPlaybackState treats 1, 0 and -1 as
     * not playable.
     */
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED2 = 2;
    private static final int STATE_PLAYING2 = 3;
    private static final int STATE_OPENING = 1;

    Context context;
    /**
     * This flag becomes true only after decoderGLSurface.start returns a surface. setDisplaySize
     * resizes through the GL surface only while it is set.
     */
    private boolean useGlSurface = false;

    int videoWidth; // original video width
    int videoHeight; // original video height

    int bufferPercentage; // play buffer percent
    /**
     * -1 means the duration is unknown. getDuration fills it lazily, and stopPlayer and
     * attachMediaController reset it to -1.
     */
    private long cachedDuration;

    ILelinkPlayer mediaPlayer; // base player
    OutParameters playInfo; // init playback parameters

    /**
     * Values set in this code are 0 (idle or released), -1 (open failed), 1 (preparing), 3
     * (playing) and 4 (paused).
     */
    int playState = 0;

    private Surface surface;
    ISnapShotListener snapShotListener;
    /**
     * The handler runs on the main looper. stop and preSeek clear all of its pending messages.
     */
    LBHandler handler = new LBHandler(Looper.getMainLooper(), TAG, new PlayerViewHandlerCallback(this));
    Session session = Session.getInstance();

    private DecoderGLSurface decoderGLSurface;
    private SnapShotTask frameCapturer;

    PlayerReporter playerReporter;
    private SeekHelper seekHelper = CustomHelper.getSeekHelper();
    private PlayerPositionReader playbackCallback;
    /**
     * preSeek and the give-up branch of retryPlay both set this back to 0.
     */
    int retryCount = 0;
    /**
     * While this is true, pause is refused and pauseIfAgreement does not show the controller.
     */
    boolean buffering = false;

    /**
     * -1 until the next open chooses a value: 1 when decoded frames go to the capture listener, 2
     * for the other GL path. snapShot2 works only for 2.
     */
    private int captureType;

    // Entry points for the handler and listener callbacks
    static void callRetryPlay(MultiplePlayerView view, Message message) {
        // retryPlay and reportStatus are private, so these package-level statics let the separate
        // callback classes in this package reach them.
        view.retryPlay(message);
    }

    static void callReportStatus(MultiplePlayerView view, OutParameters info, int playDuration, int isGD) {
        view.reportStatus(info, playDuration, isGD);
    }

    public MultiplePlayerView(Context context) {
        super(context);
        initVideoView(context);
    }

    public void setSurface(Surface surface) {
        // If playInfo is not yet set, attachMediaController returns at once, and the later
        // setPlayInfo call opens the player.
        this.surface = surface;
        attachMediaController();
    }

    @Override
    public void handleDoubleClick() {
        SinkLog.i(TAG, "setDisplay w/h: " + videoWidth + "/" + videoHeight);
        if (videoHeight > 0 || videoWidth > 0) {
        }
    }

    @Override
    public void setDisplaySize(int width, int height) {
        // The resize runs only when a video dimension is known and the GL path is in use. It
        // passes both the source video size and the target display size.
        if (videoHeight > 0 || videoWidth > 0) {
            if (useGlSurface && decoderGLSurface != null) {
                decoderGLSurface.setSize(decoderGLSurface.getSessionId(), videoWidth, videoHeight, width, height);
            }
        }
    }

    /**
     * These internal listeners are attached to every player created in attachMediaController. They
     * are separate from the external listeners stored by the setOnXListener methods.
     */
    private CaptureFrameListener internalDecoderCallback = new PlayerViewCaptureListener(this);


    private IPlayer.OnPreparedListener internalPreparedListener=new PlayerViewPreparedListener(this);

    private IPlayer.OnVideoSizeChangedListener internalVideoSizeListener =new PlayerViewSizeListener(this);
    private IPlayer.OnBufferingUpdateListener internalBufferingListener = new PlayerViewBufferingListener(this);
    private IPlayer.OnInfoListener internalInfoListener = new MultiplePlayerInfoListener(this);
    private IPlayer.OnSeekCompleteListener internalSeekListener = new MultiplePlayerSeekCompleteListener(this);
    /**
     * This field is package-visible. attachMediaController also calls it directly when opening
     * throws.
     */
    IPlayer.OnErrorListener internalErrorListener = new MultiplePlayerErrorListener(this);
    private IPlayer.OnCompletionListener internalCompletionListener = new MultiplePlayerCompletionListener(this);

    @Override
    protected void initVideoView(Context context) {
        SinkLog.i(TAG, "initVideoView");
        this.context = context;
        videoWidth = 0;
        videoHeight = 0;
        videoEnabled = true;
        setSeekGestureListener(this);
        rebuildVideoViews();
        // The snapshot listener is read from the session once, at construction.
        snapShotListener = Session.getInstance().mSnapShotListener;
        decoderGLSurface = new DecoderGLSurface();
        frameCapturer = new SnapShotTask();
        frameCapturer.setSurface(decoderGLSurface);
        playState = 0;
    }

    @Override
    protected void rebuildVideoViews() {}

    @Override
    public void setPlayInfo(OutParameters info) {
        playInfo = info;
        playerReporter = new PlayerReporter();
        attachMediaController();
        requestLayout();
        invalidate();
        EpControlManager.getInstance().completeTask(info.getKey());
    }

    DanmakuController playbackListener;

    @Override
    public void setController(DanmakuController listener) {
        playbackListener = listener;
    }

    private void attachMediaController() {
        SinkLog.i(TAG, "openVideo: mPlayInfo: " + playInfo + " mSurface: " + surface);
        if (playInfo == null || surface == null) {
            return;
        }
        // Before opening, this dispatches a cast-info event built with state 0.
        setPlayerAngle(0);
        // The ffmpeg download starts only for castType 1 on non-ad content, and opening goes on
        // without waiting for it.
        if (playInfo.castType == 1 && isFfmpegDownloadNeeded() && !playInfo.isAD) {
            downloadIjk();
        }
        // An intent whose command extra is pause goes out through ActivityLauncher before the new
        // player starts.
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        ActivityLauncher.launch(context, i);
        // Any earlier player is stopped and released first, so the view holds only one player at a
        // time.
        stopPlayer();
        try {
            cachedDuration = -1;
            bufferPercentage = 0;
            mediaPlayer = new LelinkPlayer(context, playInfo);
            if (!playInfo.isAD) {
                // Only non-ad views are registered in ProtocolManager.playerViews, under the
                // playInfo key.
                ProtocolManager.getInstance().playerViews.put(playInfo.getKey(),this);
            }
            mediaPlayer.setOnPreparedListener(internalPreparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(internalVideoSizeListener);
            mediaPlayer.setOnCompletionListener(internalCompletionListener);
            mediaPlayer.setOnErrorListener(internalErrorListener);
            mediaPlayer.setOnBufferingUpdateListener(internalBufferingListener);
            mediaPlayer.setOnInfoListener(internalInfoListener);
            mediaPlayer.setOnSeekCompleteListener(internalSeekListener);
            captureType = -1;
            Surface playerSurface = surface;
            int playerType = ((LelinkPlayer) mediaPlayer).getPlayerType();
            if (PlayerTypeSelector.isDecoderGLSurface(context, playerType, playInfo)) {
                // Frame capture mode 1 needs three things: a session frame callback, a stored
                // video frame type of 1001, and castType 2. Every other GL case uses mode 2.
                if (session.mFrameCallback != null && PreferenceStore.getVideoFrameType() == 1001 && playInfo.castType == 2) {
                    captureType = 1;
                    decoderGLSurface.setCaptureListener(internalDecoderCallback);
                } else {
                    captureType = 2;
                }
                Surface decoderSurface = decoderGLSurface.start(playerSurface, captureType, 1.0F, 0, false, false);
                // If the decoder surface cannot be started, the player falls back to the plain
                // surface, and useGlSurface is left unchanged.
                if (decoderSurface != null) {
                    SinkLog.i(TAG, "player use DecoderGLSurface");
                    useGlSurface = true;
                    mediaPlayer.setSurface(decoderSurface);
                } else {
                    SinkLog.i(TAG, "player use SurfaceView");
                    mediaPlayer.setSurface(playerSurface);
                }
            } else {
                SinkLog.i(TAG, "player use SurfaceView");
                mediaPlayer.setSurface(playerSurface);
            }
            // Plugins 1, 3, 4 and 5 render through the cloud mirror entrance when one exists.
            // Plugin 2 uses the DingEntrance singleton. Any other plugin value starts no extra
            // renderer.
            if (playInfo.plugin == 1 || playInfo.plugin == 3 || playInfo.plugin == 4 || playInfo.plugin == 5) {
                CloudMirrorEntrance cloudMirrorEntrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
                if (cloudMirrorEntrance != null) {
                    cloudMirrorEntrance.startRender(this, playInfo);
                }
            } else if (playInfo.plugin == 2) {
                DingEntrance.getInstance().startRender(this, playInfo);
            }
            mediaPlayer.setDataSource(playInfo);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
            // The state stays at 1 until preparation advances it. Until then isInPlaybackState is
            // false, and getDuration, seekTo and start do nothing useful.
            playState = STATE_PREPARING;
            startCastTimeout();
        } catch (Exception ex) {
            SinkLog.w(TAG, ex);
            // Any exception while opening sets state -1 and is reported through the same internal
            // error listener used for player errors, with what 1 and extra 0.
            playState = -1;
            internalErrorListener.onError(mediaPlayer, 1, 0);
        }
    }

    @Override
    public void preSeek(int time) {
        if (mediaPlayer == null) {
            SinkLog.w(TAG, "reopen failed mMediaPlayer is null");
            return;
        }
        SinkLog.i(TAG, "reopen");
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.setOnVideoSizeChangedListener(null);
        mediaPlayer.setOnCompletionListener(null);
        mediaPlayer.setOnErrorListener(null);
        mediaPlayer.setOnBufferingUpdateListener(null);
        mediaPlayer.setOnInfoListener(null);
        mediaPlayer.setOnSeekCompleteListener(null);
        // The position must be read before attachMediaController releases the old player. It is 0
        // when the view is not in playback state, and startByCastControl later seeks to the saved
        // value.
        playInfo.position = getCurrentPosition();
        // The player choice is reset to the stored preference, which discards any swap made by
        // retryPlay.
        playInfo.playerChoice = PreferenceStore.getPlayerType();
        retryCount = 0;
        handler.removeCallbacksAndMessages(null);
        playerReporter.reportReopen(playInfo, time);
        rebuildVideoViews();
        attachMediaController();
    }
    @Override
    public void setSeekListener(PlayerPositionReader callback) {
        playbackCallback = callback;
    }

    /**
     * This only logs and starts no timer.
     */
    private void startCastTimeout() {
        SinkLog.i(TAG, "attachMediaController");
    }

    private void retryPlay(Message msg) {
        // msg.arg1 and msg.arg2 carry the error what and extra. Example starting with playerChoice
        // 1: failures one to three raise retryCount to 1, 2 and 3 and switch the choice 1→2→1→2,
        // and the fourth failure is reported.
        if (retryCount >= MAX_RETRY_COUNT) {
            retryCount = 0;
            SinkLog.w(TAG, "play failed, max retry count, exit player");
            if (mMediaController != null) {
                mMediaController.hide();
            }
            if (errorListener != null) {
                errorListener.onError(mediaPlayer, msg.arg1, msg.arg2);
            }
            playerReporter.reportError(playInfo.getKey(), msg.arg1, msg.arg2);
            // For castType 2, arg1 is mapped to a report code. Other cast types map arg1 and arg2
            // together to a player event code.
            if (playInfo.castType == 2) {
                reportErrorCode(playInfo, EventCodeMapper.getReportCode(msg.arg1), msg.arg2);
            } else {
                reportStopError(playInfo, EventCodeMapper.getPlayerEventCode(msg.arg1, msg.arg2), msg.arg2);
            }
        } else {
            retryCount++;
            SinkLog.w(TAG, "play failed, retry count: " + retryCount);
            switch (playInfo.playerChoice) {
                // Choice 0 is left unchanged, so the reopen below runs with the same player
                // choice.
                case 0:
                    SinkLog.w(TAG, "never here, player should not be default");
                    break;
                case 1:
                    playInfo.playerChoice = 2;
                    break;
                case 2:
                    playInfo.playerChoice = 1;
                    break;
            }
            attachMediaController();
        }
    }

    /**
     * Owners set these external listener fields. Being package-visible, they are reachable from
     * the listener classes in this package.
     */
    IPlayer.OnPreparedListener preparedListener;

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    IPlayer.OnCompletionListener completionListener;

    @Override
    public void setOnCompletionListener(IPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    private IPlayer.OnErrorListener errorListener;

    @Override
    public void setOnErrorListener(IPlayer.OnErrorListener l) {
        errorListener = l;
    }

    IPlayer.OnBufferingUpdateListener bufferingUpdateListener;

    @Override
    public void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener l) {
        bufferingUpdateListener = l;
    }

    IPlayer.OnSeekCompleteListener seekCompleteListener;

    @Override
    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener l) {
        seekCompleteListener = l;
    }

    IPlayer.OnVideoSizeChangedListener videoSizeChangedListener;

    @Override
    public void setOnVideoSizeChangedListener(IPlayer.OnVideoSizeChangedListener l) {
        videoSizeChangedListener = l;
    }

    IPlayer.OnInfoListener infoListener;

    @Override
    public void setOnInfoListener(IPlayer.OnInfoListener l) {
        infoListener = l;
    }

    public void destroyAd() {
        // playInfo and playerReporter must already be set by setPlayInfo, or this throws.
        playerReporter.reportDestroy(playInfo.getKey());
    }

    public void setReportEnabled(boolean enable) {
        playerReporter.setReportEnabled(playInfo.getKey(), enable);
    }

    @Override
    public boolean stop() {
        SinkLog.i(TAG, "stop mCurrentState:" + FormatUtils.getPlayerStateName(playState));
        handler.removeCallbacksAndMessages(null);
        stopPlayer();
        if (mMediaController != null) {
            mMediaController.hide();
        }
        if (playbackCallback != null) {
            playbackCallback.stopRead();
        }

        CastMiddleware.getInstance().stop(playInfo.getKey());
        return true;
    }

    @Override
    public void stopPlayer() {
        // With no player present, this still resets the cached duration and releases the GL
        // surface. The stop event is reported only when a player was actually released.
        cachedDuration = -1; // reset cache data
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playState = 0;
            reportStopEvent(playInfo);
        }
        decoderGLSurface.release();
        // Non-ad sessions notify the snapshot listener with code 2 and no image.
        if (playInfo != null && !playInfo.isAD && snapShotListener != null) {
            snapShotListener.onSnapShot(2, null);
        }
    }

    @Override
    public void onStart() {
        SinkLog.i(TAG, "onSeekStart");
        if (mediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        // Seeking is refused for durations of 10000 ms or less, and the toast appears only once
        // preparation has finished. For example, an 8000 ms clip in state 3 shows the toast and
        // returns.
        if (getDuration() <= 10000) {
            if (playState >= STATE_PREPARED2) {
                ToastHelper.showToast(context, Resource.getString("unsupported_seek"), 1);
            }
            return;
        }
        // Each gesture starts from a target of 0 until a progress update sets one.
        seekTarget = 0;
        if (seekHelper != null) {
            seekHelper.setMode(getDuration());
            seekHelper.start();
        }
        if (mMediaController != null) {
            mMediaController.setSeekState(-1);
        }
    }

    private int seekMode = 1;
    private int seekTarget = 0;
    boolean seeking3 = false;
    boolean progressPending = false;

    @Override
    public void onProgressUpdate(double distanceX, int direction) {
        SinkLog.i(TAG, "onSeekX distanceX: " + distanceX + " direction: " + direction);
        if (mediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        if (getDuration() <= 0) {
            return;
        }
        long pos = mediaPlayer.getCurrentPosition();
        double distance = getDuration() * distanceX / Utils.SCREEN_WIDTH;
        switch (direction) {
            case -1:
                seekTarget = Math.max((int) (pos + distance), 1000);
                break;
            case 1:
                seekTarget = Math.min((int) (pos + distance), getDuration() - 5000);
                break;
            default:
                return;
        }
        seekMode = 2;
        seeking3 = true;
        mMediaController.setProgress(seekTarget);
    }

    /**
     * seekTo clears this flag. While it is false, onStateChanged ignores D-pad steps.
     */
    boolean seekAllowed = true;

    @Override
    public void onStateChanged(int direction) {
        if (!seekAllowed) {
            SinkLog.i(TAG, "onSeekByDPAD ignore, pre seek is not complete");
            return;
        }
        int offset = seekHelper.getElapsedTime();
        if (offset > 0) {
            int pos = mMediaController.getProgress();
            switch (direction) {
                case -1:
                    seekTarget = Math.max(pos - offset, 1000);
                    break;
                case 1:
                    seekTarget = Math.min(pos + offset, getDuration() - 5000);
                    break;
                default:
                    return;
            }
            seekMode = 2;
            seeking3 = true;
            mMediaController.setProgress(seekTarget);
        }
    }

    @Override
    public void onStop() {
        SinkLog.i(TAG, "onSeekEnd");
        if (mediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        if (getDuration() <= 0) {
            return;
        }
        if (mMediaController != null) {
            mMediaController.commitSeek(seekTarget);
        }
        seeking3 = false;
        startInner();
    }

    @Override
    public void onError() {
        SinkLog.i(TAG, "onSeekClick");
        if (mediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        if (mediaPlayer.isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    boolean videoEnabled = true;

    /**
     * This holds the last value passed to setVolume while a player existed. openVideo returns it.
     */
    private float volume = 1.0F;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!isInPlaybackState()) {
            return super.dispatchKeyEvent(event);
        }
        if (handleSpeedKey(event)) {
            return true;
        }
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (mediaPlayer != null && action == KeyEvent.ACTION_DOWN) {
                    mediaPlayer.updateVolume();
                    playerReporter.reportVolumeChange(playInfo.getKey());
                }
                break;

            case KeyEvent.KEYCODE_MEDIA_STOP:
                if (seekEnabled && action == KeyEvent.ACTION_DOWN) {
                    stop();
                }
                return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void startByCastControl() {
        boolean seek = false;
        int position = -1;
        int duration = getDuration();
        if (playInfo.position > 0 && duration > 0) {
            SinkLog.i(TAG, "seek to: " + playInfo.position);
            if (playInfo.position < 1) { // the seek on the screen is a percentage
                position = (int) (duration * playInfo.position);
            } else {
                position = (int) playInfo.position;
            }
            playInfo.position = 0;
            if (position < duration) {
                seek = true;
            } else {
                SinkLog.w(TAG, "invalid position,bigger than duration");
            }
        }
        if (seek) {
            // The seek path starts the player through pauseIfAgreement instead of start, which
            // skips the danmaku resume and the start report.
            pauseIfAgreement();
            seekTo(position);
        } else {
            start();
        }
        // A stored speed above 0, for example one kept by a speed-triggered reopen, is applied
        // again after starting.
        if (playInfo.playSpeed > 0) {
            setPlaySpeed(playInfo.playSpeed);
        }
    }

    @Override
    public void updateUi(int what) {
        SinkLog.i(TAG, "updateUI: " + FormatUtils.getPlayerStateName(what) + " mCurrentState: " + FormatUtils.getPlayerStateName(playState) + " mMediaController: " + mMediaController);
        if (mMediaController != null && isInPlaybackState()) {
            switch (what) {
                case STATE_PLAYING2:
                    mMediaController.show();
                    break;
                case 4:
                    mMediaController.showPaused();
                    break;
            }
        }
    }

    @Override
    public void onRotateAngle(int angle) {
        handleDoubleClick();
    }

    @Override
    public boolean start() {
        SinkLog.i(TAG, "start mCurrentState " + FormatUtils.getPlayerStateName(playState));
        if (playbackListener != null) {
            playbackListener.resume();
        }
        if (pauseIfAgreement()) {
            if (!playInfo.isAD) {
                playerReporter.reportStart(playInfo.getKey());
            }
            return true;
        }
        return false;
    }

    /**
     * This starts the player, sets the playing state and begins position reading and the
     * middleware start. It returns false outside playback state.
     */
    private boolean pauseIfAgreement() {
        if (isInPlaybackState()) {
            if (mediaPlayer == null) {
                return false;
            }
            mediaPlayer.start();
            playState = STATE_PLAYING2;
            if (mMediaController != null) {
                if (buffering) {
                    SinkLog.i(TAG, "startInner is buffering now, do not update ui");
                } else {
                    mMediaController.show();
                }

            }
            if (playbackCallback != null) {
                playbackCallback.startRead(playInfo);
            }
            CastMiddleware.getInstance().start(playInfo.getKey());

            return true;
        }
        return false;
    }

    @Override
    public boolean pause() {
        SinkLog.i(TAG, "pause mCurrentState " + FormatUtils.getPlayerStateName(playState));
        if (buffering) {
            SinkLog.i(TAG, "pause ignore, is buffering now");
            return false;
        }
        if (!seekEnabled) {
            SinkLog.i(TAG, "pause invalid, video disable control");
            return false;
        }
        if (playbackListener != null) {
            playbackListener.pause();
        }
        if (isInPlaybackState()) {
            if (mediaPlayer == null) {
                return false;
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playState = 4;
                playerReporter.reportPause(playInfo.getKey());
                if (mMediaController != null) {
                    mMediaController.showPaused();
                }
                if (playbackCallback != null) {
                    playbackCallback.stopRead();
                }
                CastMiddleware.getInstance().pause(playInfo.getKey());
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public int getDuration() {
        if (isInPlaybackState() && mediaPlayer != null) {
            if (cachedDuration > 0) {
                return (int) cachedDuration;
            }
            cachedDuration = mediaPlayer.getDuration();
            return (int) cachedDuration;
        } else {
            cachedDuration = -1;
            return (int) cachedDuration;
        }
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState() && mediaPlayer != null) {
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getCurrentState() {
        return playState;
    }

    @Override
    public void seekTo(int msec) {
        if (!seekEnabled) {
            SinkLog.i(TAG, "seekTo invalid, video disable control");
            return;
        }
        SinkLog.i(TAG, "seekTo position: " + msec + " duration: " + getDuration());
        if (isInPlaybackState()) {
            playerReporter.reportSeek(playInfo.getKey(), mediaPlayer.getCurrentPosition());
            if (mediaPlayer != null) {
                seekAllowed = false;
                mediaPlayer.seekTo(msec);
                startInner();
            }
            if (playbackListener != null) {
                playbackListener.seekTo(msec);
            }
            CastMiddleware.getInstance().seekTo(playInfo.getKey(), msec);
        }
    }

    private void startInner() {
        // Removing any pending MSG_PROGRESS_UPDATE before posting keeps one message in the queue,
        // due 2000 ms after the most recent seek.
        progressPending = true;
        handler.removeMessages(MSG_PROGRESS_UPDATE);
        handler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, UPDATE_INTERVAL_MS * 8);
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            return bufferPercentage;
        }
        return 0;
    }

    @Override
    public boolean canPause() {
        if (mediaPlayer != null) {
            return mediaPlayer.canPause();
        }
        return false;
    }

    @Override
    public boolean canSeek() {
        if (mediaPlayer != null) {
            return mediaPlayer.canSeek();
        }
        return false;
    }

    @Override
    protected boolean isInPlaybackState() {
        return (mediaPlayer != null && playState != -1 && playState != 0 && playState != STATE_PREPARING);
    }

    @Override
    public Object getRawMediaPlayer() {
        if (mediaPlayer != null) {
            return ((LelinkPlayer) mediaPlayer).getMediaPlayer();
        }
        return null;
    }

    @Override
    public int getPlayerType2() {
        if (mediaPlayer != null) {
            return ((LelinkPlayer) mediaPlayer).getPlayerType();
        }
        return -1;
    }

    @Override
    public void setLooping(boolean isLooping) {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(isLooping);
        }
    }

    @Override
    public boolean setPlaySpeed(float speed) {
        SinkLog.i(TAG, "setSpeed " + speed + "  " + mediaPlayer);
        if (playInfo != null) {
            playInfo.playSpeed = speed;
        }
        if (mediaPlayer != null) {
            int playerType = ((LelinkPlayer) mediaPlayer).getPlayerType();
            // Player type 2, or platform speed support, changes speed in place; type 1 without
            // support reopens the player instead for a speed other than 1.0, keeping the new speed
            // in playInfo.
            if (playerType == 2 || LelinkPlayerUtils.isSpeedSupported()) {
                return mediaPlayer.setSpeed(speed);
            } else if (playerType == 1 && speed > 0 && (int) (speed * 10) != 10) {
                SinkLog.i(TAG, "setSpeed change player to lebo");
                preSeek((int) mediaPlayer.getCurrentPosition());
                return true;
            }
        }
        return false;
    }

    @Override
    public float getSpeed() {
        SinkLog.i(TAG, "getSpeed " + mediaPlayer);
        // This returns 0 when no player exists.
        return mediaPlayer != null ? mediaPlayer.getSpeed() : 0;
    }

    private void downloadIjk() {
        SinkLog.i(TAG, "downloadIJK");
        IjkDownloader.getInstance().startDownload();
    }

    @Override
    public int snapShot2() {
        if (playInfo.isAD || captureType != 2) {
            SinkLog.w(TAG, "invalid call, capture type is " + captureType + " isAD: " + playInfo.isAD);
            return -1;
        }
        if (frameCapturer != null) {
            return frameCapturer.takeSnapShot();
        }
        return -1;
    }

    private boolean isFfmpegDownloadNeeded() {
        if (context == null) {
            SinkLog.i(TAG, "isNeedDownFfmpeg mContext is null");
            return false;
        }
        // Native libraries are loaded before the availability check, so the check sees the current
        // load state.
        SinkUtils.loadSo(context);
        if (!NativeLibLoader.isFfmpegAvailable(context)) {
            SinkLog.i(TAG, "isNeedDownFfmpeg return true");
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SinkLog.i(TAG, "onConfigurationChanged");
        handleDoubleClick();
    }

    public void setVolume(float volume) {
        // Without a player the call is ignored and the stored volume is left unchanged.
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
            this.volume = volume;
        }
    }

    public float openVideo() {
        if (mediaPlayer != null) {
            return volume;
        }
        return 1.0f;
    }

    /**
     * Business-related, generating service report data
     */
    int reportFlags = 0;

    private void reportStopEvent(OutParameters info) {
        SinkLog.i(TAG, "reportStopEvent");
        reportEnd(info);
    }

    private void reportEnd(OutParameters info) {
        SinkLog.i(TAG, "reportEnd " + info);
        // The stop reason 1 is recorded for the session before any report goes out. The video-end
        // report is sent only for mimeType 102.
        StatusDispatcher.getInstance().setStopReason(info.sessionID, 1);
        if (info != null) {
            switch (info.mimeType) {
                case 102:
                    SinkLog.i(TAG, "reportEnd MIMETYPE_VIDEO");
                    CastDataReport.reportVideoEnd(info, 0, 0, "", 0, 0, reportFlags);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * This helper and reportStopError both turn the numeric code into a string and send a
     * failed-video report. They differ only in how the caller derives the event string.
     */
    private void reportErrorCode(OutParameters info, String reportCode, int errorCode) {
        reportErrorText(info, reportCode, String.valueOf(errorCode));
    }

    private void reportStopError(OutParameters info, String event, int errorCode) {
        reportErrorText(info, event, String.valueOf(errorCode));
    }

    private void reportStatus(OutParameters info, int playDuration, int isGD) {
        CastDataReport.reportVideoSuccess(info, playDuration, isGD);
    }

    private void reportErrorText(OutParameters info, String event, String errCode) {
        CastDataReport.reportVideoFailed(info, event, errCode, null);
    }

    public void setPlayerAngle(int i) {
        // A cast-info event is built from playInfo with code 112 when i is 0 and 113 for any other
        // i, then passed to ServerTaskManager.onCast. Nothing is sent before playInfo is set.
        SinkLog.i(TAG, "dispatchLoadingStatus\uff0c state:" + i);
        if (playInfo != null) {
            CastInfo castInfo = CreateUtils.createCastInfo(playInfo, i == 0 ? 112 : 113);
            ServerTaskManager.getInstance().onCast(0, castInfo);
        }
    }


}
