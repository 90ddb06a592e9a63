/*
 * Wraps a native mirroring player behind the ILelinkPlayer interface. The constructor packs 22
 * configuration values into an Object array, and `_create` turns them into a native handle,
 * `mNativeCtx`, which is passed to every handle-based native call. It then starts the session's
 * protocol. The native side calls back in four ways: `onNotifyFromNative` posts events to a
 * main-looper Handler, and `processMessage` dispatches them to listeners and updates `mPlayState`;
 * mouse callbacks go straight to the current BusinessEntity; decoded audio and video arrive as
 * byte arrays and are wrapped and handed to FrameDispatcher. The expected order is construct,
 * prepareAsync, start, then stop, which zeroes the handle, then release, which drops the handler.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.ffmpeg.FfmpegChecker;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.config.PlayerConfigControl;
import com.hpplay.sdk.sink.feature.AudioFrame;
import com.hpplay.sdk.sink.feature.VideoFrame;
import com.hpplay.sdk.sink.middleware.FrameDispatcher;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.SinkUtils2;

import java.math.BigDecimal;

/**
 * Also receives vsync ticks from a VideoVsyncTimer, which `onVsyncMsg` forwards to native with the
 * current handle.
 */
public class MirrorPlayer implements ILelinkPlayer, VsyncListener {
    private static final String TAG = "MirrorPlayer";

    /**
     * Values of `Message.what` posted by `onNotifyFromNative` and matched in `processMessage`; 300
     * and 301 are also the first argument of `onNotifyMouseFromNative`.
     */
    private static final int WHAT_MEDIA_PREPARED = 1;
    private static final int WHAT_MEDIA_SET_VIDEO_SIZE = 2;
    private static final int WHAT_MEDIA_ERROR = 100;
    private static final int WHAT_MEDIA_INFO = 200;
    private static final int WHAT_MEDIA_MOUSE = 300;
    // update mouse position
    private static final int WHAT_MEDIA_MOUSE_HIDE = 301;
    // hide mouse

    public static final int MIRROR_AUDIO = 35; // audio only

    /**
     * Public info and error codes; within this class only the value 29
     * (ERROR_FRAME_ACQUIRE_FAILED) is checked, as a literal in release.
     */
    public static final int MEDIA_INFO_FIRST_DECODE = 11;
    public static final int MEDIA_INFO_CODEC_CREATE_FAILED = 21;

    public static final int MEDIA_INFO_DECODE_FAILED = 400; // The video decode fail.
    public static final int MEDIA_INFO_LAG = 700; // the video is lagging
    public static final int MEDIA_DECODE_LAG = 800; // the video is too lagging to watch.
    public static final int MEDIA_INFO_SOFT_DECODE = 900;
    public static final int MEDIA_INFO_HISI_SURFACE = 20001;

    /**
     * Frame handle types; onAudioFrameFromNative treats 3, 4 and 5 as AAC and every other value as
     * non-AAC.
     */
    public static final int MIRROR_FRAME_DEFAULT = 0;// 消息体类型为默认类型
    public static final int MIRROR_FRAME_H264_AND_PCM_WITHOUT_RENDER = 1;// 消息体类型为h264 裸流和pcm数据 不用播放模块进行渲染
    public static final int MIRROR_FRAME_YUV_AND_PCM = 2;
    public static final int MIRROR_FRAME_H264_AND_AAC = 3;// 消息体类型为h264 裸流和AAC数据
    public static final int MIRROR_FRAME_YUV_AND_AAC = 4;
    public static final int MIRROR_FRAME_ONLY_AAC = 5;
    public static final int MIRROR_FRAME_H264_AND_PCM_WITH_RENDER = 6;// 消息体类型为h264 裸流和pcm数据 需要播放模块进行渲染

    /**
     * Player type identifiers; the constructor compares the selected type only against
     * MIRROR_AUDIO (35) to decide whether a vsync timer is needed.
     */
    public static final int DECODE_FFMPEG = 33;
    public static final int DECODE_SOFTDECODE = 34;
    public static final int MEDIACODEC = 31;
    public static final int ALLWINNER = 41;
    public static final int ALLWINNER_19 = 42;
    public static final int HISI_SYSTEM = 51;
    public static final int HISI_SYSTEM_19 = 52;
    public static final int HISI_SYSTEM_3798M = 53;
    public static final int HISI_USER_HPPLAY = 54;
    public static final int HISI_USER_HISI = 55;

    public static final int MIRROR_PLAYER_HISI_AUDIO = 56;

    public static final int ERROR_CODEC_CREATE_FAILED = 21;
    public static final int ERROR_CODEC_FORMAT_FAILED = 22;
    public static final int ERROR_CODEC_SOFT_GOOGLE = 23;
    public static final int ERROR_CODEC_CONFIGURE_FAILED = 24;
    public static final int ERROR_CODEC_START_FAILED = 25;
    public static final int ERROR_CODEC_FIRSTOPT_FAILED = 26;
    public static final int ERROR_CODEC_INPUT_FAILED = 27;
    public static final int ERROR_CODEC_OUTPUT_FAILED = 28;
    public static final int ERROR_FRAME_ACQUIRE_FAILED = 29;
    public static final int ERROR_AUDIOTRACK_ENV_FAILED = 41;
    public static final int ERROR_AUDIOTRACK_CREATE_FAILED = 42;
    public static final int ERROR_AUDIOTRACK_PLAY_FAILED = 43;
    public static final int ERROR_AUDIOTRACK_BUFFER_FAILED = 44;
    public static final int ERROR_HISILIB_LOAD_FAILED = 61;
    public static final int ERROR_HISI_SPS_FAILED = 62;
    public static final int ERROR_HISI_PLAY_FAILED = 63;
    public static final int ERROR_ALLWINNERLIB_LOAD_FAILED = 81;
    public static final int ERROR_ALLWINNER_SPS_FAILED = 82;

    protected Context mContext;
    /**
     * Play state: 0 created, 1 preparing, 2 prepared, 3 playing, 4 paused, 6 stopped, -1 error;
     * frame callbacks are dropped in state 6.
     */
    protected int mPlayState = 0;

    /**
     * Set to null by release, after which onNotifyFromNative discards every notification.
     */
    private Handler mHandler;
    private SessionManager mSession = SessionManager.getInstance();
    /**
     * Full-scale value that setVolume multiplies the left volume by.
     */
    public static final int MAX_MIRROR_VOLUME = 65536; // 系统最大音量设置

    protected IPlayer.OnPreparedListener mOnPreparedListener;
    protected IPlayer.OnErrorListener mOnErrorListener;
    protected IPlayer.OnInfoListener mOnInfoListener;
    protected IPlayer.OnCompletionListener mOnCompletionListener;
    protected IPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    /**
     * Mirrors the mute flag last sent to native, so start only sends an unmute when a mute was
     * actually sent earlier.
     */
    private boolean mIsMute = false;

    /**
     * Stays null for audio-only mirroring, so every use checks for null.
     */
    private VideoVsyncTimer mVideoVsyncTimer = null;
    /**
     * Native handle from `_create`; it is 0 before creation and after stop, and later calls then
     * pass 0 to native.
     */
    private long mNativeCtx = 0;
    private OutParameters mPlayInfo;

    /**
     * Error code (arg1) from the last WHAT_MEDIA_ERROR; release reads it.
     */
    private int mError = 0;

    /**
     * Modes accepted by getDelay and passed through unchanged to native.
     */
    public static final int DELAY_NET = 0;
    public static final int DELAY_DECODE = 1;
    public static final int DELAY_ENCODE = 2;
    public static final int DELAY_TRANS = 3;

    /**
     * Leaves the handler, play info and native handle unset, so onNotifyFromNative returns early
     * and calls that read mPlayInfo cannot run until it is assigned.
     */
    protected MirrorPlayer() {
        mPlayState = 0;
    }

    public MirrorPlayer(Context context, OutParameters info) {
        SinkLog.i(TAG, "MirrorPlayer will create");
        mContext = context;
        mPlayInfo = info;
        mPlayState = 0;
        // Uses the main looper so listener callbacks run on the main thread, whichever native
        // thread raised the event.
        mHandler = new Handler(Looper.getMainLooper(), new PlayerMessageCallback(this));
        // The slot positions form the contract with `_create`; inserting or reordering a slot
        // means changing the native reader too.
        Object[] paramObjs = new Object[22];
        int type = PlayerSelector.getPlayerType(context, info);
        paramObjs[0] = type;
        paramObjs[1] = Build.VERSION.SDK_INT;
        paramObjs[2] = mSession.getLocalIp();
        paramObjs[3] = info.sessionID;
        paramObjs[4] = Feature.getMirrorLowlatencyType(context);
        paramObjs[5] = Feature.isMirrorReconfigure(context, PlayerConfigControl.getInstance().getConfig()) ? 1 : 0;
        paramObjs[6] = Feature.isDropMirrorFrame(PlayerConfigControl.getInstance().getConfig()) ? 1 : 0;
        paramObjs[7] = Feature.isMirrorFrameCheckEnabled(PlayerConfigControl.getInstance().getConfig()) ? 1 : 0;
        paramObjs[8] = Feature.getPlayerUsageType(info, PlayerConfigControl.getInstance().getConfig());
        paramObjs[9] = Feature.getDecoderType(info, PlayerConfigControl.getInstance().getConfig());
        paramObjs[10] = Feature.getFirstFrameOptimizeType(mContext, PlayerConfigControl.getInstance().getConfig());
        paramObjs[11] = info.protocol;
        // The frame handle type is stored back into info because onAudioFrameFromNative later
        // reads it to tag audio frames.
        info.frameHandleType = SinkUtils2.getFrameHandleType();
        paramObjs[12] = info.frameHandleType;
        // Slot 13 holds the FFmpeg info when available, otherwise an empty string.
        if (FfmpegChecker.isFfmpegAvailable(mContext)) {
            paramObjs[13] = FfmpegChecker.getFfmpegInfo(mContext);
        } else {
            paramObjs[13] = "";
        }
        // Slot 14 is inverted: 0 while the preference mode is active, 1 otherwise.
        if (Preference.getInstanceFromApp().isModeActive()) {
            paramObjs[14] = 0;
        } else {
            paramObjs[14] = 1;
        }
        paramObjs[15] = SinkPreferences.getPreferAudioBufferSize();
        paramObjs[16] = SinkPreferences.getPreferAudioTimeout();
        paramObjs[17] = SinkPreferences.getPreferAudioDropFrame();
        paramObjs[18] = Feature.getMirrorFluencyType();
        paramObjs[19] = SinkPreferences.getSmoothMode();
        paramObjs[20] = Feature.isVendorSpecificDevice() ? 1 : 0;
        paramObjs[21] = Feature.isAmlogicT9Series() ? 1 : 0;
        // All native calls made after this point depend on the handle returned here.
        mNativeCtx = _create(paramObjs);
        // 纯音频镜像不需要VSYNC
        if (MIRROR_AUDIO != type) {
            // The timer is built on the application context, so it does not hold the caller's
            // context.
            mVideoVsyncTimer = new VideoVsyncTimer(context.getApplicationContext());
            mVideoVsyncTimer.setVsyncListener(this);
        }
        // The protocol from the play info is started right away; startProtocol can later start a
        // different one on the same handle.
        _startProtocol(mNativeCtx, mPlayInfo.protocol);
    }

    /**
     * Takes the session ID from mPlayInfo, so play info must already be set.
     */
    public void setFrameData(int type, byte[] data, int length, long pts) {
        setFrameData(mPlayInfo.sessionID, type, data, length, pts);
    }

    /**
     * 向native层写入一帧数据
     *
     * @param outSessionID
     * @param dataType     注册数据的类型，见{@link MirrorPlayer}.frame type
     * @param frameData    帧的所有数据
     * @param length       帧的数据的长度(以字节为单位)
     * @param pts          时间戳
     * @hide
     */
    private void setFrameData(String outSessionID, int dataType, byte[] frameData, int length, long pts) {
        // Unlike most native calls this passes no handle; native code is addressed by the session
        // ID string instead.
        _setFrameData(outSessionID, dataType, frameData, length, pts);
    }

    /**
     * @hide
     */
    @Override
    protected void finalize() {
        // Only logs and chains to Object.finalize; it neither reads nor clears mNativeCtx.
        SinkLog.i(TAG, "finalize");
        try {
            super.finalize();
        } catch (Throwable throwable) {
            SinkLog.w(TAG, throwable);
        }
    }

    /**
     * 由native层调用，外部调用无效
     *
     * @param what Message的what
     * @param arg1 Message的arg1
     * @param arg2 Message的arg2
     * @hide
     */
    public void onNotifyFromNative(final int what, final int arg1, final int arg2) {
        if (mHandler == null) {
            SinkLog.i(TAG, "onNotifyFromNative,value is invalid");
            return;
        }
        SinkLog.i(TAG, "notify: what: " + what + " arg1: " + arg1 + " arg2: " + arg2);
        // The event is queued rather than handled here, so processMessage and the listeners run on
        // the main thread instead of the native caller's thread.
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        mHandler.sendMessage(msg);
    }

    public void onNotifyMouseFromNative(final int data3, int data1, int data2, int mouseWidth, int mouseHeight) {
        // Position updates are applied on the calling thread; the hide code does nothing here,
        // because hiding is done by processMessage when 301 arrives through onNotifyFromNative.
        switch (data3) {
            case WHAT_MEDIA_MOUSE:
                try {
                    // Any exception from this chain, including a null current entity, is logged
                    // and swallowed.
                    BusinessManager.getInstance().getCurrentEntity().setMouseViewPosition(data1, data2, mouseWidth, mouseHeight);
                } catch (Exception e) {
                    SinkLog.i(TAG, "update mouse position failed");
                }
                break;
            case WHAT_MEDIA_MOUSE_HIDE:
                break;
        }
    }


    public void onMouseImageFromNative(byte[] mouseImageData, int mouseDataLength, int maxPixels, int minPixels) {
        try {
            // Images with a length of zero or less are ignored.
            if (mouseDataLength > 0) {
                BusinessManager.getInstance().getCurrentEntity().setMouseImage(maxPixels, minPixels, mouseImageData, mouseDataLength);
            }
        } catch (Exception e) {
            SinkLog.i(TAG, "update mouse image failed ");
            e.printStackTrace();
        }
    }

    /**
     * 给上层传输音频
     *
     * @param audioData 音频数据
     * @param length    帧的数据的长度(以字节为单位)
     * @param pts       时间戳
     * @hide
     */
    public void onAudioFrameFromNative(final byte[] audioData, final int length, final long pts) {
        // Frames are dropped when no frame callback is registered, after stop (state 6), or when
        // there is no play info.
        if (mSession.frameCallback == null || mPlayState == 6 || mPlayInfo == null) {
            SinkLog.w(TAG, "onAudioFrameFromNative something wrong! info: cb: " + mSession.frameCallback + " out:" + System.identityHashCode(mPlayInfo) + " info: " + mPlayInfo + " state: " + mPlayState);
            return;
        }
        AudioFrame frame = new AudioFrame();
        frame.audioData = audioData;
        frame.length = length;
        frame.pts = pts;
        // AAC handle types get frame type 2001 and all others 2000; for example, frameHandleType 1
        // (H264 and PCM) gives 2000 and 5 gives 2001.
        if (mPlayInfo.frameHandleType != MIRROR_FRAME_H264_AND_AAC
                && mPlayInfo.frameHandleType != MIRROR_FRAME_YUV_AND_AAC
                && mPlayInfo.frameHandleType != MIRROR_FRAME_ONLY_AAC) {
            frame.type = 2000;
        } else {
            frame.type = 2001;
        }
        FrameDispatcher.getInstance().onDecodedAudioFrame(mPlayInfo.getKey(), frame);
    }

    /**
     * 给上层传输视频
     *
     * @param videoData 视频数据
     * @param length    帧的数据的长度(以字节为单位)
     * @param pts       时间戳
     * @hide
     */
    public void onVideoFrameFromNative(final byte[] videoData, final int length, final long pts, int width, int height) {
        // Logs every video frame, one log line per decoded frame.
        SinkLog.i(TAG, "onVideoFrameFromNative " + length);
        if (mSession.frameCallback == null || mPlayState == 6 || mPlayInfo == null) {
            return;
        }
        VideoFrame.RawData rawData = new VideoFrame.RawData();
        rawData.data = videoData;
        rawData.length = length;
        rawData.width = width;
        rawData.height = height;
        rawData.pts = pts;
        VideoFrame frame = new VideoFrame();
        frame.rawData = rawData;
        // Video frames are always tagged 1000, whatever the frame handle type.
        frame.type = 1000;
        FrameDispatcher.getInstance().onDecodedVideoFrame(mPlayInfo.getKey(), frame);
    }

    @Override
    public void setDataSource(OutParameters out) {
        SinkLog.i(TAG, "setDataSource");
        // Replaces only the Java-side play info; the native context built from the original info
        // is not updated.
        mPlayInfo = out;
    }

    @Override
    public void prepareAsync() {
        // State 1 lasts until native posts WHAT_MEDIA_PREPARED, which moves it to 2 in
        // processMessage.
        mPlayState = 1;
        _prepare(mNativeCtx);
    }

    @Override
    public boolean start() {
        SinkLog.i(TAG, "start : " + mPlayInfo);
        mPlayState = 3;
        _start(mNativeCtx);
        // Vsync ticks start only after native playback has started.
        if (mVideoVsyncTimer != null) {
            mVideoVsyncTimer.start();
        }
        // If the agreement is showing, playback starts muted; otherwise it unmutes only if a mute
        // was sent before, so no redundant unmute reaches native.
        BusinessEntity current = BusinessManager.getInstance().getCurrentEntity();
        if (current != null && current.isAgreementShow()) {
            SinkLog.i(TAG, "agreementPausePlayer mute");
            mIsMute = true;
            _mute(mNativeCtx, mIsMute);
        } else {
            if (mIsMute) {
                SinkLog.i(TAG, "agreementPausePlayer close mute");
                mIsMute = false;
                _mute(mNativeCtx, mIsMute);
            }
        }
        return true;
    }

    /**
     * Always returns true; native gives no result here.
     */
    public boolean startProtocol(int protocol) {
        _startProtocol(mNativeCtx, protocol);
        return true;
    }

    @Override
    public boolean stop() {
        SinkLog.i(TAG, "stop");
        // The timer is stopped before the handle is zeroed; a second stop would call `_stop` with
        // handle 0.
        if (mVideoVsyncTimer != null) {
            mVideoVsyncTimer.stop();
        }
        mPlayState = 6;
        _stop(mNativeCtx);
        mNativeCtx = 0;
        return true;
    }

    @Override
    public void onVsyncMsg(long currentTimeMillis) {
        _setVsyncTime(mNativeCtx, currentTimeMillis);
    }

    @Override
    public boolean isPlaying() {
        // True only in state 3; prepared (2) and paused (4) both report false.
        return mPlayState == 3;
    }

    @Override
    public int getVideoHeight() {
        return _getVideoHeight(mNativeCtx);
    }

    @Override
    public int getVideoWidth() {
        return _getVideoWidth(mNativeCtx);
    }

    /**
     * Returns the native array unchanged; its layout is defined on the native side.
     */
    public long[] getFps() {
        return _getFps(mNativeCtx);
    }

    public int getDelay(int mode) {
        return _getDelay(mNativeCtx, mode);
    }

    @Override
    public void setSurface(Surface surface) {
        SinkLog.i(TAG, "setSurface");
        _setSurface(mNativeCtx, surface);
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        SinkLog.i(TAG, "setDisplay");
        // surfaceHolder must be non-null, because its Surface is read directly.
        _setSurface(mNativeCtx, surfaceHolder.getSurface());
    }

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(IPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /**
     * Runs on the main thread through the handler and is the only place that sets the prepared (2)
     * and error (-1) states.
     */
    final void processMessage(Message msg) {
        SinkLog.i(TAG, "processMessage: " + msg.what);
        switch (msg.what) {
            case WHAT_MEDIA_PREPARED:
                mPlayState = 2;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(this);
                }
                break;
            case WHAT_MEDIA_SET_VIDEO_SIZE:
                if (mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(this, msg.arg1, msg.arg2);
                }
                break;

            // The error code is kept so that release can clean up the frame store after a
            // frame-acquire failure.
            case WHAT_MEDIA_ERROR:
                mPlayState = -1;
                mError = msg.arg1;
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, msg.arg1, msg.arg2);
                }
                break;

            case WHAT_MEDIA_INFO:
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(this, msg.arg1, msg.arg2);
                }
                break;
            case WHAT_MEDIA_MOUSE_HIDE:
                try {
                    BusinessManager.getInstance().getCurrentEntity().setMouseHide();
                } catch (Exception e) {
                    SinkLog.i(TAG, "update mouse position failed");
                }
                break;
            // This also catches WHAT_MEDIA_MOUSE (300) if it is ever posted here, because mouse
            // moves are meant to go through onNotifyMouseFromNative.
            default:
                SinkLog.w(TAG, "Warning: wrong info from bridge!");
                break;
        }
    }

    @Override
    public boolean pause() {
        SinkLog.i(TAG, "pause");
        // Mutes while the agreement is shown so audio stops even when native pause is skipped;
        // native pause runs only when reverse control is enabled, yet the state becomes 4 in every
        // case.
        BusinessEntity current = BusinessManager.getInstance().getCurrentEntity();
        if (current != null && current.isAgreementShow()) {
            // 暂停画面时操作协议
            SinkLog.i(TAG, "agreementPausePlayer mute");
            mIsMute = true;
            _mute(mNativeCtx, mIsMute);
        }
        if (Feature.isReverseControlEnable() != 0) {
            _pause(mNativeCtx);
        }
        mPlayState = 4;
        return true;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean b) {

    }

    @Override
    public Object getTrackInfo() {
        return null;
    }

    @Override
    public void selectTrack(int i) {

    }

    @Override
    public int getSelectedTrack(int i) {
        return -1;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        SinkLog.w(TAG, "setVolume leftVolume=" + leftVolume + " rightVolume=" + rightVolume);
        // When both channels are zero, volume 0 is sent; otherwise only leftVolume is used, so
        // rightVolume matters only in that all-zero check.
        if (0 == SinkUtils.compareDouble(0, leftVolume) && 0 == SinkUtils.compareDouble(0, rightVolume)) {
            _setVolume(mNativeCtx, 0);
        } else {
            int volume;
            BigDecimal b1 = BigDecimal.valueOf(leftVolume);
            BigDecimal b2 = BigDecimal.valueOf(MAX_MIRROR_VOLUME);
            // Scales to the native range and truncates, for example 0.5 becomes 32768 and 1.0
            // becomes 65536.
            volume = b1.multiply(b2).intValue();
            SinkLog.w(TAG, "setVolume leftVolume volume=" + volume);

            _setVolume(mNativeCtx, volume);
        }
    }

    @Override
    public void updateVolume() {

    }

    @Override
    public boolean isLooping() {
        return false;
    }

    @Override
    public void setLooping(boolean b) {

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
        // Pending notifications are discarded and the handler is dropped, so callbacks that arrive
        // after release are ignored.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // After a frame-acquire failure (29), the native frame store for the play info's mime type
        // is cleared; this needs mPlayInfo to be non-null.
        if (mError == 29) {
            _clearFrameStore(mPlayInfo.mimeType);
        }
        // Only detaches the listener; stopping the timer is left to stop.
        if (mVideoVsyncTimer != null) {
            mVideoVsyncTimer.setVsyncListener(null);
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener) {

    }

    @Override
    public void seekTo(int msec) {

    }

    @Override
    public void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener listener) {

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
    public int getAudioSessionId() {
        return _getAudioSessionId(mNativeCtx);
    }

    public void resetMediaCodec() {
        _resetMediaCodec(mNativeCtx);
    }

    /**
     * Native entry points: except `_setFrameData` and `_clearFrameStore`, each one takes the
     * handle returned by `_create` as its first argument.
     */
    private native long _create(Object[] whatever);

    private native void _startProtocol(long appData, int whatever);

    private native void _start(long appData);

    private native int _pause(long appData);

    private native void _stop(long appData);

    private native void _prepare(long appData);

    private native void _mute(long appData, boolean mute);

    private native void _setSurface(long appData, Surface surface);

    private native int _setVolume(long appData, int volume);

    private native int _getVideoHeight(long appData);

    private native int _getVideoWidth(long appData);

    private native long[] _getFps(long appData);

    private native int _getDelay(long appData, int mode);

    private native int _resetMediaCodec(long appData);

    private native int _getAudioSessionId(long appData);

    private native void _setVsyncTime(long appData, long time);

    private native void _setFrameData(String outSessionID, int dataType, byte[] frameData, int length, long pts);

    private native int _clearFrameStore(int type);

    /**
     * Returns the current play info, which setDataSource may have replaced after construction.
     */
    public OutParameters getPlayInfo() {
        return mPlayInfo;
    }
}
