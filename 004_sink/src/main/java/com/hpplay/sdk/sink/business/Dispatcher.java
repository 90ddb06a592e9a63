/*
 * Takes cast sessions described by OutParameters and routes each one to a player: the in-app
 * BusinessActivity, the audio wrapper, raw-data players, an outside player reached through the
 * outside reverse control, or MultipleDispatcher when advanced cast is on. startCast checks,
 * completes and de-duplicates the play info, and then preemption decides whether
 * startCastAfterPreempt runs; that method picks the target and leads to startCastActivity and
 * startActivity. ProtocolManager's playInfoMap, uiControls and reverseControls hold the shared
 * session state, alongside currentPlayInfo and outsidePlayInfo here. Waits for an activity, a
 * player or a stop are done by re-posting numbered messages on a main-looper Handler, and the
 * handle*Control methods send each command to the control owning the matching key.
 */
package com.hpplay.sdk.sink.business;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hisense.hitv.hicloud.StartAppUtil;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.IReverseControl;
import com.hpplay.sdk.sink.api.RedirectBean;
import com.hpplay.sdk.sink.auth.TempAuthSdk;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.business.ads.cloud.AdCloudManager;
import com.hpplay.sdk.sink.business.audio.AudioCapture;
import com.hpplay.sdk.sink.business.audio.AudioCaptureManager;
import com.hpplay.sdk.sink.business.multiple.MultipleDispatcher;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.business.router.BusinessRouter;
import com.hpplay.sdk.sink.business.ui.UiCastController;
import com.hpplay.sdk.sink.business.widget.ToastUtil;
import com.hpplay.sdk.sink.cloud.AuthManager;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.SwitchManager;
import com.hpplay.sdk.sink.config.ConfigControl;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.config.FeatureSupport;
import com.hpplay.sdk.sink.config.PlayerConfigControl;
import com.hpplay.sdk.sink.config.ReverseControlConfig;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.jsonwrapper.JsonObjectWrapper;
import com.hpplay.sdk.sink.license.LicenseManager;
import com.hpplay.sdk.sink.middleware.FrameDispatcher;
import com.hpplay.sdk.sink.middleware.MiddlewareManager;
import com.hpplay.sdk.sink.middleware.OutsideActiveControl;
import com.hpplay.sdk.sink.middleware.OutsideReverseControl;
import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;
import com.hpplay.sdk.sink.mirror.youme.YoumeEntrance;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.pass.PassSessionBean;
import com.hpplay.sdk.sink.pass.bean.MediaBean;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.player.PlaySpeedManager;
import com.hpplay.sdk.sink.player.PlayerSelector;
import com.hpplay.sdk.sink.player.RawDataPlayer;
import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.preempt.bean.PreemptBean;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.MultiSession;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.redirect.RedirectDataReport;
import com.hpplay.sdk.sink.redirect.RedirectManager;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuildConfig;
import com.hpplay.sdk.sink.util.CapabilityUtil;
import com.hpplay.sdk.sink.util.CastUtil;
import com.hpplay.sdk.sink.util.ControlReporter;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.HandlerManager;
import com.hpplay.sdk.sink.util.IntentSender;
import com.hpplay.sdk.sink.util.KeyScrollHelper;
import com.hpplay.sdk.sink.util.MacAddressUtil;
import com.hpplay.sdk.sink.util.MimeTypeUtil;
import com.hpplay.sdk.sink.util.PlayTimeoutTask;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.SinkUtils2;
import com.hpplay.sdk.sink.util.UrlValidator;

import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One instance per context. The CODE_* values are the message what-codes posted on the main-looper
 * handler, and the MODE_* and FLAG_* values travel in arg1 to say what to do once a wait ends.
 */
public class Dispatcher {
    /**
     * Public millisecond delays used when posting messages and tasks, for example 4000 before the
     * mirror-audio music UI check and 3000 before the custom-launch fallback.
     */
    public static final int DELAY_300 = 300;
    public static final int DELAY_600 = 600;
    public static final int DELAY_3000 = 3000;
    public static final int DELAY_1000 = 1000;
    public static final int DELAY_4000 = 4000;
    public static final int DELAY_1200 = 1200;
    public static final int DELAY_1000_ALT = 1000;
    public static final int DELAY_1000_B = 1000;
    public static final int DELAY_3000_B = 3000;
    private static final String TAG = "Dispatcher";
    /**
     * Waits while the UI state is 1, then either finishes the current activity (arg1 MODE_ONE),
     * launches a new activity (state 4), or plays the cloned play info inside the existing one.
     */
    private static final int CODE_ONE = 1;
    /**
     * Waits while the UI state is 3, for at most MAX_ACTIVITY_WAIT rounds, and then calls
     * startActivity, as a custom launch when arg1 is MODE_THREE.
     */
    private static final int CODE_TWO = 2;
    /**
     * Seek retry: arg1 carries the position in milliseconds and obj carries the play info, and the
     * message is re-posted every DELAY_RETRY until a player key appears or MAX_SEEK_RETRY is
     * reached.
     */
    private static final int CODE_THREE = 3;
    /**
     * Delayed UI stop for a session; arg1 equal to 1 also shows a network error toast before
     * stopping.
     */
    private static final int CODE_FIVE = 5;
    /**
     * Posted DELAY_4000 after a mirror audio start, to decide whether the music UI should be
     * shown.
     */
    private static final int CODE_SIX = 6;
    /**
     * Deferred startActivity used while an outside URL cast is still active; arg1 equal to
     * FLAG_ONE means a custom launch.
     */
    private static final int CODE_SEVEN = 7;
    /**
     * Shows the network-bad toast that accompanies a postponed stop.
     */
    private static final int CODE_EIGHT = 8;
    /**
     * Fallback fired DELAY_3000 after a custom launch; if the UI state is not 2 by then, the
     * standard activity launch is done instead.
     */
    private static final int CODE_NINE = 9;
    /**
     * Poll interval for the create and destroy waits: 50 ms per round.
     */
    private static final int DELAY_SHORT = 50;
    /**
     * Poll interval for seek retries: 100 ms, so ten retries give about one second.
     */
    private static final int DELAY_RETRY = 100;
    private static final int MODE_ONE = 1;
    private static final int MODE_TWO = 2;
    private static final int MODE_THREE = 3;
    private static final int FLAG_ONE = 1;
    /**
     * Limit for CODE_THREE seek retries; at 100 ms each this is about one second before the
     * position is parked in currentPlayInfo.
     */
    private static final int MAX_SEEK_RETRY = 10;
    /**
     * Limit for CODE_TWO destroy waits; 200 rounds of 50 ms is about ten seconds before the
     * activity is launched anyway.
     */
    private static final int MAX_ACTIVITY_WAIT = 200;
    /**
     * The play info last sent to the launch path. It is compared against incoming casts to detect
     * same-source mirror data, and cleared when a matching audio session stops.
     */
    OutParameters currentPlayInfo;
    ProtocolManager protocolManager;
    private RawDataPlayer rawVideoPlayer;
    private RawDataPlayer rawAudioPlayer;
    /**
     * Counts seek retries for the current cast; it is reset on each startCast and incremented only
     * in the CODE_THREE handler.
     */
    private int playerWaitCount = 0;
    /**
     * Counts destroy-wait rounds and is reset to zero each time a CODE_TWO wait begins.
     */
    private int activityWaitCount = 0;
    private BusinessManager businessManager;
    /**
     * Set in dispatchUI when a cast goes to the outside player. Play, pause, seek and stop
     * commands whose key matches it are routed to OutsideReverseControl instead of the reverse
     * controls map.
     */
    private OutParameters outsidePlayInfo;
    private Handler handler;
    SessionManager sessionManager;
    /**
     * Last absolute volume applied. It is reset to -1 in startCast so that a new session does not
     * treat a volume equal to the previous session's value as a repeat.
     */
    private int lastVolume = -1;
    private KeyScrollHelper volumeHelper;
    Context context;
    private PlayTimeoutTask playTimeoutTask;
    long lastTimestamp = -1;
    /**
     * Time of the previous isSameUrl call; it is updated on every call and defines the two-second
     * duplicate window.
     */
    private long lastCastTime = 0;
    /**
     * Read from preferences at construction and changeable through setShowDetailCastInfo. When it
     * is 1, in-app casts also notify ServerTaskManager with a CastInfo.
     */
    private int showDetailCastInfo = 0;

    /**
     * The handler is bound to the main looper, so every re-posted wait and delayed launch runs on
     * the UI thread. Its messages are handled by the DelayedLaunchTask callback.
     */
    public Dispatcher(Context context) {
        businessManager = BusinessManager.getInstance();
        handler = new Handler(Looper.getMainLooper(), new DelayedLaunchTask(this));
        sessionManager = SessionManager.getInstance();
        this.context = context;
        // Posted by session key in the signal-source launch path of lunchPlayerUI, in place of
        // starting the activity directly.
        playTimeoutTask = new DelayedUiTask(this);
        protocolManager = ProtocolManager.getInstance();
        volumeHelper = KeyScrollHelper.getInstance();
        showDetailCastInfo = SinkPreferences.getShowDetailCastInfo();
    }

    /**
     * Keeps at most one raw player per media type: a new video or audio play info stops the
     * previous player of the same type before replacing it, and other mime types are ignored. It
     * is reached only when the frame handle type is 1 and the cast went outside.
     */
    private void playRawData(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.w(TAG, "playRawData playInfo: " + playInfo);
            return;
        }
        if (playInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
            if (rawVideoPlayer != null) {
                rawVideoPlayer.stop();
            }
            rawVideoPlayer = new RawDataPlayer(context, playInfo);
            rawVideoPlayer.start();
        } else if (playInfo.mimeType == Bridge.MIMETYPE_AUDIO) {
            if (rawAudioPlayer != null) {
                rawAudioPlayer.stop();
            }
            rawAudioPlayer = new RawDataPlayer(context, playInfo);
            rawAudioPlayer.start();
        }
    }

    public void startCast(OutParameters playInfo) {
        // The repeat-volume check starts fresh for every cast attempt, including attempts that are
        // rejected below.
        lastVolume = -1;
        SinkLog.i(TAG, "performance startCast playInfo out:" + playInfo);
        if (playInfo == null) {
            SinkLog.w(TAG, "startCast ignore, null playInfo");
            return;
        }
        // A failed license check in permission mode 4 is not silently dropped: castHandleType 3 is
        // reported through dispatchCast so the cast is recorded as ignored.
        if (!Feature.isUpgradeNotStarted() && SinkPreferences.getPermissionMode() == 4 && !LicenseManager.getInstance().checkLicense()) {
            SinkLog.w(TAG, "startCast ignore, license check fail");
            playInfo.castHandleType = 3;
            dispatchCast(playInfo);
            return;
        }
        // An invalid or expired URL ends the attempt without any dispatchCast report.
        if (!UrlValidator.isUrlValid(playInfo)) {
            SinkLog.w(TAG, "startCast ignore, url timeout");
            return;
        }
        AuthManager authManager = AuthManager.getInstance();
        // An auth failure shows the tip toast and ends here, before any session state is stored.
        if (authManager != null && AuthManager.isAuthFailed()) {
            ToastUtil.showToast(context, authManager.getFailTip(), 0);
            SinkLog.w(TAG, "startCast ignore,auth failed");
            return;
        }
        // For protocol 6 mirror streams with multi-channel support, the running player takes over
        // the new stream instead of a new session being started. The current play info is marked
        // isMultiMirror, and its MultiSession records the new session and url IDs that
        // handleStopControl later matches against.
        if (playInfo.protocol == 6 && playInfo.castType == Bridge.CASTTYPE_MIRROR && CapabilityUtil.isMultiChannelSupported(playInfo.sourceUid, playInfo.protocol)) {
            SinkLog.i(TAG, "startCast keepMultiChannel");
            if (playInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
                PlayController controller = BusinessManager.getInstance().getPlayController();
                OutParameters currentInfo = BusinessManager.getInstance().getPlayInfo();
                if (controller != null && currentInfo != null) {
                    controller.setProtocol(6);
                    AbsPlayerView playerView = BusinessManager.getInstance().getCurrentView();
                    if (playerView != null) {
                        Object player = playerView.getRawMediaPlayer();
                        if (player instanceof MirrorPlayer) {
                            controller.setProtocol(6);
                            ((MirrorPlayer) player).startProtocol(6);
                            currentInfo.isMultiMirror = true;
                            currentInfo.multiSession = new MultiSession();
                            currentInfo.multiSession.sessionId = playInfo.sessionID;
                            currentInfo.multiSession.urlId = playInfo.urlID;
                            SessionManager.getInstance().addOutParameter(currentInfo);
                            YoumeEntrance.getInstance().setMultiChannelNet(true);
                            // The follow-up work of the video takeover is posted to the main
                            // looper; the start flow below is skipped.
                            new Handler(Looper.getMainLooper()).post(new PostedCastTask(this));
                            return;
                        }
                    }
                }
            } else if (playInfo.mimeType == Bridge.MIMETYPE_AUDIO) {
                // Audio takeover mirrors the video case on the audio wrapper, but no task is
                // posted. If the wrapper's player is not a MirrorPlayer, the normal start flow
                // continues.
                AudioPlayerWrapper audioPlayerWrapper = AudioPlayerWrapper.getInstance();
                if (audioPlayerWrapper != null) {
                    OutParameters currentInfo = audioPlayerWrapper.getPlayInfo();
                    Object player = audioPlayerWrapper.getMediaPlayer();
                    if (player instanceof MirrorPlayer) {
                        audioPlayerWrapper.setProtocol(6);
                        ((MirrorPlayer) player).startProtocol(6);
                        currentInfo.isMultiMirror = true;
                        currentInfo.multiSession = new MultiSession();
                        currentInfo.multiSession.sessionId = playInfo.sessionID;
                        currentInfo.multiSession.urlId = playInfo.urlID;
                        SessionManager.getInstance().addOutParameter(currentInfo);
                        return;
                    }
                }
            }
        }
        // complementPlayInfo must run before addOutParameter, so the stored entry already carries
        // the derived mime type, urlID, MAC and device fields.
        SinkUtils2.init(context);
        SinkUtils2.printState("startCast");
        complementPlayInfo(playInfo);
        sessionManager.addOutParameter(playInfo);
        // Both checks always run, so isSameUrl refreshes lastCastTime even when ignoreCastUrl has
        // already decided to drop the cast.
        boolean ignore = ignoreCastUrl(playInfo);
        if (ignore) {
            SinkLog.i(TAG, "startCast ignoreCastUrl");
        }
        boolean sameUrl = isSameUrl(playInfo);
        if (sameUrl) {
            SinkLog.i(TAG, "startCast dismiss same Url");
        }
        ignore = ignore || sameUrl;
        if (ignore) {
            // Ignored and duplicate casts are still reported, with castHandleType 3, so the cast
            // is recorded as ignored.
            playInfo.castHandleType = 3;
            dispatchCast(playInfo);
            return;
        }
        Feature.refreshFeatures();
        // Features are refreshed first so the mode checks below see current settings. In advanced
        // mode the cast is reported before the multiple-type check, so a non-mirror cast in
        // multiple type 2 is reported and then only a toast is shown.
        if (FeatureSupport.isAdvancedCastEnabled()) {
            dispatchCast(playInfo);
            int multipleType = SinkPreferences.getPreferMultipleType();
            //multiMode 2 仅支持镜像
            if (multipleType == 2 && playInfo.castType != Bridge.CASTTYPE_MIRROR) {
                SinkLog.i(TAG, "startCast only support mirror");
                ToastUtil.showToast(context, "多投一模式不支持推送投屏", ToastUtil.DURATION_LONG);
                return;
            }
            MultipleDispatcher.getInstance().startCast(playInfo);
            return;
        }
        // With pop business on, the cast is reported and any pop mirror is stopped. Protocol 2
        // mirror video is then handed to PopBusinessEntity alone, and the flow ends there.
        if (Feature.isPopBusinessEnabled()) {
            dispatchCast(playInfo);
            PopBusinessEntity.getInstance().stopMirror(playInfo);
        }
        if (Feature.isPopBusinessEnabled() && playInfo.mimeType == Bridge.MIMETYPE_VIDEO && playInfo.castType == Bridge.CASTTYPE_MIRROR && playInfo.protocol == 2) {
            PopBusinessEntity.getInstance().setPlayInfo(playInfo);
            return;
        }
        SinkLog.i(TAG, "startCast status callback TYPE_START");
        MiddlewareManager.getInstance().onCastStart(playInfo);
        // Pending stop, seek, music-UI and deferred-launch messages of the previous cast are
        // removed so they cannot act on the new one; the seek retry counter restarts as well.
        handler.removeMessages(CODE_FIVE);
        handler.removeMessages(CODE_THREE);
        playerWaitCount = 0;
        handler.removeMessages(CODE_SIX);
        handler.removeMessages(CODE_SEVEN);
        Feature.applyPreemptMode(context);
        PreemptBean preemptBean;
        // Protocols 100 and 103 build a preempt bean of type 100; all other protocols build type
        // 101.
        if (playInfo.protocol == 100 || playInfo.protocol == 103) {
            preemptBean = new PreemptBean(100, playInfo.sourceDeviceType);
        } else {
            preemptBean = new PreemptBean(101, playInfo.sourceDeviceType);
        }
        preemptBean.sourceMac = playInfo.sourceMac;
        // The display name prefers the public-cast user's non-empty sname and otherwise falls back
        // to the source device name sent with the cast.
        NetCastUserBean netCastUserBean = PublicCastClient.getInstance().getUserByUid(playInfo.sourceUid);
        if (netCastUserBean != null && !TextUtils.isEmpty(netCastUserBean.sname)) {
            preemptBean.deviceName = netCastUserBean.sname;
        } else {
            preemptBean.deviceName = playInfo.sourceDeviceName;
        }
        preemptBean.setSourceUid(playInfo.sourceUid);
        preemptBean.sourceIp = playInfo.sourceIp;
        SinkLog.i(TAG, "startCast preemptBean: " + preemptBean);
        // Protocol 102 bypasses preemption entirely and is routed by BusinessRouter, which is
        // given this dispatcher first.
        if (playInfo.protocol == 102) {
            BusinessRouter.getInstance().setDispatcher(this);
            BusinessRouter.getInstance().route(context, playInfo);
        } else {
            // With preempt mode 3 for type 101, the bean is queued in PreemptManager before
            // PreemptProcessor decides.
            if (SinkPreferences.getPreemptMode(101) == 3) {
                PreemptManager.getInstance(context).addPreemptBean(preemptBean);
            }
            // Only a true result starts the cast from here; when it is false, nothing more happens
            // in this call.
            boolean willStart = PreemptProcessor.getInstance(context).connectCast(preemptBean, playInfo);
            if (willStart) {
                startCastAfterPreempt(playInfo);
            }
        }
    }

    /**
     * Returns true only when redirect is supported (checkRedirectSupport returns 0) and
     * RedirectManager returns 4. In that case SessionManager.pendingText is set to the free-ad
     * JSON and the ad manager is told the cast started.
     */
    boolean isRedirectToOtherApp(OutParameters playInfo) {
        boolean result = false;
        int redirectState = FeatureSupport.checkRedirectSupport();
        // When redirect is unsupported, the result is always false. A report is built and sent
        // only when the app-id feature flag is set and the state is 1.
        if (redirectState != 0) {
            SinkLog.i(TAG, "isRedirectToOtherApp,not support redirect other app,status: " + redirectState);
            RedirectBean redirectBean = new RedirectBean();
            redirectBean.url = playInfo.getPlayUrl();
            redirectBean.sessionKey = SinkUtils.getSessionId(playInfo);
            redirectBean.key = playInfo.urlID;
            if (Feature.isTCLAppId() && redirectState == 1) {
                RedirectDataReport.getInstance().report(7, redirectBean);
            }
        } else {
            MediaBean mediaBean = PassParser.getInstance().getMediaBean(playInfo.urlID);
            // Without media assets, the pass metadata for this urlID is used as bytes. If that is
            // missing too, no redirect is attempted and the result stays false.
            if (playInfo == null || (playInfo != null && playInfo.mediaAssets == null)) {
                if (mediaBean != null && !TextUtils.isEmpty(mediaBean.metaData)) {
                    playInfo.mediaAssets = mediaBean.metaData.getBytes();
                    SinkLog.i(TAG, "isRedirectToOtherApp, metaData from pass");
                } else {
                    SinkLog.i(TAG, "isRedirectToOtherApp, metaData is null");
                    return result;
                }
            }
            int redirectResult = RedirectManager.redirectToOtherApp(context, playInfo);
            switch (redirectResult) {
                case 4:
                    SessionManager.getInstance().pendingText = buildFreeAdJson();
                    AdCloudManager.getInstance().notifyStartCast(playInfo, "1");
                    result = true;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Builds a JSON object with freeAd true and code 1001. If put throws, the error is logged and
     * whatever was already added is returned as a string.
     */
    private static String buildFreeAdJson() {
        JsonObjectWrapper object = new JsonObjectWrapper();
        try {
            object.put("freeAd", true);
            object.put("code", 1001);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return object.toString();
    }

    /**
     * Continues a cast that preemption allowed. In order, it tries a redirect to another app, then
     * an outside player through dispatchUI, then the in-app audio or activity launch. Each exit
     * reports through dispatchCast with its own castHandleType: 4 for redirect, 2 for outside, 1
     * for in-app.
     */
    public void startCastAfterPreempt(OutParameters playInfo) {
        SinkLog.i(TAG, "startCastAfterPreempt");
        // Protocol 5 casts are loaded on the cast controller by key before anything else.
        if (playInfo.protocol == 5) {
            protocolManager.castController.load(playInfo.getKey());
        }
        boolean redirectToOtherApp = isRedirectToOtherApp(playInfo);
        if (redirectToOtherApp) {
            SinkLog.i(TAG, "startCastAfterPreempt,isRedirectToOtherApp,true");
            playInfo.castHandleType = 4;
            dispatchCast(playInfo);
            return;
        }
        // The free-ad marker is cleared when no redirect happened, so a marker from an earlier
        // redirect does not apply to this cast.
        SessionManager.getInstance().pendingText = null;
        SinkLog.i(TAG, "startCastAfterPreempt,isRedirectToOtherApp,false");
        TempAuthSdk.getInstance().requestTempAuth(playInfo, context, SinkUtils2.getSourceInfo(playInfo.sourceUid));
        // A true result means the cast went to the outside player. When the frame handle type is
        // 1, raw frames are also played locally through playRawData.
        boolean keepPush = dispatchUI(playInfo);
        if (keepPush) {
            SinkLog.w(TAG, "ignore this cast, dispatch outside");
            if (SinkUtils2.getFrameHandleType() == 1) {
                playRawData(playInfo);
            }
            playInfo.castHandleType = 2;
            dispatchCast(playInfo);
            return;
        }
        // URL casts with msshow enabled are also passed to UiCastController, in addition to the
        // normal in-app path.
        if (playInfo.castType == Bridge.CASTTYPE_URL && SwitchManager.getInstance().isMsshowEnabled()) {
            UiCastController.getInstance().dispatchUiCast(playInfo);
        }
        playInfo.castHandleType = 1;
        dispatchCast(playInfo);
        PlayerConfigControl.getInstance().requestCloudConfig(context);
        // When a previous cast exists, it is marked with stop reason 101 and detail -1 unless a
        // reason of 1 or more is already recorded. The lookup uses the new session ID, while the
        // write targets the previous session.
        if (protocolManager.lastCastInfo != null) {
            int stopReason = MiddlewareManager.getInstance().getStopReason(playInfo.sessionID);
            if (stopReason < 1) {
                SinkLog.i(TAG, "startCast set stopReason STOP_PREEMPTED");
                MiddlewareManager.getInstance().setStopReason(protocolManager.lastCastInfo.sessionID, 101);
                MiddlewareManager.getInstance().setStopDetail(protocolManager.lastCastInfo.sessionID, -1);
            } else {
                SinkLog.i(TAG, "startCast stopReason:  " + stopReason);
            }
            // In conference mode this block only logs the two keys when they differ; it changes no
            // state.
            if (Feature.getConferenceMode() != 0) {
                String lastKey = protocolManager.lastCastInfo.getKey();
                String currentKey = playInfo.getKey();
                if (!TextUtils.isEmpty(protocolManager.lastCastInfo.getKey()) && !TextUtils.isEmpty(playInfo.getKey())
                        && !protocolManager.lastCastInfo.getKey().equals(playInfo.getKey())) {
                    SinkLog.i(TAG, "startCastAfterPreempt, lastKey:" + lastKey);
                    SinkLog.i(TAG, "startCastAfterPreempt currentKey:" + currentKey);
                    SinkLog.i(TAG, "startCastAfterPreempt Conference scene，" +
                            " startCast StopReason: STOP_PREEMPTED different sessionkey");
                }
            }
        }
        // Recorded before the launch, so the next startCastAfterPreempt compares against this
        // cast.
        protocolManager.lastCastInfo = playInfo;
        if (playInfo.mimeType == Bridge.MIMETYPE_AUDIO) {
            // A URL audio cast stops other sessions but keeps a same-source mirror video entry,
            // because stopPrevious is given the video type to keep.
            if (playInfo.castType == Bridge.CASTTYPE_URL) {
                stopPrevious(playInfo, Bridge.MIMETYPE_VIDEO);
            }
            // Any running audio wrapper is stopped and released first, so startPlayer below always
            // works on a fresh instance.
            if (AudioPlayerWrapper.getInstance() != null) {
                AudioPlayerWrapper.getInstance().stopPlayer(false, false);
                AudioPlayerWrapper.release();
            }
            protocolManager.playInfoMap.put(playInfo.getKey(), playInfo);
            SinkLog.i(TAG, "AudioPlayerWrapper " + currentPlayInfo + "\n" + playInfo);
            // The start delay depends on the situation: 500 ms when the current cast is a URL cast
            // with the same URL, 200 ms when the UI state is 3, and otherwise 0. For example,
            // re-pushing the same song URL waits 500 ms.
            if (currentPlayInfo != null && currentPlayInfo.castType == Bridge.CASTTYPE_URL && currentPlayInfo.castType == playInfo.castType
                    && TextUtils.equals(currentPlayInfo.getPlayUrl(), playInfo.getPlayUrl())) {
                AudioPlayerWrapper.getInstance().startPlayer(playInfo, 500);
            } else if (businessManager.getState() == 3) {
                AudioPlayerWrapper.getInstance().startPlayer(playInfo, 200);
            } else {
                AudioPlayerWrapper.getInstance().startPlayer(playInfo, 0);
            }
            // Mirror audio never launches the UI directly. Unless extra is 8, CODE_SIX checks 4 s
            // later whether the music UI should appear.
            if (playInfo.castType == Bridge.CASTTYPE_MIRROR) {
                if (playInfo.extra != 8) {
                    handler.sendMessageDelayed(handler.obtainMessage(CODE_SIX, playInfo), DELAY_4000);
                }
                return;
            }
            // URL audio with the music UI disabled closes any UI and plays in the background only.
            if (playInfo.castType == Bridge.CASTTYPE_URL && SinkPreferences.getMusicUiEnable() == 0) {
                SinkLog.i(TAG, "startCast notifyAllUIControlsStop");
                notifyAllUIControlsStop();
                return;
            }
        }
        // A mirror start resets the frame dispatcher's start time before the UI is launched.
        if (playInfo.castType == Bridge.CASTTYPE_MIRROR && FrameDispatcher.getInstance() != null) {
            FrameDispatcher.getInstance().resetStartTime();
        }
        lunchPlayerUI(playInfo);
    }

    /**
     * Used only for casts that went outside: the cast becomes currentPlayInfo and
     * ServerTaskManager is told, with a CastInfo of type 101.
     */
    private void startCastOutside(OutParameters playInfo) {
        SinkLog.i(TAG, "startCastOutside");
        currentPlayInfo = playInfo;
        SinkLog.i(TAG, "startCastOutside by cast control");
        CastInfo castInfo = CreateUtils.createCastInfo(playInfo, 101);
        ServerTaskManager.getInstance().onCast(0, castInfo);
    }

    /**
     * Returns true only for URL video with an empty URL, a URL matching one of the two local
     * patterns, or a cast the reverse-control config marks as ignored. A null play info returns
     * false.
     */
    private boolean ignoreCastUrl(OutParameters playInfo) {
        boolean ignore = false;
        if (playInfo == null) {
            SinkLog.w(TAG, "ignoreCastUrl playInfo: " + playInfo);
            return false;
        }
        // A non-network URL posts UrlNonCompliantTask but returns false, so the cast is not
        // ignored by this check.
        if (playInfo.castType == Bridge.CASTTYPE_URL && !SinkUtils.isNetworkUrl(playInfo.getPlayUrl())) {
            SinkLog.w(TAG, "ignoreCastUrl url is  non-compliance ");
            new Handler(Looper.getMainLooper()).post(new UrlNonCompliantTask(this));
            return false;
        }
        if (playInfo.castType == Bridge.CASTTYPE_URL && playInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
            String myIp = playInfo.sourceIp;
            String url = playInfo.getPlayUrl();
            // Both patterns require the source's own IP, any port, a /1/ path and an 8-4-4-4-12 ID
            // of digits and lowercase letters. They differ only in the file suffix.
            String qqUrlPattern = "http://" + myIp + ":[0-9]+/1/[0-9a-z]{8}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{12}.wav";
            String aiqiyiUrlPattern = "http://" + myIp + ":[0-9]+/1/[0-9a-z]{8}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{12}.m4v";
            if (TextUtils.isEmpty(url)) {
                SinkLog.i(TAG, "ignoreCastUrl url is empty");
                return true;
            }
            if (Pattern.matches(qqUrlPattern, url)) {
                SinkLog.i(TAG, "ignoreCastUrl ignore qq url");
                return true;
            }
            if (Pattern.matches(aiqiyiUrlPattern, url)) {
                SinkLog.i(TAG, "ignoreCastUrl ignore aiqiyi url");
                return true;
            }
        }
        // An ignored cast is still put in playInfoMap and then stopped with the true flag through
        // the cast controller, before true is returned.
        if (ReverseControlConfig.getInstance().isIgnoredCast(currentPlayInfo, playInfo)) {
            ProtocolManager.getInstance().playInfoMap.put(playInfo.getKey(), playInfo);
            ProtocolManager.getInstance().castController.stop(playInfo.getKey(), true);
            ignore = true;
        }
        return ignore;
    }

    /**
     * Has two launch paths. When any of the source-change conditions holds, it posts
     * playTimeoutTask by session key after 1000 ms (with the light-on-screen flag) or 2000 ms,
     * instead of starting the activity. Otherwise it starts the activity, either as a custom or a
     * standard launch.
     */
    private void lunchPlayerUI(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.w(TAG, "lunchPlayerUI playInfo: " + playInfo);
            return;
        }
        SinkLog.i(TAG, "lunchPlayerUI sAPKChannel = " + BuildConfig.sAPKChannel);
        // The surface-view broadcast and the source-change broadcast are sent on every call,
        // before the path is chosen.
        sendCreateSurfaceViewMsg();
        boolean changeBooleanTCL = sendChangeSourceForPhilips();
        if (ConfigControl.signalSourceChangeHenanyouxianEnabled) {
            IntentSender.sendBroadcast(context, new Intent("com.avit.broadcast.screen.switch"));
        }
        boolean isMsm8996Device = Feature.isLightOnScreenEnabled();
        if (isMsm8996Device) {
            SinkLog.i(TAG, "send com.hht.maininteraction.lightonscreen");
            IntentSender.sendBroadcast(context, new Intent("com.hht.maininteraction.lightonscreen"));
        }
        if (ConfigControl.signalSourceChangeEnabled
                || ConfigControl.signalSourceChangeHenanyouxianEnabled
                || BuildConfig.sAPKChannel.equals("mgtv")
                || changeBooleanTCL || isMsm8996Device) {
            SinkLog.i(TAG, "TCL 长虹 芒果TV 河南有线");
            boolean sameSource = false;
            // Same source means protocol 2 mirrors sharing a session ID, or protocol 3 mirrors
            // sharing a source IP. Audio arriving after that source's video is dropped, and a new
            // video cancels the tasks posted under the old session key.
            if (playInfo.castType == Bridge.CASTTYPE_MIRROR) {
                if (currentPlayInfo != null && currentPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
                    if (playInfo.protocol == 2 && playInfo.protocol == currentPlayInfo.protocol
                            && TextUtils.equals(currentPlayInfo.sessionID, playInfo.sessionID)) {
                        sameSource = true;
                    } else if (playInfo.protocol == 3 && playInfo.protocol == currentPlayInfo.protocol
                            && TextUtils.equals(currentPlayInfo.sourceIp, playInfo.sourceIp)) {
                        sameSource = true;
                    }
                    if (sameSource) {
                        if (currentPlayInfo.mimeType == Bridge.MIMETYPE_VIDEO && playInfo.mimeType == Bridge.MIMETYPE_AUDIO) {
                            SinkLog.w(TAG, "lunchPlayerUI ignore,this is last mirror cast's audio data");
                            return;
                        }
                        if (playInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
                            HandlerManager.getInstance().removeSession(currentPlayInfo.sessionID);
                        }
                    }
                }
            }
            // currentPlayInfo is replaced before the timeout task is posted, so the task sees the
            // new cast.
            currentPlayInfo = playInfo;
            HandlerManager.getInstance().postByKey(playInfo.sessionID, isMsm8996Device ? 1000L : 2000L,
                    playTimeoutTask);
            return;
        }

        // The custom-launch decision starts from the vendor feature flags, then preference mode 1
        // forces it on and mode 0 forces it off; any other mode keeps the flag result.
        boolean useCustomBrowser = false;
        if (Feature.isHisense && !Feature.isHisenseDefaultLaunch(context) && !Feature.isHisenseNoCustomLaunch()) {
            useCustomBrowser = true;
            SinkLog.i(TAG, "lunchPlayerUI set customLaunch: " + true);
        }
        // Tasks posted under the previous session key are cancelled before currentPlayInfo is
        // replaced.
        if (currentPlayInfo != null) {
            HandlerManager.getInstance().removeSession(currentPlayInfo.sessionID);
        }
        currentPlayInfo = playInfo;
        if (1 == SinkPreferences.getPlayerCustomLaunchMode()) {
            useCustomBrowser = true;
            SinkLog.i(TAG, "lunchPlayerUI customLaunch: " + true);
        } else if (SinkPreferences.getPlayerCustomLaunchMode() == 0) {
            useCustomBrowser = false;
            SinkLog.i(TAG, "lunchPlayerUI customLaunch: " + false);
        }
        startCastActivity(playInfo, useCustomBrowser);
    }

    public OutParameters getCurrentPlayInfo() {
        return currentPlayInfo;
    }

    /**
     * Stops every playInfoMap entry that is not a "brother" of playInfo. Kept: the same session; a
     * same-source, same-protocol mirror whose mime type equals keepAudioType; photos from the same
     * source and protocol; protocol 2 mirror audio with extra 1 from the same source; protocol 5
     * casts with the same user agent and IP; protocol 2 mirror audio arriving while the same
     * source has URL video. Protocol 6 entries with a different non-empty uid are force-stopped.
     */
    private void stopPrevious(OutParameters playInfo, int keepAudioType) {
        int activeSize = protocolManager.playInfoMap.size();
        SinkLog.i(TAG, "stopPrevious stop size: " + activeSize + " keep:" + keepAudioType);
        for (Map.Entry<String, OutParameters> entry : protocolManager.playInfoMap.entrySet()) {
            OutParameters value = entry.getValue();
            SinkLog.i(TAG, "stopPrevious stop session: " + value);
            if (TextUtils.equals(value.sessionID, playInfo.sessionID)) {
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop1");
                continue;
            }
            if (value.castType == Bridge.CASTTYPE_MIRROR && value.castType == playInfo.castType && TextUtils.equals(value.sourceIp, playInfo.sourceIp)
                    && value.protocol == playInfo.protocol && value.mimeType == keepAudioType) {
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop2");
                continue;
            }

            if (value.mimeType == Bridge.MIMETYPE_PHOTO && value.mimeType == playInfo.mimeType && value.protocol == playInfo.protocol
                    && TextUtils.equals(value.sourceIp, playInfo.sourceIp)) {
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop3");
                continue;
            }
            if (playInfo.castType == Bridge.CASTTYPE_MIRROR && playInfo.castType == value.castType && playInfo.protocol == 2
                    && playInfo.protocol == value.protocol && playInfo.mimeType == Bridge.MIMETYPE_AUDIO
                    && playInfo.extra == 1 && TextUtils.equals(playInfo.sourceIp, value.sourceIp)) {
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop4");
                continue;
            }

            if (playInfo.protocol == 5 && playInfo.protocol == value.protocol &&
                    !TextUtils.isEmpty(playInfo.userAgent) && TextUtils.equals(playInfo.userAgent, value.userAgent)
                    && !TextUtils.isEmpty(playInfo.sourceIp) && TextUtils.equals(playInfo.sourceIp, value.sourceIp)) {
                // In this case the incoming play info, not the existing entry, is removed from
                // playInfoMap, and the existing entry is kept running.
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop5");
                CreateUtils.removePlayInfo(protocolManager.playInfoMap, playInfo);
                continue;
            }

            if (value.protocol == 2 &&
                    playInfo.protocol == value.protocol && TextUtils.equals(value.sourceIp, playInfo.sourceIp)
                    && value.castType == Bridge.CASTTYPE_URL && value.mimeType == Bridge.MIMETYPE_VIDEO
                    && playInfo.castType == Bridge.CASTTYPE_MIRROR && playInfo.mimeType == Bridge.MIMETYPE_AUDIO) {
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop6");
                continue;
            }
            if (value.protocol == 6 && playInfo.protocol == value.protocol
                    && !TextUtils.isEmpty(value.sourceUid) && !TextUtils.isEmpty(playInfo.sourceUid)
                    && !TextUtils.equals(value.sourceUid, playInfo.sourceUid)) {
                protocolManager.castController.stop(value.getKey(), true);
                SinkLog.i(TAG, "stopPrevious,brother cast,not same uid,force stop");
                continue;
            }
            // For a stopped entry, its reverse control is stopped and removed, with reason 101
            // recorded unless a reason of 1 or more exists. The cast controller is then told to
            // stop without the force flag, and pending seek retries are dropped.
            IReverseControl reverseControl = protocolManager.reverseControls.get(value.getKey());
            SinkLog.i(TAG, "stopPrevious reason:" + MiddlewareManager.getInstance().getStopReason(value.sessionID));
            if (null != reverseControl) {
                if (MiddlewareManager.getInstance().getStopReason(value.sessionID) < 1) {
                    MiddlewareManager.getInstance().setStopReason(value.sessionID, 101);
                }
                reverseControl.stop();
                protocolManager.reverseControls.remove(value.getKey());
            }
            protocolManager.castController.stop(value.getKey(), false);
            handler.removeMessages(CODE_THREE);
        }
        SinkUtils2.printState("stopPrevious");
    }

    /**
     * Standard, non-custom launch.
     */
    public void startCastActivity(OutParameters playInfo) {
        SinkLog.i(TAG, "startCastActivity");
        startCastActivity(playInfo, false);
    }

    /**
     * Prepares the single UI slot for playInfo and then either reuses the existing activity, waits
     * for it to finish being created or destroyed, or starts a new one. The session is inserted
     * through CreateUtils on every path except the deferred one.
     */
    public void startCastActivity(OutParameters playInfo, boolean customLaunch) {
        SinkLog.i(TAG, "startCastActivity customLaunch: " + customLaunch);
        if (playInfo == null) {
            SinkLog.w(TAG, "startCastActivity failed, playInfo: " + playInfo);
            return;
        }
        // While an outside URL cast is tracked, the launch is deferred 1 s through CODE_SEVEN.
        // Only the latest deferred launch survives, and it goes straight to startActivity without
        // stopPrevious or map updates.
        if (OutsideReverseControl.getInstance() != null && handler != null &&
                outsidePlayInfo != null && currentPlayInfo != null && currentPlayInfo.castType == Bridge.CASTTYPE_URL) {
            SinkLog.i(TAG, "startCastActivity delay to start mirror activity");
            handler.removeMessages(CODE_SEVEN);
            Message message = handler.obtainMessage(CODE_SEVEN, customLaunch ? FLAG_ONE : 0, -1, playInfo);
            handler.sendMessageDelayed(message, DELAY_1000);
            return;
        }
        if (handler != null) {
            handler.removeMessages(CODE_ONE);
        }
        // Other sessions are stopped, but a same-source mirror audio entry is kept alongside this
        // launch.
        stopPrevious(playInfo, Bridge.MIMETYPE_AUDIO);

        boolean killExist = false;
        // A standard launch reuses a live activity ("play in hole") when a UI control exists and
        // the state is neither 4 nor 0; custom launches never reuse.
        if (!customLaunch) {
            if (protocolManager.uiControls.size() > 0) {
                int playerState = businessManager.getState();
                if (playerState != 4 && playerState != 0) {
                    SinkLog.i(TAG, "exist alive session, play new session in hole");
                    killExist = true;
                }
            }
        }

        // uiControls is cleared and refilled, so it holds exactly one key, the one for this cast.
        protocolManager.uiControls.clear();
        protocolManager.uiControls.put(playInfo.getKey(), businessManager);
        protocolManager.playInfoMap.put(playInfo.getKey(), playInfo);
        // When reusing: in state 1, CODE_ONE with MODE_TWO plays after creation finishes; in state
        // 3, CODE_TWO waits for destruction and then launches a new activity; otherwise a clone of
        // the play info is played at once.
        if (killExist) {
            if (businessManager.getState() == 1) {
                SinkLog.i(TAG, "last activity is creating, waiting display...");
                Message message = handler.obtainMessage();
                message.what = CODE_ONE;
                message.arg1 = MODE_TWO;
                message.obj = playInfo;
                handler.sendMessage(message);
            } else if (businessManager.getState() == 3) {
                SinkLog.i(TAG, "last activity is destroying, waiting...");
                Message message = handler.obtainMessage();
                message.what = CODE_TWO;
                message.obj = playInfo;
                activityWaitCount = 0;
                handler.sendMessage(message);
            } else {
                OutParameters _temp = playInfo.clone();
                SinkLog.i(TAG, "startCastActivity out:" + System.identityHashCode(playInfo) + " to clone"
                        + System.identityHashCode(_temp));
                businessManager.startPlay(_temp);
            }
        } else {
            // Without reuse, a destroying activity (state 3) is waited for through CODE_TWO, and
            // MODE_THREE keeps the custom-launch choice; any other state launches immediately.
            if (businessManager.getState() == 3) {
                SinkLog.i(TAG, "last activity is destroying, waiting...");
                Message message = handler.obtainMessage();
                message.what = CODE_TWO;
                if (customLaunch) {
                    message.arg1 = MODE_THREE;
                }
                message.obj = playInfo;
                activityWaitCount = 0;
                handler.sendMessage(message);
            } else {
                startActivity(playInfo, customLaunch);
            }
        }
        CreateUtils.insertSession(playInfo);
    }

    /**
     * Starts BusinessActivity, or the custom launcher, for playInfo. State 1 and flag 5 are set
     * before the launch, so the wait loops in this class treat the activity as being created.
     */
    private void startActivity(OutParameters playInfo, boolean customLaunch) {
        SinkLog.i(TAG, "startActivity performance custom: " + customLaunch);
        if (playInfo == null) {
            SinkLog.w(TAG, "startActivity empty playInfo");
            return;
        }
        // Pending controller messages of the previous playback are cancelled so they do not act on
        // the new session.
        PlayController playerControl = BusinessManager.getInstance().getPlayController();
        if (playerControl != null) {
            playerControl.cancelPendingMessages();
        }
        if (playInfo.handleInside && OutsideReverseControl.getInstance() != null) {
            OutsideReverseControl.getInstance().updatePlayInfo(null);
        }
        businessManager.setState(1);
        businessManager.setFlag(5);
        // Vendor-specific broadcasts are sent before the launch: one for a specific manufacturer
        // string, and screensaver-cancel plus a media-push notice with the media type for the
        // vendor TV-box case.
        if ("letv".equalsIgnoreCase(SessionManager.getInstance().getManufacturer())) {
            IntentSender.sendBroadcast(context, new Intent("android.intent.action.LETVMESSAGE.TRIGGER"));
        } else if (Feature.isHisense) {
            SinkLog.i(TAG, "hisense close screensaver");
            IntentSender.sendBroadcast(context, new Intent("com.jamdeo.intent.SCREENSAVER_CANCEL"));
            IntentSender.sendBroadcast(context, new Intent("com.jamdeo.screensaver.intent.SCREENSAVER_CANCEL"));
            IntentSender.sendBroadcast(context, new Intent("com.jamdeo.intent.screensaver.INPUT_EVENT"));
            if (Feature.isHisenseTvBox() || Feature.isHisenseSmartBox()) {
                SinkLog.i(TAG, "hisense is tv box now");
                Intent intent = new Intent("com.hisense.MEDIA_PUSH");
                intent.putExtra("pkgName", context.getPackageName());
                String mediaType = "video";
                // The media type defaults to video; audio maps to music and photo maps to picture.
                switch (playInfo.mimeType) {
                    case Bridge.MIMETYPE_AUDIO:
                        mediaType = "music";
                        break;
                    case Bridge.MIMETYPE_PHOTO:
                        mediaType = "picture";
                        break;
                }
                intent.putExtra("mediaType", mediaType);
                IntentSender.sendBroadcast(context, intent);
            }
        }
        Intent intent = new Intent();
        intent.setClass(context, BusinessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("param", playInfo.toBundle());
        if (customLaunch) {
            // The custom launch JSON names this package, BusinessActivity and the play info's
            // custom JSON fields, plus an empty vodParam block.
            String hisenseParam = "{\"startupType\":4,\"startupUrl\":[{\"key\":\"startupType\",\"value\":1,\"type\":\"int\"},{\"key\":\"packageName\",\"value\":\"" + context.getPackageName()
                    + "\",\"type\":\"String\"},{\"key\":\"className\",\"value\":\"com.hpplay.sdk.sink.business.BusinessActivity\",\"type\":\"String\"},"
                    + playInfo.toCustomJson()
                    + ",{\"key\":\"vodParam\",\"value\":{\"category_ids\":[],\"title\":\"\",\"id\":0,\"filters\":[],\"typeCode\":0},\"type\":\"String\"}]}\n";
            SinkLog.i(TAG, "hisense param: " + hisenseParam);
            // The custom launch runs after 1200 ms, as a retry task after 1000 ms, or immediately
            // with the play info stored first. The two delayed branches do not call
            // addOutParameter here.
            if (Feature.needDelayedCustomLaunch(context)) {
                handler.postDelayed(new HisenseLaunchTask(this, playInfo, hisenseParam), DELAY_1200);
            } else if (Feature.needRetryCustomLaunch()) {
                handler.postDelayed(new HisenseRetryTask(this, playInfo, hisenseParam), 1000);
            } else {

                sessionManager.addOutParameter(playInfo);
                StartAppUtil.getInstance().startApp(context, hisenseParam);
            }
            // CODE_NINE checks 3 s later whether the custom launch produced state 2, and falls
            // back to a standard launch if it did not.
            handler.removeMessages(CODE_NINE);
            Message message = handler.obtainMessage(CODE_NINE, playInfo);
            handler.sendMessageDelayed(message, DELAY_3000);
        } else {
            // A standard launch stores the play info first, then starts the activity. The
            // animation listener is notified only when the feature asks for it.
            sessionManager.addOutParameter(playInfo);
            IntentSender.startActivityIntent(context, intent);
            if (Feature.needClearAnimation(context) && SessionManager.getInstance().animationListener != null) {
                SessionManager.getInstance().animationListener.onClearAnimationNotify();
            }
        }
    }

    /**
     * Fills in derived fields in place and in order: a mime type from the URL, HTTP headers for
     * URL audio, device-bean sync, urlID, MAC, protocol 2 device details from the MAC cache, and
     * play speed. Calling it again on the same object mostly finds fields already set.
     */
    private void complementPlayInfo(OutParameters playInfo) {
        if (playInfo == null) {
            return;
        }
        // A .kge URL is treated as audio before fillPlayInfo runs.
        if (playInfo.castType == Bridge.CASTTYPE_URL && !TextUtils.isEmpty(playInfo.getPlayUrl())
                && playInfo.getPlayUrl().endsWith(".kge")) {
            playInfo.mimeType = Bridge.MIMETYPE_AUDIO;
        }
        CastUtil.fillPlayInfo(context, playInfo);
        // URL casts with an unknown mime type, and all protocol 2 URL casts, are re-classified
        // from the URL path. For example, a URL ending "a.mp3?x=1" is checked as "a.mp3". The
        // image test runs first, then audio, then video, and an index of 0 or less leaves the URL
        // unchanged.
        if (playInfo.castType == Bridge.CASTTYPE_URL && (playInfo.mimeType == Bridge.MIMETYPE_UNKNOWN
                || playInfo.protocol == 2)) {
            if (playInfo.mimeType == Bridge.MIMETYPE_UNKNOWN) {
                SinkLog.i(TAG, "complementPlayInfo unknown mime type");
            } else {
                SinkLog.i(TAG, "complementPlayInfo wrapper lelink fp mimeType");
            }
            try {
                String url = playInfo.getPlayUrl();
                int index = playInfo.getPlayUrl().indexOf("?");
                if (index > 0) {
                    url = url.substring(0, index);
                }
                if (MimeTypeUtil.isImageUrl(url) || MimeTypeUtil.isImageUrlExt(url)) {
                    playInfo.mimeType = Bridge.MIMETYPE_PHOTO;
                } else if (MimeTypeUtil.isAudioUrl(url) || MimeTypeUtil.isAudioUrlExt(url)) {
                    playInfo.mimeType = Bridge.MIMETYPE_AUDIO;
                } else if (MimeTypeUtil.isVideoUrl(url)) {
                    playInfo.mimeType = Bridge.MIMETYPE_VIDEO;
                }
            } catch (Exception e) {
                SinkLog.w(TAG, "dispatchUI turn mime type failed," + e);
            }
            SinkLog.i(TAG, "dispatchUI mime type: " + playInfo.mimeType);
        }
        // Anything still unknown becomes video, so the later code only ever sees video, audio or
        // photo here.
        if (playInfo.mimeType == Bridge.MIMETYPE_UNKNOWN) {
            SinkLog.w(TAG, "complementPlayInfo change unknown mime type to video");
            playInfo.mimeType = Bridge.MIMETYPE_VIDEO;
        }
        if (playInfo.castType == Bridge.CASTTYPE_URL && playInfo.mimeType == Bridge.MIMETYPE_AUDIO) {
            playInfo.headers = SinkUtils2.getHttpHeaders(context, playInfo);
        }
        if (!TextUtils.isEmpty(playInfo.sourceUid)) {
            LelinkDeviceBean bean = SessionManager.getInstance().deviceBeans.get(playInfo.sourceUid);
            if (bean != null) {
                bean.sync(playInfo);
            }
        }
        // A missing urlID on a protocol 2 mirror is copied from a stored source parameter with the
        // same session; if several match, the last one wins. Without a match, a random local key
        // is created, so urlID is never empty afterwards.
        if (TextUtils.isEmpty(playInfo.urlID)) {
            if (playInfo.protocol == 2 && playInfo.castType == Bridge.CASTTYPE_MIRROR) {
                try {
                    Iterator<OutParameters> it = sessionManager.sourceParameters.values().iterator();
                    while (it.hasNext()) {
                        OutParameters out = it.next();
                        if (out.protocol == 2 && out.castType == Bridge.CASTTYPE_MIRROR) {
                            if (TextUtils.equals(playInfo.sessionID, out.sessionID) && !TextUtils.isEmpty(out.urlID)) {
                                SinkLog.w(TAG, "completePlayInfo copy uri from pre mirror data");
                                playInfo.urlID = out.urlID;
                            }
                        }
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (TextUtils.isEmpty(playInfo.urlID)) {
                SinkLog.w(TAG, "completePlayInfo no uri, create local");
                playInfo.urlID = CreateUtils.createRandomKey(context);
            }
        }
        if (TextUtils.isEmpty(playInfo.sourceMac) && !TextUtils.isEmpty(playInfo.sourceIp)) {
            playInfo.sourceMac = MacAddressUtil.getMacByIp(playInfo.sourceIp);
        }
        // Protocol 2 casts fill only their empty device fields from the cache entry keyed by the
        // lower-case MAC address.
        if (playInfo.protocol == 2 && !TextUtils.isEmpty(playInfo.sourceMac)) {
            OutParameters airplayParam = SessionManager.getInstance().macPlayInfos.get(playInfo.sourceMac.toLowerCase());
            if (airplayParam != null) {
                if (TextUtils.isEmpty(playInfo.sourceDeviceModel)) {
                    playInfo.sourceDeviceModel = airplayParam.sourceDeviceModel;
                }
                if (TextUtils.isEmpty(playInfo.sourceDeviceName)) {
                    playInfo.sourceDeviceName = airplayParam.sourceDeviceName;
                }
                if (TextUtils.isEmpty(playInfo.sourceID)) {
                    playInfo.sourceID = airplayParam.sourceID;
                }
                if (TextUtils.isEmpty(playInfo.sourceOSVersion)) {
                    playInfo.sourceOSVersion = airplayParam.sourceOSVersion;
                }
                if (TextUtils.isEmpty(playInfo.sourceSDKVersion)) {
                    playInfo.sourceSDKVersion = airplayParam.sourceSDKVersion;
                }
            }
        }
        if (playInfo.castType == Bridge.CASTTYPE_URL) {
            PlaySpeedManager speedManager = PlaySpeedManager.getInstance();
            if (speedManager.shouldApply(playInfo)) {
                playInfo.playSpeed = speedManager.getPlaySpeed();
            }
        }
        SinkLog.i(TAG, "complementPlayInfo playInfo out: " + playInfo);
    }

    /**
     * Reports the cast asynchronously through MultiControlEntry on AsyncManager, then through
     * ControlReporter. Callers set castHandleType first: 1 in-app, 2 outside, 3 ignored, 4
     * redirected.
     */
    public void dispatchCast(OutParameters playInfo) {
        MultiControlEntry controlEntry = new MultiControlEntry(this, playInfo);
        AsyncManager.getInstance().exeRunnable(controlEntry, null);
        ControlReporter.reportCast(context, playInfo);
    }

    /**
     * Calls stop on reverse controls but removes none of them from the map. A failed play-info
     * lookup is logged, and that entry is still stopped.
     */
    public void notifyAllReverseControlsStop(boolean keepPush) {
        SinkLog.i(TAG, "notifyAllReverseControlsStop");
        Iterator<Map.Entry<Object, IReverseControl>> iterator = protocolManager.reverseControls.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Object, IReverseControl> e = iterator.next();
            try {
                OutParameters out = BusinessManager.getInstance().getPlayInfo();
                // Only the kept push entry is skipped. Later reverse controls and the outside
                // reverse control are still stopped.
                if (keepPush && out != null && TextUtils.equals(out.getKey(), e.getKey().toString())) {
                    SinkLog.i(TAG, "notifyAllReverseControlsStop stop ignore,keep push entry/out: " + e.getKey());
                    continue;
                }
            } catch (Exception e1) {
                SinkLog.w(TAG, e1);
            }
            SinkLog.i(TAG, "stop entry/out: " + e.getKey());
            e.getValue().stop();
        }
        if (OutsideReverseControl.getInstance() != null) {
            OutsideReverseControl.getInstance().stop();
        }
    }

    public void notifyAllUIControlsStop() {
        SinkLog.i(TAG, "notifyAllUIControlsStop");
        notifyAllUIControlsStop(false);
    }

    /**
     * Clears the single UI slot. When the activity is still being created (state 1), CODE_ONE with
     * MODE_ONE finishes it once creation ends; one pending CODE_ONE is enough. With keepPush and a
     * current play info, the loop stops and the entry stays.
     */
    public void notifyAllUIControlsStop(boolean keepPush) {
        SinkLog.i(TAG, "notifyAllUIControlsStop set: " + protocolManager.uiControls.entrySet());
        // A pending music-UI check is removed first so it cannot relaunch a UI after this stop.
        handler.removeMessages(CODE_SIX);
        if (protocolManager.uiControls.entrySet().size() > 1) {
            SinkLog.w(TAG, "something wrong, ui controls size will be <= 1");
        }
        Iterator<Map.Entry<String, BusinessManager>> iterator = protocolManager.uiControls.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, BusinessManager> e = iterator.next();
            SinkLog.i(TAG, "ui key: " + e.getKey());
            //未创建成功
            if (businessManager.getState() == 1) {
                protocolManager.uiControls.remove(e.getKey());
                if (!handler.hasMessages(CODE_ONE)) {
                    Message message = handler.obtainMessage();
                    message.what = CODE_ONE;
                    message.arg1 = MODE_ONE;
                    handler.sendMessage(message);
                }
            } else {
                OutParameters out = businessManager.getPlayInfo();
                if (keepPush && out != null) {
                    SinkLog.i(TAG, "notifyAllUIControlsStop keep push ignore finish");
                    break;
                }
                protocolManager.uiControls.remove(e.getKey());
                businessManager.finishCurrent();
            }
        }
    }

    /**
     * Same stop logic as notifyAllUIControlsStop, limited to the entry whose key matches playInfo,
     * with no keep-push case.
     */
    public void notifyUIControlStopByKey(OutParameters playInfo) {
        SinkLog.i(TAG, "notifyUIControlStopByKey: " + playInfo.getKey() + " set: " + protocolManager.uiControls.entrySet());
        if (protocolManager.uiControls.entrySet().size() > 1) {
            SinkLog.w(TAG, "something wrong, ui controls size will be <= 1");
        }
        Iterator<Map.Entry<String, BusinessManager>> iterator = protocolManager.uiControls.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, BusinessManager> e = iterator.next();
            SinkLog.i(TAG, "ui entry/out: " + e.getKey() + "/" + playInfo.getKey());
            if (SinkUtils.isSameKey(e.getKey(), playInfo)) {
                protocolManager.uiControls.remove(e.getKey());
                if (businessManager.getState() == 1) {
                    if (!handler.hasMessages(CODE_ONE)) {
                        Message message = handler.obtainMessage();
                        message.what = CODE_ONE;
                        message.arg1 = MODE_ONE;
                        handler.sendMessage(message);
                    }
                } else {
                    businessManager.finishCurrent();
                }
            }
        }
    }

    /**
     * Runs the re-posted wait messages. Each waiting case either re-posts itself with the same
     * arg1 and obj or acts once the observed state allows.
     */
    private void processMessage(Message msg) {
        SinkLog.i(TAG, "processMessage: " + msg.what);
        switch (msg.what) {
            case CODE_ONE: {
                if (businessManager.getState() == 1) {
                    Message message = handler.obtainMessage();
                    message.what = CODE_ONE;
                    message.arg1 = msg.arg1;
                    message.obj = msg.obj;
                    handler.sendMessageDelayed(message, DELAY_SHORT);
                } else if (businessManager.getState() == 4) {
                    startActivity((OutParameters) msg.obj, false);
                } else {
                    // MODE_ONE finishes the activity that was created meanwhile; any other mode
                    // plays a clone of the play info inside it.
                    if (msg.arg1 == MODE_ONE) {
                        businessManager.finishCurrent();
                    } else {
                        OutParameters _temp = ((OutParameters) msg.obj).clone();
                        SinkLog.i(TAG, "play hole really out:" + System.identityHashCode(msg.obj) + " to clone:"
                                + System.identityHashCode(_temp));
                        businessManager.startPlay(_temp);
                    }
                }
            }
            break;
            case CODE_TWO: {
                // For example, after 200 rounds (about 10 s) the launch proceeds even if the state
                // is still 3.
                if (businessManager.getState() != 3 || activityWaitCount >= MAX_ACTIVITY_WAIT) {
                    if (msg.arg1 == MODE_THREE) {
                        startActivity((OutParameters) msg.obj, true);
                    } else {
                        startActivity((OutParameters) msg.obj, false);
                    }
                } else {
                    activityWaitCount++;
                    Message message = handler.obtainMessage();
                    message.what = CODE_TWO;
                    message.arg1 = msg.arg1;
                    message.obj = msg.obj;
                    handler.sendMessageDelayed(message, DELAY_SHORT);
                }
            }
            break;
            case CODE_THREE: {
                OutParameters playInfo = (OutParameters) msg.obj;
                int position = msg.arg1;
                // After ten retries the position is parked: it goes into currentPlayInfo in
                // milliseconds if the keys match, or into the preempt processor's pending cast;
                // otherwise the seek is dropped.
                if (playerWaitCount >= MAX_SEEK_RETRY) {
                    if (currentPlayInfo != null && SinkUtils.isSameKey(currentPlayInfo.getKey(), playInfo)) {
                        SinkLog.w(TAG, "player not created now,set position to last playInfo, position:" + position);
                        currentPlayInfo.position = position;
                        currentPlayInfo.positionUnit = 1;
                    } else if (PreemptProcessor.getInstance(context).updatePosition(playInfo, position)) {
                        SinkLog.w(TAG, "update preempt position");
                    } else {
                        SinkLog.w(TAG, "no player found, ignore seek command");
                    }
                } else {
                    playerWaitCount++;
                    // Once any non-Integer reverse-control key exists, the seek goes to
                    // seekPlayer; otherwise it retries after 100 ms.
                    if (hasNonIntegerKey()) {
                        seekPlayer(playInfo, msg.arg1);
                        break;
                    }
                    Message message = handler.obtainMessage();
                    message.what = CODE_THREE;
                    message.arg1 = position;
                    message.obj = playInfo;
                    handler.sendMessageDelayed(message, DELAY_RETRY);
                }
            }
            break;
            case CODE_FIVE: {
                OutParameters playInfo = (OutParameters) msg.obj;
                if (msg.arg1 == 1) {
                    ToastUtil.showToast(context, Resource.getString("KEY_network_error"), ToastUtil.DURATION_SHORT);
                }
                // Protocol 3 stops closes every UI control; other protocols close only the
                // matching key.
                if (playInfo.protocol == 3) {
                    notifyAllUIControlsStop();
                } else {
                    notifyUIControlStopByKey(playInfo);
                }
            }
            break;
            // The music UI is considered only while the audio wrapper is still playing.
            // Whitelisted sources never get it.
            case CODE_SIX:
                if (AudioPlayerWrapper.getInstance() != null && AudioPlayerWrapper.getInstance().isPlaying()) {
                    SinkLog.i(TAG, "mirror audio is playing");
                    OutParameters audioOut = (OutParameters) msg.obj;
                    if (SinkUtils2.isWhitelisted(audioOut.sourceUid)) {
                        SinkLog.i(TAG, "not lunch music ui, because same source device");
                        return;
                    }
                    // Other sessions are stopped except a same-source mirror video. If more than
                    // one map entry remains, the audio is treated as part of a running mirror and
                    // no UI is shown.
                    stopPrevious(audioOut, Bridge.MIMETYPE_VIDEO);
                    boolean sameKeyEntry = protocolManager.playInfoMap.size() > 1;
                    if (sameKeyEntry) {
                        SinkLog.i(TAG, "brother cast alive " + protocolManager.playInfoMap.size());
                    }
                    if (sameKeyEntry) {
                        SinkLog.i(TAG, "mirror audio is playing, is mirroring now,do nothing");
                    } else {
                        // Music UI preference 1 launches the UI, except for protocol 102; any
                        // other preference value closes the UI.
                        if (SinkPreferences.getMusicUiEnable() == 1) {
                            SinkLog.i(TAG, "mirror audio is playing, start music UI");
                            if (audioOut.protocol != 102) { //not show ui when protocol is usb
                                lunchPlayerUI(audioOut);
                            } else {
                                SinkLog.i(TAG, "mirror usb audio is playing, start music UI ignore");
                            }
                        } else {
                            SinkLog.i(TAG, "mirror audio is playing, disable lunch music UI,notifyAllUIControlsStop");
                            notifyAllUIControlsStop();
                        }
                    }
                } else {
                    SinkLog.i(TAG, "mirror audio not playing,ignore start music UI");
                }
                break;
            case CODE_SEVEN:
                OutParameters playInfo = (OutParameters) msg.obj;
                boolean customLaunch = msg.arg1 == FLAG_ONE;
                startActivity(playInfo, customLaunch);
                break;
            case CODE_EIGHT:
                ToastUtil.showToast(context, Resource.getString("KEY_restore_mirror_when_network_bad"), ToastUtil.DURATION_LONG);
                break;
            case CODE_NINE:
                SinkLog.i(TAG, "WHAT_WAITING_ACTIVITY_CREATED_BY_HISENSE state:" + BusinessManager.getInstance().getState());
                // State 2 is left alone; any other state falls back to a standard, non-custom
                // startActivity.
                if (BusinessManager.getInstance().getState() != 2) {
                    OutParameters out = (OutParameters) msg.obj;
                    startActivity(out, false);
                    break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the CastInfo built for this cast says it is not handled inside, in which
     * case the cast is sent to the outside player. playInfo.handleInside stores the CastInfo
     * value, which is the opposite of the returned flag.
     */
    private boolean dispatchUI(OutParameters playInfo) {
        boolean handleInside = false;
        if (playInfo == null) {
            SinkLog.w(TAG, "dispatchUI playInfo: " + playInfo);
            return false;
        }
        SinkLog.i(TAG, "dispatchUI url:" + playInfo.getPlayUrl());
        // Positions of 1 or more without unit 1 are converted to milliseconds, e.g. 12.5 becomes
        // 12500. A position between 0 and 1 keeps its value, and any positive position ends with
        // unit 1.
        if (playInfo.position > 0) {
            if (!(playInfo.position < 1)) {
                if (playInfo.positionUnit != 1) {
                    playInfo.position *= 1000.0;
                } else {
                    SinkLog.i(TAG, "dispatchUI position unit is " + playInfo.positionUnit);
                }
            }
            playInfo.positionUnit = 1;
        }
        AdCloudManager.getInstance().clearAdInfo();
        CastInfo castInfo = CreateUtils.createCastInfo(playInfo, 101);
        // Only casts going outside get their play URL normalized by PlayerSelector.
        if (!castInfo.handleInside) {
            PlayerSelector.normalizePlayUrl(playInfo);
            handleInside = true;
        }
        playInfo.handleInside = castInfo.handleInside;
        SinkLog.i(TAG, "dispatchOutSide " + handleInside);
        //外部控制模式
        if (handleInside) {
            stopThirdPlayer();
            SinkLog.i(TAG, "dispatchOutSide " + OutsideActiveControl.getInstance());
            if (OutsideActiveControl.getInstance() != null) {
                OutsideActiveControl.getInstance().updatePlayInfo(playInfo);

            }
            BusinessManager.getInstance().finishCurrent();
            protocolManager.lastCastInfo = playInfo;
            if (playInfo.castType == Bridge.CASTTYPE_URL) {
                Iterator<Map.Entry<String, OutParameters>> iterator = protocolManager.playInfoMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, OutParameters> entry = iterator.next();
                    OutParameters out = entry.getValue();
                    SinkLog.i(TAG, "dispatchOutSide playInfo:" + playInfo + "\nout:" + out);
                    if (out != null && out.castType == Bridge.CASTTYPE_MIRROR) {
                        SinkLog.i(TAG, "dispatchOutside play url when mirror");
                        SinkLog.i(TAG, "dispatchOutside close mirror with keep protocol");
                        BusinessManager.getInstance().finishCurrent();
                        if (handler != null && handler.hasMessages(CODE_TWO)) {
                            SinkLog.w(TAG, "remove msg WHAT_WAITING_ACTIVITY_DESTROYED");
                            handler.removeMessages(CODE_TWO);
                            handler.removeMessages(CODE_SEVEN);
                            handler.removeMessages(CODE_NINE);
                        }
                        break;
                    }
                }
            }
            outsidePlayInfo = playInfo;
            if (OutsideReverseControl.getInstance() != null) {
                OutsideReverseControl.getInstance().updatePlayInfo(playInfo);
            } else {
                SinkLog.w(TAG, "dispatchOutSide invalid mExternalReverseControl");
            }
            // With frame handle type 1, stopPrevious runs twice, keeping first same-source mirror
            // video and then audio. Together the two passes stop every other entry except the
            // brother cases that do not depend on the kept type.
            if (SinkUtils2.getFrameHandleType() == 1) {
                stopPrevious(playInfo, Bridge.MIMETYPE_VIDEO);
                stopPrevious(playInfo, Bridge.MIMETYPE_AUDIO);
            }
            // The cast is stored under its key before ServerTaskManager and ControlManager are
            // notified.
            protocolManager.playInfoMap.put(playInfo.getKey(), playInfo);
            startCastOutside(playInfo);
            ControlManager.getInstance().dispatchPlay(playInfo, 0);
            ControlManager.getInstance().notifyPlay(playInfo);
        } else {
            // For in-app casts, an outside URL video is stopped when the new cast is a URL cast or
            // any video.
            if (playInfo.castType == Bridge.CASTTYPE_URL || playInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
                stopThirdPlayer();
            }
            if (showDetailCastInfo == 1) {
                ServerTaskManager.getInstance().onCast(0, castInfo);
            }
        }
        return handleInside;
    }

    /**
     * Sends a stop to the outside player only when the last outside cast was a URL cast other than
     * a photo.
     */
    private void stopThirdPlayer() {
        SinkLog.i(TAG, "stopThirdPlayer " + outsidePlayInfo);
        if (outsidePlayInfo != null && outsidePlayInfo.castType == Bridge.CASTTYPE_URL
                && outsidePlayInfo.mimeType != Bridge.MIMETYPE_PHOTO) {
            SinkLog.w(TAG, "stopThirdPlayer, outSide is video insert a stop callback " + OutsideReverseControl.getInstance());
            if (OutsideReverseControl.getInstance() != null) {
                OutsideReverseControl.getInstance().stop();
            }
        }
    }

    /**
     * Treats a URL cast as a repeat when its key equals the current UI key and the previous call
     * was under 2000 ms ago. Calls at 0 and 1500 ms with the same key drop the second cast; a call
     * at 2500 ms passes. A null play info counts as a repeat.
     */
    private boolean isSameUrl(OutParameters playInfo) {
        long now = System.currentTimeMillis();
        if (playInfo == null) {
            SinkLog.w(TAG, "isSameUrl playInfo: " + playInfo);
            lastCastTime = System.currentTimeMillis();
            return true;
        }
        String key = null;
        // The loop keeps the last key seen, which is the only key when uiControls holds its usual
        // single entry.
        for (Map.Entry<String, BusinessManager> e : protocolManager.uiControls.entrySet()) {
            key = e.getKey();
        }
        if (playInfo.castType == Bridge.CASTTYPE_URL && TextUtils.equals(playInfo.getKey(), key) && (now - lastCastTime < 2000)) {
            SinkLog.w(TAG, "same url: " + key);
            lastCastTime = System.currentTimeMillis();
            return true;
        }
        lastCastTime = System.currentTimeMillis();
        return false;
    }

    public boolean allowCast(OutParameters playInfo) {
        SinkLog.i(TAG, "allowCast");
        // A URL cast without a play URL is refused; everything else is allowed.
        if (playInfo.castType == Bridge.CASTTYPE_URL && TextUtils.isEmpty(playInfo.getPlayUrl())) {
            return false;
        }
        return true;
    }

    /**
     * Stores report data only for messages with what 301 and positive cast type, mime type and
     * protocol plus a session ID. Protocols 2 and 5 need a stored source parameter with the same
     * session; protocols 3 and 6 need a urlID and a stored entry under the same key.
     */
    public void startReport(OutParameters out) {
        if (out == null || out.what != 301) {
            return;
        }
        if (out.castType <= 0 || out.mimeType <= 0 || out.protocol <= 0 || TextUtils.isEmpty(out.sessionID)) {
            return;
        }
        switch (out.protocol) {
            case 2:
            case 5:
                try {
                    Iterator<OutParameters> it = sessionManager.sourceParameters.values().iterator();
                    while (it.hasNext()) {
                        OutParameters out1 = it.next();
                        // addOutParameter runs once for every stored entry sharing the session,
                        // not just once.
                        if (out1 != null && TextUtils.equals(out.sessionID, out1.sessionID)) {
                            sessionManager.addOutParameter(out);
                        }
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case 3:
            case 6:
                if (TextUtils.isEmpty(out.urlID)) {
                    SinkLog.i(TAG, "startReport ignore, miss uri ");
                    return;
                }
                if (sessionManager.sourceParameters.containsKey(out.getKey()) == false) {
                    SinkLog.i(TAG, "startReport ignore, has no source bean");
                    return;
                }
                sessionManager.addOutParameter(out);
                break;
        }
    }

    public void setShowDetailCastInfo(int show) {
        showDetailCastInfo = show;
    }

    /**
     * Advanced mode delegates before the null check. Otherwise the outside player or every reverse
     * control with a matching key is started, and the in-app action is set to 3.
     */
    public void handlePlayControl(OutParameters out) {
        if (FeatureSupport.isAdvancedCastEnabled()) {
            SinkLog.i(TAG, "handlePlayControl multiple");
            MultipleDispatcher.getInstance().handlePlayControl(out);
            return;
        }
        SinkLog.i(TAG, "handlePlayControl out:" + System.identityHashCode(out));
        if (out == null) {
            SinkLog.w(TAG, "handlePlayControl out:" + out);
            return;
        }
        if (outsidePlayInfo != null && SinkUtils.isSameKey(outsidePlayInfo.getKey(), out)) {
            SinkLog.i(TAG, "play outside " + OutsideReverseControl.getInstance());
            if (OutsideReverseControl.getInstance() != null) {
                OutsideReverseControl.getInstance().start();
            }
        } else {
            Iterator<Map.Entry<Object, IReverseControl>> iterator = protocolManager.reverseControls.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Object, IReverseControl> entry = iterator.next();
                SinkLog.i(TAG, "play entry/out: " + entry.getKey() + "/" + out.getKey());
                if (SinkUtils.isSameKey(entry.getKey().toString(), out)) {
                    entry.getValue().start();
                    businessManager.setAction(3);
                }
            }
        }
        ControlReporter.reportPlay(context, out);
    }

    /**
     * Mirrors handlePlayControl, pausing instead and setting action 4.
     */
    public void handlePauseControl(OutParameters out) {
        if (FeatureSupport.isAdvancedCastEnabled()) {
            MultipleDispatcher.getInstance().handlePauseControl(out);
            return;
        }
        SinkLog.i(TAG, "handlePauseControl ");
        if (out == null) {
            SinkLog.w(TAG, "handlePauseControl out: " + out);
            return;
        }
        if (outsidePlayInfo != null && SinkUtils.isSameKey(outsidePlayInfo.getKey(), out)) {
            SinkLog.i(TAG, "pause outside " + OutsideReverseControl.getInstance());
            if (OutsideReverseControl.getInstance() != null) {
                OutsideReverseControl.getInstance().pause();
            }
        } else {
            Iterator<Map.Entry<Object, IReverseControl>> iterator = protocolManager.reverseControls.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Object, IReverseControl> entry = iterator.next();
                SinkLog.i(TAG, "pause entry/out: " + entry.getKey() + "/" + out.getKey());
                if (SinkUtils.isSameKey(entry.getKey().toString(), out)) {
                    entry.getValue().pause();
                    businessManager.setAction(4);
                }
            }
        }
        ControlReporter.reportPause(context, out);
    }

    /**
     * Stops a session. Multi-mirror and pop-business mirrors finish early. Otherwise it records
     * the stop reason, closes the matching UI after a delay chosen by media type and source
     * version, stops the related audio or sends a stop back, stops the outside or reverse control,
     * and removes the session from playInfoMap.
     */
    public void handleStopControl(OutParameters out) {
        if (out == null) {
            SinkLog.w(TAG, "handleStopControl ignore " + out);
            return;
        }
        if (FeatureSupport.isAdvancedCastEnabled()) {
            MultipleDispatcher.getInstance().stopCast(out);
            return;
        }
        // A protocol 6 mirror video whose session matches the current multi-mirror session only
        // finishes the UI and skips the rest of the stop.
        OutParameters current = BusinessManager.getInstance().getPlayInfo();
        if (out.protocol == 6 && out.castType == Bridge.CASTTYPE_MIRROR && out.mimeType == Bridge.MIMETYPE_VIDEO
                && current != null && current.isMultiMirror && current.multiSession != null) {
            boolean same = TextUtils.equals(out.sessionID, current.multiSession.sessionId);
            if (same) {
                SinkLog.i(TAG, "handleStopControl finish cause multi mirror" + out);
                BusinessManager.getInstance().finishCurrent();
                return;
            }
        }
        if (Feature.isPopBusinessEnabled() && out.mimeType == Bridge.MIMETYPE_VIDEO && out.castType == Bridge.CASTTYPE_MIRROR && out.protocol == 2) {
            PopBusinessEntity.getInstance().stopMirror(out);
            return;
        }
        SinkLog.i(TAG, "handleStopControl " + out);
        // Pending seek retries and pass source beans are cleared, and the reason and detail are
        // recorded before any UI is closed.
        handler.removeMessages(CODE_THREE);
        PassParser.getInstance().clearSourceBeans();
        MiddlewareManager.getInstance().setStopReason(out.sessionID, out.stopReason);
        MiddlewareManager.getInstance().setStopDetail(out.sessionID, out.stopDetail);
        if (SinkUtils2.getFrameHandleType() == 1) {
            MiddlewareManager.getInstance().reportStop(out);
        }
        // An audio currentPlayInfo of the same session is cleared so later launches do not compare
        // against it.
        if (currentPlayInfo != null && currentPlayInfo.mimeType == Bridge.MIMETYPE_AUDIO
                && currentPlayInfo.sessionID.equals(out.sessionID)) {
            currentPlayInfo = null;
        }
        PreemptProcessor.getInstance(context).handleStop(out);
        AudioCapture capture = AudioCaptureManager.getInstance().getCapture();
        if (capture != null) {
            capture.closeAudioSecretWithToast(context);
        }
        // Stop reason 100 closes every UI. The stop is reported here only when there are no
        // reverse controls to report it.
        if (out.stopReason == 100) {
            SinkLog.i(TAG, "handleStopControl FORCE_CLOSE_ALL");
            if (ProtocolManager.getInstance() == null || ProtocolManager.getInstance().reverseControls == null ||
                    ProtocolManager.getInstance().reverseControls.size() == 0) {
                MiddlewareManager.getInstance().reportStop(out);
            }
            notifyAllUIControlsStop();
            return;
        }

        Iterator<Map.Entry<String, BusinessManager>> iterator1 = protocolManager.uiControls.entrySet().iterator();
        while (iterator1.hasNext()) {
            Map.Entry<String, BusinessManager> e = iterator1.next();
            SinkLog.i(TAG, "handleStopControl ui key: " + e.getKey());
            if (SinkUtils.isSameKey(e.getKey(), out)) {
                SinkLog.i(TAG, "handleStopControl stop activity");
                Message message = handler.obtainMessage();
                message.what = CODE_FIVE;
                message.obj = out;
                handler.removeMessages(CODE_FIVE);
                // An unknown mime type is taken from the stored source parameter, or else from a
                // key fragment: "-103-" photo, "-102-" video, "-101-" audio.
                if (out.mimeType == Bridge.MIMETYPE_UNKNOWN) {
                    SinkLog.i(TAG, "handleStopControl stop activity copy mime type " + sessionManager.sourceParameters.size());
                    OutParameters copy = sessionManager.sourceParameters.get(e.getKey());
                    if (copy != null) {
                        out.mimeType = copy.mimeType;
                        SinkLog.i(TAG, "handleStopControl copy mime type " + copy.mimeType);
                    } else {
                        SinkLog.i(TAG, "handleStopControl copy mime type failed");
                        if (e.getKey().contains("-103-")) {
                            out.mimeType = Bridge.MIMETYPE_PHOTO;
                        } else if (e.getKey().contains("-102-")) {
                            out.mimeType = Bridge.MIMETYPE_VIDEO;
                        } else if (e.getKey().contains("-101-")) {
                            out.mimeType = Bridge.MIMETYPE_AUDIO;
                        }
                    }
                }
                // The UI close delay is 3000 ms for delayed photo stops on protocol 5, 600 ms for
                // other photos, 1000 ms for URL audio, and otherwise 300 ms unless the version
                // checks below postpone it.
                if (out.mimeType == Bridge.MIMETYPE_PHOTO) {
                    if (Feature.needDelayPictureStop() && out.protocol == 5) {
                        handler.sendMessageDelayed(message, DELAY_3000);
                    } else {
                        handler.sendMessageDelayed(message, DELAY_600);
                    }
                } else if (out.mimeType == Bridge.MIMETYPE_AUDIO && out.castType == Bridge.CASTTYPE_URL) {
                    handler.sendMessageDelayed(message, DELAY_1000);
                } else if (Feature.isPlayerV2Enabled() && PlayerSelector.getPlayerType(context, out) < 51
                        && out.castType == Bridge.CASTTYPE_MIRROR && out.mimeType == Bridge.MIMETYPE_VIDEO
                        && out.protocol == 6
                        && (out.stopDetail == 21334 || out.stopDetail == 21335
                        || out.stopDetail == 21337 || out.stopDetail == 21342)) {
                    //优先取uid来构建devicebean
                    LelinkDeviceBean deviceBean = null;
                    // The device bean comes from the stop's uid, or from currentPlayInfo's uid
                    // when the stop has none and the sessions match.
                    if (TextUtils.isEmpty(out.sourceUid)) {
                        if (currentPlayInfo != null && SinkUtils.isSameSession(currentPlayInfo, out)) {
                            deviceBean = SessionManager.getInstance().deviceBeans.get(currentPlayInfo.sourceUid);
                        }
                    } else {
                        deviceBean = SessionManager.getInstance().deviceBeans.get(out.sourceUid);
                    }
                    PassSessionBean sessionBean = null;
                    if (deviceBean != null) {
                        sessionBean = PassParser.getInstance().getPassSession(deviceBean.cu);
                    }
                    SinkLog.i(TAG, "handleStopControl deviceBean:" + deviceBean);
                    // The stop is closed after 300 ms when the pass session lacks message 26, for
                    // platform 0 with an empty appVer or one sorting at or before "40510", or for
                    // platform 100 with sdkVer sorting at or before "3.31.02". The comparison is
                    // on strings, so "40500" qualifies.
                    if (sessionBean != null && !sessionBean.isSupportMessage(26)) {
                        handler.sendMessageDelayed(message, DELAY_300);
                    } else if (deviceBean != null && deviceBean.platform == 0 && (TextUtils.isEmpty(deviceBean.appVer)
                            || "40510".compareTo(deviceBean.appVer) >= 0)) {
                        SinkLog.i(TAG, "handleStopControl pc stop");
                        handler.sendMessageDelayed(message, DELAY_300);
                    } else if (deviceBean != null && deviceBean.platform == 100 && "3.31.02".compareTo(deviceBean.sdkVer) >= 0) {
                        SinkLog.i(TAG, "handleStopControl android stop");
                        handler.sendMessageDelayed(message, DELAY_300);
                    } else {
                        // Any other case postpones the stop by DELAY_STOP_CAST and shows the
                        // network-bad toast.
                        delayStopRetry(message);
                    }
                } else {
                    handler.sendMessageDelayed(message, DELAY_300);
                }
                SinkLog.i(TAG, "handleStopControl out.mimeType  ***** :" + out.mimeType);
                AudioPlayerWrapper audioPlayerWrapper = AudioPlayerWrapper.getInstance();
                // A mirror video stop also stops and releases audio of the same session and leaves
                // the loop without sending a stop back.
                if (out.mimeType == Bridge.MIMETYPE_VIDEO && out.castType == Bridge.CASTTYPE_MIRROR && audioPlayerWrapper != null) {
                    OutParameters audioOut = audioPlayerWrapper.getPlayInfo();
                    if (audioOut != null && SinkUtils.isSameSession(audioOut, out)) {
                        SinkLog.i(TAG, "handleStopControl stop same audio:" + audioOut);
                        audioPlayerWrapper.stopByUser();
                        AudioPlayerWrapper.release();
                        break;
                    }
                }
                // Protocol 3 and 5 audio stops only the audio wrapper. Photos send nothing back,
                // and other media send a non-forced stop through the cast controller.
                if ((out.protocol == 3 || out.protocol == 5) && out.mimeType == Bridge.MIMETYPE_AUDIO) {
                    if (audioPlayerWrapper != null) {
                        audioPlayerWrapper.stopByUser();
                        AudioPlayerWrapper.release();
                    }
                } else {
                    if (out.mimeType == Bridge.MIMETYPE_PHOTO) {
                        break;
                    }
                    SinkLog.i(TAG, "handleStopControl send stop back");
                    protocolManager.castController.stop(out.getKey(), false);
                }
                break;
            } else if (out.protocol == 3 && out.mimeType == Bridge.MIMETYPE_VIDEO) {
                if ((PreemptManager.getInstance(context).getState() == 2
                        || PreemptManager.getInstance(context).getState() == 3
                        || PreemptManager.getInstance(context).getState() == 4)
                        && currentPlayInfo != null
                        && (currentPlayInfo.protocol != 3 || !TextUtils.equals(currentPlayInfo.sourceIp, out.sourceIp))) {
                    continue;
                }
                SinkLog.w(TAG, "handleStopControl force finish ui");
                Message message = handler.obtainMessage();
                message.what = CODE_FIVE;
                message.obj = out;
                handler.removeMessages(CODE_FIVE);
                handler.sendMessageDelayed(message, DELAY_300);
                AudioPlayerWrapper.getInstance().stopByUser();
                AudioPlayerWrapper.release();
                break;
            }
        }
        // Stopping the outside cast also removes it from the active control and stops the raw
        // player of the same media type.
        if (outsidePlayInfo != null && SinkUtils.isSameKey(outsidePlayInfo.getKey(), out)) {
            SinkLog.i(TAG, "stop outside " + OutsideReverseControl.getInstance());
            if (OutsideReverseControl.getInstance() != null) {
                OutsideReverseControl.getInstance().stop();
            } else {
                SinkLog.w(TAG, "stop outside failed, invalid externalReverseControl");
            }
            if (OutsideActiveControl.getInstance() != null) {
                OutsideActiveControl.getInstance().removePlayInfo(outsidePlayInfo.getKey());
            }
            if (rawVideoPlayer != null && out.mimeType == Bridge.MIMETYPE_VIDEO) {
                rawVideoPlayer.stop();
            }
            if (rawAudioPlayer != null && out.mimeType == Bridge.MIMETYPE_AUDIO) {
                rawAudioPlayer.stop();
            }
        } else {
            // Otherwise only the first reverse control with a matching key is stopped.
            Iterator<Map.Entry<Object, IReverseControl>> iterator = protocolManager.reverseControls.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Object, IReverseControl> entry = iterator.next();
                SinkLog.i(TAG, "stop entry/out: " + entry.getKey() + "/" + out.getKey());
                if (SinkUtils.isSameKey(entry.getKey().toString(), out)) {
                    entry.getValue().stop();
                    break;
                }
            }
        }
        // lastCastInfo is cleared once no session remains, so the next cast is not treated as
        // preempting one.
        CreateUtils.removePlayInfo(protocolManager.playInfoMap, out);
        if (protocolManager.playInfoMap.size() == 0) {
            protocolManager.lastCastInfo = null;
        }
        SinkUtils2.printState("handleStopControl");
        ControlReporter.reportStop(context, out);
    }

    /**
     * Positions below 1 become 0. Otherwise the value is truncated to whole seconds and multiplied
     * by 1000, so 12.7 becomes 12000, and the unit is set to 1.
     */
    public void handleSeekControl(OutParameters out) {
        if (FeatureSupport.isAdvancedCastEnabled()) {
            SinkLog.i(TAG, "handleSeekControl muiltiple");
            MultipleDispatcher.getInstance().handleSeekControl(out);
            return;
        }
        SinkLog.i(TAG, "handleSeekControl " + out.position);
        int position = 0;
        if (out.position < 1) {
            position = 0;
        } else {
            position = (int) out.position * 1000;
            out.positionUnit = 1;
        }
        // The outside seek also updates the stored position and outsidePlayInfo.position, in
        // milliseconds.
        if (outsidePlayInfo != null && SinkUtils.isSameKey(outsidePlayInfo.getKey(), out)) {
            SinkLog.i(TAG, "seek outside " + OutsideReverseControl.getInstance());
            BusinessManager.getInstance().updatePosition(outsidePlayInfo.getKey(), position);
            outsidePlayInfo.position = position;
            if (OutsideReverseControl.getInstance() != null) {
                SinkLog.i(TAG, "seek outside");
                OutsideReverseControl.getInstance().seekTo(position);
            }
        } else {
            seekPlayer(out, position);
        }
        ControlReporter.reportSeek(context, out);
    }

    /**
     * Shows the network-bad toast now. Setting arg1 to MODE_ONE makes the CODE_FIVE handler also
     * show the network error toast when the postponed stop runs.
     */
    private void delayStopRetry(Message message) {
        SinkLog.i(TAG, "handleStopControl ignore stop");
        handler.sendEmptyMessage(CODE_EIGHT);
        message.arg1 = MODE_ONE;
        handler.sendMessageDelayed(message, Bridge.DELAY_STOP_CAST);
    }

    /**
     * Returns true as soon as any reverse-control key is not an Integer; the seek path treats this
     * as a player being present.
     */
    private boolean hasNonIntegerKey() {
        boolean hasRealKey = false;
        for (Map.Entry<Object, IReverseControl> entry : protocolManager.reverseControls.entrySet()) {
            if (!(entry.getKey() instanceof Integer)) {
                hasRealKey = true;
                break;
            }
        }
        return hasRealKey;
    }

    /**
     * The position is stored in BusinessManager and the preempt processor before any player is
     * found, so a player created later still gets it.
     */
    private void seekPlayer(OutParameters out, int position) {
        SinkLog.i(TAG, "seek entry/out: " + out.getKey() + "/position:" + position + " mWaitingPlayerCreatedTime:"
                + playerWaitCount);
        BusinessManager.getInstance().updatePosition(out.getKey(), position);
        PreemptProcessor.getInstance(context).updatePosition(out, position);
        if (hasNonIntegerKey() == false) {
            SinkLog.i(TAG, "seek no player found");
            // This method only schedules the CODE_THREE retry; the retry counter is advanced in
            // the handler, not here.
            if (playerWaitCount < 10) {
                SinkLog.i(TAG, "waiting player created");
                Message message = handler.obtainMessage();
                message.what = CODE_THREE;
                message.arg1 = position;
                message.obj = out;
                handler.sendMessageDelayed(message, DELAY_RETRY);
            } else {
                if (currentPlayInfo != null && SinkUtils.isSameKey(currentPlayInfo.getKey(), out)) {
                    SinkLog.w(TAG, "seek player not created now,set position to last playInfo, position:" + position);
                    currentPlayInfo.position = position;
                    currentPlayInfo.positionUnit = 1;
                }
            }
        } else {
            Iterator<Map.Entry<Object, IReverseControl>> iterator = protocolManager.reverseControls.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Object, IReverseControl> entry = iterator.next();
                String realKey = entry.getKey().toString();
                SinkLog.i(TAG, "seek entry/out: " + realKey + "/" + out.getKey());
                if (SinkUtils.isSameKey(realKey, out)) {
                    entry.getValue().seekTo(position);
                }
            }
        }
    }

    /**
     * Special values: -10000 sets the minimum, 10000 the maximum, -1000 mutes and 1000 unmutes.
     * Any other value is applied as an absolute volume and remembered in lastVolume.
     */
    public void handleVolumeControl(OutParameters out) {
        if (FeatureSupport.isAdvancedCastEnabled()) {
            MultipleDispatcher.getInstance().handleVolumeControl(out);
            return;
        }
        SinkLog.i(TAG, "handleVolumeControl volume: " + out.volume);
        if (out.volume == -10000) {
            volumeHelper.setVolumeMin();
        } else if (out.volume == 10000) { //MAX
            volumeHelper.setVolumeMax();
        } else if (out.volume == -1000) {// MUTE
            SinkLog.i(TAG, "handleVolumeControl,set mute");
            volumeHelper.setMute(true);
        } else if (out.volume == 1000) {//RESUME
            SinkLog.i(TAG, "handleVolumeControl,resume mute");
            volumeHelper.setMute(false);
        } else {
            // A repeated value is skipped on most devices unless the volume is locked. On devices
            // with the model flag set, only repeats of 0 or 100 are skipped; for example, 40 twice
            // is applied twice there.
            if (lastVolume == out.volume) {
                boolean isNewXgimi = Feature.isNewXgimi(context);
                if (!isNewXgimi && !volumeHelper.isVolumeLocked()) {
                    SinkLog.i(TAG, " the volume is repeat " + out.volume);
                    return;
                }
                if (isNewXgimi && (out.volume == 0 || out.volume == 100)) {
                    SinkLog.i(TAG, "new Xgimi,the volume is repeat " + out.volume);
                    return;
                }
            }
            lastVolume = out.volume;
            volumeHelper.setVolume(out.volume);
        }
    }

    /**
     * Advanced mode ignores track selection. Otherwise the track index goes to the current play
     * controller, if one exists.
     */
    public void handleAudiotrackSelect(OutParameters out) {
        if (FeatureSupport.isAdvancedCastEnabled()) {
            return;
        }
        if (out == null) {
            SinkLog.w(TAG, "handleAudiotrackSelect out:" + out);
            return;
        }
        SinkLog.i(TAG, "handleAudiotrackSelect audiotrackIndex: " + out.audiotrackIndex);
        PlayController controller = BusinessManager.getInstance().getPlayController();
        if (controller != null) {
            controller.selectTrack(out.audiotrackIndex);
        }
    }

    /**
     * The metadata goes to both the audio wrapper and the active player control, when each exists.
     */
    public void handleMediaAssets(OutParameters out) {
        if (FeatureSupport.isAdvancedCastEnabled()) {
            MultipleDispatcher.getInstance().handleMediaAssets(out);
            return;
        }
        SinkLog.i(TAG, "handleMediaAssets title:" + out.mediaTitle + " artist:" + out.mediaArtist + " album:" + out.mediaAlbum
                + " albumArtURI:" + out.mediaAlbumArtURI);
        if (AudioPlayerWrapper.getInstance() != null) {
            AudioPlayerWrapper.getInstance().updateMediaAssets(out);
        }
        if (PlayerActiveControl.getInstance() != null) {
            PlayerActiveControl.getInstance().updateMediaAssets(out);
        }
    }

    private void sendCreateSurfaceViewMsg() {
        SinkLog.i(TAG, "sendCreateSurfaceViewMsg");
        Intent intent = new Intent("com.hpplay.happyplay.aw.createsurfaceview");
        IntentSender.sendBroadcast(context, intent);
    }

    /**
     * Broadcasts a storage source change and returns true when the upgrade has not started and the
     * source type is 0 or more and not 13. A true result makes lunchPlayerUI take its
     * source-change path.
     */
    public boolean sendChangeSourceForPhilips() {//仅建议飞利浦使用
        if (Feature.isUpgradeNotStarted()) {
            int sourceType = Feature.getSourceType(context);
            if (sourceType >= 0 && sourceType != 13) {
                SinkLog.i(TAG, "sendChangeSourceForPhilips sourceType:" + sourceType);
                Intent intent = new Intent();
                intent.setAction("com.tpv.xmic.SOURCECHANGE");
                intent.putExtra("source", "E_INPUT_SOURCE_STORAGE");
                intent.putExtra("name", "lebo.apk");
                intent.putExtra("isgotolauncher", "true");
                IntentSender.sendBroadcast(context, intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the pending custom-launch fallback, so no standard launch follows.
     */
    public void cancelWaitingActivity() {
        if (handler != null) {
            handler.removeMessages(CODE_NINE);
        }
    }

}
