/*
 * Routes each incoming cast session through validation, preemption and hand-off to either an
 * external player or the built-in player activity, then sends play, pause, seek, stop, volume,
 * track and metadata commands to the player that owns the session. startCast fills in missing
 * fields, rejects casts that fail license, URL, auth, compliance or duplicate checks, and passes
 * the rest to PreemptProcessor. Approved sessions come back through startCastAfterPreempt and
 * startCastAfterWait, which pick multi-cast dispatch, redirection, outside dispatch, audio
 * playback or lunchPlayerUI/startCastActivity. Shared state lives in ProtocolManager's
 * playInfoMap, uiControlMap, reverseControlMap and latestSession, plus mLastPlayInfo and
 * mOutsidePlayInfo here. Work that must wait for the UI to finish creating or destroying, seek
 * retries and delayed stops runs as messages on a main-looper handler and is handled in
 * processMessage.
 */
package com.hpplay.sdk.sink.business;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hisense.hitv.hicloud.StartAppUtil;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.Feature2;
import com.hpplay.sdk.sink.adapter.MirrorRejectStrategy;
import com.hpplay.sdk.sink.adapter.PlayerConfig;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.IReverseControl;
import com.hpplay.sdk.sink.api.RedirectBean;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.business.ads.cloud.AdCloudManager;
import com.hpplay.sdk.sink.business.audio.AudioCapture;
import com.hpplay.sdk.sink.business.audio.AudioSecretManager;
import com.hpplay.sdk.sink.business.mediasource.MediaSourceManager;
import com.hpplay.sdk.sink.business.multiple.MultipleDispatcher;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.business.usb.UsbRightsManager;
import com.hpplay.sdk.sink.business.widget.ToastHelper;
import com.hpplay.sdk.sink.cloud.AuthSdkManager;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.cloud.CloudSwitch;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.feature.CastReadyBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonObjectWrapper;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.license.LicenseManager;
import com.hpplay.sdk.sink.middleware.FrameDispatcher;
import com.hpplay.sdk.sink.middleware.OutsideActiveControl;
import com.hpplay.sdk.sink.middleware.OutsideReverseControl;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.pass.PassSession;
import com.hpplay.sdk.sink.pass.bean.MediaBean;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.player.PlaySpeedManager;
import com.hpplay.sdk.sink.player.PlayerTypeSelector;
import com.hpplay.sdk.sink.player.RawDataPlayer;
import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.MultiSession;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.redirect.RedirectDataReport;
import com.hpplay.sdk.sink.redirect.RedirectManager;
import com.hpplay.sdk.sink.screen.ScreenAdapter;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.ConPreference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ActivityLauncher;
import com.hpplay.sdk.sink.util.BuildConfig;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DramaUtil;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.MacAddressTask;
import com.hpplay.sdk.sink.util.MimeTypeUtil;
import com.hpplay.sdk.sink.util.MultiChannelUtils;
import com.hpplay.sdk.sink.util.PlayInfoCompleter;
import com.hpplay.sdk.sink.util.ReportHelper;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;
import com.hpplay.sdk.sink.util.TimeOutListener;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.VolumeControl;

import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Description: 投屏流程控制
 */
public class Dispatcher {

    private static final String TAG = "Dispatcher";
    /**
     * Application context captured by the constructor; used for broadcasts, toasts,
     * preference-backed managers and for launching BusinessActivity with FLAG_ACTIVITY_NEW_TASK,
     * so it need not be an Activity context.
     */
    Context mContext;
    Session mSession = Session.getInstance();

    /**
     * Message codes for mHandler, each handled by a case in processMessage. Callers usually remove
     * pending messages of the same code before sending a new one, so at most one delayed action of
     * that kind is queued.
     */
    private final static int WHAT_START_ACTIVITY = 1;
    private final static int WHAT_WAITING_ACTIVITY_CREATED = 2;
    private final static int WHAT_SEEK = 3;
    private final static int WHAT_STOP_ACTIVITY = 5;
    private final static int WHAT_START_MUSIC_UI = 6;
    private final static int WHAT_STOP_PREEMPTED = 7;
    private final static int WHAT_SHOW_NETWORK_TIP = 8;
    private final static int WHAT_HISENSE_WAITING = 9;

    /**
     * UISession singleton for the built-in player UI. The code reads its state as: 1 while the
     * activity is being created, 3 while it is being destroyed, 2 once created (checked by the
     * custom-launch fallback), and 0 or 4 when no live UI can take a new session in place.
     */
    private UISession mActivityController;
    /**
     * Handler on the main looper, so every delayed step below runs on the UI thread regardless of
     * which thread called into the dispatcher.
     */
    private LBHandler mHandler;
    /**
     * Raw-frame players used when frames are handled outside (frame handle type 1); playRawData
     * keeps at most one per mime type and handleStopControl stops them for outside sessions.
     */
    private RawDataPlayer mRawAudioPlayer;
    private RawDataPlayer mRawVideoPlayer;
    /**
     * Counts WHAT_SEEK retries while no player exists yet; reset only in startCast. With a cap of
     * 10 and 100 ms between tries, a seek waits about one second for a player before falling back
     * to storing the position.
     */
    private int mWaitCount = 0;
    /**
     * Time of the latest isSameUrl call; a URL cast with the same key within 2000 ms of it counts
     * as a duplicate.
     */
    private long mLastUrlCheckTime = 0;
    private static final int RETRY_DELAY_MS = 50;
    private final static int SEEK_RETRY_DELAY_MS = 100;
    /**
     * Counts 50 ms polls while the previous activity is destroying; with MAX_WAIT_COUNT 200 the
     * wait lasts at most about 10 seconds before the new activity is launched anyway.
     */
    private int mDestroyWaitCount = 0;
    private static final int MAX_WAIT_COUNT = 200;
    private VolumeControl mVolumeController;
    /**
     * Last absolute volume applied by handleVolumeControl, used to drop repeated values; -1 means
     * none, and startCast resets it so the first volume of a new cast is always applied.
     */
    private int mLastVolume = -1;
    /**
     * ProtocolManager singleton whose bridge, playInfoMap, uiControlMap, reverseControlMap and
     * latestSession are the session tables shared with the protocol layer.
     */
    ProtocolManager mBridgeContext;
    /**
     * Display mode read from preferences at construction and replaceable through setMode;
     * dispatchUI compares it with MODE_DEFAULT (1) to decide whether inside-handled casts get a
     * cast-update callback.
     */
    private int mMode = 0;
    /**
     * Values carried in arg1 of the UI waiting messages: TYPE_CREATING means destroy the UI once
     * creation ends, TYPE_DESTROYING means play the new session in the existing UI,
     * TYPE_ACTIVITY_STATE means relaunch with custom launch.
     */
    private final static int TYPE_CREATING = 1;
    private final static int TYPE_DESTROYING = 2;
    private final static int TYPE_ACTIVITY_STATE = 3;
    private final static int MODE_DEFAULT = 1;

    public static final int DELAY_3000_MS = 3 * 1000;
    public static final int DELAY_4000_MS = 4 * 1000;
    public static final int DELAY_1200_MS = 1200;
    private static final int VOLUME_STEP_LIMIT = 10;
    /**
     * Latest session dispatched to an external player by dispatchUI. Play, pause, seek and stop
     * commands for the same cast go to OutsideReverseControl instead of the reverse-control map.
     */
    private OutParameters mOutsidePlayInfo;
    /**
     * Latest session handed to UI launch or outside dispatch. Used to pair mirror audio with its
     * video, to feed the mirror reject strategy, to hold a seek position when no player exists
     * yet, and to cancel the previous UI-switch timeout.
     */
    OutParameters mLastPlayInfo;
    /**
     * Timeout listener registered with TimeOutCheckUtil by lunchPlayerUI on the vendor-broadcast
     * path, keyed by the session ID.
     */
    private TimeOutListener mUiSwitchCallback = new DispatcherTimeoutListener(this);
    long mLastCastTime = -1;
    public static final int DELAY_300_MS = 300;
    public static final int DELAY_600_MS = 600;
    public static final int DELAY_1000_MS = 1000;
    public static final int DELAY_ONE_SECOND_MS = DELAY_1000_MS;
    public static final int DELAY_SHORT_RETRY_MS = 3000;
    public static final int DELAY_ONE_SECOND_ALT_MS = 1000;

    /**
     * Description: 投屏流程控制
     */
    public Dispatcher(Context context) {
        super();
        // Singletons are fetched once here. mMode is read from preferences only at construction,
        // so a later preference change reaches this object only through setMode.
        mActivityController = UISession.getInstance();
        mHandler = new LBHandler(Looper.getMainLooper(), TAG, new DispatcherCallback(this));
        mContext = context;
        mBridgeContext = ProtocolManager.getInstance();
        mVolumeController = VolumeControl.getInstance();
        mMode = PreferenceStore.getShowDetailCastInfo();
    }

    /**
     * Replaces the raw player for the session's mime type: an existing video or audio player is
     * stopped before a new one is created and started. Any other mime type, such as photo, is
     * ignored.
     */
    private void playRawData(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.w(TAG, "playRawData playInfo: " + playInfo);
            return;
        }
        if (playInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
            if (mRawVideoPlayer != null) {
                mRawVideoPlayer.stop();
            }
            mRawVideoPlayer = new RawDataPlayer(mContext, playInfo);
            mRawVideoPlayer.start();
        } else if (playInfo.mimeType == Bridge.MIMETYPE_AUDIO) {
            if (mRawAudioPlayer != null) {
                mRawAudioPlayer.stop();
            }
            mRawAudioPlayer = new RawDataPlayer(mContext, playInfo);
            mRawAudioPlayer.start();
        }
    }

    /**
     * Entry point for a new cast session. It completes the parameters, records and reports the
     * session, runs the rejection checks, reuses a running mirror player for multi-channel
     * protocol 6 mirroring, filters ignored and duplicate URLs, then builds a preempt request. A
     * granted request continues in startCastAfterPreempt.
     */
    public void startCast(OutParameters playInfo) {
        mLastVolume = -1;
        SinkLog.i(TAG, "performance startCast playInfo out:" + playInfo);
        if (playInfo == null) {
            SinkLog.w(TAG, "startCast ignore, null playInfo");
            return;
        }
        // Completion runs before the session is stored and reported, so the stored entry and the
        // receive report already carry the derived mime type, urlID, MAC and device fields.
        complementPlayInfo(playInfo);
        mSession.addOutParameter(playInfo);

        reportCastReceive(playInfo);
        // The license is checked only when the SDK is not free and permission mode is 4. Each
        // early rejection calls stopCast with its own reason code: 113 for license, 122 for an
        // expired URL, 123 for auth failure; the license case also sets castHandleType 3.
        if (!Feature.isSdkFree() && PreferenceStore.getPermissionMode() == 4 && !LicenseManager.getInstance().checkLicense()) {
            SinkLog.w(TAG, "startCast ignore, license check fail");
            playInfo.castHandleType = 3;
            stopCast(playInfo, 113);
            return;
        } else if (!DramaUtil.isUrlValid(playInfo)) {
            SinkLog.w(TAG, "startCast ignore, url timeout");
            stopCast(playInfo, 122);
            return;
        }
        AuthSdkManager authSdkManager = AuthSdkManager.getInstance();
        if (authSdkManager != null && AuthSdkManager.isAuthFailed()) {
            ToastHelper.showToast(mContext, authSdkManager.getAuthTip(), 0);
            SinkLog.w(TAG, "startCast ignore,auth failed");
            stopCast(playInfo, 123);
            return;
        }
        // 多通道同屏时，复用当前镜像播放器
        if (playInfo.protocol == 6 && playInfo.castType == Bridge.CASTTYPE_MIRROR
                && MultiChannelUtils.keepMultiChannel(playInfo.sourceUid, playInfo.protocol)) {

            SinkLog.i(TAG, "startCast keepMultiChannel");
            if (playInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
                PlayController playController = UISession.getInstance().getPlayController();
                OutParameters out = UISession.getInstance().getPlayParameters();
                if (playController != null && out != null) {
                    playController.setProtocol(6);
                    AbsPlayerView videoView = UISession.getInstance().getVideoView();
                    if (videoView != null) {
                        Object mediaPlayer = videoView.getRawMediaPlayer();
                        if (mediaPlayer instanceof MirrorPlayer) {
                            playController.setProtocol(6);
                            MirrorPlayer mPlayer = (MirrorPlayer) mediaPlayer;
                            mPlayer.startProtocol(6);
                            out.isMultiMirror = true;
                            out.multiSession = new MultiSession();
                            out.multiSession.sessionID = playInfo.sessionID;
                            out.multiSession.urlID = playInfo.urlID;
                            Session.getInstance().addOutParameter(out);
                            CloudMirrorEntrance cloudMirrorEntrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
                            if (cloudMirrorEntrance != null) {
                                cloudMirrorEntrance.setMultiChannelNet(true);
                            }
                            return;
                        }
                    }
                }
            } else if (playInfo.mimeType == Bridge.MIMETYPE_AUDIO) {
                // Same reuse for audio through the AudioPlayerWrapper's player. Unlike the video
                // branch, the updated parameters are not re-added to Session and no cloud
                // multi-channel flag is set.
                AudioPlayerWrapper wrapper = AudioPlayerWrapper.getInstance();
                if (wrapper != null) {
                    OutParameters out = wrapper.getPlayInfo();
                    Object mediaPlayer = wrapper.getPlayer();
                    if (mediaPlayer instanceof MirrorPlayer) {
                        wrapper.setProtocol(6);
                        MirrorPlayer mPlayer = (MirrorPlayer) mediaPlayer;
                        mPlayer.startProtocol(6);
                        out.isMultiMirror = true;
                        out.multiSession = new MultiSession();
                        out.multiSession.sessionID = playInfo.sessionID;
                        out.multiSession.urlID = playInfo.urlID;
                        return;
                    }
                }
            }
        }
        SinkUtils.logDeviceInfo(mContext);
        SinkUtils.traceDevices("startCast");
        // Both checks always run, so isSameUrl refreshes mLastUrlCheckTime even when ignoreCastUrl
        // has already matched.
        boolean ignore = ignoreCastUrl(playInfo);
        if (ignore) {
            SinkLog.i(TAG, "startCast ignoreCastUrl");
        }
        if (isSameUrl(playInfo)) {
            SinkLog.i(TAG, "startCast dismiss same Url");
            ignore = true;
        }
        // Ignored sessions get castHandleType 3, stop reason 124 and an end report. The bridge is
        // not stopped here; only the reject-strategy path inside ignoreCastUrl stops it.
        if (ignore) {
            playInfo.castHandleType = 3;
            StatusDispatcher.getInstance().setStopReason(playInfo.sessionID, 124);
            CastDataReport.reportEnd(playInfo);
            return;
        }
        Feature.tryWakeUpOnTV();
        // Any floating mirror window is dismissed first; a protocol 2 video mirror then shows in a
        // new floating window and skips preemption and the UI flow entirely.
        if (Feature.isPopMirrorEnable()) {
            PopMirrorManager.getInstance().dismiss(playInfo);
        }
        if (Feature.isPopMirrorEnable() && playInfo.mimeType == Bridge.MIMETYPE_VIDEO && playInfo.castType == Bridge.CASTTYPE_MIRROR && playInfo.protocol == 2) {
            PopMirrorManager.getInstance().show(playInfo);
            return;
        }
        SinkLog.i(TAG, "startCast status callback TYPE_START");
        // The start callback fires before preemption. Pending stop, seek, music-UI and
        // deferred-start messages from the previous session are cleared so they cannot act on this
        // one, and the seek retry budget starts again.
        StatusDispatcher.getInstance().dispatchStart(playInfo);
        mHandler.removeMessages(WHAT_STOP_ACTIVITY);
        mHandler.removeMessages(WHAT_SEEK);
        mWaitCount = 0;
        mHandler.removeMessages(WHAT_START_MUSIC_UI);
        mHandler.removeMessages(WHAT_STOP_PREEMPTED);
        Feature.changeCHPreemptModel(mContext);
        InputPreemptBean preemptBean;
        // Protocols 100 and 103 request preemption with type 100; all others use type 101. The
        // bean also carries MAC, UID, IP and a display name.
        if (playInfo.protocol == 100 || playInfo.protocol == 103) {
            preemptBean = new InputPreemptBean(100, playInfo.sourceDeviceType);
        } else {
            preemptBean = new InputPreemptBean(101, playInfo.sourceDeviceType);
        }
        preemptBean.mac = playInfo.sourceMac;
        // 优先使用云端记录的设备名
        NetCastUserBean tmpNetCastUserBean = PublicCastClient.getInstance().getUserByUid(playInfo.sourceUid);
        if (tmpNetCastUserBean != null && !TextUtils.isEmpty(tmpNetCastUserBean.sname)) {
            preemptBean.name = tmpNetCastUserBean.sname;
        } else {
            preemptBean.name = playInfo.sourceDeviceName;
        }
        preemptBean.setUid(playInfo.sourceUid);
        preemptBean.ip = playInfo.sourceIp;
        SinkLog.i(TAG, "startCast preemptBean: " + preemptBean);
        // Protocol 102 bypasses the preempt processor; UsbRightsManager receives this dispatcher
        // and decides the start itself. For other protocols, preempt mode 3 first clears a preempt
        // entry that matches this bean, and a false result from requestPreempt ends this method
        // without starting.
        if (playInfo.protocol == 102) {
            UsbRightsManager.getInstance().setDispatcher(this);
            UsbRightsManager.getInstance().startCast(mContext, playInfo);
        } else {
            if (PreferenceStore.getPreemptMode(101) == 3) {
                PreemptManager.getInstance(mContext).clearIfMatches(preemptBean);
            }
            if (PreemptProcessor.getInstance(mContext).requestPreempt(preemptBean, playInfo)) {
                SinkLog.i(TAG, "startCast,sesionID: " + playInfo.sessionID);
                startCastAfterPreempt(playInfo);
            }
        }
    }

    /**
     * Records the stop reason before stopping so status callbacks raised by the bridge can read
     * it. The bridge stop and native stop share one try block: if the first throws, the native
     * stop is skipped, but the end report is still sent.
     */
    private void stopCast(OutParameters playInfo, int stopReason) {
        SinkLog.i(TAG, "stopCast,reason:" + stopReason);
        StatusDispatcher.getInstance().setStopReason(playInfo.sessionID, stopReason);
        try {
            mBridgeContext.bridge.stop(playInfo.getKey(), true);
            String sessionKey = OutParameters.covertSessionID(playInfo.getKey());
            mBridgeContext.bridge.stopNative(playInfo, sessionKey, 0);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        CastDataReport.reportEnd(playInfo);
    }

    /**
     * Returns true only when redirection is supported (status 0), media assets exist or can be
     * taken from the pass parser's metadata, and RedirectManager returns 4. In that case the
     * session's ad extension becomes the free-ad JSON and the ad manager gets result "1".
     */
    boolean isRedirectToOtherApp(OutParameters playInfo) {
        int redirectStatus = Feature2.checkRedirectSupport();
        // Redirection unsupported: a RedirectBean is built only for a report with code "7", sent
        // when the app-id flag is set and the status is 1. The method then returns false.
        if (redirectStatus != 0) {
            SinkLog.i(TAG, "isRedirectToOtherApp,not support redirect other app,status: " + redirectStatus);
            RedirectBean bean = new RedirectBean();
            bean.url = playInfo.getPlayUrl();
            bean.sessionKey = Utils.getSessionID(playInfo);
            bean.key = playInfo.urlID;
            if (Feature.isTCLAppID() && redirectStatus == 1) {
                RedirectDataReport.getInstance().reportRedirectApp("7", bean);
            }
        } else {
            // When the session has no media assets, the pass parser's metadata string for this
            // urlID is converted with the platform default charset; without metadata there is
            // nothing to redirect and false is returned.
            MediaBean mediaBean = PassMessageParser.getInstance().getMediaBean(playInfo.urlID);
            if (playInfo != null && playInfo.mediaAssets == null || playInfo == null) {
                if (mediaBean != null && !TextUtils.isEmpty(mediaBean.metaData)) {
                    playInfo.mediaAssets = mediaBean.metaData.getBytes();
                    SinkLog.i(TAG, "isRedirectToOtherApp, metaData from pass");
                } else {
                    SinkLog.i(TAG, "isRedirectToOtherApp, metaData is null");
                    return false;
                }
            }
            int redirectType = RedirectManager.redirectToOtherApp(mContext, playInfo);
            switch (redirectType) {
                case 4:
                    mSession.mAdExtend = buildFreeAdJson();
                    // 设置返回免广结果
                    AdCloudManager.getInstance().setBusinessResult(playInfo, "1");
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Builds {"freeAd":true,"code":1001}. If put throws, the exception is logged and whatever was
     * added so far is returned.
     */
    private static String buildFreeAdJson() {
        JsonObjectWrapper extendJson = new JsonObjectWrapper();
        try {
            extendJson.put("freeAd", true);
            extendJson.put("code", 1001);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return extendJson.toString();
    }


    /**
     * 审批通过后 目前走两个分支
     * <p>
     * 1.交给外部的准备回调
     * 2.走正常的start
     */
    public void startCastAfterPreempt(OutParameters playInfo) {
        SinkLog.i(TAG, "startCastAfterPreempt");
        // An external cast-ready callback can take over the session by returning 500; any other
        // return value lets the normal start continue synchronously.
        if (mSession.mCastReadyCallback != null) {
            CastReadyBean castReadyBean = new CastReadyBean();
            castReadyBean.protocol = playInfo.protocol;
            castReadyBean.castType = 500;
            castReadyBean.playInfo = playInfo;
            if (mSession.mCastReadyCallback.onCastReady(castReadyBean) == 500) {
                return;
            }
        }
        startCastAfterWait(playInfo);
    }

    /**
     * Second half of the start after preemption. It picks one route: multi-cast dispatch under the
     * cloud flag, redirection to another app, outside dispatch through dispatchUI, audio playback,
     * or the player UI via lunchPlayerUI. castHandleType records the choice: 4 redirected, 2
     * outside, 1 inside.
     */
    public void startCastAfterWait(OutParameters playInfo) {
        SinkLog.i(TAG, "startCastAfterWait");

        // Under the cloud flag MultipleDispatcher owns the whole flow. Multiple type 2 accepts
        // only mirror casts; other casts show a toast and stop here without a stop reason.
        if (Feature2.hasCloudFlag()) {
            int multipleMode = PreferenceStore.getPreferMultipleType();
            if (multipleMode == 2 && playInfo.castType != Bridge.CASTTYPE_MIRROR) {
                SinkLog.i(TAG, "multi cast only support mirror");
                ToastHelper.showToast(mContext, "\u591a\u6295\u4e00\u6a21\u5f0f\u4e0d\u652f\u6301\u63a8\u9001\u6295\u5c4f", ToastHelper.defaultMode);
                return;
            }
            MultipleDispatcher.getInstance().startCast(playInfo);
            return;
        }
        if (playInfo.protocol == 5) {
            mBridgeContext.bridge.load(playInfo.getKey());
        }
        // A redirected session is finished here with stop reason 125 and an end report; otherwise
        // the ad extension from a previous redirect is cleared.
        if (isRedirectToOtherApp(playInfo)) {
            SinkLog.i(TAG, "startCastAfterPreempt,isRedirectToOtherApp,true");
            playInfo.castHandleType = 4;
            StatusDispatcher.getInstance().setStopReason(playInfo.sessionID, 125);
            CastDataReport.reportEnd(playInfo);
            return;
        } else {
            mSession.mAdExtend = null;
            SinkLog.i(TAG, "startCastAfterPreempt,isRedirectToOtherApp,false");
        }
        ScreenAdapter.getInstance().adapt(playInfo, mContext, SinkUtils.getSourceUuidAndTid(playInfo.sourceUid));
        // True means an external player took the session. With frame handle type 1 its raw frames
        // are also played locally.
        if (dispatchUI(playInfo)) {
            SinkLog.w(TAG, "ignore this cast, dispatch outside");
            if (SinkUtils.getFrameHandleType() == 1) {
                playRawData(playInfo);
            }
            playInfo.castHandleType = 2;
        } else {
            if (playInfo.castType == Bridge.CASTTYPE_URL && CloudSwitch.getInstance().isMsShow()) {
                MediaSourceManager.getInstance().requestMediaSource(playInfo);
            }
            playInfo.castHandleType = 1;
            PlayerConfig.getInstance().request(mContext);
            // The previous latest session is marked as preempted (101, detail -1) unless a stop
            // reason is already recorded for the incoming session ID. In conference mode, a
            // different-session protocol 6 mirror from device type 101 or 102 is also stopped
            // through the bridge.
            if (mBridgeContext.latestSession != null) {
                int reason = StatusDispatcher.getInstance().getStopReason(playInfo.sessionID);
                if (reason < 1) {
                    SinkLog.i(TAG, "startCast set stopReason STOP_PREEMPTED");
                    StatusDispatcher.getInstance().setStopReason(mBridgeContext.latestSession.sessionID, 101);
                    StatusDispatcher.getInstance().setStopDetail(mBridgeContext.latestSession.sessionID, -1);
                } else {
                    SinkLog.i(TAG, "startCast stopReason: " + " " + reason);
                }
                if (Feature.getConferenceType() != 0) {
                    String sessionKey = mBridgeContext.latestSession.getKey();
                    if (!TextUtils.isEmpty(mBridgeContext.latestSession.sessionID) && !TextUtils.isEmpty(playInfo.sessionID) &&
                        !mBridgeContext.latestSession.sessionID.equals(playInfo.sessionID) && mBridgeContext.latestSession.castType == Bridge.CASTTYPE_MIRROR &&
                        mBridgeContext.latestSession.protocol == 6 && (mBridgeContext.latestSession.sourceDeviceType == 101 ||
                        mBridgeContext.latestSession.sourceDeviceType == 102)) {
                        SinkLog.i(TAG, "startCastAfterPreempt, " +
                            "mBridgeContext.latestSession.sessionID:" + mBridgeContext.latestSession.sessionID + " playInfo.sessionID: " + playInfo.sessionID);
                        SinkLog.i(TAG, "startCastAfterPreempt Conference scene\uff0c " +
                            "startCast StopReason: STOP_PREEMPTED different sessionkey");
                        mBridgeContext.bridge.stop(sessionKey, false);
                    }
                }
            }
            // The incoming session becomes latestSession only after the previous one has been
            // marked, so the conference check above still sees the old session.
            mBridgeContext.latestSession = playInfo;
            // Audio sessions: a URL audio first stops other sessions except video siblings, any
            // existing audio wrapper is released, and the session is added to the map. Playback
            // delay is 500 ms when the last cast was a URL cast with the same URL, 200 ms when the
            // UI is destroying (state 3), otherwise 0.
            if (playInfo.mimeType == Bridge.MIMETYPE_AUDIO) {

                if (playInfo.castType == Bridge.CASTTYPE_URL) {
                    stopPrevious(playInfo, Bridge.MIMETYPE_VIDEO);
                }
                if (AudioPlayerWrapper.getInstance() != null) {
                    AudioPlayerWrapper.getInstance().release(false, false);
                    AudioPlayerWrapper.releaseInstance();
                }
                mBridgeContext.playInfoMap.put(playInfo.getKey(), playInfo);
                SinkLog.i(TAG, "AudioPlayerWrapper "
                    + mLastPlayInfo
                    + "\n"
                    + playInfo);
                if (mLastPlayInfo != null
                    && mLastPlayInfo.castType == Bridge.CASTTYPE_URL
                    && mLastPlayInfo.castType == playInfo.castType
                    && TextUtils.equals(mLastPlayInfo.getPlayUrl(), playInfo.getPlayUrl())) {
                    AudioPlayerWrapper.getInstance().play(playInfo, 500);
                } else if (UISession.getInstance().getState() == 3) {
                    AudioPlayerWrapper.getInstance().play(playInfo, 200);
                } else {
                    AudioPlayerWrapper.getInstance().play(playInfo, 0);
                }
                // Mirror audio never launches the UI directly: unless extra is 8,
                // WHAT_START_MUSIC_UI checks after 4000 ms whether a music UI is still wanted. URL
                // audio with music UI disabled (0) closes every UI and also returns.
                if (playInfo.castType == Bridge.CASTTYPE_MIRROR) {
                    if (playInfo.extra != 8) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_START_MUSIC_UI, playInfo), DELAY_4000_MS);
                    }
                    return;
                } else if (playInfo.castType == Bridge.CASTTYPE_URL && PreferenceStore.getMusicUiEnable() == 0) {
                    SinkLog.i(TAG, "startCast notifyAllUIControlsStop");
                    notifyAllUIControlsStop();
                    return;
                }
            }
            // Mirror frames get a fresh start time before the UI launches.
            if (playInfo.castType == Bridge.CASTTYPE_MIRROR && FrameDispatcher.getInstance() != null) {
                FrameDispatcher.getInstance().resetStartTime();
            }
            lunchPlayerUI(playInfo);
        }
    }

    /**
     * Hands the stop to PreemptProcessor, which owns sessions that are still waiting for
     * preemption.
     */
    public void stopCastAfterWait(OutParameters playInfo) {
        SinkLog.i(TAG, "stopCastAfterWait");
        PreemptProcessor.getInstance(mContext).stopCast(playInfo);
    }

    /**
     * Records the outside session as mLastPlayInfo so later mirror checks and seek fallbacks
     * compare against it.
     */
    private void startCastOutside(OutParameters playInfo) {
        SinkLog.i(TAG, "startCastOutside");
        mLastPlayInfo = playInfo;
        SinkLog.i(TAG, "startCastOutside by cast control");
        StatusDispatcher.getInstance().dispatchCastUpdate(playInfo);//offer a update callback for cast control
    }

    /**
     * Returns true when the cast should be dropped. A non-compliant URL only posts a tip and
     * returns false, so that cast still proceeds. Only URL video casts are matched against the two
     * empty-placeholder patterns.
     */
    private boolean ignoreCastUrl(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.w(TAG, "ignoreCastUrl playInfo: " + playInfo);
            return false;
        } else if (playInfo.castType == Bridge.CASTTYPE_URL && !Utils.checkUrlCompliance(playInfo.getPlayUrl())) {
            SinkLog.w(TAG, "ignoreCastUrl url is  non-compliance ");
            new LBHandler(Looper.getMainLooper(), TAG).post(new NonCompliantUrlTipTask(this));
            return false;
        }
        if (playInfo.castType == Bridge.CASTTYPE_URL && playInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
            String ip = playInfo.sourceIp;
            String playInfoUrl = playInfo.getPlayUrl();
            // Both patterns require the source's own IP, any port and a path /1/ followed by a
            // lowercase 8-4-4-4-12 identifier, ending in .wav or .m4v. Pattern.matches must match
            // the whole URL, so a query string or trailing path defeats them.
            String qq_music_null_url = "http://" + ip + ":[0-9]+/1/[0-9a-z]{8}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{12}.wav";
            String aiqiyi_null_url = "http://" + ip + ":[0-9]+/1/[0-9a-z]{8}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{12}.m4v";
            if (TextUtils.isEmpty(playInfoUrl)) {
                SinkLog.i(TAG, "ignoreCastUrl url is empty");
                return true;
            }
            // QQ音乐的空地址
            boolean qq_music_result = Pattern.matches(qq_music_null_url, playInfoUrl);
            if (qq_music_result) {
                SinkLog.i(TAG, "ignoreCastUrl ignore qq url");
                return true;
            }
            // 爱奇艺的空地址
            boolean aiqiyi_result = Pattern.matches(aiqiyi_null_url, playInfoUrl);
            if (aiqiyi_result) {
                SinkLog.i(TAG, "ignoreCastUrl ignore aiqiyi url");
                return true;
            }
        }
        // When the reject strategy refuses this cast against mLastPlayInfo, the session is put in
        // playInfoMap and stopped through the bridge so the sender is told, then reported as
        // ignored.
        boolean preemptReason = MirrorRejectStrategy.getInstance().shouldRejectMirror(mLastPlayInfo, playInfo);
        if (preemptReason) {
            ProtocolManager.getInstance().playInfoMap.put(playInfo.getKey(), playInfo);
            ProtocolManager.getInstance().bridge.stop(playInfo.getKey(), true);
            return true;
        }
        return false;
    }

    /**
     * Launches the UI for a session. Before deciding how, it broadcasts a surface-view creation
     * request and the vendor source-change and screen-light broadcasts. On vendor channels it only
     * starts a timeout task; otherwise it chooses normal or custom launch and calls
     * startCastActivity.
     */
    private void lunchPlayerUI(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.w(TAG, "lunchPlayerUI playInfo: " + playInfo);
            return;
        }
        boolean customLaunch = true;
        SinkLog.i(TAG, "lunchPlayerUI sAPKChannel = " + BuildConfig.sAPKChannel);
        sendCreateSurfaceViewMsg();
        // True when the source-change broadcast was sent, which routes this launch to the
        // timeout-task path below.
        boolean isPhilips = sendChangeSourceForPhilips();
        if (ConfigControl.sIsAvit) {
            Intent intent = new Intent("com.avit.broadcast.screen.switch");
            ActivityLauncher.sendBroadcast(mContext, intent);
        }
        boolean isDongRuan = Feature.isDongRuan();
        if (isDongRuan) {
            SinkLog.i(TAG, "send com.hht.maininteraction.lightonscreen");
            Intent intent = new Intent("com.hht.maininteraction.lightonscreen");
            ActivityLauncher.sendBroadcast(mContext, intent);
        }
        // Timeout path: no activity starts here. A task keyed by the session ID runs
        // mUiSwitchCallback after 1000 ms on the screen-light flag or 2000 ms otherwise.
        if (ConfigControl.sIsChangHong || ConfigControl.sIsAvit || BuildConfig.sAPKChannel.equals("mgtv") || isPhilips || isDongRuan) {
            SinkLog.i(TAG, "TCL \u957f\u8679 \u8292\u679cTV \u6cb3\u5357\u6709\u7ebf");
            // 与上一个镜像同源时，忽略其伴随的音频
            boolean isSameSource = false;
            // Same source means a protocol 2 mirror with the same sessionID, or a protocol 3
            // mirror from the same source IP. The audio that follows such a video is dropped, and
            // a new video from that source cancels the previous task so only the latest one fires.
            if (playInfo.castType == Bridge.CASTTYPE_MIRROR && mLastPlayInfo != null && mLastPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
                if (playInfo.protocol == 2 && playInfo.protocol == mLastPlayInfo.protocol
                    && TextUtils.equals(mLastPlayInfo.sessionID, playInfo.sessionID)) {
                    isSameSource = true;
                } else if (playInfo.protocol == 3 && playInfo.protocol == mLastPlayInfo.protocol
                    && TextUtils.equals(mLastPlayInfo.sourceIp, playInfo.sourceIp)) {
                    isSameSource = true;
                }
                if (isSameSource) {
                    if (mLastPlayInfo.mimeType == Bridge.MIMETYPE_VIDEO && playInfo.mimeType == Bridge.MIMETYPE_AUDIO) {
                        SinkLog.w(TAG, "lunchPlayerUI ignore,this is last mirror cast's audio data");
                        return;
                    }
                    if (playInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
                        TimeOutCheckUtil.getInstance().cancelTask(mLastPlayInfo.sessionID);
                    }
                }
            }
            mLastPlayInfo = playInfo;
            TimeOutCheckUtil.getInstance().addTask(playInfo.sessionID, isDongRuan ? 1000L : 2000L, mUiSwitchCallback);
            return;
        }
        // Custom launch: preference mode 1 forces it, mode 0 disables it, and any other value uses
        // the signal-source feature flag, applied only when the two excluding device checks are
        // false.
        boolean customLaunchHisense = false;
        if (Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE && !Feature.isHisenseB2B(mContext) && !Feature.isHisenseShangxian()) {
            customLaunchHisense = true;
            SinkLog.i(TAG, "lunchPlayerUI set customLaunch: " + customLaunchHisense);
        }
        // The timeout task of the previous session is cancelled before it is replaced, so an older
        // task cannot fire after this launch.
        if (mLastPlayInfo != null) {
            TimeOutCheckUtil.getInstance().cancelTask(mLastPlayInfo.sessionID);
        }
        mLastPlayInfo = playInfo;
        if (1 == PreferenceStore.getPlayerCustomLaunchMode()) {
            SinkLog.i(TAG, "lunchPlayerUI customLaunch: " + true);
        } else if (PreferenceStore.getPlayerCustomLaunchMode() == 0) {
            SinkLog.i(TAG, "lunchPlayerUI customLaunch: " + false);
            customLaunch = false;
        } else {
            customLaunch = customLaunchHisense;
        }
        startCastActivity(playInfo, customLaunch);
    }

    public OutParameters getLastPlayInfo() {
        return mLastPlayInfo;
    }

    /**
     * Stops every session in playInfoMap except "brother" casts belonging to the incoming one.
     * Each stopped session gets its reverse control stopped and removed, with reason 101 when none
     * is recorded, and a bridge stop without the second flag. Stopped entries stay in playInfoMap
     * here.
     */
    private void stopPrevious(OutParameters playInfo, int keepMimeType) {
        SinkLog.i(TAG, "stopPrevious stop size: " + mBridgeContext.playInfoMap.size() + " keep:" + keepMimeType);
        for (Map.Entry<String, OutParameters> entry : mBridgeContext.playInfoMap.entrySet()) {
            OutParameters out = entry.getValue();
            SinkLog.i(TAG, "stopPrevious stop session: " + out);
            if (TextUtils.equals(out.sessionID, playInfo.sessionID)) {
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop1");
                continue;
            }
            // Kept siblings: mirror entries of keepMimeType from the same IP and protocol; photos
            // of the same protocol and IP; a protocol 2 mirror audio with extra 1 from the same
            // IP; and a protocol 2 URL video from the same IP when the new cast is mirror audio.
            if (out.castType == Bridge.CASTTYPE_MIRROR
                && out.castType == playInfo.castType
                && TextUtils.equals(out.sourceIp, playInfo.sourceIp) &&
                out.protocol == playInfo.protocol && out.mimeType == keepMimeType) {
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop2");
                continue;
            } else if (out.mimeType == Bridge.MIMETYPE_PHOTO && out.mimeType == playInfo.mimeType && out.protocol == playInfo.protocol
                && TextUtils.equals(out.sourceIp, playInfo.sourceIp)) {
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop3");
                continue;
            } else if (playInfo.castType == Bridge.CASTTYPE_MIRROR && playInfo.castType == out.castType
                && playInfo.protocol == 2 && playInfo.protocol == out.protocol
                && playInfo.mimeType == Bridge.MIMETYPE_AUDIO && playInfo.extra == 1
                && TextUtils.equals(playInfo.sourceIp, out.sourceIp)) {
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop4");
                continue;
            } else if (playInfo.protocol == 5 && playInfo.protocol == out.protocol &&
                !TextUtils.isEmpty(playInfo.userAgent) && TextUtils.equals(playInfo.userAgent, out.userAgent)
                && !TextUtils.isEmpty(playInfo.sourceIp) && TextUtils.equals(playInfo.sourceIp, out.sourceIp)) {
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop5");
                CreateUtils.removePlayInfo(mBridgeContext.playInfoMap, playInfo);
                continue;
            } else if (out.protocol == 2 &&
                playInfo.protocol == out.protocol &&
                TextUtils.equals(out.sourceIp, playInfo.sourceIp) &&
                out.castType == Bridge.CASTTYPE_URL &&
                out.mimeType == Bridge.MIMETYPE_VIDEO &&
                playInfo.castType == Bridge.CASTTYPE_MIRROR &&
                playInfo.mimeType == Bridge.MIMETYPE_AUDIO) {
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop6");
                continue;
            } else if (out.protocol == 6 &&
                playInfo.protocol == out.protocol &&
                !TextUtils.isEmpty(out.sourceUid) &&
                !TextUtils.isEmpty(playInfo.sourceUid) && !TextUtils.equals(out.sourceUid, playInfo.sourceUid)) {
                mBridgeContext.bridge.stop(out.getKey(), true);
                SinkLog.i(TAG, "stopPrevious,brother cast,not same uid,force stop");
                continue;
            }
            IReverseControl control = mBridgeContext.reverseControlMap.get(out.getKey());
            SinkLog.i(TAG, "stopPrevious reason:" + StatusDispatcher.getInstance().getStopReason(out.sessionID));
            if (control != null) {
                int reason = StatusDispatcher.getInstance().getStopReason(out.sessionID);
                if (reason < 1) {
                    StatusDispatcher.getInstance().setStopReason(out.sessionID, 101);
                }
                control.stop();
                mBridgeContext.reverseControlMap.remove(out.getKey());
            }
            mBridgeContext.bridge.stop(out.getKey(), false);
            mHandler.removeMessages(WHAT_SEEK);
        }
        SinkUtils.traceDevices("stopPrevious");
    }

    /**
     * Plain launch without the custom startup path.
     */
    public void startCastActivity(OutParameters playInfo) {
        SinkLog.i(TAG, "startCastActivity");
        startCastActivity(playInfo, false);
    }

    /**
     * Places the session in the UI. It stops unrelated sessions, makes this session the only entry
     * in uiControlMap, then plays it in the live UI, waits for a creating or destroying UI, or
     * starts a new activity.
     */
    public void startCastActivity(OutParameters playInfo, boolean customLaunch) {
        SinkLog.i(TAG, "startCastActivity customLaunch: " + customLaunch);
        if (playInfo == null) {
            SinkLog.w(TAG, "startCastActivity failed, playInfo: " + playInfo);
            return;
        }
        // While an external player is active and the last cast was a URL, the start is deferred
        // 1000 ms through WHAT_STOP_PREEMPTED, with customLaunch in arg1. processMessage calls
        // this method again, so the same check applies on each retry.
        if (OutsideReverseControl.getInstance() != null && mHandler != null && mOutsidePlayInfo != null
            && mLastPlayInfo != null && mLastPlayInfo.castType == Bridge.CASTTYPE_URL) {
            SinkLog.i(TAG, "startCastActivity delay to start mirror activity");
            mHandler.removeMessages(WHAT_STOP_PREEMPTED);
            Message message = mHandler.obtainMessage(WHAT_STOP_PREEMPTED, playInfo);
            message.arg1 = customLaunch ? 1 : 0;
            message.arg2 = -1;
            mHandler.sendMessageDelayed(message, DELAY_1000_MS);
            return;
        }
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_START_ACTIVITY);
        }
        stopPrevious(playInfo, Bridge.MIMETYPE_AUDIO);
        // "In hole" means reusing the live UI: only without custom launch, with an existing UI
        // entry, and with a UI state other than 4 or 0.
        boolean isCircumstanceStartNew = !customLaunch && mBridgeContext.uiControlMap.size() > 0
                && UISession.getInstance().getState() != 4
                && UISession.getInstance().getState() != 0;
        if (isCircumstanceStartNew) {
            SinkLog.i(TAG, "exist alive session, play new session in hole");
        }
        mBridgeContext.uiControlMap.clear();
        mBridgeContext.uiControlMap.put(playInfo.getKey(), mActivityController);
        mBridgeContext.playInfoMap.put(playInfo.getKey(), playInfo);
        if (isCircumstanceStartNew) {
            // A UI still creating (state 1) gets WHAT_START_ACTIVITY with TYPE_DESTROYING, which
            // plays a clone once creation ends. A destroying UI (state 3) waits for destruction
            // and then launches. Otherwise a clone is played immediately, so the UI gets its own
            // copy separate from the playInfoMap entry.
            if (mActivityController.getState() == 1) {
                SinkLog.i(TAG, "last activity is creating, waiting display...");
                Message message = mHandler.obtainMessage();
                message.what = WHAT_START_ACTIVITY;
                message.arg1 = TYPE_DESTROYING;
                message.obj = playInfo;
                mHandler.sendMessage(message);
            } else if (mActivityController.getState() == 3) {
                SinkLog.i(TAG, "last activity is destroying, waiting...");
                Message message = mHandler.obtainMessage();
                message.what = WHAT_WAITING_ACTIVITY_CREATED;
                message.obj = playInfo;
                mDestroyWaitCount = 0;
                mHandler.sendMessage(message);
            } else {
                OutParameters out = playInfo.clone();
                SinkLog.i(TAG, "startCastActivity out:" + System.identityHashCode(playInfo) + " to clone" + System.identityHashCode(out));
                mActivityController.play(out);
            }
        } else {
            // Without in-place reuse, a destroying UI is waited out first; arg1
            // TYPE_ACTIVITY_STATE carries customLaunch through the wait, because processMessage
            // launches with custom mode only for that value.
            if (mActivityController.getState() == 3) {
                SinkLog.i(TAG, "last activity is destroying, waiting...");
                Message message = mHandler.obtainMessage();
                message.what = WHAT_WAITING_ACTIVITY_CREATED;
                if (customLaunch) {
                    message.arg1 = TYPE_ACTIVITY_STATE;
                }
                message.obj = playInfo;
                mDestroyWaitCount = 0;
                mHandler.sendMessage(message);
            } else {
                startActivity(playInfo, customLaunch);
            }
        }
        CreateUtils.insertSession(playInfo);
    }

    /**
     * UI界面的跳转
     */
    private void startActivity(OutParameters playInfo, boolean customLaunch) {
        SinkLog.i(TAG, "startActivity performance custom: " + customLaunch);
        if (playInfo == null) {
            SinkLog.w(TAG, "startActivity empty playInfo");
            return;
        }
        PlayController playController = UISession.getInstance().getPlayController();
        if (playController != null) {
            playController.cancelDelayedCheck();
        }
        // For inside-handled sessions the outside reverse control's play info is cleared so
        // outside commands stop targeting the previous external session.
        if (playInfo.handleInside && OutsideReverseControl.getInstance() != null) {
            OutsideReverseControl.getInstance().updatePlayInfo(null);
        }
        mActivityController.setState(1);
        mActivityController.sendPlayCommand(5);
        if ("letv".equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            Intent intent = new Intent("android.intent.action.LETVMESSAGE.TRIGGER");
            ActivityLauncher.sendBroadcast(mContext, intent);
        } else if (Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE) {
            SinkLog.i(TAG, "hisense close screensaver");
            Intent intent = new Intent("com.jamdeo.intent.SCREENSAVER_CANCEL");
            ActivityLauncher.sendBroadcast(mContext, intent);
            intent = new Intent("com.jamdeo.screensaver.intent.SCREENSAVER_CANCEL");
            ActivityLauncher.sendBroadcast(mContext, intent);
            intent = new Intent("com.jamdeo.intent.screensaver.INPUT_EVENT");
            ActivityLauncher.sendBroadcast(mContext, intent);
            if (Feature.isTVBox() || Feature.isFakeStandbyMode()) {
                SinkLog.i(TAG, "hisense is tv box now");
                intent = new Intent("com.hisense.MEDIA_PUSH");
                intent.putExtra("pkgName", mContext.getPackageName());
                String mediaType = "video";
                // Media type extra: audio maps to "music", photo to "picture", every other mime
                // type to "video".
                switch (playInfo.mimeType) {
                    case Bridge.MIMETYPE_AUDIO:
                        mediaType = "music";
                        break;
                    case Bridge.MIMETYPE_PHOTO:
                        mediaType = "picture";
                        break;
                    default:
                        mediaType = "video";
                        break;
                }
                intent.putExtra("mediaType", mediaType);
                ActivityLauncher.sendBroadcast(mContext, intent);
            }
        }
        Intent intent = new Intent();
        intent.setClass(mContext, BusinessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("param", playInfo.toBundle());
        // Custom launch sends a JSON startup description, containing this package,
        // BusinessActivity and the session's custom JSON, through StartAppUtil, either now or
        // after 1200 ms or 1000 ms on two device flags. A 3000 ms message then launches normally
        // unless the UI has reached state 2.
        if (customLaunch) {
            String url = "{\"startupType\":4,\"startupUrl\":[{\"key\":\"startupType\",\"value\":1,\"type\":\"int\"},{\"key\":\"packageName\",\"value\":\"" + mContext.getPackageName() + "\",\"type\":\"String\"},{\"key\":\"className\",\"value\":\"com.hpplay.sdk.sink.business.BusinessActivity\",\"type\":\"String\"}," + playInfo.toCustomJson() + ",{\"key\":\"vodParam\",\"value\":{\"category_ids\":[],\"title\":\"\",\"id\":0,\"filters\":[],\"typeCode\":0},\"type\":\"String\"}]}\n";
            SinkLog.i(TAG, "hisense param: " + url);
            if (Feature.isHisenseSceenSaveDreaming(mContext)) {
                mHandler.postDelayed(new HisenseLaunchTask1200(this, playInfo, url), DELAY_1200_MS);
            } else if (Feature.isHisenseRotate()) {
                mHandler.postDelayed(new HisenseLaunchTask1000(this, playInfo, url), DELAY_ONE_SECOND_MS);
            } else {
                mSession.addOutParameter(playInfo);
                StartAppUtil.getInstance().startApp(mContext, url);
            }
            // 自定义拉起后等待界面创建，超时则按普通方式拉起
            mHandler.removeMessages(WHAT_HISENSE_WAITING);
            Message message = mHandler.obtainMessage(WHAT_HISENSE_WAITING, playInfo);
            mHandler.sendMessageDelayed(message, DELAY_3000_MS);
            return;
        }
        // The session is added to Session before the activity starts so the new activity can find
        // its parameters.
        mSession.addOutParameter(playInfo);
        ActivityLauncher.startActivity(mContext, intent);
        if (Feature.isXgimiFHD(mContext) && Session.getInstance().mActivityClearAnimationListener != null) {
            Session.getInstance().mActivityClearAnimationListener.onClearAnimationNotify();
        }
    }

    /**
     * Fills in what the protocol left out. ".kge" URLs become audio, then PlayInfoCompleter runs.
     * URL casts with an unknown mime type, or from protocol 2, are classified by file extension,
     * and an unknown type finally becomes video. The method also adds headers, device info, urlID,
     * MAC, device fields and play speed.
     */
    private void complementPlayInfo(OutParameters playInfo) {
        if (playInfo != null) {
            if (playInfo.castType == Bridge.CASTTYPE_URL
                && !TextUtils.isEmpty(playInfo.getPlayUrl()) && playInfo.getPlayUrl().endsWith(".kge")) {
                playInfo.mimeType = Bridge.MIMETYPE_AUDIO;
            }
            PlayInfoCompleter.complete(mContext, playInfo);
            if (playInfo.castType == Bridge.CASTTYPE_URL &&
                (playInfo.mimeType == Bridge.MIMETYPE_UNKNOWN
                    || playInfo.protocol == 2)) {
                if (playInfo.mimeType == Bridge.MIMETYPE_UNKNOWN) {
                    SinkLog.i(TAG, "complementPlayInfo unknown mime type");
                } else {
                    SinkLog.i(TAG, "complementPlayInfo wrapper lelink fp mimeType");
                }
                try {
                    String pathname = playInfo.getPlayUrl();
                    int index = playInfo.getPlayUrl().indexOf("?");
                    if (index > 0) {
                        pathname = pathname.substring(0, index);
                    }
                    if (MimeTypeUtil.isImage(pathname) || MimeTypeUtil.isImageFile(pathname)) {
                        playInfo.mimeType = Bridge.MIMETYPE_PHOTO;
                    } else if (MimeTypeUtil.isAudio(pathname) || MimeTypeUtil.isAudioFile(pathname)) {
                        playInfo.mimeType = Bridge.MIMETYPE_AUDIO;
                    } else if (MimeTypeUtil.isVideo(pathname)) {
                        playInfo.mimeType = Bridge.MIMETYPE_VIDEO;
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, "dispatchUI turn mime type failed," + e);
                }
                SinkLog.i(TAG, "dispatchUI mime type: " + playInfo.mimeType);
            }
            if (playInfo.mimeType == Bridge.MIMETYPE_UNKNOWN) {
                SinkLog.w(TAG, "complementPlayInfo change unknown mime type to video");
                playInfo.mimeType = Bridge.MIMETYPE_VIDEO;
            }
            if (playInfo.castType == Bridge.CASTTYPE_URL && playInfo.mimeType == Bridge.MIMETYPE_AUDIO) {
                playInfo.headers = SinkUtils.getVideoHeader(mContext, playInfo);
            }
            // Device info for the source UID comes from the in-memory map, or from the JSON saved
            // in ConPreference, which is parsed, synced into playInfo and cached for later casts.
            boolean addCompleterHelper = !TextUtils.isEmpty(playInfo.sourceUid);
            if (addCompleterHelper) {
                LelinkDeviceBean bean = mSession.mSourceDeviceInfoMap.get(playInfo.sourceUid);
                if (bean != null) {
                    bean.sync(playInfo);
                } else {
                    String json = ConPreference.getInstance().get(playInfo.sourceUid);
                    SinkLog.i(TAG, "complementPlayInfo connDeviceInfo:" + json);
                    if (!TextUtils.isEmpty(json)) {
                        bean = JsonWrapper.fromJson(json, LelinkDeviceBean.class);
                        if (bean != null) {
                            bean.sync(playInfo);
                            mSession.mSourceDeviceInfoMap.put(playInfo.sourceUid, bean);
                        }
                    }
                }
            }
            // A protocol 2 mirror without urlID borrows it from a stored mirror entry with the
            // same sessionID (the last match wins); if none is found, a local unique ID is
            // generated, so every session leaves with a urlID.
            if (TextUtils.isEmpty(playInfo.urlID)) {
                if (playInfo.protocol == 2 && playInfo.castType == Bridge.CASTTYPE_MIRROR) {
                    try {
                        for (OutParameters out : mSession.sourceMap.values()) {
                            if (out.protocol == 2 && out.castType == Bridge.CASTTYPE_MIRROR
                                && TextUtils.equals(playInfo.sessionID, out.sessionID) && !TextUtils.isEmpty(out.urlID)) {
                                SinkLog.w(TAG, "completePlayInfo copy uri from pre mirror data");
                                playInfo.urlID = out.urlID;
                            }
                        }
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
                if (TextUtils.isEmpty(playInfo.urlID)) {
                    SinkLog.w(TAG, "completePlayInfo no uri, create local");
                    playInfo.urlID = CreateUtils.generateUniqueId(mContext);
                }
            }
            if (TextUtils.isEmpty(playInfo.sourceMac) && !TextUtils.isEmpty(playInfo.sourceIp)) {
                playInfo.sourceMac = MacAddressTask.getArpMac(playInfo.sourceIp);
            }
            // Protocol 2 sessions copy missing model, name, ID and version fields from the
            // device-info map by sessionID. The device type is overwritten: 102 when the stored
            // model contains "mac" in any case, otherwise 101.
            if (playInfo.protocol == 2 && !TextUtils.isEmpty(playInfo.sessionID)) {
                OutParameters tmpOut = mSession.mAppleDeviceInfoMap.get(playInfo.sessionID);
                if (tmpOut != null) {
                    if (TextUtils.isEmpty(playInfo.sourceDeviceModel)) {
                        playInfo.sourceDeviceModel = tmpOut.sourceDeviceModel;
                    }
                    if (TextUtils.isEmpty(playInfo.sourceDeviceName)) {
                        playInfo.sourceDeviceName = tmpOut.sourceDeviceName;
                    }
                    if (TextUtils.isEmpty(playInfo.sourceID)) {
                        playInfo.sourceID = tmpOut.sourceID;
                    }
                    if (TextUtils.isEmpty(playInfo.sourceOSVersion)) {
                        playInfo.sourceOSVersion = tmpOut.sourceOSVersion;
                    }
                    if (TextUtils.isEmpty(playInfo.sourceSDKVersion)) {
                        playInfo.sourceSDKVersion = tmpOut.sourceSDKVersion;
                    }
                    String model = tmpOut.sourceDeviceModel;
                    if (!TextUtils.isEmpty(model) && model.toLowerCase().contains("mac")) {
                        playInfo.sourceDeviceType = 102;
                    } else {
                        playInfo.sourceDeviceType = 101;
                    }
                }
            }
            if (playInfo.castType == Bridge.CASTTYPE_URL) {
                PlaySpeedManager playSpeedManager = PlaySpeedManager.getInstance();
                if (playSpeedManager.isSupport(playInfo)) {
                    playInfo.playSpeed = playSpeedManager.getSpeed();
                }
            }
            SinkLog.i(TAG, "complementPlayInfo playInfo out: " + playInfo);
        }
    }

    /**
     * Description: 上报投屏信息  rptRcv
     */
    public void reportCastReceive(OutParameters playInfo) {
        ReceiveReportTask receiveReportTask = new ReceiveReportTask(this, playInfo);
        AsyncManager.getInstance().exeRunnable("rptRcv", receiveReportTask, null);
        ReportHelper.reportCastType(mContext, playInfo);
    }

    /**
     * 关闭
     */
    public void notifyAllReverseControlsStop(boolean needKeepPush) {
        SinkLog.i(TAG, "notifyAllReverseControlsStop");
        // With needKeepPush, only the entry matching the UI's current push is skipped; the other
        // entries and the outside control are still stopped.
        for (Map.Entry<Object, IReverseControl> entry : mBridgeContext.reverseControlMap.entrySet()) {
            try {
                OutParameters out = UISession.getInstance().getPlayParameters();
                if (needKeepPush && out != null && TextUtils.equals(out.getKey(), entry.getKey().toString())) {
                    SinkLog.i(TAG, "notifyAllReverseControlsStop stop ignore,keep push entry/out: " + entry.getKey());
                    continue;
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            SinkLog.i(TAG, "stop entry/out: " + entry.getKey());
            entry.getValue().stop();
        }
        if (OutsideReverseControl.getInstance() != null) {
            OutsideReverseControl.getInstance().stop();
        }
    }

    /**
     * 关闭
     */
    public void notifyAllUIControlsStop() {
        SinkLog.i(TAG, "notifyAllUIControlsStop");
        notifyAllUIControlsStopKeep(false);
    }

    /**
     * 关闭
     */
    public void notifyAllUIControlsStopKeep(boolean needKeepPush) {
        SinkLog.i(TAG, "notifyAllUIControlsStop set: " + mBridgeContext.uiControlMap.entrySet());
        mHandler.removeMessages(WHAT_START_MUSIC_UI);
        if (mBridgeContext.uiControlMap.entrySet().size() > 1) {
            SinkLog.w(TAG, "something wrong, ui controls size will be <= 1");
        }
        for (Map.Entry<String, UISession> entry : mBridgeContext.uiControlMap.entrySet()) {
            SinkLog.i(TAG, "ui key: " + entry.getKey());
            if (mActivityController.getState() == 1) {
                mBridgeContext.uiControlMap.remove(entry.getKey());
                if (!mHandler.hasMessages(WHAT_START_ACTIVITY)) {
                    Message message = mHandler.obtainMessage();
                    message.what = WHAT_START_ACTIVITY;
                    message.arg1 = TYPE_CREATING;
                    mHandler.sendMessage(message);
                }
            } else {
                OutParameters out = mActivityController.getPlayParameters();
                if (needKeepPush && out != null) {
                    SinkLog.i(TAG, "notifyAllUIControlsStop keep push ignore finish");
                    break;
                }
                mBridgeContext.uiControlMap.remove(entry.getKey());
                mActivityController.destroy();
            }
        }
    }

    /**
     * 关闭
     */
    public void notifyUIControlStopByKey(OutParameters playInfo) {
        SinkLog.i(TAG, "notifyUIControlStopByKey: " + playInfo.getKey() + " set: " + mBridgeContext.uiControlMap.entrySet());
        if (mBridgeContext.uiControlMap.entrySet().size() > 1) {
            SinkLog.w(TAG, "something wrong, ui controls size will be <= 1");
        }
        for (Map.Entry<String, UISession> entry : mBridgeContext.uiControlMap.entrySet()) {
            SinkLog.i(TAG, "ui entry/out: " + entry.getKey() + "/" + playInfo.getKey());
            if (Utils.isSameCast(entry.getKey(), playInfo)) {
                mBridgeContext.uiControlMap.remove(entry.getKey());
                if (mActivityController.getState() == 1) {
                    if (!mHandler.hasMessages(WHAT_START_ACTIVITY)) {
                        Message message = mHandler.obtainMessage();
                        message.what = WHAT_START_ACTIVITY;
                        message.arg1 = TYPE_CREATING;
                        mHandler.sendMessage(message);
                    }
                } else {
                    mActivityController.destroy();
                }
            }
        }
    }

    /**
     * 处理消息
     */
    private void processMessage(Message msg) {
        SinkLog.i(TAG, "processMessage: " + msg.what);
        switch (msg.what) {
            case WHAT_START_ACTIVITY:
                // While the UI is creating, the message is re-posted every 50 ms with the same
                // arg1 and obj; this wait has no retry cap.
                if (mActivityController.getState() == 1) {
                    // 界面仍在创建中，稍后重试
                    Message message = mHandler.obtainMessage();
                    message.what = WHAT_START_ACTIVITY;
                    message.arg1 = msg.arg1;
                    message.obj = msg.obj;
                    mHandler.sendMessageDelayed(message, RETRY_DELAY_MS);
                } else if (mActivityController.getState() == 4) {
                    startActivity((OutParameters) msg.obj, false);
                } else {
                    if (msg.arg1 == TYPE_CREATING) {
                        mActivityController.destroy();
                    } else {
                        OutParameters out = ((OutParameters) msg.obj).clone();
                        SinkLog.i(TAG, "play hole really out:" + System.identityHashCode(msg.obj) + " to clone:" + System.identityHashCode(out));
                        mActivityController.play(out);
                    }
                }
                break;
            case WHAT_WAITING_ACTIVITY_CREATED:
                // 等待上一个界面销毁完成
                if (mActivityController.getState() == 3 && mDestroyWaitCount < MAX_WAIT_COUNT) {
                    mDestroyWaitCount++;
                    Message message = mHandler.obtainMessage();
                    message.what = WHAT_WAITING_ACTIVITY_CREATED;
                    message.arg1 = msg.arg1;
                    message.obj = msg.obj;
                    mHandler.sendMessageDelayed(message, RETRY_DELAY_MS);
                } else {
                    if (msg.arg1 == TYPE_ACTIVITY_STATE) {
                        startActivity((OutParameters) msg.obj, true);
                    } else {
                        startActivity((OutParameters) msg.obj, false);
                    }
                }
                break;
            case WHAT_SEEK:
                OutParameters out = (OutParameters) msg.obj;
                int position = msg.arg1;
                // Up to 10 attempts: a player present means seekToPosition handles it, otherwise
                // retry after 100 ms. After that the position is stored in milliseconds on
                // mLastPlayInfo for the same cast, else given to PreemptProcessor, else dropped.
                if (mWaitCount < 10) {
                    mWaitCount = mWaitCount + 1;
                    if (hasReverseControl()) {
                        seekToPosition(out, msg.arg1);
                    } else {
                        Message message = mHandler.obtainMessage();
                        message.what = WHAT_SEEK;
                        message.arg1 = position;
                        message.obj = out;
                        mHandler.sendMessageDelayed(message, SEEK_RETRY_DELAY_MS);
                    }
                } else {
                    if (mLastPlayInfo != null && Utils.isSameCast(mLastPlayInfo.getKey(), out)) {
                        SinkLog.w(TAG, "player not created now,set position to last playInfo, position:" + position);
                        mLastPlayInfo.position = position;
                        mLastPlayInfo.positionUnit = 1;
                    } else if (PreemptProcessor.getInstance(mContext).updatePosition(out, position)) {
                        SinkLog.w(TAG, "update preempt position");
                    } else {
                        SinkLog.w(TAG, "no player found, ignore seek command");
                    }
                }
                break;
            case WHAT_STOP_ACTIVITY:
                OutParameters playInfo = (OutParameters) msg.obj;
                // arg1 1 comes from ignoreStop and shows the network error toast before closing.
                // Protocol 3 closes every UI; others close only the matching one.
                if (msg.arg1 == 1) {
                    ToastHelper.showToast(mContext, Resource.getString("KEY_network_error"), ToastHelper.flag);
                }
                if (playInfo.protocol == 3) {
                    notifyAllUIControlsStop();
                } else {
                    notifyUIControlStopByKey(playInfo);
                }
                break;
            case WHAT_START_MUSIC_UI:
                // 镜像音频在播放时，按设置决定是否拉起音乐界面
                if (AudioPlayerWrapper.getInstance() != null && AudioPlayerWrapper.getInstance().isPlaying()) {
                    SinkLog.i(TAG, "mirror audio is playing");
                    playInfo = (OutParameters) msg.obj;
                    boolean isSameSource = SinkUtils.isSameDevice(playInfo.sourceUid);
                    if (isSameSource) {
                        SinkLog.i(TAG, "not lunch music ui, because same source device");
                        break;
                    }
                    stopPrevious(playInfo, Bridge.MIMETYPE_VIDEO);
                    boolean noBrotherCast = false;
                    if (mBridgeContext.playInfoMap.size() > 1) {
                        SinkLog.i(TAG, "brother cast alive " + mBridgeContext.playInfoMap.size());
                    } else {
                        noBrotherCast = true;
                    }
                    if (!noBrotherCast) {
                        SinkLog.i(TAG, "mirror audio is playing, is mirroring now,do nothing");
                    } else {
                        if (PreferenceStore.getMusicUiEnable() == 1) {
                            SinkLog.i(TAG, "mirror audio is playing, start music UI");
                            if (playInfo.protocol == 102) {
                                SinkLog.i(TAG, "mirror usb audio is playing, start music UI ignore");
                                break;
                            }
                            lunchPlayerUI(playInfo);
                        } else {
                            SinkLog.i(TAG, "mirror audio is playing, disable lunch music UI,notifyAllUIControlsStop");
                            notifyAllUIControlsStop();
                        }
                    }
                } else {
                    SinkLog.i(TAG, "mirror audio not playing,ignore start music UI");
                }
                break;
            case WHAT_STOP_PREEMPTED:
                startCastActivity((OutParameters) msg.obj, msg.arg1 == 1);
                break;
            case WHAT_SHOW_NETWORK_TIP:
                ToastHelper.showToast(mContext, Resource.getString("KEY_restore_mirror_when_network_bad"), ToastHelper.defaultMode);
                break;
            case WHAT_HISENSE_WAITING:
                SinkLog.i(TAG, "WHAT_WAITING_ACTIVITY_CREATED_BY_HISENSE state:" + UISession.getInstance().getState());
                // Fallback for custom launch: if the UI has not reached state 2 three seconds
                // after the custom start, the activity is launched the normal way.
                if (UISession.getInstance().getState() != 2) {
                    startActivity((OutParameters) msg.obj, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Decides whether an external player handles the session and returns true in that case. It
     * also normalizes the start position and prepares ads for inside-eligible casts.
     */
    private boolean dispatchUI(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.w(TAG, "dispatchUI playInfo: " + playInfo);
            return false;
        }
        SinkLog.i(TAG, "dispatchUI url:" + playInfo.getPlayUrl());
        // Positions arrive in seconds unless positionUnit is 1: 12 becomes 12000 ms. The unit is
        // then set to 1 so a second pass does not multiply again; a value between 0 and 1 only
        // gets the unit set.
        if (playInfo.position > 0) {
            if (playInfo.position >= 1) {
                if (playInfo.positionUnit != 1) {
                    //default we use ms unit
                    playInfo.position = playInfo.position * 1000;
                } else {
                    SinkLog.i(TAG, "dispatchUI position unit is " + playInfo.positionUnit);
                }
            }
            //防止重复转换
            playInfo.positionUnit = 1;
        }
        if (playInfo.castType != Bridge.CASTTYPE_MIRROR && playInfo.mimeType != Bridge.MIMETYPE_AUDIO && playInfo.protocol != 2) {
            AdCloudManager.getInstance().prepareAd();
        }

        // CreateUtils decides handleInside from the cast info built with code 101; the result is
        // copied onto playInfo for later checks such as startActivity's.
        CastInfo castInfo = CreateUtils.createCastInfo(playInfo, 101);
        boolean dispatchOutside;
        if (!castInfo.handleInside) {
            PlayerTypeSelector.onDispatchOutside(playInfo);
            dispatchOutside = true;
        } else {
            dispatchOutside = false;
        }
        playInfo.handleInside = castInfo.handleInside;
        SinkLog.i(TAG, "dispatchOutSide " + dispatchOutside);
        // Outside route: any previous external URL player is stopped, the built-in UI is destroyed
        // and the session becomes latestSession and mOutsidePlayInfo. A URL cast that replaces a
        // mirror also clears pending UI waiting, deferred-start and custom-launch messages so the
        // built-in UI is not relaunched afterwards.
        if (dispatchOutside) {
            stopThirdPlayer();
            SinkLog.i(TAG, "dispatchOutSide " + OutsideActiveControl.getInstance());
            if (OutsideActiveControl.getInstance() != null) {
                OutsideActiveControl.getInstance().updatePlayInfo(playInfo);
            }
            UISession.getInstance().destroy();
            mBridgeContext.latestSession = playInfo;
            if (playInfo.castType == Bridge.CASTTYPE_URL) {
                Iterator iterator = mBridgeContext.playInfoMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    OutParameters tmpPlayInfo = (OutParameters) entry.getValue();
                    SinkLog.i(TAG, "dispatchOutSide playInfo:" + playInfo + "\nout:" + tmpPlayInfo);
                    if (tmpPlayInfo != null && tmpPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
                        SinkLog.i(TAG, "dispatchOutside play url when mirror");
                        SinkLog.i(TAG, "dispatchOutside close mirror with keep protocol");
                        UISession.getInstance().destroy();

                        if (mHandler != null && mHandler.hasMessages(WHAT_WAITING_ACTIVITY_CREATED)) {
                            SinkLog.w(TAG, "remove msg WHAT_WAITING_ACTIVITY_DESTROYED");
                            mHandler.removeMessages(WHAT_WAITING_ACTIVITY_CREATED);
                            mHandler.removeMessages(WHAT_STOP_PREEMPTED);
                            mHandler.removeMessages(WHAT_HISENSE_WAITING);
                        }
                        break;
                    }
                }
            }
            mOutsidePlayInfo = playInfo;
            if (OutsideReverseControl.getInstance() != null) {
                OutsideReverseControl.getInstance().updatePlayInfo(playInfo);
            } else {
                SinkLog.w(TAG, "dispatchOutSide invalid mExternalReverseControl");
            }
            // With frame handle type 1, stopPrevious runs twice, first keeping video siblings and
            // then keeping audio siblings.
            if (SinkUtils.getFrameHandleType() == 1) {
                stopPrevious(playInfo, Bridge.MIMETYPE_VIDEO);
                stopPrevious(playInfo, Bridge.MIMETYPE_AUDIO);
            }
            mBridgeContext.playInfoMap.put(playInfo.getKey(), playInfo);
            startCastOutside(playInfo);
            ControlManager.getInstance().hpplayControlCast(playInfo, 0);
            ControlManager.getInstance().cibnControlCast(playInfo);
        } else {
            // Inside route: a URL or video cast stops any external URL player, and the cast-update
            // callback fires in default mode or when the SDK callback is enabled.
            if (playInfo.castType == Bridge.CASTTYPE_URL || playInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
                stopThirdPlayer();
            }
            if (mMode == MODE_DEFAULT || StatusDispatcher.getInstance().isSdkCallback()) {
                StatusDispatcher.getInstance().dispatchCastUpdate(playInfo);
            }
        }
        return dispatchOutside;
    }

    /**
     * Stops the external player only when the outside session is a non-photo URL cast;
     * mOutsidePlayInfo itself is left as it is.
     */
    private void stopThirdPlayer() {
        SinkLog.i(TAG, "stopThirdPlayer " + mOutsidePlayInfo);
        if (mOutsidePlayInfo != null && mOutsidePlayInfo.castType == Bridge.CASTTYPE_URL
            && mOutsidePlayInfo.mimeType != Bridge.MIMETYPE_PHOTO) {//判断是不是第三方播放
            SinkLog.w(TAG, "stopThirdPlayer, outSide is video insert a stop callback " + OutsideReverseControl.getInstance());
            if (OutsideReverseControl.getInstance() != null) {
                OutsideReverseControl.getInstance().stop();
            }
        }
    }

    /**
     * Duplicate check against the key of the current UI session, the last key iterated in
     * uiControlMap. Every call resets the timestamp: identical URL casts at 0, 1500 and 3000 ms
     * are duplicates at 1500 and at 3000, because each is within 2000 ms of the previous check.
     */
    private boolean isSameUrl(OutParameters playInfo) {
        long now = System.currentTimeMillis();
        String oldKey = null;
        if (playInfo == null) {
            SinkLog.w(TAG, "isSameUrl playInfo: " + playInfo);
            mLastUrlCheckTime = System.currentTimeMillis();
            return true;
        }
        Iterator iterator = mBridgeContext.uiControlMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            oldKey = (String) entry.getKey();
        }
        if (playInfo.castType == Bridge.CASTTYPE_URL && TextUtils.equals(playInfo.getKey(), oldKey) && (now - mLastUrlCheckTime) < 2000) {
            SinkLog.w(TAG, "same url: " + oldKey);
            mLastUrlCheckTime = System.currentTimeMillis();
            return true;
        } else {
            mLastUrlCheckTime = System.currentTimeMillis();
            return false;
        }
    }

    /**
     * Description: 允许投屏的条件
     */
    public boolean allowCast(OutParameters playInfo) {
        SinkLog.i(TAG, "allowCast");
        if (playInfo.castType == Bridge.CASTTYPE_URL &&
            TextUtils.isEmpty(playInfo.getPlayUrl())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Description: 开始上报
     */
    public void startReport(OutParameters out) {
        if (out == null) {
            return;
        }
        if (out.what != 301) {
            return;
        }
        if (out.castType <= 0 || out.mimeType <= 0 || out.protocol <= 0 || TextUtils.isEmpty(out.sessionID)) {
            return;
        }
        switch (out.protocol) {
            case 2:
            case 5:
                try {
                    for (OutParameters tmp : mSession.sourceMap.values()) {
                        if (tmp == null) {
                            continue;
                        }
                        if (TextUtils.equals(out.sessionID, tmp.sessionID)) {
                            mSession.addOutParameter(out);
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
                } else {
                    if (!mSession.sourceMap.containsKey(out.getKey())) {
                        SinkLog.i(TAG, "startReport ignore, has no source bean");
                    } else {
                        mSession.addOutParameter(out);
                    }
                }
                break;
            default:
                break;

        }
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    /**
     * Description: 开始播放
     */
    public void handlePlayControl(OutParameters playInfo) {
        if (Feature2.hasCloudFlag()) {
            SinkLog.i(TAG, "handlePlayControl multiple");
            MultipleDispatcher.getInstance().handlePlayControl(playInfo);
        } else {
            SinkLog.i(TAG, "handlePlayControl out:" + System.identityHashCode(playInfo));
            if (playInfo == null) {
                SinkLog.w(TAG, "handlePlayControl out:" + playInfo);
                return;
            }
            if (mOutsidePlayInfo != null && Utils.isSameCast(mOutsidePlayInfo.getKey(), playInfo)) {
                SinkLog.i(TAG, "play outside " + OutsideReverseControl.getInstance());
                if (OutsideReverseControl.getInstance() != null) {
                    OutsideReverseControl.getInstance().start();
                }
            } else {
                for (Map.Entry<Object, IReverseControl> entry : mBridgeContext.reverseControlMap.entrySet()) {
                    SinkLog.i(TAG, "play entry/out: " + entry.getKey() + "/" + playInfo.getKey());
                    if (Utils.isSameCast(entry.getKey().toString(), playInfo)) {
                        entry.getValue().start();
                        mActivityController.updateUI(3);
                    }
                }
            }
            ReportHelper.reportCastTypeOne(mContext, playInfo);
        }
    }

    /**
     * Description: 暂停播放
     */
    public void handlePauseControl(OutParameters playInfo) {
        if (Feature2.hasCloudFlag()) {
            MultipleDispatcher.getInstance().handlePauseControl(playInfo);
        } else {
            SinkLog.i(TAG, "handlePauseControl ");
            if (playInfo == null) {
                SinkLog.w(TAG, "handlePauseControl out: " + playInfo);
                return;
            }
            if (mOutsidePlayInfo != null && Utils.isSameCast(mOutsidePlayInfo.getKey(), playInfo)) {
                SinkLog.i(TAG, "pause outside " + OutsideReverseControl.getInstance());
                if (OutsideReverseControl.getInstance() != null) {
                    OutsideReverseControl.getInstance().pause();
                }
            } else {
                for (Map.Entry<Object, IReverseControl> entry : mBridgeContext.reverseControlMap.entrySet()) {
                    SinkLog.i(TAG, "pause entry/out: " + entry.getKey() + "/" + playInfo.getKey());
                    if (Utils.isSameCast(entry.getKey().toString(), playInfo)) {
                        entry.getValue().pause();
                        mActivityController.updateUI(4);
                    }
                }
            }
            ReportHelper.reportCastTypeTwo(mContext, playInfo);
        }
    }

    /**
     * Description: 结束播放
     */
    public void handleStopControl(OutParameters out) {
        if (out == null) {
            SinkLog.w(TAG, "handleStopControl ignore " + out);
            return;
        }
        CastInfo castInfo = CreateUtils.createCastInfo(out, 114);
        ServerTaskManager.getInstance().onCast(1, castInfo);
        if (out.mimeType == Bridge.MIMETYPE_UNKNOWN) {
            out.mimeType = Bridge.MIMETYPE_VIDEO;
        }
        if (Feature2.hasCloudFlag()) {
            MultipleDispatcher.getInstance().stopCast(out);
            return;
        }
        OutParameters castOut = UISession.getInstance().getPlayParameters();
        // Stopping the extra channel of a multi-mirror only destroys the UI; the main session is
        // not touched.
        if (out.protocol == 6 && out.castType == Bridge.CASTTYPE_MIRROR && out.mimeType == Bridge.MIMETYPE_VIDEO
            && castOut != null && castOut.isMultiMirror && castOut.multiSession != null && TextUtils.equals(out.sessionID, castOut.multiSession.sessionID)) {
            SinkLog.i(TAG, "handleStopControl finish cause multi mirror" + out);
            UISession.getInstance().destroy();
            return;
        }
        if (Feature.isPopMirrorEnable() && out.mimeType == Bridge.MIMETYPE_VIDEO && out.castType == Bridge.CASTTYPE_MIRROR && out.protocol == 2) {
            PopMirrorManager.getInstance().dismiss(out);
            return;
        }
        SinkLog.i(TAG, "handleStopControl " + out);
        // Pending seeks are cleared and the reason and detail are recorded before any player
        // stops, so stop callbacks report them.
        mHandler.removeMessages(WHAT_SEEK);
        PassMessageParser.getInstance().clearDescribeBeans();
        StatusDispatcher statusDispatcher = StatusDispatcher.getInstance();
        statusDispatcher.setStopReason(out.sessionID, out.stopReason);
        statusDispatcher.setStopDetail(out.sessionID, out.stopDetail);
        if (SinkUtils.getFrameHandleType() == 1) {
            statusDispatcher.dispatchStop(out);
        }
        // Forgets the last session when it was the audio session being stopped, so a later music
        // UI or seek does not refer to it.
        if (mLastPlayInfo != null && mLastPlayInfo.mimeType == Bridge.MIMETYPE_AUDIO && mLastPlayInfo.sessionID.equals(out.sessionID)) {
            mLastPlayInfo = null;
        }
        PreemptProcessor.getInstance(mContext).handleStop(out);
        AudioCapture audioCapture = AudioSecretManager.getInstance().getAudioCapture();
        if (audioCapture != null) {
            audioCapture.closeAudioSecretWithToast(mContext);
        }
        // Reason 100 skips the per-session handling and jumps to the close-everything path at the
        // end.
        if (out.stopReason != 100) {
            Map<String, UISession> set = mBridgeContext.uiControlMap;
            for (Map.Entry<String, UISession> entry : set.entrySet()) {
                SinkLog.i(TAG, "handleStopControl ui key: " + entry.getKey());
                if (Utils.isSameCast(entry.getKey(), out)) {
                    SinkLog.i(TAG, "handleStopControl stop activity");
                    Message message = mHandler.obtainMessage();
                    message.what = WHAT_STOP_ACTIVITY;
                    message.obj = out;
                    mHandler.removeMessages(WHAT_STOP_ACTIVITY);
                    if (out.mimeType == Bridge.MIMETYPE_UNKNOWN) {
                        SinkLog.i(TAG, "handleStopControl stop activity copy mime type " + mSession.sourceMap.size());
                        OutParameters tmpOut = mSession.sourceMap.get(entry.getKey());
                        if (tmpOut != null) {
                            out.mimeType = tmpOut.mimeType;
                            SinkLog.i(TAG, "handleStopControl copy mime type " + tmpOut.mimeType);
                        } else {
                            SinkLog.i(TAG, "handleStopControl copy mime type failed");
                            if (entry.getKey().contains("-103-")) {
                                out.mimeType = Bridge.MIMETYPE_PHOTO;
                            } else if (entry.getKey().contains("-102-")) {
                                out.mimeType = Bridge.MIMETYPE_VIDEO;
                            } else if (entry.getKey().contains("-101-")) {
                                out.mimeType = Bridge.MIMETYPE_AUDIO;
                            }
                        }
                    }
                    // UI close delay: photos 600 ms (3000 ms for protocol 5 on the dongle flag),
                    // URL audio 1000 ms, the keep-player mirror case is decided below, and
                    // everything else 300 ms.
                    if (out.mimeType == Bridge.MIMETYPE_PHOTO) {
                        if (Feature.isHisiDongle() && out.protocol == 5) {
                            mHandler.sendMessageDelayed(message, DELAY_3000_MS);
                        } else {
                            mHandler.sendMessageDelayed(message, DELAY_600_MS);
                        }
                    } else if (out.mimeType == Bridge.MIMETYPE_AUDIO && out.castType == Bridge.CASTTYPE_URL) {
                        mHandler.sendMessageDelayed(message, DELAY_ONE_SECOND_MS);
                    } else if (Feature.keepPlayerWhenStop() && PlayerTypeSelector.getPlayerType(mContext, out) < 51 && out.castType == Bridge.CASTTYPE_MIRROR
                        && out.mimeType == Bridge.MIMETYPE_VIDEO
                        && out.protocol == 6
                        && (out.stopDetail == 21334
                        || out.stopDetail == 21335
                        || out.stopDetail == 21337
                        || out.stopDetail == 21342)) {
                        LelinkDeviceBean bean = null;
                        if (TextUtils.isEmpty(out.sourceUid)) {
                            if (mLastPlayInfo != null && Utils.isAboutSameCast(mLastPlayInfo, out)) {
                                bean = mSession.mSourceDeviceInfoMap.get(mLastPlayInfo.sourceUid);
                            }
                        } else {
                            bean = mSession.mSourceDeviceInfoMap.get(out.sourceUid);
                        }
                        PassSession passSession = null;
                        if (bean != null) {
                            passSession = PassMessageParser.getInstance().getPassSession(bean.cu);
                        }
                        SinkLog.i(TAG, "handleStopControl deviceBean:" + bean);
                        // Old senders close in 300 ms; newer ones go to ignoreStop, which keeps
                        // the UI open for Bridge.DELAY_STOP_CAST. Versions compare as strings:
                        // appVer "40509" gives "40510".compareTo positive (old), while "40600"
                        // gives negative (newer).
                        if (passSession != null && !passSession.isSupport(26)) {
                            mHandler.sendMessageDelayed(message, DELAY_300_MS);
                        } else if (bean != null && bean.platform == 0 &&
                            (TextUtils.isEmpty(bean.appVer) || "40510".compareTo(bean.appVer) >= 0)) {
                            SinkLog.i(TAG, "handleStopControl pc stop");
                            mHandler.sendMessageDelayed(message, DELAY_300_MS);
                        } else if (bean != null && bean.platform == 100 && "3.31.02".compareTo(bean.sdkVer) >= 0) {
                            SinkLog.i(TAG, "handleStopControl android stop");
                            mHandler.sendMessageDelayed(message, DELAY_300_MS);
                        } else {
                            ignoreStop(message);
                        }
                    } else {
                        mHandler.sendMessageDelayed(message, DELAY_300_MS);
                    }
                    SinkLog.i(TAG, "handleStopControl out.mimeType  ***** :" + out.mimeType);
                    AudioPlayerWrapper audioWrapper = AudioPlayerWrapper.getInstance();
                    // Stopping a mirror video also stops its paired mirror audio, and the loop
                    // ends without a bridge stop for this session.
                    if (out.mimeType == Bridge.MIMETYPE_VIDEO && out.castType == Bridge.CASTTYPE_MIRROR && audioWrapper != null) {
                        OutParameters audioPlayInfo = audioWrapper.getPlayInfo();
                        if (audioPlayInfo != null && Utils.isAboutSameCast(audioPlayInfo, out)) {
                            SinkLog.i(TAG, "handleStopControl stop same audio:" + audioPlayInfo);
                            audioWrapper.stop();
                            AudioPlayerWrapper.releaseInstance();
                            break;
                        }
                    }
                    // Protocol 3 or 5 audio only stops the audio wrapper; other non-photo sessions
                    // get a bridge stop; photos get neither.
                    if ((out.protocol == 3 ||
                        out.protocol == 5) &&
                        out.mimeType == Bridge.MIMETYPE_AUDIO) {
                        if (audioWrapper != null) {
                            audioWrapper.stop();
                            AudioPlayerWrapper.releaseInstance();
                        }
                    } else if (out.mimeType != Bridge.MIMETYPE_PHOTO) {
                        SinkLog.i(TAG, "handleStopControl send stop back");
                        mBridgeContext.bridge.stop(out.getKey(), false);
                    }
                    break;
                } else if (out.protocol == 3 && out.mimeType == Bridge.MIMETYPE_VIDEO
                    && Feature.getConferenceType() == 0) {
                    // 会议模式下，非同源的停止不关闭界面
                    if (PreemptManager.getInstance(mContext).getModelType() == 2
                        || PreemptManager.getInstance(mContext).getModelType() == 3
                        || PreemptManager.getInstance(mContext).getModelType() == 4
                        || PreemptManager.getInstance(mContext).getModelType() == 5) {
                        if (mLastPlayInfo != null && (mLastPlayInfo.protocol != 3 || !TextUtils.equals(mLastPlayInfo.sourceIp, out.sourceIp))) {
                            continue;
                        }
                    }
                    SinkLog.w(TAG, "handleStopControl force finish ui");
                    Message message = mHandler.obtainMessage();
                    message.what = WHAT_STOP_ACTIVITY;
                    message.obj = out;
                    mHandler.removeMessages(WHAT_STOP_ACTIVITY);
                    mHandler.sendMessageDelayed(message, DELAY_300_MS);
                    AudioPlayerWrapper.getInstance().stop();
                    AudioPlayerWrapper.releaseInstance();
                    break;
                }
            }
            Map<Object, IReverseControl> allControls = mBridgeContext.reverseControlMap;
            // Players are stopped after the UI handling: the outside player and matching raw
            // players for the outside cast, otherwise the first matching reverse control.
            if (mOutsidePlayInfo != null && Utils.isSameCast(mOutsidePlayInfo.getKey(), out)) {
                SinkLog.i(TAG, "stop outside " + OutsideReverseControl.getInstance());
                if (OutsideReverseControl.getInstance() != null) {
                    OutsideReverseControl.getInstance().stop();
                } else {
                    SinkLog.w(TAG, "stop outside failed, invalid externalReverseControl");
                }
                if (OutsideActiveControl.getInstance() != null) {
                    OutsideActiveControl.getInstance().removePlayInfo(mOutsidePlayInfo.getKey());
                }
                if (mRawVideoPlayer != null && out.mimeType == Bridge.MIMETYPE_VIDEO) {
                    mRawVideoPlayer.stop();
                }
                if (mRawAudioPlayer != null && out.mimeType == Bridge.MIMETYPE_AUDIO) {
                    mRawAudioPlayer.stop();
                }
            } else {
                for (Map.Entry<Object, IReverseControl> entry : allControls.entrySet()) {
                    SinkLog.i(TAG, "stop entry/out: " + entry.getKey() + "/" + out.getKey());
                    if (Utils.isSameCast(entry.getKey().toString(), out)) {
                        entry.getValue().stop();
                        break;
                    }
                }
            }
            // The session leaves playInfoMap; when the map is empty, latestSession is cleared so
            // the next start has no session to mark as preempted.
            CreateUtils.removePlayInfo(mBridgeContext.playInfoMap, out);
            if (mBridgeContext.playInfoMap.size() == 0) {
                mBridgeContext.latestSession = null;
            }
            SinkUtils.traceDevices("handleStopControl");
            ReportHelper.reportCastTypeFour(mContext, out);//停止
            return;
        }
        SinkLog.i(TAG, "handleStopControl FORCE_CLOSE_ALL");
        // 没有反向控制时才下发停止回调
        if (ProtocolManager.getInstance() == null || ProtocolManager.getInstance().reverseControlMap == null
            || ProtocolManager.getInstance().reverseControlMap.size() == 0) {
            StatusDispatcher.getInstance().dispatchStop(out);
        }
        // Reason 100 closes every UI; the stop callback fires above only when no reverse control
        // exists.
        notifyAllUIControlsStop();
    }

    /**
     * Description: seek播放
     */
    public void handleSeekControl(OutParameters playInfo) {
        if (Feature2.hasCloudFlag()) {
            SinkLog.i(TAG, "handleSeekControl muiltiple");
            MultipleDispatcher.getInstance().handleSeekControl(playInfo);
            return;
        }
        SinkLog.i(TAG, "handleSeekControl " + playInfo.position);
        int position;
        if (playInfo.position < 1) {
            position = 0;
        } else {
            position = (int) playInfo.position;
            position = position * 1000;
            playInfo.positionUnit = 1;
        }
        if (mOutsidePlayInfo != null && Utils.isSameCast(mOutsidePlayInfo.getKey(), playInfo)) {
            SinkLog.i(TAG, "seek outside " + OutsideReverseControl.getInstance());
            UISession.getInstance().updatePosition(mOutsidePlayInfo.getKey(), position);
            mOutsidePlayInfo.position = position;
            if (OutsideReverseControl.getInstance() != null) {
                SinkLog.i(TAG, "seek outside");
                OutsideReverseControl.getInstance().seekTo(position);
            }
        } else {
            seekToPosition(playInfo, position);
        }
        ReportHelper.reportCastTypeThree(mContext, playInfo);
    }

    /**
     * 提示网络异常，并延迟关闭界面
     */
    private void ignoreStop(Message msg) {
        SinkLog.i(TAG, "handleStopControl ignore stop");
        mHandler.sendEmptyMessage(WHAT_SHOW_NETWORK_TIP);
        msg.arg1 = 1;
        mHandler.sendMessageDelayed(msg, Bridge.DELAY_STOP_CAST);
    }

    /**
     * Entries with Integer keys do not count as a player; any other key type does.
     */
    private boolean hasReverseControl() {
        for (Map.Entry<Object, IReverseControl> entry : mBridgeContext.reverseControlMap.entrySet()) {
            if (!(entry.getKey() instanceof Integer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * UI and preempt positions are always updated first. Without a player the seek is queued for
     * 100 ms, and processMessage counts the attempt; after 10 tries the position is stored on
     * mLastPlayInfo. With players, every matching reverse control seeks.
     */
    private void seekToPosition(OutParameters out, int position) {
        SinkLog.i(TAG, "seek entry/out: " + out.getKey() + "/position:" + position + " mWaitingPlayerCreatedTime:" + mWaitCount);
        UISession.getInstance().updatePosition(out.getKey(), position);
        PreemptProcessor.getInstance(mContext).updatePosition(out, position);
        if (!hasReverseControl()) {
            SinkLog.i(TAG, "seek no player found");
            if (mWaitCount < 10) {
                SinkLog.i(TAG, "waiting player created");
                Message message = mHandler.obtainMessage();
                message.what = WHAT_SEEK;
                message.arg1 = position;
                message.obj = out;
                mHandler.sendMessageDelayed(message, SEEK_RETRY_DELAY_MS);
            } else {
                if (mLastPlayInfo != null && Utils.isSameCast(mLastPlayInfo.getKey(), out)) {
                    SinkLog.w(TAG, "seek player not created now,set position to last playInfo, position:" + position);
                    mLastPlayInfo.position = position;
                    mLastPlayInfo.positionUnit = 1;
                }
            }
        } else {
            for (Map.Entry<Object, IReverseControl> entry : mBridgeContext.reverseControlMap.entrySet()) {
                String key = entry.getKey().toString();
                SinkLog.i(TAG, "seek entry/out: " + key + "/" + out.getKey());
                if (Utils.isSameCast(key, out)) {
                    entry.getValue().seekTo(position);
                }
            }
        }
    }

    /**
     * Description: 音量调节
     */
    public void handleVolumeControl(OutParameters playInfo) {
        if (Feature2.hasCloudFlag()) {
            MultipleDispatcher.getInstance().handleVolumeControl(playInfo);
        } else {
            SinkLog.i(TAG, "handleVolumeControl volume: " + playInfo.volume);
            if (playInfo.volume == -10000) {
                mVolumeController.lowerVolume();
            } else if (playInfo.volume == 10000) {
                mVolumeController.raiseVolume();
            } else if (playInfo.volume == -1000) {
                SinkLog.i(TAG, "handleVolumeControl,set mute");
                mVolumeController.adjustMute(true);
            } else if (playInfo.volume == 1000) {
                SinkLog.i(TAG, "handleVolumeControl,resume mute");
                mVolumeController.adjustMute(false);
            } else {
                // 过滤重复的音量值
                if (mLastVolume == playInfo.volume) {
                    boolean isGIMI = Feature.isNewGIMI(mContext);
                    if (!isGIMI && !mVolumeController.isHisenseVolumeSupport()) {
                        SinkLog.i(TAG, " the volume is repeat " + playInfo.volume);
                        return;
                    }
                    if (isGIMI && (playInfo.volume == 0 || playInfo.volume == 100)) {
                        SinkLog.i(TAG, "new Xgimi,the volume is repeat " + playInfo.volume);
                        return;
                    }
                }
                mLastVolume = playInfo.volume;
                mVolumeController.setVolume(playInfo.volume);
            }
        }
    }

    /**
     * Under the cloud flag track selection is ignored entirely; otherwise the index goes to the
     * UI's PlayController when one exists.
     */
    public void handleAudiotrackSelect(OutParameters playInfo) {
        if (Feature2.hasCloudFlag()) {
            return;
        }
        if (playInfo == null) {
            SinkLog.w(TAG, "handleAudiotrackSelect out:" + playInfo);
            return;
        }
        SinkLog.i(TAG, "handleAudiotrackSelect audiotrackIndex: " + playInfo.audiotrackIndex);
        PlayController playController = UISession.getInstance().getPlayController();
        if (playController != null) {
            playController.selectTrack(playInfo.audiotrackIndex);
        }
    }

    /**
     * New title, artist, album and art go to the audio wrapper and the active player control,
     * whichever exist.
     */
    public void handleMediaAssets(OutParameters playInfo) {
        if (Feature2.hasCloudFlag()) {
            MultipleDispatcher.getInstance().handleMediaAssets(playInfo);
        } else {
            SinkLog.i(TAG, "handleMediaAssets title:" + playInfo.mediaTitle + " artist:"
                + playInfo.mediaArtist + " album:" + playInfo.mediaAlbum + " albumArtURI:" + playInfo.mediaAlbumArtURI);
            if (AudioPlayerWrapper.getInstance() != null) {
                AudioPlayerWrapper.getInstance().updateMediaAssets(playInfo);
            }
            if (PlayerActiveControl.getInstance() != null) {
                PlayerActiveControl.getInstance().updateMediaAssets(playInfo);
            }
        }
    }

    /**
     * Broadcast sent at the start of every lunchPlayerUI call, before the UI launch decision.
     */
    private void sendCreateSurfaceViewMsg() {
        SinkLog.i(TAG, "sendCreateSurfaceViewMsg");
        Intent intent = new Intent("com.hpplay.happyplay.aw.createsurfaceview");
        ActivityLauncher.sendBroadcast(mContext, intent);
    }

    /**
     * Only on free SDK builds: a source type that is non-negative and not 13 triggers the
     * source-change broadcast and returns true, which sends lunchPlayerUI down the timeout-task
     * path.
     */
    public boolean sendChangeSourceForPhilips() {
        if (Feature.isSdkFree()) {
            boolean result = false;
            int sourceType = Feature.getPhilipsSourceType(mContext);
            if (sourceType >= 0 && sourceType != 13) {
                SinkLog.i(TAG, "sendChangeSourceForPhilips sourceType:" + sourceType);
                Intent intent = new Intent();
                intent.setAction("com.tpv.xmic.SOURCECHANGE");
                intent.putExtra("source", "E_INPUT_SOURCE_STORAGE");
                intent.putExtra("name", "lebo.apk");
                intent.putExtra("isgotolauncher", "true");
                ActivityLauncher.sendBroadcast(mContext, intent);
                result = true;
            }
            return result;
        }
        return false;
    }

    /**
     * Removes the pending custom-launch fallback queued by startActivity, so no normal launch
     * follows 3000 ms after a custom start.
     */
    public void cancelWaitMessages() {
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_HISENSE_WAITING);
        }
    }
}
