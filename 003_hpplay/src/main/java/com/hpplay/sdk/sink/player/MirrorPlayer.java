/*
 * Wraps a native mirroring player behind the ILelinkPlayer interface: the constructor packs 24
 * settings into an argument array, creates a native context handle from it and immediately starts
 * the receiving protocol on that handle. Lifecycle calls (prepare, start, pause, stop) update
 * mPlayState and forward the handle to native methods. Native code reports back through
 * onNotifyFromNative, which posts what/arg1/arg2 messages to a main-looper handler; processMessage
 * turns those codes into state changes and listener calls. Decoded audio and video frames from
 * native go to FrameDispatcher, mouse data goes to the UI business entity, and a vsync timer feeds
 * display vsync times into native for non-audio players.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.PlayerConfig;
import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.feature.AudioFrame;
import com.hpplay.sdk.sink.feature.VideoFrame;
import com.hpplay.sdk.sink.loader.NativeLibLoader;
import com.hpplay.sdk.sink.middleware.FrameDispatcher;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.math.BigDecimal;
import java.nio.ByteBuffer;

/**
 * Java side of one native player instance; mNativeCtx is the link to it, and most native methods
 * take that handle as their first argument.
 */
public class MirrorPlayer implements ILelinkPlayer, VsyncCallback {

    /**
     * Player type codes; the constructor checks the selector's result against DECODE_SOFTDECODE
     * and MIRROR_AUDIO, and substitutes MEDIACODEC when soft decoding is disabled.
     */
    public static final int MIRROR_PLAYER_HISI_AUDIO = 56;
    public static final int HISI_USER_HISI = 55;
    public static final int HISI_USER_HPPLAY = 54;
    public static final int HISI_SYSTEM_3798M = 53;
    public static final int HISI_SYSTEM_19 = 52;
    public static final int HISI_SYSTEM = 51;
    public static final int MIRROR_AUDIO = 35;
    public static final int ALLWINNER_19 = 42;
    public static final int ALLWINNER = 41;
    public static final int DECODE_SOFTDECODE = 34;
    public static final int DECODE_FFMPEG = 33;
    public static final int MEDIACODEC = 31;
    /**
     * Info codes that arrive as arg1 of WHAT_MEDIA_INFO messages and are passed on to the info
     * listener; MEDIA_INFO_LAG is the only one this class inspects, to throttle its logging.
     */
    public static final int MEDIA_INFO_CODEC_TRY_RECREATE = 30;                  // 镜像切换硬解recreate
    public static final int MEDIA_INFO_SOFT_DECODE = 900;                        // 软解提示
    public static final int MEDIA_INFO_DECODE_FAILED = 400;                      // 软硬获取帧失败
    public static final int MEDIA_INFO_CODEC_CREATE_FAILED = 21;
    public static final int MEDIA_INFO_FIRST_DECODE = 11;
    public static final int MEDIA_INFO_LAG = 700;
    public static final int MEDIA_INFO_BLACK_FRAME = 20002;
    public static final int MEDIA_INFO_HISI_SURFACE = 20001;
    /**
     * Error codes that arrive as arg1 of WHAT_MEDIA_ERROR messages; processMessage stores the code
     * in mError, and release checks it only against ERROR_FRAME_ACQUIRE_FAILED.
     */
    public static final int ERROR_DATE_RECEIVE_TIMEOUT = 301;                    // protocol层接收数据超时
    public static final int ERROR_SOFT_DECODER_FAILED = 101;                     // 软解失败
    public static final int ERROR_ALLWINNER_SPS_FAILED = 82;                     // 全志sps pps数据大小异常
    public static final int ERROR_ALLWINNERLIB_LOAD_FAILED = 81;                 // 全志加载native so失败
    public static final int ERROR_HISI_PLAY_FAILED = 63;                         // 海思播放失败
    public static final int ERROR_HISI_SPS_FAILED = 62;                          // 海思sps pps数据大小异常
    public static final int ERROR_HISILIB_LOAD_FAILED = 61;                      // 海思加载native so失败
    public static final int ERROR_AUDIOTRACK_BUFFER_FAILED = 44;                 // audioTrack getMinBufferSize failed
    public static final int ERROR_AUDIOTRACK_PLAY_FAILED = 43;                   // audioTrack play failed
    public static final int ERROR_AUDIOTRACK_CREATE_FAILED = 42;                 // AudioTrack create failed
    public static final int ERROR_AUDIOTRACK_ENV_FAILED = 41;                    // Environment failed
    public static final int ERROR_FRAME_ACQUIRE_FAILED = 29;                     // OutputBuffer acquire failed
    public static final int ERROR_CODEC_OUTPUT_FAILED = 28;                      // getOutputBuffer error
    public static final int ERROR_CODEC_INPUT_FAILED = 27;                       // getInputBuffer error
    public static final int ERROR_CODEC_FIRSTOPT_FAILED = 26;                    // firstOpt error
    public static final int ERROR_CODEC_START_FAILED = 25;                       // media_codec start failed
    public static final int ERROR_CODEC_CONFIGURE_FAILED = 24;                   // media_codec configure failed
    public static final int ERROR_CODEC_SOFT_GOOGLE = 23;
    public static final int ERROR_CODEC_FORMAT_FAILED = 22;
    public static final int ERROR_CODEC_CREATE_FAILED = 21;

    /**
     * Delay selectors for getDelay, which passes them to native unchanged.
     */
    public static final int DELAY_DECODE = 1;
    public static final int DELAY_ENCODE = 2;
    public static final int DELAY_TRANS = 3;
    public static final int DELAY_NET = 0;

    /**
     * Full-scale level for _setVolume; setVolume scales a float volume by this same factor.
     */
    public static final int MAX_MIRROR_VOLUME = 65536;                                                              // 0x10000

    // just raw data,no need decode
    public static final int MIRROR_FRAME_H264_AND_AAC = 3;

    // h264 need decode ,aac no need decode
    public static final int MIRROR_FRAME_YUV_AND_AAC = 4;

    public static final int MIRROR_FRAME_ONLY_AAC = 5;

    // just raw data,no need decode and render
    public static final int MIRROR_FRAME_H264_AND_PCM_WITHOUT_RENDER = 1;

    public static final int MIRROR_FRAME_YUV_AND_PCM = 2;

    /**
     * Frame handling modes; the constructor writes SinkUtils.getFrameHandleType() into
     * info.frameHandleType, and onAudioFrameFromNative tags audio as type 2001 for modes 3, 4 and
     * 5 and as 2000 for any other mode.
     */
    public static final int MIRROR_FRAME_DEFAULT = 0;
    public static final int MIRROR_FRAME_H264_AND_PCM_WITH_RENDER = 6;

    /**
     * Message codes shared with native: native sends them as the what value of onNotifyFromNative,
     * and processMessage switches on them.
     */
    private static final int WHAT_MEDIA_PREPARED = 1;
    private static final int WHAT_MEDIA_SET_VIDEO_SIZE = 2;
    private static final int WHAT_MEDIA_ERROR = 100;
    private static final int WHAT_MEDIA_INFO = 200;
    private static final int WHAT_MEDIA_MOUSE = 300;
    private static final int WHAT_MEDIA_MOUSE_HIDE = 301;
    private static final String TAG = "MirrorPlayer";
    public static final int MEDIA_DECODE_LAG = 800;
    public static final int MEDIA_VIDEO_BLOCK_TIME = 500;
    protected Context mContext;
    /**
     * Play state: 0 created, 1 preparing, 2 prepared, 3 started, 4 paused, 6 stopped, -1 error;
     * isPlaying checks for 3 and the frame callbacks drop frames at 6.
     */
    protected int mPlayState;
    protected IPlayer.OnPreparedListener mOnPreparedListener;
    protected IPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    protected IPlayer.OnErrorListener mOnErrorListener;
    protected IPlayer.OnInfoListener mOnInfoListener;
    protected IPlayer.OnCompletionListener mOnCompletionListener;
    private Session mSession;
    private OutParameters mPlayInfo;
    private boolean mIsMute;
    private VideoVsyncTimer mVideoVsyncTimer;
    /**
     * Handle returned by _create; it is 0 before creation and is reset to 0 by stop, after which
     * native calls receive 0.
     */
    private long mNativeCtx;
    /**
     * Last error code delivered through WHAT_MEDIA_ERROR, read by release.
     */
    private int mError;
    /**
     * Posts native notifications to the main thread; release sets it to null, and
     * onNotifyFromNative then drops notifications.
     */
    private LBHandler mHandler;
    /**
     * Time of the last throttled notification log, used for the 10000 ms interval in
     * onNotifyFromNative.
     */
    private long mLastPrintTime;
    /**
     * Time of the last setFrameData log, used for its 20000 ms throttle.
     */
    private Long mVideoCallbackTime; //日志上报用到

    /**
     * Sets field defaults only: no native context is created and mContext, mPlayInfo and mHandler
     * stay null, so onNotifyFromNative drops every notification for such an instance.
     */
    protected MirrorPlayer() {
        mVideoCallbackTime = 0L;
        mPlayState = 0;
        mSession = Session.getInstance();
        mIsMute = false;
        mVideoVsyncTimer = null;
        mNativeCtx = 0;
        mError = 0;
        mLastPrintTime = 0;
    }

    public MirrorPlayer(Context context, OutParameters info) {
        mVideoCallbackTime = 0L;
        mPlayState = 0;
        mSession = Session.getInstance();
        mIsMute = false;
        mVideoVsyncTimer = null;
        mNativeCtx = 0;
        mError = 0;
        mLastPrintTime = 0;

        SinkLog.i(TAG, "MirrorPlayer will create,sessionID: " + info.sessionID);
        mContext = context;
        mPlayInfo = info;
        mPlayState = 0;
        // Bound to the main looper, so messages posted from onNotifyFromNative are handled on the
        // main thread, whatever thread native calls from.
        mHandler = new LBHandler(Looper.getMainLooper(), TAG, new MirrorMessageCallback(this));
        // Positional arguments for native _create; native reads each value by its index, so every
        // entry must stay in its slot, and the size must match the 24 slots filled below.
        Object[] createArgs = new Object[24];
        int playerType = PlayerTypeSelector.getPlayerType(context, info);
        createArgs[0] = playerType;
        createArgs[1] = Build.VERSION.SDK_INT;
        createArgs[2] = mSession.getAVCName();
        // a cloud mirror session may arrive without a session id
        if (TextUtils.isEmpty(info.sessionID) && 103 == info.protocol) {
            CloudMirrorEntrance entrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
            if (null != entrance) {
                info.sessionID = entrance.getSession();
            }
        }
        // Read after the cloud fallback above, so a session id fetched from the entrance reaches
        // native; it can still be empty if no entrance is available.
        createArgs[3] = info.sessionID;
        int compatibleMirrorType = -1;
        // Plugin 1 on protocol 103 forces low-latency type 2; any other session takes the type
        // from the cloud config.
        if (103 == info.protocol && info.plugin == 1) {
            compatibleMirrorType = 2;
        } else {
            compatibleMirrorType = Feature.getMirrorLowlatencyType(context, PlayerConfig.getInstance().getCloudConfig());
        }
        // low latency type
        createArgs[4] = compatibleMirrorType;
        // Boolean features are passed as 1 or 0 ints.
        createArgs[5] = Feature.isMirrorReconfigure(context, PlayerConfig.getInstance().getCloudConfig()) ? 1 : 0;
        createArgs[6] = Feature.isDropMirrorFrame(PlayerConfig.getInstance().getCloudConfig()) ? 1 : 0;
        createArgs[7] = Feature.isFlushMediaCodecCache(PlayerConfig.getInstance().getCloudConfig()) ? 1 : 0;
        createArgs[8] = Feature.getPTSUnit(info, PlayerConfig.getInstance().getCloudConfig());
        createArgs[9] = Feature.isPpsspsAsFrame(info, PlayerConfig.getInstance().getCloudConfig());
        createArgs[10] = Feature.getFirstFrameOptimizeType(mContext, PlayerConfig.getInstance().getCloudConfig());
        createArgs[11] = info.protocol;
        // Also stored back into info, because onAudioFrameFromNative later reads
        // info.frameHandleType to choose the audio frame type.
        info.frameHandleType = SinkUtils.getFrameHandleType();
        createArgs[12] = info.frameHandleType;
        // native library path, empty when none is used
        createArgs[13] = "";
        // When soft decoding is disabled but was selected, only slot 0 changes to MEDIACODEC and
        // slot 13 keeps its empty string; the local playerType keeps its old value, and that old
        // value is what the MIRROR_AUDIO check below uses.
        if (Feature.disableSoftDecode() && playerType == DECODE_SOFTDECODE) {
            createArgs[0] = MEDIACODEC;
        } else if (NativeLibLoader.isAvailable(mContext)) {
            createArgs[13] = NativeLibLoader.getLibraryPath(mContext);
        }
        createArgs[14] = Feature.getlagCheck(PlayerConfig.getInstance().getCloudConfig()) ? 1 : 0;
        createArgs[15] = PreferenceStore.getPreferAudioBuffersize();
        createArgs[16] = PreferenceStore.getPreferAudioTimeout();
        createArgs[17] = PreferenceStore.getPreferAudioDropframe();
        createArgs[18] = Feature.getMirrorFluencyType(PlayerConfig.getInstance().getCloudConfig());
        createArgs[19] = Feature.getMirrorSmoothMode(PlayerConfig.getInstance().getCloudConfig());
        createArgs[20] = Feature.isSetFrameRate(PlayerConfig.getInstance().getCloudConfig()) ? 1 : 0;
        createArgs[21] = Feature.isMemc(PlayerConfig.getInstance().getCloudConfig()) ? 1 : 0;
        createArgs[22] = info.audioSampleRate;
        // Passes the current screen orientation only when the stored preference is 1 and the mime
        // type is not 101; in every other case native gets -1.
        createArgs[23] = Preference.getInstance().getInt("set_activity_orienttation", 0)
                == 1 && info.mimeType != 101 ? DeviceUtils.getScreenOrientation(context) : -1;
        // Must come before _startProtocol, which takes the handle this call returns.
        mNativeCtx = _create(createArgs);
        // Audio-only players get no vsync timer, so mVideoVsyncTimer stays null; start, stop and
        // release check for that.
        if (MIRROR_AUDIO != playerType) {
            mVideoVsyncTimer = new VideoVsyncTimer(context.getApplicationContext());
            mVideoVsyncTimer.setVsyncCallback(this);
        }
        this._startProtocol(mNativeCtx, mPlayInfo.protocol);
    }

    private native long _create(Object[] args);

    /**
     * Forwards a frame pushed from the Java side to native under the current session id. The log
     * line is written at most once per 20000 ms, so with frames every 16 ms roughly one call in
     * 1250 logs.
     */
    public void setFrameData(int type, ByteBuffer data, int size, long pts) {
        setFrameData(mPlayInfo.sessionID, type, data, size, pts);
        if (System.currentTimeMillis() - mVideoCallbackTime > 20000) {
            SinkLog.i(TAG, "setFrameData to base player type:" + type);
            mVideoCallbackTime = System.currentTimeMillis();
        }
    }

    private void setFrameData(String sessionID, int mirrorPlayerType, ByteBuffer data, int size, long pts) {
        _setFrameData(sessionID, mirrorPlayerType, data, size, pts);
    }

    private native void _setFrameData(String sessionID, int mirrorPlayerType, ByteBuffer data, int size, long pts);

    /**
     * Only logs; native resources are released through stop, not here.
     */
    @Override
    protected void finalize() {
        SinkLog.i(TAG, "finalize");
        try {
            super.finalize();
        } catch (Throwable throwable) {
            SinkLog.w(TAG, throwable);
        }
    }

    /**
     * For native player to call when there is something.
     */
    public void onNotifyFromNative(int what, int arg1, int arg2) {
        // Read once into a local so that release setting mHandler to null between the check and
        // the send cannot cause a NullPointerException.
        LBHandler handler = mHandler;
        if (null == handler) {
            SinkLog.i(TAG, "onNotifyFromNative,value is invalid");
        } else {
            // Lag info and mouse-hide notices arrive often, so they are logged at most once per
            // 10000 ms while other codes are logged every time; every notification is still
            // posted.
            if ((what == WHAT_MEDIA_INFO && arg1 == MEDIA_INFO_LAG) || (what == WHAT_MEDIA_MOUSE_HIDE)) {
                if (System.currentTimeMillis() - mLastPrintTime > 10000) {
                    mLastPrintTime = System.currentTimeMillis();
                    SinkLog.i(TAG, "notify: what: " + what + " arg1: " + arg1 + " arg2: " + arg2);
                }
            } else {
                SinkLog.i(TAG, "notify: what: " + what + " arg1: " + arg1 + " arg2: " + arg2);
            }
            Message msg = handler.obtainMessage();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            handler.sendMessage(msg);
        }
    }

    /**
     * Only WHAT_MEDIA_MOUSE moves the cursor; any exception from the UI session, such as a null
     * business entity, is logged and the update dropped.
     */
    public void onNotifyMouseFromNative(int what, int mouseX, int mouseY, int hotX, int hotY) {
        if (what == WHAT_MEDIA_MOUSE) {
            try {
                UISession.getInstance().getBusinessEntity().setMouseViewPosition(mouseX, mouseY, hotX, hotY);
            } catch (Exception e) {
                SinkLog.i(TAG, "update mouse position failed");
            }
        }
    }

    /**
     * Images with a size of 0 or less are ignored.
     */
    public void onMouseImageFromNative(byte[] bitmap, int size, int width, int height) {
        if (size > 0) {
            try {
                UISession.getInstance().getBusinessEntity().setMouseImage(width, height, bitmap, size);
            } catch (Exception e) {
                SinkLog.i(TAG, "update mouse image failed ");
                e.printStackTrace();
            }
        }
    }

    public void onAudioFrameFromNative(byte[] data, int size, long pts) {
        // Frames are dropped when no frame callback is registered, after stop (state 6), or when
        // there is no play info.
        if (mSession.mFrameCallback == null || mPlayState == 6 || mPlayInfo == null) {
            SinkLog.w(TAG, "onAudioFrameFromNative something wrong! info: cb: " + mSession.mFrameCallback + " out:" + System.identityHashCode(mPlayInfo) + " info: " + mPlayInfo + " state: " + mPlayState);
            return;
        }
        AudioFrame audioFrame = new AudioFrame();
        audioFrame.audioData = data;
        audioFrame.length = size;
        audioFrame.pts = pts;
        // For example, frameHandleType 4 tags the frame 2001 and frameHandleType 2 tags it 2000.
        if (mPlayInfo.frameHandleType == 3
                || mPlayInfo.frameHandleType == 4
                || mPlayInfo.frameHandleType == 5) {
            audioFrame.type = 2001;
        } else {
            audioFrame.type = 2000;
        }
        FrameDispatcher.getInstance().onDecodedAudioFrame(mPlayInfo.getKey(), audioFrame);
    }

    /**
     * Uses the same drop conditions as the audio path, but drops silently; the size is logged for
     * every frame.
     */
    public void onVideoFrameFromNative(byte[] data, int size, long pts, int width, int height) {
        SinkLog.i(TAG, "onVideoFrameFromNative " + size);
        if (mSession.mFrameCallback != null && mPlayState != 6 && mPlayInfo != null) {
            VideoFrame.RawData rawData = new VideoFrame.RawData();
            rawData.data = data;
            rawData.length = size;
            rawData.width = width;
            rawData.height = height;
            rawData.pts = pts;
            VideoFrame videoFrame = new VideoFrame();
            videoFrame.rawData = rawData;
            videoFrame.type = 1000;
            FrameDispatcher.getInstance().onDecodedVideoFrame(mPlayInfo.getKey(), videoFrame);
        }
    }

    @Override
    public void setDataSource(OutParameters info) {
        SinkLog.i(TAG, "setDataSource");
        this.mPlayInfo = info;
    }

    @Override
    public void prepareAsync() {
        mPlayState = 1;
        this._prepare(this.mNativeCtx);
    }

    @Override
    public boolean start() {
        SinkLog.i(TAG, "start : " + mPlayInfo);
        mPlayState = 3;
        this._start(this.mNativeCtx);
        if (null != mVideoVsyncTimer) {
            mVideoVsyncTimer.start();
        }
        BusinessEntity business = UISession.getInstance().getBusinessEntity();
        if (business != null && business.isAgreementShow()) {
            SinkLog.i(TAG, "mute");
            mIsMute = true;
            this._mute(this.mNativeCtx, mIsMute);
        } else {
            if (mIsMute) {
                SinkLog.i(TAG, "close mute");
                mIsMute = false;
                this._mute(this.mNativeCtx, mIsMute);
            }
        }
        return true;
    }

    /**
     * Starts the native protocol again on the current handle; the constructor has already started
     * it once with the protocol from the play info.
     */
    public boolean startProtocol(int protocol) {
        this._startProtocol(mNativeCtx, protocol);
        return true;
    }

    @Override
    public boolean stop() {
        SinkLog.i(TAG, "stop");

        if (null != mVideoVsyncTimer) {
            mVideoVsyncTimer.stop();
        }
        mPlayState = 6;
        this._stop(this.mNativeCtx);
        mNativeCtx = 0;
        return true;
    }

    @Override
    public void onVsyncMsg(long vsyncNanoTime) {
        this._setVsyncTime(mNativeCtx, vsyncNanoTime);
    }

    @Override
    public boolean isPlaying() {
        // True only in state 3; a paused player (state 4) is not playing.
        return mPlayState == 3;
    }

    @Override
    public int getVideoHeight() {
        return _getVideoHeight(this.mNativeCtx);
    }

    @Override
    public int getVideoWidth() {
        return _getVideoWidth(this.mNativeCtx);
    }

    public int getKeyFrame() {
        return _getKeyFrame(this.mNativeCtx);
    }

    /**
     * Returns the array built by native; its layout is defined on the native side.
     */
    public long[] getFps() {
        return _getFps(this.mNativeCtx);
    }

    public int getDelay(int delayType) {
        return _getDelay(this.mNativeCtx, delayType);
    }

    @Override
    public int getAudioSessionId() {
        return _getAudioSessionId(this.mNativeCtx);
    }

    public void resetMediaCodec() {
        this._resetMediaCodec(this.mNativeCtx);
    }

    /**
     * Mirroring has no selectable tracks, so this always returns -1.
     */
    @Override
    public int getSelectedTrack(int trackType) {
        return -1;
    }

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        this.mOnPreparedListener = listener;
    }

    @Override
    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        this.mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        this.mOnInfoListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(IPlayer.OnVideoSizeChangedListener listener) {
        this.mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        this.mOnCompletionListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener) {
    }

    @Override
    public void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener listener) {
    }

    /**
     * Handles posted native messages: PREPARED sets state 2, ERROR sets state -1 and records arg1
     * in mError, INFO and SET_VIDEO_SIZE pass arg1 and arg2 to their listeners, MOUSE_HIDE hides
     * the cursor. WHAT_MEDIA_MOUSE has no case here and would reach the warning; mouse moves come
     * through onNotifyMouseFromNative instead.
     */
    final void processMessage(Message msg) {
        switch (msg.what) {
            case WHAT_MEDIA_PREPARED:
                mPlayState = 2;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(this);
                }
                break;
            case WHAT_MEDIA_ERROR:
                mPlayState = -1;
                mError = msg.arg1;
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, msg.arg1, msg.arg2);
                }
                break;
            case WHAT_MEDIA_INFO:
                if (null != mOnInfoListener) {
                    mOnInfoListener.onInfo(this, msg.arg1, msg.arg2);
                }
                break;
            case WHAT_MEDIA_SET_VIDEO_SIZE:
                if (mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(this, msg.arg1, msg.arg2);
                }
                break;
            case WHAT_MEDIA_MOUSE_HIDE:
                try {
                    UISession.getInstance().getBusinessEntity().setMouseHide();
                } catch (Exception e) {
                    SinkLog.i(TAG, "update mouse position failed");
                }
                break;
            default:
                SinkLog.w(TAG, "Warning: wrong info from bridge!");
        }
    }

    /**
     * A live mirror has no timeline: position, duration and the pause and seek capabilities report
     * 0 or false, and seekTo does nothing.
     */
    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean canSeek() {
        return false;
    }

    @Override
    public boolean pause() {
        SinkLog.i(TAG, "pause");
        mIsMute = true;
        this._mute(this.mNativeCtx, mIsMute);
        if (Feature.getConferenceType() != 0 || Feature.isCEOHuaweiMaxHub()) {
            this._pause(this.mNativeCtx);
        }
        mPlayState = 4;
        return true;
    }

    @Override
    public void seekTo(int msec) {
    }

    /**
     * Native bridge methods; each one taking a context expects the handle from _create.
     */
    private native void _stop(long context);

    private native void _start(long context);

    private native void _startProtocol(long context, int protocol);

    private native void _prepare(long context);

    private native int _pause(long context);

    private native int _setVolume(long context, int volume);

    private native void _setSurface(long context, Surface surface);

    private native int _getVideoWidth(long context);

    private native int _getVideoHeight(long context);

    private native int _getAudioSessionId(long context);

    private native int _resetMediaCodec(long context);

    private native int _getKeyFrame(long context);

    private native long[] _getFps(long context);

    private native int _getDelay(long context, int delayType);

    private native void _mute(long context, boolean mute);

    private native void _setVsyncTime(long context, long time);

    /**
     * Takes a mime type instead of a handle; release passes out.mimeType.
     */
    private native int _clearFrameStore(int type);

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        SinkLog.w(TAG, "setVolume leftVolume=" + leftVolume + " rightVolume=" + rightVolume);

        // Both channels at 0 mean mute. Any other value unmutes and sends the level to native;
        // full volume on both channels sends MAX_MIRROR_VOLUME.
        if (Utils.compareTo(0, leftVolume) == 0 && Utils.compareTo(0, rightVolume) == 0) {
            SinkLog.i(TAG, "mute");
            mIsMute = true;
            this._mute(this.mNativeCtx, mIsMute);
        } else {
            mIsMute = false;
            this._mute(this.mNativeCtx, mIsMute);
            if (Utils.compareTo(1, leftVolume) != 0 || Utils.compareTo(1, rightVolume) != 0) {
                // Only leftVolume is used. For example, 0.5 gives 0.5 × 65536 = 32768, and
                // intValue truncates any fraction; with left 0 and right 0.5 the player is unmuted
                // but gets volume 0.
                int volume = BigDecimal.valueOf(leftVolume)
                        .multiply(BigDecimal.valueOf(65536)).intValue();
                SinkLog.w(TAG, "setVolume leftVolume volume=" + volume);

                _setVolume(mNativeCtx, volume);
            } else {
                _setVolume(mNativeCtx, MAX_MIRROR_VOLUME);
            }
        }
    }

    @Override
    public void updateVolume() {

    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public Object getTrackInfo() {
        return null;
    }

    @Override
    public void selectTrack(int index) {
    }

    @Override
    public boolean isLooping() {
        return false;
    }

    @Override
    public void setLooping(boolean looping) {

    }

    @Override
    public boolean setSpeed(float speed) {
        return false;
    }

    @Override
    public float getSpeed() {
        return 0;
    }

    @Override
    public void release() {
        SinkLog.i(TAG, "release");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        OutParameters out = mPlayInfo;
        // The frame store is cleared only after a frame-acquire error, keyed by the play info's
        // mime type.
        if (mError == MirrorPlayer.ERROR_FRAME_ACQUIRE_FAILED) {
            this._clearFrameStore(out.mimeType);
        }
        // drop the timer's reference back to this player
        if (mVideoVsyncTimer != null) {
            mVideoVsyncTimer.setVsyncCallback(null);
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        SinkLog.i(TAG, "setDisplay");
        _setSurface(this.mNativeCtx, sh.getSurface());
    }

    @Override
    public void setSurface(Surface surface) {
        SinkLog.i(TAG, "setSurface");
        _setSurface(this.mNativeCtx, surface);
    }

    public OutParameters getPlayInfo() {
        return mPlayInfo;
    }
}
