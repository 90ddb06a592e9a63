/*
 * Connects a mirror engine plugin to the sink player. It sends numbered actions and options
 * through BaseSupport and takes engine events back through CallbackHandler. Those events become
 * session bookkeeping, frame queues and main-thread messages that MessageHandler handles. Video
 * frames are queued as FrameBean objects for a VideoRenderRunnable thread. Audio bytes are re-cut
 * into 1920-byte blocks for an AudioRenderRunnable thread. Each thread runs while its flag is set,
 * and the start and release methods clear the flag and join the old thread before going on.
 */
package com.hpplay.sdk.sink.mirror;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.common.log.LeLog;
import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.mirror.CodecUtils;
import com.hpplay.sdk.sink.mirror.FrameBean;
import com.hpplay.sdk.sink.mirror.OnMirrorServerListener;
import com.hpplay.sdk.sink.mirror.youme.YoumeEntrance;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.protocol.MultiSession;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.support.BaseSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CapabilityUtil;
import com.hpplay.support.ICallback;
import com.hpplay.support.option.ActionParameter;
import com.hpplay.support.option.OptionParameter;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

public class MirrorSupport extends BaseSupport {
    private static final String TAG = "MirrorSupport";

    public static final int PLUGIN_NONE = 0;
    public static final int PLUGIN_YOUME = 1;
    public static final int PLUGIN_DINGDING = 2;
    private static final int MSG_VIDEO_STOP = 3;
    private static final int MSG_AUDIO_STOP = 4;
    private static final int MSG_VIDEO_START = 5;
    private static final int MSG_AUDIO_START = 6;
    private static final int MSG_REQUIRE_KEY_FRAME = 7;
    /**
     * Delay in milliseconds between repeated key-frame requests while video has not started.
     */
    private static final int KEY_FRAME_TIMEOUT = 1000;
    private OnMirrorServerListener serverListener;

    // video
    AbsPlayerView playerView;
    Context appContext;
    MirrorPlayer mirrorPlayer;
    /**
     * The queue is unbounded, so offer never rejects a frame; the queue is emptied only on start,
     * release or stop.
     */
    LinkedBlockingQueue<FrameBean> videoFrames = new LinkedBlockingQueue<>();
    private Thread videoThread;
    boolean videoRunning;
    long videoBytes;

    // audio
    private Thread audioThread;
    boolean audioRunning;
    /**
     * Holds incoming audio bytes between calls until 1920 have gathered. Each full buffer becomes
     * one queued block, and a partial tail waits for the next frame.
     */
    private ByteBuffer audioBuffer = ByteBuffer.allocate(1920);
    LinkedBlockingQueue<byte[]> audioFrames = new LinkedBlockingQueue<>();
    long audioBytes;

    /**
     * This becomes true only after a type-7 frame has been split at its boundary. Until then,
     * plain frames are dropped and, for protocol 103, key frames are requested.
     */
    boolean videoStarted = false;
    private boolean keyFrameRequested = false;

    /**
     * On the multi-mirror path, videoSessionId holds the sink's play session id and
     * videoSessionIdCurrent holds the engine's id. Otherwise both hold the engine id, and a stop
     * may match either one.
     */
    private String videoSessionId = null;
    private String videoSessionIdCurrent = null;
    private String audioSessionId = null;
    private String audioSessionIdCurrent = null;
    private String urlId;
    int protocol;
    private int plugin;
    private String sourceUid;
    private String realSessionId;

    private ICallback mirrorCallback = new CallbackHandler(this);

    /**
     * Messages go to the main looper, so MessageHandler work runs on the UI thread whichever
     * thread posted them.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new MessageHandler(this));

    /**
     * Only "YOUMI" (protocol 103) and "DINGDING" (protocol 104) set the protocol and plugin; any
     * other sdkType leaves both at 0.
     */
    public MirrorSupport(Context context, String isSupport, String sdkType) {
        super(context, isSupport, sdkType);
        appContext = context.getApplicationContext();
        if ("YOUMI".equals(sdkType)) {
            protocol = 103;
            plugin = PLUGIN_YOUME;
        } else if ("DINGDING".equals(sdkType)) {
            protocol = 104;
            plugin = PLUGIN_DINGDING;
        }
        setCallback(mirrorCallback);
    }

    public void setServerListener(OnMirrorServerListener listener) {
        serverListener = listener;
    }

    public void setAuthSdkDomainType(Object... values) {
        SinkLog.i(TAG, "setAuthSDKDomainType");
        setOption(createOptionParameter(20001, values));
    }

    public void setMultiChannelNet(Object... values) {
        SinkLog.i(TAG, "setMultiChannelNet");
        setOption(createOptionParameter(60001, values));
    }

    public void init(Object... values) {
        SinkLog.i(TAG, "init");
        performAction(createActionParameter(10000, values));
    }

    /**
     * mirrorType 101 sets the audio MirrorPlayer and 102 sets the video AbsPlayerView; a wrong
     * object type throws ClassCastException, and other types are ignored.
     */
    public void setMirrorPlayer(Object player, int mirrorType) {
        SinkLog.i(TAG, "setMirrorPlayer");
        switch (mirrorType) {
            case 101:
                mirrorPlayer = (MirrorPlayer) player;
                break;
            case 102:
                playerView = (AbsPlayerView) player;
                break;
        }
    }

    public void start(Object... values) {
        performAction(createActionParameter(10002, values));
    }

    public String queryOption(String key) {
        Object obj = getOption(createOptionParameter(20000, key));
        // Whatever the engine returns is converted with toString; a null result stays null.
        return obj == null ? null : obj.toString();
    }

    public void setSessionInfo(String urlId, String sourceUid, String realSessionId) {
        this.urlId = urlId;
        this.sourceUid = sourceUid;
        this.realSessionId = realSessionId;
    }

    public void stopServer(Object... values) {
        performAction(createActionParameter(10003, values));
    }

    /**
     * Action 10004 is sent before the render thread starts, and the thread is started only for
     * types 101 and 102.
     */
    public void startRender(String sessionId, int mirrorType) {
        SinkLog.i(TAG, "startRender");
        performAction(createActionParameter(10004,
                sessionId, mirrorType));
        if (mirrorType == 102) {
            startVideoRender();
        } else if (mirrorType == 101) {
            startAudioRender();
        } else {
            SinkLog.i(TAG, "startRender ignore " + mirrorType);
        }
    }

    /**
     * A stop matches either the sink or the engine session id. Action 10005 always carries the
     * engine-side Current id, even when the caller passes the sink id.
     */
    public void stopRender(String sessionId, int mirrorType) {
        switch (mirrorType) {
            case 101:
                if (TextUtils.equals(audioSessionIdCurrent, sessionId) || TextUtils.equals(audioSessionId, sessionId)) {
                    SinkLog.i(TAG, "stopRender " + audioSessionIdCurrent);
                    performAction(createActionParameter(10005,
                            audioSessionIdCurrent, mirrorType));
                    releaseAudio(sessionId);
                } else {
                    SinkLog.i(TAG, "stopRender ignore, unEqual session " + sessionId + "/" + audioSessionId);
                }
                break;
            case 102:
                if (TextUtils.equals(videoSessionIdCurrent, sessionId) || TextUtils.equals(videoSessionId, sessionId)) {
                    SinkLog.i(TAG, "stopRender " + videoSessionIdCurrent);
                    performAction(createActionParameter(10005,
                            videoSessionIdCurrent, mirrorType));
                    releaseVideo(sessionId);
                } else {
                    SinkLog.i(TAG, "stopRender ignore, unEqual session " + sessionId + "/" + videoSessionId);
                }
                break;
        }
    }

    /**
     * This is synchronized with the start methods, so a release and a restart cannot interleave.
     * join blocks the caller until the render loop notices the cleared flag and exits. Only
     * videoSessionId is nulled, so a later stop can still match videoSessionIdCurrent.
     */
    private synchronized void releaseVideo(String sessionId) {
        if (TextUtils.equals(videoSessionIdCurrent, sessionId) || TextUtils.equals(videoSessionId, sessionId)) {
            SinkLog.i(TAG, "releaseVideoFrame " + sessionId);
            videoRunning = false;
            if (videoThread != null) {
                try {
                    if (videoThread.isAlive()) {
                        videoThread.join();
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                videoThread = null;
            }
            videoFrames.clear();
            videoSessionId = null;
            SinkLog.i(TAG, "releaseVideoFrame end " + sessionId);
        } else {
            SinkLog.i(TAG, "releaseVideoFrame ignore, unEqual session " + sessionId + "/" + videoSessionId);
        }
    }

    private synchronized void releaseAudio(String sessionId) {
        if (TextUtils.equals(audioSessionIdCurrent, sessionId) || TextUtils.equals(audioSessionId, sessionId)) {
            SinkLog.i(TAG, "releaseAudioFrame");
            audioRunning = false;
            if (audioThread != null) {
                try {
                    if (audioThread.isAlive()) {
                        audioThread.join();
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                audioThread = null;
            }
            audioFrames.clear();
            audioSessionId = null;
        } else {
            SinkLog.i(TAG, "mCurrentAudioSession ignore, unEqual session " + sessionId + "/" + audioSessionId);
        }
    }

    /**
     * This only cancels pending key-frame requests and sends action 10001; render threads and
     * queues are left to the stop paths.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        handler.removeMessages(MSG_REQUIRE_KEY_FRAME);
        performAction(createActionParameter(10001));
    }

    public ActionParameter createActionParameter(int action, Object... values) {
        ActionParameter parameter = new ActionParameter();
        parameter.action = action;
        parameter.values = values;
        return parameter;
    }

    public OptionParameter createOptionParameter(int option, Object... values) {
        OptionParameter parameter = new OptionParameter();
        parameter.option = option;
        parameter.values = values;
        return parameter;
    }

    void notifyServerStart() {
        if (serverListener != null) {
            serverListener.onServerStart();
        }
    }

    /**
     * Only error 10000 reaches the server listener; other codes are just logged.
     */
    void onError(int error) {
        SinkLog.i(TAG, "onError " + error);
        switch (error) {
            case 10000:
                if (serverListener != null) {
                    serverListener.onServerError(error);
                }
                break;
        }
    }

    void notifyServerStop() {
        if (serverListener != null) {
            serverListener.onServerStop();
        }
    }

    /**
     * Key-frame state is reset for the new stream. If multi-mirror is supported and the current
     * controller's player is a MirrorPlayer, that player is reused: it switches to protocol 103,
     * both ids are recorded, rendering starts directly and the method returns without posting a
     * video start. Otherwise a fresh OutParameters is posted as a video start.
     */
    void onVideoStart(String sessionId) {
        SinkLog.i(TAG, "onVideoStart " + sessionId);
        videoStarted = false;
        keyFrameRequested = false;
        handler.removeMessages(MSG_REQUIRE_KEY_FRAME);
        if (CapabilityUtil.supportMultiMirror(sourceUid, protocol)) {
            PlayController playController = BusinessManager.getInstance().getPlayController();
            if (playController != null) {
                playController.switchProtocol(103);
                AbsPlayerView playerView = playController.getPlayerView();
                OutParameters playInfo = playController.getPlayInfo();
                if (playerView != null && playInfo != null) {
                    Object player = playerView.getPlayer();
                    if (player instanceof MirrorPlayer) {
                        videoSessionId = playInfo.sessionID;
                        videoSessionIdCurrent = sessionId;
                        playInfo.isMultiMirror = true;
                        playInfo.multiSession = new MultiSession();
                        playInfo.multiSession.sessionId = sessionId;
                        SessionManager.getInstance().addOutParameter(playInfo);
                        // urlId is replaced by the current play's url id, which later video and
                        // audio starts put into their OutParameters.
                        urlId = BusinessManager.getInstance().getPlayInfo().urlID;
                        ((MirrorPlayer) player).startProtocol(103);
                        YoumeEntrance.getInstance().setMultiChannelNet(false);
                        setMirrorPlayer(playerView, 102);
                        startVideoRender();
                        new Handler(Looper.getMainLooper()).post(new NetSwitchRunnable(this));
                        return;
                    }
                }
            }
        }
        videoSessionId = sessionId;
        videoSessionIdCurrent = sessionId;
        OutParameters outParameter = new OutParameters();
        outParameter.sessionID = sessionId;
        outParameter.urlID = urlId;
        outParameter.castType = 2;
        outParameter.mimeType = 102;
        outParameter.protocol = protocol;
        outParameter.plugin = plugin;
        outParameter.sourceUid = sourceUid;
        outParameter.realSessionID = realSessionId;
        // Frames left from a previous session are discarded so the new stream does not render
        // them.
        if (videoFrames != null) {
            videoFrames.clear();
        }
        handler.obtainMessage(MSG_VIDEO_START, outParameter).sendToTarget();
    }

    void onAudioStart(String sessionId) {
        SinkLog.i(TAG, "onAudioStart " + sessionId);
        // This is the audio counterpart of the multi-mirror path: the MirrorPlayer held by
        // AudioPlayerWrapper is reused, and no audio start message is posted.
        if (CapabilityUtil.supportMultiMirror(sourceUid, protocol)) {
            AudioPlayerWrapper wrapper = AudioPlayerWrapper.getInstance();
            if (wrapper != null) {
                OutParameters playInfo = wrapper.getPlayInfo();
                if (playInfo != null) {
                    wrapper.switchProtocol(103);
                    Object player = wrapper.getPlayer();
                    if (player instanceof MirrorPlayer) {
                        audioSessionId = playInfo.sessionID;
                        audioSessionIdCurrent = sessionId;
                        playInfo.isMultiMirror = true;
                        playInfo.multiSession = new MultiSession();
                        playInfo.multiSession.sessionId = sessionId;
                        urlId = wrapper.getPlayInfo().urlID;
                        mirrorPlayer = (MirrorPlayer) player;
                        ((MirrorPlayer) player).startProtocol(103);
                        setMirrorPlayer(player, 101);
                        startAudioRender();
                        return;
                    }
                }
            }
        }
        audioSessionId = sessionId;
        audioSessionIdCurrent = sessionId;
        OutParameters outParameter = new OutParameters();
        outParameter.sessionID = sessionId;
        outParameter.urlID = urlId;
        outParameter.castType = 2;
        outParameter.mimeType = 101;
        outParameter.protocol = protocol;
        outParameter.plugin = plugin;
        outParameter.sourceUid = sourceUid;
        outParameter.realSessionID = realSessionId;
        if (audioFrames != null) {
            audioFrames.clear();
        }
        handler.obtainMessage(MSG_AUDIO_START, outParameter).sendToTarget();
    }

    /**
     * The layout of values is [0] session id, [1] frame bytes, [2] Long timestamp and [3] an
     * optional Integer packed type. The session id is not checked against the current session.
     */
    void onReceiveVideoFrame(Object... values) {
        String sessionId = (String) values[0];
        byte[] bytes = (byte[]) values[1];
        long ts = (Long) values[2];
        int videoType = 0;
        if (values.length > 3) {
            videoType = (Integer) values[3];
        }
        if (handler == null) {
            SinkLog.i(TAG, "onReceiveVideoFrame ignore");
            return;
        }
        videoBytes += bytes.length;
        int frameSize = bytes.length;
        // The packed type holds the frame size. For example, 0x050002D0 gives width 1280 (0x0500)
        // and height 720 (0x02D0). These frames are queued with frameType 2 even before
        // videoStarted is set.
        if (videoType > 0) {
            // width in the high 16 bits, height in the low 16 bits
            FrameBean bean = new FrameBean();
            bean.frame = bytes;
            bean.pts = ts;
            bean.frameType = 2;
            int width = videoType >> 16;
            int height = videoType & 0xffff;
            bean.width = width;
            bean.height = height;
            videoFrames.offer(bean);
            return;
        } else if (CodecUtils.getFrameType(bytes) == 7) {
            // A type-7 frame is split at its third frame head: the bytes before it and the rest
            // are queued as two frames with the same pts. If no boundary is found (0), it falls
            // through to the plain-frame path below.
            int netFrameSize = findFrameBoundary(bytes);
            if (netFrameSize > 0) {
                byte[] frame = new byte[netFrameSize];
                System.arraycopy(bytes, 0, frame, 0, netFrameSize);
                FrameBean bean = new FrameBean();
                bean.frame = frame;
                bean.pts = ts;
                bean.frameType = videoType;
                videoFrames.offer(bean);

                frame = new byte[bytes.length - netFrameSize];
                System.arraycopy(bytes, netFrameSize, frame, 0, frame.length);
                bean = new FrameBean();
                bean.frame = frame;
                bean.pts = ts;
                bean.frameType = videoType;
                videoFrames.offer(bean);

                if (!videoStarted) {
                    videoStarted = true;
                }
                return;
            }
        }
        // Before start, plain frames are dropped. For protocol 103 a key frame is requested once
        // here, and the delayed message keeps repeating the request. After start, each frame
        // cancels any pending request and is queued.
        if (!videoStarted) {
            if (!keyFrameRequested && protocol == 103) {
                keyFrameRequested = true;
                requireKeyFrame();
            }
        } else {
            handler.removeMessages(MSG_REQUIRE_KEY_FRAME);
            FrameBean bean = new FrameBean();
            bean.frame = bytes;
            bean.pts = ts;
            videoFrames.offer(bean);
        }
    }

    // returns the offset of the third frame head, or 0 if there is none
    private int findFrameBoundary(byte[] bytes) {
        // isHead gives -1 where no head starts, otherwise the length to skip past the head. For
        // example, heads at offsets 0, 14 and 22 make the method return 22.
        int headCount = 0;
        int findCount = 0;
        int index = 0;
        while (index < bytes.length) {
            headCount = CodecUtils.isHead(bytes, index);
            switch (headCount) {
                case -1:
                    index++;
                    break;
                default:
                    if (++findCount == 3) {
                        return index;
                    }
                    index += headCount;
                    break;
            }
        }
        LeLog.w(TAG, "findIPosition failed \n" + Arrays.toString(bytes));
        return 0;
    }

    /**
     * Audio is dropped until the audio render thread has set audioRunning, and such bytes are not
     * counted in audioBytes.
     */
    void onReceiveAudioFrame(String sessionId, byte[] bytes) {
        if (handler == null) {
            SinkLog.i(TAG, "onReceiveAudioFrame ignore");
            return;
        }
        if (!audioRunning) {
            SinkLog.i(TAG, "onReceiveAudioFrame,isStartAudio false");
            return;
        }
        audioBytes += bytes.length;
        try {
            writeAudioBuffer(bytes);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * For example, with 1000 bytes buffered (920 remaining) and 3000 new bytes: 920 fill and emit
     * block one. Of the remaining 2080, one full 1920 block is emitted from offset 920, and the
     * last 160 bytes stay buffered. Input exactly equal to the remaining space emits one block and
     * leaves the buffer empty.
     */
    private void writeAudioBuffer(byte[] data) {
        byte[] bytes = new byte[data.length];
        System.arraycopy(data, 0, bytes, 0, bytes.length);
        int remainSize = audioBuffer.remaining();
        int increment = remainSize;//写到新bytes使用的长度
        if (bytes.length < remainSize) {
            audioBuffer.put(bytes, 0, bytes.length);
        } else {
            audioBuffer.put(bytes, 0, remainSize);
            // After flip, get reads exactly capacity bytes, because this branch always fills the
            // buffer to its limit first.
            audioBuffer.flip();

            byte[] newBytes = new byte[audioBuffer.capacity()];
            audioBuffer.get(newBytes);
            audioFrames.offer(newBytes);

            audioBuffer.clear();
            audioBuffer.rewind();
            int remainLength = bytes.length - remainSize;
            // Integer division counts whole 1920-byte blocks in the rest of the input; a smaller
            // tail is handled after the loop.
            int putTimes = remainLength / audioBuffer.capacity();
            for (int i = 0; i < putTimes; i++) {
                audioBuffer.clear();
                audioBuffer.rewind();
                audioBuffer.put(bytes, increment, audioBuffer.capacity());
                increment += audioBuffer.capacity();
                audioBuffer.flip();
                newBytes = new byte[audioBuffer.capacity()];
                audioBuffer.get(newBytes);
                audioFrames.offer(newBytes);
                audioBuffer.clear();
                audioBuffer.rewind();
            }
            if (increment < bytes.length) {
                audioBuffer.put(bytes, increment, bytes.length - increment);
            }
        }
    }

    /**
     * Any earlier audio thread is stopped and joined first, so at most one audio render thread
     * reads audioFrames at a time.
     */
    private synchronized void startAudioRender() {
        LeLog.i(TAG, "startAudioRender");
        if (audioThread != null) {
            audioRunning = false;
            try {
                if (audioThread.isAlive()) {
                    audioThread.join();
                }
            } catch (Exception e) {
                LeLog.w(TAG, e);
            }
            audioThread = null;
        }
        audioRunning = true;
        audioThread = new Thread(new AudioRenderRunnable(this));
        audioThread.start();
    }

    /**
     * This mirrors startAudioRender for video: one VideoRenderRunnable at a time, started with
     * videoRunning set to true.
     */
    private synchronized void startVideoRender() {
        LeLog.i(TAG, "startVideoRender");
        if (videoThread != null) {
            videoRunning = false;
            try {
                if (videoThread.isAlive()) {
                    videoThread.join();
                }
            } catch (Exception e) {
                LeLog.w(TAG, e);
            }
            videoThread = null;
        }
        videoRunning = true;
        videoThread = new Thread(new VideoRenderRunnable(this));
        videoThread.start();
    }

    /**
     * A null session id is ignored. Otherwise key-frame requests are cancelled, and the thread and
     * queue are released synchronously before the stop message is posted with stopReason 1.
     */
    void onVideoStop(String sessionId) {
        if (handler == null) {
            return;
        }
        if (sessionId == null) {
            SinkLog.i(TAG, "onVideoStop ignore, invalid session");
            return;
        }
        SinkLog.i(TAG, "onVideoStop " + sessionId);
        handler.removeMessages(MSG_REQUIRE_KEY_FRAME);
        OutParameters outParameter = new OutParameters();
        outParameter.sessionID = sessionId;
        outParameter.castType = 2;
        outParameter.mimeType = 102;
        outParameter.protocol = protocol;
        outParameter.plugin = plugin;
        outParameter.stopReason = 1;
        releaseVideo(sessionId);
        handler.obtainMessage(MSG_VIDEO_STOP, outParameter).sendToTarget();
    }

    final void onAudioStop(String sessionId) {
        if (handler == null) {
            return;
        }
        if (sessionId == null) {
            SinkLog.i(TAG, "onAudioStop ignore, invalid session");
            return;
        }
        SinkLog.i(TAG, "onAudioStop " + sessionId);
        OutParameters outParameter = new OutParameters();
        outParameter.sessionID = sessionId;
        outParameter.castType = 2;
        outParameter.mimeType = 101;
        outParameter.protocol = protocol;
        outParameter.plugin = plugin;
        outParameter.stopReason = 1;
        releaseAudio(sessionId);
        handler.obtainMessage(MSG_AUDIO_STOP, outParameter).sendToTarget();
        // The buffer is emptied after the stop, so a partial chunk from this session is not
        // prepended to the next session's first block.
        audioBuffer.clear();
        audioBuffer.rewind();
    }

    /**
     * 101 returns audio bytes and 102 video bytes; any other type returns 0.
     */
    public long getByteCount(int mirrorType) {
        long count = 0;
        switch (mirrorType) {
            case 101:
                count = audioBytes;
                break;
            case 102:
                count = videoBytes;
                break;
        }
        return count;
    }

    /**
     * Sends action 30002 and schedules message 7 after 1000 ms. MessageHandler calls this again
     * while videoStarted is false, so requests repeat every second until it is set or release,
     * onVideoStart, onVideoStop or a started frame cancels them.
     */
    final void requireKeyFrame() {
        SinkLog.e(TAG, "requireKeyFrame, wait spspps!");
        performAction(createActionParameter(30002));
        handler.sendEmptyMessageDelayed(MSG_REQUIRE_KEY_FRAME, KEY_FRAME_TIMEOUT);
    }
}
