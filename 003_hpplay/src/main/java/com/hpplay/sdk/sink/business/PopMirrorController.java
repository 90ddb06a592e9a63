/*
 * Hosts one mirror-cast player inside a RelativeLayout and tears the cast down only once. init
 * builds the player only for castType 2 with mimeType 102, and only on API 16 or later with
 * MediaCodec support; otherwise it records a start failure. createPlayer places a PlayerView in an
 * inner layout and registers the five listener objects made in the constructor, which hold this
 * controller and update its package-private fields. It also overlays a middleware view as media
 * controller and starts a MirrorHeartbeat. onStop, onDestroy and window detach all reach stopCast,
 * which stops the player, sends one stop or complete callback chosen by finishReason, then stops
 * the heartbeat.
 */
package com.hpplay.sdk.sink.business;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.business.player.BasePlayerView;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.cloud.MirrorHeartbeat;
import com.hpplay.sdk.sink.middleware.MediaHelper;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.timer.CastTimer;
import com.hpplay.sdk.sink.util.timer.DefaultCastTimer;

public class PopMirrorController extends RelativeLayout {
    private static final String TAG = "PopMirrorController";

    private Context context;
    private PlayerView playerView;
    private BasePlayerView middlewareView;
    /**
     * Package-private so the listener classes can read the cast type, mime type and key of this
     * cast.
     */
    OutParameters playInfo;
    private Session session;
    private ProtocolManager protocolManager;
    private CastTimer reporter;
    /**
     * Created only on the mirror path of createPlayer and null otherwise, so release and the size
     * listener check it first.
     */
    MirrorHeartbeat cloudSession;
    /**
     * Holds one of the REASON_ constants; stopCast reads it once to pick both the callback and the
     * force-stop flag, so it must be set before stopCast runs.
     */
    int finishReason;
    public static final int REASON_UNKNOWN = 0;
    public static final int REASON_CLIENT_STOP = 1;
    public static final int REASON_ERROR = 2;
    public static final int REASON_COMPLETED = 3;
    public static final int REASON_START_FAILED = 4;
    public static final int REASON_TIMEOUT = 5;

    /**
     * Incremented by the size listener on every size callback and only logged.
     */
    int videoSizeChangeCount;
    private boolean sendStopped;
    private OutParameters cachedParameters;
    /**
     * Set by reportVideoSuccess, so the size listener reports success only once per controller.
     */
    boolean videoReported;
    /**
     * One-shot guards: stopCast, release and finish each act only on their first call.
     */
    private boolean stopped, released, finished;
    /**
     * Built in init on the mirror path; createPlayer and showTestWatermark add views into it, so
     * they must run after init has created it.
     */
    private RelativeLayout playerLayout;

    public PopMirrorController(Context context, OutParameters outParameters) {
        super(context);
        this.finishReason = REASON_UNKNOWN;
        this.videoSizeChangeCount = 0;
        this.sendStopped = false;
        this.videoReported = false;

        this.stopped = false;
        this.released = false;
        this.finished = false;
        // Listeners are built before init, so createPlayer can register them; each keeps this
        // controller as its owner.
        this.preparedListener = new PopMirrorPreparedListener(this);
        this.videoSizeListener = new PopMirrorVideoSizeListener(this);
        this.errorListener = new PopMirrorErrorListener(this);
        this.completionListener = new PopMirrorCompletionListener(this);
        this.infoListener = new PopMirrorInfoListener(this);
        this.session = Session.getInstance();
        this.protocolManager = ProtocolManager.getInstance();
        this.context = context;
        this.playInfo = outParameters;
        SinkLog.i(TAG, "dispatch mPlayInfo out:" + System.identityHashCode(playInfo));
    }

    public void init() {
        if (playInfo != null) {
            SinkLog.i(TAG, "init castType:" + playInfo.castType + " mimeType:" + playInfo.mimeType);
            // Only this pair of cast type and mime type gets a layout and a player; any other
            // input, or a null playInfo, leaves the view empty.
            if (playInfo.castType == 2 && playInfo.mimeType == 102) {
                playerLayout = new RelativeLayout(context);
                LayoutParams layoutParams = new LayoutParams(-1, -1);
                addView(playerLayout, layoutParams);

                String errorCode = null;
                if (Build.VERSION.SDK_INT < 16) {
                    errorCode = "100102002";
                } else if (!DeviceUtils.isMediaCodecSupported()) {
                    errorCode = "100102003";
                }
                if (errorCode != null) {
                    // A subReason of -1 takes the default branch of onCastFailed, so finishReason
                    // becomes REASON_START_FAILED and playerView stays null.
                    onCastFailed(errorCode, -1);
                } else {
                    createPlayer();
                }
            }
        }
    }

    private void createPlayer() {
        SinkLog.i(TAG, "initMirrorPlayer performance");
        this.playerView = new PlayerView(context, playInfo);
        android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(-1, -1);
        playerView.setFocusable(true);
        playerView.setFocusableInTouchMode(true);
        playerView.requestFocus();
        playerLayout.addView(playerView, layoutParams);

        // Added after the player view, so the watermark is drawn above it in playerLayout.
        showTestWatermark();
        playerView.setPlayInfo(playInfo);
        playerView.setOnPreparedListener(this.preparedListener);
        playerView.setOnVideoSizeChangedListener(this.videoSizeListener);
        playerView.setOnErrorListener(this.errorListener);
        playerView.setOnCompletionListener(this.completionListener);
        playerView.setOnInfoListener(this.infoListener);

        // The timer has to exist before the heartbeat starts, because start receives it.
        reporter = new DefaultCastTimer();
        if (playInfo.castType == 2 && playInfo.mimeType == 102) {
            middlewareView = MediaHelper.createPlayer(context, playInfo);
            LayoutParams lp = new LayoutParams(-1, -1);
            // Added to this controller after playerLayout, so it sits above both the player and
            // the watermark.
            addView(middlewareView, lp);
            playerView.setMediaController(middlewareView);
            cloudSession = new MirrorHeartbeat();
            cloudSession.start(playInfo, reporter);
        }

    }

    private void showTestWatermark() {
        SinkLog.i(TAG, "checkSdkChannel " + ConfigControl.IS_TEST_BUILD);
        if (ConfigControl.IS_TEST_BUILD) {
            TextView testWatermarkView = CreateUtils.createTitleTextView(context,
                    "此版本仅供测试，请勿正式集成", Utils.getRelativeWidth(25));
            testWatermarkView.setTextColor(0xffff0000);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = Utils.getRelativeWidth(100);
            layoutParams.leftMargin = Utils.getRelativeWidth(30);
            // Rule 12 is RelativeLayout.ALIGN_PARENT_BOTTOM; the bottom and left margins are
            // scaled by Utils.getRelativeWidth.
            layoutParams.addRule(12);
            playerLayout.addView(testWatermarkView, layoutParams);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SinkLog.i(TAG, "onConfigurationChanged");
        // Null before createPlayer runs or when init took the failure path.
        if (playerView != null) {
            playerView.onConfigurationChanged(newConfig);
        }
    }

    protected void onResume() {
        SinkLog.i(TAG, "onResume");
    }

    protected void onPause() {
        SinkLog.i(TAG, "onPause");
    }

    protected void onStop() {
        SinkLog.i(TAG, "onStop");
        // onDestroy and window detach also call stopCast; the stopped flag makes those later calls
        // log and return.
        stopCast();
    }

    protected void onDestroy() {
        SinkLog.i(TAG, "onDestroy");
        stopCast();
        CreateUtils.cleanupSessions(playInfo);
    }

    final void stopCast() {
        if (stopped) {
            SinkLog.w(TAG, "stopCast ignore, already stopped");
            return;
        }
        stopped = true;
        SinkLog.i(TAG, "stopCast mFinishReason: " + finishReason);
        // Taken from finishReason as it stands now; a change to finishReason after this point has
        // no effect on this stop.
        boolean forceStopConnect = shouldForceStop();
        stopPlayer();


        // Only REASON_COMPLETED sends a complete callback; REASON_TIMEOUT and every other reason
        // send stop.
        switch (finishReason) {
            case REASON_COMPLETED:
                sendStop(true, forceStopConnect);
                break;
            case REASON_TIMEOUT:
                sendStop(false, forceStopConnect);
                break;
            default:
                sendStop(false, forceStopConnect);
                break;
        }

        release();
    }

    /**
     * True for unknown, client stop and error; false for completed, timeout and start failed,
     * except that protocol 2 makes a start failure true. Example: finishReason 4 gives false with
     * protocol 1 and true with protocol 2. Reads playInfo.protocol on every call.
     */
    private boolean shouldForceStop() {
        boolean forceStop = !(finishReason == REASON_COMPLETED || finishReason == REASON_TIMEOUT || finishReason == REASON_START_FAILED);
        return (playInfo.protocol == 2 && finishReason == REASON_START_FAILED) ? true : forceStop;
    }

    public boolean handleKeyEvent(KeyEvent keyEvent) {
        return false;
    }

    public void release() {
        SinkLog.i(TAG, "release " + this.released);
        if (this.released) {
            return;
        }
        this.released = true;
        if (cloudSession != null) {
            cloudSession.stop();
        }
    }

    public void stopPlayer() {
        // Null when no player was created, so stopCast still works after a failed init.
        if (this.playerView != null) {
            this.playerView.stop();
        }
    }

    /**
     * Only flips the finished flag; no callback is sent from here, which waits for stopCast.
     */
    public void finish() {
        SinkLog.i(TAG, "finish " + this.finished);
        if (this.finished) {
            return;
        }
        this.finished = true;
    }

    private void sendStop(boolean complete, boolean forceStopConnect) {
        if (this.sendStopped) {
            SinkLog.w(TAG, "sendStop ignore, already send");
            return;
        }
        SinkLog.i(TAG, "sendStop complete: " + complete + "  forceStopConnect: " + forceStopConnect);
        // The flag is set before the callback check, so a second call is ignored even when
        // castCallback is null.
        this.sendStopped = true;
        ProtocolManager protocolManager2 = this.protocolManager;
        if (protocolManager2.castCallback != null) {
            if (complete) {
                protocolManager2.castCallback.complete(this.playInfo.getKey());
            } else {
                protocolManager2.castCallback.stop(this.playInfo.getKey(), forceStopConnect);
            }
        }
    }

    /**
     * Example: subReason -1 sets REASON_START_FAILED, so a later stopCast sends stop with
     * forceStopConnect false unless protocol is 2. A subReason of 1 only reports and leaves
     * finishReason unchanged.
     */
    void onCastFailed(String reason, int subReason) {
        reportVideoFailed(reason);
        switch (subReason) {
            case 1:
                break;
            default:
                finishReason = REASON_START_FAILED;
                finish();
                break;
        }
    }

    public OutParameters getPlayInfo() {
        return this.playInfo;
    }

    IPlayer.OnPreparedListener preparedListener;

    IPlayer.OnVideoSizeChangedListener videoSizeListener;

    IPlayer.OnErrorListener errorListener;

    IPlayer.OnCompletionListener completionListener;

    IPlayer.OnInfoListener infoListener;

    void reportVideoSuccess(int width, int height) {
        SinkLog.i(TAG, "reportVideoSuccess");
        this.videoReported = true;
    }

    private void reportVideoFailed(String reason) {
        SinkLog.i(TAG, "reportVideoFailed");
        // Returns early unless playInfo exists, castType is 1 and success was already reported; in
        // that case it only logs.
        if (playInfo == null || playInfo.castType != 1 || !videoReported) {
            return;
        }
        SinkLog.i(TAG, "reportVideoFailed ignore, reason is reported success");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SinkLog.i(TAG, "onDetachedFromWindow");
        stopCast();
        CreateUtils.cleanupSessions(playInfo);
    }

    public void updateDisplay() {
        SinkLog.i(TAG, "updateDisplay");
        if (playerView != null) {
            playerView.handleDoubleClick();
        }
    }
}
