/*
 * Hosts one playback session in a multi-window layout. setSurface supplies the output surface, and
 * setPlayInfo then calls openVideo, which builds a LelinkPlayer, optionally routes it through a
 * DecoderGLSurface, attaches internal listeners and prepares asynchronously. Player callbacks
 * update mCurrentState, forward to externally set listeners and the media controller, and report
 * to ProtocolProcessor, StatusDispatcher and ServerTaskManager. Errors are queued on the
 * main-looper handler and retried, swapping player choice 1 and 2, until the retry limit is
 * reached and the failure is reported. Seek gestures build a pending mSeekPosition, and a
 * two-second mHasSeek window keeps buffering caused by a seek from counting as lag.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Surface;
import android.widget.Toast;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.ISnapShotListener;
import com.hpplay.sdk.sink.business.ExternalPlayerControl;
import com.hpplay.sdk.sink.business.PlayerPositionReader;
import com.hpplay.sdk.sink.business.controller.DanmakuController;
import com.hpplay.sdk.sink.business.player.AbsSeekCalculator;
import com.hpplay.sdk.sink.business.player.IMediaPlayer;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.business.player.ProtocolProcessor;
import com.hpplay.sdk.sink.business.player.SnapShotTask;
import com.hpplay.sdk.sink.business.view.IJKDownLoad;
import com.hpplay.sdk.sink.business.view.OnSeekListener;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.custom.SeekCalculatorFactory;
import com.hpplay.sdk.sink.feature.VideoFrame;
import com.hpplay.sdk.sink.loader.NativeLibLoader;
import com.hpplay.sdk.sink.middleware.FrameDispatcher;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleReverseControl;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.mirror.ding.DingEntrance;
import com.hpplay.sdk.sink.player.DecoderGLSurface;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.player.PlayerCompat;
import com.hpplay.sdk.sink.player.PlayerTypeChooser;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.ErrorFormat;
import com.hpplay.sdk.sink.util.FormatUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.nio.ByteBuffer;

public class MultiplePlayerView extends PlayerView implements IMediaPlayer, OnSeekListener {

    private static final String TAG = "MultiplePlayerView";
    /**
     * Values stored in mSeekState; each seek gesture step sets SEEK_PROCESSING while a target
     * position is pending.
     */
    private static final int SEEK_COMPLETED = 3;
    private static final int SEEK_PROCESSING = 2;
    /**
     * Handler message codes: WHAT_RETRY carries the error pair in arg1/arg2 and drives process,
     * while WHAT_PLAYER_SEEK ends the post-seek window by clearing mHasSeek.
     */
    private static final int WHAT_RETRY = 1;
    private static final int WHAT_PLAYER_SEEK = 2;
    private static final int SEEK_IDLE = 1;
    /**
     * Status values for dispatchLoadingStatus. START maps to the SDK loading-start cast type and
     * any other value to loading-complete.
     */
    public static final int STATE_LOADING_START = 0;
    public static final int STATE_LOADING_COMPLETE = 1;
    /**
     * Delay in milliseconds before a queued retry runs. MAX_RETRY_COUNT allows three reopen
     * attempts; the fourth failure is reported.
     */
    private static final int DELAY = 250;
    private static final int MAX_RETRY_COUNT = 3;

    Context mContext;
    ILelinkPlayer mMediaPlayer;
    OutParameters mPlayInfo;
    ProtocolProcessor mProtocolProcessor;
    DanmakuController mDanmakuController;
    ISnapShotListener mSnapShotListener;
    IPlayer.OnPreparedListener mOnPreparedListener;
    IPlayer.OnCompletionListener mOnCompletionListener;
    IPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    IPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    IPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    IPlayer.OnInfoListener mOnInfoListener;

    private Surface mSurface;
    int mVideoWidth;
    int mVideoHeight;
    private DecoderGLSurface mDecoderGLSurface;
    private boolean isDecoderGLSurface = false;
    private SnapShotTask mSnapShotTask;
    private int mCaptureType;
    /**
     * Set to 1 when buffering starts after prepare and outside a seek window, then passed to
     * reportVideoEnd when the player is released.
     */
    int mLagCount = 0;
    int mCurrentBufferPercentage;
    /**
     * Cached duration in milliseconds; -1 means unknown and is set whenever a player is opened or
     * released.
     */
    private long mDuration;
    /**
     * True for two seconds after the most recent seek, so buffering in that window is not counted
     * in mLagCount.
     */
    boolean mHasSeek = false;
    /**
     * State codes used here: -1 after an error, 0 after release, 1 while preparing, 2 prepared, 3
     * started, 4 paused or buffering, 5 completed. isInPlaybackState rejects -1, 0 and 1.
     */
    int mCurrentState = STATE_LOADING_START;
    private IPlayer.OnErrorListener mOnErrorListener;


    private int mSeekState = SEEK_IDLE;
    /**
     * True while a drag or DPAD seek is pending; buffering-end and seek-complete callbacks then
     * pause instead of resuming playback.
     */
    boolean isDragging = false;
    /**
     * False from seekTo until onSeekComplete; onSeekByDPAD ignores presses while it is false, so
     * DPAD steps do not stack.
     */
    boolean isSeekComplete = true;
    /**
     * Seek target in milliseconds, clamped by the gesture handlers and handed to the media
     * controller in onSeekEnd.
     */
    private int mSeekPosition = 0;
    boolean isLeboSurface = true;
    /**
     * Last volume applied through setPlayerVolume; it is only updated while a player exists.
     */
    private float playerVolume = 1.0f;

    private PlayerPositionReader mPositionReader;

    int mRetryCount = 0;
    /**
     * Handler on the main looper, so retries and the end of the seek window run on the UI thread.
     * It returns false after handling each message.
     */
    LBHandler mHandler = new LBHandler(Looper.getMainLooper(), TAG, new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            SinkLog.i(TAG, "handleMessage: " + msg.what);
            switch (msg.what) {
                case WHAT_RETRY:
                    process(msg);
                    break;
                case WHAT_PLAYER_SEEK:
                    mHasSeek = false;
                    break;
            }
            return false;
        }
    });

    private AbsSeekCalculator mSeekCalculator;
    Session mSession;
    boolean isBuffering = false;

    /**
     * The seek calculator comes from a factory and feeds the DPAD seek step and the duration used
     * when seeking starts.
     */
    public MultiplePlayerView(Context context) {
        super(context);
        mSession = Session.getInstance();
        mSeekCalculator = SeekCalculatorFactory.create();
        initVideoView(context);
    }

    /**
     * Must be called before setPlayInfo; openVideo returns without doing anything while the
     * surface is null.
     */
    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    @Override
    public void setDisplay() {
        SinkLog.i(TAG, "setDisplay w/h: " + mVideoWidth + "/" + mVideoHeight);
        if (mVideoHeight <= 0 && mVideoWidth <= 0) return;
    }

    @Override
    public void setDisplay(int visibleLeft, int visibleTop) {
        // The check returns only when both sizes are non-positive, so one positive dimension is
        // enough. Resizing applies only when the player renders through the decoder GL surface.
        if (mVideoHeight <= 0 && mVideoWidth <= 0) return;
        if (isDecoderGLSurface) {
            if (mDecoderGLSurface != null) {
                mDecoderGLSurface.setSize(mDecoderGLSurface.getSessionId(), mVideoWidth, mVideoHeight, visibleLeft, visibleTop);
            }
        }
    }

    @Override
    protected void initVideoView(Context context) {
        SinkLog.i(TAG, "initVideoView");
        mContext = context;
        mVideoWidth = 0;
        mVideoHeight = 0;

        isLeboSurface = true;
        setOnSeekListener(this);
        initView();
        mSnapShotListener = Session.getInstance().mSnapShotListener;
        mDecoderGLSurface = new DecoderGLSurface();
        mSnapShotTask = new SnapShotTask();
        mSnapShotTask.setDecoderGLSurface(mDecoderGLSurface);
        mCurrentState = STATE_LOADING_START;
    }

    @Override
    public void setPlayInfo(OutParameters playInfo) {
        mPlayInfo = playInfo;
        mProtocolProcessor = new ProtocolProcessor();
        openVideo();
        requestLayout();
        invalidate();
        ExternalPlayerControl.getInstance().completeTask(playInfo.getKey());
    }

    @Override
    public void setDanmakuController(DanmakuController controller) {
        mDanmakuController = controller;
    }

    @Override
    protected void initView() {
    }

    /**
     * Opens a new player for mPlayInfo on mSurface. stop_l runs first, so any previous player is
     * released and its end is reported before the replacement is built.
     */
    private void openVideo() {
        SinkLog.i(TAG, "openVideo: mPlayInfo: " + mPlayInfo + " mSurface: " + mSurface);
        if (mPlayInfo != null && mSurface != null) {
            dispatchLoadingStatus(STATE_LOADING_START);
            // For URL casts that are not ads, the IJK package is downloaded when the ffmpeg
            // library is absent; opening continues without waiting for it.
            if (mPlayInfo.castType == Bridge.CASTTYPE_URL && isNeedDownFfmpeg() && !mPlayInfo.isAD) {
                downloadIJK();
            }
            // Broadcasts a pause command to the music service so other audio stops before playback
            // begins.
            Intent in = new Intent("com.android.music.musicservicecommand");
            in.putExtra("command", "pause");
            ComponentTrigger.sendBroadcast(mContext, in);
            stop_l();
            try {
                mDuration = -1;
                mCurrentBufferPercentage = 0;
                mMediaPlayer = new LelinkPlayer(mContext, mPlayInfo);
                if (!mPlayInfo.isAD) {
                    // Registers this view under the cast key for reverse control; ad sessions are
                    // left out.
                    BridgeContext.getInstance().reverseControlMap.put(mPlayInfo.getKey(), this);
                }
                mMediaPlayer.setOnPreparedListener(mPreparedListener);
                mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
                mMediaPlayer.setOnCompletionListener(mCompletionListener);
                mMediaPlayer.setOnErrorListener(mErrorListener);
                mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
                mMediaPlayer.setOnInfoListener(mInfoListener);
                mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
                // -1 means no GL capture. Capture type 1 sends decoded mirror frames to
                // mFrameListener, used when a frame callback exists and the stored frame type is
                // 1001. Type 2 is the only mode in which snapShot works.
                mCaptureType = -1;
                Surface playerSurface = mSurface;
                int playerChoice = ((LelinkPlayer)mMediaPlayer).getPlayerType();
                if (PlayerTypeChooser.isDecoderGLSurface(mContext, playerChoice, mPlayInfo)) {
                    if (mSession.mFrameCallback != null && PreferenceStore.getVideoFrameType() == 1001 && mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
                        mCaptureType = 1;
                        mDecoderGLSurface.setCaptureFrameListener(mFrameListener);
                    } else {
                        mCaptureType = 2;
                    }
                    // If the GL surface cannot start and returns null, the player falls back to
                    // the raw surface.
                    playerSurface = mDecoderGLSurface.start(mSurface, mCaptureType, 1.0f, 0, false, false);
                    if (playerSurface != null) {
                        SinkLog.i(TAG, "player use DecoderGLSurface");
                        isDecoderGLSurface = true;
                        mMediaPlayer.setSurface(playerSurface);
                    } else {
                        SinkLog.i(TAG, "player use SurfaceView");
                        mMediaPlayer.setSurface(mSurface);
                    }
                } else {
                    SinkLog.i(TAG, "player use SurfaceView");
                    mMediaPlayer.setSurface(mSurface);
                }
                // Plugin values 1, 3, 4, 5 and 6 start rendering through the cloud mirror
                // entrance, 2 through the Ding entrance, and any other value starts neither.
                if (mPlayInfo.plugin == 1 || mPlayInfo.plugin == 3 ||
                        mPlayInfo.plugin == 4 || mPlayInfo.plugin == 5 || mPlayInfo.plugin == 6) {
                    CloudMirrorEntrance cloudMirrorEntrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
                    if (cloudMirrorEntrance != null) {
                        cloudMirrorEntrance.startRender(this, mPlayInfo);
                    }
                } else if (mPlayInfo.plugin == 2) {
                    DingEntrance.getInstance().startRender(this, mPlayInfo);
                }
                mMediaPlayer.setDataSource(mPlayInfo);
                mMediaPlayer.setScreenOnWhilePlaying(true);
                mMediaPlayer.prepareAsync();
                // State 1 marks preparing, so isInPlaybackState stays false until onPrepared sets
                // 2.
                mCurrentState = 1;
                attachMediaController();
            } catch (Exception ex) {
                SinkLog.w(TAG, ex);
                // A failure anywhere in setup enters the same error path as a player error, which
                // queues a retry.
                mCurrentState = -1;
                mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    /**
     * Wraps each captured GL frame as a type-1001 VideoFrame for the frame dispatcher. The
     * buffer's byte length and stride are stored in the width and height fields of YUVData.
     */
    private DecoderGLSurface.CaptureFrameListener mFrameListener = new DecoderGLSurface.CaptureFrameListener() {

        @Override
        public void onCaptureFrame(ByteBuffer bb, int lengthBytes, int stride, long pts) {
            if (mSession.mFrameCallback != null) {
                VideoFrame frame = new VideoFrame();
                VideoFrame.YUVData yuvData = new VideoFrame.YUVData();
                yuvData.byteBuffer = bb;
                yuvData.width = lengthBytes;
                yuvData.height = stride;
                yuvData.pts = pts;
                frame.yuvData = yuvData;
                frame.type = 1001;
                FrameDispatcher.getInstance().onDecodedVideoFrame(mPlayInfo.getKey(), frame);
            }
        }
    };

    /**
     * position is passed only to the protocol processor, as its seek start's position. openVideo
     * itself runs right away. Listeners are removed first, so the old player's stop/release cannot
     * send callbacks into the new session, and the current position is saved so playback resumes
     * there.
     */
    @Override
    public void reopen(int position) {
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
        mPlayInfo.position = getCurrentPosition();
        // Player choice is taken from preferences again, which replaces any choice a retry swapped
        // in.
        mPlayInfo.playerChoice = PreferenceStore.getPlayerType();
        mRetryCount = 0;
        // Clears any queued retry and seek-window message, so a pending retry cannot open the
        // player a second time.
        mHandler.removeCallbacksAndMessages(null);
        mProtocolProcessor.reopen(mPlayInfo, position);
        initView();
        openVideo();
    }

    @Override
    public void setPositionReader(PlayerPositionReader reader) {
        mPositionReader = reader;
    }

    private void attachMediaController() {
        SinkLog.i(TAG, "attachMediaController");
    }

    /**
     * Runs on the handler after an error. With mRetryCount below three, the player choice is
     * swapped and openVideo runs again. For example, choice 1 fails and is retried as 2, then 1,
     * then 2, and the fourth failure reaches the else branch.
     */
    final void process(Message msg) {
        if (mRetryCount < MAX_RETRY_COUNT) {
            mRetryCount = mRetryCount + 1;
            SinkLog.w(TAG, "play failed, retry count: " + mRetryCount);
            // switch to the other player before retrying
            switch (mPlayInfo.playerChoice) {
                case 2:
                    mPlayInfo.playerChoice = 1;
                    break;
                case 1:
                    mPlayInfo.playerChoice = 2;
                    break;
                case 0:
                    SinkLog.w(TAG, "never here, player should not be default");
                    break;
                default:
                    // Choices other than 0, 1 and 2 retry with the same player.
                    break;
            }
            openVideo();

        } else {
            // The counter resets, so a later session starts with a full set of retries.
            mRetryCount = 0;
            SinkLog.w(TAG, "play failed, max retry count, exit player");
            if (mMediaController != null) {
                mMediaController.stop();
            }
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mMediaPlayer, msg.arg1, msg.arg2);
            }
            mProtocolProcessor.setInfo(mPlayInfo.getKey(), msg.arg1, msg.arg2);
            // The failure is reported as a mirror error or as a video error; the video formatter
            // also receives whether the URL is local.
            if(mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
                makeMirrorError(mPlayInfo, ErrorFormat.formatMirrorError(msg.arg1), msg.arg2);
            } else {
                boolean isLocal = Utils.isLocalUrl(mContext, mPlayInfo.url);
                makeVideoError(mPlayInfo, ErrorFormat.formatVideoError(msg.arg1, msg.arg2, isLocal), msg.arg2);
            }
        }
    }

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    @Override
    public void setOnCompletionListener(IPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    @Override
    public void setOnErrorListener(IPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    @Override
    public void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    @Override
    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    @Override
    public void setOnVideoSizeChangeListener(IPlayer.OnVideoSizeChangedListener l) {
        mOnVideoSizeChangedListener = l;
    }

    @Override
    public void setOnInfoListener(IPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    /**
     * Moves to state 2, clears the seek-window message, forwards to the outer listener and
     * controller, records the video size, then starts playback through startByCastControl, seeking
     * to any saved position.
     */
    private IPlayer.OnPreparedListener mPreparedListener = new IPlayer.OnPreparedListener() {
        public void onPrepared(IPlayer mp) {
            SinkLog.i(TAG, "onPrepared current: " + mPlayInfo.position + " duration: " + getDuration());
            mCurrentState = 2;
            mHandler.removeMessages(WHAT_PLAYER_SEEK);
            mHandler.removeMessages(7);
            isBuffering = false;

            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mMediaPlayer);
            }
            if (mMediaController != null) {
                mMediaController.prepared();
            }
            // Size and audio session reads are guarded, so a failure there does not stop the
            // prepare sequence.
            try {
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                mPlayInfo.audioSessionId = mp.getAudioSessionId();
            } catch(Exception ex) {
                SinkLog.w(TAG, ex);
            }
            // URL casts report success here; mirror video reports success from the size-change
            // callback once a positive size arrives.
            if (mPlayInfo.castType == Bridge.CASTTYPE_URL) {
                reportVideoSuccess(mPlayInfo, mVideoWidth, mVideoHeight);
            }
            SinkLog.i(TAG, "onPrepared mVideoWidth/mVideoHeight: " + mVideoWidth + "/" + mVideoHeight);
            setDisplay();
            if (mPlayInfo.position < 0) {
                mPlayInfo.position = 0;
            }
            int duration = getDuration();
            mProtocolProcessor.onPrepared(mPlayInfo, mp);
            startByCastControl();
            // With player choice 1, an unknown duration and no video size are treated as a failure
            // with -1010, the value of MediaPlayer.MEDIA_ERROR_UNSUPPORTED. This routes into the
            // retry path, which switches to player 2.
            if (duration == -1 && mVideoWidth == 0 && mVideoHeight == 0
                    && mPlayInfo.playerChoice == 1) {
                mErrorListener.onError(mp, -1010, 0);
                return;
            }
            // The snapshot listener gets 1 when playback is ready; stop_l sends 2 when the player
            // goes away. Ads notify neither.
            if (!mPlayInfo.isAD && mSnapShotListener != null) {
                mSnapShotListener.onSnapShot(1, null);
            }
            StatusDispatcher.getInstance().dispatchPrepare(mPlayInfo);
            dispatchLoadingStatus(STATE_LOADING_COMPLETE);
        }
    };

    /**
     * Stores the new size, refreshes the display, notifies the listener and controller, and sends
     * a size-changed cast info to the server task manager.
     */
    private IPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(IPlayer mp, int width, int height) {
            SinkLog.i(TAG, "onVideoSizeChanged: w/h: " + width + "/" + height);
            mVideoWidth = width;
            mVideoHeight = height;
            setDisplay();
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
            }
            if (mMediaPlayer != null && mMediaController != null) {
                mMediaController.videoSizeChange(width, height);
            }
            // Mirror video sessions report success from this callback, and only when both sizes
            // are positive.
            if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR && mPlayInfo.mimeType == Bridge.MIMETYPE_VIDEO && width > 0 && height > 0) {
                reportVideoSuccess(mPlayInfo, width, height);
            }
            CastInfo castInfo = CreateUtils.createCastInfo(mPlayInfo, CastInfo.TYPE_SIZE_CHANGED);
            castInfo.sizeInfo = new CastInfo.SizeInfo();
            castInfo.sizeInfo.width = width;
            castInfo.sizeInfo.height = height;
            ServerTaskManager.getInstance().onCast(0, castInfo);
        }
    };

    private IPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(IPlayer mp, int percent) {
            mCurrentBufferPercentage = percent;
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        }
    };

    private IPlayer.OnInfoListener mInfoListener = new IPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IPlayer mp, int what, int extra) {
            SinkLog.i(TAG, "onInfo: what/extra: " + what + "/" + extra);
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(mp, what, extra);
            }
            // Buffering start counts as lag only when no seek ran in the last two seconds and the
            // player has reached at least the prepared state. State 4 is set only when a
            // controller exists.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                dispatchLoadingStatus(STATE_LOADING_START);
                isBuffering = true;
                if (!mHasSeek && mCurrentState >= 2) {
                    mLagCount = 1;
                }
                if (mDanmakuController != null) {
                    mDanmakuController.pause();
                }
                if (mMediaController != null) {
                    mCurrentState = 4;
                    mMediaController.startBuffering();
                }
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                isBuffering = false;
                if (mMediaController != null) {
                    mCurrentState = 3;
                    mMediaController.stopBuffering();
                }
                // At buffering end playback resumes, except during a pending seek gesture, where
                // it is paused so the target is not overrun.
                if (isDragging) {
                    SinkLog.i(TAG, "mInfoListener pause player because isDragging now");
                    pause();
                } else {
                    start();
                }
                dispatchLoadingStatus(STATE_LOADING_COMPLETE);
            } else if (what == 265) {
                SinkLog.w(TAG, "onInfo: 4k video, ali can not play");
                LeboToast.show(mContext, Resource.getString("unsupported_4k"), Toast.LENGTH_LONG);
            } else if (what == 20001 && getPlayerType() == 3) {
                SinkLog.w(TAG, "onInfo mirror use hisi surface");
                isLeboSurface = false;
            }
            return true;
        }
    };

    /**
     * Reports the completed seek with the new position, re-enables DPAD seeking, then resumes
     * playback, or pauses if another drag is pending.
     */
    private IPlayer.OnSeekCompleteListener mSeekCompleteListener = new IPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IPlayer player) {
            SinkLog.i(TAG, "onSeekComplete position: " + player.getCurrentPosition());
            mProtocolProcessor.seekComplete(mPlayInfo.getKey(), mMediaPlayer.getCurrentPosition());
            isSeekComplete = true;
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(player);
            }
            if (isDragging) {
                SinkLog.i(TAG, "mSeekCompleteListener pause player because isDragging now");
                pause();
            } else {
                start();
            }
        }
    };

    /**
     * Keeps any positive position in mPlayInfo so the retry resumes there, because onPrepared
     * seeks to mPlayInfo.position. It then releases the player and queues one retry message 250 ms
     * later.
     */
    IPlayer.OnErrorListener mErrorListener = new IPlayer.OnErrorListener() {
        public boolean onError(IPlayer mp, int framework_err, int impl_err) {
            SinkLog.w(TAG, "onError: what/extra: " + framework_err + "/" + impl_err);
            mCurrentState = -1;
            if (mp != null) {
                int currentPos = mp.getCurrentPosition();
                if (currentPos > 0) {
                    SinkLog.i(TAG, "onError reset currentPosition to PlayInfo position");
                    mPlayInfo.position = currentPos;
                }
            }
            stop_l();
            // Player choice 3, or an ad without ffmpeg, sets the counter to the limit, so the
            // queued message reports the failure at once instead of reopening.
            if (mPlayInfo.playerChoice == 3
                    || ((mPlayInfo.isAD) && !NativeLibLoader.isFfmpegExists(mContext))) {
                SinkLog.w(TAG, "onError: mirror stop");
                mRetryCount = MAX_RETRY_COUNT;
                mHandler.removeMessages(WHAT_RETRY);
            }

            // If a retry is already queued, this error is absorbed, so a burst of errors produces
            // one retry.
            if (mHandler.hasMessages(WHAT_RETRY)) {
                return true;
            }
            Message msg = new Message();
            msg.what = WHAT_RETRY;
            msg.arg1 = framework_err;
            msg.arg2 = impl_err;
            mHandler.sendMessageDelayed(msg, DELAY);
            return true;
        }
    };

    /**
     * Sets state 5, stops the controller, notifies the outer listener and protocol processor, and
     * asks the multiple dispatcher, if one exists, to stop control for this session.
     */
    private IPlayer.OnCompletionListener mCompletionListener = new IPlayer.OnCompletionListener() {
        public void onCompletion(IPlayer mp) {
            SinkLog.i(TAG, "onCompletion");
            mCurrentState = 5;
            if (mMediaController != null) {
                mMediaController.stop();
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mMediaPlayer);
            }
            complete();
            MultipleDispatcher instance = MultipleDispatcher.getInstance();
            if(instance != null) {
                instance.handleStopControl(mPlayInfo);
            }
        }
    };


    public void complete() {
        mProtocolProcessor.complete(mPlayInfo.getKey());
    }

    public void sendStop(boolean needRePlay) {
        mProtocolProcessor.stop(mPlayInfo.getKey(), needRePlay);
    }

    /**
     * Full stop: clears every queued message, so no retry or seek-window timer fires later,
     * releases the player and stops the controller, position reader and outside reverse control.
     * It always returns true.
     */
    @Override
    public boolean stop() {
        SinkLog.i(TAG, "stop mCurrentState:" + FormatUtils.formatPlayerState(mCurrentState));
        mHandler.removeCallbacksAndMessages(null);
        stop_l();
        if (mMediaController != null) {
            mMediaController.stop();
        }
        if(mPositionReader != null) {
            mPositionReader.stopRead();
        }
        OutsideMultipleReverseControl.getInstance().stop(mPlayInfo.getKey());
        return true;
    }

    /**
     * Releases the player and reports the end only when one exists. It always releases the GL
     * surface and sends snapshot status 2 for non-ad sessions. openVideo and onError use it too.
     */
    @Override
    public void stop_l() {
        mDuration = -1;
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = 0;
            reportStopEvent(mPlayInfo);
        }
        mDecoderGLSurface.release();
        if (mPlayInfo != null && !mPlayInfo.isAD && mSnapShotListener != null) {
            mSnapShotListener.onSnapShot(2, null);
        }
    }

    @Override
    public void onSeekStart() {
        SinkLog.i(TAG, "onSeekStart");
        if (mMediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        // Content of 10 seconds or less cannot be seeked; the toast appears only once the player
        // is prepared.
        if (getDuration() <= 10 * 1000) {
            if (mCurrentState >= 2) {
                LeboToast.show(mContext, Resource.getString("unsupported_seek"), Toast.LENGTH_LONG);
            }
            return;
        }
        // The target is reset, so onSeekEnd without a move passes 0 to the controller.
        mSeekPosition = 0;
        if(mSeekCalculator != null) {
            mSeekCalculator.setDuration(getDuration());
            mSeekCalculator.startSeek();
        }
        if (mMediaController != null) {
            mMediaController.startSeek(-1);
        }
    }

    /**
     * Converts a horizontal drag into a target relative to the player's current position. For
     * example, a 600000 ms video, a screen width of 1920 and a distanceX of 192 give an offset of
     * 60000 ms.
     */
    @Override
    public void onSeekX(double distanceX, int direction) {
        SinkLog.i(TAG, "onSeekX distanceX: " + distanceX + " direction: " + direction);
        if (mMediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        if (getDuration() <= 0) return;
        long currentPosition = mMediaPlayer.getCurrentPosition();
        // convert the horizontal drag distance into a time offset
        double offset = (double) getDuration() * distanceX / Utils.SCREEN_WIDTH;
        switch (direction) {
            case -1:
                // A backward target is kept at or above 1000 ms; a forward target stays at least
                // 5000 ms before the end.
                mSeekPosition = Math.max((int) (currentPosition + offset), 1000);
                break;
            case 1:
                mSeekPosition = Math.min((int) (currentPosition + offset), getDuration() - 5 * 1000);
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
     * Steps from the controller's progress bar position rather than the player position, so
     * repeated presses accumulate. With progress 30000 and step 10000, a backward press gives
     * 20000; with progress 5000 it clamps to 1000.
     */
    @Override
    public void onSeekByDPAD(int direction) {
        if (!isSeekComplete) {
            SinkLog.i(TAG, "onSeekByDPAD ignore, pre seek is not complete");
            return;
        }
        int seekStep = mSeekCalculator.getSeekStep();
        if (seekStep <= 0) {
            return;
        }
        if (mMediaController == null) {
            return;
        }
        int progress = mMediaController.getProgressPosition();
        switch (direction) {
            case -1:
                mSeekPosition = Math.max(progress - seekStep, 1000);
                break;
            case 1:
                mSeekPosition = Math.min(progress + seekStep, getDuration() - 5 * 1000);
                break;
            default:
                return;
        }
        mSeekState = SEEK_PROCESSING;
        isDragging = true;
        mMediaController.setProgressPosition(mSeekPosition);
    }

    /**
     * Hands the pending target to the controller and clears isDragging before starting the seek
     * window, so the following seek-complete or buffering-end callback resumes playback.
     */
    @Override
    public void onSeekEnd() {
        SinkLog.i(TAG, "onSeekEnd");
        if (mMediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        if (getDuration() <= 0) return;
        if (mMediaController != null) {
            mMediaController.stopSeek(mSeekPosition);
        }
        isDragging = false;
        handlePlayerSeek();
    }

    @Override
    public void onSeekClick() {
        SinkLog.i(TAG, "onSeekClick");
        if (mMediaPlayer == null) {
            SinkLog.i(TAG, "mMediaPlayer is null return ");
            return;
        }
        if (mMediaPlayer.isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    /**
     * Outside a playback state all keys go to the parent. Otherwise the parent's handleKeyEvent
     * runs first.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!isInPlaybackState()) {
            return super.dispatchKeyEvent(event);
        }
        if (handleKeyEvent(event)) return true;
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // On key down the player refreshes its volume and the protocol processor is told
                // of the change.
                if (mMediaPlayer != null && action == KeyEvent.ACTION_DOWN) {
                    mMediaPlayer.updateVolume();
                    mProtocolProcessor.updateVolume(mPlayInfo.getKey());
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                if (mEnableControl) {
                    if (action == KeyEvent.ACTION_DOWN) {
                        stop();
                    }
                }
                // The stop key is always consumed, but it stops playback only on key down and only
                // when control is enabled.
                return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Applies the saved position and speed after prepare. A position below 1 is a fraction of the
     * duration: 0.25 with a duration of 200000 seeks to 50000 ms. A value of 1 or more is used as
     * milliseconds.
     */
    @Override
    public void startByCastControl() {
        int seekPosition = -1;
        int duration = getDuration();
        boolean isSeek = false;
        if (mPlayInfo.position > 0 && duration > 0) {
            SinkLog.i(TAG, "seek to: " + mPlayInfo.position);
            if (mPlayInfo.position < 1) {
                seekPosition = (int) (duration * mPlayInfo.position);
            } else {
                seekPosition = (int) mPlayInfo.position;
            }
            // Clearing the position makes later calls start without seeking again. A target at or
            // past the duration is dropped and playback starts from the beginning.
            mPlayInfo.position = 0;
            isSeek = seekPosition < duration;
            if (!isSeek) {
                SinkLog.w(TAG, "invalid position,bigger than duration");
            }
        }
        if (isSeek) {
            // On the seek path, startInner starts the player without the protocol start notice,
            // and seekTo then reports the seek.
            startInner();
            seekTo(seekPosition);
        } else {
            start();
        }
        if (mPlayInfo.playSpeed > 0) {
            setSpeed(mPlayInfo.playSpeed);
        }
    }

    /**
     * Only the paused (4) and started (3) states are mirrored on the controller, and only while a
     * playback state is active.
     */
    @Override
    public void updateUI(int what) {
        SinkLog.i(TAG, "updateUI: " + FormatUtils.formatPlayerState(what)
                + " mCurrentState: " + FormatUtils.formatPlayerState(mCurrentState)
                + " mMediaController: " + mMediaController);
        if (mMediaController == null) return;
        if (!isInPlaybackState()) return;
        switch (what) {
            case 4:
                mMediaController.pause();
                break;
            case 3:
                mMediaController.start();
                break;
            default:
                break;
        }
    }

    @Override
    public void updateDisplayMode(int displayMode) {
        setDisplay();
    }

    /**
     * The danmaku controller resumes even when startInner refuses to start. Ad sessions do not
     * send the protocol start.
     */
    @Override
    public boolean start() {
        SinkLog.i(TAG, "start mCurrentState " + FormatUtils.formatPlayerState(mCurrentState));
        if (mDanmakuController != null) {
            mDanmakuController.resume();
        }
        if (startInner()) {
            if(!mPlayInfo.isAD) {
                mProtocolProcessor.start(mPlayInfo.getKey());
            }
            return true;
        }
        return false;
    }

    /**
     * Starts the player only in a playback state, sets state 3 and restarts position reading and
     * the outside reverse control. While buffering, the controller keeps its buffering display.
     */
    private boolean startInner() {
        if (isInPlaybackState() && mMediaPlayer != null) {
            mMediaPlayer.start();
            mCurrentState = 3;
            if (mMediaController != null) {
                if (isBuffering) {
                    SinkLog.i(TAG, "startInner is buffering now, do not update ui");
                } else {
                    mMediaController.start();
                }
            }
            if(mPositionReader != null) {
                mPositionReader.startRead(mPlayInfo);
            }
            OutsideMultipleReverseControl.getInstance().start(mPlayInfo.getKey());
            return true;
        }
        return false;
    }

    /**
     * Refused while buffering or when control is disabled. Danmaku pauses before the player state
     * is checked, so it can pause even when the player does not.
     */
    @Override
    public boolean pause() {
        SinkLog.i(TAG, "pause mCurrentState " + FormatUtils.formatPlayerState(mCurrentState));
        if (isBuffering) {
            SinkLog.i(TAG, "pause ignore, is buffering now");
            return false;
        }
        if (!mEnableControl) {
            SinkLog.i(TAG, "pause invalid, video disable control");
            return false;
        }
        if (mDanmakuController != null) {
            mDanmakuController.pause();
        }
        if (isInPlaybackState() && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = 4;
            mProtocolProcessor.pause(mPlayInfo.getKey());
            if (mMediaController != null) {
                mMediaController.pause();
            }
            if(mPositionReader != null) {
                mPositionReader.stopRead();
            }
            OutsideMultipleReverseControl.getInstance().pause(mPlayInfo.getKey());
            return true;
        }
        return false;
    }

    /**
     * Caches the first positive duration from the player. Outside a playback state it returns -1
     * and clears the cache; a non-positive reading is fetched again on the next call.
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
     * Returns 0 outside a playback state, so reopen during preparation saves position 0.
     */
    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState() && mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getState() {
        return mCurrentState;
    }

    /**
     * The seek start is reported with the position before the jump, and isSeekComplete stays false
     * until the seek-complete callback. Danmaku and the outside reverse control follow the same
     * target.
     */
    @Override
    public void seekTo(int msec) {
        if (!mEnableControl) {
            SinkLog.i(TAG, "seekTo invalid, video disable control");
            return;
        }
        SinkLog.i(TAG, "seekTo position: " + msec + " duration: " + getDuration());
        if (!isInPlaybackState()) return;
        mProtocolProcessor.seekStart(mPlayInfo.getKey(), mMediaPlayer.getCurrentPosition());
        if (mMediaPlayer != null) {
            isSeekComplete = false;
            mMediaPlayer.seekTo(msec);
            handlePlayerSeek();
        }
        if (mDanmakuController != null) {
            mDanmakuController.seekTo(msec);
        }
        OutsideMultipleReverseControl.getInstance().seekTo(mPlayInfo.getKey(), msec);
    }

    /**
     * Restarts the two-second timer, so the window always counts from the most recent seek.
     */
    private void handlePlayerSeek() {
        mHasSeek = true;
        mHandler.removeMessages(WHAT_PLAYER_SEEK);
        mHandler.sendEmptyMessageDelayed(WHAT_PLAYER_SEEK, 2 * 1000);
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer != null && mMediaPlayer.isPlaying();

    }

    @Override
    public int getBufferPercentage() {
        // The last buffering percentage is reported only while a player exists.
        if (mMediaPlayer != null) return mCurrentBufferPercentage;
        return 0;
    }

    @Override
    public boolean canPause() {
        return mMediaPlayer != null && mMediaPlayer.canPause();
    }

    @Override
    public boolean canSeek() {
        return mMediaPlayer != null && mMediaPlayer.canSeek();
    }

    @Override
    protected boolean isInPlaybackState() {
        // Prepared, started, paused, buffering and completed states count as playback states; a
        // missing player never does.
        return (mMediaPlayer != null && mCurrentState != -1 && mCurrentState != 0 && mCurrentState != 1);
    }

    @Override
    public Object getMediaPlayer() {
        if (mMediaPlayer != null) {
            // The cast holds because openVideo only creates LelinkPlayer instances.
            return ((LelinkPlayer)mMediaPlayer).getMediaPlayer();
        }
        return null;
    }

    @Override
    public int getPlayerType() {
        if (mMediaPlayer != null) {
            return ((LelinkPlayer)mMediaPlayer).getPlayerType();
        }
        return -1;
    }

    @Override
    public void setLooping(boolean isLooping) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(isLooping);
        }
    }

    /**
     * The speed is saved into mPlayInfo first, so a reopen applies it again through
     * startByCastControl. Player 2, or any player where the platform supports speed, changes speed
     * directly. Player 1 reopens only for a speed other than 1.0, for which the player chooser
     * picks player 2 when the ijk library is there, and returns true before the new player is
     * ready.
     */
    @Override
    public boolean setSpeed(float speed) {
        SinkLog.i(TAG, "setSpeed " + speed + "  " + mMediaPlayer);
        if (mPlayInfo != null) {
            mPlayInfo.playSpeed = speed;
        }
        if (mMediaPlayer != null) {
            int playerType = ((LelinkPlayer)mMediaPlayer).getPlayerType();
            if (playerType == 2 || PlayerCompat.isSpeedSupported()) {
                return mMediaPlayer.setSpeed(speed);
            } else if (playerType == 1 && speed > 0 && (int) (speed * 10) != 10) {
                SinkLog.i(TAG, "setSpeed change player to lebo");
                reopen(mMediaPlayer.getCurrentPosition());
                return true;
            }
        }
        return false;
    }

    @Override
    public float getSpeed() {
        // Returns 0.0 when no player exists.
        SinkLog.i(TAG, "getSpeed " + mMediaPlayer);
        if (mMediaPlayer != null) {
            return mMediaPlayer.getSpeed();
        }
        return 0.0f;
    }

    private void downloadIJK() {
        SinkLog.i(TAG, "downloadIJK");
        IJKDownLoad.getInstance().startDownloadIJK();
    }

    /**
     * Snapshots work only in capture type 2, where the player renders through the GL surface
     * without the frame callback; ads and every other mode return -1.
     */
    @Override
    public int snapShot() {
        if (mPlayInfo.isAD || mCaptureType != 2) {
            SinkLog.w(TAG, "invalid call, capture type is " + mCaptureType + " isAD: " + mPlayInfo.isAD);
            return -1;
        }
        if (mSnapShotTask != null) {
            return mSnapShotTask.snapShot();
        }
        return -1;
    }

    /**
     * Loads the IJK native library first and then reports true only when the ffmpeg library is
     * still missing.
     */
    private boolean isNeedDownFfmpeg() {
        if (mContext == null) {
            SinkLog.i(TAG, "isNeedDownFfmpeg mContext is null");
            return false;
        }
        BuUtils.loadIJKso(mContext);
        if (!NativeLibLoader.isFfmpegExists(mContext)) {
            SinkLog.i(TAG, "isNeedDownFfmpeg return true");
            return true;
        }
        return false;
    }

    /**
     * Recomputes the display after a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SinkLog.i(TAG, "onConfigurationChanged");
        setDisplay();
    }

    /**
     * The volume is applied to both channels, and it is remembered only when a player exists to
     * take it.
     */
    public void setPlayerVolume(float volume) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volume, volume);
            playerVolume = volume;
        }
    }

    /**
     * Without a player this returns 1.0 instead of the stored value.
     */
    public float getPlayerVolume() {
        if (mMediaPlayer != null) {
            return playerVolume;
        }
        return 1.0f;
    }

    private void reportStopEvent(OutParameters info) {
        SinkLog.i(TAG, "reportStopEvent");
        reportEnd(info);
    }

    /**
     * Sets stop reason 1 for the session; only video sessions then report the end, with the
     * recorded lag count.
     */
    private void reportEnd(OutParameters info) {
        SinkLog.i(TAG, "reportEnd " + info);
        StatusDispatcher.getInstance().setStopReason(info.sessionID, 1);
        if (info != null) {
            switch (info.mimeType) {
                case Bridge.MIMETYPE_VIDEO:
                    SinkLog.i(TAG, "reportEnd MIMETYPE_VIDEO");
                    CastDataReport.reportVideoEnd(info, 0, 0, "", 0L, 0L, mLagCount);
                    break;
            }
        }
    }

    /**
     * Mirror and video errors both reach reportVideoFailed, with the extra code sent as a string.
     */
    private void makeMirrorError(OutParameters info, String msg, int extra) {
        reportVideoFailed(info, msg, String.valueOf(extra));
    }

    private void makeVideoError(OutParameters info, String msg, int extra) {
        reportVideoFailed(info, msg, String.valueOf(extra));
    }

    final void reportVideoSuccess(OutParameters info, int w, int h) {
        CastDataReport.reportVideoSuccess(info, w, h);
    }

    private void reportVideoFailed(OutParameters info, String errorMsg, String code) {
        CastDataReport.reportVideoFailed(info, errorMsg, code, null);
    }


    // 回调缓冲状态
    public void dispatchLoadingStatus(int status) {
        SinkLog.i(TAG, "dispatchLoadingStatus，" + " state:" + status);
        // Without play info there is no cast key to report against, so the status is dropped.
        if (mPlayInfo == null) {
            return;
        }
        CastInfo castInfo = CreateUtils.createCastInfo(mPlayInfo, status == STATE_LOADING_START ? CastInfo.TYPE_SDK_LOADING_START : CastInfo.TYPE_SDK_LOADING_COMPLETE);
        ServerTaskManager.getInstance().onCast(0, castInfo);
    }
}
