/*
 * Drives a mirroring player whose work happens in native code, held through the opaque handle
 * mNativeCtx. The constructor packs session, decoder and feature settings into a 25-slot array,
 * creates the native player from it and starts its protocol at once. Incoming media is pushed with
 * setFrameData. Notices arriving in onNotifyFromNative are posted to a main-looper handler, so
 * processMessage updates mPlayState and calls the listeners on the main thread. Decoded audio and
 * video go to FrameDispatcher, and mouse data goes to the UI entry. The expected order is
 * construct, prepareAsync, start, then stop and release.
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
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.feature.AudioFrame;
import com.hpplay.sdk.sink.feature.VideoFrame;
import com.hpplay.sdk.sink.loader.NativeLibLoader;
import com.hpplay.sdk.sink.middleware.FrameDispatcher;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Utils;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;

public class MirrorPlayer implements ILelinkPlayer, VideoVsyncTimer.VsyncListener {
    private static final String TAG = "MirrorPlayer";
    /**
     * Type selectors for getDelay, passed unchanged to _getDelay.
     */
    public static final int DELAY_NET = 0;
    public static final int DELAY_DECODE = 1;
    public static final int DELAY_ENCODE = 2;
    public static final int DELAY_TRANS = 3;

    /**
     * Codes for info, error and player type. Values repeat across groups (21 appears twice, and
     * ALLWINNER shares 41 with ERROR_AUDIOTRACK_ENV_FAILED), so a code only has meaning together
     * with the message that carries it. MEDIACODEC, DECODE_SOFTDECODE and MIRROR_AUDIO are
     * compared with the player type in the constructor.
     */
    public static final int MEDIA_INFO_FIRST_DECODE = 11;
    public static final int MEDIA_INFO_CODEC_CREATE_FAILED = 21;
    public static final int ERROR_CODEC_CREATE_FAILED = 21;
    public static final int ERROR_CODEC_FORMAT_FAILED = 22;
    public static final int ERROR_CODEC_SOFT_GOOGLE = 23;
    public static final int ERROR_CODEC_CONFIGURE_FAILED = 24;
    public static final int ERROR_CODEC_START_FAILED = 25;
    public static final int ERROR_CODEC_FIRSTOPT_FAILED = 26;
    public static final int ERROR_CODEC_INPUT_FAILED = 27;
    public static final int ERROR_CODEC_OUTPUT_FAILED = 28;
    public static final int ERROR_FRAME_ACQUIRE_FAILED = 29;
    public static final int MEDIA_INFO_CODEC_TRY_RECREATE = 30;
    public static final int MEDIACODEC = 31;
    public static final int DECODE_FFMPEG = 33;
    public static final int DECODE_SOFTDECODE = 34;
    public static final int MIRROR_AUDIO = 35;
    public static final int ERROR_SOFT_DECODER_FAILED = 101;

    //mirror audio track about
    public static final int MIRROR_PLAYER_HISI_AUDIO = 56;//海思音频
    public static final int ERROR_AUDIOTRACK_ENV_FAILED = 41;
    public static final int ERROR_AUDIOTRACK_CREATE_FAILED = 42;
    public static final int ERROR_AUDIOTRACK_PLAY_FAILED = 43;
    public static final int ERROR_AUDIOTRACK_BUFFER_FAILED = 44;

    //HISI about
    public static final int HISI_SYSTEM = 51;
    public static final int HISI_SYSTEM_19 = 52;
    public static final int HISI_SYSTEM_3798M = 53;
    public static final int HISI_USER_HPPLAY = 54;
    public static final int HISI_USER_HISI = 55;
    public static final int ERROR_HISILIB_LOAD_FAILED = 61;
    public static final int ERROR_HISI_SPS_FAILED = 62;
    public static final int ERROR_HISI_PLAY_FAILED = 63;
    public static final int ALLWINNER = 41;
    public static final int ALLWINNER_19 = 42;
    public static final int ERROR_ALLWINNERLIB_LOAD_FAILED = 81;
    public static final int ERROR_ALLWINNER_SPS_FAILED = 82;
    public static final int ERROR_DATE_RECEIVE_TIMEOUT = 301;
    public static final int MEDIA_VIDEO_BLOCK_TIME = 500;
    public static final int MEDIA_INFO_LAG = 700;
    public static final int MEDIA_DECODE_LAG = 800;
    public static final int MEDIA_INFO_DECODE_FAILED = 400;
    public static final int MEDIA_INFO_SOFT_DECODE = 900;
    public static final int MEDIA_INFO_HISI_SURFACE = 20001;
    public static final int MEDIA_INFO_BLACK_FRAME = 20002;
    /**
     * Values of frameHandleType. The AAC modes 3, 4 and 5 make onAudioFrameFromNative tag audio
     * frames 2001; every other mode tags them 2000.
     */
    public static final int MIRROR_FRAME_DEFAULT = 0;
    public static final int MIRROR_FRAME_H264_AND_PCM_WITHOUT_RENDER = 1;
    public static final int MIRROR_FRAME_H264_AND_PCM_WITH_RENDER = 6;
    public static final int MIRROR_FRAME_YUV_AND_PCM = 2;
    public static final int MIRROR_FRAME_H264_AND_AAC = 3;
    public static final int MIRROR_FRAME_YUV_AND_AAC = 4;
    public static final int MIRROR_FRAME_ONLY_AAC = 5;
    protected Context mContext;
    /**
     * Lifecycle code: 0 created, 1 preparing, 2 prepared, 3 started, 4 paused, 6 stopped, -1
     * error. Only 3 counts as playing, and 6 blocks frame callbacks.
     */
    protected int mPlayState = 0;

    /**
     * msgId values received by onNotifyFromNative and dispatched by processMessage.
     * WHAT_MEDIA_MOUSE is acted on only in onNotifyMouseFromNative; if it arrives through
     * onNotifyFromNative, it falls to the warning branch.
     */
    private static final int WHAT_MEDIA_PREPARED = 1;
    private static final int WHAT_MEDIA_SET_VIDEO_SIZE = 2;
    private static final int WHAT_MEDIA_ERROR = 100;
    private static final int WHAT_MEDIA_INFO = 200;
    private static final int WHAT_MEDIA_MOUSE = 300;
    private static final int WHAT_MEDIA_MOUSE_HIDE = 301;
    /**
     * Full scale for _setVolume; setVolume maps a gain of 1.0 to this value.
     */
    public static final int MAX_MIRROR_VOLUME = 65536;
    /**
     * Bound to the main looper. It is set to null by release, and after that onNotifyFromNative
     * drops every notice.
     */
    private LBHandler mHandler;
    private Session mSession = Session.getInstance();
    /**
     * Records that a mute was sent, so start only unmutes when an earlier pause or zero volume
     * muted the player.
     */
    private boolean mIsMute = false;
    protected IPlayer.OnPreparedListener mOnPreparedListener;
    protected IPlayer.OnErrorListener mOnErrorListener;
    protected IPlayer.OnInfoListener mOnInfoListener;
    protected IPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    protected IPlayer.OnCompletionListener mOnCompletionListener;
    private OutParameters mPlayInfo;
    private VideoVsyncTimer mVideoVsyncTimer = null;
    /**
     * Zero before _create and again after stop; every native call after stop receives 0.
     */
    private long mNativeCtx = 0L;

    private native long _create(Object[] outParameters);

    private native int _pause(long ctx);

    private native void _start(long ctx);

    private native void _stop(long ctx);

    private native int _clearFrameStore(int mimetype);

    private native void _setSurface(long ctx, Surface surface);

    private native void _setVsyncTime(long ctx, long time);

    private native int _setVolume(long ctx, int volume);

    private native void _setFrameData(String sessionID, int type, ByteBuffer buffer, int length, long pts);

    private native void _mute(long ctx, boolean mute);

    private native int _resetMediaCodec(long ctx);

    private native int _getAudioSessionId(long ctx);

    private native int _getVideoWidth(long ctx);

    private native int _getVideoHeight(long ctx);

    private native void _prepare(long ctx);

    private native int _getKeyFrame(long ctx);

    private native long[] _getFps(long ctx);

    private native int _getDelay(long ctx, int type);

    private native void _startProtocol(long ctx, int protocol);

    /**
     * Leaves the handler, play info and native handle unset, so nothing native exists until a
     * subclass supplies it.
     */
    protected MirrorPlayer() {
        mPlayState = 0;
    }

    public MirrorPlayer(Context context, OutParameters info) {
        SinkLog.i(TAG, "MirrorPlayer will create,sessionID: " + info.sessionID);
        this.mContext = context;
        this.mPlayInfo = info;
        this.mPlayState = 0;
        // Messages sent from any thread are handled on the main thread.
        this.mHandler = new LBHandler(Looper.getMainLooper(), TAG, new MirrorMessageCallback(this));

        // creat player
        Object[] params = new Object[25];
        int playType = PlayerTypeChooser.getPlayerType(context, info);
        params[0] = playType;
        params[1] = Build.VERSION.SDK_INT;
        params[2] = mSession.getAVCName();
        // A cloud mirror that arrives without a session ID borrows one from the cloud entrance.
        // The ID is written back into info, which is also mPlayInfo, so later setFrameData calls
        // send the same ID.
        if (TextUtils.isEmpty(info.sessionID) && Bridge.PROTOCOL_CLOUD_MIRROR == info.protocol) {
            CloudMirrorEntrance entrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
            if (entrance != null) {
                info.sessionID = entrance.getSession();
            }
        }
        params[3] = info.sessionID;
        // Cloud mirroring through plugin 1 forces low-latency type 2; every other case reads the
        // type from cloud config.
        if (Bridge.PROTOCOL_CLOUD_MIRROR == info.protocol && info.plugin == 1) {
            params[4] = 2;
        } else {
            params[4] = Feature.getMirrorLowlatencyType(context, PlayerConfig.getInstance().getCloudConfig());
        }
        params[5] = Feature.isMirrorReconfigure(context, PlayerConfig.getInstance().getCloudConfig()) ? 1 : 0;
        params[6] = Feature.isDropMirrorFrame(PlayerConfig.getInstance().getCloudConfig()) ? 1 : 0;
        params[7] = Feature.isFlushMediaCodecCache(PlayerConfig.getInstance().getCloudConfig()) ? 1 : 0;
        params[8] = Feature.getPTSUnit(info, PlayerConfig.getInstance().getCloudConfig());
        params[9] = Feature.isPpsspsAsFrame(info, PlayerConfig.getInstance().getCloudConfig());
        params[10] = Feature.getFirstFrameOptimizeType(mContext, PlayerConfig.getInstance().getCloudConfig());
        params[11] = info.protocol;
        // The frame handling mode is written into info as well, because onAudioFrameFromNative
        // reads it later to pick the audio frame type.
        info.frameHandleType = BuUtils.getFrameHandleType();
        params[12] = info.frameHandleType;
        String ffmpegPath = "";
        // When soft decoding is disabled, a soft-decode choice falls back to MEDIACODEC and the
        // transcoder path stays empty. Otherwise the path is filled whenever the ffmpeg library
        // exists, whatever the player type.
        if (Feature.disableSoftDecode() && playType == DECODE_SOFTDECODE) {
            playType = MEDIACODEC;
            params[0] = playType;
        } else if (NativeLibLoader.isFfmpegExists(mContext)) {
            ffmpegPath = NativeLibLoader.getTranscoderPath(mContext);
        }
        params[13] = ffmpegPath;
        params[14] = Feature.getlagCheck(PlayerConfig.getInstance().getCloudConfig()) ? 1 : 0;
        params[15] = PreferenceStore.getPreferAudioBuffersize();
        params[16] = PreferenceStore.getPreferAudioTimeout();
        params[17] = PreferenceStore.getPreferAudioDropframe();
        params[18] = Feature.getMirrorFluencyType(PlayerConfig.getInstance().getCloudConfig());
        params[19] = Feature.getMirrorSmoothMode(PlayerConfig.getInstance().getCloudConfig());
        params[20] = Feature.isSetFrameRate(PlayerConfig.getInstance().getCloudConfig()) ? 1 : 0;
        params[21] = Feature.isMemc(PlayerConfig.getInstance().getCloudConfig()) ? 1 : 0;
        params[22] = info.audioSampleRate;
        params[24] = info.audioChannels;
        // Stays -1 unless the stored orientation setting is 1 and the stream is not audio-only.
        int screenOrientation = -1;
        int orientationSetting = Preference.getInstance().getInt("set_activity_orienttation", 0);
        if (orientationSetting == 1 && info.mimeType != Bridge.MIMETYPE_AUDIO)
            screenOrientation = DeviceUtils.getScreenOrientation(context);
        params[23] = screenOrientation;

        // playType may have been changed by the fallback above. Audio-only players get no vsync
        // timer, and the timer created here stays idle until start enables it.
        mNativeCtx = _create(params);
        if (MIRROR_AUDIO != playType) {
            mVideoVsyncTimer = new VideoVsyncTimer(context.getApplicationContext());
            mVideoVsyncTimer.setVsyncListener(this);
        }
        _startProtocol(mNativeCtx, mPlayInfo.protocol);
    }

    /**
     * Time of the last setFrameData log line. Because it starts at 0, the first call logs, and
     * later calls log at most once every 20 seconds.
     */
    private Long mVideoCallbackTime = 0L;
    /**
     * arg1 of the last WHAT_MEDIA_ERROR; release reads it to decide whether to clear the frame
     * store.
     */
    private int mError = 0;
    private long mLastPrintTime = 0L;

    /**
     * Sends the frame under the current mPlayInfo session ID, so replacing the info through
     * setDataSource changes the ID used.
     */
    public void setFrameData(int frameType, ByteBuffer byteBuffer, int length, long pts) {
        setFrameData(mPlayInfo.sessionID, frameType, byteBuffer, length, pts);
        if (System.currentTimeMillis() - mVideoCallbackTime > 20 * 1000) {
            SinkLog.i(TAG, "setFrameData to base player type:" + frameType);
            mVideoCallbackTime = System.currentTimeMillis();
        }
    }

    private void setFrameData(String sessionID, int type, ByteBuffer byteBuffer, int length, long pts) {
        _setFrameData(sessionID, type, byteBuffer, length, pts);
    }

    @Override
    protected void finalize() {
        SinkLog.i(TAG, "finalize");
        try {
            super.finalize();
        } catch (Throwable e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * mHandler is copied into a local variable so that a release running at the same time cannot
     * null it between the check and sendMessage. Only the logging is throttled; every notice is
     * still posted.
     */
    public void onNotifyFromNative(int msgId, int info, int priority) {
        LBHandler handler = mHandler;
        if (handler == null) {
            SinkLog.i(TAG, "onNotifyFromNative,value is invalid");
            return;
        }
        // lag and mouse-hide notices are frequent, log them at most every 10s
        if ((msgId == WHAT_MEDIA_INFO && info == MEDIA_INFO_LAG) || msgId == WHAT_MEDIA_MOUSE_HIDE) {
            if (System.currentTimeMillis() - mLastPrintTime > 10 * 1000) {
                mLastPrintTime = System.currentTimeMillis();
                SinkLog.i(TAG, "notify: what: " + msgId + " arg1: " + info + " arg2: " + priority);
            }
        } else {
            SinkLog.i(TAG, "notify: what: " + msgId + " arg1: " + info + " arg2: " + priority);
        }

        // arg1 carries the info or error code and arg2 the priority, which processMessage passes
        // on to the listeners.
        Message msg = handler.obtainMessage();
        msg.what = msgId;
        msg.arg1 = info;
        msg.arg2 = priority;
        handler.sendMessage(msg);
    }

    /**
     * Only WHAT_MEDIA_MOUSE moves the pointer. Any exception, including one from a missing UI
     * entry, is logged and dropped.
     */
    public void onNotifyMouseFromNative(int msgId, int x, int y, int state, int timestamp) {
        if (msgId == WHAT_MEDIA_MOUSE) {
            try {
                UILife.getInstance().getUIEntry().setMouseViewPosition(x, y, state, timestamp);
            } catch (Exception e) {
                SinkLog.i(TAG, "update mouse position failed");
            }
        }
    }

    /**
     * A length of zero or less is ignored, so an empty cursor image never reaches the UI.
     */
    public void onMouseImageFromNative(byte[] byteArray, int length, int width, int height) {
        if (length > 0) {
            try {
                UILife.getInstance().getUIEntry().setMouseImage(width, height, byteArray, length);
            } catch (Exception e) {
                SinkLog.i(TAG, "update mouse image failed ");
                e.printStackTrace();
            }
        }
    }

    /**
     * An audio frame is delivered only while a frame callback is set, the player is not stopped
     * (state 6) and play info exists; otherwise the frame is dropped with a warning. The frame is
     * keyed by mPlayInfo.getKey() so that the dispatcher can match it to this session.
     */
    public void onAudioFrameFromNative(byte[] byteArray, int length, long pts) {
        if (mSession.mFrameCallback != null && mPlayState != 6 && mPlayInfo != null) {
            AudioFrame audio = new AudioFrame();
            audio.audioData = byteArray;
            audio.length = length;
            audio.pts = pts;
            if (mPlayInfo.frameHandleType == MIRROR_FRAME_H264_AND_AAC
                    || mPlayInfo.frameHandleType == MIRROR_FRAME_YUV_AND_AAC
                    || mPlayInfo.frameHandleType == MIRROR_FRAME_ONLY_AAC) {
                audio.type = 2001;
            } else {
                audio.type = 2000;
            }
            FrameDispatcher.getInstance().onDecodedAudioFrame(mPlayInfo.getKey(), audio);
        } else {
            SinkLog.w(TAG, "onAudioFrameFromNative something wrong! info: cb: " + mSession.mFrameCallback + " out:" + System.identityHashCode(mPlayInfo) + " info: " + mPlayInfo + " state: " + mPlayState);
        }
    }

    /**
     * Video frames are always typed 1000 and obey the same three conditions as audio. Every call
     * is logged, and frames that are dropped leave no warning.
     */
    public void onVideoFrameFromNative(byte[] byteArray, int length, long pts, int width, int height) {
        SinkLog.i(TAG, "onVideoFrameFromNative " + length);
        if (mSession.mFrameCallback != null && mPlayState != 6 && mPlayInfo != null) {
            VideoFrame.RawData rawData = new VideoFrame.RawData();
            rawData.data = byteArray;
            rawData.length = length;
            rawData.width = width;
            rawData.height = height;
            rawData.pts = pts;
            VideoFrame video = new VideoFrame();
            video.rawData = rawData;
            video.type = 1000;
            FrameDispatcher.getInstance().onDecodedVideoFrame(mPlayInfo.getKey(), video);
        }
    }

    /**
     * Only the Java-side info is replaced; the native player keeps the settings it got at
     * construction.
     */
    @Override
    public void setDataSource(OutParameters info) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        SinkLog.i(TAG, "setDataSource");
        this.mPlayInfo = info;
    }

    /**
     * State 1 becomes 2 only when the WHAT_MEDIA_PREPARED message is handled in processMessage.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        this.mPlayState = 1;
        _prepare(mNativeCtx);
    }

    /**
     * The vsync timer begins feeding _setVsyncTime here. When the UI entry reports a paused
     * player, the stream starts muted; otherwise a mute left over from pause or a zero volume is
     * lifted. For example, pause followed by start with no UI pause request sends _mute(false)
     * once.
     */
    @Override
    public boolean start() throws IllegalStateException {
        SinkLog.i(TAG, "start : " + mPlayInfo);
        this.mPlayState = 3;
        _start(mNativeCtx);
        if (mVideoVsyncTimer != null) {
            mVideoVsyncTimer.enable();
        }
        BusinessEntity entity = UILife.getInstance().getUIEntry();
        // 界面要求暂停播放时保持静音
        if (entity != null && entity.isPausePlayer()) {
            SinkLog.i(TAG, "mute");
            mIsMute = true;
            _mute(mNativeCtx, true);
        } else if (mIsMute) {
            SinkLog.i(TAG, "close mute");
            mIsMute = false;
            _mute(mNativeCtx, false);
        }
        return true;
    }

    /**
     * Forwards the value as the protocol argument, the same slot the constructor fills from
     * info.protocol.
     */
    public boolean startProtocol(int version) {
        _startProtocol(mNativeCtx, version);
        return true;
    }

    /**
     * The vsync timer is disabled before the handle is zeroed, so no further vsync times reach
     * native code. State 6 also stops frame delivery to FrameDispatcher.
     */
    @Override
    public boolean stop() throws IllegalStateException {
        SinkLog.i(TAG, "stop");
        if (mVideoVsyncTimer != null) mVideoVsyncTimer.disable();
        this.mPlayState = 6;
        _stop(mNativeCtx);
        mNativeCtx = 0;
        return true;
    }

    /**
     * Forwards each vsync timestamp to the native player, using whatever handle is current.
     */
    @Override
    public void onVsyncMsg(long time) {
        _setVsyncTime(mNativeCtx, time);
    }

    /**
     * Always mutes, but the native player is paused only for a nonzero conference type or the
     * MaxHub case; otherwise the stream keeps running silently. State 4 makes isPlaying false.
     */
    @Override
    public boolean pause() throws IllegalStateException {
        SinkLog.i(TAG, "pause");
        mIsMute = true;
        _mute(mNativeCtx, true);
        if (Feature.getConferenceType() != 0 || Feature.isCEOHuaweiMaxHub()) {
            _pause(mNativeCtx);
        }
        this.mPlayState = 4;
        return true;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        SinkLog.w(TAG, "setVolume leftVolume=" + leftVolume
                + " rightVolume=" + rightVolume);
        // Both channels at 0 means mute. Any other pair unmutes and sends a level, taken from the
        // left channel alone and scaled to 0..65536; for example 0.5 gives 32768. A pair of
        // exactly 1 and 1 sends MAX_MIRROR_VOLUME.
        if (Utils.compareTo(0d, leftVolume) == 0
                && Utils.compareTo(0d, rightVolume) == 0) {
            SinkLog.i(TAG, "mute");
            mIsMute = true;
            _mute(mNativeCtx, true);
        } else {
            mIsMute = false;
            _mute(mNativeCtx, false);
            if (Utils.compareTo(1d, leftVolume) != 0
                    || Utils.compareTo(1d, rightVolume) != 0) {
                // intValue truncates: a left volume of 0.3 gives 0.3 × 65536 = 19660.8, so 19660
                // is sent. The right volume only decides which branch runs.
                BigDecimal decimal = BigDecimal.valueOf(leftVolume);
                int volume = decimal.multiply(BigDecimal.valueOf(MAX_MIRROR_VOLUME)).intValue();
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
    public void setSurface(Surface surface) {
        SinkLog.i(TAG, "setSurface");
        _setSurface(mNativeCtx, surface);
    }

    /**
     * A null holder passes a null surface, which detaches the output.
     */
    @Override
    public void setDisplay(SurfaceHolder display) {
        SinkLog.i(TAG, "setDisplay");
        _setSurface(mNativeCtx, display == null ? null : display.getSurface());
    }

    /**
     * Mirroring exposes no pause capability, seeking, looping, speed, tracks or timeline. These
     * members return fixed values or do nothing.
     */
    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean canSeek() {
        return false;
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
    public boolean isLooping() {
        return false;
    }

    @Override
    public void setLooping(boolean looping) {
    }

    @Override
    public int getVideoWidth() {
        return _getVideoWidth(mNativeCtx);
    }

    @Override
    public int getVideoHeight() {
        return _getVideoHeight(mNativeCtx);
    }

    /**
     * Only state 3 counts as playing, so prepared, paused, stopped and error states all return
     * false.
     */
    @Override
    public boolean isPlaying() {
        return mPlayState == 3;
    }

    /**
     * Pending messages are removed and the handler is dropped, so no listener fires afterwards.
     * The native handle is not freed here, and the vsync timer is only detached, not disabled;
     * stop does both.
     */
    @Override
    public void release() {
        SinkLog.i(TAG, "release");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        //遇到取帧失败错误码时才会清除相关的图片资源
        if (mError == ERROR_FRAME_ACQUIRE_FAILED) {
            _clearFrameStore(mPlayInfo.mimeType);
        }
        if (mVideoVsyncTimer != null) {
            mVideoVsyncTimer.setVsyncListener(null);
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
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
    public boolean setSpeed(float speed) {
        return false;
    }

    @Override
    public float getSpeed() {
        return 0;
    }

    @Override
    public void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener listener) {
    }

    @Override
    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener) {
    }

    @Override
    public int getAudioSessionId() {
        return _getAudioSessionId(mNativeCtx);
    }

    @Override
    public Object getTrackInfo() {
        return null;
    }

    @Override
    public int getSelectedTrack(int trackType) {
        return -1;
    }

    @Override
    public void selectTrack(int index) {
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
    }

    /**
     * This and the diagnostic getters below pass the current handle, which is 0 after stop.
     */
    public void resetMediaCodec() {
        _resetMediaCodec(mNativeCtx);
    }

    public OutParameters getPlayInfo() {
        return mPlayInfo;
    }

    public int getKeyFrame() {
        return _getKeyFrame(mNativeCtx);
    }

    public long[] getFps() {
        return _getFps(mNativeCtx);
    }

    public int getDelay(int type) {
        return _getDelay(mNativeCtx, type);
    }

    /**
     * Runs on the main thread through mHandler. Prepared moves the state to 2, and an error moves
     * it to -1 and records arg1 in mError before calling the listener. Listeners that are not set
     * are skipped. A failure to hide the mouse is logged and dropped.
     */
    final void processMessage(Message msg) {
        switch (msg.what) {
            case WHAT_MEDIA_PREPARED:
                this.mPlayState = 2;
                if (this.mOnPreparedListener != null)
                    this.mOnPreparedListener.onPrepared(this);
                break;
            case WHAT_MEDIA_SET_VIDEO_SIZE:
                if (this.mOnVideoSizeChangedListener != null)
                    this.mOnVideoSizeChangedListener.onVideoSizeChanged(this, msg.arg1, msg.arg2);
                break;
            case WHAT_MEDIA_ERROR:
                this.mPlayState = -1;
                mError = msg.arg1;
                if (this.mOnErrorListener != null) {
                    this.mOnErrorListener.onError(this, msg.arg1, msg.arg2);
                }
                break;
            case WHAT_MEDIA_INFO:
                if (this.mOnInfoListener != null) {
                    this.mOnInfoListener.onInfo(this, msg.arg1, msg.arg2);
                }
                break;
            case WHAT_MEDIA_MOUSE_HIDE:
                try {
                    UILife.getInstance().getUIEntry().setMouseHide();
                } catch (Exception e) {
                    SinkLog.i(TAG, "update mouse position failed");
                }
                break;
            default:
                SinkLog.w(TAG, "Warning: wrong info from bridge!");
        }
    }
}
