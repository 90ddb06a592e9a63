/*
 * Hosts one cast playback session (URL video, mirror stream or ad) inside a layout that owns a
 * rendering surface and a LelinkPlayer. The play info arrives through the constructor or
 * setPlayInfo. initView builds the surface, and the surface's creation callback calls openVideo,
 * which creates, wires and asynchronously prepares a fresh player. Seek gestures, D-pad keys,
 * clicks and long presses are turned into player, controller and protocol calls. A main-looper
 * handler drives delayed opening, preparing and buffering timeouts, and the resume check after a
 * seek. Failures go through process, which reopens while alternating between the system
 * MediaPlayer and the IJK player before reporting an error outward.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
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

import com.hpplay.ijk.media.player.misc.IjkTrackInfo;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.bean.TrackBean;
import com.hpplay.sdk.sink.bean.cloud.SwitchBean;
import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.Mouse;
import com.hpplay.sdk.sink.business.PlayerPositionReader;
import com.hpplay.sdk.sink.business.TipActivityEntity;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.ads.bridge.ADProcessor;
import com.hpplay.sdk.sink.business.controller.DanmakuController;
import com.hpplay.sdk.sink.business.player.surface.AbsSurfaceView;
import com.hpplay.sdk.sink.business.player.surface.ISurfaceListener;
import com.hpplay.sdk.sink.business.player.surface.ISurfaceView;
import com.hpplay.sdk.sink.business.player.surface.LBSurfaceView;
import com.hpplay.sdk.sink.business.player.surface.LBTextureView;
import com.hpplay.sdk.sink.business.view.IJKDownLoad;
import com.hpplay.sdk.sink.business.view.OnSeekListener;
import com.hpplay.sdk.sink.business.view.SeekRelativeLayout;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.custom.SeekCalculatorFactory;
import com.hpplay.sdk.sink.custom.rotate.UsbAnimation;
import com.hpplay.sdk.sink.loader.NativeLibLoader;
import com.hpplay.sdk.sink.loader.ResultCallback;
import com.hpplay.sdk.sink.middleware.MediaControllerProcessor;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.mirror.FrameBean;
import com.hpplay.sdk.sink.mirror.ding.DingEntrance;
import com.hpplay.sdk.sink.player.DecoderGLSurface;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.player.PlayerCompat;
import com.hpplay.sdk.sink.player.PlayerSetting;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.server.LBLocalServer;
import com.hpplay.sdk.sink.server.LBRequest;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.FormatUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Subclasses supply initParams, createSurfaceView (which must assign mTestView), notifySetDisplay,
 * updateDisplayMode and onConfigurationChanged. The view is its own prepared and size-changed
 * listener. Buffering, info, seek-complete, completion, error and subtitle callbacks go to
 * separate listener objects built with this view, and they work through its protected fields.
 */
public abstract class AbsPlayerView extends SeekRelativeLayout implements IMediaPlayer, OnSeekListener, IPlayer.OnPreparedListener, IPlayer.OnVideoSizeChangedListener {
    protected static String TAG = "PlayerView";

    /**
     * Message codes handled by mHandler's callback below. They must stay distinct because stop and
     * reopen clear them per code or all at once.
     */
    protected static final int WHAT_RETRY = 1;
    protected static final int WHAT_BUFFERING_LOADING_TIMEOUT = 2;
    protected static final int WHAT_MIRROR_SOFT_DECODE = 3;
    protected static final int WHAT_OPEN_VIDEO = 4;
    protected static final int WHAT_PLAYER_SEEK = 5;
    protected static final int WHAT_SUBTITLE_TOAST = 6;
    protected static final int WHAT_PREPARING_LOADING_TIMEOUT = 7;

    protected static final int MEDIA_INFO_VIDEO_SEEK_RENDERING_START = 10008;
    /**
     * process gives up once mRetryCount reaches this value, so four reopen attempts are made
     * before the error is passed to mOnErrorListener.
     */
    protected static final int MAX_RETRY_COUNT = 4;
    protected static final int DELAY = 250;
    /**
     * Buffering timeout for URL casts, armed by checkBufferingTimeout. Half of it (30000 ms) is
     * the preparing timeout for player choice 2, and 15000 ms is used for any other choice.
     */
    protected static final int LOADING_SHOW_INTERVAL = 60000;// 一分钟
    protected static final int PREPARING_SHOW_INTERVAL_PLAYER_DEFAULT = 15000;
    protected static final int PREPARING_SHOW_INTERVAL_PLAYER_IJK = LOADING_SHOW_INTERVAL / 2;
    protected static final int MAX_DISCONTINUITY_DURATION = 30000;

    /**
     * openVideo waits this long before opening when the native player library is not loaded yet,
     * while loading runs in the background.
     */
    protected static final int START_PLAYER_DELAY = 3 * 1000;

    /**
     * mSeekState values. Drag and D-pad seeks set SEEK_PROCESSING, and the delayed
     * WHAT_PLAYER_SEEK check restarts playback only when the state is SEEK_COMPLETED.
     */
    protected static final int SEEK_IDLE = 1;
    protected static final int SEEK_PROCESSING = 2;
    protected static final int SEEK_COMPLETED = 3;

    /**
     * Static, so setViewAlive on any instance changes the value that every player view reads.
     */
    private static boolean isAlive = false;
    protected int mLagCount = 0;
    /**
     * mSeekProcessState values. seekTo sets START and startInner sets END_BY_PLAY. While it is
     * START, D-pad seeks are ignored and pause records isSeekingPause.
     */
    private static final int SEEK_PROCESS_START = 0;
    private static final int SEEK_PROCESS_END = 1;
    private static final int SEEK_PROCESS_END_BY_PLAY = 2;

    //seek
    protected static final int SEEK_IDR_DIFF = 500;
    /**
     * Set by handlePlayerSeek so the delayed WHAT_PLAYER_SEEK check knows that a seek happened.
     */
    protected boolean mHasSeek = false;
    /**
     * Player state: 0 after init or stop_l, 1 right after prepareAsync, 3 after startInner, 4
     * after pause. isInPlaybackState treats -1, 0 and 1 as not controllable.
     */
    protected int mCurrentState = 0;
    protected int mSeekState = SEEK_IDLE;
    protected boolean isDragging = false;
    /**
     * Declared volatile so that a write from another thread is visible to the main-thread checks
     * in onSeekByDPAD, pause and seekTo.
     */
    protected volatile int mSeekProcessState = SEEK_PROCESS_END; //进度跳转处理状态
    protected boolean isSeekingPause = false; //是否处于seek时暂停状态

    /**
     * Seek target accumulated by onSeekX or onSeekByDPAD and handed to the controller in
     * onSeekEnd.
     */
    protected int mSeekPosition = 0; //DPAD触发使用
    protected Context mContext;
    protected OutParameters mPlayInfo;
    protected ADProcessor mADProcessor;
    protected LelinkPlayer mMediaPlayer;
    protected AbsSurfaceView mTestView;
    protected int mVideoWidth, mVideoHeight;
    protected RelativeLayout.LayoutParams mVideoViewLayoutParams;
    protected int mVideoParentWidth;
    protected int mVideoParentHeight;
    public AbsControllerView mMediaController;

    protected long mDuration;
    protected DanmakuController mDanmakuController;
    protected boolean isLeboSurface = true;
    protected boolean isMirrorSoftDecode = false;
    protected PlayerPositionReader mPositionReader;
    protected int mCurrentBufferPercentage;
    protected long mLastPosition;
    /**
     * Wall-clock time of the last player open; -1 until the first open.
     */
    protected long mOpenTime = -1;
    protected int mRetryCount = 0;
    protected boolean mRetryHard = true;
    protected int mSurfaceType = 0;
    protected boolean isSpeeding = false;

    /**
     * Error log lines joined with "|". It is recreated on each open, sent with failure reports in
     * process and returned by getErrorMsg.
     */
    StringBuilder mErrorMsg = new StringBuilder();
    protected ProtocolProcessor mProtocolProcessor;
    protected UsbAnimation mUsbAnimation;
    protected int mLastRetryCount = 0;
    protected int mPreparingRetryCount = 0;
    protected AbsSeekCalculator mSeekCalculator;
    protected List<TrackBean> mAudioTrackBeanList;
    protected List<TrackBean> mSubtitleTrackBeanList;
    protected Object mPlayerInstance;
    private boolean isInPictureInPictureMode = false;
    /**
     * Bound to the main looper, so open, retry, timeout and seek-resume work all runs on the UI
     * thread. stop and reopen remove every pending message.
     */
    protected LBHandler mHandler = new LBHandler(Looper.getMainLooper(), TAG, new LBHandler.ICallback() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_OPEN_VIDEO:
                    SinkLog.i(TAG, "WHAT_OPEN_VIDEO openVideoAfterLoadIJK");
                    openVideoAfterLoadIJK();
                    break;
                case WHAT_PLAYER_SEEK:
                    // Posted 2 s after each seek. If the seek has completed and the player is
                    // still not playing, playback is restarted so a seek does not leave the video
                    // stalled.
                    if (mHasSeek && mSeekState == SEEK_COMPLETED && mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                        SinkLog.i(TAG, "WHAT_PLAYER_SEEK restart");
                        mMediaPlayer.start();
                    }
                    break;
                case WHAT_BUFFERING_LOADING_TIMEOUT:
                    loadingTimeout();
                    break;
                case WHAT_PREPARING_LOADING_TIMEOUT:
                    // The first preparing timeout for this view counts as a failure and goes
                    // through process to retry. Every later one reports a loading timeout. Trace:
                    // the counter is 0, so process runs and the counter becomes 1; at the next
                    // firing, loadingTimeout runs.
                    if (mPreparingRetryCount <= 0) {
                        process(msg);
                    }
                    if (mPreparingRetryCount > 0) {
                        loadingTimeout();
                    }
                    mPreparingRetryCount++;
                    break;
                case WHAT_RETRY:
                    // Keeps the count from before process increments it, so other code can compare
                    // it with mRetryCount.
                    mLastRetryCount = mRetryCount;
                    process(msg);
                    break;
                case WHAT_MIRROR_SOFT_DECODE:
                    SinkLog.w(TAG, "WHAT_MIRROR_SOFT_DECODE");
                    // Acts only while the session reports an active player state. Setting the flag
                    // lets setDisplay size the view even on the dongle path that otherwise returns
                    // early.
                    if (!Session.getInstance().getPlayerState()) {
                        return;
                    }
                    isMirrorSoftDecode = true;
                    setDisplay(mVideoWidth, mVideoHeight);
                    break;
                case WHAT_SUBTITLE_TOAST:
                    String info = Resource.getString(Resource.KEY_Subtitle_title); // as HandlerCallback shows it
                    if (!TextUtils.isEmpty(info)) {
                        LeboToast.show(mContext, info, 1);
                    }
                    break;
                default:
                    break;
            }
        }
    });
    protected LBRequest mRequest;
    protected IPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    protected IPlayer.OnErrorListener mOnErrorListener;
    protected IPlayer.OnCompletionListener mOnCompletionListener;
    protected IPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    protected IPlayer.OnInfoListener mOnInfoListener;
    protected IPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    protected IPlayer.OnPreparedListener mOnPreparedListener;
    protected IOnPauseADListener mIOnPauseADListener;

    /**
     * No play info is given, so initView in initVideoView returns early; the surface is built
     * later, when setPlayInfo calls openVideo. A parent size of 0x0 makes setDisplay center on the
     * screen until setParentLayoutParams is called.
     */
    public AbsPlayerView(Context context) {
        super(context);
        initParams();
        setParentLayoutParams(0, 0);
        setWillNotDraw(false);
        mSeekCalculator = SeekCalculatorFactory.create();

        if (DeviceUtils.getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
            isFirstLandScape = true;
        } else {
            isFirstLandScape = false;
        }
        SinkLog.i(TAG, "PlayerView isLandScape:" + isFirstLandScape);
        initVideoView(context);
    }

    /**
     * mPlayInfo is assigned before initVideoView, so the surface is created immediately and its
     * creation callback starts playback. initParams runs first, before the surface is built.
     */
    public AbsPlayerView(Context context, OutParameters parameters) {
        super(context);
        initParams();
        setWillNotDraw(false);
        if (DeviceUtils.getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
            isFirstLandScape = true;
        } else {
            isFirstLandScape = false;
        }
        SinkLog.i(TAG, "PlayerView isLandScape:" + isFirstLandScape);
        mSeekCalculator = SeekCalculatorFactory.create();
        mPlayInfo = parameters;
        initVideoView(context);

    }


    /**
     * Writes the static flag, so the value is shared by all player views.
     */
    public void setViewAlive(boolean isAlive) {
        this.isAlive = isAlive;
    }

    public boolean getViewAlive() {
        return isAlive;
    }

    protected abstract void initParams();

    /**
     * Re-applies the layout with the last reported video size, for example after a
     * picture-in-picture change.
     */
    public void setDisplay() {
        setDisplay(mVideoWidth, mVideoHeight);
    }

    /**
     * Used by setDisplay for centering. Zero in either dimension makes it center on the screen
     * instead.
     */
    public void setParentLayoutParams(int parentWidth, int parentHeight) {
        mVideoParentWidth = parentWidth;
        mVideoParentHeight = parentHeight;
    }

    /**
     * Converts the video size into a view size with BuUtils.convertVideoSize and applies it to the
     * shared layout params. It returns early for non-lebo surfaces, GL decoder surfaces on rotate
     * plan 0, and the dongle case without soft decoding.
     */
    protected void setDisplay(int w, int h) {
        if (isMirrorSoftDecode) {
            SinkLog.w(TAG, "setDisplay soft decode");
        }
        SinkLog.i(TAG, "setDisplay w/h: " + w + "/" + h + " isLandScape:" + isLandScape);
        // The early return needs both dimensions to be non-positive; a size with one zero side
        // still goes to convertVideoSize.
        if (w <= 0 && h <= 0) {
            return;
        }

        if (!isLeboSurface) {
            SinkLog.w(TAG, "setDisplay ignore, not lebo surface");
            return;
        }

        // GL渲染时只修改GLSurface大小
        if (mTestView != null && mTestView instanceof LBSurfaceView
                && ((LBSurfaceView) mTestView).isDecoderGLSurface() && Preference.getInstance().getRotatePlan() == 0) {
            ((LBSurfaceView) mTestView).setGLRenderSize(w, h);
            // On this path only the GL render target is resized; the layout params, the USB
            // animation and notifySetDisplay are left as they are.
            SinkLog.w(TAG, "setDisplay ignore, set lebo GLSurface");
            return;
        }
        if (Feature.isHisiDongle() && !isMirrorSoftDecode) {
            SinkLog.w(TAG, "setDisplay ignore, Hi3798MV310 work in MediaPlayer");
            return;
        }

        // The first argument is the negation of isLandScape. A null or short result leaves the
        // current layout unchanged.
        int[] videoSize = BuUtils.convertVideoSize(!isLandScape, w, h, mVideoParentWidth, mVideoParentHeight, mPlayInfo);
        if (videoSize == null || videoSize.length < 2) {
            return;
        }
        int vWidth = videoSize[0];
        int vHeight = videoSize[1];
        SinkLog.i(TAG, "setDisplay to w/h: " + vWidth + "/" + vHeight + " isLandScape:" + isLandScape);

        // mVideoViewLayoutParams is the same object that initView passed to every surface child,
        // so changing it here resizes all of them once it is re-applied below.
        mVideoViewLayoutParams.width = vWidth;
        mVideoViewLayoutParams.height = vHeight;

        if (mUsbAnimation != null) {
            mUsbAnimation.setSize((float) vWidth, (float) vHeight);
        }
        // Subclasses are told the final scaled size before the surface itself is positioned.
        notifySetDisplay(vWidth, vHeight);
        if (mTestView == null) {
            SinkLog.i(TAG, "setDisplay ignore 3");
            return;
        }
        View[] view = mTestView.getView();
        if (view == null) {
            SinkLog.i(TAG, "setDisplay ignore 4");
            return;
        }

        // Centers each view in the parent or on the screen, and gives the mouse the same offsets
        // so pointer coordinates match the video. Example: parent 1920x1080, video 1440x1080 gives
        // x = (1920-1440)/2 = 240 and y = 0. A video taller than the screen height is pinned to y
        // = 0.
        if (Feature.isSetCoordinate()) {
            for (int i = 0; i < view.length; i++) {
                if (mVideoParentWidth > 0 && mVideoParentHeight > 0) {
                    // 居中于父布局
                    view[i].setX((mVideoParentWidth - vWidth) / 2);
                    Mouse.setXpos((mVideoParentWidth - vWidth) / 2);
                    if (Utils.SCREEN_HEIGHT < vHeight) {
                        view[i].setY(0);
                        Mouse.setYpos(0);
                    } else {
                        view[i].setY((mVideoParentHeight - vHeight) / 2);
                        Mouse.setYpos((mVideoParentHeight - vHeight) / 2);
                    }
                } else {
                    view[i].setX((Utils.SCREEN_WIDTH - vWidth) / 2);
                    Mouse.setXpos((Utils.SCREEN_WIDTH - vWidth) / 2);
                    if (Utils.SCREEN_HEIGHT < vHeight) {
                        view[i].setY(0);
                        Mouse.setYpos(0);
                    } else {
                        view[i].setY((Utils.SCREEN_HEIGHT - vHeight) / 2);
                        Mouse.setYpos((Utils.SCREEN_HEIGHT - vHeight) / 2);
                    }
                }
            }
        }

        // The layout params are applied before updateMirrorDisplay, because that call may start a
        // reopen, which rebuilds the surface.
        mTestView.setLayoutParameter(mVideoViewLayoutParams);
        // A false result means a reopen has started, so invalidating this view is skipped.
        if (!updateMirrorDisplay(PreferenceStore.getDisplayMirrorMode(), vWidth, vHeight)) return;
        invalidate();
    }

    protected abstract void notifySetDisplay(int w, int h);

    public abstract void updateDisplayMode(int type);

    //更新镜像显示模式，必要时刷新镜像流
    protected boolean updateMirrorDisplay(int type, int vWidth, int vHeight) {
        // Applies only to non-ad video that is not a mirror cast. Type 6 needs an LBTextureView:
        // with any other surface it stores surface type 3 and reopens at the current position, and
        // initView then rebuilds the surface. It returns false only in that case.
        if (mPlayInfo != null && !mPlayInfo.isAD
                && mPlayInfo.mimeType == Bridge.MIMETYPE_VIDEO
                && mPlayInfo.castType != Bridge.CASTTYPE_MIRROR) {
            if (type == 6 && !(mTestView instanceof LBTextureView)) {
                // 切换为TextureView后重新打开
                mSurfaceType = 3;
                reopen(getCurrentPosition());
                return false;
            }
            // An existing texture view is told whether mirroring is on (type 6) and gets the
            // current size, so the switch needs no reopen.
            if (mTestView instanceof LBTextureView) {
                if (type == 6) {
                    ((LBTextureView) mTestView).setMirrorDisplay(true, vWidth, vHeight);
                } else {
                    ((LBTextureView) mTestView).setMirrorDisplay(false, vWidth, vHeight);
                }
            }
        }
        return true;
    }

    @Override
    public abstract void onConfigurationChanged(Configuration newConfig);

    /**
     * Begins a drag seek. Mirror casts are ignored. Content of 10 s or less cannot be seeked, and
     * its toast appears only once the state has reached 2 or more. The calculator is primed with
     * the duration before the controller enters seek mode.
     */
    @Override
    public void onSeekStart() {
        SinkLog.i(TAG, "onSeekStart");
        if (mMediaPlayer == null || mPlayInfo == null || mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
            SinkLog.i(TAG, "onSeekStart return");
            return;
        }
        // getDuration returns -1 outside the playback state, so this branch also stops seeks
        // before preparation completes.
        if (getDuration() <= 10000) {
            if (mCurrentState >= 2) {
                LeboToast.show(mContext, Resource.getString("unsupported_seek"), 1);
            }
            return;
        }
        mSeekPosition = 0;
        if (mSeekCalculator != null) {
            mSeekCalculator.setDuration(getDuration());
            mSeekCalculator.startSeek();
        }
        if (mMediaController != null) {
            // isSeekingPause is saved and restored around controller.startSeek, so any change that
            // call makes to the flag is undone.
            boolean pause = isSeekingPause;
            mMediaController.startSeek(-1);
            isSeekingPause = pause;
        }
        isDragging = true;
    }

    /**
     * Turns a horizontal drag distance into a position relative to the player's current position.
     * The step scales the full duration by the fraction of screen width dragged.
     */
    @Override
    public void onSeekX(double deltaX, int direction) {
        SinkLog.i(TAG, "onSeekX distanceX: " + deltaX + " direction: " + direction);
        if (mMediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        if (getDuration() <= 0) {
            return;
        }

        long completedPosition = mMediaPlayer.getCurrentPosition();
        // Example: duration 600000 ms, deltaX 192 px, screen width 1920 gives a step of 60000 ms.
        // From 100000 ms, direction 1 gives 160000, capped at duration - 5000 = 595000.
        double seekStep = (double) getDuration() * deltaX / (double) Utils.SCREEN_WIDTH;
        switch (direction) {
            case 1:
                // Forward seeks stop 5 s before the end and backward seeks stop at 1 s. Any other
                // direction leaves the target and state untouched.
                mSeekPosition = Math.min((int) (completedPosition + seekStep), getDuration() - 5000);
                break;
            case -1:
                mSeekPosition = Math.max((int) (completedPosition + seekStep), 1000);
                break;
            default:
                return;
        }

        mSeekState = SEEK_PROCESSING;
        isDragging = true;
        if (mMediaController != null) {
            mMediaController.setProgressPosition(mSeekPosition);
        }
    }

    /**
     * D-pad seek. It builds on the controller's progress position rather than the player's
     * position, so repeated key presses accumulate before onSeekEnd applies them.
     */
    @Override
    public void onSeekByDPAD(int direction) {
        if (mSeekProcessState == SEEK_PROCESS_START) {//此刻不允许进行seek操作
            SinkLog.i(TAG, "onSeekByDPAD ignore, pre seek is not complete");
            return;
        }
        // The calculator decides the step, for example from the duration set in onSeekStart. A
        // non-positive step disables D-pad seeking.
        int step = mSeekCalculator.getSeekStep();
        if (step <= 0) {
            return;
        }
        if (mMediaController == null) {
            SinkLog.i(TAG, "onSeekByDPAD ignore, mMediaController is null");
            return;
        }
        // Example: step 10000 and progress 30000, direction -1 gives 20000. From progress 5000 it
        // gives max(-5000, 1000) = 1000.
        int currentPosition = mMediaController.getProgressPosition();
        switch (direction) {
            case -1:
                mSeekPosition = Math.max(currentPosition - step, 1000);
                break;
            case 1:
                mSeekPosition = Math.min(currentPosition + step, getDuration() - 5000);
                break;
            default:
                return;
        }
        mSeekState = SEEK_PROCESSING;
        isDragging = true;
        mMediaController.setProgressPosition(mSeekPosition);
    }

    /**
     * Ends a drag or D-pad seek. The final target goes to the controller's stopSeek, and the
     * delayed resume check is armed.
     */
    @Override
    public void onSeekEnd() {
        SinkLog.i(TAG, "onSeekEnd");
        if (mMediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        if (getDuration() <= 0) {
            return;
        }
        if (mMediaController != null) {
            mMediaController.stopSeek(mSeekPosition);
        }
        isDragging = false;
        handlePlayerSeek();
    }

    /**
     * Toggles play and pause on a click. Mirror casts are ignored. Pause ads are shown only after
     * a successful pause, and pause and back ads are dismissed only after a successful start.
     */
    @Override
    public void onSeekClick() {
        SinkLog.i(TAG, "onSeekClick");
        if (mMediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        if (mPlayInfo != null && mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
            SinkLog.i(TAG, "mMediaPlayer isPlaying:" + mMediaPlayer.isPlaying());
            return;
        }
        if (mMediaPlayer.isPlaying()) {
            if (pause()) {
                showPauseAD();
            }
        } else {
            if (start()) {
                dismissPauseAD();
                dismissBackAD();
            }
        }
    }

    public void showPauseAD() {
        SinkLog.i(TAG, "showPauseAD");
        if (mIOnPauseADListener != null) {
            mIOnPauseADListener.onPauseADStart();
        }
        if (mADProcessor != null) {
            mADProcessor.showPauseAD();
        }
    }

    /**
     * Protocol PROTOCOL_LELINK_FP never gets a pause ad; every other protocol does.
     */
    public void showPauseAD(int protocol) {
        SinkLog.i(TAG, "showPauseAD type:" + protocol);
        if (protocol != Bridge.PROTOCOL_LELINK_FP) {
            showPauseAD();
        }
    }

    public void dismissPauseAD() {
        if (mIOnPauseADListener != null) {
            mIOnPauseADListener.onPauseADStop();
        }
        if (mADProcessor != null) {
            mADProcessor.dismissPauseAD();
        }
    }

    private void dismissBackAD() {
        if (mADProcessor != null) {
            mADProcessor.dismissBackAD();
        }
    }

    /**
     * Set from the screen orientation when the view is constructed.
     */
    protected boolean isFirstLandScape = true;

    /**
     * Read by setDisplay, which passes its negation to BuUtils.convertVideoSize.
     */
    protected boolean isLandScape = true;

    protected boolean isFirstSizeChanged = true;

    /**
     * Resets the video size and state, registers this view as its own seek listener, and builds
     * the surface if play info is already present.
     */
    protected void initVideoView(Context context) {
        SinkLog.i(TAG, "initVideoView");
        mContext = context;
        mVideoWidth = 0;
        mVideoHeight = 0;
        isLeboSurface = true;
        setOnSeekListener(this);
        initView();
        mCurrentState = 0;
    }

    /**
     * Rebuilds the rendering surface for the current play info. It does nothing while mPlayInfo is
     * null.
     */
    protected void initView() {
        if (mPlayInfo == null) {
            return;
        }
        // Also removes any ad container added by initPauseAD. Cached track lists and the subtitle
        // player instance are cleared so they are read again from the new player.
        removeAllViews();
        mAudioTrackBeanList = null;
        mSubtitleTrackBeanList = null;
        mPlayerInstance = null;
        // A new params object is created per rebuild and shared by every surface child, so
        // setDisplay can resize them all through one object.
        mVideoViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        createSurfaceView();
        mTestView.setSurfaceListener(mSurfaceListener);
        View[] view = mTestView.getView();
        // Children are added in getView order; the USB animation binds to the first one.
        for (int i = 0; i < view.length; i++) {
            addView(view[i], mVideoViewLayoutParams);
        }
        if (mUsbAnimation != null) {
            mUsbAnimation.bindView(mTestView.getView()[0]);
        }
        invalidate();
    }

    protected abstract void createSurfaceView();

    /**
     * Playback cannot start until the surface exists. Creation triggers openVideo, and destruction
     * detaches the player's display so it stops targeting a surface that is gone.
     */
    protected ISurfaceListener mSurfaceListener = new ISurfaceListener() {
        @Override
        public void surfaceCreated(ISurfaceView surfaceView) {
            SinkLog.i(TAG, "onSurfaceCreated surface: " + mTestView);
            openVideo();
        }

        @Override
        public void surfaceDestroyed(ISurfaceView surfaceView) {
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(null);
            }
        }
    };

    /**
     * Runs only while no processor is held. The ad container is added after the surface children,
     * so it is drawn above the video.
     */
    public void initPauseAD() {
        if (mADProcessor == null) {
            mADProcessor = ADProcessor.getInstance();
            RelativeLayout adContainer = new RelativeLayout(mContext);
            // This container is removed by the next initView, because initView calls
            // removeAllViews.
            addView(adContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mADProcessor.loadPauseAD(mContext, adContainer, mPlayInfo);
        }
    }

    /**
     * Receives the system player's subtitle results requested in getMediaSubtitleStreams.
     */
    protected IPlayer.OnSubtitleAvailableListener onSubtitleAvailableListener = new SubtitleAvailableListener(this);


    /**
     * Non-ad casts are reported before playback starts. A new ProtocolProcessor is created for
     * each call, and later start, pause, seek and stop reports go to it.
     */
    public void setPlayInfo(OutParameters parameters) {
        if (!parameters.isAD) {
            CastDataReport.reportPlayerInit(parameters);
        }
        mPlayInfo = parameters;

        mProtocolProcessor = new ProtocolProcessor();
        // If the surface is not created yet, openVideo returns and the surface's creation callback
        // calls it again.
        openVideo();

        requestLayout();
        invalidate();
    }

    public void setDanmakuController(DanmakuController danmakuController) {
        mDanmakuController = danmakuController;
    }

    /**
     * Needs play info and a created surface. Ads, mirror casts and an already loaded library open
     * at once. Otherwise the open is delayed by START_PLAYER_DELAY while the library loads in the
     * background, and the library is downloaded if loading fails.
     */
    void openVideo() {
        if (mTestView == null) {
            initView();
        }
        if (mPlayInfo == null || mTestView == null || !mTestView.isCreated()) {
            SinkLog.w(TAG, "openVideo ignore");
            return;
        }
        SinkLog.i(TAG, "openVideo: mPlayInfo out: " + System.identityHashCode(mPlayInfo) + " surface: " + mTestView);
        if (mPlayInfo.isAD || BuUtils.isLibLoaded() || mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
            openVideoAfterLoadIJK();
        } else {
            // 播放库未加载时延迟起播，同时异步加载
            mHandler.removeMessages(WHAT_OPEN_VIDEO);
            // Any earlier pending open is dropped first, so repeated calls lead to a single
            // delayed open. The delayed open fires whatever the load result is.
            mHandler.sendEmptyMessageDelayed(WHAT_OPEN_VIDEO, START_PLAYER_DELAY);
            isNeedDownFfmpeg(new ResultCallback() {
                @Override
                public void result(boolean result) {
                    if (!result) {
                        downloadIJK();
                    }
                }
            });
        }
    }

    /**
     * Creates and prepares a new player for mPlayInfo. It first releases any previous player
     * through stop_l, resets the cached duration and buffer, and then wires every listener before
     * prepareAsync.
     */
    protected void openVideoAfterLoadIJK() {
        // Broadcasts a pause command to the music service so other audio does not play over the
        // cast.
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        ComponentTrigger.sendBroadcast(mContext, intent);

        // Releasing the old player first means each open holds at most one player, and its stop
        // callback reports the old position.
        stop_l();
        try {
            mDuration = -1;
            mCurrentBufferPercentage = 0;
            mPlayInfo.setIqiyiUrl(null);
            // URL casts to hosts matching the suffix below go through a local server request while
            // the cloud switch enables it. With the retry count bound of 2, the third and fourth
            // retries use the direct URL.
            if (mPlayInfo.castType == Bridge.CASTTYPE_URL && !mPlayInfo.isAD) {
                SwitchBean bean = Switch.getInstance().getSwitchBean();
                if (bean != null && bean.ihcdn == 1 && mRetryCount <= 2) {
                    String url = mPlayInfo.getPlayUrl();
                    String host = Uri.parse(url).getHost();
                    if (!TextUtils.isEmpty(host) && host.endsWith("iqiyi.com")) {
                        mRequest = LBLocalServer.getInstance().createLocalRequest(url);
                        if (mRequest != null && !TextUtils.isEmpty(mRequest.url)) {
                            mPlayInfo.setIqiyiUrl(mRequest.url);
                        }
                    }
                }
            }
            // A new player is created for each open. Non-ad sessions are registered under their
            // key in the reverse control map so incoming control can reach this view.
            mMediaPlayer = new LelinkPlayer(mContext, mPlayInfo);
            if (!mPlayInfo.isAD) {
                BridgeContext.getInstance().reverseControlMap.put(mPlayInfo.getKey(), this);
            }
            mErrorMsg = new StringBuilder();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setOnErrorLogListener(mOnErrorLogListener);
            mMediaPlayer.setOnTimedTextListener(mOnTimedTextListener);

            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
            // Player type 1 with an LBSurfaceView holder renders directly through the
            // SurfaceHolder. Any other case asks the view for a Surface suited to the player type.
            boolean needSetDisplay = true;
            int playerType = mMediaPlayer.getPlayerType();

            // 系统播放器直接使用SurfaceHolder
            if (playerType == 1 && mTestView instanceof LBSurfaceView
                    && ((LBSurfaceView) mTestView).getSurfaceHolder() != null) {
                SinkLog.i(TAG, "openVideo,MediaPlayer setDisplay ");
                mMediaPlayer.setDisplay(((LBSurfaceView) mTestView).getSurfaceHolder());
                needSetDisplay = false;
            }
            if (needSetDisplay) {
                Surface surface = mTestView.getSurface(playerType);
                // With a GL decoder surface, a black frame reported there triggers a soft-decode
                // reopen through onBlackFrameListener.
                if (mTestView instanceof LBSurfaceView && ((LBSurfaceView) mTestView).isDecoderGLSurface()) {
                    DecoderGLSurface glSurface = ((LBSurfaceView) mTestView).getDecoderGLSurface();
                    if (glSurface != null) {
                        glSurface.setBlackFrameListener(onBlackFrameListener);
                    }
                }
                if (surface != null) {
                    mMediaPlayer.setSurface(surface);
                }
                // Plugins 1, 3, 4, 5 and 6 start rendering through the cloud mirror entrance,
                // which also gets the outward error listener. Plugin 2 uses the ding entrance
                // instead.
                if (mPlayInfo.plugin == 1 || mPlayInfo.plugin == 3
                        || mPlayInfo.plugin == 4 || mPlayInfo.plugin == 5 ||
                mPlayInfo.plugin == 6) {
                    CloudMirrorEntrance entrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
                    if (entrance != null) {
                        entrance.startRender(this, mPlayInfo);
                        entrance.setOnErrorListener(mOnErrorListener);
                    }
                } else if (mPlayInfo.plugin == 2) {
                    DingEntrance.getInstance().startRender(this, mPlayInfo);
                }
            }
            // The controller is attached before the data source is set, so it can show loading
            // while preparation runs.
            attachMediaController();
            mMediaPlayer.setDataSource(mPlayInfo);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // Preparation is asynchronous; onPrepared, implemented elsewhere, receives the result.
            // State 1 keeps isInPlaybackState false until then.
            mMediaPlayer.prepareAsync();
            mCurrentState = 1;
            // The external callback is used only for URL casts; see isCallbackPlayInfo.
            if (isCallbackPlayInfo()) {
                Session.getInstance().mMediaPlayerCallback.onStart(mPlayInfo.getKey());
            }
            mOpenTime = System.currentTimeMillis();
            // Arms the preparing timeout, which counts from this open.
            checkPreparingTimeout();
        } catch (Exception e) {
            // Any Exception or Error during setup is sent to mErrorListener as what 1, extra 0,
            // the same path a player-reported failure takes.
            SinkLog.w(TAG, e);
            mErrorListener.onError(mMediaPlayer, 1, 0);
        } catch (Error e) {
            SinkLog.w(TAG, e);
            mErrorListener.onError(mMediaPlayer, 1, 0);
        }
    }

    /**
     * Uses the player type stored in preferences.
     */
    public void reopen(int position) {
        int playerType = PreferenceStore.getPlayerType();
        reopen(position, playerType);
    }

    /**
     * Restarts playback at a position with a chosen player. The old player's listeners are
     * detached first so its late callbacks do not reach this view. The new position and choice are
     * stored in mPlayInfo for the next open. initView rebuilds the surface, and its creation
     * callback opens the new player, which releases the old one through stop_l.
     */
    public void reopen(int position, int playerType) {
        if (mMediaPlayer == null) {
            SinkLog.w(TAG, "reopen failed mMediaPlayer is null");
            return;
        }
        SinkLog.i(TAG, "reopen");
        mMediaPlayer.setOnPreparedListener(null);
        mMediaPlayer.setOnVideoSizeChangedListener(null);
        mMediaPlayer.setOnCompletionListener(null);
        mMediaPlayer.setOnErrorListener(null);
        mMediaPlayer.setOnBufferingUpdateListener(null);
        mMediaPlayer.setOnInfoListener(null);
        mMediaPlayer.setOnSeekCompleteListener(null);
        mMediaPlayer.setOnErrorLogListener(null);
        // mPlayInfo must be non-null here. startByCastControl later reads this position to seek.
        mPlayInfo.position = position;
        mPlayInfo.playerChoice = playerType;
        mRetryCount = 0;
        mRetryHard = true;
        // Clears pending opens, retries and timeouts from the old session so none fire against the
        // new one.
        mHandler.removeCallbacksAndMessages(null);
        mProtocolProcessor.reopen(mPlayInfo, position);
        initView();
    }

    /**
     * If a player already exists the controller is attached at once; otherwise
     * openVideoAfterLoadIJK attaches it.
     */
    public void setControllerView(AbsControllerView controller) {
        mMediaController = controller;
        attachMediaController();
    }

    public AbsControllerView getMediaController() {
        return mMediaController;
    }

    public void setPositionReader(PlayerPositionReader positionReader) {
        mPositionReader = positionReader;
    }

    /**
     * Needs both the player and the controller; the controller gets this view as its media player.
     */
    private void attachMediaController() {
        SinkLog.i(TAG, "attachMediaController");
        if (mMediaPlayer != null && mMediaController != null) {
            mMediaController.prepare(this);
            SinkLog.i(TAG, "attachMediaController,loading");
        }
    }

    /**
     * Buffering timeout for URL casts only. Each call replaces the pending message, so the timeout
     * counts from the last call; after 60 s, loadingTimeout reports the error.
     */
    final void checkBufferingTimeout() {
        if (mPlayInfo == null || mPlayInfo.castType != Bridge.CASTTYPE_URL) {
            return;
        }
        mHandler.removeMessages(WHAT_BUFFERING_LOADING_TIMEOUT);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_BUFFERING_LOADING_TIMEOUT), LOADING_SHOW_INTERVAL);
    }

    /**
     * These listeners are built with this view and read and update its protected fields, such as
     * isBuffering and mCurrentBufferPercentage.
     */
    protected IPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new PlayerBufferingListener(this);
    protected boolean isBuffering = false;
    protected IPlayer.OnInfoListener mInfoListener = new PlayerInfoListener(this);
    protected IPlayer.OnSeekCompleteListener mSeekCompleteListener = new PlayerSeekCompleteListener(this);

    public int getLagCount() {
        return mLagCount;
    }

    /**
     * Non-empty error log lines are appended to mErrorMsg, which process sends with failure
     * reports.
     */
    protected IPlayer.OnErrorLogListener mOnErrorLogListener = new IPlayer.OnErrorLogListener() {
        @Override
        public void onErrorLog(IPlayer mp, String error) {
            SinkLog.i(TAG, "onErrorLogListener: " + error);
            if (!TextUtils.isEmpty(error)) {
                mErrorMsg.append("|").append(error);
            }
        }
    };

    /**
     * Forwards subtitle text to the danmaku controller. Ad playback is ignored, and a null
     * subtitle becomes an empty string.
     */
    protected IPlayer.OnTimedTextListener mOnTimedTextListener = new IPlayer.OnTimedTextListener() {
        @Override
        public void onTimedText(IPlayer mp, IPlayer.Subtitle text) {
            if (mPlayInfo != null && mPlayInfo.isAD) {
                return;
            }
            String originText = text == null ? "" : text.getText();
            SinkLog.i(TAG, "onTimedText: " + originText);
            if (mDanmakuController != null) {
                mDanmakuController.displaySubtitles(originText);
            }
        }
    };
    protected IPlayer.OnCompletionListener mCompletionListener = new PlayerCompletionListener(this);

    protected IPlayer.OnErrorListener mErrorListener = new PlayerErrorListener(this);

    /**
     * Called on the main looper from WHAT_RETRY, and from the first
     * WHAT_PREPARING_LOADING_TIMEOUT. Once MAX_RETRY_COUNT retries are used, or the stored retry
     * flag is 0, it resets the counters and reports the error outward. Otherwise it flips the
     * player choice and reopens. mPlayInfo and mProtocolProcessor must be non-null here.
     */
    void process(Message msg) {
        // A stored retry flag of 0 turns off retries entirely, so the first failure is reported
        // outward.
        int retryFlag = PreferenceStore.getPlayerRetryFlog();
        if (mRetryCount >= MAX_RETRY_COUNT || retryFlag == 0) {
            SinkLog.w(TAG, "play failed, retryEnable:" + retryFlag + ",mRetryCount:" + mRetryCount + " , exit player!");
            mRetryCount = 0;
            mRetryHard = true;

            if (mMediaController != null) {
                mMediaController.stop();
            }
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mMediaPlayer, msg.arg1, msg.arg2);
            }
            mProtocolProcessor.setInfo(mPlayInfo.getKey(), msg.arg1, msg.arg2);
            return;
        }

        mRetryCount++;
        SinkLog.w(TAG, "play failed, retry count: " + mRetryCount + ", retry hard: " + mRetryHard);

        // Each failure while on player choice 2 is reported. The default error code is replaced
        // for audio and photo mime types.
        if (mPlayInfo.playerChoice == 2) {
            String errorCode = "100103001";
            switch (mPlayInfo.mimeType) {
                case Bridge.MIMETYPE_AUDIO:
                    errorCode = "100103100";
                    break;
                case Bridge.MIMETYPE_PHOTO:
                    errorCode = "100103200";
                    break;
                default:
                    break;
            }
            CastDataReport.reportVideoFailed(mPlayInfo, errorCode, String.valueOf(msg.arg2), mErrorMsg.toString());
        }
        // A session that starts on choice 2 uses the non-hard decoder value on its first switch
        // back to choice 2.
        if (mPlayInfo.playerChoice == 2 && mRetryCount == 1) {
            mRetryHard = false;
        }
        // 在系统播放器与IJK之间切换重试
        switch (mPlayInfo.playerChoice) {
            case 0:
                SinkLog.w(TAG, "never here, player should not be default");
                break;
            // Trace from choice 1 with mRetryHard true: retry 1 gives choice 2 with decoder 0;
            // retry 2 gives choice 1; retry 3 gives choice 2 with decoder 2; retry 4 gives choice
            // 1. The next failure finds mRetryCount at 4 and reports outward.
            case 1:
                mPlayInfo.playerChoice = 2;
                mPlayInfo.videoDecoder = mRetryHard ? 0 : 2;
                mRetryHard = !mRetryHard;
                break;
            // Leaving choice 2 keeps mRetryHard as it is, so the next move to choice 2 uses the
            // other decoder value.
            case 2:
                mPlayInfo.playerChoice = 1;
                break;
            default:
                break;
        }

        // Reopens on the current surface; if that surface is not created yet, its creation
        // callback opens instead.
        openVideo();
    }

    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangeListener(IPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnPauseADListener(IOnPauseADListener listener) {
        mIOnPauseADListener = listener;
    }

    /**
     * Tears down in order: the controller (its failure is logged and ignored), pending handler
     * work, the protocol stop report, position reading, the USB animation and the surface, and
     * last stop_l, which releases the player. It returns true in every case.
     */
    @Override
    public boolean stop() {
        SinkLog.i(TAG, "stop mCurrentState:" + FormatUtils.formatPlayerState(mCurrentState));
        if (mMediaController != null) {
            try {
                mMediaController.stop();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        mHandler.removeCallbacksAndMessages(null);

        // The protocol processor is created in setPlayInfo, so the report is skipped if that has
        // not run.
        if (mProtocolProcessor != null && mPlayInfo != null) {
            mProtocolProcessor.stop(mPlayInfo.getKey());
        }
        if (mPositionReader != null) {
            mPositionReader.stopRead();
        }

        if (mUsbAnimation != null) {
            mUsbAnimation.reset();
        }
        // Only LBSurfaceView surfaces are stopped. On devices flagged by that Feature check, the
        // first child is also hidden.
        if (mTestView != null && mTestView instanceof LBSurfaceView) {
            mTestView.stop();

            if (Feature.isXgimiFHD(mContext)) {
                if (mTestView.getView() != null && mTestView.getView().length > 0) {
                    SinkLog.i(TAG, "stop,Xgimi FHD device mirror exit");
                    mTestView.getView()[0].setVisibility(View.INVISIBLE);
                }
            }

        }
        stop_l();
        return true;
    }

    /**
     * Releases the current player and cancels both loading timeouts. It is synchronized so that
     * concurrent callers do not release the same player twice. Exceptions are logged and
     * swallowed.
     */
    public synchronized void stop_l() {
        if (mHandler != null) {
            if (mHandler.hasMessages(WHAT_BUFFERING_LOADING_TIMEOUT)) {
                mHandler.removeMessages(WHAT_BUFFERING_LOADING_TIMEOUT);
            }
            if (mHandler.hasMessages(WHAT_PREPARING_LOADING_TIMEOUT)) {
                mHandler.removeMessages(WHAT_PREPARING_LOADING_TIMEOUT);
            }
        }
        try {
            mDuration = -1;
            if (mMediaPlayer != null) {
                // The position is read before release, so the stop callback can report where
                // playback ended.
                int position = mMediaPlayer.getCurrentPosition();
                SinkLog.i(TAG, "stop_l position:" + position);
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
                mCurrentState = 0;
                if (isCallbackPlayInfo()) {
                    Session.getInstance().mMediaPlayerCallback.onStop(mPlayInfo != null ? mPlayInfo.getKey() : "", position);
                }
            }

            // Ends the local server request created in openVideoAfterLoadIJK for proxied URLs.
            if (mRequest != null) {
                LBLocalServer.getInstance().destroyLocalRequest(mRequest);
                mRequest = null;
            }

        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Starts playback as requested by the sender. It applies a start position once and restores
     * the requested speed. mPlayInfo must be non-null.
     */
    public void startByCastControl() {
        int duration = getDuration();
        SinkLog.i(TAG, "startByCastControl duration:" + duration);
        SinkLog.i(TAG, "startByCastControl mPlayInfo.position:" + mPlayInfo.position);
        int seekPosition = -1;
        boolean isNeedSeek = false;
        if (mPlayInfo.position > 0 && duration > 0) {
            SinkLog.i(TAG, "seek to: " + mPlayInfo.position);
            double position;
            // Values below 1 are a fraction of the duration. Example: 0.25 with a 400000 ms
            // duration gives 100000 ms. Values of 1 or more are taken as milliseconds.
            if (mPlayInfo.position < 1) {//小于1为百分比
                position = (double) duration * mPlayInfo.position;
            } else {
                position = mPlayInfo.position;
            }
            seekPosition = (int) position;
            // The position is consumed here, so later calls do not seek again.
            mPlayInfo.position = 0;
            SinkLog.i(TAG, "seek seekPosition: " + seekPosition);
            // A position at or beyond the duration is discarded and playback simply starts.
            if (seekPosition < duration) {
                isNeedSeek = true;
            } else {
                SinkLog.w(TAG, "invalid position,bigger than duration");
            }
        }
        SinkLog.i(TAG, "startByCastControl isNeedSeek:" + isNeedSeek);

        // With a seek, startInner is used so that no protocol start report or pause checks run
        // before the seek is issued.
        if (isNeedSeek) {
            startInner();
            seekTo(seekPosition);
        } else {
            start();
        }

        // Restores a speed kept in mPlayInfo, for example one stored by setSpeed before a reopen.
        if (mPlayInfo.playSpeed > 0) {
            setSpeed(mPlayInfo.playSpeed);
        }

        // The pause checks that start would have run are applied after the seek.
        if (isNeedSeek) {
            agreementPausePlayer();
            hotelPausePlayer();
        }
    }

    /**
     * Pauses right after starting when the current UI entry asks for the player to be paused.
     */
    private void agreementPausePlayer() {
        BusinessEntity entity = UILife.getInstance().getUIEntry();
        if (entity != null && entity.isPausePlayer() && mPlayInfo != null) {
            SinkLog.i(TAG, "agreementPausePlayer pause");
            pause();
        }
    }

    private void hotelPausePlayer() {
        TipActivityEntity entry = UILife.getInstance().getTipEntry();
        // Tip entries of type 14 or 15 hold playback paused.
        if (entry != null && (entry.getEntryType() == 14 || entry.getEntryType() == 15)) {
            SinkLog.i(TAG, "hotelPausePlayer pause");
            pause();
        }
    }

    /**
     * Mirrors an external state change into the controller and ads: state 3 shows playing and
     * hides ads, state 4 shows paused and offers a pause ad. It does nothing before the playback
     * state is reached.
     */
    public void updateUI(int state) {
        SinkLog.i(TAG, "updateUI: " + FormatUtils.formatPlayerState(state) + " mCurrentState: " + FormatUtils.formatPlayerState(mCurrentState) + " mMediaController: " + mMediaController);
        if (mMediaController == null) return;
        if (!isInPlaybackState()) {
            return;
        }
        switch (state) {
            case 3:
                mMediaController.start();
                dismissPauseAD();
                dismissBackAD();
                break;
            case 4:
                mMediaController.pause();
                if (mPlayInfo != null) {
                    showPauseAD(mPlayInfo.protocol);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Starts playback and reports it to the protocol for non-ad sessions. It returns false if the
     * player is not ready.
     */
    @Override
    public boolean start() {
        SinkLog.i(TAG, "start mCurrentState " + FormatUtils.formatPlayerState(mCurrentState));
        // Danmaku resumes even when startInner then fails.
        if (mDanmakuController != null) {
            mDanmakuController.resume();
        }
        if (startInner()) {
            if (!mPlayInfo.isAD) {
                mProtocolProcessor.start(mPlayInfo.getKey());
            }
            // These may pause playback again right away when a UI or tip entry requires it; start
            // still returns true.
            agreementPausePlayer();
            hotelPausePlayer();
            return true;
        }
        return false;
    }

    /**
     * Starts the player when it is in the playback state. Ads are dismissed before the check,
     * whatever its result.
     */
    private boolean startInner() {
        dismissPauseAD();
        dismissBackAD();
        SinkLog.i(TAG, "startInner isInPlaybackState:" + isInPlaybackState());
        if (isInPlaybackState() && mMediaPlayer != null) {

            mMediaPlayer.start();
            // Any value other than SEEK_PROCESS_START lets D-pad seeks through again.
            mSeekProcessState = SEEK_PROCESS_END_BY_PLAY;
            mCurrentState = 3;
            if (mMediaController != null) {
                // While buffering, the controller is left showing loading instead of the playing
                // UI.
                if (isBuffering) {
                    SinkLog.i(TAG, "startInner is buffering now, do not update ui");
                } else {
                    mMediaController.start();
                }
            }
            SinkLog.i(TAG, "startInner mPositionReader:" + mPositionReader);
            if (mPositionReader != null) {
                mPositionReader.startRead(mPlayInfo);
            }
            return true;
        }
        return false;
    }

    /**
     * Pauses only when the player is actually playing. It is refused while buffering or when
     * control is disabled, and returns true only if the player was paused.
     */
    @Override
    public boolean pause() {
        SinkLog.i(TAG, "pause mCurrentState " + FormatUtils.formatPlayerState(mCurrentState) + ", mSeekProcessState:" + mSeekProcessState);
        if (isBuffering) {
            SinkLog.i(TAG, "pause ignore, is buffering now");
            return false;
        }
        if (!isEnableControl()) {
            SinkLog.i(TAG, "pause invalid, video disable control");
            return false;
        }
        if (mDanmakuController != null) {
            mDanmakuController.pause();
        }
        // Records whether this pause came while a seek was still in flight.
        isSeekingPause = mSeekProcessState == SEEK_PROCESS_START;
        if (isInPlaybackState()) {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {

                mMediaPlayer.pause();
                mCurrentState = 4;
                mProtocolProcessor.pause(mPlayInfo.getKey());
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

    /**
     * The first positive duration is cached in mDuration. A zero or negative player value is not
     * cached and is requested again next time. Outside the playback state the cache is cleared and
     * -1 is returned.
     */
    @Override
    public int getDuration() {
        if (isInPlaybackState() && mMediaPlayer != null) {
            if (mDuration > 0) {
                return (int) mDuration;
            }
            mDuration = mMediaPlayer.getDuration();
            return (int) mDuration;
        }
        mDuration = -1;
        return (int) mDuration;
    }

    /**
     * Returns 0 outside the playback state and records the last position read.
     */
    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState() && mMediaPlayer != null) {
            int position = mMediaPlayer.getCurrentPosition();
            if (position != mLastPosition) {
                mLastPosition = position;
            }
            return position;
        }
        return 0;
    }

    public int getState() {
        return mCurrentState;
    }

    volatile int mUnCallableSeekPosition = -1;// 尚未完成的seek目标位置，用于过滤重复seek

    /**
     * Seeks within [0, duration] when control is enabled and playback is active, and reports the
     * seek to the protocol and the callback with the pre-seek position.
     */
    @Override
    public void seekTo(int position) {
        if (!isEnableControl()) {
            SinkLog.i(TAG, "seekTo invalid, video disable control");
            return;
        }
        int duration = getDuration();
        if (duration <= 0 || position < 0 || position > duration) {
            SinkLog.w(TAG, "seekTo invalid, position:" + position + ", duration:" + duration);
            return;
        }

        SinkLog.i(TAG, "seekTo position: " + position + " duration: " + duration);
        if (!isInPlaybackState()) {
            return;
        }
        if (mMediaPlayer != null) {
            // Drops repeated seeks to the same target while one is in flight. Example:
            // seekTo(90000) during an active seek records 90000 and proceeds; a second
            // seekTo(90000) before the seek process ends is rejected. A seek made when the process
            // has ended clears the record.
            if (mSeekProcessState != SEEK_PROCESS_END && mUnCallableSeekPosition != position) {
                mUnCallableSeekPosition = position;
            } else if (mSeekProcessState == SEEK_PROCESS_END) {
                mUnCallableSeekPosition = -1;
            } else if (position == mUnCallableSeekPosition) {
                SinkLog.w(TAG, "seekTo invalid, There are duplicate operations");
                return;
            }
            // The pre-seek position is sent with the seek start report.
            int currentPosition = mMediaPlayer.getCurrentPosition();
            mProtocolProcessor.seekStart(mPlayInfo.getKey(), currentPosition);
            mSeekProcessState = SEEK_PROCESS_START;
            mMediaPlayer.seekTo(position);
            if (isCallbackPlayInfo()) {
                SinkLog.i(TAG, "seekTo position: " + position + " currentPosition: " + currentPosition + ", mUnCallableSeekPosition:" + mUnCallableSeekPosition);
                Session.getInstance().mMediaPlayerCallback.onSeekTo(mPlayInfo.getKey(), currentPosition, position);
            }

            // Arms the 2 s resume check, so a seek that leaves the player stopped is restarted.
            handlePlayerSeek();
        }
        if (mDanmakuController != null) {
            mDanmakuController.seekTo(position);
        }
    }

    @Override
    public boolean isPlaying() {
        return (isInPlaybackState() && mMediaPlayer != null && mMediaPlayer.isPlaying());
    }

    @Override
    public int getBufferPercentage() {
        if (mMediaPlayer != null) {
            return mCurrentBufferPercentage;
        }
        return 0;
    }

    @Override
    public boolean canPause() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.canPause();
        }
        return false;
    }

    @Override
    public boolean canSeek() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.canSeek();
        }
        return false;
    }


    /**
     * Base rotation is unsupported and returns -1; subclasses override it.
     */
    public int rotateVideo(int degree, long time) {
        return -1;
    }

    /**
     * Returns false, so dispatchKeyEvent goes on to its own key handling unless a subclass
     * consumes the event.
     */
    protected boolean dispatchRotateEvent(KeyEvent event) {
        return false;
    }

    /**
     * Lets the seek layout handle the gesture first. An unconsumed ACTION_UP on the status view
     * toggles play and pause; anywhere else it counts as a single click. The view otherwise
     * returns true, so it keeps receiving the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean isHandle = super.onTouchEvent(ev);
        SinkLog.i(TAG, "onTouchEvent isHandle: " + isHandle);
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            SinkLog.i(TAG, "onTouchEvent isHandle:" + isHandle + " action:" + ev.getAction());
            if (!isHandle) {
                if (mMediaController instanceof MediaControllerView) {
                    MediaControllerView controller = (MediaControllerView) mMediaController;
                    boolean isClickPlayerStatusView = controller.isClickPlayerStatusView(ev);
                    SinkLog.i(TAG, "onTouchEvent isClickPlayerStatusView:" + isClickPlayerStatusView);
                    if (isClickPlayerStatusView) {
                        onSeekClick();
                    } else {
                        controller.handleSingleClick();
                    }
                }
                // While a back view is shown, the touch result comes from the controller instead.
                if (UILife.getInstance().getBackView() != null) {
                    return mMediaController.onTouchEvent(ev);
                }
            }
        }
        return true;
    }

    /**
     * The player exists and has passed preparation; states -1, 0 and 1 block control.
     */
    protected boolean isInPlaybackState() {
        return (mMediaPlayer != null &&
                mCurrentState != -1 &&
                mCurrentState != 0 &&
                mCurrentState != 1);
    }

    /**
     * Before the playback state, keys get default handling. After that, the handlers are tried in
     * order: long-press speed-up, handleKeyEvent, the app controller, rotation, then volume and
     * media-stop keys.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!isInPlaybackState()) {
            return super.dispatchKeyEvent(event);
        }

        boolean isHandleForPlayerSpeedTips = handleLongPressCenterKey(event);
        if (isHandleForPlayerSpeedTips) {
            return true;
        }

        if (handleKeyEvent(event)) {
            return true;
        }

        if (MediaControllerProcessor.handleKeyEvent(event)) {
            SinkLog.i(TAG, "dispatchKeyEvent by app MediaController");
            return true;
        }

        if (dispatchRotateEvent(event)) {
            return true;
        }

        int keyCode = event.getKeyCode();
        int action = event.getAction();

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Action 0 is ACTION_DOWN, so volume is synced once per press and not again on key
                // up.
                if (mMediaPlayer != null && action == 0) {
                    mMediaPlayer.updateVolume();
                    mProtocolProcessor.updateVolume(mPlayInfo.getKey());
                }
                break;
            // Media stop is consumed even when control is disabled or the action is not a key
            // down.
            case KeyEvent.KEYCODE_MEDIA_STOP:
                if (isEnableControl() && action == 0) {
                    stop();
                }
                return true;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Any center-key down while the speed is not 2.0 is consumed, so short presses never reach the
     * later handlers. At repeat count 3, playback switches to 2x and shows a tip. The key up then
     * restores the PlayerSetting speed, treating 0 as 1.
     */
    private boolean handleLongPressCenterKey(KeyEvent event) {
        if (mPlayInfo != null && mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
            return false;
        }
        float speed = PlayerSetting.getInstance().getPlaySpeed();
        if (Utils.isCenterKey(event) && event.getAction() == KeyEvent.ACTION_DOWN && speed != 2.0f) {
            int playCloseSpeed = PreferenceStore.getPlayCloseSpeed();
            if (playCloseSpeed == 1) {
                SinkLog.i(TAG, "dispatchKeyEvent setSpeed ignore, option is close");
            } else {
                // Reacting at exactly repeat 3 switches the speed once per hold, not on every
                // repeat.
                if (event.getRepeatCount() == 3) {
                    SinkLog.i(TAG, "dispatchKeyEvent setSpeed 2, original speed:" + PlayerSetting.getInstance().getPlaySpeed());
                    setSpeed(2.0f);
                    isSpeeding = true;
                    if (mMediaController instanceof MediaControllerView) {
                        ((MediaControllerView) mMediaController).handleSingleClick();
                    }

                    if (UILife.getInstance() != null) {
                        SinkLog.i(TAG, "showSpeedTipsView");
                        UILife.getInstance().showSpeedTipsView();
                    }
                }
            }
            return true;
        } else if (Utils.isCenterKey(event) && event.getAction() == KeyEvent.ACTION_UP && isSpeeding) {
            if (speed == 0.0f) {
                speed = 1.0f;
            }
            SinkLog.i(TAG, "dispatchKeyEvent reset Speed: " + speed);
            setSpeed(speed);
            isSpeeding = false;
            UILife.getInstance().hideSpeedTipsView();
            return true;
        }
        return false;
    }


    public LelinkPlayer getLelinkPlayer() {
        return mMediaPlayer;
    }

    public Object getMediaPlayer() {
        return mMediaPlayer != null ? mMediaPlayer.getMediaPlayer() : null;
    }

    public int getPlayerType() {
        return mMediaPlayer != null ? mMediaPlayer.getPlayerType() : -1;
    }

    public void setLooping(boolean looping) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    /**
     * Changes playback speed. The factor is stored in mPlayInfo first so a reopened session can
     * apply it again. The player changes speed itself when it is type 2 or the compat check allows
     * it. A type 1 player without that support is reopened for any non-normal speed.
     */
    public boolean setSpeed(float factor) {
        SinkLog.i(TAG, "setSpeed " + factor + "  " + mMediaPlayer);
        if (mMediaPlayer == null) {
            SinkLog.w(TAG, "setSpeed,value is invalid");
            return false;
        }
        // Durations of 3 or less are rejected before anything is stored.
        int duration = mMediaPlayer.getDuration();
        if (duration <= 3) {
            SinkLog.i(TAG, "setSpeed duration:" + duration);
            return false;
        }
        if (mPlayInfo != null) {
            mPlayInfo.playSpeed = factor;
        }
        // BigDecimal turns the factor into tenths. Example: 1.5 becomes 15 and triggers a reopen
        // on type 1; 1.0 becomes 10 and returns false.
        BigDecimal bigDecimalCurrent = BigDecimal.valueOf(factor);
        BigDecimal bigDecimalTen = BigDecimal.valueOf(10L);
        int intSpeed = bigDecimalCurrent.multiply(bigDecimalTen).intValue();
        if (mMediaPlayer != null) {
            int type = mMediaPlayer.getPlayerType();

            if (type == 2 || PlayerCompat.isSpeedSupported()) {
                return mMediaPlayer.setSpeed(factor);
            } else if (type == 1 && intSpeed > 0 && intSpeed != 10) {// 系统播放器需重新打开以变速
                SinkLog.i(TAG, "setSpeed change player to lebo");
                reopen(mMediaPlayer.getCurrentPosition());
                return true;
            }
        }
        return false;
    }

    public float getSpeed() {
        SinkLog.i(TAG, "getSpeed " + mMediaPlayer);
        if (mMediaPlayer != null) {
            return mMediaPlayer.getSpeed();
        }
        return 0f;
    }

    /**
     * Maps direction codes to rotations of the USB animation, each with argument 200. Unknown
     * codes, or a missing surface or animation, return -1.
     */
    public int rotateUsb(int direction) {
        if (mTestView == null || mUsbAnimation == null) {
            SinkLog.i(TAG, "rotateUsb ignore");
            return -1;
        }
        SinkLog.i(TAG, "rotateUsb direction:" + direction);
        switch (direction) {
            case 0:
                mUsbAnimation.rotate(0, 200);
                break;
            case 7:
                mUsbAnimation.rotate(-90, 200);
                break;
            case 3:
                // Code 3 only rotates texture views. From -90 it goes to -180, otherwise to 180.
                if (mTestView instanceof LBTextureView) {
                    if (((LBTextureView) mTestView).getRotation() == -90f) {
                        mUsbAnimation.rotate(-180, 200);
                    } else {
                        mUsbAnimation.rotate(180, 200);
                    }
                }
                break;
            case 4:
                mUsbAnimation.rotate(90, 200);
                break;
            default:
                return -1;
        }
        return 0;
    }

    public void changeRotatePlan(int plan) {

    }

    void downloadIJK() {
        SinkLog.i(TAG, "downloadIJK");
        IJKDownLoad.getInstance().startDownloadIJK();
    }

    /**
     * Loads the native player library in the background; true in the callback means it loaded, and
     * openVideo downloads it on false.
     */
    private void isNeedDownFfmpeg(final ResultCallback callback) {
        if (mContext == null) {
            SinkLog.i(TAG, "isNeedDownFfmpeg mContext is null");
            if (callback != null) {
                callback.result(false);
            }
        }
        BuUtils.loadIJKsoAsync(mContext, new NativeLibLoader.LoadCallback() {
            @Override
            public void load(boolean isLoadSuccess) {
                SinkLog.i(TAG, "isNeedDownFfmpeg isSuccess:" + isLoadSuccess);
                if (callback != null) {
                    callback.result(isLoadSuccess);
                }
            }
        });
    }

    /**
     * A black frame on the GL decoder surface sets mRetryHard to false and reopens with the same
     * play info.
     */
    protected DecoderGLSurface.BlackFrameListener onBlackFrameListener = new DecoderGLSurface.BlackFrameListener() {
        @Override
        public void onBlackFrame() {
            if (mPlayInfo == null) {
                SinkLog.i(TAG, "checkStatus failed,mPlayInfo is null");
                return;
            }
            SinkLog.i(TAG, "onBlackFrame mRetryHard:" + mRetryHard);
            mRetryHard = false;
            openVideo();
        }
    };

    /**
     * Captures a frame through the texture or surface view. It returns -1 for ads or other
     * surfaces, and mPlayInfo must be non-null.
     */
    public int snapShot() {
        if (mPlayInfo.isAD) {
            SinkLog.w(TAG, "invalid call, capture type is AD");
            return -1;
        }
        if (mTestView == null) {
            return -1;
        }
        if (mTestView instanceof LBTextureView) {
            return ((LBTextureView) mTestView).snapShot();
        }
        if (mTestView instanceof LBSurfaceView) {
            return ((LBSurfaceView) mTestView).snapShot();
        }
        return -1;
    }

    /**
     * Records the picture-in-picture state and re-lays out the video at its current size.
     */
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration configuration) {
        SinkLog.i(TAG, "onPictureInPictureModeChanged " + isInPictureInPictureMode + "/" + Utils.SCREEN_WIDTH);
        this.isInPictureInPictureMode = isInPictureInPictureMode;
        setDisplay();
    }

    /**
     * USB casts report 0; texture views otherwise report their current rotation.
     */
    public int getSurfaceRotation() {
        if (mTestView != null && mTestView instanceof LBTextureView) {
            if (mPlayInfo != null && mPlayInfo.protocol == Bridge.PROTOCOL_USB) {
                return 0;
            }
            return (int) ((LBTextureView) mTestView).getRotation();
        }
        return 0;
    }

    /**
     * Stops the controller and reports error -110 to the external listener and the protocol.
     * mPlayInfo and mProtocolProcessor must be non-null.
     */
    final void loadingTimeout() {
        SinkLog.i(TAG, "loadingTimeout");
        if (mMediaController != null) {
            mMediaController.stop();
        }
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(mMediaPlayer, -110, 0);
        }
        mProtocolProcessor.setInfo(mPlayInfo.getKey(), -110, 0);
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public boolean isLandScape() {
        return isLandScape;
    }

    /**
     * Session callbacks are sent only for URL casts and only when a callback is registered.
     */
    public boolean isCallbackPlayInfo() {
        return Session.getInstance().mMediaPlayerCallback != null && mPlayInfo != null && mPlayInfo.castType == Bridge.CASTTYPE_URL;
    }

    /**
     * Only frame type 0 is pushed, and only to a MirrorPlayer. The length passed is the buffer's
     * remaining bytes.
     */
    public void setFrameData(int trackIndex, FrameBean frameBean) {
        if (frameBean.frameType == 0 && getMediaPlayer() instanceof MirrorPlayer) {
            ((MirrorPlayer) getMediaPlayer()).setFrameData(trackIndex, frameBean.byteBufferFrame, frameBean.byteBufferFrame.remaining(), frameBean.pts);
        }
    }

    public int getRotateType() {
        return -1;
    }

    public void scaleSurface(double scale) {

    }

    /**
     * mTestView must exist.
     */
    public void scaleGLRender(double scale) {
        mTestView.scale(scale);
    }

    public int scaleAnimation(double scale) {
        return -1;
    }

    public void setSurfaceViewScale(double scaleX, double scaleY) {

    }

    public boolean showDynamicSurfaceView() {
        return false;
    }

    /**
     * 处理playSeek分支,延迟检查seek后是否需要恢复播放
     */
    private void handlePlayerSeek() {
        mHasSeek = true;
        // Each seek pushes the check back, so it runs 2 s after the last of several quick seeks.
        mHandler.removeMessages(WHAT_PLAYER_SEEK);
        mHandler.sendEmptyMessageDelayed(WHAT_PLAYER_SEEK, 2000);
    }

    /**
     * Requests subtitle streams through a separate helper, only for non-ad playback on player type
     * 1. The list is filled asynchronously into the same object.
     */
    public void getMediaSubtitleStreams() {
        if (mPlayInfo == null || mMediaPlayer == null) {
            SinkLog.i(TAG, "getMediaSubtitleStreams: ignore. mPlayInfo/mMediaPlayer:" + mPlayInfo + ";" + mMediaPlayer);
            return;
        }
        // A non-null list, even one still being filled, stops a second request.
        if (mSubtitleTrackBeanList != null) {
            SinkLog.i(TAG, "getMediaSubtitleStreams: ignore. has subtitle list" + mSubtitleTrackBeanList);
            return;
        }
        if (!mPlayInfo.isAD && mMediaPlayer.getPlayerType() == 1) {
            SinkLog.i(TAG, "getMediaSubtitleStreams:");
            mSubtitleTrackBeanList = new ArrayList<>();
            mPlayerInstance = LelinkPlayer.getMediaSubtitleStreams(mContext, mPlayInfo, mSubtitleTrackBeanList, onSubtitleAvailableListener);
        }
    }

    /**
     * trackIndex indexes the audio bean list, not the raw track list. Example: raw tracks [video,
     * audio, audio] give beans with index 1 and 2, so selectAudioTrack(1) selects raw track 2.
     */
    public void selectAudioTrack(int trackIndex) {
        SinkLog.i(TAG, "selectAudioTrack trackIndex: " + trackIndex);
        if (trackIndex < 0) {
            SinkLog.i(TAG, "selectAudioTrack ignore, index invalid: " + trackIndex);
            return;
        }
        if (mAudioTrackBeanList == null) {
            getAudioTrackList();
        }
        if (mAudioTrackBeanList == null || mAudioTrackBeanList.isEmpty()) {
            SinkLog.i(TAG, "selectAudioTrack ignore, track info is null");
            return;
        }
        if (trackIndex >= mAudioTrackBeanList.size()) {
            SinkLog.i(TAG, "selectAudioTrack ignore, index out of track list: " + trackIndex + "/" + mAudioTrackBeanList.size());
            return;
        }
        TrackBean trackBean = mAudioTrackBeanList.get(trackIndex);
        if (trackBean == null) {
            SinkLog.i(TAG, "selectAudioTrack ignore, trackBean is null");
            return;
        }
        if (mMediaPlayer.getPlayerType() == 2) {
            if (mMediaPlayer.getSelectedTrack(2) != trackBean.index) {
                mMediaPlayer.selectTrack(trackBean.index);
            }
        } else {//MediaPlayer.TrackInfo兼容性
            // Below JELLY_BEAN the selected track stays -1, so the selection is always made there.
            int selectedTrack = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                selectedTrack = mMediaPlayer.getSelectedTrack(2);
            }
            if (selectedTrack != trackBean.index) {
                mMediaPlayer.selectTrack(trackBean.index);
            }
        }
    }

    /**
     * Builds the audio list once from the player's track info and caches it until initView clears
     * it. The cast depends on the player type: MediaPlayer.TrackInfo for type 1, IjkTrackInfo for
     * type 2.
     */
    public List<TrackBean> getAudioTrackList() {
        if (mMediaPlayer == null) {
            return null;
        }
        if (mAudioTrackBeanList != null) {
            return mAudioTrackBeanList;
        }
        Object[] trackInfo = (Object[]) mMediaPlayer.getTrackInfo();
        if (trackInfo == null) {
            return null;
        }
        SinkLog.i(TAG, "getAudioTrackList trackInfo " + Arrays.toString(trackInfo));
        mAudioTrackBeanList = new ArrayList<>();
        // Fallback names are numbered from 1 in track order. An IJK stream title replaces the name
        // but still uses up a number.
        int audioCount = 1;
        if (mMediaPlayer.getPlayerType() == 1) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                return null;
            }
            MediaPlayer.TrackInfo[] array = (MediaPlayer.TrackInfo[]) trackInfo;
            for (int i = 0; i < array.length; i++) {
                if (array[i].getTrackType() == 2) {
                    TrackBean bean = new TrackBean();
                    bean.index = i;
                    bean.name = Resource.getString("player_audio_track") + audioCount;
                    mAudioTrackBeanList.add(bean);
                    audioCount++;
                }
            }
            return mAudioTrackBeanList;
        } else if (mMediaPlayer.getPlayerType() == 2) {
            IjkTrackInfo[] array = (IjkTrackInfo[]) trackInfo;
            for (int i = 0; i < array.length; i++) {
                IjkTrackInfo ijkTrackInfo = array[i];
                if (ijkTrackInfo.getTrackType() == 2) {
                    String title = ijkTrackInfo.getFormat().getString("stream_title");
                    SinkLog.i(TAG, "getAudioTrackList title: " + title);
                    TrackBean bean = new TrackBean();
                    bean.index = i;
                    if (TextUtils.isEmpty(title)) {
                        bean.name = Resource.getString("player_audio_track") + audioCount;
                    } else {
                        bean.name = title;
                    }
                    audioCount++;
                    mAudioTrackBeanList.add(bean);
                }
            }
            return mAudioTrackBeanList;
        }
        return null;
    }

    /**
     * Selects a subtitle by its index in the subtitle bean list; only player type 2 acts on it.
     */
    public void selectSubtitleTrack(int trackIndex) {
        SinkLog.i(TAG, "selectSubtitleTrack trackIndex: " + trackIndex);
        if (trackIndex < 0) {
            SinkLog.i(TAG, "selectSubtitleTrack ignore, index invalid: " + trackIndex);
            return;
        }
        if (mSubtitleTrackBeanList == null) {
            getSubtitleTrackList();
        }

        if (mSubtitleTrackBeanList == null || mSubtitleTrackBeanList.isEmpty()) {
            SinkLog.i(TAG, "selectSubtitleTrack ignore, track info is null");
            return;
        }
        if (trackIndex >= mSubtitleTrackBeanList.size()) {
            SinkLog.i(TAG, "selectSubtitleTrack ignore, index out of track list: " + trackIndex + "/" + mSubtitleTrackBeanList.size());
            return;
        }
        TrackBean trackBean = mSubtitleTrackBeanList.get(trackIndex);
        if (trackBean == null) {
            SinkLog.i(TAG, "selectSubtitleTrack ignore, trackBean is null");
            return;
        }
        if (mMediaPlayer.getPlayerType() == 2) {
            if (mMediaPlayer.getSelectedTrack(3) != trackBean.index) {
                mMediaPlayer.selectTrack(trackBean.index);
            }
        }
    }

    /**
     * Subtitle tracks are listed only for player type 2; type 1 subtitles come from
     * getMediaSubtitleStreams.
     */
    public List<TrackBean> getSubtitleTrackList() {
        if (mMediaPlayer == null) {
            return null;
        }
        if (mSubtitleTrackBeanList != null) {
            return mSubtitleTrackBeanList;
        }
        Object[] trackInfo = (Object[]) mMediaPlayer.getTrackInfo();
        if (trackInfo == null) {
            return null;
        }
        SinkLog.i(TAG, "getSubtitleTrackList trackInfo " + Arrays.toString(trackInfo));
        mSubtitleTrackBeanList = new ArrayList<>();
        int subtitleCount = 1;
        if (mMediaPlayer.getPlayerType() == 1) {
            return null;
        } else if (mMediaPlayer.getPlayerType() == 2) {
            IjkTrackInfo[] array = (IjkTrackInfo[]) trackInfo;
            for (int i = 0; i < array.length; i++) {
                IjkTrackInfo ijkTrackInfo = array[i];
                if (ijkTrackInfo.getTrackType() == 3) {
                    String title = ijkTrackInfo.getFormat().getString("stream_title");
                    SinkLog.i(TAG, "getSubtitleTrackList title: " + title);
                    TrackBean bean = new TrackBean();
                    bean.index = i;
                    if (TextUtils.isEmpty(title)) {
                        bean.name = Resource.getString("player_subtitle_track") + subtitleCount;
                    } else {
                        bean.name = title;
                    }
                    subtitleCount++;
                    mSubtitleTrackBeanList.add(bean);
                }
            }
            return mSubtitleTrackBeanList;
        }
        return null;
    }

    /**
     * True only when the track info contains at least one audio track (type 2) and one video track
     * (type 1). The answer is recomputed on each call.
     */
    public boolean hasVideoAudioTrack() {
        if (mMediaPlayer == null) {
            return false;
        }
        Object[] trackInfo = (Object[]) mMediaPlayer.getTrackInfo();
        SinkLog.i(TAG, "hasVideoAndAudio : " + Arrays.toString(trackInfo));
        if (trackInfo == null) {
            return false;
        }
        boolean hasAudio = false;
        boolean hasVideo = false;
        if (mMediaPlayer.getPlayerType() == 1) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                return false;
            }
            MediaPlayer.TrackInfo[] array = (MediaPlayer.TrackInfo[]) trackInfo;
            for (int i = 0; i < array.length; i++) {
                MediaPlayer.TrackInfo ijkTrackInfo = array[i];
                if (ijkTrackInfo.getTrackType() == 2) {
                    hasAudio = true;
                } else if (ijkTrackInfo.getTrackType() == 1) {
                    hasVideo = true;
                }
            }
        } else if (mMediaPlayer.getPlayerType() == 2) {
            IjkTrackInfo[] array = (IjkTrackInfo[]) trackInfo;
            for (int i = 0; i < array.length; i++) {
                IjkTrackInfo ijkTrackInfo = array[i];
                int trackType = ijkTrackInfo.getTrackType();
                if (trackType == 2) {
                    hasAudio = true;
                } else if (trackType == 1) {
                    hasVideo = true;
                }
            }
        } else {
            return false;
        }
        return hasAudio && hasVideo;
    }

    /**
     * Rotates only a GL decoder surface; other surfaces are left unchanged.
     */
    final void setPlayerAngleValue(int angle) {
        try {
            if (mTestView == null || !(mTestView instanceof LBSurfaceView)) {
                return;
            }
            LBSurfaceView surfaceView = (LBSurfaceView) mTestView;
            if (!surfaceView.isDecoderGLSurface()) {
                SinkLog.i(TAG, "setPlayerAngleValue failed...");
                return;
            }
            DecoderGLSurface glSurfaceView = surfaceView.getDecoderGLSurface();
            if (null != glSurfaceView) {
                SinkLog.i(TAG, "setPlayerAngleValue angle: " + angle);
                glSurfaceView.setRotate(angle);
            } else {
                SinkLog.i(TAG, "setPlayerAngleValue failed, DecoderGLSurface is null...");
            }

        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Holds error log lines from the current open only, because each open resets the builder.
     */
    public String getErrorMsg() {
        return mErrorMsg.toString();
    }

    /**
     * Preparing timeout for non-ad URL casts: 30000 ms for player choice 2 and 15000 ms otherwise.
     * Any pending one is replaced, so the timeout counts from the latest open.
     */
    private void checkPreparingTimeout() {
        if (mPlayInfo == null || mPlayInfo.castType != Bridge.CASTTYPE_URL) {
            return;
        }
        if (mPlayInfo.isAD) {
            return;
        }
        int delay = mPlayInfo.playerChoice == 2 ? PREPARING_SHOW_INTERVAL_PLAYER_IJK : PREPARING_SHOW_INTERVAL_PLAYER_DEFAULT;
        mHandler.removeMessages(WHAT_PREPARING_LOADING_TIMEOUT);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_PREPARING_LOADING_TIMEOUT), delay);
    }
}
