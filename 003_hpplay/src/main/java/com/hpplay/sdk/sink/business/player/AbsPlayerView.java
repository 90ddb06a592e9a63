/*
 * Hosts a video player inside a seek-aware layout for cast and mirror sessions. It builds the
 * rendering surface views, creates a LelinkPlayer bound to that surface and to the current
 * OutParameters, and turns remote keys, touches and drag gestures into play, pause, seek and speed
 * changes. A session normally runs setPlayInfo, then openVideo, which either waits for the ffmpeg
 * libraries to load or goes straight to openPlayer; openPlayer always releases the previous player
 * through stopPlayer before wiring a new one to the internal listener objects. mCurrentState,
 * mSeekProcessState and mOutParameters are shared by all these paths, and isInPlaybackState holds
 * most controls back until the player has moved past the preparing state. On failure, retryPlay
 * alternates the player and decoder choices up to four times before handing the error to the
 * registered listener.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Looper;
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
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.bean.TrackBean;
import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.MouseView;
import com.hpplay.sdk.sink.business.PlayerPositionReader;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.ads.bridge.ADProcessor;
import com.hpplay.sdk.sink.business.controller.DanmakuController;
import com.hpplay.sdk.sink.business.player.surface.AbsSurfaceView;
import com.hpplay.sdk.sink.business.player.surface.ISurfaceListener;
import com.hpplay.sdk.sink.business.player.surface.LBSurfaceView;
import com.hpplay.sdk.sink.business.player.surface.LBTextureView;
import com.hpplay.sdk.sink.business.view.IjkDownloader;
import com.hpplay.sdk.sink.business.view.PlayerStateListener;
import com.hpplay.sdk.sink.business.view.SeekRelativeLayout;
import com.hpplay.sdk.sink.business.widget.ToastHelper;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.custom.CustomHelper;
import com.hpplay.sdk.sink.custom.rotate.UsbAnimation;
import com.hpplay.sdk.sink.loader.ResultCallback;
import com.hpplay.sdk.sink.middleware.MiddlewareKeyDispatcher;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.mirror.FrameBean;
import com.hpplay.sdk.sink.mirror.ding.DingEntrance;
import com.hpplay.sdk.sink.player.BlackFrameListener;
import com.hpplay.sdk.sink.player.DecoderGLSurface;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.player.LelinkPlayerUtils;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.player.PlaySpeedManager;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ActivityLauncher;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.FormatUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Abstract base: a subclass must assign mSurfaceView inside createSurfaceView, because
 * rebuildVideoViews uses it right after that call without a null check. Subclasses also supply
 * view setup, surface size and rotation handling, and configuration changes.
 */
public abstract class AbsPlayerView extends SeekRelativeLayout implements IMediaPlayer, PlayerStateListener,
        IPlayer.OnPreparedListener, IPlayer.OnVideoSizeChangedListener {
    protected static String TAG = "PlayerView";

    /**
     * Static, so setDebugMode on any instance changes the flag that every instance reads.
     */
    private static boolean sDebugMode = false;


    /**
     * Returned unchanged by getPendingState; nothing in this class writes it after the initial 0.
     */
    protected int mSeekState = 0;
    /**
     * Set to true by startSeekTimer each time a seek or drag ends, together with the delayed
     * MSG_HIDE_LOADING message.
     */
    protected boolean mSeekPending = false;

    private static final int STATE_ERROR = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PREPARED = 2;

    /**
     * Player lifecycle value. It is 0 before a player exists and after stopPlayer, 1 right after
     * prepareAsync, 2 is the prepared constant, 3 is set by startInner and 4 by pause.
     * isInPlaybackState accepts every value except -1, 0 and 1.
     */
    protected int mCurrentState = 0;

    protected static final int SEEK_TYPE_DEFAULT = 1;
    protected static final int SEEK_TYPE_DRAG = 2;

    protected static final int SEEK_TYPE_KEY = 3;


    /**
     * Both the drag path and the DPAD path set this to SEEK_TYPE_DRAG.
     */
    protected int mSeekMode = SEEK_TYPE_DEFAULT;
    protected boolean mIsSeeking = false;

    protected static final int MIN_SPEED_STEP = 1;

    /**
     * Supplies the DPAD seek step. onStart configures it with the duration and starts it, and
     * onStateChanged uses getElapsedTime as the jump in ms.
     */
    protected PlaybackTimer mSeekHelper;
    protected static final int SEEK_STEP_MS = 250;

    protected static final int MSG_SPEED_HIDE = 0x04;

    protected static final int RETRY_TIMEOUT_MS = 30 * 1000;
    /**
     * Cast-only timeout. startCastTimeout arms it for castType 1, and stopPlayer cancels it.
     */
    protected static final int CAST_TIMEOUT_MS = 60 * 1000;
    protected static final int MSG_CAST_TIMEOUT = 0x02;
    protected static final int MSG_RETRY = 0x03;
    /**
     * Scheduled by openVideo for OPEN_DELAY_MS while the ffmpeg libraries load. Any previous copy
     * is removed first, so only one is pending.
     */
    protected static final int MSG_LOADING_TIMEOUT = 0x04;
    protected static final int MSG_HIDE_LOADING = 0x05;
    protected static final int OPEN_DELAY_MS = 3 * 1000;

    public BasePlayerView mMediaController;
    protected DanmakuController mController;
    protected UsbAnimation mUsbAnimation;
    protected PlayerReporter mPlayLog;
    protected ADProcessor mAdBridge;

    protected Context mContext;
    protected AbsSurfaceView mSurfaceView;
    protected RelativeLayout.LayoutParams mLayoutParams;

    /**
     * Wall-clock ms at the end of the last successful openPlayer setup; -1 until the first open.
     */
    protected long mOpenTime = -1;
    protected int mRetryCount = 0;

    /**
     * When false, setDisplaySize returns before touching any layout. initVideoView resets it to
     * true.
     */
    protected boolean mLebo = true;

    /**
     * setDisplaySize skips its Hisi dongle early return only when this is true.
     */
    protected boolean mSoftDecode = false;

    protected PlayerPositionReader mPositionReader;

    protected IPlayer.OnCompletionListener mCompletionListener;
    protected IPlayer.OnPreparedListener mPreparedListener;

    protected IPlayer.OnErrorListener mErrorListener;
    protected IPlayer.OnSeekCompleteListener mSeekCompleteListener;
    protected IPlayer.OnInfoListener mInfoListener;

    protected IPlayer.OnBufferingUpdateListener mBufferingListener;

    protected IPlayer.OnVideoSizeChangedListener mVideoSizeListener;

    /**
     * These listener adapters are created once per view. openPlayer registers them on every new
     * LelinkPlayer, and reopen detaches them from the outgoing one.
     */
    protected BlackFrameListener mDecoderCallback = new BlackFrameCallback(this);

    protected ISurfaceListener mSurfaceListener = new SurfaceStateListener(this);

    protected IPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new PlayerBufferingListener(this);
    protected IPlayer.OnInfoListener mInfoListenerInternal = new PlayerInfoListener(this);
    protected IPlayer.OnSeekCompleteListener mSeekCompleteInternal = new PlayerSeekCompleteListener(this);
    protected IPlayer.OnErrorListener mErrorInternal = new PlayerErrorListener(this);
    protected IPlayer.OnCompletionListener mCompletionInternal = new PlayerCompletionListener(this);
    protected IPlayer.OnErrorLogListener mErrorLogListener = new PlayerErrorLogListener(this);

    /**
     * Last known display size. handleDoubleClick feeds it back into setDisplaySize, and
     * initVideoView resets it to 0.
     */
    protected int mDisplayWidth;
    protected int mDisplayHeight;

    protected boolean mBuffering = false;
    /**
     * mIsLandScape comes from the screen orientation at construction. The negation of
     * mIsLandScapeDisplay is passed to convertVideoSize as its portrait flag.
     */
    protected boolean mIsLandScape = true;
    protected boolean mIsLandScapeDisplay = true;

    protected boolean mFirstFrame = true;

    /**
     * Bound to the main looper. reopen and stop clear every message on it, which cancels retry,
     * timeout and loading messages together.
     */
    protected LBHandler mHandler = new LBHandler(Looper.getMainLooper(), TAG, new PlayerHandlerCallback(this));

    protected int mRotation = 0;


    /**
     * No OutParameters is known here, so rebuildVideoViews inside initVideoView returns early. The
     * surface views are built later, when openVideo finds mSurfaceView null.
     */
    public AbsPlayerView(Context context) {
        super(context);
        initViews();
        setWillNotDraw(false);
        mSeekHelper = CustomHelper.createPlayerController();
        int ori = DeviceUtils.getScreenOrientation(context);
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            mIsLandScape = true;
        } else {
            mIsLandScape = false;
        }
        SinkLog.i(TAG, "PlayerView isLandScape:" + mIsLandScape);
        initVideoView(context);
    }

    /**
     * out is stored before initVideoView, so rebuildVideoViews builds the surface views
     * immediately.
     */
    public AbsPlayerView(Context context, OutParameters out) {
        super(context);
        initViews();
        setWillNotDraw(false);
        int ori = DeviceUtils.getScreenOrientation(context);
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            mIsLandScape = true;
        } else {
            mIsLandScape = false;
        }
        SinkLog.i(TAG, "PlayerView isLandScape:" + mIsLandScape);
        mSeekHelper = CustomHelper.createPlayerController();
        mOutParameters = out;
        initVideoView(context);
    }

    /**
     * Called from setDisplaySize with the converted size, after mLayoutParams is updated and
     * before it is applied to the surface views.
     */
    protected abstract void onSurfaceSizeChanged(int w, int h);

    public void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public boolean isDebugMode() {
        return sDebugMode;
    }

    public abstract void onRotateAngle(int byValue);

    /**
     * Reapplies the last known display size, for example after a picture-in-picture change.
     */
    public void handleDoubleClick() {
        setDisplaySize(mDisplayWidth, mDisplayHeight);
    }

    /**
     * 生成一个指定尺寸的视频控件
     *
     * @param w
     * @param h
     */
    protected void setDisplaySize(int w, int h) {
        if (mSoftDecode) {
            SinkLog.w(TAG, "setDisplay soft decode");
        }
        SinkLog.i(TAG, "setDisplay w/h: " + w + "/" + h + " isLandScape:" + mIsLandScapeDisplay);
        // Returns only when both sides are non-positive; a single zero side still goes on to
        // conversion.
        if (w <= 0 && h <= 0) {
            return;
        }
        if (!mLebo) {
            SinkLog.w(TAG, "setDisplay ignore, not lebo surface");
            return;
        }
        // With a GL decoder surface and rotate plan 0, only the GL renderer gets the size, and the
        // view layout and the subclass hook are left untouched.
        if (mSurfaceView != null && mSurfaceView instanceof LBSurfaceView && ((LBSurfaceView) mSurfaceView).isDecoderGLSurface()
                && Preference.getInstance().getRotatePlan() == 0) {
            ((LBSurfaceView) mSurfaceView).setGLRenderSize(w, h);
            SinkLog.w(TAG, "setDisplay ignore, set lebo GLSurface");
            return;
        }
        if (Feature.isHisiDongle() && !mSoftDecode) {
            SinkLog.w(TAG, "setDisplay ignore, Hi3798MV310 work in MediaPlayer");
            return;
        }
        // convertVideoSize receives a portrait flag, hence the negation. A result with fewer than
        // two entries leaves the layout unchanged.
        int[] ret = SinkUtils.convertVideoSize(!mIsLandScapeDisplay, w, h, mOutParameters);
        if (ret == null || ret.length < 2) {
            return;
        }
        w = ret[0];
        h = ret[1];
        SinkLog.i(TAG, "setDisplay to w/h: " + w + "/" + h + " isLandScape:" + mIsLandScapeDisplay);
        // mLayoutParams is the same object the surface views were added with in rebuildVideoViews,
        // so resizing it affects each of them.
        mLayoutParams.width = w;
        mLayoutParams.height = h;
        if (mUsbAnimation != null) {
            mUsbAnimation.setSize(w, h);
        }

        onSurfaceSizeChanged(w, h);
        if (mSurfaceView == null) {
            SinkLog.i(TAG, "setDisplay ignore 3");
            return;
        }
        View[] ret2 = mSurfaceView.getView();
        if (ret2 == null) {
            SinkLog.i(TAG, "setDisplay ignore 4");
            return;
        }
        // Centers each view on screen. With SCREEN_WIDTH 1920 and w 1440, x is 240. y drops to 0
        // when the video is taller than the screen, and MouseView receives the same offsets for
        // pointer mapping.
        if (Feature.isSetCoordinate()) {
            for (int i = 0; i < ret2.length; i++) {
                ret2[i].setX(((Utils.SCREEN_WIDTH - w) / 2));
                MouseView.setOffsetX((Utils.SCREEN_WIDTH - w) / 2);
                if (Utils.SCREEN_HEIGHT < h) {
                    ret2[i].setY(0);
                    MouseView.setOffsetY(0);
                } else {
                    ret2[i].setY(((Utils.SCREEN_HEIGHT - h) / 2));
                    MouseView.setOffsetY((Utils.SCREEN_HEIGHT - h) / 2);
                }
            }
        }
        mSurfaceView.setLayoutParameter(mLayoutParams);
        // invalidate runs only when updateMirrorDisplay did not start a reopen.
        if (updateMirrorDisplay(PreferenceStore.getDisplayMirrorMode(), w, h)) {
            invalidate();
        }
    }

    /**
     * 设置镜像显示模式
     *
     * @param mode
     */
    protected boolean updateMirrorDisplay(int mode, int w, int h) {
        //镜像模式不生效的情况
        //1.不是镜像
        //2.是广告
        if (mOutParameters == null
                || mOutParameters.isAD
                || mOutParameters.mimeType != 102
                || mOutParameters.castType == 2) {
            // Streams that are not mirror streams (mimeType 102), ads and castType 2 leave the
            // mirror mode alone and count as success.
            return true;
        }
        //需要重新打开文件
        if (mode == 6 && !(mSurfaceView instanceof LBTextureView)) {
            // Mode 6 needs a texture view. The stream is reopened at the current position with
            // mPendingMode set to 3, and the false result tells setDisplaySize to skip invalidate.
            mPendingMode = 3;
            preSeek(getCurrentPosition());
            return false;
        } else {
            // On a texture view the mirror flag is true exactly for mode 6. Other surfaces need no
            // change for the remaining modes.
            if (mSurfaceView instanceof LBTextureView) {
                if (mode == 6) {
                    ((LBTextureView) mSurfaceView).setMirrorDisplay(true, w, h);
                } else {
                    ((LBTextureView) mSurfaceView).setMirrorDisplay(false, w, h);
                }
            }
            return true;
        }
    }

    /**
     * Registers this view as its own PlayerStateListener and resets the size and the surface flag.
     * The state is set to STATE_ERROR after the rebuild, so no control acts until a player is
     * opened.
     */
    protected void initVideoView(Context context) {
        SinkLog.i(TAG, "initVideoView");
        mContext = context;
        mDisplayWidth = 0;
        mDisplayHeight = 0;
        mLebo = true;

        setPlayerStateListener(this);
        rebuildVideoViews();
        mCurrentState = STATE_ERROR;
    }

    protected abstract void initViews();

    protected abstract void createSurfaceView();

    protected void rebuildVideoViews() {
        if (mOutParameters == null) {
            return;
        }
        // Removes every child view, including an ad container added by showBannerAd. It also drops
        // the cached track list, so getTrackList queries the next player again.
        removeAllViews();
        mTrackList = null;
        mLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        createSurfaceView();

        // The surface listener is attached before the views are added, so surface lifecycle events
        // from these views reach this player view.
        mSurfaceView.setSurfaceListener(mSurfaceListener);

        View[] ret = mSurfaceView.getView();
        // Each view from the surface is added full-size with the shared mLayoutParams in array
        // order. Later entries therefore draw above earlier ones.
        for (int i = 0; i < ret.length; i++) {
            addView(ret[i], mLayoutParams);
        }
        if (mUsbAnimation != null) {
            // UsbAnimation drives only the first surface view.
            mUsbAnimation.setView(mSurfaceView.getView()[0]);
        }
        invalidate();
    }

    /**
     * 加载前台贴片广告
     */
    public void showBannerAd() {
        // Runs only while mAdBridge is null, so the ad container is created once. It is added
        // after the surface views so it sits above them, and the pause ad loads into it.
        if (mAdBridge == null) {
            mAdBridge = ADProcessor.getInstance();
            RelativeLayout rl = new RelativeLayout(mContext);
            addView(rl, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT)
            );
            mAdBridge.loadPauseAD(mContext, rl, mOutParameters);
        }
    }

    /**
     * 显示暂停广告
     */
    public void showPauseAd() {
        SinkLog.i(TAG, "showPauseAD");
        if (mAdBridge != null) {
            mAdBridge.showPauseAD();
        }
    }

    public void showPauseAdByType(int protocol) {
        SinkLog.i(TAG, "showPauseAD type:" + protocol);
        // Protocol 2 never shows the pause ad; every other protocol does.
        switch (protocol) {
            case 2:
                break;
            default:
                showPauseAd();
        }
    }

    public void resumeAd() {
        if (mAdBridge != null) {
            mAdBridge.dismissPauseAD();
        }
    }

    private void destroyAd() {
        // Dismisses only the back ad; the pause ad is handled separately by resumeAd.
        if (mAdBridge != null) {
            mAdBridge.dismissBackAD();
        }
    }

    public void setPlayInfo(OutParameters out) {
        // Ad streams skip the init report. Each call creates a new PlayerReporter, and most later
        // report calls dereference mPlayLog, so this must run before them.
        if (!out.isAD) {
            CastDataReport.reportPlayerInit(out);
        }
        mOutParameters = out;
        mPlayLog = new PlayerReporter();
        openVideo();
        requestLayout();
        invalidate();
    }

    public void setController(DanmakuController controller) {
        mController = controller;
    }

    protected OutParameters mOutParameters;

    protected int mPendingMode = 0;

    public void preSeek(int position) {
        // Reopens at the given position with the player type stored in preferences.
        reopen(position, PreferenceStore.getPlayerType());
    }

    /**
     * 重新打开视频
     * 参数设定，手动处理。慎用
     */
    public void reopen(int position, int playerChoice) {
        if (mPlayer == null) {
            SinkLog.w(TAG, "reopen failed mMediaPlayer is null");
            return;
        }
        SinkLog.i(TAG, "reopen");
        // Every listener is detached first, so late callbacks from the outgoing player no longer
        // reach this view. That player is released later by stopPlayer, at the start of the next
        // openPlayer.
        mPlayer.setOnPreparedListener(null);
        mPlayer.setOnVideoSizeChangedListener(null);
        mPlayer.setOnCompletionListener(null);
        mPlayer.setOnErrorListener(null);
        mPlayer.setOnBufferingUpdateListener(null);
        mPlayer.setOnInfoListener(null);
        mPlayer.setOnSeekCompleteListener(null);
        mPlayer.setOnErrorLogListener(null);
        // The position and player choice are written into mOutParameters, which the next
        // openPlayer passes to the new LelinkPlayer.
        mOutParameters.position = position;
        mOutParameters.playerChoice = playerChoice;
        mRetryCount = 0;
        // A manual reopen starts a fresh retry cycle: the count goes to 0 and the hard-decode
        // toggle goes back to true.
        mRetryHard = true;
        mHandler.removeCallbacksAndMessages(null);
        mPlayLog.reportReopen(mOutParameters, position);
        // Only the surface views are rebuilt here; this method opens no player itself.
        rebuildVideoViews();
    }

    public void setMediaController(BasePlayerView controller) {
        mMediaController = controller;
        attachMediaController();
    }

    public BasePlayerView getMediaController() {
        return mMediaController;
    }

    public void setSeekListener(PlayerPositionReader seek) {
        mPositionReader = seek;
    }

    private void attachMediaController() {
        SinkLog.i(TAG, "attachMediaController");
        // Binding needs both a player and a controller. openPlayer calls this again, so a
        // controller set before any player exists gets bound once one is created.
        if (mPlayer != null && mMediaController != null) {
            mMediaController.setMediaPlayer(this);
            SinkLog.i(TAG, "attachMediaController,loading");
        }
    }

    private void startCastTimeout() {
        // Only castType 1 gets a timeout. Removing the old message first keeps a single pending
        // timeout that restarts its 60 s on each call.
        if (mOutParameters == null || mOutParameters.castType != 1) {
            return;
        }
        mHandler.removeMessages(MSG_CAST_TIMEOUT);
        //仅投屏设置超时
        Message msg = mHandler.obtainMessage(MSG_CAST_TIMEOUT);
        mHandler.sendMessageDelayed(msg, CAST_TIMEOUT_MS);
    }

    /**
     * Chooses the videoDecoder used when retryPlay switches to playerChoice 2 (0 when true, 2 when
     * false), and flips on each such switch. reopen and a final failure reset it to true.
     */
    protected boolean mRetryHard = true;

    /**
     * 播放出错重试逻辑
     */
    private void retryPlay(Message msg) {
        // msg.arg1 and msg.arg2 carry the error codes. After four retries, or when retries are
        // disabled by preference, the counters reset, the controls are shown and the error goes to
        // mErrorListener and the reporter.
        int retryEnable = PreferenceStore.getPlayerRetryFlog();
        if (mRetryCount >= 4 || retryEnable == 0) {
            SinkLog.w(TAG, "play failed, retryEnable:" + retryEnable + ",mRetryCount:" + mRetryCount + " , exit player!");
            mRetryCount = 0;
            mRetryHard = true;
            if (mMediaController != null) {
                mMediaController.showControls();
            }
            if (mErrorListener != null) {
                mErrorListener.onError(mPlayer, msg.arg1, msg.arg2);
            }
            mPlayLog.reportError(mOutParameters.getKey(), msg.arg1, msg.arg2);
            return;
        }
        mRetryCount++;
        SinkLog.w(TAG, "play failed, retry count: " + mRetryCount + ", retry hard: " + mRetryHard);
        // Each failure on player choice 2 is reported with a code chosen by mimeType 101, 102 or
        // 103; other types keep the 102 code. The current error log is attached.
        if (mOutParameters.playerChoice == 2) {
            String code = "100103001";
            switch (mOutParameters.mimeType) {
                case 101:
                    code = "100103100";
                    break;
                case 102:
                    code = "100103001";
                    break;
                case 103:
                    code = "100103200";
                    break;
                default:
                    break;
            }
            CastDataReport.reportVideoFailed(mOutParameters, code, String.valueOf(msg.arg2), mErrorLog.toString());
        }
        // Starting on player 2, the first retry clears mRetryHard, so the first later switch to
        // player 2 uses decoder 2 instead of 0.
        if (mOutParameters.playerChoice == 2 && mRetryCount == 1) {
            mRetryHard = false;
        }

        // The players alternate. Starting on 1 with mRetryHard true: retry 1 goes to 2 with
        // decoder 0, retry 2 back to 1, retry 3 to 2 with decoder 2, and retry 4 back to 1. The
        // fifth failure gives up.
        switch (mOutParameters.playerChoice) {
            case 0:
                SinkLog.w(TAG, "never here, player should not be default");
                break;
            case 1:
                mOutParameters.playerChoice = 2;
                mOutParameters.videoDecoder = mRetryHard ? 0 : 2;
                mRetryHard = !mRetryHard;
                break;
            case 2:
                mOutParameters.playerChoice = 1;
                break;
            default:
                break;
        }
        //重新开始计时，释放会移除
        startCastTimeout();
        openVideo();
        return;
    }

    /**
     * A new builder replaces this in each openPlayer. Its text goes into failure reports and is
     * returned by getLogText.
     */
    StringBuilder mErrorLog = new StringBuilder();

    /**
     * 拉起播放器
     */
    private void openVideo() {
        // The surface is built on demand. If it is still not created, or there are no parameters,
        // this call returns without opening anything.
        if (mSurfaceView == null) {
            rebuildVideoViews();
        }
        if (mOutParameters == null || mSurfaceView == null || !mSurfaceView.isCreated()) {
            SinkLog.w(TAG, "openVideo ignore");
            return;
        }
        SinkLog.i(TAG, "openVideo: mPlayInfo out: " + System.identityHashCode(mOutParameters) + " surface: " + mSurfaceView);
        // Non-ad streams other than castType 2 need the ffmpeg libraries when they are not yet
        // loaded. A loading timeout is armed, and the load result arrives through
        // PlayerResultCallback.
        if (!mOutParameters.isAD && !SinkUtils.isSoLoaded() && mOutParameters.castType != 2) {
            mHandler.removeMessages(MSG_LOADING_TIMEOUT);
            mHandler.sendEmptyMessageDelayed(MSG_LOADING_TIMEOUT, OPEN_DELAY_MS);
            downloadFfmpeg(new PlayerResultCallback(this));
        } else {
            openPlayer();
        }
    }

    protected LelinkPlayer mPlayer;

    /**
     * Reset to 0 on each open; getBufferPercentage returns it only while a player exists.
     */
    protected int mBufferPercent;

    /**
     * Cached duration in ms; -1 means not yet known or outside playback state.
     */
    protected long mDuration;

    /**
     * 播放
     */
    protected void openPlayer() {
        //通知音乐应用暂停播放
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        ActivityLauncher.launch(mContext, i);

        // The previous player is stopped and released before a new one is built, so this view
        // holds at most one LelinkPlayer at a time.
        stopPlayer();
        try {
            mDuration = -1;
            mBufferPercent = 0;
            mPlayer = new LelinkPlayer(mContext, mOutParameters);
            if (!mOutParameters.isAD) {
                // Non-ad players are registered in ProtocolManager's map under the stream key,
                // replacing any earlier view for that key.
                ProtocolManager.getInstance().playerViewMap.put(mOutParameters.getKey(), this);
            }
            mErrorLog = new StringBuilder();
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnVideoSizeChangedListener(this);
            mPlayer.setOnErrorLogListener(mErrorLogListener);
            mPlayer.setOnCompletionListener(mCompletionInternal);
            mPlayer.setOnErrorListener(mErrorInternal);
            mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mPlayer.setOnInfoListener(mInfoListenerInternal);
            mPlayer.setOnSeekCompleteListener(mSeekCompleteInternal);

            // Player type 1 with an available SurfaceHolder renders through setDisplay. Every
            // other case takes a Surface from the surface view for that player type.
            boolean setSurface = true;
            int mPlayerType = mPlayer.getPlayerType();
            if (mPlayerType == 1) {
                if (mSurfaceView instanceof LBSurfaceView && ((LBSurfaceView) mSurfaceView).getSurfaceHolder() != null) {
                    SinkLog.i(TAG, "openVideo,MediaPlayer setDisplay ");
                    mPlayer.setDisplay(((LBSurfaceView) mSurfaceView).getSurfaceHolder());
                    setSurface = false;
                }
            }
            if (setSurface) {
                Surface surface = mSurfaceView.getSurface(mPlayerType);
                if (mSurfaceView instanceof LBSurfaceView) {
                    // A GL decoder surface reports black frames to mDecoderCallback.
                    if (((LBSurfaceView) mSurfaceView).isDecoderGLSurface()) {
                        DecoderGLSurface glSurface = ((LBSurfaceView) mSurfaceView).getDecoderGLSurface();
                        if (glSurface != null) {
                            glSurface.setBlackFrameListener(mDecoderCallback);
                        }
                    }
                }

                if (surface != null) {
                    mPlayer.setSurface(surface);
                }
                // Plugins 1, 3, 4 and 5 start rendering through the cloud mirror entrance, which
                // receives the external error listener; plugin 2 renders through DingEntrance.
                // This happens only on the Surface path.
                if (mOutParameters.plugin == 1
                        || mOutParameters.plugin == 3
                        || mOutParameters.plugin == 4
                        || mOutParameters.plugin == 5) {

                    CloudMirrorEntrance cloudMirrorEntrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
                    if (cloudMirrorEntrance != null) {
                        cloudMirrorEntrance.startRender(this, mOutParameters);
                        cloudMirrorEntrance.setOnErrorListener(mErrorListener);
                    }

                } else if (mOutParameters.plugin == 2) {
                    DingEntrance.getInstance().startRender(this, mOutParameters);
                }
            }

            // The controller is bound before the data source is set, so it is attached before
            // prepareAsync runs.
            attachMediaController();
            mPlayer.setDataSource(mOutParameters);//设置播放地址
            mPlayer.setScreenOnWhilePlaying(true);
            mPlayer.prepareAsync();

            // State 1 marks the player as preparing; isInPlaybackState stays false until the state
            // moves past 1.
            mCurrentState = STATE_PLAYING;

            if (isCastMode()) {
                Session.getInstance().mMediaPlayerCallback.onStart(mOutParameters.getKey());
            }

            mOpenTime = System.currentTimeMillis();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            mErrorInternal.onError(mPlayer, 1, 0);
            return;
        } catch (java.lang.Error e) {
            SinkLog.w(TAG, e);
            mErrorInternal.onError(mPlayer, 1, 0);
            return;
        }
    }

    /**
     * Synchronized, and mPlayer is nulled inside, so a second concurrent caller finds no player
     * and releases nothing twice. Exceptions from stop or release are logged and swallowed.
     */
    public synchronized void stopPlayer() {
        if (mHandler != null) {
            if (mHandler.hasMessages(MSG_CAST_TIMEOUT)) {
                mHandler.removeMessages(MSG_CAST_TIMEOUT);
            }
        }
        try {
            mDuration = -1;
            if (mPlayer != null) {
                SinkLog.i(TAG, "stop_l position:" + mPlayer.getCurrentPosition());
                if (isCastMode()) {
                    // In cast mode the session callback receives the stop with the last playback
                    // position before release.
                    Session.getInstance().mMediaPlayerCallback.onStop(mOutParameters.getKey(), mPlayer.getCurrentPosition());
                }
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
                mCurrentState = STATE_ERROR;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    @Override
    public boolean stop() {
        // Full teardown: controls shown, all handler messages dropped, reporting and position
        // reading stopped, the USB animation cancelled, an LBSurfaceView stopped, then the player
        // released. It always returns true.
        SinkLog.i(TAG, "stop mCurrentState:" + FormatUtils.getPlayerStateName(mCurrentState));
        if (mMediaController != null) {
            try {
                mMediaController.showControls();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        mHandler.removeCallbacksAndMessages(null);
        if (mPlayLog != null && mOutParameters != null) {
            mPlayLog.reportStop(mOutParameters.getKey());
        }
        if (mPositionReader != null) {
            mPositionReader.stopRead();
        }
        if (mUsbAnimation != null) {
            mUsbAnimation.cancel();
        }
        if (mSurfaceView != null && mSurfaceView instanceof LBSurfaceView) {
            mSurfaceView.stop();
            // On Xgimi FHD devices the first surface view is also hidden when a mirror session
            // ends.
            if (Feature.isXgimiFHD(mContext) && mSurfaceView.getView() != null && mSurfaceView.getView().length > 0) {
                SinkLog.i(TAG, "stop,Xgimi FHD device mirror exit");
                mSurfaceView.getView()[0].setVisibility(View.INVISIBLE);
            }
        }
        stopPlayer();
        return true;
    }

    @Override
    public void onStart() {
        // Start of a drag seek from the gesture layout. castType 2 sessions and missing players
        // never seek.
        SinkLog.i(TAG, "onSeekStart");
        if (mPlayer == null || mOutParameters == null || mOutParameters.castType == 2) {
            SinkLog.i(TAG, "onSeekStart return");
            return;
        }
        //视频的时长小于10s不支持seek功能
        if (getDuration() <= 10 * 1000) {
            if (mCurrentState >= STATE_PREPARED) {
                ToastHelper.showToast(mContext, Resource.getString("unsupported_seek"), 1);
            }
            return;
        }
        mSeekTarget = 0;
        if (mSeekHelper != null) {
            mSeekHelper.setMode(getDuration());
            mSeekHelper.start();
        }
        if (mMediaController != null) {
            // mResumeAfterSeek is saved and restored around the controller's seekTo(-1), so
            // whatever that call does to it is undone.
            boolean resume = mResumeAfterSeek;
            mMediaController.seekTo(-1);
            mResumeAfterSeek = resume;
        }
        mIsSeeking = true;
    }

    @Override
    public void onProgressUpdate(double currentProgress, int direction) {
        // Converts a drag distance into a target. With a 600000 ms duration, a 192 px drag on a
        // 1920 px screen moves 60000 ms from the current position.
        SinkLog.i(TAG, "onSeekX distanceX: " + currentProgress + " direction: " + direction);
        if (mPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        if (getDuration() <= 0) {
            return;
        }
        long currentPosition = mPlayer.getCurrentPosition();
        double currentSeekValue = getDuration() * currentProgress / Utils.SCREEN_WIDTH;
        // The distance is added in both directions, so its sign decides the movement, and the
        // direction picks the clamp. Forward stops 5 s before the end, and backward stops at 1 s.
        switch (direction) {
            case 1:
                mSeekTarget = Math.min((int) (currentPosition + currentSeekValue), getDuration() - 5 * 1000);
                break;
            case -1:
                mSeekTarget = Math.max((int) (currentPosition + currentSeekValue), 1 * 1000);
                break;
            default:
                return;
        }
        mSeekMode = SEEK_TYPE_DRAG;
        mIsSeeking = true;
        mMediaController.setRotation(mSeekTarget);
    }

    @Override
    public void onStateChanged(int direction) {
        // DPAD steps are ignored while a seekTo is still outstanding (state 0).
        if (mSeekProcessState == 0) {
            SinkLog.i(TAG, "onSeekByDPAD ignore, pre seek is not complete");
            return;
        }
        // The step comes from the seek helper and the base from the controller's shown position.
        // At 30000 ms with a 10000 ms step, forward gives 40000 ms. From 5000 ms, backward clamps
        // to 1000 ms.
        int step = mSeekHelper.getElapsedTime();
        if (step <= 0) {
            return;
        }
        int currentPosition = mMediaController.getCurrentPosition();
        switch (direction) {
            case 1:
                mSeekTarget = Math.min(currentPosition + step, getDuration() - 5 * 1000);
                break;
            case -1:
                mSeekTarget = Math.max(currentPosition - step, 1 * 1000);
                break;
            default:
                return;
        }
        mSeekMode = SEEK_TYPE_DRAG;
        mIsSeeking = true;
        mMediaController.setRotation(mSeekTarget);
    }

    @Override
    public void onStop() {
        // End of a drag or DPAD seek. The accumulated target goes to the controller's
        // setDisplayMode, and the seek timer is restarted.
        SinkLog.i(TAG, "onSeekEnd");
        if (mPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        if (getDuration() <= 0) {
            return;
        }
        if (mMediaController != null) {
            mMediaController.setDisplayMode(mSeekTarget);
        }
        mIsSeeking = false;
        startSeekTimer();
    }


    @Override
    public void onError() {
        SinkLog.i(TAG, "onSeekClick");
        if (mPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        if (mOutParameters != null && mOutParameters.castType == 2) {
            SinkLog.i(TAG, "mMediaPlayer isPlaying:" + mPlayer.isPlaying());
            return;
        }
        if (mPlayer.isPlaying()) {
            if (pause()) {
                showPauseAd();
            }
        } else {
            if (start()) {
                resumeAd();
                destroyAd();
            }
        }
    }

    /**
     * True only while a held center key has boosted the speed to 2.0; the key-up handler uses it
     * to restore the speed.
     */
    protected boolean mSpeedBoosted = false;

    private boolean handleSpeedKey(KeyEvent event) {
        // castType 2 sessions never take speed keys.
        if (mOutParameters != null && mOutParameters.castType == 2) {
            return false;
        }
        float originSpeed = PlaySpeedManager.getInstance().getSpeed();
        float mMaxSpeedValue = 2.0f;
        // While the speed is not already 2.0, every center-key down is consumed. The fourth down
        // of a hold (repeat count 3) sets 2.0 and notifies the controller and UI session.
        if (Utils.isCenterKey(event)
                && event.getAction() == KeyEvent.ACTION_DOWN
                && originSpeed != mMaxSpeedValue) {
            if (event.getRepeatCount() == 3) {
                SinkLog.i(TAG, "dispatchKeyEvent setSpeed 2, original speed:" + PlaySpeedManager.getInstance().getSpeed());
                setPlaySpeed(mMaxSpeedValue);
                mSpeedBoosted = true;
                if (mMediaController instanceof MediaControllerView) {
                    ((MediaControllerView) mMediaController).onSingleClick();
                }
                if (UISession.getInstance() != null) {
                    SinkLog.i(TAG, "showSpeedTipsView");
                    UISession.getInstance().resumePlayer();
                }
            }
            return true;
        } else if (Utils.isCenterKey(event)
                && event.getAction() == KeyEvent.ACTION_UP) {
            // A key up without a boost is left to normal handling. After a boost, the speed read
            // at key-up is restored, with 0 mapped to 1.0.
            if (!mSpeedBoosted) {
                return false;
            }
            float resetSpeed = originSpeed == 0.0f ? 1.0f : originSpeed;
            SinkLog.i(TAG, "dispatchKeyEvent reset Speed: " + resetSpeed);
            setPlaySpeed(resetSpeed);
            mSpeedBoosted = false;
            UISession.getInstance().suspendPlayer();
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Outside playback state keys go straight to the default dispatch. Otherwise the speed
        // key, handleKeyEvent, the middleware dispatcher and isKeyConsumed get the event in that
        // order, and the first to accept it stops the chain.
        if (!isInPlaybackState()) {
            return super.dispatchKeyEvent(event);
        }
        if (handleSpeedKey(event)) {
            return true;
        }
        if (handleKeyEvent(event)) {
            return true;
        }
        if (MiddlewareKeyDispatcher.dispatchKeyEvent(event)) {
            SinkLog.i(TAG, "dispatchKeyEvent by app MediaController");
            return true;
        }
        if (isKeyConsumed(event)) {
            return true;
        }

        int keyCode = event.getKeyCode();
        int keyAction = event.getAction();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume keys refresh the player volume on key down but are not consumed, so the
                // system still adjusts the volume.
                if (mPlayer != null && keyAction == KeyEvent.ACTION_DOWN) {
                    mPlayer.updateVolume();
                    mPlayLog.reportVolumeChange(mOutParameters.getKey());
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                // MEDIA_STOP is always consumed; it stops playback only on key down and when
                // seeking is enabled.
                if (isSeekEnabled() && keyAction == KeyEvent.ACTION_DOWN) {
                    stop();
                }
                return true;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    public void startByCastControl() {
        // A stored position below 1 is a fraction of the duration, and any other value is in ms.
        // With a 200000 ms duration, 0.25 gives 50000 and 90000 stays 90000. The position is then
        // cleared, so it applies once.
        int duration = getDuration();
        SinkLog.i(TAG, "startByCastControl duration:" + duration);
        //跳转到固定时间点
        boolean isNeedSeek = false;
        int seekPosition = -1;
        SinkLog.i(TAG, "startByCastControl mPlayInfo.position:" + mOutParameters.position);
        if (mOutParameters.position > 0 && duration > 0) {
            SinkLog.i(TAG, "seek to: " + mOutParameters.position);
            if (mOutParameters.position < 1) {
                seekPosition = (int) (duration * mOutParameters.position);
            } else {
                seekPosition = (int) mOutParameters.position;
            }
            mOutParameters.position = 0;
            SinkLog.i(TAG, "seek seekPosition: " + seekPosition);

            // A target at or past the duration is dropped, and playback starts from the beginning.
            if (seekPosition < duration) {
                isNeedSeek = true;
            } else {
                SinkLog.w(TAG, "invalid position,bigger than duration");
            }
        }
        SinkLog.i(TAG, "startByCastControl isNeedSeek:" + isNeedSeek);
//        指定开始点不是0
        if (isNeedSeek) {
            // startInner starts the player without the start report or the danmaku resume that
            // start() performs; the seek follows immediately.
            startInner();
            seekTo(seekPosition);
        } else {
//        从头播放
            start();
        }
//        处理播放速度
        if (mOutParameters.playSpeed > 0) {
            setPlaySpeed(mOutParameters.playSpeed);
        }

        // Only the seek path needs this, because start() already runs pauseIfAgreement.
        if (isNeedSeek) {
            pauseIfAgreement();
        }
    }

    private void pauseIfAgreement() {
        // Pauses when the business entity is currently showing its agreement, so playback does not
        // run behind it.
        BusinessEntity businessEntity = UISession.getInstance().getBusinessEntity();
        if (businessEntity != null && businessEntity.isAgreementShow() && mOutParameters != null) {
            SinkLog.i(TAG, "agreementPausePlayer pause");
            pause();
        }
    }

    public void updateUi(int state) {
        SinkLog.i(TAG, "updateUI: " + FormatUtils.getPlayerStateName(state) + " mCurrentState: "
                + FormatUtils.getPlayerStateName(mCurrentState) + " mMediaController: " + mMediaController);
        // Values 3 and 4 match the states set by startInner and pause. Updates are ignored without
        // a controller or outside playback state.
        if (mMediaController == null || !isInPlaybackState()) {
            return;
        }
        switch (state) {
            case 3:
                mMediaController.stop();
                resumeAd();
                destroyAd();
                break;
            case 4:
                mMediaController.pause();
                if (mOutParameters != null) {
                    showPauseAdByType(mOutParameters.protocol);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean start() {
        SinkLog.i(TAG, "start mCurrentState " + FormatUtils.getPlayerStateName(mCurrentState));
        // The danmaku controller resumes even when startInner then refuses to start.
        if (mController != null) {
            mController.resume();
        }
        // Success is reported only for non-ad streams, and the agreement check may immediately
        // pause again.
        if (startInner()) {
            if (!mOutParameters.isAD) {
                mPlayLog.reportStart(mOutParameters.getKey());
            }
            pauseIfAgreement();
            return true;
        }
        return false;
    }

    private boolean startInner() {
        // Both pause and back ads are dismissed on every start attempt, even one that fails.
        if (mAdBridge != null) {
            mAdBridge.dismissPauseAD();
            mAdBridge.dismissBackAD();
        }
        SinkLog.i(TAG, "startInner isInPlaybackState:" + isInPlaybackState());
        // The player starts only from playback state, so a call during preparation returns false.
        // A successful start sets mSeekProcessState to 2, which seekTo treats as no seek in
        // flight.
        if (isInPlaybackState() && mPlayer != null) {
            mPlayer.start();
            mSeekProcessState = 2;
            mCurrentState = 3;
            if (mMediaController != null) {
                // While buffering, the controller keeps its current display.
                if (mBuffering) {
                    SinkLog.i(TAG, "startInner is buffering now, do not update ui");
                } else {
                    mMediaController.stop();
                }
            }
            SinkLog.i(TAG, "startInner mPositionReader:" + mPositionReader);
            if (mPositionReader != null) {
                mPositionReader.startRead(mOutParameters);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean pause() {
        SinkLog.i(TAG, "pause mCurrentState " + FormatUtils.getPlayerStateName(mCurrentState) + ", mSeekProcessState:" + mSeekProcessState);
        // Pausing is refused while buffering or when controls are disabled for this video.
        if (mBuffering) {
            SinkLog.i(TAG, "pause ignore, is buffering now");
            return false;
        }
        if (!isSeekEnabled()) {
            SinkLog.i(TAG, "pause invalid, video disable control");
            return false;
        }
        if (mController != null) {
            mController.pause();
        }
        // A pause during an outstanding seek (state 0) sets mResumeAfterSeek.
        if (mSeekProcessState == 0) {
            mResumeAfterSeek = true;
        } else {
            mResumeAfterSeek = false;
        }

        if (isInPlaybackState()) {
            // Only a player that is actually playing is paused; then state 4 is recorded, reported
            // and shown, and position reading stops.
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
                mCurrentState = 4;
                mPlayLog.reportPause(mOutParameters.getKey());
                if (mMediaController != null) {
                    mMediaController.pause();
                }
                if (mPositionReader != null) {
                    mPositionReader.stopRead();
                }
                return true;
            }
        }
        return false;
    }


    @Override
    public int getDuration() {
        if (isInPlaybackState() && mPlayer != null) {
            int ret = 0;
            if (mDuration > 0) {
                ret = (int) mDuration;
            } else {
                mDuration = mPlayer.getDuration();
                ret = (int) mDuration;
            }
            return ret;
        }

        mDuration = -1;
        return (int) mDuration;
    }


    /**
     * 0 while a seekTo is outstanding, 1 initially and 2 after startInner. It is volatile so a
     * change made on one thread is seen by readers on others.
     */
    protected volatile int mSeekProcessState = 1;
    /**
     * Set by pause when it happens during an outstanding seek.
     */
    protected boolean mResumeAfterSeek = false;
    /**
     * Drag or DPAD seek target in ms. onStart resets it to 0, and onStop passes it to the
     * controller.
     */
    protected int mSeekTarget = 0;

    @Override
    public int getCurrentPosition() {
        // Returns 0 outside playback state and mirrors the latest reading into mLastPosition.
        if (isInPlaybackState() && mPlayer != null) {
            int progress = mPlayer.getCurrentPosition();
            if (progress != mLastPosition) {
                mLastPosition = progress;
            }
            return progress;
        }
        return 0;
    }

    protected long mLastPosition;

    public int getCurrentState() {
        return mCurrentState;
    }

    /**
     * Last seek position accepted while mSeekProcessState is not 1, used to drop repeated
     * identical seeks.
     */
    volatile int mUncallableSeekPosition = -1;

    @Override
    public void seekTo(int msec) {
        // Targets outside 0..duration, an unknown duration or disabled controls end the call
        // silently.
        if (!isSeekEnabled()) {
            SinkLog.i(TAG, "seekTo invalid, video disable control");
            return;
        }
        int duration = getDuration();
        if (duration <= 0 || msec < 0 || msec > duration) {
            SinkLog.w(TAG, "seekTo invalid, position:" + msec + ", duration:" + duration);
            return;
        }
        SinkLog.i(TAG, "seekTo position: " + msec + " duration: " + duration);
        if (isInPlaybackState()) {
            if (mPlayer != null) {
                //有可能会发生两次相同位置的seek
                if (mSeekProcessState != 1 && mUncallableSeekPosition != msec) {
                    mUncallableSeekPosition = msec;
                } else if (mSeekProcessState == 1) {
                    mUncallableSeekPosition = -1;
                } else if (msec == mUncallableSeekPosition) {
                    SinkLog.w(TAG, "seekTo invalid, There are duplicate operations");
                    return;
                }
                int lastPosition = mPlayer.getCurrentPosition();
                mPlayLog.reportSeekBegin(mOutParameters.getKey(), lastPosition);
                // State 0 marks the seek as outstanding before the player call; it blocks DPAD
                // steps and makes pause set mResumeAfterSeek.
                mSeekProcessState = 0;
                mPlayer.seekTo(msec);
                if (isCastMode()) {
                    SinkLog.i(TAG, "seekTo position: " + msec + " currentPosition: " + lastPosition + ", mUnCallableSeekPosition:" + mUncallableSeekPosition);
                    Session.getInstance().mMediaPlayerCallback.onSeekTo(mOutParameters.getKey(), lastPosition, msec);
                }
                startSeekTimer();
            }
            // The danmaku controller follows the seek even when there is no player.
            if (mController != null) {
                mController.seekTo(msec);
            }
        }
    }


    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mPlayer != null && mPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        if (mPlayer != null) {
            return mBufferPercent;
        }
        return 0;
    }

    @Override
    public boolean canPause() {
        return mPlayer != null ? mPlayer.canPause() : false;
    }

    @Override
    public boolean canSeek() {
        return mPlayer != null ? mPlayer.canSeek() : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = super.onTouchEvent(event);
        SinkLog.i(TAG, "onTouchEvent isHandle: " + ret);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:    //按压
                break;
            case MotionEvent.ACTION_UP: //离开
                SinkLog.i(TAG, "onTouchEvent isHandle:" + ret + " action:" + event.getAction());
                if (!ret) {
                    if (mMediaController instanceof MediaControllerView) {
                        boolean isClickPlayerStatusView = ((MediaControllerView) mMediaController).handleTouch(event);
                        SinkLog.i(TAG, "onTouchEvent isClickPlayerStatusView:" + isClickPlayerStatusView);
                        if (isClickPlayerStatusView) {
                            onError();
                        } else {
                            ((MediaControllerView) mMediaController).onSingleClick();
                        }
                    }
                    // With a back view present, the controller's onTouchEvent decides the result.
                    if (UISession.getInstance().getBackView() != null) {
                        return mMediaController.onTouchEvent(event);
                    } else {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:   //移动
                break;
            default:
                break;
        }

        return true;
    }


    /**
     * Playable means a player exists and the state is past preparing: 2, 3, 4 or any other value
     * except -1, 0 and 1.
     */
    protected boolean isInPlaybackState() {
        return mPlayer != null && mCurrentState != -1 && mCurrentState != STATE_ERROR && mCurrentState != STATE_PLAYING;
    }

    public LelinkPlayer getLelinkPlayer() {
        return mPlayer;
    }

    /**
     * Returns the underlying player object, whose concrete type depends on the LelinkPlayer.
     */
    public Object getRawMediaPlayer() {
        return mPlayer != null ? mPlayer.getMediaPlayer() : null;
    }

    /**
     * -1 when no player exists; 1 and 2 select the MediaPlayer and ijk track paths below.
     */
    public int getPlayerType2() {
        return mPlayer != null ? mPlayer.getPlayerType() : -1;
    }

    public void setLooping(boolean looping) {
        if (mPlayer != null) {
            mPlayer.setLooping(looping);
        }
    }

    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener listener) {
        mBufferingListener = listener;
    }

    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener) {
        mSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(IPlayer.OnVideoSizeChangedListener listener) {
        mVideoSizeListener = listener;
    }

    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        mInfoListener = listener;
    }

    /**
     * Last hook in the dispatchKeyEvent chain before the built-in key handling; the base version
     * consumes nothing.
     */
    protected boolean isKeyConsumed(KeyEvent e) {
        return false;
    }

    /**
     * The base versions of these queries and setters report no information (-1 or false) and do
     * nothing, except setScale, which forwards to the surface view.
     */
    public int getVideoTrackCount() {
        return -1;
    }

    public boolean hasVideoTrack() {
        return false;
    }

    public int getPropertyLong(int i, long l) {
        return -1;
    }

    public int getPropertyDouble(double d) {
        return -1;
    }

    public void setVolumeScale(double v) {

    }

    public void setScale(double scale) {

        // mSurfaceView must already exist; there is no null check.
        mSurfaceView.scale(scale);

    }

    public void setSubtitleDelay(int v) {

    }

    public void setZoomCenter(double x, double y) {

    }

    /**
     * Audio tracks of the current player, built lazily by getTrackList and cleared by
     * rebuildVideoViews.
     */
    protected List<TrackBean> mTrackList;

    /**
     * trackIndex is a position in getTrackList's list. The player receives that bean's index into
     * the full track info array instead, and only when it differs from the current selection.
     */
    public void selectTrack(int trackIndex) {
        SinkLog.i(TAG, "selectTrack trackIndex: " + trackIndex);
        //大于-1的音轨可切换
        if (trackIndex < 0) {
            SinkLog.i(TAG, "selectTrack ignore, index invalid: " + trackIndex);
            return;
        }
        if (mTrackList == null) {
            getTrackList();
        }
        if (mTrackList == null || mTrackList.isEmpty()) {
            SinkLog.i(TAG, "selectTrack ignore, track info is null");
            return;
        }
        if (trackIndex >= mTrackList.size()) {
            SinkLog.i(TAG, "selectTrack ignore, index out of track list: " + trackIndex + "/" + mTrackList.size());
            return;
        }
        TrackBean trackBean = mTrackList.get(trackIndex);
        if (trackBean == null) {
            SinkLog.i(TAG, "selectTrack ignore, trackBean is null");
            return;
        }
        if (mPlayer.getPlayerType() == 2) {
            int selectIndex = mPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
            if (selectIndex != trackBean.index) {
                mPlayer.selectTrack(trackBean.index);
            }
            return;
        }
        int selectIndex = -1;
        // Below API 16 the current selection stays -1, so the track is always selected.
        if (Build.VERSION.SDK_INT >= 16) {
            selectIndex = mPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        }
        if (selectIndex != trackBean.index) {
            mPlayer.selectTrack(trackBean.index);
        }
    }

    public List<TrackBean> getTrackList() {
        if (mPlayer == null) {
            return null;
        }
        if (mTrackList != null) {
            return mTrackList;
        }
        // A null track info is not cached, so the next call asks the player again.
        Object[] trackInfo = (Object[]) mPlayer.getTrackInfo();
        SinkLog.i(TAG, "getAudioTrack trackInfo " + Arrays.toString(trackInfo));
        if (trackInfo == null) {
            return null;
        }
        mTrackList = new ArrayList<>();
        // Only audio tracks are numbered, starting at 1. Track info [video, audio, audio] gives
        // beans with indexes 1 and 2, named with the player_audio_track string plus 1 and 2.
        int audioIndex = 1;
        if (mPlayer.getPlayerType() == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                MediaPlayer.TrackInfo[] allTrackInfo = (MediaPlayer.TrackInfo[]) trackInfo;
                for (int i = 0; i < allTrackInfo.length; i++) {
                    if (allTrackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                        TrackBean trackBean = new TrackBean();
                        trackBean.index = i;
                        trackBean.name = Resource.getString("player_audio_track") + audioIndex;
                        mTrackList.add(trackBean);
                        audioIndex++;
                    }
                }
            } else {
                // MediaPlayer tracks need API 16; older systems and unknown player types get null
                // and no list.
                return null;
            }
        } else if (mPlayer.getPlayerType() == 2) {
            IjkTrackInfo[] allTrackInfo = (IjkTrackInfo[]) trackInfo;
            for (int i = 0; i < allTrackInfo.length; i++) {
                ITrackInfo trackInfo1 = allTrackInfo[i];
                if (trackInfo1.getTrackType() != ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    continue;
                }
                String audioTrackInfo = trackInfo1.getFormat().getString("stream_title");
                SinkLog.i(TAG, "getAudioTrack title: " + audioTrackInfo);
                TrackBean trackBean = new TrackBean();
                trackBean.index = i;
                // ijk tracks use their stream title when present and fall back to the numbered
                // name.
                if (TextUtils.isEmpty(audioTrackInfo)) {
                    trackBean.name = Resource.getString("player_audio_track") + audioIndex;
                } else {
                    trackBean.name = audioTrackInfo;
                }
                audioIndex++;
                mTrackList.add(trackBean);
            }
        } else {
            return null;
        }
        return mTrackList;
    }

    /**
     * True only when the track info holds both an audio and a video track. Unknown player types or
     * MediaPlayer below API 16 give false.
     */
    public boolean hasVideoAndAudio() {
        if (mPlayer == null) {
            return false;
        }
        boolean ret = false;
        Object[] trackInfo = (Object[]) mPlayer.getTrackInfo();
        SinkLog.i(TAG, "hasVideoAndAudio : " + Arrays.toString(trackInfo));
        if (trackInfo == null) {
            return ret;
        }
        boolean hasVideo = false;
        boolean hasAudio = false;
        if (mPlayer.getPlayerType() == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                MediaPlayer.TrackInfo[] allTrackInfo = (MediaPlayer.TrackInfo[]) trackInfo;
                for (int i = 0; i < allTrackInfo.length; i++) {
                    MediaPlayer.TrackInfo info = allTrackInfo[i];
                    if (info.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                        hasAudio = true;
                    } else if (info.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                        hasVideo = true;
                    }
                }
            } else {
                return ret;
            }
        } else if (mPlayer.getPlayerType() == 2) {
            IjkTrackInfo[] allTrackInfo = (IjkTrackInfo[]) trackInfo;
            for (int i = 0; i < allTrackInfo.length; i++) {
                int trackType = allTrackInfo[i].getTrackType();
                if (trackType == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    hasAudio = true;
                } else if (trackType == ITrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                    hasVideo = true;
                }
            }
        }

        ret = hasVideo && hasAudio;
        return ret;
    }

    public boolean setPlaySpeed(float value) {
        SinkLog.i(TAG, "setSpeed " + value + "  " + mPlayer);
        if (mPlayer == null) {
            SinkLog.w(TAG, "setSpeed,value is invalid");
            return false;
        }
        int duration = mPlayer.getDuration();
        // Durations of 3 or less leave the speed unchanged, return false and do not store the
        // value.
        if (duration <= 3) {
            SinkLog.i(TAG, "setSpeed duration:" + duration);
        } else {
            if (mOutParameters != null) {
                // The speed is stored in mOutParameters, and startByCastControl applies a stored
                // positive speed again.
                mOutParameters.playSpeed = value;
            }
            int playerType = -1;
            // The speed is scaled by ten through BigDecimal and truncated. 1.0 gives 10, and 1.25
            // gives 12.
            int setRatio = BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(10)).intValue();
            if (mPlayer != null) {
                playerType = mPlayer.getPlayerType();
                // ijk players and devices with speed support change speed directly.
                if (playerType == 2 || LelinkPlayerUtils.isSpeedSupported()) {
                    return mPlayer.setSpeed(value);
                }
                // A plain MediaPlayer without speed support cannot change speed, so any non-1.0
                // speed reopens at the current position with the preferred player type and reports
                // true. A 1.0 request there returns false.
                if (playerType == 1 && setRatio > 0 && setRatio != 10) {
                    SinkLog.i(TAG, "setSpeed change player to lebo");
                    preSeek(mPlayer.getCurrentPosition());
                    return true;
                }
            }
        }
        return false;
    }


    public float getSpeed() {
        SinkLog.i(TAG, "getSpeed " + mPlayer);
        if (mPlayer != null) {
            return mPlayer.getSpeed();
        }

        return 0.0f;
    }

    public int rotateUsb(int direction) {
        // Known directions return 0 and others -1; each rotate call uses 200 as its second
        // argument. Direction 3 turns only a texture view, to -180 when it sits at -90 and to 180
        // otherwise.
        int ret = -1;
        if (mSurfaceView == null || mUsbAnimation == null) {
            SinkLog.i(TAG, "rotateUsb ignore");
            return ret;
        }
        SinkLog.i(TAG, "rotateUsb direction:" + direction);
        switch (direction) {
            case 0:
                mUsbAnimation.rotate(0, 200);
                ret = 0;
                break;
            case 3:
                if (mSurfaceView instanceof LBTextureView) {
                    if (((LBTextureView) mSurfaceView).getRotation() == -90.0f) {
                        mUsbAnimation.rotate(-180, 200);
                    } else {
                        mUsbAnimation.rotate(180, 200);
                    }
                }

                ret = 0;
                break;
            case 4:
                mUsbAnimation.rotate(90, 200);
                ret = 0;
                break;
            case 7:
                mUsbAnimation.rotate(-90, 200);
                ret = 0;
                break;

        }
        return ret;
    }

    private void downloadIjk() {
        SinkLog.i(TAG, "downloadIJK");
        IjkDownloader.getInstance().startDownload();
    }


    /**
     * Returns -1 for ad streams, without a surface, or for surface types other than LBTextureView
     * and LBSurfaceView; otherwise the surface's own snapshot result.
     */
    public int snapShot2() {
        if (mOutParameters.isAD) {
            SinkLog.w(TAG, "invalid call, capture type is AD");
            return -1;
        }
        int ret = -1;
        if (mSurfaceView == null) {
            return ret;
        }
        if (mSurfaceView instanceof LBTextureView) {
            ret = ((LBTextureView) mSurfaceView).snapShot();
        } else if (mSurfaceView instanceof LBSurfaceView) {
            ret = ((LBSurfaceView) mSurfaceView).snapShot();
        }
        return ret;
    }

    private void downloadFfmpeg(ResultCallback callback) {
        // A null context reports failure to the callback. The load result is passed back through
        // FfmpegLoadCallback, which wraps the given callback.
        if (mContext == null) {
            SinkLog.i(TAG, "isNeedDownFfmpeg mContext is null");
            if (callback != null) {
                callback.result(false);
            }
        }
        SinkUtils.loadIjkSo(mContext, new FfmpegLoadCallback(this, callback));
    }

    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        // Records the picture-in-picture state and reapplies the last display size for the new
        // window.
        SinkLog.i(TAG, "onPictureInPictureModeChanged " + isInPictureInPictureMode + "/" + Utils.SCREEN_WIDTH);
        mInPictureInPicture = isInPictureInPictureMode;
        handleDoubleClick();
    }

    private boolean mInPictureInPicture = false;

    public int getRotation2() {
        if (mSurfaceView != null && mSurfaceView instanceof LBTextureView) {
            // Protocol 102 always reports 0; otherwise the texture view's rotation is truncated to
            // whole degrees.
            if (mOutParameters != null && mOutParameters.protocol == 102) {
                return 0;
            }
            return (int) ((LBTextureView) mSurfaceView).getRotation();
        }
        return 0;
    }

    @Override
    public abstract void onConfigurationChanged(Configuration newConfig);

    private void handleLoadingTimeout() {
        // Ends a stalled library load as error -110. The controls are shown and both the external
        // listener and the reporter receive the error.
        SinkLog.i(TAG, "loadingTimeout");
        if (mMediaController != null) {
            mMediaController.showControls();
        }
        if (mErrorListener != null) {
            mErrorListener.onError(mPlayer, -110, 0);
        }
        mPlayLog.reportError(mOutParameters.getKey(), -110, 0);
    }

    public int getDisplayWidth() {
        return mDisplayWidth;
    }

    public int getDisplayHeight() {
        return mDisplayHeight;
    }

    public boolean isLandScapeDisplay() {
        return mIsLandScapeDisplay;
    }

    public boolean isCastMode() {
        // Cast mode needs a session callback, parameters and castType 1. openPlayer, stopPlayer
        // and seekTo notify the session only in this mode.
        return Session.getInstance().mMediaPlayerCallback != null
                && mOutParameters != null
                && mOutParameters.castType == 1;
    }

    public void setFrameData2(int byteBufferOffset, FrameBean frameBean) {
        // Only frame type 0 reaches a MirrorPlayer, with the bytes remaining in its buffer as the
        // length. Other types and other players drop the frame.
        switch (frameBean.frameType) {
            case 0:
                if (getRawMediaPlayer() instanceof MirrorPlayer) {
                    ((MirrorPlayer) getRawMediaPlayer()).setFrameData(byteBufferOffset,
                            frameBean.byteBufferFrame,
                            frameBean.byteBufferFrame.remaining(),
                            frameBean.pts);
                }
                break;
            default:
                break;
        }
    }

    private void startSeekTimer() {
        // Each call replaces the pending MSG_HIDE_LOADING, so only the last seek's 2 s delay
        // counts.
        mSeekPending = true;
        mHandler.removeMessages(MSG_HIDE_LOADING);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 2000);
    }

    public int getPendingState() {
        return mSeekState;
    }

    private void setPlayerAngleValue(int angle) {
        // Angles reach only a GL decoder surface; other surfaces log the failure, and exceptions
        // are logged and swallowed.
        try {
            if (mSurfaceView != null && mSurfaceView instanceof LBSurfaceView) {
                LBSurfaceView surfaceView = (LBSurfaceView) mSurfaceView;
                if (!surfaceView.isDecoderGLSurface()) {
                    SinkLog.i(TAG, "setPlayerAngleValue failed...");
                } else {
                    DecoderGLSurface glSurface = surfaceView.getDecoderGLSurface();
                    if (glSurface != null) {
                        SinkLog.i(TAG, "setPlayerAngleValue angle: " + angle);
                        glSurface.setAngle(angle);
                    } else {
                        SinkLog.i(TAG, "setPlayerAngleValue failed, DecoderGLSurface is null...");
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public String getLogText() {
        // Errors logged since the last openPlayer, which replaced the builder.
        return mErrorLog.toString();
    }

}
