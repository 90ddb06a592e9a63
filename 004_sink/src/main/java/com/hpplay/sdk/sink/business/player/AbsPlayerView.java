/*
 * Hosts one LelinkPlayer inside a RelativeLayout whose surface, layout and sizing come from
 * subclasses, and exposes play, pause, seek, speed, audio-track and ad controls on top of it.
 * setPlayInfo leads to openVideo. For non-ad content openVideo arms a 3-second open timeout and
 * checks ffmpeg before the player is built; ads go straight to createPlayer, which wires the
 * internal listener objects and calls prepareAsync. The shared currentState decides
 * isInPlaybackState, which gates start, pause, seekTo, getDuration and getCurrentPosition. Gesture
 * and D-pad seeks run onSeekStart, then onSeekX or onSeekByDpad, then onSeekEnd. Delayed handler
 * messages carry the open, loading and seek-end timers.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hpplay.ijk.media.player.misc.ITrackInfo;
import com.hpplay.ijk.media.player.misc.IjkTrackInfo;
import com.hpplay.sdk.sink.bean.TrackBean;
import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.business.MouseController;
import com.hpplay.sdk.sink.business.PlayerPositionReader;
import com.hpplay.sdk.sink.business.ads.bridge.AdBridge;
import com.hpplay.sdk.sink.business.controller.DanmakuController;
import com.hpplay.sdk.sink.business.view.IjkDownloader;
import com.hpplay.sdk.sink.business.view.PlaybackListener;
import com.hpplay.sdk.sink.business.view.SeekRelativeLayout;
import com.hpplay.sdk.sink.business.widget.ToastUtil;
import com.hpplay.sdk.sink.callback.FfmpegCheckCallback;
import com.hpplay.sdk.sink.cloud.CastDataReporter;
import com.hpplay.sdk.sink.cloud.CloudDataReporter;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.custom.CustomFactory;
import com.hpplay.sdk.sink.custom.rotate.UsbAnimation;
import com.hpplay.sdk.sink.middleware.MiddlewareFactory;
import com.hpplay.sdk.sink.mirror.FrameBean;
import com.hpplay.sdk.sink.mirror.ding.DingEntrance;
import com.hpplay.sdk.sink.mirror.youme.YoumeEntrance;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.player.PlayerFeatureSupport;
import com.hpplay.sdk.sink.business.player.surface.GlSurfaceView;
import com.hpplay.sdk.sink.business.player.surface.MediaPlayerSurface;
import com.hpplay.sdk.sink.business.player.surface.SurfaceCallbackAdapter;
import com.hpplay.sdk.sink.business.player.surface.SurfaceHolderWrapper;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceCapability;
import com.hpplay.sdk.sink.util.IntentSender;
import com.hpplay.sdk.sink.util.PlayerStateNames;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.SinkUtils2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbsPlayerView extends SeekRelativeLayout implements IMediaPlayer, PlaybackListener,
        IPlayer.OnPreparedListener, IPlayer.OnVideoSizeChangedListener {
    /**
     * Player lifecycle values kept in currentState. The code also uses 0 after a stop, -1 after a
     * failed createPlayer and 4 after pause; isInPlaybackState treats only -1, 0 and 1 as
     * unusable.
     */
    protected static final int STATE_PREPARING = 1;
    protected static final int STATE_PREPARED = 2;
    protected static final int STATE_PLAYING = 3;
    /**
     * seekState starts at this value and is set to 2 once onSeekX or onSeekByDpad has computed a
     * target.
     */
    protected static final int SEEK_STATE_NORMAL = 1;
    protected static final int UPDATE_INTERVAL_MS = 250;
    protected static final int MAX_RETRY_COUNT = 3;
    protected static final int CAST_TIMEOUT_MS = 60000;
    /**
     * Handler message codes. startCastTimeout and stopLocked use the literal 2 for
     * MSG_LOADING_TIMEOUT, and openVideo uses the literal 3000 that matches OPEN_TIMEOUT_MS.
     */
    protected static final int MSG_LOADING_TIMEOUT = 2;
    protected static final int MSG_PLAY_ERROR = 3;
    protected static final int MSG_OPEN_TIMEOUT = 4;
    protected static final int MSG_SEEK_END = 5;
    protected static final int OPEN_TIMEOUT_MS = 3000;

    protected static String TAG = "PlayerView";

    protected int lastState = 0;
    protected boolean loadingPending = false;

    /**
     * Drives isInPlaybackState. It is set to STATE_PREPARING by createPlayer, STATE_PLAYING by
     * startInner, 4 by pause, 0 by stopLocked and -1 when player creation throws.
     */
    protected int currentState = 0;
    protected int seekState = 1;

    /**
     * Seek bookkeeping. seeking marks a gesture in progress. seekComplete is false between seekTo
     * and the next startInner, and while it is false onSeekByDpad ignores input. pendingPause
     * records a pause requested during that window.
     */
    protected boolean seeking = false;
    protected boolean seekComplete = true;
    protected boolean pendingPause = false;
    protected int seekPosition = 0;

    /**
     * When false, setDisplay returns before touching any layout. initVideoView resets it to true.
     */
    protected boolean surfaceEnabled = true;
    protected boolean softDecode = false;

    protected long openTime = -1; // 起播时间
    /**
     * Counts player-switch retries in onPlayError. It resets to 0 on reopen and once retries are
     * used up.
     */
    protected int retryCount = 0;
    protected int mediaState = 0;

    protected int videoWidth;
    protected int videoHeight;

    protected Context context;

    /**
     * Duration cache used by getDuration. -1 means unknown; any positive value is returned without
     * asking the player again.
     */
    protected long cachedDuration;
    protected int bufferPercentage;
    /**
     * Shared MATCH_PARENT params given to every surface view. setDisplay overwrites its width and
     * height with the computed display size.
     */
    protected RelativeLayout.LayoutParams layoutParams;

    protected BasePlayerView mediaController;
    protected LelinkPlayer mediaPlayer;
    protected PlayerPositionReader positionReader;
    protected OutParameters playInfo;
    protected PlayInfoManager playInfoHelper;
    protected List<TrackBean> trackList;

    protected DanmakuController controller;
    protected AdBridge adBridge;
    protected SurfaceHolderWrapper surface;

    protected UsbAnimation usbRotator;

    /**
     * Every delayed timer in this class is posted on this handler. stop and reopen clear all of
     * its messages so no stale timeout fires against a new player.
     */
    protected Handler messageHandler = new Handler(new PlayerMessageCallback(this));

    protected boolean buffering = false;
    /**
     * landscape is read from the device orientation in the constructors, while landscapeDisplay is
     * what setDisplay and isLandscape use when sizing the video.
     */
    protected boolean landscape = true;
    /**
     * 横竖屏方向：true-横屏 false-竖屏
     */
    protected boolean landscapeDisplay = true;
    protected boolean surfaceReady = true;

    /**
     * Outside listeners registered through the public setters. They are kept apart from the
     * internal listener objects below, which are the ones actually attached to mediaPlayer.
     */
    protected IPlayer.OnPreparedListener preparedCallback;
    protected IPlayer.OnCompletionListener completionCallback;
    protected IPlayer.OnErrorListener errorCallback;
    protected IPlayer.OnSeekCompleteListener seekCompleteCallback;
    protected IPlayer.OnInfoListener infoCallback;
    protected IPlayer.OnBufferingUpdateListener bufferingCallback;
    protected IPlayer.OnVideoSizeChangedListener sizeChangedCallback;

    /**
     * Internal adapters each built with a reference to this view. createPlayer installs them on
     * every new player and reopen detaches them from the old one.
     */
    protected SurfaceCallbackAdapter surfaceCallback = new SurfaceStateListener(this);
    protected IPlayer.OnBufferingUpdateListener bufferingListener = new BufferingListener(this);
    protected IPlayer.OnInfoListener infoListener = new PlayerInfoListener(this);
    protected IPlayer.OnSeekCompleteListener seekCompleteListener = new SeekCompleteListener(this);
    protected IPlayer.OnErrorListener errorListener = new PlayerErrorListener(this);
    protected IPlayer.OnCompletionListener completionListener = new CompletionListener(this);
    protected PositionTracker playerConfig;
    /**
     * 是否处于窗口播放模式
     */
    private boolean inPictureInPicture = false;

    /**
     * initLayout runs before anything else so the subclass layout exists first. playInfo is set
     * before initVideoView, so setupVideoViews can build the surface right away.
     */
    public AbsPlayerView(Context context, OutParameters parameters) {
        super(context);
        initLayout();
        setWillNotDraw(false);
        if (DeviceCapability.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        } else {
            landscape = false;
        }
        SinkLog.i(TAG, "PlayerView isLandScape:" + landscape);
        playerConfig = CustomFactory.createPositionTracker();
        playInfo = parameters;
        initVideoView(context);
    }

    /**
     * Without OutParameters, playInfo stays null here, so setupVideoViews returns early. The
     * surface is only created later, when setPlayInfo reaches openVideo.
     */
    public AbsPlayerView(Context context) {
        super(context);
        initLayout();
        setWillNotDraw(false);
        playerConfig = CustomFactory.createPositionTracker();
        if (DeviceCapability.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        } else {
            landscape = false;
        }
        SinkLog.i(TAG, "PlayerView isLandScape:" + landscape);
        initVideoView(context);
    }

    /**
     * Re-applies the layout using the last stored source size, for example after a
     * picture-in-picture change.
     */
    public void refreshDisplay() {
        setDisplay(videoWidth, videoHeight);
    }

    /**
     * Works out and applies the on-screen size for a video of the given pixel size. It bails out
     * early when the surface is disabled, when GL rendering runs in preference mode 0 (the size is
     * only handed to the surface), or on a Hisi dongle using hardware decoding. Otherwise the size
     * comes from SinkUtils2.computeDisplaySize and is pushed to the rotator, the subclass and the
     * surface views.
     */
    protected void setDisplay(int videoWidth, int videoHeight) {
        if (softDecode) {
            SinkLog.w(TAG, "setDisplay soft decode");
        }
        SinkLog.i(TAG, "setDisplay w/h: " + videoWidth + "/" + videoHeight + " isLandScape:" + landscapeDisplay);
        // Returns only when both sizes are non-positive; a single valid dimension still goes
        // through to the size computation.
        if (videoWidth <= 0 && videoHeight <= 0) {
            return;
        }
        if (!surfaceEnabled) {
            SinkLog.w(TAG, "setDisplay ignore, not vela surface");
            return;
        } else if (surface != null && surface instanceof MediaPlayerSurface && ((MediaPlayerSurface) surface).isGlRender()
                && Preference.getInstanceFromApp().getMode() == 0) {
            ((MediaPlayerSurface) surface).setVideoSize(videoWidth, videoHeight);
            SinkLog.w(TAG, "setDisplay ignore, set vela GLSurface");
            return;
        } else if (Feature.isHisiDongle() && !softDecode) {
            SinkLog.w(TAG, "setDisplay ignore, Hi3798MV310 work in MediaPlayer");
            return;
        }

        // The first argument is the portrait flag, so it is the negation of landscapeDisplay. A
        // null or short result leaves the layout unchanged.
        int[] data = SinkUtils2.computeDisplaySize(!landscapeDisplay, videoWidth, videoHeight, playInfo);
        if (data == null || data.length < 2) {
            return;
        }
        videoWidth = data[0];
        videoHeight = data[1];
        SinkLog.i(TAG, "setDisplay to w/h: " + videoWidth + "/" + videoHeight + " isLandScape:" + landscapeDisplay);
        layoutParams.width = videoWidth;
        layoutParams.height = videoHeight;

        if (usbRotator != null) {
            usbRotator.setSize((float) videoWidth, (float) videoHeight);
        }
        applyDisplaySize(videoWidth, videoHeight);
        if (surface == null) {
            SinkLog.i(TAG, "setDisplay ignore 3");
            return;
        }
        View[] views = surface.getViews();
        if (views == null) {
            SinkLog.i(TAG, "setDisplay ignore 4");
            return;
        }
        // 将surface居中显示在屏幕上
        if (Feature.isCenterDisplayDevice()) {
            // Centres each view and keeps MouseController offsets in step, so pointer coordinates
            // line up with the shifted video. Example: screen 1920 wide and video 1280 wide gives
            // X = 320. A video taller than the screen is pinned to Y = 0.
            for (int i = 0; i < views.length; i++) {
                views[i].setX((SinkUtils.sScreenWidth - videoWidth) / 2);
                MouseController.setOffsetX((SinkUtils.sScreenWidth - videoWidth) / 2);
                if (SinkUtils.sScreenHeight < videoHeight) {
                    views[i].setY(0);
                    MouseController.setOffsetY(0);
                } else {
                    views[i].setY((SinkUtils.sScreenHeight - videoHeight) / 2);
                    MouseController.setOffsetY((SinkUtils.sScreenHeight - videoHeight) / 2);
                }
            }
        }
        surface.applyLayoutParams(layoutParams);
        // A false result means updateSurfaceVisibility has already started a reopen, so
        // invalidating this view would be wasted.
        if (updateSurfaceVisibility(SinkPreferences.getDisplayMirrorMode(), videoWidth, videoHeight)) {
            invalidate();
        }
    }

    /**
     * Applies only to non-ad content with mimeType 102 and castType other than 2. Mirror mode 6 on
     * a surface that is not a GlSurfaceView sets mediaState to 3, reopens at the current position
     * and returns false. Otherwise a GL surface is told whether mode 6 is active. Every other case
     * returns true.
     */
    protected boolean updateSurfaceVisibility(int mode, int videoWidth, int videoHeight) {
        boolean result = true;
        if (playInfo != null && !playInfo.isAD && playInfo.mimeType == 102 && playInfo.castType != 2) {
            if (mode == 6 && !(surface instanceof GlSurfaceView)) {
                mediaState = 3;
                reopenDefault(getCurrentPosition());
                result = false;
            } else {
                if (surface instanceof GlSurfaceView) {
                    if (mode == 6) {
                        ((GlSurfaceView) surface).updateDisplay(true, videoWidth, videoHeight);
                    } else {
                        ((GlSurfaceView) surface).updateDisplay(false, videoWidth, videoHeight);
                    }
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Resets the video size to 0×0 and registers this view as its own seek listener before
     * building the surface views.
     */
    protected void initVideoView(Context context) {
        SinkLog.i(TAG, "initVideoView");
        this.context = context;
        videoWidth = 0;
        videoHeight = 0;
        surfaceEnabled = true;
        setSeekListener(this);
        // 对surface相关资源的初始化
        setupVideoViews();
        currentState = 0;
    }

    /**
     * 初始化用于播放的相关view
     */
    protected void setupVideoViews() {
        // Nothing can be built until play info exists, because createSurface depends on it.
        if (playInfo == null) {
            return;
        }
        // Clears every child, including any ad container that showAd added, before new surface
        // views go in.
        removeAllViews();
        layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        createSurface();
        // The surface callback has to be attached before the views are added, so that surface
        // lifecycle events reach this view.
        surface.setSurfaceCallback(surfaceCallback);
        // 获取surface的容器view
        View[] views = surface.getViews();
        // 添加容器view对象到RelativeLayout中
        for (int i = 0; i < views.length; i++) {
            addView(views[i], layoutParams);
        }
        if (usbRotator != null) {
            // The rotator animates only the first view the surface returns.
            usbRotator.attachView(surface.getViews()[0]);
        }
        // Clears the cached track list so getAudioTracks reads tracks from the next player.
        trackList = null;
        invalidate();
    }

    /**
     * Creates the ad bridge and its full-size container at most once per view. Later calls do
     * nothing while adBridge is set.
     */
    public void showAd() {
        if (adBridge == null) {
            adBridge = AdBridge.create();
            RelativeLayout view = new RelativeLayout(context);
            addView(view, new ViewGroup.LayoutParams(-1, -1));
            adBridge.loadAd(context, view, playInfo);
        }
    }

    public void showPauseAd() {
        SinkLog.i(TAG, "showPauseAD");
        if (adBridge != null) {
            adBridge.showPauseAd();
        }
    }

    /**
     * Called with playInfo.protocol from updateUI. Type 2 shows no pause ad; every other type
     * does.
     */
    public void showPauseAdForType(int type) {
        SinkLog.i(TAG, "showPauseAD type:" + type);
        switch (type) {
            case 2:
                break;
            default:
                showPauseAd();
                break;
        }
    }

    public void resumeAd() {
        if (adBridge != null) {
            adBridge.resumeAd();
        }
    }

    private void dismissAd() {
        if (adBridge != null) {
            adBridge.dismissAd();
        }
    }

    /**
     * Ad content skips the player-init report. A fresh PlayInfoManager is created for each new
     * play info, and openVideo then starts loading.
     */
    public void setPlayInfo(OutParameters playInfo1) {
        if (!(playInfo1.isAD)) {
            CastDataReporter.reportPlayerInit(playInfo1);
        }
        playInfo = playInfo1;
        playInfoHelper = new PlayInfoManager();
        openVideo();
        requestLayout();
        invalidate();
    }

    public void setController(DanmakuController controller1) {
        controller = controller1;
    }

    /**
     * Creates the surface if it is missing, then needs play info and an available surface,
     * otherwise it returns silently. Non-ad playback first arms MSG_OPEN_TIMEOUT, then checks
     * ffmpeg with a PrepareResultCallback; ads build the player directly.
     */
    private void openVideo() {
        if (surface == null) {
            setupVideoViews();
        }
        if (playInfo == null || surface == null || !surface.isAvailable()) {
            SinkLog.w(TAG, "openVideo ignore");
            return;
        }
        SinkLog.i(TAG, "openVideo: mPlayInfo out: " + System.identityHashCode(playInfo) + " surface: " + surface);

        if (!playInfo.isAD) {
            messageHandler.removeMessages(MSG_OPEN_TIMEOUT);
            messageHandler.sendEmptyMessageDelayed(MSG_OPEN_TIMEOUT, 3000L);
            downloadFfmpeg(new PrepareResultCallback(this));
        } else {
            createPlayer();
        }
    }

    /**
     * Sends a pause command to the music service, then releases any previous player through
     * stopLocked so only one player exists at a time. After that it builds a new LelinkPlayer,
     * wires listeners and a surface, and starts async preparation.
     */
    protected void createPlayer() {
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        IntentSender.send(context, i);
        stopLocked();
        try {
            cachedDuration = -1;
            bufferPercentage = 0;
            mediaPlayer = new LelinkPlayer(context, playInfo);
            if (!playInfo.isAD) {
                // Non-ad players are registered in ProtocolManager under the play-info key so
                // protocol handling can find this view.
                ProtocolManager.getInstance().playerViews.put(playInfo.getKey(), this);
            }
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            boolean isSetSurface = true;
            int playerType = mediaPlayer.getPlayerType();
            // For player type 1 with a MediaPlayerSurface that has a display holder, the holder is
            // passed through setDisplay, and the Surface path and the plugin renderers are
            // skipped.
            if (playerType == 1 && surface instanceof MediaPlayerSurface) {
                if (null != ((MediaPlayerSurface) surface).getDisplayHolder()) {
                    SinkLog.i(TAG, "openVideo,MediaPlayer setDisplay ");
                    mediaPlayer.setDisplay(((MediaPlayerSurface) surface).getDisplayHolder());
                    isSetSurface = false;
                }
            }
            if (isSetSurface) {
                Surface s = surface.getSurface(playerType);
                if (s != null) {
                    mediaPlayer.setSurface(s);
                }
                // Plugins 1 and 2 start an external renderer bound to this view, in addition to
                // the player.
                if (playInfo.plugin == 1) {
                    YoumeEntrance.getInstance().startRender(this, playInfo);
                } else if (playInfo.plugin == 2) {
                    DingEntrance.getInstance().startRender(this, playInfo);
                }
            }
            // Must come after mediaPlayer is assigned, because attachMediaController does nothing
            // while the player is null.
            attachMediaController();
            mediaPlayer.setDataSource(playInfo);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
            // PREPARING keeps isInPlaybackState false, so start, pause and seek are ignored until
            // preparation completes elsewhere.
            currentState = STATE_PREPARING;
            if (isMirrorCast()) {
                SessionManager.getInstance().castListener.onStart(playInfo.getKey());
            }
            openTime = System.currentTimeMillis();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            // The failure goes through the same internal error listener a player error would use,
            // so retry and report logic apply to creation failures too.
            currentState = -1;
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Reopens with the player type stored in preferences. Callers in this class pass the current
     * position as the flag value.
     */
    public void reopenDefault(int flag) {
        reopen(flag, SinkPreferences.getPlayerType());
    }

    /**
     * Listeners are detached first so the old player's late callbacks cannot reach this view. The
     * resume position and chosen player type are written into playInfo, the retry count and all
     * pending messages are cleared, the info manager is told about the reopen, and the surface
     * views are rebuilt.
     */
    public void reopen(int flag, int playerType) {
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
        playInfo.position = getCurrentPosition();
        playInfo.playerChoice = playerType;
        retryCount = 0;
        messageHandler.removeCallbacksAndMessages(null);
        playInfoHelper.reopen(playInfo, flag);
        setupVideoViews();
    }

    public void setMediaController(BasePlayerView controller1) {
        mediaController = controller1;
        attachMediaController();
    }

    public BasePlayerView getMediaController() {
        return mediaController;
    }

    public void setPositionReader(PlayerPositionReader reader) {
        positionReader = reader;
    }

    /**
     * The controller is attached only when both it and the player exist, so it is called from
     * setMediaController and again from createPlayer.
     */
    private void attachMediaController() {
        SinkLog.i(TAG, "attachMediaController");
        if (mediaPlayer == null || mediaController == null) {
            return;
        }
        mediaController.attachPlayer(this);
        SinkLog.i(TAG, "attachMediaController,loading");
    }

    /**
     * Only castType 1 arms the 60-second loading timeout (message 2); any earlier pending one is
     * replaced.
     */
    private void startCastTimeout() {
        if (playInfo == null || playInfo.castType != 1) {
            return;
        }
        messageHandler.removeMessages(2);
        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(2), 60000L);
    }

    /**
     * Retries only while retryCount is under 3 and the preference flag is non-zero, each time
     * switching playerChoice between 1 and 2 and reopening. Example: choice 1 fails and becomes 2
     * with count 1; three failures later the fourth error resets the count, releases the
     * controller and reports msg.arg1 and msg.arg2 to the outside listener and the info manager.
     */
    private void onPlayError(Message msg) {
        int flag = SinkPreferences.getPlayerRetryFlog();
        if (retryCount < 3 && flag != 0) {
            retryCount++;
            SinkLog.w(TAG, "play failed, retry count: " + retryCount);
            switch (playInfo.playerChoice) {
                case 0:
                    SinkLog.w(TAG, "never here, player should not be default");
                    break;
                case 1:
                    playInfo.playerChoice = 2;
                    break;
                case 2:
                    playInfo.playerChoice = 1;
                    break;
                default:
                    break;
            }
            startCastTimeout();
            openVideo();
        } else {
            SinkLog.w(TAG, "play failed, retryEnable:" + flag + ",mRetryCount:" + retryCount + " , exit player!");
            retryCount = 0;
            if (mediaController != null) {
                mediaController.release();
            }
            if (errorCallback != null) {
                errorCallback.onError(mediaPlayer, msg.arg1, msg.arg2);
            }
            playInfoHelper.onError(playInfo.getKey(), msg.arg1, msg.arg2);
        }
    }

    /**
     * Full teardown. It drops every pending message, releases the player, notifies the info
     * manager, then releases the controller, position reader, rotator and any MediaPlayerSurface.
     * It always returns true.
     */
    @Override
    public boolean stop() {
        SinkLog.i(TAG, "stop mCurrentState:" + PlayerStateNames.getName(currentState));
        messageHandler.removeCallbacksAndMessages(null);
        stopLocked();
        if (playInfoHelper != null && playInfo != null) {
            playInfoHelper.onStop(playInfo.getKey());
        }
        if (mediaController != null) {
            try {
                mediaController.release();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        if (positionReader != null) {
            positionReader.stop();
        }
        if (usbRotator != null) {
            usbRotator.reset();
        }
        if (surface != null && surface instanceof MediaPlayerSurface) {
            surface.release();
            // On FHD mirror devices the first surface view is also hidden after the release.
            if (Feature.isFhdMirrorDevice(context) && surface.getViews() != null && surface.getViews().length > 0) {
                SinkLog.i(TAG, "stop,Vexa FHD device mirror exit");
                surface.getViews()[0].setVisibility(View.INVISIBLE);
            }
        }
        return true;
    }

    /**
     * Synchronized release of the player alone. For mirror casts the cast listener gets the final
     * position before stop and release. State returns to 0 and the duration cache is invalidated.
     * Exceptions are logged, not thrown.
     */
    public synchronized void stopLocked() {
        if (messageHandler != null && messageHandler.hasMessages(2)) {
            messageHandler.removeMessages(2);
        }
        try {
            cachedDuration = -1;
            if (mediaPlayer != null) {
                SinkLog.i(TAG, "stop_l position:" + mediaPlayer.getCurrentPosition());
                if (isMirrorCast()) {
                    SessionManager.getInstance().castListener.onStop(playInfo.getKey(), mediaPlayer.getCurrentPosition());
                }
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                currentState = 0;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    @Override
    public void onSeekStart() {
        SinkLog.i(TAG, "onSeekStart");
        // castType 2 content takes no seek gestures.
        if (mediaPlayer == null || playInfo == null || playInfo.castType == 2) {
            SinkLog.i(TAG, "onSeekStart return");
            return;
        }
        // Media of 10 s or shorter is treated as unseekable. The toast appears only once the
        // player is prepared.
        if (getDuration() <= 10000) {
            if (currentState >= STATE_PREPARED) {
                ToastUtil.show(context, Resource.getString("unsupported_seek"), 1);
            }
            return;
        }

        seekPosition = 0;
        // The position tracker is reset with the current duration before each gesture, so seek
        // steps start fresh.
        if (playerConfig != null) {
            playerConfig.setDuration(getDuration());
            playerConfig.reset();
        }
        if (mediaController != null) {
            mediaController.startSeek(-1);
        }
        seeking = true;
    }

    /**
     * Maps horizontal travel to media time as duration × distance / screen width. Example:
     * duration 600000 ms, distance 192 px, width 1920 px gives 60000 ms added to the current
     * position. Direction -1 clamps the result to at least 1000 ms, direction 1 to at most
     * duration − 5000 ms, and any other direction is ignored.
     */
    @Override // distanceX 为绝对距离
    public void onSeekX(double distanceX, int direction) {
        SinkLog.i(TAG, "onSeekX distanceX: " + distanceX + " direction: " + direction);
        if (mediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        if (getDuration() <= 0) {
            return;
        }
        long curPosition = mediaPlayer.getCurrentPosition();
        double curSeek = getDuration() * distanceX / SinkUtils.sScreenWidth;
        switch (direction) {
            case -1:
                seekPosition = Math.max((int) (curPosition + curSeek), 1000);
                break;
            case 1:
                seekPosition = Math.min((int) (curPosition + curSeek), getDuration() - 5000);
                break;
            default:
                return;
        }
        seekState = 2;
        seeking = true;
        mediaController.updateSeekPosition(seekPosition);
    }

    /**
     * Steps from the controller's displayed seek position by the tracker's step size and uses the
     * same 1000 ms and duration − 5000 ms clamps as onSeekX. A non-positive step, or a seek still
     * pending, leaves the position unchanged.
     */
    @Override
    public void onSeekByDpad(int direction) {
        if (!seekComplete) {
            SinkLog.i(TAG, "onSeekByDPAD ignore, pre seek is not complete");
            return;
        }
        int limit = playerConfig.getSeekStep();
        if (limit <= 0) {
            return;
        }
        int seek = mediaController.getSeekPosition();
        switch (direction) {
            case -1:
                seekPosition = Math.max(seek - limit, 1000);
                break;
            case 1:
                seekPosition = Math.min(seek + limit, getDuration() - 5000);
                break;
            default:
                return;
        }
        seekState = 2;
        seeking = true;
        mediaController.updateSeekPosition(seekPosition);
    }

    /**
     * Hands the gesture's target to the controller, clears seeking, and arms the 2-second seek-end
     * timer.
     */
    @Override
    public void onSeekEnd() {
        SinkLog.i(TAG, "onSeekEnd");
        if (mediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        if (getDuration() <= 0) {
            return;
        }
        if (mediaController != null) {
            mediaController.finishSeek(seekPosition);
        }
        seeking = false;
        startSeekEndDelay();
    }

    @Override
    public void onSeekClick() {
        SinkLog.i(TAG, "onSeekClick");
        if (mediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        // castType 2 content only logs the state. Otherwise a successful pause shows the pause ad,
        // and a successful start resumes and then dismisses the ad.
        if (playInfo != null && playInfo.castType == 2) {
            SinkLog.i(TAG, "mMediaPlayer isPlaying:" + mediaPlayer.isPlaying());
        } else {
            if (mediaPlayer.isPlaying()) {
                if (pause())
                    showPauseAd();
            } else {
                if (start()) {
                    resumeAd();
                    dismissAd();
                }
            }
        }
    }

    /**
     * Outside playback, keys go to the normal view dispatch. In playback they are offered first to
     * onKeyEvent, then to the middleware, then to the subclass hook handleKeyEvent. Only unclaimed
     * keys get the built-in volume and stop handling before the super dispatch. A key consumed at
     * any of the first three steps returns true.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isDispatch = true;
        if (!isInPlaybackState()) {
            isDispatch = super.dispatchKeyEvent(event);
        } else {
            if (onKeyEvent(event)) {
                return isDispatch;
            }
            if (MiddlewareFactory.handleKeyEvent(event)) {
                SinkLog.i(TAG, "dispatchKeyEvent by app MediaController");
            } else {
                if (!handleKeyEvent(event)) {
                    int keyCode = event.getKeyCode();
                    switch (keyCode) {
                        // On key down only, the player re-reads volume and the change is reported.
                        // The key still goes on to the normal dispatch afterwards.
                        case KeyEvent.KEYCODE_VOLUME_UP:
                        case KeyEvent.KEYCODE_VOLUME_DOWN: {
                            if ((mediaPlayer != null) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                                mediaPlayer.updateVolume();
                                playInfoHelper.onVolumeChanged(playInfo.getKey());
                            }
                            break;
                        }
                        // Returns true without the super dispatch whether or not stop actually
                        // ran.
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            if (isControlEnabled() && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                                stop();
                            }
                            return isDispatch;
                        default:
                            break;
                    }
                    isDispatch = super.dispatchKeyEvent(event);
                }
            }
        }
        return isDispatch;
    }

    /**
     * Starts playback from a cast command, seeking first if playInfo.position holds a resume
     * point. Values below 1 are fractions of the duration and larger values are milliseconds.
     * Example: duration 200000 with position 0.25 seeks to 50000; position 30000 seeks to 30000. A
     * target at or past the duration is dropped and plain start runs.
     */
    public void startByCastControl() {
        int duration = getDuration();
        SinkLog.i(TAG, "startByCastControl duration:" + duration);
        boolean isNeedSeek = false;
        int seekPosition = -1;
        SinkLog.i(TAG, "startByCastControl mPlayInfo.position:" + playInfo.position);
        if (playInfo.position > 0 && duration > 0) {
            SinkLog.i(TAG, "seek to: " + playInfo.position);
            if (playInfo.position < 1) { // 百分比
                seekPosition = (int) (duration * playInfo.position);
            } else { // 具体值
                seekPosition = (int) playInfo.position;
            }
            // Cleared so the resume point is applied only once.
            playInfo.position = 0;
            SinkLog.i(TAG, "seek seekPosition: " + seekPosition);
            if (seekPosition < duration) {
                isNeedSeek = true;
            } else {
                SinkLog.w(TAG, "invalid position,bigger than duration");
            }
        }
        SinkLog.i(TAG, "startByCastControl isNeedSeek:" + isNeedSeek);
        if (isNeedSeek) {
            // The seek path uses startInner rather than start, so the info manager's start report
            // is skipped. pauseForAgreement then runs after the speed is restored, not before the
            // seek.
            startInner();
            seekTo(seekPosition);
        } else {
            start();
        }
        if (playInfo.playSpeed > 0) {
            setSpeed(playInfo.playSpeed);
        }
        if (isNeedSeek) {
            pauseForAgreement();
        }
    }

    /**
     * Pauses when the business entity reports its agreement as showing, so playback does not run
     * behind it.
     */
    private void pauseForAgreement() {
        BusinessEntity entity = BusinessManager.getInstance().getBusinessEntity();
        if (entity != null && entity.isAgreementShow() && playInfo != null) {
            SinkLog.i(TAG, "agreementPausePlayer pause");
            pause();
        }
    }

    /**
     * Maps play state 3 to the playing UI and ad dismissal, and 4 to the paused UI and pause ad.
     * It does nothing without a controller or outside playback.
     */
    public void updateUI(int playState) {
        SinkLog.i(TAG, "updateUI: " + PlayerStateNames.getName(playState) + " mCurrentState: " + PlayerStateNames.getName(currentState) + " mMediaController: " + mediaController);
        if (mediaController == null || !isInPlaybackState()) {
            return;
        }
        switch (playState) {
            case 3:
                mediaController.showPlaying();
                resumeAd();
                dismissAd();
                break;
            case 4:
                mediaController.showPaused();
                if (playInfo != null) {
                    showPauseAdForType(playInfo.protocol);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean start() {
        SinkLog.i(TAG, "start mCurrentState " + PlayerStateNames.getName(currentState));
        if (controller != null) {
            controller.onPlay();
        }
        if (startInner()) {
            if (!playInfo.isAD) {
                playInfoHelper.onStart(playInfo.getKey());
            }
            pauseForAgreement();
            return true;
        }
        return false;
    }

    /**
     * Resumes and dismisses any ad, then starts the player only in playback state. That start
     * clears seekComplete's pending flag, sets STATE_PLAYING and starts position reporting. The
     * playing UI is not shown while buffering.
     */
    private boolean startInner() {
        if (adBridge != null) {
            adBridge.resumeAd();
            adBridge.dismissAd();
        }
        SinkLog.i(TAG, "startInner isInPlaybackState:" + isInPlaybackState());
        if (isInPlaybackState() && mediaPlayer != null) {
            mediaPlayer.start();
            seekComplete = true;
            currentState = STATE_PLAYING;
            if (mediaController != null) {
                if (buffering) {
                    SinkLog.i(TAG, "startInner is buffering now, do not update ui");
                } else {
                    mediaController.showPlaying();
                }
            }
            SinkLog.i(TAG, "startInner mPositionReader:" + positionReader);
            if (positionReader != null) {
                positionReader.start(playInfo);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean pause() {
        SinkLog.i(TAG, "pause mCurrentState " + PlayerStateNames.getName(currentState));
        if (buffering) {
            SinkLog.i(TAG, "pause ignore, is buffering now");
            return false;
        }
        if (!isControlEnabled()) {
            SinkLog.i(TAG, "pause invalid, video disable control");
            return false;
        }
        if (controller != null) {
            controller.onPause();
        }
        if (!seekComplete) {
            pendingPause = true;
        } else {
            pendingPause = false;
        }
        if (isInPlaybackState() && mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = 4;
            playInfoHelper.onPause(playInfo.getKey());
            if (mediaController != null) {
                mediaController.showPaused();
            }
            if (positionReader != null) {
                positionReader.stop();
            }
            return true;
        }
        return false;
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
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getCurrentState() {
        return currentState;
    }

    @Override
    public void seekTo(int position) {
        if (!isControlEnabled()) {
            SinkLog.i(TAG, "seekTo invalid, video disable control");
            return;
        }
        if (getDuration() <= 0) {
            SinkLog.w(TAG, "getDuration is invalid");
            return;
        }
        SinkLog.i(TAG, "seekTo position: " + position + " duration: " + getDuration());
        if (isInPlaybackState()) {
            if (mediaPlayer != null) {
                playInfoHelper.onSeek(playInfo.getKey(), mediaPlayer.getCurrentPosition());
                seekComplete = false;
                int currentPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.seekTo(position);
                if (isMirrorCast()) {
                    SinkLog.i(TAG, "seekTo position: " + position + " currentPosition: " + currentPosition);
                    SessionManager.getInstance().castListener.onSeekTo(playInfo.getKey(), currentPosition, position);
                }
                startSeekEndDelay();
            }
            if (controller != null) {
                controller.onSeek(position);
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // The stored percentage, or 0 when there is no player.
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        return mediaPlayer != null && mediaPlayer.canPause();
    }

    @Override
    public boolean canSeek() {
        return mediaPlayer != null && mediaPlayer.canSeek();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        boolean isHandle = super.onTouchEvent(event);
        SinkLog.i(TAG, "onTouchEvent isHandle: " + isHandle);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                SinkLog.i(TAG, "onTouchEvent isHandle:" + isHandle + " action:" + event.getAction());
                if (!isHandle) {
                    if (mediaController instanceof PlayerStatusView) {
                        PlayerStatusView playerStatusView = (PlayerStatusView) mediaController;
                        boolean isClick = playerStatusView.isClickStatusView(event);
                        SinkLog.i(TAG, "onTouchEvent isClickPlayerStatusView:" + isClick);
                        if (isClick) {
                            this.onSeekClick();
                        } else {
                            playerStatusView.toggleStatus();
                        }
                    }
                    if (BusinessManager.getInstance().getTouchTarget() != null) {
                        result = mediaController.onTouchEvent(event);
                        break;
                    }
                }
            }
            default: {
                result = true;
            }
        }
        return result;
    }

    /**
     * True for any state other than -1, 0 and 1 while a player exists, which covers prepared,
     * playing and paused (4).
     */
    protected boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != -1 && currentState != 0 && currentState != 1;
    }

    public LelinkPlayer getLelinkPlayer() {
        return mediaPlayer;
    }

    public Object getRawMediaPlayer() {
        if (mediaPlayer != null) {
            return mediaPlayer.getMediaPlayer();
        }
        return null;
    }

    public int getPlayerType() {
        return mediaPlayer != null ? mediaPlayer.getPlayerType() : -1;
    }

    public void setLooping(boolean looping) {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    /**
     * Stores the requested speed in playInfo and applies it. Player type 2, or a device that
     * supports speed, sets it directly. Player type 1 with any speed other than 1.0 reopens with
     * the default player type instead. The speed is scaled by 10 through BigDecimal to avoid float
     * error: 1.5 becomes 15, while 1.0 becomes 10 and causes no reopen. A duration of 3 or less
     * rejects the call.
     */
    public boolean setSpeed(float value) {
        boolean result = false;
        SinkLog.i(TAG, "setSpeed " + value + "  " + mediaPlayer);
        CloudDataReporter.getInstance().reportSpeed();
        if (mediaPlayer == null) {
            SinkLog.w(TAG, "setSpeed,value is invalid");
            return result;
        }
        int duration = mediaPlayer.getDuration();
        if (duration <= 3) {
            SinkLog.i(TAG, "setSpeed duration:" + duration);
            return result;
        }
        if (playInfo != null) {
            playInfo.playSpeed = value;
        }
        BigDecimal bigDecimal = BigDecimal.valueOf(value);
        BigDecimal newDecimal = bigDecimal.multiply(BigDecimal.valueOf(10));
        int playSpeed = newDecimal.intValue();
        if (mediaPlayer != null) {
            int playerType = mediaPlayer.getPlayerType();
            if (playerType == 2 || PlayerFeatureSupport.isSpeedSupported()) {
                result = mediaPlayer.setSpeed(value);
            } else if (playerType == 1 && playSpeed > 0 && playSpeed != 10) {
                SinkLog.i(TAG, "setSpeed change player to vela");
                reopenDefault(mediaPlayer.getCurrentPosition());
                result = true;
            }
        }
        return result;
    }

    public float getSpeed() {
        SinkLog.i(TAG, "getSpeed " + mediaPlayer);
        return mediaPlayer == null ? 0f : mediaPlayer.getSpeed();
    }

    /**
     * return 0 means success, other means failed!
     */
    public int rotateUsb(int direction) {
        if (surface == null || usbRotator == null) {
            SinkLog.i(TAG, "rotateUsb ignore");
            return -1;
        }
        SinkLog.i(TAG, "rotateUsb direction:" + direction);
        switch (direction) {
            case 0:
                usbRotator.rotate(0, 200);
                break;
            case 4:
                usbRotator.rotate(90, 200);
                break;
            case 3:
                if (surface instanceof GlSurfaceView) {
                    float rotation = ((GlSurfaceView) surface).getRotationDegree();
                    if (rotation == -90) {
                        usbRotator.rotate(-180, 200);
                    } else {
                        usbRotator.rotate(180, 200);
                    }
                }
                break;
            case 7:
                usbRotator.rotate(-90, 200);
                break;
            default:
                return -1;
        }
        return 0;
    }

    private void downloadIjk() {
        SinkLog.i(TAG, "downloadIJK");
        IjkDownloader.getInstance().startDownload();
    }

    /**
     * Reads the capture type from a GL or MediaPlayer surface. Ads and any other surface type give
     * -1.
     */
    public int getCaptureType() {
        if (playInfo.isAD) {
            SinkLog.w(TAG, "invalid call, capture type is AD");
            return -1;
        }
        if (surface != null) {
            if (surface instanceof GlSurfaceView) {
                return ((GlSurfaceView) surface).getCaptureType();
            } else if (surface instanceof MediaPlayerSurface) {
                return ((MediaPlayerSurface) surface).getCaptureType();
            }
        }
        return -1;
    }

    /**
     * The caller's callback is wrapped in an FfmpegLoadCallback bound to this view and handed to
     * SinkUtils2.checkFfmpeg.
     */
    private void downloadFfmpeg(FfmpegCheckCallback callCheckBack) {
        if (context == null) {
            SinkLog.i(TAG, "isNeedDownFfmpeg mContext is null");
            if (callCheckBack != null) {
                callCheckBack.result(false);
            }
        }
        SinkUtils2.checkFfmpeg(context, new FfmpegLoadCallback(this, callCheckBack));
    }

    /**
     * Stores the new mode and re-runs setDisplay with the last known video size.
     */
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        SinkLog.i(TAG, "onPictureInPictureModeChanged " + isInPictureInPictureMode + "/" + SinkUtils.sScreenWidth);
        inPictureInPicture = isInPictureInPictureMode;
        refreshDisplay();
    }

    /**
     * Only a GL surface reports rotation, and protocol 102 content always reports 0.
     */
    public int getVideoRotation() {
        if (surface == null || !(surface instanceof GlSurfaceView)) {
            return 0;
        }
        if (playInfo != null && playInfo.protocol == 102) {
            return 0;
        }
        GlSurfaceView glSurfaceView = (GlSurfaceView) surface;
        return (int) glSurfaceView.getRotationDegree();
    }

    /**
     * Releases the controller and reports error code -110 to both the outside listener and the
     * info manager.
     */
    private void loadingTimeout() {
        SinkLog.i(TAG, "loadingTimeout");
        if (mediaController != null) {
            mediaController.release();
        }
        if (errorCallback != null) {
            errorCallback.onError(mediaPlayer, -110, 0);
        }
        playInfoHelper.onError(playInfo.getKey(), -110, 0);
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * 返回播放内容横竖屏属性
     *
     * @return true-横屏 false-竖屏
     */
    public boolean isLandscape() {
        return landscapeDisplay;
    }

    /**
     * True only when a cast listener is registered and the content's castType is 1. It gates every
     * castListener call in this class.
     */
    public boolean isMirrorCast() {
        return SessionManager.getInstance().castListener != null && playInfo != null && playInfo.castType == 1;
    }

    /**
     * Only frame type 0 is used. It is passed with its rotation, byte length and pts to the raw
     * player, and only when that player is a MirrorPlayer.
     */
    public void onFrameReceived(int rotetion, FrameBean frame) {
        switch (frame.frameType) {
            case 0: {
                if (getRawMediaPlayer() instanceof MirrorPlayer) {
                    ((MirrorPlayer) getRawMediaPlayer()).setFrameData(rotetion, frame.frame, frame.frame.length, frame.pts);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sets loadingPending and replaces any pending MSG_SEEK_END with a new one 2 seconds out, so
     * back-to-back seeks produce one end event.
     */
    private void startSeekEndDelay() {
        loadingPending = true;
        messageHandler.removeMessages(MSG_SEEK_END);
        messageHandler.sendEmptyMessageDelayed(MSG_SEEK_END, 2000L);
    }

    public int getLastState() {
        return lastState;
    }

    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        preparedCallback = listener;
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        completionCallback = listener;
    }

    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        errorCallback = listener;
    }

    public void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener listener) {
        bufferingCallback = listener;
    }

    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener) {
        seekCompleteCallback = listener;
    }

    public void setOnVideoSizeChangedListener(IPlayer.OnVideoSizeChangedListener listener) {
        sizeChangedCallback = listener;
    }

    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        infoCallback = listener;
    }

    /**
     * Subclass hooks. createSurface must assign surface and initLayout runs first in each
     * constructor. applyDisplaySize receives the size setDisplay computed.
     */
    protected abstract void createSurface();

    protected abstract void initLayout();

    public abstract void setPlayerMode(int mode);

    /**
     * 子类在此方法实现 对相应surface view的display size设置方法
     * */
    protected abstract void applyDisplaySize(int width, int height);

    @Override
    public abstract void onConfigurationChanged(Configuration newConfig);

    /**
     * Subclass hook, asked after the middleware. Returning true keeps dispatchKeyEvent from
     * applying its built-in volume and stop handling.
     */
    protected boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    /**
     * Subtitle and ratio defaults for subclasses: -1 for unsupported values, false for subtitle
     * support, and no-op setters.
     */
    public int getSubtitleDelayDefault() {
        return -1;
    }

    public boolean isSubtitleEnabled() {
        return false;
    }

    public int getTrackPosition(int type, long pts) {
        return -1;
    }

    public void setSubtitleDelay(double delay) {

    }

    public int getTrackDelay(double delay) {
        return -1;
    }

    /**
     * Volume is forwarded to the surface, not to the player.
     */
    public void setVolume(double volume){
        surface.setVolume(volume);
    }

    public void setSubtitleTrack(int flag) {

    }

    public void setRatio(double verticalRatio, double horizontalRatio) {

    }

    /**
     * position indexes the audio-only list from getAudioTracks, not the player's raw track table.
     * Example: raw tracks [video, audio, audio] give list entries with index 1 and 2, so
     * selectTrack(1) selects raw track 2. The list is loaded on demand. Out-of-range or null
     * entries are ignored, and a track already selected is not re-selected.
     */
    public void selectTrack(int position) {
        SinkLog.i(TAG, "selectTrack trackIndex: " + position);
        if (position < 0) {
            SinkLog.i(TAG, "selectTrack ignore, index invalid: " + position);
            return;
        }
        if (trackList == null) {
            getAudioTracks();
        }
        if (trackList == null || trackList.isEmpty()) {
            SinkLog.i(TAG, "selectTrack ignore, track info is null");
            return;
        }
        if (position >= trackList.size()) {
            SinkLog.i(TAG, "selectTrack ignore, index out of track list: " + position + "/" + trackList.size());
            return;
        }

        TrackBean track = trackList.get(position);
        if (track == null) {
            SinkLog.i(TAG, "selectTrack ignore, trackBean is null");
            return;
        }
        if (mediaPlayer.getPlayerType() == 2) {
            if (mediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) != track.index) {
                mediaPlayer.selectTrack(track.index);
            }
            return;
        }
        int current = -1;
        // Below Jelly Bean current stays -1, so the track is always selected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            current = mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        }
        if (current != track.index) {
            mediaPlayer.selectTrack(track.index);
        }
    }

    /**
     * Builds the audio track list once per player and caches it until setupVideoViews clears it.
     * Player type 1 reads Android MediaPlayer track info and type 2 reads Ijk track info. Entries
     * keep the raw track index and are numbered from 1 after the localized label; Ijk tracks use
     * their stream title when one is present.
     */
    public List<TrackBean> getAudioTracks() {
        if (mediaPlayer == null) {
            return null;
        }
        if (trackList != null) {
            return trackList;
        }
        Object object = mediaPlayer.getTrackInfo();
        SinkLog.i(TAG, "getAudioTrack trackInfo " + Arrays.toString((Object[]) object));
        if (object == null) {
            return null;
        }
        int trackNum = 1;
        trackList = new ArrayList<>();
        if (mediaPlayer.getPlayerType() == 1) {
            // Below Jelly Bean the list has just been set to an empty one, and null is returned.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                return null;
            }
            MediaPlayer.TrackInfo[] trackInfos = (MediaPlayer.TrackInfo[]) object;
            for (int i = 0; i < trackInfos.length; i++) {
                int trackType = trackInfos[i].getTrackType();
                if (trackType == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    TrackBean track = new TrackBean();
                    track.index = i;
                    track.name = Resource.getString("player_audio_track") + trackNum;
                    trackList.add(track);
                    trackNum++;
                }
            }
            return trackList;
        } else if (mediaPlayer.getPlayerType() == 2) {
            IjkTrackInfo[] trackInfos = (IjkTrackInfo[]) object;
            for (int i = 0; i < trackInfos.length; i++) {
                IjkTrackInfo trackInfo = trackInfos[i];
                int trackType = trackInfo.getTrackType();
                if (trackType == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    String name = trackInfo.getFormat().getString("stream_title");
                    SinkLog.i(TAG, "getAudioTrack title: " + name);
                    TrackBean track = new TrackBean();
                    track.index = i;
                    if (TextUtils.isEmpty(name)) {
                        track.name = Resource.getString("player_audio_track") + trackNum;
                    } else {
                        track.name = name;
                    }
                    trackNum++;
                    trackList.add(track);
                }
            }
            return trackList;
        }
        return null;
    }

}
