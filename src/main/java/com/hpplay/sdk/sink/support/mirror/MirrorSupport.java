/*
 * Connects a cloud mirror plugin to the sink's players and play sessions. Going out, the public
 * methods wrap their arguments into ActionParameter or OptionParameter objects with numeric codes
 * and pass them to the BaseSupport performAction, setOption and getOption. Coming in,
 * MirrorCallback calls onVideoStart, onReceiveVideoFrame, onVideoStop and their audio twins. Start
 * and stop events build OutParameters and post them to the main-looper handler built on
 * MirrorHandler. Frames go straight to the video view or audio MirrorPlayer given to
 * setMirrorPlayer. Per media type, a current and a pending session id decide which stopRender and
 * frame-release calls take effect. setSessionInfo must come before the start callbacks, because
 * onVideoStart and onAudioStart copy urlId, sourceUid and realSessionId into the parameters they
 * post.
 */
package com.hpplay.sdk.sink.support.mirror;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.hpplay.common.log.LeLog;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.common.datareport.WrSinkDataReport;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.mirror.FrameBean;
import com.hpplay.sdk.sink.mirror.OnMirrorServerListener;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.MultiSession;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.BaseSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.MultiChannel;
import com.hpplay.support.ICallback;
import com.hpplay.support.option.ActionParameter;
import com.hpplay.support.option.OptionParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

public class MirrorSupport extends BaseSupport {
    /**
     * Callback codes above 30008 that MirrorCallback handles under these names; they must match
     * the numbers the plugin sends.
     */
    public static final int CALLBACK_BITRATE = 30009;
    public static final int CALLBACK_QUALITY = 30010;
    public static final int CALLBACK_VIDEO_TIP = 30011;
    public static final int CALLBACK_PUSH_VIDEO_TIP = 30012;
    public static final int CALLBACK_FRAME_TIMEOUT = 30013;
    public static final int CALLBACK_MAIL_TYPE = 30014;
    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = -1;
    /**
     * Tip type in values[0] of the two video tip callbacks that selects the bad-quality text.
     */
    public static final int RESULT_QUALITY_BAD = -2;
    /**
     * Option code under which setSessionInfo hands the pin to the plugin.
     */
    public static final int OPTION_SESSION_INFO = 20002;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_AUDIO = 2;
    /**
     * Fixed path that raw video frames are appended to while stream saving is on; the file is
     * deleted and recreated when a dump is opened.
     */
    private static final String DUMP_FILE_PATH = "/sdcard/cloudMirror.h264";
    private static final String TAG = "MirrorSupport";
    /**
     * Message codes for the handler. MSG_FRAME_WAIT is posted ten seconds after a video
     * startRender and removed when a frame arrives. MSG_FRAME_TIMEOUT is the 9 that MirrorCallback
     * sends by its number.
     */
    private static final int MSG_VIDEO_STOP = 3;
    private static final int MSG_AUDIO_STOP = 4;
    private static final int MSG_VIDEO_START = 5;
    private static final int MSG_AUDIO_START = 6;
    private static final int MSG_VIDEO_START_TIMEOUT = 7;
    private static final int MSG_FRAME_TIMEOUT = 9;
    private static final int MSG_FRAME_WAIT = 8;
    /**
     * The only onError code forwarded to the server listener; the other handled codes are just
     * reported.
     */
    private static final int ERROR_SERVER_ERROR = 10000;
    /**
     * Static state shared by every instance; release sets all three back to 0.
     */
    private static volatile long sLastReleaseTime = 0;
    private static int sCount = 0;
    private static volatile int sState = 0;
    /**
     * Set from the source string in the constructor, together with protocol; both stay 0 for a
     * source that matches none of the branches.
     */
    int plugin;
    /**
     * Built on the main looper, so the start, stop and timeout messages it carries are handled on
     * the main thread.
     */
    LBHandler handler;
    Context appContext;
    MirrorPlayer mirrorPlayer;
    /**
     * Video view that receives frames; while it is null, onReceiveVideoFrame only copies frames
     * into videoFrameQueue.
     */
    AbsPlayerView basePlayerView;
    IPlayer.OnErrorListener errorListener;
    /**
     * Read once in the constructor; while true, each video frame is also written to the dump file.
     */
    private boolean saveStream = false;
    private String urlId;
    private String sourceUid;
    private String realSessionId;
    private OnMirrorServerListener serverListener;
    private FileOutputStream dumpStream = null;
    /**
     * Holds video frames while no view is set. The first frame that arrives once a view exists
     * drains all of them onto it in arrival order. The queue is cleared on a normal video start
     * and on a video frame release.
     */
    private LinkedBlockingQueue<FrameBean> videoFrameQueue = new LinkedBlockingQueue<>();
    private final ByteBuffer frameBuffer = ByteBuffer.allocate(1920);
    private final LinkedBlockingQueue<ByteBuffer> audioFrameQueue = new LinkedBlockingQueue<>();
    /**
     * Each media type keeps two ids that stopRender and the release methods both accept. A frame
     * release nulls only the pending one. In the multi-channel takeover the pending id holds the
     * existing player's session and the current id holds the plugin's.
     */
    private String pendingVideoSession = null;
    String videoSession = null;
    private String pendingAudioSession = null;
    private String audioSession = null;
    /**
     * Time of the last "setVideoFrameData" log, which limits that log to one line every 20
     * seconds.
     */
    private long lastTipTime = 0;
    /**
     * Bytes received per media type, counted as frames arrive; release does not reset them, and
     * getTransferredBytes reads them.
     */
    long audioBytes;
    long videoBytes;
    /**
     * Arrival time of the previous video frame delivered to the view; 0 until the first one, so
     * logFrameInterval skips the first frame.
     */
    private long lastFrameTime = 0;
    /**
     * Created in the field initializer, so it already exists when the constructor registers it.
     */
    private ICallback callback2 = new MirrorCallback(this);
    /** When the last video / audio start was posted; MirrorHandler clears it once the cast has started. */
    long videoStartTime;
    long audioStartTime;
    int protocol;
    private int sourceDeviceType;

    public MirrorSupport(Context context, String uuid, String source, int sourceDeviceType) {
        super(context, uuid, source);
        appContext = context.getApplicationContext();
        handler = new LBHandler(Looper.getMainLooper(), TAG, new MirrorHandler(this));
        this.sourceDeviceType = sourceDeviceType;
        // Maps the source to a protocol and plugin: "4", "5", "6", "1" and "7" give cloud mirror
        // with plugins 1, 3, 4, 5 and 6, and "DINGDING" gives the ding protocol with plugin 2.
        if ("4".equals(source)) {
            protocol = Bridge.PROTOCOL_CLOUD_MIRROR;
            plugin = 1;
        } else if ("5".equalsIgnoreCase(source)) {
            protocol = Bridge.PROTOCOL_CLOUD_MIRROR;
            plugin = 3;
        } else if ("DINGDING".equals(source)) {
            protocol = Bridge.PROTOCOL_NET_DING;
            plugin = 2;
        } else if ("6".equals(source)) {
            protocol = Bridge.PROTOCOL_CLOUD_MIRROR;
            plugin = 4;
        } else if ("1".equals(source)) {
            protocol = Bridge.PROTOCOL_CLOUD_MIRROR;
            plugin = 5;
        } else if ("7".equals(source)) {
            protocol = Bridge.PROTOCOL_CLOUD_MIRROR;
            plugin = 6;
        }
        // Registers with BaseSupport so that plugin callbacks reach MirrorCallback.
        setCallback(callback2);
        // Only a stored value of exactly 1 turns saving on; a missing key gives the default 0.
        saveStream = Preference.getInstance().getInt("key_save_cloud_mirror_stream", 0) == 1;
    }

    public void setServerListener(OnMirrorServerListener listener) {
        this.serverListener = listener;
    }

    public void setErrorListener(IPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    /*
     * The calls of the main version's entrances, under their names: each maps to the option or
     * action the plugin takes (actions 10000 init, 10001 release, 10002 start, 10003 stop, 10004 and
     * 10005 render, 10007 upload log; options 20000 query, 20001 domain type, 20002 session info,
     * 20003 cast code).
     */
    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        setErrorListener(listener);
    }

    public void setExtras(Object... param) {
        setAuthSDKDomainType(param);
    }

    public void setParams(Object... param) {
        setAuthSDKDomainType(param);
    }

    public void init(Object... param) {
        initMirror(param);
    }

    /**
     * The cast that the next sessions belong to: its url id, source uid, session id and mirror pin.
     */
    public void setConnectParams(String urlId, String sourceUid, String pin, String sessionId) {
        setSessionInfo(urlId, sourceUid, sessionId, pin);
    }

    /**
     * Joins the cloud mirror room (room id, meeting flag, user ids, waiting flag, token...).
     */
    public void login(Object... param) {
        startMirror(param);
    }

    public void startServer(Object... param) {
        startMirror(param);
    }

    public void logout(String session) {
        performAction(buildActionParameter(10003, session));
    }

    public void stopServer(Object... param) {
        performAction(buildActionParameter(10003, param));
    }

    /**
     * The player that shows a session: the audio MirrorPlayer (101) or the video player view (102).
     */
    public void setSurface(Object surface, int mimeType) {
        setMirrorPlayer(surface, mimeType);
    }

    /**
     * Records the session the plugin renders for mimeType, so its stop is recognised.
     */
    public void setSession(String session, int mimeType) {
        // A mimeType that is neither audio nor video leaves both pairs of session ids unchanged.
        if (mimeType == Bridge.MIMETYPE_AUDIO) {
            pendingAudioSession = session;
            audioSession = session;
        } else if (mimeType == Bridge.MIMETYPE_VIDEO) {
            pendingVideoSession = session;
            videoSession = session;
        }
    }

    public long getFrameSize(int mimeType) {
        return getTransferredBytes(mimeType);
    }

    public String getRoomInfo() {
        return getMirrorOption("roomInfo");
    }

    public String getCastCode(String ip) {
        // A null answer from the plugin becomes an empty string, whereas getMirrorOption returns
        // null in the same case.
        Object code = getOption(buildOptionParameter(20003, ip));
        return code == null ? "" : code.toString();
    }

    public void uploadLog() {
        performAction(buildActionParameter(10007));
    }

    public void setAuthSDKDomainType(Object... param) {
        SinkLog.i(TAG, "setAuthSDKDomainType");
        setOption(buildOptionParameter(20001, param));
    }

    public void setMultiChannelNet(Object... value) {
        SinkLog.i(TAG, "setMultiChannelNet");
    }

    public void initMirror(Object... param) {
        SinkLog.i(TAG, "init" + this.hashCode());
        performAction(buildActionParameter(10000, param));
    }

    // type 101: audio player, 102: video player view
    public void setMirrorPlayer(Object player, int type) {
        SinkLog.i(TAG, " setMirrorPlayer type: " + type);
        // Other types are ignored, and a player of the wrong class for its type throws
        // ClassCastException.
        switch (type) {
            case Bridge.MIMETYPE_AUDIO:
                mirrorPlayer = (MirrorPlayer) player;
                break;
            case Bridge.MIMETYPE_VIDEO:
                basePlayerView = (AbsPlayerView) player;
                break;
        }
    }

    public void startMirror(Object... param) {
        performAction(buildActionParameter(10002, param));
    }

    public String getMirrorOption(String key) {
        Object object = getOption(buildOptionParameter(20000, key));
        return object == null ? null : object.toString();
    }

    public void setSessionInfo(String mUrlId, String mSourceUid, String mSessionId, String pin) {
        this.urlId = mUrlId;
        this.sourceUid = mSourceUid;
        this.realSessionId = mSessionId;
        setOption(buildOptionParameter(OPTION_SESSION_INFO, pin));
    }

    public void startVideoSession(Object... param) {
        performAction(buildActionParameter(10003, param));
    }

    public void startAudioSession(Object... param) {
        performAction(buildActionParameter(10006, param));
    }

    public void startRender(Object session, int mimeType) {
        SinkLog.i(TAG, "startRender");
        performAction(buildActionParameter(10004, session, mimeType));
        // Only video arms the ten-second frame wait. Any received video frame, or either frame
        // release, removes it, so it is handled only when none of these happens within ten
        // seconds.
        if (handler != null && mimeType == Bridge.MIMETYPE_VIDEO) {
            handler.sendEmptyMessageDelayed(MSG_FRAME_WAIT, 1000 * 10);
        }
    }

    public boolean stopRender(String session, int mimeType) {
        switch (mimeType) {
            case Bridge.MIMETYPE_AUDIO:
                // The session passes if it equals either the current or the pending id. The action
                // is then sent with the stored current id rather than the argument, so a stop
                // given the pending id stops the current session. Returning false means no action
                // was sent; other mimeTypes return true without sending anything.
                if (!TextUtils.equals(audioSession, session) && !TextUtils.equals(pendingAudioSession, session)) {
                    SinkLog.i(TAG, "stopRender ignore, unEqual session " + session
                            + "/" + pendingAudioSession);
                    return false;
                }
                SinkLog.i(TAG, "stopRender " + audioSession);
                performAction(buildActionParameter(10005, audioSession, mimeType));
                releaseAudioFrame(session);
                break;
            case Bridge.MIMETYPE_VIDEO:
                if (!TextUtils.equals(videoSession, session) && !TextUtils.equals(pendingVideoSession, session)) {
                    SinkLog.i(TAG, "stopRender ignore, unEqual session " + session
                            + "/" + pendingVideoSession);
                    return false;
                }
                SinkLog.i(TAG, "stopRender " + videoSession);
                performAction(buildActionParameter(10005, videoSession, mimeType));
                releaseVideoFrame(session);
                break;
        }
        return true;
    }

    /**
     * Synchronized on this instance together with releaseAudioFrame. It repeats the session check
     * because onVideoStop calls it directly, without going through stopRender.
     */
    private synchronized void releaseVideoFrame(String session) {
        if (!TextUtils.equals(videoSession, session) && !TextUtils.equals(pendingVideoSession, session)) {
            SinkLog.i(TAG, "releaseVideoFrame ignore, unEqual session " + session
                    + "/" + pendingVideoSession);
            return;
        }
        SinkLog.i(TAG, "releaseVideoFrame " + session);
        clearFrameTimeout();
        videoFrameQueue.clear();
        // Only the pending id is cleared; videoSession keeps its value, so a later stop for the
        // same session still passes the check.
        pendingVideoSession = null;
        closeDumpFile();
        SinkLog.i(TAG, "releaseVideoFrame end " + session);
    }

    private synchronized void releaseAudioFrame(String session) {
        if (!TextUtils.equals(audioSession, session) && !TextUtils.equals(pendingAudioSession, session)) {
            SinkLog.i(TAG, "mCurrentAudioSession ignore, unEqual session " + session
                    + "/" + pendingAudioSession);
            return;
        }
        SinkLog.i(TAG, "releaseAudioFrame");
        // The audio release also removes the video frame wait, because clearFrameTimeout is shared
        // by both releases.
        clearFrameTimeout();
        audioFrameQueue.clear();
        pendingAudioSession = null;
    }

    public void release() {
        SinkLog.i(TAG, " release");
        if (handler != null) {
            // Drops every queued start, stop and timeout message, so none of them is handled after
            // release.
            handler.removeCallbacksAndMessages( null);
        }
        sLastReleaseTime = 0;
        sCount = 0;
        sState = 0;
        // Listeners are cleared only after the release action, so a callback the plugin makes
        // while handling it can still reach them.
        performAction(buildActionParameter(10001));
        errorListener = null;
        serverListener = null;
    }

    public ActionParameter buildActionParameter(int action, Object... param) {
        ActionParameter actionParameter = new ActionParameter();
        actionParameter.action = action;
        // values is the varargs array itself; with no arguments it is an empty array, not null.
        actionParameter.values = param;
        return actionParameter;
    }

    public OptionParameter buildOptionParameter(int option, Object... param) {
        OptionParameter optionParameter = new OptionParameter();
        optionParameter.option = option;
        optionParameter.values = param;
        return optionParameter;
    }

    void notifyServerStart() {
        if (serverListener != null) {
            serverListener.onServerStart();
        }
    }

    void onError(int errorCode) {
        SinkLog.i(TAG, "onError " + errorCode);
        switch (errorCode) {
            // Only ERROR_SERVER_ERROR reaches the listener. 40100 to 40102 are reported under
            // their own SDK error codes, and any other code is only logged.
            case ERROR_SERVER_ERROR:
                if (serverListener != null) {
                    serverListener.onServerError(errorCode);
                }
                break;
            case 40100:
                WrSinkDataReport.getInstance().reportSDKError(TAG, 10090002, "网易云镜像接收端因为用户掉线超过30s而主动退出");
                break;
            case 40101:
                WrSinkDataReport.getInstance().reportSDKError(TAG, 10090001, "网易云镜像接收端因为30s无用户加入而主动退出");
                break;
            case 40102:
                WrSinkDataReport.getInstance().reportSDKError(TAG, 10090003, "网易云镜像接收端超时10m没有视频流导致退出");
                break;
        }
    }

    void notifyServerStop() {
        if (serverListener != null) {
            serverListener.onServerStop();
        }
    }

    void onVideoStart(String session) {
        SinkLog.i(TAG, "onVideoStart " + session);
        // A start that arrives cancels the pending start-timeout message.
        handler.removeMessages(MSG_VIDEO_START_TIMEOUT);
        // When multi-channel is kept for this source and the current video view already plays
        // through a MirrorPlayer, the plugin session joins that player instead of posting a new
        // start. The player's play info is marked multi-mirror, given the plugin session and
        // re-added to Session. If the controller, view, play info or MirrorPlayer is missing, the
        // normal path below runs.
        if (MultiChannel.keepMultiChannel(sourceUid, MirrorSupport.this.protocol)) {
            PlayController controller = UILife.getInstance().getPlayController();
            if (controller != null) {
                controller.changeProtocol(Bridge.PROTOCOL_CLOUD_MIRROR);
                final AbsPlayerView playerView = controller.getVideoMediaPlayer();
                final OutParameters outParameters = controller.getPlayInfo();
                if (playerView != null && outParameters != null) {
                    Object object = playerView.getMediaPlayer();
                    if (object instanceof MirrorPlayer) {
                        pendingVideoSession = outParameters.sessionID;
                        videoSession = session;
                        outParameters.isMultiMirror = true;
                        outParameters.multiSession = new MultiSession();
                        outParameters.multiSession.sessionID = session;
                        outParameters.sourceDeviceType = sourceDeviceType;
                        Session.getInstance().addOutParameter(outParameters);
                        // urlId is taken from the running player, so the parameters posted by
                        // later starts carry the same url id.
                        urlId = UILife.getInstance().getCurrentPlayerInfo().urlID;
                        MirrorPlayer mirrorPlayer = (MirrorPlayer) object;
                        mirrorPlayer.startProtocol(Bridge.PROTOCOL_CLOUD_MIRROR);
                        CloudMirrorEntrance entrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
                        if (entrance != null) {
                            entrance.setMultiChannelNet(false);
                        }
                        setMirrorPlayer(playerView, Bridge.MIMETYPE_VIDEO);
                        return;
                    }
                }
            }
        }
        // On the normal path both ids become the plugin session, queued frames from an earlier
        // session are dropped, and the start is posted with the full OutParameters.
        pendingVideoSession = session;
        videoSession = session;

        final OutParameters outParameters = new OutParameters();
        outParameters.sessionID = session;
        outParameters.urlID = urlId;
        outParameters.castType = Bridge.CASTTYPE_MIRROR;
        outParameters.mimeType = Bridge.MIMETYPE_VIDEO;
        outParameters.protocol = protocol;
        outParameters.plugin = plugin;
        outParameters.sourceUid = sourceUid;
        outParameters.realSessionID = realSessionId;
        outParameters.sourceDeviceType = sourceDeviceType;
        if (videoFrameQueue != null) {
            videoFrameQueue.clear();
        }
        videoStartTime = System.currentTimeMillis();
        handler.obtainMessage(MSG_VIDEO_START, outParameters).sendToTarget();
    }

    /**
     * The plugin also reports the stream's two audio format values; the player reads the format
     * from the stream itself, so they are only logged.
     */
    void onAudioStart(String session, int firstValue, int secondValue) {
        SinkLog.i(TAG, "onAudioStart format " + firstValue + "/" + secondValue);
        onAudioStart(session);
    }

    void onAudioStart(String session) {
        SinkLog.i(TAG, "onAudioStart " + session);
        // Same takeover as for video but through the AudioPlayerWrapper singleton; here the play
        // info is not re-added to Session.
        if (MultiChannel.keepMultiChannel(sourceUid, MirrorSupport.this.protocol)) {
            AudioPlayerWrapper audioPlayerWrapper = AudioPlayerWrapper.getInstance();
            if (audioPlayerWrapper != null) {
                OutParameters outParameters = audioPlayerWrapper.getPlayInfo();
                if (outParameters != null) {
                    audioPlayerWrapper.changeProtocol(Bridge.PROTOCOL_CLOUD_MIRROR);
                    Object player = audioPlayerWrapper.getMediaPlayer();
                    if (player instanceof MirrorPlayer) {
                        pendingAudioSession = outParameters.sessionID;
                        audioSession = session;
                        outParameters.isMultiMirror = true;
                        outParameters.multiSession = new MultiSession();
                        outParameters.multiSession.sessionID = session;
                        outParameters.sourceDeviceType = sourceDeviceType;
                        urlId = audioPlayerWrapper.getPlayInfo().urlID;
                        mirrorPlayer = (MirrorPlayer) player;
                        ((MirrorPlayer) player).startProtocol(Bridge.PROTOCOL_CLOUD_MIRROR);
                        setMirrorPlayer(player, Bridge.MIMETYPE_AUDIO);
                        return;
                    }
                }
            }
        }
        pendingAudioSession = session;
        audioSession = session;
        OutParameters outParameters = new OutParameters();
        outParameters.sessionID = session;
        outParameters.urlID = urlId;
        outParameters.castType = Bridge.CASTTYPE_MIRROR;
        outParameters.mimeType = Bridge.MIMETYPE_AUDIO;
        outParameters.protocol = protocol;
        outParameters.plugin = plugin;
        outParameters.sourceUid = sourceUid;
        outParameters.realSessionID = realSessionId;
        outParameters.sourceDeviceType = sourceDeviceType;
        if (audioFrameQueue != null) {
            audioFrameQueue.clear();
        }
        audioStartTime = System.currentTimeMillis();
        handler.obtainMessage(MSG_AUDIO_START, outParameters).sendToTarget();
    }

    private void clearFrameTimeout() {
        // The hasMessages check only skips the removal when no wait is queued.
        if (handler != null && handler.hasMessages(MSG_FRAME_WAIT)) {
            handler.removeMessages(MSG_FRAME_WAIT);
        }
    }

    void onReceiveVideoFrame(Object... param) {
        String sessionId = (String) param[0];
        ByteBuffer byteBufferFrame = (ByteBuffer) param[1];
        long pts = (long) param[2];
        int frameType = 0;
        if (param.length > 3) {
            frameType = (int) param[3];
        }
        if (handler == null) {
            SinkLog.i(TAG, "onReceiveVideoFrame ignore");
            return;
        }
        clearFrameTimeout();
        // Bytes are counted before the frame is queued or drawn, so frames that are only queued
        // count as well.
        videoBytes += byteBufferFrame.remaining();
        FrameBean frame = new FrameBean();
        frame.pts = pts;
        frame.frameType = frameType;
        // A positive value packs width in the high 16 bits and height in the low 16 and turns the
        // frame into type 2. For example, 0x050002D0 gives width 1280 and height 720; zero or a
        // negative value keeps the type as given.
        if (frameType > 0) {
            // width in the high 16 bits, height in the low 16 bits
            frame.frameType = 2;
            frame.width = frameType >> 16;
            frame.height = frameType & 0x0000FFFF;
        }
        // Writing to the dump consumes the buffer from its position to its limit.
        writeToDumpFile(byteBufferFrame);
        if (basePlayerView != null) {
            frame.byteBufferFrame = byteBufferFrame;
            videoFrameQueue.offer(frame);
            try {
                // Frames queued earlier while no view existed are delivered first, followed by
                // this one.
                while (videoFrameQueue.size() > 0) {
                    FrameBean pollFrameBean = videoFrameQueue.poll();
                    logFrameInterval(lastFrameTime);
                    lastFrameTime = System.currentTimeMillis();
                    if (System.currentTimeMillis() - lastTipTime > 20 * 1000) {
                        SinkLog.i(TAG, "setVideoFrameData to base player");
                        lastTipTime = System.currentTimeMillis();
                    }
                    ((Buffer) pollFrameBean.byteBufferFrame).rewind();
                    basePlayerView.setFrameData(102, pollFrameBean);
                }
            } catch (Exception e) {
                LeLog.w(TAG, e);
            }
        } else {
            // Without a view the frame is copied into a new direct buffer of its remaining size,
            // so the queued frame keeps its own bytes.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(byteBufferFrame.remaining());
            byteBuffer.put(byteBufferFrame);
            ((Buffer) byteBuffer).rewind();
            frame.byteBufferFrame = byteBuffer;
            videoFrameQueue.offer(frame);
        }
    }

    void onReceiveAudioFrame(String session, byte[] bytes) {
        if (handler == null) {
            SinkLog.i(TAG, "onReceiveAudioFrame ignore");
            return;
        }
        try {
            audioBytes += bytes.length;
            // Same queue-and-drain as for video, but with no player the bytes are counted and the
            // frame is dropped rather than queued; the pts handed to the player is -1.
            if (mirrorPlayer != null) {
                try {
                    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bytes.length);
                    byteBuffer.put(bytes);
                    ((Buffer) byteBuffer).rewind();
                    audioFrameQueue.offer(byteBuffer);
                    while (audioFrameQueue.size() > 0) {
                        ByteBuffer byteBufferFrame = audioFrameQueue.poll();
                        if (byteBufferFrame != null) {
                            ((Buffer) byteBufferFrame).rewind();
                            mirrorPlayer.setFrameData(101, byteBufferFrame, byteBufferFrame.remaining(), -1L);
                        }
                    }
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
            } else {
                SinkLog.i(TAG, "setFrameData audio ignore");
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    private void logFrameInterval(long last) {
        // Examples: a 250 ms gap logs a low block warning, 500 ms a middle block, 1200 ms a high
        // block, and 200 ms or less logs nothing.
        if (last != 0) {
            long space = System.currentTimeMillis() - last;
            if (space > 200 && space < 400) {
                LeLog.w(TAG, "video frame space,low block, " + space);
            } else if (space >= 400 && space < 900) {
                LeLog.e(TAG, "video frame space,middle block, " + space);
            } else if (space >= 900) {
                LeLog.e(TAG, "video frame space,high block," + space);
            }
        }
    }

    void onVideoStop(String session) {
        if (handler == null) {
            return;
        }
        // A null session is ignored before any cleanup or message is sent.
        if (session == null) {
            SinkLog.i(TAG, "onVideoStop ignore, invalid session");
            return;
        }
        SinkLog.i(TAG, "onVideoStop " + session);
        // Only a video stop cancels the start-timeout message; onAudioStop leaves the handler's
        // other messages alone.
        handler.removeMessages(MSG_VIDEO_START_TIMEOUT);
        OutParameters outParameters = new OutParameters();
        outParameters.sessionID = session;
        outParameters.castType = Bridge.CASTTYPE_MIRROR;
        outParameters.mimeType = Bridge.MIMETYPE_VIDEO;
        outParameters.protocol = protocol;
        outParameters.plugin = plugin;
        outParameters.stopReason = 1;

        // Frames are released before the stop message is posted, so the queue is already empty
        // when the handler processes the stop.
        releaseVideoFrame(session);

        handler.obtainMessage(MSG_VIDEO_STOP, outParameters).sendToTarget();
    }

    void onAudioStop(String session) {
        if (handler == null) {
            return;
        }
        if (session == null) {
            SinkLog.i(TAG, "onAudioStop ignore, invalid session");
            return;
        }
        SinkLog.i(TAG, "onAudioStop " + session);
        OutParameters outParameters = new OutParameters();
        outParameters.sessionID = session;
        outParameters.castType = Bridge.CASTTYPE_MIRROR;
        outParameters.mimeType = Bridge.MIMETYPE_AUDIO;
        outParameters.protocol = protocol;
        outParameters.plugin = plugin;
        outParameters.stopReason = 1;

        releaseAudioFrame(session);

        handler.obtainMessage(MSG_AUDIO_STOP, outParameters).sendToTarget();

        ((Buffer) frameBuffer).clear();
        ((Buffer) frameBuffer).rewind();
    }

    public long getTransferredBytes(int mimeType) {
        switch (mimeType) {
            case Bridge.MIMETYPE_AUDIO:
                return audioBytes;
            case Bridge.MIMETYPE_VIDEO:
                return videoBytes;
            default:
                return 0;
        }
    }

    private void writeToDumpFile(ByteBuffer data) {
        if (saveStream) {
            // The file is opened lazily on the first frame after a close. If creating it fails,
            // this frame is skipped and dumpStream stays null, so the next frame tries again.
            if (dumpStream == null) {
                File file = new File(DUMP_FILE_PATH);
                if (file.exists()) {
                    file.delete();
                }
                try {
                    file.createNewFile();
                    dumpStream = new FileOutputStream(file);
                } catch (Exception e) {
                    Log.w(TAG, e);
                    return;
                }
            }
            try {
                Log.i(TAG, "writeToFile datalen:" + data.remaining());
                // Each frame is flushed right away, so the file holds every frame written so far
                // even if closeDumpFile never runs.
                dumpStream.getChannel().write(data);
                dumpStream.flush();
            } catch (Exception e) {
                Log.w(TAG, e);
                return;
            }
        }
    }

    private void closeDumpFile() {

        // The stream is closed and nulled, so the next saved frame deletes this dump and starts a
        // new file.
        if (saveStream) {
            if (dumpStream != null) {
                try {
                    dumpStream.flush();
                    dumpStream.close();
                } catch (Exception e2) {
                    Log.w(TAG, e2);
                }
                dumpStream = null;
            }
        }
    }

}
