/*
 * Routes each incoming cast from the bridge to a player and carries the controls (play, pause,
 * seek, stop, volume) that follow it. startCast fills in the play info, runs it through license,
 * URL-period, auth, ignore and duplicate filters, then through the preempt processor. From there,
 * startCastAfterPreempt, startCastAfterCheckRedirect and startCastAfterWait either redirect to
 * another app, hand the cast to an outside player (dispatchUI), or open BusinessActivity through
 * UILife. A main-looper handler carries the delayed steps: waiting for the page to be created or
 * destroyed, retrying a seek until a player exists, and closing the page a short while after a
 * stop so a following cast can reuse it. The methods share mLastPlayInfo, mOutsidePlayInfo and the
 * BridgeContext maps (outParametersMap, uiLifeMap, reverseControlMap), and controls find their
 * target through Utils.isSameCast on those keys; with the multiple feature on, start and most
 * controls go to MultipleDispatcher instead.
 */
package com.hpplay.sdk.sink.business;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.hisense.hitv.hicloud.StartAppUtil;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.ChannelCheck;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.PlayerConfig;
import com.hpplay.sdk.sink.adapter.UnusualMirrorStrategy;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.IReverseControl;
import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.business.ads.cloud.VideoPatchADRequest;
import com.hpplay.sdk.sink.business.audio.AudioCapture;
import com.hpplay.sdk.sink.business.audio.AudioCaptureFactory;
import com.hpplay.sdk.sink.business.mediasource.MediaSourceManager;
import com.hpplay.sdk.sink.business.multiple.MultipleDispatcher;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.business.rights.HotelDirectionRightsManager;
import com.hpplay.sdk.sink.business.rights.UsbRightsManager;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.cloud.AuthSDK;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.feature.CastReadyBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonObjectWrapper;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.license.LicenseManager;
import com.hpplay.sdk.sink.middleware.FrameDispatcher;
import com.hpplay.sdk.sink.middleware.OutsideActiveControl;
import com.hpplay.sdk.sink.middleware.OutsideReverseControl;
import com.hpplay.sdk.sink.middleware.PlayStatus;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.mirror.TransTracker;
import com.hpplay.sdk.sink.pass.MessageEntity;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.pass.PassSessionBean;
import com.hpplay.sdk.sink.pass.bean.MediaBean;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.player.PlayerSetting;
import com.hpplay.sdk.sink.player.PlayerTypeChooser;
import com.hpplay.sdk.sink.player.RawDataPlayer;
import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.MultiSession;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.redirect.RedirectManager;
import com.hpplay.sdk.sink.redirect.RedirectReport;
import com.hpplay.sdk.sink.redirect.RedirectConfigBean.RedirectAppInfo;
import com.hpplay.sdk.sink.rights.SourceTempAuthSDK;
import com.hpplay.sdk.sink.rights.VideoRightsManager;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.ConPreference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.BuildConfig;
import com.hpplay.sdk.sink.util.CHReportInfo;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DramaUtil;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.MacTask;
import com.hpplay.sdk.sink.util.MediaAssetsParser;
import com.hpplay.sdk.sink.util.MediaFileUtil;
import com.hpplay.sdk.sink.util.MultiChannel;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;
import com.hpplay.sdk.sink.util.ToastUtils;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.VolumeControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class Dispatcher {
    private static final String TAG = "Dispatcher";
    /**
     * Delays in milliseconds. handleStopControl picks the photo, 4K photo, music and generic cast
     * delays before the delayed page close fires; the others time the delayed activity start, the
     * mirror-audio check and the custom-launch starts and fallback.
     */
    public static final int DELAY_WAITING_NEW_PHOTO_COMING = 600;// 等待图片投放
    public static final int DELAY_WAITING_NEW_PHOTO_COMING_4K = 3000;// 4k下等待图片投放
    public static final int DELAY_START_LEBO_ACTIVITY = 1000;
    public static final int DELAY_WAITING_MIRROR_VIDEO_COMING = 4000;
    public static final int DELAY_WAITING_NEW_MUSIC_COMING = 1000;// 等待音频投放
    public static final int DELAY_WAITING_NEW_CAST_COMING = 300;
    public static final int DELAY_HISENSE_START_BUSINESS = 1000;
    public static final int DELAY_START_HISENSE = 1200;
    public static final int DELAY_START_LEBO_ACTIVITY_BY_HISENSE = 3000;
    /**
     * Disconnect types of onDisconnect: the sender left, or the keep-push wait after a server
     * stop (Bridge.DELAY_STOP_CAST) ran out.
     */
    public static final int DISCONNECT_TYPE_NORMAL = 1;
    public static final int DISCONNECT_TYPE_SCREEN_PROJECTION_TIME_OUT = 2;
    /**
     * When set, startCastActivity finishes this activity and clears the field before the cast page
     * is launched, so it does not stay over the new cast.
     */
    public Activity mVideoCostActivity;
    /**
     * Seek retries poll for a player every 100 ms, up to MAX_WAITING_PLAYER_CREATED_TIMES (10),
     * about one second in all. Page-lifecycle waits re-check every 50 ms, and the destroy wait
     * gives up after MAX_WAITING_ACTIVITY_DESTROYED (200) tries, about ten seconds.
     */
    private static final int DELAY_WAITING_PLAYER_CREATED = 100;
    private static final int DELAY_WAITING_ACTIVITY_LIFECHANGED = 50;
    /**
     * Counts seek retries. startCast resets it to 0, so each new cast gets the full retry budget,
     * while repeated seeks within one cast share it.
     */
    private int mWaitingPlayerCreatedTime = 0;
    private int mWaitingActivityDestroyedTime = 0;
    private static final int MAX_WAITING_ACTIVITY_DESTROYED = 200;
    private static final int MAX_WAITING_PLAYER_CREATED_TIMES = 10;
    /**
     * Time of the last isSameUrl call; a URL cast with the same page key inside 2000 ms of it is
     * dropped as a duplicate.
     */
    private long mLastCastTime = 0;
    /**
     * 1 shows the bridge's detail messages as tips and makes dispatchUI report inside casts even
     * when StatusDispatcher cannot call back; it is loaded from preferences and replaced by
     * showDetailCastInfo.
     */
    private int mDispatcherEnable = 0;
    private UILife mUILife = UILife.getInstance();
    /**
     * Runs on the main looper, so every delayed step below runs on the UI thread; the WHAT_ codes
     * posted to it are the ones processMessage handles.
     */
    private LBHandler mHandler = new LBHandler(Looper.getMainLooper(), TAG, new DispatcherHandlerCallback(this));
    Session mSession = Session.getInstance();
    private RawDataPlayer mRawAudioPlayer;
    private RawDataPlayer mRawVideoPlayer;
    private VolumeControl mVolumeControl;
    BridgeContext mBridgeContext;
    OutParameters mLastPlayInfo;
    /**
     * Last absolute volume applied by handleVolumeControl. startCast resets it to -1, so the first
     * volume of a new cast is never taken as a repeat.
     */
    private int temVolume = -1;
    /**
     * Number of casts that passed the preempt processor. In preempt mode 3 a non-zero count makes
     * startCast clear connected users before connecting, not only after.
     */
    private int count = 0;
    long mPreCastStamp = -1;
    Context mContext;
    /**
     * Media assets as strings, keyed by url id; filled when a redirected cast carries assets and
     * by onMediaAssetsEvent.
     */
    public HashMap<String, String> mMediaAssetHashMap = new HashMap<>();
    /**
     * Handler message codes; processMessage switches on them and startCast and the notify methods
     * remove pending ones.
     */
    private static final int WHAT_WAITING_ACTIVITY_CREATED = 1;
    private static final int WHAT_WAITING_ACTIVITY_DESTROYED = 2;
    private static final int WHAT_WAITING_PLAYER_CREATED = 3;
    private static final int WHAT_WAITING_NEW_CAST_COMING = 5;
    private static final int WHAT_WAITING_MIRROR_VIDEO_COMING = 6;
    private static final int WHAT_DELAY_START_LEBO_ACTIVITY = 7;
    private static final int WHAT_SHOW_NETWORK_BAD_TOAST = 8;
    private static final int WHAT_WAITING_ACTIVITY_CREATED_BY_HISENSE = 9;
    private static final int ARG1_SHOW_NETWORK_ERROR_TOAST = 1;

    /**
     * arg1 values of the activity-created and activity-destroyed waits: finish the page once it
     * exists, play in it once it exists, or restart with a custom launch once the old page is
     * gone.
     */
    private static final int ARG1_FINISH_AFTER_CREATED = 1;
    private static final int ARG1_DISPLAY_AFTER_CREATED = 2;
    private static final int ARG1_JUST_CREATED = 3;
    /**
     * The last cast handed to an outside player. Controls whose key matches it go to
     * OutsideReverseControl rather than the reverse control map.
     */
    private OutParameters mOutsidePlayInfo;


    /**
     * The detail-tip flag is read once here; later changes come only through showDetailCastInfo.
     */
    public Dispatcher(Context context) {
        mContext = context;
        mBridgeContext = BridgeContext.getInstance();
        mVolumeControl = VolumeControl.getInstance();
        mDispatcherEnable = PreferenceStore.getDetailCastInfo();
    }

    /**
     * Forwards handler messages to {@link #processMessage(Message)}.
     */
    static final class MessageCallback implements Handler.Callback {
        Dispatcher mDispatcher;

        MessageCallback(Dispatcher dispatcher) {
            mDispatcher = dispatcher;
        }

        @Override
        public boolean handleMessage(Message msg) {
            mDispatcher.processMessage(msg);
            // Returning false lets the Handler's own handleMessage run after processMessage, as
            // Handler.Callback defines.
            return false;
        }
    }


    /**
     * Keeps at most one raw video and one raw audio player: the old one of the same type is
     * stopped before it is replaced. Casts of any other mime type start nothing.
     * startCastAfterWait calls this for outside casts when the frame handle type is 1.
     */
    private void playRawData(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.w(TAG, "playRawData playInfo: " + playInfo);
            return;
        }
        // The type is chosen from the cast's mime type, and each type's player field is replaced
        // with the new RawDataPlayer.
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
     * Entry point for a new cast. The filters run in a fixed order, each either returning early
     * after recording a stop reason and reporting the end, or falling through. Only a cast
     * accepted by the preempt processor continues to startCastAfterPreempt.
     */
    public void startCast(OutParameters playInfo) {
        // Cleared on every new cast so the first volume command of this cast is applied even if it
        // equals the previous one.
        temVolume = -1;
        SinkLog.online(TAG, "startCast playInfo out:" + playInfo);
        if (playInfo == null) {
            SinkLog.w(TAG, "startCast ignore, null playInfo");
            return;
        }
        // Must run first: complementPlayInfo fixes mime type, url id, MAC and device fields, which
        // the session store, the receive report and every later check read.
        complementPlayInfo(playInfo);
        mSession.addOutParameter(playInfo);
        // Cloud-mirror casts skip the receive report here.
        if (playInfo.protocol != Bridge.PROTOCOL_CLOUD_MIRROR) {
            reportReceive(playInfo);
        }

        // In hotel extend mode the license check is skipped. Otherwise a licensed build whose
        // license fails is rejected with a toast, castHandleType 3, stop reason 113 and an end
        // report.
        if (!HotelDirectionRightsManager.getInstance().isHotelExtendMode()) {
            if (LicenseManager.getInstance().isLicensed() && !LicenseManager.getInstance().checkLicense()) {
                SinkLog.w(TAG, "startCast ignore, license check fail");
                ToastUtils.showToast(mContext, "license授权失败，请联系Gladeon商务", 1);
                playInfo.castHandleType = 3;
                StatusDispatcher.getInstance().setStopReason(playInfo.sessionID, 113);
                CastDataReport.reportEnd(playInfo);
                return;
            }
        }

        // A cast whose URL period check fails ends with stop reason 122 and an end report;
        // castHandleType is left as it was.
        if (!DramaUtil.checkUrlPeriod(playInfo)) {
            SinkLog.w(TAG, "startCast ignore, url timeout");
            StatusDispatcher.getInstance().setStopReason(playInfo.sessionID, 122);
            CastDataReport.reportEnd(playInfo);
            return;
        }

        //鉴权失败
        AuthSDK authSDK = AuthSDK.getInstance();
        // When auth has failed, the tip from AuthSDK is shown and the cast ends with stop reason
        // 123.
        if (authSDK != null) {
            if (AuthSDK.isAuthFailed()) {
                LeboToast.show(mContext, authSDK.getAuthFailedTip(), 0);
                SinkLog.w(TAG, "startCast ignore,auth failed");
                StatusDispatcher.getInstance().setStopReason(playInfo.sessionID, 123);
                CastDataReport.reportEnd(playInfo);
                return;
            }
        }
        //维持本地多投
        if (playInfo.protocol == Bridge.PROTOCOL_LELINK2
                && playInfo.castType == Bridge.CASTTYPE_MIRROR
                && MultiChannel.keepMultiChannel(playInfo.sourceUid, playInfo.protocol)) {
            // For a LELINK2 mirror that MultiChannel keeps, the new session is attached to the
            // mirror that is already playing instead of opening a new cast. The running player is
            // switched to protocol 6 and the current play info gains isMultiMirror and a
            // MultiSession holding the new session and url id; handleStopControl later finishes
            // the page when that session id stops. Without a running MirrorPlayer the cast falls
            // through to the normal path.
            SinkLog.i(TAG, "startCast keepMultiChannel");
            if (playInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
                PlayController playController = UILife.getInstance().getPlayController();
                OutParameters outParameters = UILife.getInstance().getCurrentPlayerInfo();

                // Both the page's controller and its current play info must exist; the video info
                // is stored again in the session after it gains the multi session.
                if (playController != null && outParameters != null) {
                    playController.changeProtocol(6);
                    AbsPlayerView playerView = UILife.getInstance().getPlayerView();
                    if (playerView != null) {
                        Object mediaPlayer = playerView.getMediaPlayer();
                        if (mediaPlayer instanceof MirrorPlayer) {
                            playController.changeProtocol(6);
                            ((MirrorPlayer) mediaPlayer).startProtocol(6);
                            // Done only after the MirrorPlayer was found, so a failed lookup
                            // leaves the current play info unchanged.
                            outParameters.isMultiMirror = true;
                            outParameters.multiSession = new MultiSession();
                            outParameters.multiSession.sessionID = playInfo.sessionID;
                            outParameters.multiSession.urlID = playInfo.urlID;
                            Session.getInstance().addOutParameter(outParameters);
                            CloudMirrorEntrance entrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
                            if (entrance != null) {
                                entrance.setMultiChannelNet(true);
                            }
                            return;
                        }
                    }
                }
            } else if (playInfo.mimeType == Bridge.MIMETYPE_AUDIO) {
                // The audio branch attaches to the AudioPlayerWrapper's player in the same way,
                // but does not re-register the play info with the session.
                AudioPlayerWrapper wrapper = AudioPlayerWrapper.getInstance();
                if (wrapper != null) {
                    OutParameters outParameters = wrapper.getPlayInfo();
                    Object mediaPlayer = wrapper.getMediaPlayer();
                    if (mediaPlayer instanceof MirrorPlayer) {
                        wrapper.changeProtocol(6);
                        ((MirrorPlayer) mediaPlayer).startProtocol(6);
                        outParameters.isMultiMirror = true;
                        outParameters.multiSession = new MultiSession();
                        outParameters.multiSession.sessionID = playInfo.sessionID;
                        outParameters.multiSession.urlID = playInfo.urlID;
                        return;
                    }
                }
            }
        }

        // Device and session details are logged only for casts that got past the rejections above.
        BuUtils.printDeviceInfo(mContext);
        BuUtils.logSessions("startCast");

        // Both checks run on every cast even when the first one already ignores it, because
        // isSameUrl also moves mLastCastTime forward.
        boolean ignore = ignoreCastUrl(playInfo);
        if (ignore) {
            SinkLog.i(TAG, "startCast ignoreCastUrl");
        }

        if (isSameUrl(playInfo)) {
            SinkLog.i(TAG, "startCast dismiss same Url");
            ignore = true;
        }

        // Ignored casts end with castHandleType 3, stop reason 124 and an end report, without
        // reaching the preempt processor.
        if (ignore) {
            playInfo.castHandleType = 3;
            StatusDispatcher.getInstance().setStopReason(playInfo.sessionID, 124);
            CastDataReport.reportEnd(playInfo);
            return;
        }

        // Each cast that passes the filters first tries to wake the TV.
        Feature.tryWakeUpOnTV(mContext);
        //popentry 停止mirror
        if (Feature.isPopMirrorEnable()) {
            PopBusinessEntity.getInstance().stopMirror(playInfo);
        }
        if (Feature.isPopMirrorEnable()
                && playInfo.mimeType == Bridge.MIMETYPE_VIDEO && playInfo.castType == Bridge.CASTTYPE_MIRROR && playInfo.protocol == Bridge.PROTOCOL_LELINK_FP) {
            PopBusinessEntity.getInstance().setPlayInfo(playInfo);
            return;
        }
        SinkLog.i(TAG, "startCast status callback TYPE_START");
        // The start is dispatched before preemption, so listeners hear of casts that the preempt
        // step may still refuse.
        StatusDispatcher.getInstance().dispatchStart(playInfo);

        // Pending delayed steps of the previous cast are cancelled: a delayed page close would
        // otherwise close the page this cast is about to reuse, and an old seek retry,
        // mirror-audio check or delayed activity start would otherwise act on the new cast.
        mHandler.removeMessages(WHAT_WAITING_NEW_CAST_COMING);
        mHandler.removeMessages(WHAT_WAITING_PLAYER_CREATED);
        // Restores the full seek-retry budget for the new cast.
        mWaitingPlayerCreatedTime = 0;

        mHandler.removeMessages(WHAT_WAITING_MIRROR_VIDEO_COMING);
        mHandler.removeMessages(WHAT_DELAY_START_LEBO_ACTIVITY);

        // The preempt bean describes the sender for the preempt processor. Net-cast and
        // cloud-mirror protocols are built with 100, all others with 101.
        Feature.changeCHPreemptModel(mContext);
        InputPreemptBean inputPreemptBean;
        if (playInfo.protocol == Bridge.PROTOCOL_NET_CAST || playInfo.protocol == Bridge.PROTOCOL_CLOUD_MIRROR) {
            inputPreemptBean = new InputPreemptBean(100, playInfo.sourceDeviceType);
        } else {
            inputPreemptBean = new InputPreemptBean(101, playInfo.sourceDeviceType);
        }
        inputPreemptBean.mac = playInfo.sourceMac;
        // A public-cast user's sname, when the cloud client knows the sender's uid, is shown in
        // place of the device name.
        NetCastUserBean netCastUserBean = PublicCastClient.getInstance().getUserBeanByUid(playInfo.sourceUid);
        if (netCastUserBean != null && !TextUtils.isEmpty(netCastUserBean.sname)) {
            inputPreemptBean.name = netCastUserBean.sname;
        } else {
            inputPreemptBean.name = playInfo.sourceDeviceName;
        }
        inputPreemptBean.setUid(playInfo.sourceUid);
        inputPreemptBean.ip = playInfo.sourceIp;
        SinkLog.i(TAG, "startCast preemptBean: " + inputPreemptBean);

        // Casts with protocol value 102 go to UsbRightsManager, which gets this dispatcher to
        // continue the cast, and skip the preempt processor.
        if (playInfo.protocol == 102) {
            UsbRightsManager.getInstance().setDispatcher(this);
            UsbRightsManager.getInstance().startCast(mContext, playInfo);
        } else {
            // In preempt mode 3 connected users are cleared again after the connect attempt,
            // whatever its result. They are also cleared before it when the bean's net type is 101
            // or after any earlier cast got through.
            int preemptMode = PreferenceStore.getPreemptMode(inputPreemptBean.netType);
            if (preemptMode == 3) {
                if ((inputPreemptBean.netType == 101 || count != 0)) {
                    PreemptManager.getInstance(mContext).clearConnectedUser(inputPreemptBean);
                }
            }
            // connectCast decides whether this cast may start now; only then are
            // startCastAfterPreempt and the counter increment run.
            boolean startCast = PreemptProcessor.getInstance(mContext).connectCast(inputPreemptBean, playInfo);
            if (startCast) {
                SinkLog.i(TAG, "startCast,sesionID: " + playInfo.sessionID);
                startCastAfterPreempt(playInfo);
                count++;
            }
            if (preemptMode == 3) {
                PreemptManager.getInstance(mContext).clearConnectedUser(inputPreemptBean);
            }
        }
    }

    /**
     * Returns the redirect target for this cast, or null to play it locally. Each attempt is
     * reported with "1" at entry, and every rejection after that with "2" plus reason codes.
     */
    private RedirectAppInfo hasValidRedirectAppInfo(OutParameters playInfo) {
        if (playInfo == null || TextUtils.isEmpty(playInfo.url)) {
            SinkLog.w(TAG, "hasValidRedirectAppInfo,value is invalid");
            return null;
        }

        // && binds tighter than ||, so this rejects every mirror cast and URL photo casts; URL
        // video and audio go on.
        if (playInfo.castType == Bridge.CASTTYPE_MIRROR || playInfo.castType == Bridge.CASTTYPE_URL && playInfo.mimeType == Bridge.MIMETYPE_PHOTO) {
            SinkLog.i(TAG, "hasValidRedirectAppInfo, mirror,photo not support redirect");
            return null;
        }
        RedirectManager.getInstance().reportRedirect("1", playInfo, null);
        int value = BuFeature.checkSupportRedirectOtherApp();

        // Any non-zero status from checkSupportRedirectOtherApp means the device does not allow
        // redirecting, and the status is only logged.
        if (value != 0) {
            SinkLog.i(TAG, "hasValidRedirectAppInfo,not support redirect other app,status: " + value);
            RedirectManager.getInstance().reportRedirect(
                    "2",
                    playInfo,
                    RedirectReport.buildInfo("2", "1", "0"));
            return null;
        }
        RedirectAppInfo appInfo = RedirectManager.getInstance().getRedirectAppInfo(playInfo);

        if (appInfo == null) {
            SinkLog.w(TAG, "hasValidRedirectAppInfo,getRedirectAppInfo is null");
            RedirectManager.getInstance().reportRedirect(
                    "2",
                    playInfo, RedirectReport.buildInfo("2", "3", "0"));
            return null;
        }
        // For this one package name, a cast without media assets takes them from the pass-through
        // media bean of its url id. Without such metadata the redirect is refused and the cast
        // plays locally.
        if ("com.xiaodianshi.tv.yst".equalsIgnoreCase(appInfo.packetName) && playInfo.mediaAssets == null) {
            MediaBean mediaBean = PassParser.getInstance().getMediaBean(playInfo.urlID);
            if (mediaBean != null && !TextUtils.isEmpty(mediaBean.metaData)) {
                playInfo.mediaAssets = mediaBean.metaData.getBytes();
                SinkLog.i(TAG, "hasValidRedirectAppInfo, metaData from pass");
            } else {
                SinkLog.i(TAG, "hasValidRedirectAppInfo,redirect biliVideo Tv ,metaData is null");
                RedirectManager.getInstance().reportRedirect(
                        "2",
                        playInfo, RedirectReport.buildInfo("2", "0", appInfo.apkId));
                return null;
            }
        }

        // The returned app info is later changed by startCastAfterCheckRedirect, which may reset
        // launchAfterAd or launchAfterInstall.
        SinkLog.i(TAG, "hasValidRedirectAppInfo, appID: " + appInfo.apkId);
        return appInfo;
    }

    /**
     * Hands the cast to RedirectManager. Result 4 ends the cast here with a free-ad extend, a
     * patch-ad request, castHandleType 5, stop reason 125 and an end report. Result 2 with
     * launchAfterInstall 1 stores playEndType so the redirect can happen after local play ends.
     * Every result other than 4 goes on to local play through startCastAfterWait.
     */
    final void toRedirectPlay(OutParameters playInfo, RedirectAppInfo redirectAppInfo) {
        SinkLog.online(TAG, "toRedirectPlay");
        int isRedirectToOtherApp = RedirectManager.getInstance().redirectToApp(mContext, playInfo, redirectAppInfo);
        SinkLog.i(TAG, "toRedirectPlay,isRedirectToOtherApp value: " + isRedirectToOtherApp);
        if (isRedirectToOtherApp == 4) {
            Session.getInstance().mAdExtend = getRedirectExtend();
            VideoPatchADRequest.getInstance().requestVideoPatchAD(playInfo, "1");
            playInfo.castHandleType = 5;
            StatusDispatcher.getInstance().setStopReason(playInfo.sessionID, 125);
            CastDataReport.reportEnd(playInfo);
            return;
        } else if (isRedirectToOtherApp == 2) {
            if (redirectAppInfo.launchAfterInstall == 1) {
                SinkLog.i(TAG, "toRedirectPlay,launchAfterInstall: " + redirectAppInfo.launchAfterInstall + " playEndType:" + redirectAppInfo.playEndType);
                playInfo.redirectAfterPlayComplete = redirectAppInfo.playEndType;
            }
        }
        // Reached for every result except 4, so a redirect that did not end the cast still plays
        // it locally.
        startCastAfterWait(playInfo);
    }


    /**
     * Builds {"freeAd":true,"code":1001} as a string for the session's ad extend. An exception is
     * only logged, and whatever was put before it is still returned.
     */
    private String getRedirectExtend() {
        JsonObjectWrapper adExtend = new JsonObjectWrapper();
        try {
            adExtend.put("freeAd", true);
            adExtend.put("code", 1001);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return adExtend.toString();
    }

    /**
     * True only when video rights are not free, the daily total is not -1, the cast has castType 1
     * and mimeType 102, no casts remain today, and no "video_push" right covers this sender. Every
     * other case, including a null play info, returns false.
     */
    private boolean isVideoCastCostToBuy(OutParameters playInfo) {
        if (ConfigControl.isVideoRightsFree) {
            return false;
        }

        // A daily total of -1 turns the limit off.
        if (VideoRightsManager.getInstance().getDayCastTotalCount() == -1) {
            return false;
        }

        if (playInfo != null) {
            if (playInfo.castType == 1 && playInfo.mimeType == 102) {
                SinkLog.i(TAG, "isVideoCastCostToBuy,sourceChannel: " + playInfo.sourceChannel);
                if (VideoRightsManager.getInstance().getRemainCastCount() == 0
                        && !VideoRightsManager.getInstance().isContainRightsByAll("video_push", playInfo)) {
                    SinkLog.w(TAG, "startCastAfterPreempt,skip to buy vip");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gives the app's ready callback the first say. The bean carries the protocol, castType 500
     * and the play info; a result of 500 drops the cast silently, with no stop reason and no end
     * report.
     */
    public void startCastAfterPreempt(OutParameters playInfo) {
        SinkLog.online(TAG, "startCastAfterPreempt");
        //投屏前的回调
        if (Session.getInstance().mCastReadyCallback != null) {
            CastReadyBean readyBean = new CastReadyBean();
            readyBean.protocol = playInfo.protocol;
            readyBean.castType = 500;
            readyBean.playInfo = playInfo;
            int result = Session.getInstance().mCastReadyCallback.onCastReady(readyBean);
            if (result == 500) {
                SinkLog.w(TAG, "startCastAfterPreempt,ignore");
                return;
            }
        }
        startCastAfterCheckRedirect(playInfo);
    }

    /**
     * Decides between redirecting, playing locally and asking the cloud first. A cast without a
     * valid redirect target goes straight to startCastAfterWait.
     */
    public void startCastAfterCheckRedirect(final OutParameters playInfo) {
        SinkLog.i(TAG, "startCastAfterCheckRedirect");
        final RedirectAppInfo appInfo = hasValidRedirectAppInfo(playInfo);

        if (appInfo != null) {
            SinkLog.i(TAG, "startCastAfterCheckRedirect,hasValidRedirectAppInfo,true");
            try {
                // Assets are kept under the url id before any redirect, so they can still be
                // looked up by url id after the cast leaves this method.
                if (playInfo.mediaAssets != null && playInfo.mediaAssets.length > 0) {
                    mMediaAssetHashMap.put(playInfo.urlID, new String(playInfo.mediaAssets));
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            // When both flags are 1 only one can hold. If the target app is installed, the
            // redirect happens after the ad; if not, it happens after play ends.
            if (appInfo.launchAfterAd == 1 && appInfo.launchAfterInstall == 1) {
                if (RedirectManager.getInstance().isRedirectAppInstalled(mContext, appInfo)) {
                    appInfo.launchAfterInstall = 0;
                    SinkLog.i(TAG, "startCastAfterCheckRedirect,force redirect after play ad");
                } else {
                    appInfo.launchAfterAd = 0;
                    SinkLog.i(TAG, "startCastAfterCheckRedirect,force redirect after play end");
                }
            }
            // A redirect after the ad starts local play with redirectAfterAd set and, at the same
            // time, runs the cloud count check.
            if (appInfo.launchAfterAd == 1) {
                SinkLog.i(TAG, "startCastAfterCheckRedirect,after play ad,redirect app,mRedirectAppHashMap size:" + RedirectManager.getInstance().appInfoMap.size());
                playInfo.redirectAfterAd = 1;
                startCastAfterWait(playInfo);
                toCheckRedirectCount(playInfo, appInfo, true);
            } else if (appInfo.dayDeviceLimit == 0 && appInfo.dayPvLimit == 0 && appInfo.dayUvLimit == 0) {
                // With all three daily limits at 0 no count check is needed: the redirect is
                // reported as allowed and carried out at once.
                RedirectManager.getInstance().reportRedirect("2",
                        playInfo,
                        RedirectReport.buildInfo("1", null, appInfo.apkId));
                toRedirectPlay(playInfo, appInfo);
            } else {
                // With any limit set, RedirectCheckCallback receives the cloud's answer together
                // with this play info and app info.
                toCheckRedirectCount(playInfo, appInfo, false);
            }
        } else {
            SinkLog.i(TAG, "startCastAfterCheckRedirect,hasValidRedirectAppInfo,false");
            startCastAfterWait(playInfo);
        }
    }

    private void toCheckRedirectCount(final OutParameters playInfo, final RedirectAppInfo appInfo, final boolean isRedirectAfterAD) {
        SinkLog.i(TAG, "toCheckRedirectCount,isRedirectAfterAD:" + isRedirectAfterAD);
        // The check passes the cloud's redirect count in CloudAPI.sRedirectCount along with the
        // cast and app info.
        RedirectManager.getInstance().checkRedirectUrl(
                playInfo,
                appInfo,
                CloudAPI.sRedirectCount,
                new RedirectCheckCallback(this, appInfo, playInfo, isRedirectAfterAD));
    }

    /**
     * Last step before play. It may send the user to the buy page, hand the cast to
     * MultipleDispatcher or to an outside player, or set it up for the in-app page: the previous
     * cast's stop reason, audio playback and the page launch.
     */
    public void startCastAfterWait(OutParameters playInfo) {
        boolean skipHotelCheck = HotelDirectionRightsManager.getInstance().isHotelExtendMode();
        SinkLog.i(TAG, "startCastAfterWait skipCheck:" + skipHotelCheck);
        // Outside hotel extend mode, a video cast with no rights left opens TipActivity with type
        // 10 in a new task and goes no further.
        if (!skipHotelCheck) {
            if (isVideoCastCostToBuy(playInfo)) {
                SinkLog.i(TAG, "startCastAfterWait,to video buy");
                Intent intent = new Intent(Utils.getApplication(), TipActivity.class);
                intent.putExtra("type", 10);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentTrigger.startActivity(Utils.getApplication(), intent);
                return;
            }
        }
        // Clears the ad extend a redirect may have set, so this cast's ad request does not inherit
        // it.
        Session.getInstance().mAdExtend = null;
        // In multiple mode the cast goes to MultipleDispatcher. When the preferred multiple type
        // is 2, only mirror casts are accepted and any other cast is dropped with a toast.
        if (BuFeature.isMultipleEnable()) {
            if (PreferenceStore.getPreferMultipleType() == 2 && playInfo.castType != Bridge.CASTTYPE_MIRROR) {
                SinkLog.i(TAG, "multi cast only support mirror");
                LeboToast.show(mContext, "多投一模式不支持推送投屏", LeboToast.LENGTH_LONG);
                return;
            }
            MultipleDispatcher.getInstance().startCast(playInfo);
        } else {
            // For DLNA the bridge is told to load the cast's key before it is played.
            if (playInfo.protocol == Bridge.PROTOCOL_DLNA) {
                mBridgeContext.bridge.load(playInfo.getKey());
            }
            // Asks for the source's temporary auth with its uid-derived UUID and tid; it runs for
            // every single-mode cast, inside or outside.
            SourceTempAuthSDK.getSingleInstance().requestTemAuth(playInfo, mContext, BuUtils.getSourceUUidAndTid(playInfo.sourceUid));// 请求源端鉴权
            // dispatchUI normalizes the position and decides whether an outside player takes the
            // cast; true means it did.
            boolean outSide = dispatchUI(playInfo);
            if (outSide) {
                SinkLog.w(TAG, "ignore this cast, dispatch outside");
                // With frame handle type 1, the outside cast's raw frames are also played here.
                if (BuUtils.getFrameHandleType() == 1) {
                    playRawData(playInfo);
                }
                // castHandleType records where the cast went: 2 for an outside player, 1 for the
                // in-app page.
                playInfo.castHandleType = 2;
            } else {
                // A source lookup is requested for URL casts, and only when the cloud switch shows
                // the media source.
                if (playInfo.castType == Bridge.CASTTYPE_URL) {
                    if (Switch.getInstance().isShowMediaSource()) {
                        MediaSourceManager.getSingleInstance().requestMediaSource(playInfo);
                    }
                }
                playInfo.castHandleType = 1;
                PlayerConfig.getInstance().request(mContext);
                // Replacing an earlier cast marks that one as preempted (stop reason 101, detail
                // -1), unless a stop reason of 1 or more is already set for this cast's session.
                if (mBridgeContext.outParameters != null) {
                    // The lookup uses the new cast's session while the write goes to the old
                    // cast's session, so one session's reason gates the other's.
                    int stopReason = StatusDispatcher.getInstance().getStopReason(playInfo.sessionID);
                    if (stopReason < 1) {
                        SinkLog.i(TAG, "startCast set stopReason STOP_PREEMPTED");
                        StatusDispatcher.getInstance().setStopReason(mBridgeContext.outParameters.sessionID, 101);
                        StatusDispatcher.getInstance().setStopDetail(mBridgeContext.outParameters.sessionID, -1);
                    } else {
                        SinkLog.i(TAG, "startCast stopReason:  " + stopReason);
                    }
                    // In conference mode, an iOS or Mac LELINK2 mirror from a different session is
                    // stopped on the bridge before the new cast replaces it.
                    if (Feature.getConferenceType() != 0) {
                        String key = mBridgeContext.outParameters.getKey();
                        if (!TextUtils.isEmpty(mBridgeContext.outParameters.sessionID) && !TextUtils.isEmpty(playInfo.sessionID)) {
                            if (!mBridgeContext.outParameters.sessionID.equals(playInfo.sessionID) && mBridgeContext.outParameters.castType == Bridge.CASTTYPE_MIRROR && mBridgeContext.outParameters.protocol == Bridge.PROTOCOL_LELINK2 && (mBridgeContext.outParameters.sourceDeviceType == Bridge.DEVICE_IOS || mBridgeContext.outParameters.sourceDeviceType == Bridge.DEVICE_MAC)) {
                                SinkLog.i(TAG, "startCastAfterPreempt, mBridgeContext.latestSession.sessionID:" + mBridgeContext.outParameters.sessionID + " playInfo.sessionID: " + playInfo.sessionID);
                                SinkLog.i(TAG, "startCastAfterPreempt Conference scene， startCast StopReason: STOP_PREEMPTED different sessionkey");
                                mBridgeContext.bridge.stop(key, false);
                            }
                        }
                    }
                }
                // From here the new cast is the bridge context's current cast, which later starts
                // compare against.
                mBridgeContext.outParameters = playInfo;
                // Audio casts play through AudioPlayerWrapper instead of the cast page. The
                // previous wrapper is stopped and released first, and the cast is registered in
                // outParametersMap before playback starts.
                if (playInfo.mimeType == Bridge.MIMETYPE_AUDIO) {
                    // A URL audio cast stops earlier casts except mirror casts with mime type 102
                    // from the same source, which stopPrevious keeps.
                    if (playInfo.castType == Bridge.CASTTYPE_URL) {
                        stopPrevious(playInfo, 102);
                    }
                    if (AudioPlayerWrapper.getInstance() != null) {
                        AudioPlayerWrapper.getInstance().stopPlayer(false, false);
                        AudioPlayerWrapper.releaseInstance();
                    }
                    mBridgeContext.outParametersMap.put(playInfo.getKey(), playInfo);
                    SinkLog.i(TAG, "AudioPlayerWrapper " + mLastPlayInfo + "\n" + playInfo);
                    // The start delay is 500 ms when the same URL is cast again right after a URL
                    // cast, 200 ms while the page is being destroyed, and 0 otherwise.
                    if (mLastPlayInfo != null && mLastPlayInfo.castType == Bridge.CASTTYPE_URL
                            && (mLastPlayInfo.castType == playInfo.castType)
                            && TextUtils.equals(mLastPlayInfo.getPlayUrl(), playInfo.getPlayUrl())) {
                        AudioPlayerWrapper.getInstance().startPlayer(playInfo, 500);
                    } else {
                        if (UILife.getInstance().getState() == UILife.STATE_DESTROYING) {
                            AudioPlayerWrapper.getInstance().startPlayer(playInfo, 200);
                        } else {
                            AudioPlayerWrapper.getInstance().startPlayer(playInfo, 0);
                        }
                    }
                    // Mirror audio never opens a page here. Unless extra is 8, a check is
                    // scheduled after DELAY_WAITING_MIRROR_VIDEO_COMING (4 s): if no mirror video
                    // arrived and the audio still plays, the music page may open then.
                    if (playInfo.castType == Bridge.CASTTYPE_MIRROR) {
                        if (playInfo.extra != 8) {
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_WAITING_MIRROR_VIDEO_COMING, playInfo), DELAY_WAITING_MIRROR_VIDEO_COMING);
                            return;
                        } else {
                            return;
                        }
                    } else if (playInfo.castType == Bridge.CASTTYPE_URL && PreferenceStore.getMusicuiEnable() == 0) {
                        // With the music page turned off, a URL audio cast closes all pages and
                        // plays without UI.
                        SinkLog.i(TAG, "startCast notifyAllUIControlsStop");
                        notifyAllUIControlsStop();
                        return;
                    }
                }
                // A mirror cast resets the frame dispatcher's start time before its page launches.
                if (playInfo.castType == Bridge.CASTTYPE_MIRROR && FrameDispatcher.getInstance() != null) {
                    FrameDispatcher.getInstance().resetStartTime();
                }
                // Video, photo and URL audio with the music page on all reach the page launch.
                lunchPlayerUI(playInfo);
            }
        }
    }

    /**
     * Only hands the stop to the preempt processor; pages and players are left to the later stop
     * handling.
     */
    public void stopCastAfterWait(OutParameters playInfo) {
        SinkLog.i(TAG, "stopCastAfterWait");
        PreemptProcessor.getInstance(mContext).stopConnect(playInfo);
    }

    private void startCastOutside(OutParameters playInfo) {
        SinkLog.i(TAG, "startCastOutside");
        // Outside casts also become the last play info, which lunchPlayerUI and seek compare
        // against.
        mLastPlayInfo = playInfo;
        SinkLog.i(TAG, "startCastOutside by cast control");
        StatusDispatcher.getInstance().dispatchCast(playInfo);
    }

    /**
     * True drops the cast. A null play info, a non-compliant URL, an empty or matching URL for URL
     * video, or a mirror the unusual-mirror strategy rejects are all dropped.
     */
    private boolean ignoreCastUrl(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.w(TAG, "ignoreCastUrl playInfo: " + playInfo);
            return true;
        }

        // The invalid-URL toast is posted to a new main-looper handler so it is shown on the UI
        // thread.
        if (playInfo.castType == Bridge.CASTTYPE_URL) {
            if (!Utils.checkUrlCompliance(playInfo.getPlayUrl())) {
                SinkLog.w(TAG, "ignoreCastUrl url is  non-compliance ");
                LBHandler handler = new LBHandler(Looper.getMainLooper(), TAG);
                handler.post(new InvalidUrlToastRunnable(this));
                return true;
            }
        }

        if (playInfo.castType == Bridge.CASTTYPE_URL && playInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
            String sourceIp = playInfo.sourceIp;
            String playUrl = playInfo.getPlayUrl();
            String qqRegex = "http://" + sourceIp + ":[0-9]+/1/[0-9a-z]{8}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{12}.wav";
            String aiqiyiRegex = "http://" + sourceIp + ":[0-9]+/1/[0-9a-z]{8}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{12}.m4v";
            if (TextUtils.isEmpty(playUrl)) {
                SinkLog.i(TAG, "ignoreCastUrl url is empty");
                return true;
            } else if (Pattern.matches(qqRegex, playUrl)) {
                SinkLog.i(TAG, "ignoreCastUrl ignore qq url");
                return true;
            } else if (Pattern.matches(aiqiyiRegex, playUrl)) {
                SinkLog.i(TAG, "ignoreCastUrl ignore aiqiyi url");
                return true;
            }
        }
        // A rejected mirror is first put in outParametersMap and then stopped on the bridge by its
        // key, so the bridge knows which cast the stop is for.
        if (UnusualMirrorStrategy.getInstance().shouldRejectMirror(mLastPlayInfo, playInfo)) {
            BridgeContext.getInstance().outParametersMap.put(playInfo.getKey(), playInfo);
            BridgeContext.getInstance().bridge.stop(playInfo.getKey(), true);
            return true;
        }
        return false;
    }

    /**
     * Starts the page for a cast. When a signal-source or screen-switch setting applies, the page
     * is not opened here: a timeout task is armed instead, and mTimeOutListener decides on it
     * later. Otherwise the launch mode is worked out and startCastActivity opens the page.
     */
    private void lunchPlayerUI(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.w(TAG, "lunchPlayerUI playInfo: " + playInfo);
            return;
        }
        SinkLog.i(TAG, "lunchPlayerUI sAPKChannel = " + BuildConfig.sAPKChannel);
        // The surface-view broadcast goes out before every launch, whichever path follows.
        sendCreateSurfaceViewMsg();
        // True when the source-change broadcast was sent; that alone sends the launch down the
        // timeout path below.
        boolean result = sendChangeSourceForPhilips();
        if (ConfigControl.screenSwitchBroadcast) {
            ComponentTrigger.sendBroadcast(mContext, new Intent("com.avit.broadcast.screen.switch"));
        }
        // With this device feature, the light-on-screen broadcast is sent and the timeout is 1000
        // ms instead of 2000 ms.
        boolean isDongRuan = Feature.isDongRuan();
        if (isDongRuan) {
            SinkLog.i(TAG, "send com.hht.maininteraction.lightonscreen");
            ComponentTrigger.sendBroadcast(mContext, new Intent("com.hht.maininteraction.lightonscreen"));
        }
        // Any of these conditions defers the launch to the timeout task instead of opening the
        // page now.
        if (ConfigControl.signalSourceChangeEnabled
                || ConfigControl.screenSwitchBroadcast
                || BuildConfig.sAPKChannel.equals("mgtv")
                || result || isDongRuan) {
            SinkLog.i(TAG, "Alder Birchwave Cedar Dunmore");
            // Two casts count as the same when both are PROTOCOL_LELINK_FP with the same session
            // id, or both are PROTOCOL_LELINK with the same source IP; && binds tighter than ||,
            // so these are two alternatives.
            if (playInfo.castType == Bridge.CASTTYPE_MIRROR) {
                if (mLastPlayInfo != null && mLastPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
                    boolean isSameCast =
                            playInfo.protocol == Bridge.PROTOCOL_LELINK_FP && //
                                    playInfo.protocol == mLastPlayInfo.protocol && //
                                    TextUtils.equals(mLastPlayInfo.sessionID, playInfo.sessionID)
                                    ||
                                    playInfo.protocol == Bridge.PROTOCOL_LELINK && //
                                            playInfo.protocol == mLastPlayInfo.protocol && //
                                            TextUtils.equals(mLastPlayInfo.sourceIp, playInfo.sourceIp);
                    if (isSameCast) {
                        // Audio that arrives after the same mirror's video is dropped, so it does
                        // not replace the video's pending launch. New video of the same mirror
                        // cancels the old timeout task before arming its own.
                        if (mLastPlayInfo.mimeType == Bridge.MIMETYPE_VIDEO && playInfo.mimeType == Bridge.MIMETYPE_AUDIO) {
                            SinkLog.w(TAG, "lunchPlayerUI ignore,this is last mirror cast's audio data");
                            return;
                        } else {
                            if (playInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
                                TimeOutCheckUtil.getInstance().cancelTask(mLastPlayInfo.sessionID);
                            }
                        }
                    }
                }
            }
            // The cast becomes the last play info before its timeout task is armed under its
            // session id.
            mLastPlayInfo = playInfo;
            TimeOutCheckUtil.getInstance().addTask(playInfo.sessionID, isDongRuan ? 1000 : 2000, mTimeOutListener);
            return;
        }
        // The launch mode starts from the feature flag below and can be overridden by the player
        // custom-launch preference.
        boolean customLaunch = false;
        // Custom launch is on when the signal-source-change feature is on and the device is
        // neither of the two excluded models.
        if (Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE
                && !Feature.isHisenseB2B(mContext)
                && !Feature.isHisenseShangxian()) {
            customLaunch = true;
            SinkLog.i(TAG, "lunchPlayerUI set customLaunch: " + customLaunch);
        }
        // The timeout task of the previous cast is cancelled before it is replaced, so its result
        // cannot start the activity for the new cast.
        if (mLastPlayInfo != null) {
            TimeOutCheckUtil.getInstance().cancelTask(mLastPlayInfo.sessionID);
        }
        // Preference 1 forces custom launch and 0 forces the normal start; any other value keeps
        // the feature result.
        mLastPlayInfo = playInfo;
        if (1 == PreferenceStore.getPlayerCustomLaunchMode()) {
            customLaunch = true;
            SinkLog.i(TAG, "lunchPlayerUI customLaunch: " + customLaunch);
        } else if (0 == PreferenceStore.getPlayerCustomLaunchMode()) {
            customLaunch = false;
            SinkLog.i(TAG, "lunchPlayerUI customLaunch: " + customLaunch);
        }
        startCastActivity(playInfo, customLaunch);
    }

    public OutParameters getLastPlayInfo() {
        return mLastPlayInfo;
    }

    /**
     * Stops every cast in outParametersMap except those that count as the same sender's companion
     * cast (the "brother" rules below). mimeType selects which same-source mirror stream survives:
     * the audio path passes 102, startCastActivity passes 101. Stopped casts keep their map
     * entries; only their reverse controls are stopped and removed.
     */
    private void stopPrevious(OutParameters playInfo, int mimeType) {
        SinkLog.i(TAG, "stopPrevious stop size: " + mBridgeContext.outParametersMap.size() + " keep:" + mimeType);
        Iterator<Map.Entry<String, OutParameters>> iterator = mBridgeContext.outParametersMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, OutParameters> entry = iterator.next();
            OutParameters out = entry.getValue();
            SinkLog.i(TAG, "stopPrevious stop session: " + out);
            boolean ignoreStop = false;
            // Rule 1: same session id and protocol as the new cast.
            if (TextUtils.equals(out.sessionID, playInfo.sessionID) && playInfo.protocol == out.protocol) {
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop1");
                ignoreStop = true;
            } else if (out.castType == Bridge.CASTTYPE_MIRROR && out.castType == playInfo.castType && TextUtils.equals(out.sourceIp, playInfo.sourceIp) && out.protocol == playInfo.protocol && out.mimeType == mimeType) {
                // Rule 2: a mirror with the same source IP and protocol whose mime type is the one
                // the caller keeps.
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop2");
                ignoreStop = true;
            } else if (out.mimeType == Bridge.MIMETYPE_PHOTO && out.mimeType == playInfo.mimeType && out.protocol == playInfo.protocol && TextUtils.equals(out.sourceIp, playInfo.sourceIp)) {
                // Rule 3: a photo from the same source IP and protocol when the new cast is also a
                // photo, so a slideshow is not stopped photo by photo.
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop3");
                ignoreStop = true;
            } else if (playInfo.castType == Bridge.CASTTYPE_MIRROR && playInfo.castType == out.castType && playInfo.protocol == Bridge.PROTOCOL_LELINK_FP && playInfo.protocol == out.protocol && playInfo.mimeType == Bridge.MIMETYPE_AUDIO && playInfo.extra == 1 && TextUtils.equals(playInfo.sourceIp, out.sourceIp)) {
                // Rule 4: the new cast is PROTOCOL_LELINK_FP mirror audio with extra 1 from the IP
                // of an existing mirror of that protocol.
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop4");
                ignoreStop = true;
            } else if (playInfo.protocol == Bridge.PROTOCOL_DLNA && playInfo.protocol == out.protocol && !TextUtils.isEmpty(playInfo.userAgent) && TextUtils.equals(playInfo.userAgent, out.userAgent) && !TextUtils.isEmpty(playInfo.sourceIp) && TextUtils.equals(playInfo.sourceIp, out.sourceIp)) {
                // Rule 5: DLNA from the same non-empty user agent and non-empty IP. The old entry
                // is removed from the map rather than stopped.
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop5");
                ignoreStop = true;
                CreateUtils.removePlayInfo(mBridgeContext.outParametersMap, out);
            } else if (out.protocol == Bridge.PROTOCOL_LELINK_FP && playInfo.protocol == out.protocol && TextUtils.equals(out.sourceIp, playInfo.sourceIp) && out.castType == Bridge.CASTTYPE_URL && out.mimeType == Bridge.MIMETYPE_VIDEO && playInfo.castType == Bridge.CASTTYPE_MIRROR && playInfo.mimeType == Bridge.MIMETYPE_AUDIO) {
                // Rule 6: a PROTOCOL_LELINK_FP URL video followed by mirror audio from the same IP
                // keeps the video.
                SinkLog.i(TAG, "stopPrevious brother cast, do not stop6");
                ignoreStop = true;
            } else if (out.protocol == Bridge.PROTOCOL_LELINK2 && playInfo.protocol == out.protocol) {
                // Rule 7: a LELINK2 cast from a different non-empty uid is stopped on the bridge
                // with true and skips the normal stop below; a matching or empty uid falls through
                // to the normal stop.
                if (!TextUtils.isEmpty(out.sourceUid) && !TextUtils.isEmpty(playInfo.sourceUid)) {
                    if (!TextUtils.equals(out.sourceUid, playInfo.sourceUid)) {
                        mBridgeContext.bridge.stop(out.getKey(), true);
                        SinkLog.i(TAG, "stopPrevious,brother cast,not same uid,force stop");
                        ignoreStop = true;
                    }
                }
            }
            if (ignoreStop) {
                continue;
            }
            // A cast with a reverse control gets stop reason 101 unless it already has a reason of
            // 1 or more; the control is then stopped and removed.
            IReverseControl reverseControl = mBridgeContext.reverseControlMap.get(out.getKey());
            SinkLog.i(TAG, "stopPrevious reason:" + StatusDispatcher.getInstance().getStopReason(out.sessionID));
            if (reverseControl != null) {
                if (StatusDispatcher.getInstance().getStopReason(out.sessionID) < 1) {
                    StatusDispatcher.getInstance().setStopReason(out.sessionID, 101);
                }
                reverseControl.stop();
                mBridgeContext.reverseControlMap.remove(out.getKey());
            }
            // Each stopped cast is also stopped on the bridge, and any pending seek retry is
            // dropped, since it may belong to that cast.
            mBridgeContext.bridge.stop(out.getKey(), false);
            mHandler.removeMessages(WHAT_WAITING_PLAYER_CREATED);
        }
        BuUtils.logSessions("stopPrevious");
    }

    public void startCastActivity(OutParameters playInfo) {
        SinkLog.i(TAG, "startCastActivity");
        startCastActivity(playInfo, false);
    }

    /**
     * Opens the page for a cast, or reuses a live page ("in hole"). On every path the cast becomes
     * the only entry in uiLifeMap and is put in outParametersMap and the session store.
     */
    public void startCastActivity(OutParameters playInfo, boolean customLaunch) {
        SinkLog.i(TAG, "startCastActivity customLaunch: " + customLaunch);
        if (playInfo == null) {
            SinkLog.w(TAG, "startCastActivity failed, playInfo: " + playInfo);
            return;
        }

        // While an outside player holds a cast and the last cast was a URL, the start is delayed
        // by DELAY_START_LEBO_ACTIVITY (1 s). arg1 carries customLaunch, and an earlier pending
        // delayed start is replaced.
        if (OutsideReverseControl.getInstance() != null) {
            if (mHandler != null && mOutsidePlayInfo != null) {
                if (mLastPlayInfo != null && mLastPlayInfo.castType == Bridge.CASTTYPE_URL) {
                    SinkLog.i(TAG, "startCastActivity delay to start mirror activity");
                    mHandler.removeMessages(WHAT_DELAY_START_LEBO_ACTIVITY);
                    Message message = mHandler.obtainMessage(WHAT_DELAY_START_LEBO_ACTIVITY, customLaunch ? 1 : 0, -1, playInfo);
                    mHandler.sendMessageDelayed(message, DELAY_START_LEBO_ACTIVITY);
                    return;
                }
            }
        }

        // A failure to finish that activity is only logged, so it does not stop the launch.
        try {
            if (mVideoCostActivity != null) {
                SinkLog.i(TAG, "startActivity,video cost Activity finish");
                mVideoCostActivity.finish();
                mVideoCostActivity = null;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        // A pending wait for page creation belongs to an earlier launch, so it is dropped.
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_WAITING_ACTIVITY_CREATED);
        }
        // Earlier casts are stopped except same-source mirror streams of type 101.
        stopPrevious(playInfo, 101);
        boolean inHole = false;//还有活着的session
        UILife uiLife = UILife.getInstance();
        // A live page is reused only without custom launch, when the current controller's cast
        // uses the same protocol, a page entry exists, and the page is neither destroyed nor idle.
        if (customLaunch || (uiLife.getPlayController() != null
                && uiLife.getPlayController().getPlayInfo() != null
                && uiLife.getPlayController().getPlayInfo().protocol != playInfo.protocol)) {
            inHole = false;
        } else if (mBridgeContext.uiLifeMap.size() > 0
                && uiLife.getState() != UILife.STATE_DESTROYED
                && uiLife.getState() != UILife.STATE_IDLE) {
            SinkLog.i(TAG, "exist alive session, play new session in hole");
            inHole = true;
        } else {
            inHole = false;
        }
        // uiLifeMap is reset to hold just this cast, which keeps the at-most-one rule that the
        // notify methods warn about.
        mBridgeContext.uiLifeMap.clear();
        mBridgeContext.uiLifeMap.put(playInfo.getKey(), mUILife);
        mBridgeContext.outParametersMap.put(playInfo.getKey(), playInfo);
        if (inHole) {
            // A page still being created is polled until it exists, and the cast is then played in
            // it (ARG1_DISPLAY_AFTER_CREATED).
            if (mUILife.getState() == UILife.STATE_PREPARED) {
                SinkLog.i(TAG, "last activity is creating, waiting display...");
                Message message = mHandler.obtainMessage();
                message.what = WHAT_WAITING_ACTIVITY_CREATED;
                message.arg1 = ARG1_DISPLAY_AFTER_CREATED;
                message.obj = playInfo;
                mHandler.sendMessage(message);
            } else if (mUILife.getState() == UILife.STATE_DESTROYING) {
                // A page being destroyed is waited for, and a new one is started once it is gone.
                SinkLog.i(TAG, "last activity is destroying, waiting...");
                Message message = mHandler.obtainMessage();
                message.what = WHAT_WAITING_ACTIVITY_DESTROYED;
                message.obj = playInfo;
                mWaitingActivityDestroyedTime = 0;
                mHandler.sendMessage(message);
            } else {
                // The page plays the clone; outParametersMap holds the original.
                OutParameters clone = playInfo.clone();
                SinkLog.i(TAG, "startCastActivity out:" + System.identityHashCode(playInfo) + " to clone" + System.identityHashCode(clone));
                mUILife.play(clone);
            }
        } else {
            // Outside the reuse case the cast waits for a closing page to finish, with
            // ARG1_JUST_CREATED keeping custom launch for the restart, or starts a new page at
            // once.
            if (!inHole && mUILife.getState() == UILife.STATE_DESTROYING) {
                SinkLog.i(TAG, "last activity is destroying, waiting...");
                Message message = mHandler.obtainMessage();
                message.what = WHAT_WAITING_ACTIVITY_DESTROYED;
                message.obj = playInfo;
                if (customLaunch) {
                    message.arg1 = ARG1_JUST_CREATED;
                }
                mWaitingActivityDestroyedTime = 0;
                mHandler.sendMessage(message);
            } else {
                startActivity(playInfo, customLaunch);
            }
        }
        // The cast's session is recorded whether the page was reused, deferred or started.
        CreateUtils.insertSession(playInfo);
    }

    /**
     * Launches BusinessActivity for the cast, directly or through the custom start path with a
     * JSON parameter. The page state is set to prepared before anything is sent, so the notify
     * methods and handler waits see a page on its way.
     */
    private void startActivity(OutParameters playInfo, boolean customLaunch) {
        SinkLog.i(TAG, "startActivity performance custom: " + customLaunch);
        if (playInfo == null) {
            SinkLog.w(TAG, "startActivity empty playInfo");
            return;
        }
        // A delayed finish on the current page is cancelled so it does not close the page this
        // launch replaces or reuses.
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController != null) {
            playController.cancelDelayFinish();
        }

        // An inside cast clears the outside control's play info, so the outside player stops
        // tracking the cast.
        if (playInfo.handleInside && OutsideReverseControl.getInstance() != null) {
            OutsideReverseControl.getInstance().updatePlayInfo(null);
        }
        // STATE_PREPARED marks the page as being created: startCastActivity and the notify methods
        // then queue their work instead of acting on a page that does not exist yet.
        mUILife.setState(UILife.STATE_PREPARED);
        mUILife.setFinishReason(PlayController.FINISH_INTERNAL_CHANGE);
        // Device-specific broadcasts go out before the launch. One manufacturer gets a message
        // trigger; with the signal-source feature, screensaver cancel and input-event broadcasts
        // are sent.
        if ("letv".equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            ComponentTrigger.sendBroadcast(mContext, new Intent("android.intent.action.LETVMESSAGE.TRIGGER"));
        } else if (Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE) {
            SinkLog.i(TAG, "nordvik close screensaver");
            ComponentTrigger.sendBroadcast(mContext, new Intent("com.jamdeo.intent.SCREENSAVER_CANCEL"));
            ComponentTrigger.sendBroadcast(mContext, new Intent("com.jamdeo.screensaver.intent.SCREENSAVER_CANCEL"));
            ComponentTrigger.sendBroadcast(mContext, new Intent("com.jamdeo.intent.screensaver.INPUT_EVENT"));
            // On a box or in fake standby, a media-push broadcast names this package and the media
            // type: audio is "music", photo is "picture", and every other type is "video".
            if (Feature.isTVBox() || Feature.isFakeStandbyMode()) {
                SinkLog.i(TAG, "nordvik is tv box now");
                Intent intent = new Intent("com.hisense.MEDIA_PUSH");
                intent.putExtra("pkgName", mContext.getPackageName());
                String type = "";
                switch (playInfo.mimeType) {
                    case Bridge.MIMETYPE_AUDIO:
                        type = "music";
                        break;
                    case Bridge.MIMETYPE_PHOTO:
                        type = "picture";
                        break;
                    default:
                        type = "video";
                }
                intent.putExtra("mediaType", type);
                ComponentTrigger.sendBroadcast(mContext, intent);
            }
        }
        // The page receives the whole cast as a bundle under "param".
        Intent intent = new Intent();
        intent.setClass(mContext, BusinessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("param", playInfo.toBundle());
        // Custom launch goes through StartAppUtil with a JSON startup parameter naming this
        // package, the page class and the cast's custom JSON. With the screensaver dreaming the
        // start is posted after DELAY_START_HISENSE (1.2 s); with rotation after
        // DELAY_HISENSE_START_BUSINESS (1 s); otherwise it runs at once.
        if (customLaunch) {
            if (Feature.isHisenseSceenSaveDreaming(mContext)) {
                String param = "{\"startupType\":4,\"startupUrl\":[{\"key\":\"startupType\",\"value\":1,\"type\":\"int\"},{\"key\":\"packageName\",\"value\":\""
                        + mContext.getPackageName()
                        + "\",\"type\":\"String\"},{\"key\":\"className\",\"value\":\""
                        + BusinessActivity.class.getCanonicalName()
                        + "\",\"type\":\"String\"},"
                        + playInfo.toCustomJson()
                        + ",{\"key\":\"vodParam\",\"value\":{\"category_ids\":[],\"title\":\"\",\"id\":0,\"filters\":[],\"typeCode\":0},\"type\":\"String\"}]}\n";
                SinkLog.i(TAG, "nordvik param: " + param);
                mHandler.postDelayed(new HisenseScreenSaverStartRunnable(this, playInfo, param), DELAY_START_HISENSE);
            } else {
                String param = "{\"startupType\":4,\"startupUrl\":[{\"key\":\"startupType\",\"value\":1,\"type\":\"int\"},{\"key\":\"packageName\",\"value\":\""
                        + mContext.getPackageName()
                        + "\",\"type\":\"String\"},{\"key\":\"className\",\"value\":\""
                        + BusinessActivity.class.getCanonicalName()
                        + "\",\"type\":\"String\"},"
                        + playInfo.toCustomJson()
                        + ",{\"key\":\"vodParam\",\"value\":{\"category_ids\":[],\"title\":\"\",\"id\":0,\"filters\":[],\"typeCode\":0},\"type\":\"String\"}]}\n";
                SinkLog.i(TAG, "nordvik param: " + param);
                if (Feature.isHisenseRotate()) {
                    mHandler.postDelayed(new HisenseRotateStartRunnable(this, playInfo, param), DELAY_HISENSE_START_BUSINESS);
                } else {
                    mSession.addOutParameter(playInfo);
                    StartAppUtil.getInstance().startApp(mContext, param);
                }
            }
            // A fallback is armed after DELAY_START_LEBO_ACTIVITY_BY_HISENSE (3 s): if the page
            // has not reached STATE_CREATED by then, processMessage starts it the normal way.
            mHandler.removeMessages(WHAT_WAITING_ACTIVITY_CREATED_BY_HISENSE);
            Message msg = mHandler.obtainMessage(WHAT_WAITING_ACTIVITY_CREATED_BY_HISENSE, playInfo);
            mHandler.sendMessageDelayed(msg, DELAY_START_LEBO_ACTIVITY_BY_HISENSE);
        } else {
            // The normal start stores the cast in the session before the activity opens.
            mSession.addOutParameter(playInfo);
            // On dual-display channels with API 26 or later the page opens on display id 1. A
            // failure there is only logged, and the page is not started on the main display.
            if (ChannelCheck.isDualDisplayChannel() && Build.VERSION.SDK_INT >= 26) {
                SinkLog.i(TAG, "Elmstead start Activity to second screen");
                try {
                    ActivityOptions options = ActivityOptions.makeBasic();
                    options.setLaunchDisplayId(1);
                    mContext.startActivity(intent, options.toBundle());
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            } else {
                ComponentTrigger.startActivity(mContext, intent);
            }
            // After the start, the registered listener is asked to clear the activity animation
            // when that projector feature is detected.
            if (Feature.isXgimiFHD(mContext) && Session.getInstance().mActivityClearAnimationListener != null) {
                Session.getInstance().mActivityClearAnimationListener.onClearAnimationNotify();
            }
        }
    }

    /**
     * Fills in and corrects a new cast's fields in place: the mime type from the URL, headers,
     * device info, url id, MAC, Apple device fields and play speed. A null play info is left
     * alone.
     */
    private void complementPlayInfo(OutParameters playInfo) {
        if (playInfo == null) {
            return;
        }
        // A URL ending in ".kge" is treated as audio before the asset parser and the mime checks
        // run.
        if (playInfo.castType == Bridge.CASTTYPE_URL && !TextUtils.isEmpty(playInfo.getPlayUrl())) {
            if (playInfo.getPlayUrl().endsWith(".kge")) {
                playInfo.mimeType = Bridge.MIMETYPE_AUDIO;
            }
        }
        MediaAssetsParser.parserMediaAssets(mContext, playInfo);
        // URL casts with an unknown mime type, and all PROTOCOL_LELINK_FP URL casts, get their
        // type from the URL's file type. A type MediaFileUtil does not recognize keeps its value.
        if (playInfo.castType == Bridge.CASTTYPE_URL && (playInfo.mimeType == Bridge.MIMETYPE_UNKNOWN || playInfo.protocol == Bridge.PROTOCOL_LELINK_FP)) {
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
                // Image is tested before audio and audio before video, so the first match sets the
                // type.
                if (MediaFileUtil.isImageFileType(url) || MediaFileUtil.isImageUrlType(url)) {
                    playInfo.mimeType = Bridge.MIMETYPE_PHOTO;
                } else if (MediaFileUtil.isAudioFileType(url) || MediaFileUtil.isAudioUrlType(url)) {
                    playInfo.mimeType = Bridge.MIMETYPE_AUDIO;
                } else if (MediaFileUtil.isVideoFileType(url)) {
                    playInfo.mimeType = Bridge.MIMETYPE_VIDEO;
                }
            } catch (Exception e) {
                SinkLog.w(TAG, "dispatchUI turn mime type failed," + e);
            }
            SinkLog.i(TAG, "dispatchUI mime type: " + playInfo.mimeType);
        }

        // Any type still unknown is treated as video, so later code sees only known mime types.
        if (playInfo.mimeType == Bridge.MIMETYPE_UNKNOWN) {
            SinkLog.w(TAG, "complementPlayInfo change unknown mime type to video");
            playInfo.mimeType = Bridge.MIMETYPE_VIDEO;
        }
        //补充audio的头信息
        if (playInfo.castType == Bridge.CASTTYPE_URL && playInfo.mimeType == Bridge.MIMETYPE_AUDIO) {
            playInfo.headers = BuUtils.resolveVideoHeader(mContext, playInfo);
        }
        //补全之前connect阶段的deviceInfo
        if (!TextUtils.isEmpty(playInfo.sourceUid)) {
            // Device info from the connect step is synced into the cast. A bean already in the
            // session map is used; otherwise the JSON saved for the uid is parsed, synced and
            // cached in the map.
            LelinkDeviceBean deviceBean = Session.getInstance().mSourceDeviceInfoMap.get(playInfo.sourceUid);
            if (deviceBean != null) {
                deviceBean.sync(playInfo);
            } else {
                String connDeviceInfo = ConPreference.getInstance().get(playInfo.sourceUid);
                SinkLog.i(TAG, "complementPlayInfo connDeviceInfo:" + connDeviceInfo);
                if (!TextUtils.isEmpty(connDeviceInfo)) {
                    LelinkDeviceBean bean = JsonWrapper.fromJson(connDeviceInfo, LelinkDeviceBean.class);
                    if (bean != null) {
                        bean.sync(playInfo);
                        Session.getInstance().mSourceDeviceInfoMap.put(playInfo.sourceUid, bean);
                    }
                }
            }
        }
        // A PROTOCOL_LELINK_FP mirror without a url id takes it from an earlier mirror entry of
        // the same session in the source map; if the loop finds more than one, the last one wins.
        if (TextUtils.isEmpty(playInfo.urlID)) {
            if (playInfo.protocol == Bridge.PROTOCOL_LELINK_FP && playInfo.castType == Bridge.CASTTYPE_MIRROR) {
                try {
                    for (OutParameters out : mSession.sourceMap.values()) {
                        if (out.protocol == Bridge.PROTOCOL_LELINK_FP && out.castType == Bridge.CASTTYPE_MIRROR && TextUtils.equals(playInfo.sessionID, out.sessionID) && !TextUtils.isEmpty(out.urlID)) {
                            SinkLog.w(TAG, "completePlayInfo copy uri from pre mirror data");
                            playInfo.urlID = out.urlID;
                        }
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            // When no url id could be found, a local one is created, so later code can key on url
            // id.
            if (TextUtils.isEmpty(playInfo.urlID)) {
                SinkLog.w(TAG, "completePlayInfo no uri, create local");
                playInfo.urlID = CreateUtils.createCastUri(mContext);
            }
        }
        //补全mac信息
        if (TextUtils.isEmpty(playInfo.sourceMac) && !TextUtils.isEmpty(playInfo.sourceIp)) {
            // A missing MAC is read from the ARP table by the sender's IP.
            playInfo.sourceMac = MacTask.getArpMac(playInfo.sourceIp);
        }
        // PROTOCOL_LELINK_FP casts fill only their empty device fields from the Apple device info
        // stored for the session. The device type is Mac when that model contains "mac" in any
        // case, and iOS otherwise, including an empty model.
        if (playInfo.protocol == Bridge.PROTOCOL_LELINK_FP && !TextUtils.isEmpty(playInfo.sessionID)) {
            OutParameters outParameters = Session.getInstance().mAppleDeviceInfoMap.get(playInfo.sessionID);
            if (outParameters != null) {
                if (TextUtils.isEmpty(playInfo.sourceDeviceModel)) {
                    playInfo.sourceDeviceModel = outParameters.sourceDeviceModel;
                }
                if (TextUtils.isEmpty(playInfo.sourceDeviceName)) {
                    playInfo.sourceDeviceName = outParameters.sourceDeviceName;
                }
                if (TextUtils.isEmpty(playInfo.sourceID)) {
                    playInfo.sourceID = outParameters.sourceID;
                }
                if (TextUtils.isEmpty(playInfo.sourceOSVersion)) {
                    playInfo.sourceOSVersion = outParameters.sourceOSVersion;
                }
                if (TextUtils.isEmpty(playInfo.sourceSDKVersion)) {
                    playInfo.sourceSDKVersion = outParameters.sourceSDKVersion;
                }
                String deviceModel = outParameters.sourceDeviceModel;
                if (!TextUtils.isEmpty(deviceModel) && deviceModel.toLowerCase().contains("mac")) {
                    playInfo.sourceDeviceType = Bridge.DEVICE_MAC;
                } else {
                    playInfo.sourceDeviceType = Bridge.DEVICE_IOS;
                }
            }
        }
        // A URL cast from the same source as the last one keeps that cast's play speed.
        if (playInfo.castType == Bridge.CASTTYPE_URL) {
            PlayerSetting playerSetting = PlayerSetting.getInstance();
            if (playerSetting.isSameSource(playInfo)) {
                playInfo.playSpeed = playerSetting.getPlaySpeed();
            }
        }
        SinkLog.i(TAG, "complementPlayInfo playInfo out: " + playInfo);
    }

    /**
     * Result of the native server start that Bridge.startServer queued; a failure goes to the
     * app's server listener as a server error.
     */
    public void startServerResult(int result) {
        SinkLog.i(TAG, "startServerResult: " + result);
        // Only negative results reach the listener; zero and positive results are only logged.
        if (result < 0) {
            ServerTaskManager.getInstance().onError(0, Bridge.WHAT_SERVER_ERROR, result);
        }
    }

    /**
     * The cloud receive report runs on AsyncManager's "rptRcv" task, off the caller's thread; the
     * channel report runs at once.
     */
    public void reportReceive(OutParameters playInfo) {
        ReportReceiveRunnable runnable = new ReportReceiveRunnable(this, playInfo);
        AsyncManager.getInstance().exeRunnable("rptRcv", runnable, null);
        CHReportInfo.reportReceive(mContext, playInfo);
    }

    static final class ReportReceiveRunnable implements Runnable {
        Dispatcher mDispatcher;
        OutParameters mOut;

        public ReportReceiveRunnable(Dispatcher dispatcher, OutParameters out) {
            mDispatcher = dispatcher;
            mOut = out;
        }

        @Override
        public void run() {
            // The report carries the session's protocol, ids, types, MAC, url id and source type.
            // URL casts also carry the host of the play URL and, when a host was parsed, a
            // receiver-to-server key built from the sender IP, host and protocol.
            CastSession castSession = new CastSession();// 记录本次投放session的参数
            castSession.protocol = mOut.protocol;
            castSession.castSessionID = mOut.sessionID;
            castSession.castType = mOut.castType;
            castSession.mediaType = mOut.mimeType;
            castSession.sourceMac = mOut.sourceMac;
            castSession.serverUrl = mOut.urlID;
            castSession.sessionSource = mOut.sourceDeviceType;
            if (mOut.castType == Bridge.CASTTYPE_URL && !TextUtils.isEmpty(mOut.getPlayUrl())) {
                castSession.serverHost = Uri.parse(mOut.getPlayUrl()).getHost();
                if (!TextUtils.isEmpty(castSession.serverHost)) {
                    castSession.receiverToServerKey = CreateUtils.createCastIP(mOut.sourceIp, castSession.serverHost, castSession.protocol);
                }
            }
            CastDataReport.init().reportCastStatus(CastDataReport.PAGE_NAME_STATUS, castSession, CastDataReport.STATUS_RECEIVE);
        }
    }

    //---------------bridge reports-----------------------
    // Bridge's handler runs BridgeBusinessCallback first, which starts casts and handles the
    // controls; these only report, notify the listeners, show tips and relay.

    /**
     * Reports the cast's receipt to the cloud with the time since the previous cast
     * (CastReceiveReportRunnable), off the main thread.
     */
    public void castReport(OutParameters playInfo) {
        AsyncManager.getInstance().exeRunnable("rptCast", new CastReceiveReportRunnable(this, playInfo), null);
    }

    /**
     * The first cast of a session (Bridge keeps it in sessionMap): the last session status is
     * casting until a stop is dispatched.
     */
    public void onCastEvent(OutParameters playInfo) {
        SinkLog.online(TAG, "onCastEvent " + playInfo.getKey());
        StatusDispatcher.getInstance().setLastSessionStatus(PlayStatus.STATUS_CASTING);
    }

    /**
     * An event the bridge dropped or could not serve; with the detail cast info shown it is also
     * shown as a tip.
     */
    public void onOtherEvent(int what, String message) {
        SinkLog.online(TAG, "onOtherEvent what: " + what + " " + message);
        showDetailTip(message);
    }

    private void showDetailTip(String message) {
        // Tips show only when detail cast info is on (1) and the text is not empty.
        if (mDispatcherEnable == 1 && !TextUtils.isEmpty(message)) {
            LeboToast.show(mContext, message, LeboToast.LENGTH_SHORT);
        }
    }

    /**
     * Reports a local sender's connection; the connection itself went to the listeners already.
     */
    public void connectReport(OutParameters out) {
        SinkLog.online(TAG, "connectReport " + out.sourceUid);
        SinkDataReport.getInstance().reportConnect(true, out.sourceUid, null);
    }

    public void disconnectReport(OutParameters out) {
        // Handled as a normal disconnect, so no timeout stop reason is recorded.
        SinkLog.online(TAG, "disconnectReport " + out.sessionID);
        onDisconnect(out, DISCONNECT_TYPE_NORMAL);
    }

    /**
     * A disconnect of the sender of out, or of every cast session when out is null. A session
     * that ends on the keep-push timeout records that stop reason first. Each session is dropped
     * from the cast and mirror tracking and the listeners hear of its client.
     */
    public void onDisconnect(OutParameters out, int type) {
        SinkLog.i(TAG, "onDisconnect type: " + type + " out: " + out);
        List<OutParameters> sessions = new ArrayList<>();
        if (out != null) {
            sessions.add(out);
        } else {
            // Sessions are copied into a list first, so removing them from sessionMap inside the
            // loop does not change the collection being walked.
            sessions.addAll(mSession.sessionMap.values());
        }
        for (OutParameters session : sessions) {
            if (type == DISCONNECT_TYPE_SCREEN_PROJECTION_TIME_OUT) {
                StatusDispatcher.getInstance().setStopReason(session.sessionID, CastInfo.STOP_TIMEOUT);
            }
            // sessionMap is keyed by the converted cast key, while the Apple device info map is
            // keyed by the raw session id.
            String sessionID = OutParameters.covertSessionID(session.getKey());
            mSession.sessionMap.remove(sessionID);
            mSession.mAppleDeviceInfoMap.remove(session.sessionID);
            TransTracker.getInstance().onMirrorCastStop(sessionID);
            String appID = null;
            String cu = null;
            int platform = 0;
            // appID, cu and platform come from the session's source info JSON; they stay null and
            // 0 when that info is missing or does not parse.
            if (session.sourceInfo != null && session.sourceInfo.length > 0) {
                LelinkDeviceBean deviceBean = JsonWrapper.fromJson(new String(session.sourceInfo), LelinkDeviceBean.class);
                if (deviceBean != null) {
                    appID = deviceBean.appID;
                    cu = deviceBean.cu;
                    platform = deviceBean.platform;
                }
            }
            ServerTaskManager.getInstance().onDisconnect(0, CreateUtils.createClientInfo(session, appID, cu, platform));
        }
    }

    /**
     * The toast itself was shown by the business callback; this reports it.
     */
    public void onToast(String text) {
        SinkLog.online(TAG, "onToast " + text);
    }

    /**
     * A control or event of a cast session. A duration or position query is answered to the
     * sender from the matching reverse control.
     */
    public void onEvent(OutParameters out) {
        SinkLog.online(TAG, "onEvent what: " + out.what + " key: " + out.getKey());
        // Only duration and position queries are answered; every other event is only logged.
        if (out.what != Bridge.WHAT_CONTROL_GETDURATION && out.what != Bridge.WHAT_CONTROL_GETCURRENTPOSITION) {
            return;
        }
        // Every reverse control whose key matches the event's cast answers, each through the
        // bridge under its own key.
        for (Map.Entry<Object, IReverseControl> entry : mBridgeContext.reverseControlMap.entrySet()) {
            String key = entry.getKey().toString();
            if (!Utils.isSameCast(key, out)) {
                continue;
            }
            if (out.what == Bridge.WHAT_CONTROL_GETDURATION) {
                mBridgeContext.bridge.setDuration(key, entry.getValue().getDuration());
            } else {
                mBridgeContext.bridge.setCurrentPosition(key, entry.getValue().getCurrentPosition());
            }
        }
    }

    /**
     * New media assets (title, artist, album) of a cast: kept for its url id, where the player
     * looks them up, and the page refreshes them.
     */
    public void onMediaAssetsEvent(OutParameters out) {
        SinkLog.i(TAG, "onMediaAssetsEvent " + out.urlID);
        // The page refreshes its assets even when nothing was stored because the assets or url id
        // were empty.
        if (out.mediaAssets != null && out.mediaAssets.length > 0 && !TextUtils.isEmpty(out.urlID)) {
            mMediaAssetHashMap.put(out.urlID, new String(out.mediaAssets));
        }
        mUILife.updateMediaAssets();
    }

    /**
     * The album cover of the playing cast: set on its play info, and the page refreshes it.
     */
    public void onMediaAssetsAlbum(OutParameters out) {
        SinkLog.i(TAG, "onMediaAssetsAlbum " + out.mediaAlbumArtURI);
        OutParameters playInfo = mUILife.getCurrentPlayerInfo();
        // Ignored when no cast is playing, the URI is empty, or the album belongs to another cast.
        if (playInfo == null || TextUtils.isEmpty(out.mediaAlbumArtURI) || !Utils.isSameCast(playInfo.getKey(), out)) {
            return;
        }
        playInfo.mediaAlbumArtURI = out.mediaAlbumArtURI;
        mUILife.updateMediaAssets();
    }

    /**
     * A black-listed sender was refused and shown the tip; the app hears of it as a black list
     * (2) rejection.
     */
    public void onTipBlackUser(InputPreemptBean inputPreemptBean) {
        SinkLog.i(TAG, "onTipBlackUser " + inputPreemptBean);
        // Nothing is built when no preempt listener is registered.
        if (mSession.mPreemptListener == null) {
            return;
        }
        PreemptInfo info = inputPreemptBean.toPreemptInfo();
        info.listType = 2;
        mSession.mPreemptListener.onRejectConnect(info);
    }

    /**
     * The temporary restriction ended the cast and its page; the app hears of the refusal
     * without a sender.
     */
    public void onStrictModeFinish() {
        SinkLog.i(TAG, "onStrictModeFinish");
        if (mSession.mPreemptListener != null) {
            mSession.mPreemptListener.onRejectConnect(null);
        }
    }

    /**
     * A pass-through message of a sender's client or control session. BridgeBusinessCallback had
     * PassParser act on it; this reports it.
     */
    public void onMessage(String sourceUid, MessageEntity.MessageData data) {
        SinkLog.online(TAG, "onMessage from " + sourceUid + " session: " + data.getSessionID() + " type: " + data.getMsgType());
    }

    /**
     * The DLNA service's description name; with the detail cast info shown it is shown as a tip.
     */
    public void onDlnaDescription(String description) {
        SinkLog.online(TAG, "onDlnaDescription " + description);
        showDetailTip(description);
    }

    /**
     * With keepPush, only the current push entry is skipped; the other entries and the outside
     * control are still stopped.
     */
    public void notifyAllReverseControlsStop(boolean keepPush) {
        SinkLog.i(TAG, "notifyAllReverseControlsStop");
        // Stopped controls stay in reverseControlMap; this only stops them.
        Iterator iterator = mBridgeContext.reverseControlMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // A failure while reading the current cast is logged and the entry is stopped anyway.
            try {
                OutParameters playInfo = UILife.getInstance().getCurrentPlayerInfo();
                if (keepPush && playInfo != null && TextUtils.equals(playInfo.getKey(), entry.getKey().toString())) {
                    SinkLog.i(TAG, "notifyAllReverseControlsStop stop ignore,keep push entry/out: " + entry.getKey());
                    continue;
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            SinkLog.i(TAG, "stop entry/out: " + entry.getKey());
            ((IReverseControl) entry.getValue()).stop();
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
     * Closes the cast pages. A page still being created is closed once it exists. With keepPush, a
     * page that holds a current cast stays open and keeps its entry.
     */
    public void notifyAllUIControlsStop(boolean keepPush) {
        SinkLog.i(TAG, "notifyAllUIControlsStop set: " + mBridgeContext.uiLifeMap.entrySet());
        // A pending mirror-audio check is dropped, so it cannot reopen a music page after
        // everything was closed.
        mHandler.removeMessages(WHAT_WAITING_MIRROR_VIDEO_COMING);
        if (mBridgeContext.uiLifeMap.entrySet().size() > 1) {
            SinkLog.w(TAG, "something wrong, ui controls size will be <= 1");
        }
        Iterator iterator = mBridgeContext.uiLifeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, UILife> entry = (Map.Entry<String, UILife>) iterator.next();
            SinkLog.i(TAG, "ui key: " + entry.getKey());
            // mUILife is a single instance, so each entry tests the same page. A page still being
            // created has its entry removed now, and one finish-after-created message is queued
            // unless such a wait is already pending.
            if (mUILife.getState() == UILife.STATE_PREPARED) {
                iterator.remove();
                if (!mHandler.hasMessages(WHAT_WAITING_ACTIVITY_CREATED)) {
                    Message message = mHandler.obtainMessage();
                    message.what = WHAT_WAITING_ACTIVITY_CREATED;
                    message.arg1 = ARG1_FINISH_AFTER_CREATED;
                    mHandler.sendMessage(message);
                }
            } else {
                // keepPush returns at once, so any later entries are left untouched as well.
                OutParameters playInfo = mUILife.getCurrentPlayerInfo();
                if (keepPush && playInfo != null) {
                    SinkLog.i(TAG, "notifyAllUIControlsStop keep push ignore finish");
                    return;
                }
                iterator.remove();
                mUILife.finish();
            }
        }
    }

    /**
     * Like notifyAllUIControlsStop, but only entries whose key matches the cast are removed and
     * their page finished or queued to finish.
     */
    public void notifyUIControlStopByKey(OutParameters playInfo) {
        SinkLog.i(TAG, "notifyUIControlStopByKey: " + playInfo.getKey() + " set: " + mBridgeContext.uiLifeMap.entrySet());
        if (mBridgeContext.uiLifeMap.entrySet().size() > 1) {
            SinkLog.w(TAG, "something wrong, ui controls size will be <= 1");
        }
        Iterator iterator = mBridgeContext.uiLifeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, UILife> entry = (Map.Entry<String, UILife>) iterator.next();
            SinkLog.i(TAG, "ui entry/out: " + entry.getKey() + "/" + playInfo.getKey());
            if (Utils.isSameCast(entry.getKey(), playInfo)) {
                iterator.remove();
                if (mUILife.getState() == UILife.STATE_PREPARED) {
                    if (!mHandler.hasMessages(WHAT_WAITING_ACTIVITY_CREATED)) {
                        Message message = mHandler.obtainMessage();
                        message.what = WHAT_WAITING_ACTIVITY_CREATED;
                        message.arg1 = ARG1_FINISH_AFTER_CREATED;
                        mHandler.sendMessage(message);
                    }
                } else {
                    mUILife.finish();
                }
            }
        }
    }

    /**
     * Handles the delayed steps posted to mHandler. Each wait re-posts itself with the same arg1
     * and object until the page or player is ready, then acts.
     */
    final void processMessage(Message msg) {
        SinkLog.i(TAG, "processMessage: " + msg.what);
        OutParameters playInfo;
        switch (msg.what) {
            // The creation wait polls every 50 ms while the page is prepared, with no limit on
            // tries.
            case WHAT_WAITING_ACTIVITY_CREATED:
                if (mUILife.getState() == UILife.STATE_PREPARED) {
                    Message message = mHandler.obtainMessage();
                    message.what = WHAT_WAITING_ACTIVITY_CREATED;
                    message.arg1 = msg.arg1;
                    message.obj = msg.obj;
                    mHandler.sendMessageDelayed(message, DELAY_WAITING_ACTIVITY_LIFECHANGED);
                    return;
                }
                // If the page was destroyed in the meantime, the cast starts a new page. A finish
                // request carries no play info, so startActivity gets null and returns, which ends
                // the request.
                if (mUILife.getState() == UILife.STATE_DESTROYED) {
                    startActivity((OutParameters) msg.obj, false);
                    return;
                }

                if (msg.arg1 == ARG1_FINISH_AFTER_CREATED) {
                    mUILife.finish();
                } else {
                    playInfo = (OutParameters) msg.obj;
                    OutParameters clone = playInfo.clone();
                    SinkLog.i(TAG, "play hole really out:" + System.identityHashCode(msg.obj) + " to clone:" + System.identityHashCode(clone));
                    mUILife.play(clone);
                }
                return;
            // The destroy wait polls every 50 ms while the page is destroying, up to 200 times
            // (about 10 s); after that the page is started anyway.
            case WHAT_WAITING_ACTIVITY_DESTROYED:
                if (mUILife.getState() == UILife.STATE_DESTROYING) {
                    if (mWaitingActivityDestroyedTime < MAX_WAITING_ACTIVITY_DESTROYED) {
                        mWaitingActivityDestroyedTime++;
                        Message message = mHandler.obtainMessage();
                        message.what = WHAT_WAITING_ACTIVITY_DESTROYED;
                        message.arg1 = msg.arg1;
                        message.obj = msg.obj;
                        mHandler.sendMessageDelayed(message, DELAY_WAITING_ACTIVITY_LIFECHANGED);
                        return;
                    }
                }

                // Only ARG1_JUST_CREATED restarts with custom launch; every other destroy wait
                // restarts the normal way.
                if (msg.arg1 == ARG1_JUST_CREATED) {
                    startActivity((OutParameters) msg.obj, true);
                } else {
                    startActivity((OutParameters) msg.obj, false);
                }
                return;
            // The seek retry polls every 100 ms. The counter is shared with seek, so for example a
            // seek that finds no player makes about ten retries over roughly one second before the
            // fallback below.
            case WHAT_WAITING_PLAYER_CREATED:
                playInfo = (OutParameters) msg.obj;
                int position = msg.arg1;
                if (mWaitingPlayerCreatedTime < MAX_WAITING_PLAYER_CREATED_TIMES) {
                    mWaitingPlayerCreatedTime++;
                    // Once any player exists, seek runs again with the saved position.
                    if (hasPlayer()) {
                        seek(playInfo, msg.arg1);
                    } else {
                        Message message = mHandler.obtainMessage();
                        message.what = WHAT_WAITING_PLAYER_CREATED;
                        message.arg1 = position;
                        message.obj = playInfo;
                        mHandler.sendMessageDelayed(message, DELAY_WAITING_PLAYER_CREATED);
                    }
                    return;
                } else {
                    // Out of retries: the position, in milliseconds with unit 1, is stored on the
                    // last cast when it is the same one, so it can be applied when that cast's
                    // player starts. Otherwise the preempt processor gets the position if it holds
                    // the cast.
                    if (mLastPlayInfo != null && Utils.isSameCast(mLastPlayInfo.getKey(), playInfo)) {
                        SinkLog.w(TAG, "player not created now,set position to last playInfo, position:" + position);
                        mLastPlayInfo.position = position;
                        mLastPlayInfo.positionUnit = 1;
                    } else {
                        if (PreemptProcessor.getInstance(mContext).updatePosition(playInfo, position)) {
                            SinkLog.w(TAG, "update preempt position");
                        } else {
                            SinkLog.w(TAG, "no player found, ignore seek command");
                        }
                    }
                }
                return;
            // The delayed close after a stop. A new cast in the meantime removes this message in
            // startCast, so the page stays for it. arg1 adds the network-error toast first.
            case WHAT_WAITING_NEW_CAST_COMING:
                playInfo = (OutParameters) msg.obj;
                if (msg.arg1 == ARG1_SHOW_NETWORK_ERROR_TOAST) {
                    LeboToast.show(mContext, Resource.getString("KEY_network_error"), LeboToast.LENGTH_SHORT);
                }
                // A LELINK stop closes every page; other protocols close only the matching page.
                if (playInfo.protocol == Bridge.PROTOCOL_LELINK) {
                    notifyAllUIControlsStop();
                } else {
                    notifyUIControlStopByKey(playInfo);
                }
                return;
            // Fires DELAY_WAITING_MIRROR_VIDEO_COMING after mirror audio started. It opens the
            // music page only when the audio still plays, the sender is not the same source
            // device, and no other cast is left after stopping the others.
            case WHAT_WAITING_MIRROR_VIDEO_COMING:
                if (AudioPlayerWrapper.getInstance() != null
                        && AudioPlayerWrapper.getInstance().isPlaying()) {
                    SinkLog.i(TAG, "mirror audio is playing");
                    playInfo = (OutParameters) msg.obj;
                    if (BuUtils.isSameSourceDevice(playInfo.sourceUid)) {
                        SinkLog.i(TAG, "not lunch music ui, because same source device");
                        return;
                    }
                    // Other casts are stopped except same-source mirror streams of type 102.
                    stopPrevious(playInfo, 102);
                    boolean keepMirror;
                    // More than one entry left means a companion cast, such as the mirror video,
                    // is still alive, so nothing changes.
                    if (mBridgeContext.outParametersMap.size() > 1) {
                        SinkLog.i(TAG, "brother cast alive " + mBridgeContext.outParametersMap.size());
                        keepMirror = false;
                    } else {
                        keepMirror = true;
                    }
                    if (!keepMirror) {
                        SinkLog.i(TAG, "mirror audio is playing, is mirroring now,do nothing");
                        return;
                    }
                    // The music page opens when it is enabled and the protocol is not USB; with
                    // the page disabled, all pages are closed.
                    if (PreferenceStore.getMusicuiEnable() == 1) {
                        SinkLog.i(TAG, "mirror audio is playing, start music UI");
                        if (playInfo.protocol == Bridge.PROTOCOL_USB) {
                            SinkLog.i(TAG, "mirror usb audio is playing, start music UI ignore");
                        } else {
                            lunchPlayerUI(playInfo);
                        }
                    } else {
                        SinkLog.i(TAG, "mirror audio is playing, disable lunch music UI,notifyAllUIControlsStop");
                        notifyAllUIControlsStop();
                    }
                } else {
                    SinkLog.i(TAG, "mirror audio not playing,ignore start music UI");
                }
                return;
            // The delayed start from startCastActivity; arg1 1 means custom launch.
            case WHAT_DELAY_START_LEBO_ACTIVITY:
                startActivity((OutParameters) msg.obj, msg.arg1 == 1);
                return;
            case WHAT_SHOW_NETWORK_BAD_TOAST:
                LeboToast.show(mContext, Resource.getString("KEY_restore_mirror_when_network_bad"), LeboToast.LENGTH_LONG);
                return;
            // The custom-launch fallback: a page that has not reached STATE_CREATED is started the
            // normal way.
            case WHAT_WAITING_ACTIVITY_CREATED_BY_HISENSE:
                SinkLog.i(TAG, "WHAT_WAITING_ACTIVITY_CREATED_BY_NORDVIK state:" + UILife.getInstance().getState());
                if (UILife.getInstance().getState() != UILife.STATE_CREATED) {
                    startActivity((OutParameters) msg.obj, false);
                }
                break;
            default:
                return;
        }
    }

    static final class InvalidUrlRunnable implements Runnable {
        Dispatcher mDispatcher;
        Context mContext;

        /**
         * The context is taken from the dispatcher when the runnable is built; running it shows
         * the long invalid-URL toast.
         */
        public InvalidUrlRunnable(Dispatcher dispatcher) {
            this.mDispatcher = dispatcher;
            mContext = mDispatcher.mContext;
        }

        @Override
        public void run() {
            Toast toast = Toast.makeText(mContext, Resource.getString("KEY_invalid_url_tips"), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    static final class RotateStartRunnable implements Runnable {
        Dispatcher mDispatcher;
        OutParameters mOut;
        String mParam;

        public RotateStartRunnable(Dispatcher dispatcher, OutParameters out, String param) {
            mDispatcher = dispatcher;
            mOut = out;
            mParam = param;
        }

        @Override
        public void run() {
            // Starts the app with the JSON parameter first and stores the cast in the session
            // after.
            StartAppUtil.getInstance().startApp(mDispatcher.mContext, mParam);
            mDispatcher.mSession.addOutParameter(mOut);
        }
    }

    static final class ScreenSaverStartRunnable implements Runnable {
        Dispatcher mDispatcher;
        OutParameters mOut;
        String mParam;

        public ScreenSaverStartRunnable(Dispatcher dispatcher, OutParameters out, String param) {
            mDispatcher = dispatcher;
            mOut = out;
            mParam = param;
        }

        @Override
        public void run() {
            SinkLog.i(Dispatcher.TAG, "screen saver start runnable");
            // Stores the cast in the session before starting the app, the reverse of
            // RotateStartRunnable.
            mDispatcher.mSession.addOutParameter(mOut);
            StartAppUtil.getInstance().startApp(mDispatcher.mContext, mParam);
        }
    }

    /**
     * Returns true when an outside player takes the cast. It normalizes the start position first,
     * then either hands the cast to the outside controls or reports it for the in-app page.
     */
    private boolean dispatchUI(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.w(TAG, "dispatchUI playInfo: " + playInfo);
            return false;
        }
        SinkLog.i(TAG, "dispatchUI url:" + playInfo.getPlayUrl());
        // A positive position not yet in unit 1 is multiplied by 1000 and marked unit 1; e.g. 12
        // with unit 0 becomes 12000. A position of 0 or less is left alone, and so is its unit.
        if (playInfo.position > 0) {
            if (!(playInfo.position < 1)) {
                if (playInfo.positionUnit != 1) {
                    playInfo.position *= 1000;
                } else {
                    SinkLog.i(TAG, "dispatchUI position unit is " + playInfo.positionUnit);
                }
            }
            playInfo.positionUnit = 1;
        }

        // A URL video or photo that is not PROTOCOL_LELINK_FP interrupts a running patch-ad
        // request.
        if (playInfo.castType != Bridge.CASTTYPE_MIRROR && playInfo.mimeType != Bridge.MIMETYPE_AUDIO && playInfo.protocol != Bridge.PROTOCOL_LELINK_FP) {
            VideoPatchADRequest.getInstance().interruptRequest();
        }

        // handleInside of the created CastInfo decides the route; an outside cast gets its play
        // URL rewritten for the outside player.
        CastInfo castInfo = CreateUtils.createCastInfo(playInfo, CastInfo.TYPE_CAST);
        boolean handleInSide = castInfo.handleInside;

        boolean outSide;
        if (!handleInSide) {
            PlayerTypeChooser.rewritePlayUrl(playInfo);
            outSide = true;
        } else {
            outSide = false;
        }

        playInfo.handleInside = handleInSide;
        SinkLog.i(TAG, "dispatchOutSide " + outSide);
        // Outside route: the previous outside video is stopped, the cast page closed, and the cast
        // set as the bridge context's current cast and mOutsidePlayInfo.
        if (outSide) {
            stopThirdPlayer();
            SinkLog.i(TAG, "dispatchOutSide " + OutsideActiveControl.getInstance());
            if (OutsideActiveControl.getInstance() != null) {
                OutsideActiveControl.getInstance().updatePlayInfo(playInfo);
            }
            UILife.getInstance().finish();
            mBridgeContext.outParameters = playInfo;
            // A URL cast while a mirror is registered closes the page once more. When a destroy
            // wait is pending, it is cancelled together with the delayed start and the
            // custom-launch fallback, so the mirror page does not come back over the outside
            // player.
            if (playInfo.castType == Bridge.CASTTYPE_URL) {
                Iterator<Map.Entry<String, OutParameters>> iterator = mBridgeContext.outParametersMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, OutParameters> entry = iterator.next();
                    OutParameters out = entry.getValue();
                    SinkLog.i(TAG, "dispatchOutSide playInfo:" + playInfo + "\nout:" + out);
                    if (out != null) {
                        if (out.castType == Bridge.CASTTYPE_MIRROR) {
                            SinkLog.i(TAG, "dispatchOutside play url when mirror");
                            SinkLog.i(TAG, "dispatchOutside close mirror with keep protocol");
                            UILife.getInstance().finish();
                            if (mHandler != null) {
                                if (mHandler.hasMessages(WHAT_WAITING_ACTIVITY_DESTROYED)) {
                                    SinkLog.w(TAG, "remove msg WHAT_WAITING_ACTIVITY_DESTROYED");
                                    mHandler.removeMessages(WHAT_WAITING_ACTIVITY_DESTROYED);
                                    mHandler.removeMessages(WHAT_DELAY_START_LEBO_ACTIVITY);
                                    mHandler.removeMessages(WHAT_WAITING_ACTIVITY_CREATED_BY_HISENSE);
                                }
                            }
                            break;
                        }
                    }
                }
            }
            mOutsidePlayInfo = playInfo;
            if (OutsideReverseControl.getInstance() != null) {
                OutsideReverseControl.getInstance().updatePlayInfo(playInfo);
            } else {
                SinkLog.w(TAG, "dispatchOutSide invalid mExternalReverseControl");
            }
            // With frame handle type 1 every other cast is stopped, keeping neither mirror stream
            // type.
            if (BuUtils.getFrameHandleType() == 1) {
                stopPrevious(playInfo, 102);
                stopPrevious(playInfo, 101);
            }
            // The outside cast is registered, reported as cast and announced to both control
            // managers.
            mBridgeContext.outParametersMap.put(playInfo.getKey(), playInfo);
            startCastOutside(playInfo);
            ControlManager.getInstance().hpplayControlCast(playInfo, 0);
            ControlManager.getInstance().cibnControlCast(playInfo);
        } else {
            // Inside route: a URL or video cast stops the outside video first, and the cast is
            // reported when detail info is on or the status dispatcher can call back.
            if (playInfo.castType == Bridge.CASTTYPE_URL || playInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
                stopThirdPlayer();
            }
            if (mDispatcherEnable == 1 || StatusDispatcher.getInstance().canCallback()) {
                StatusDispatcher.getInstance().dispatchCast(playInfo);
            }
        }
        return outSide;
    }

    private void stopThirdPlayer() {
        SinkLog.i(TAG, "stopThirdPlayer " + mOutsidePlayInfo);
        if (mOutsidePlayInfo != null) {
            // Only a non-photo URL cast held by the outside player is stopped; an outside photo or
            // mirror is left running.
            if (mOutsidePlayInfo.castType == Bridge.CASTTYPE_URL && mOutsidePlayInfo.mimeType != Bridge.MIMETYPE_PHOTO) {
                SinkLog.w(TAG, "stopThirdPlayer, outSide is video insert a stop callback " + OutsideReverseControl.getInstance());
                if (OutsideReverseControl.getInstance() != null) {
                    OutsideReverseControl.getInstance().stop();
                }
            }
        }
    }

    /**
     * Ends the wait armed in lunchPlayerUI: the result decides whether the cast activity is
     * started (PlayerLaunchTimeoutListener).
     */
    private TimeOutCheckUtil.OnTimeOutListener mTimeOutListener = new PlayerLaunchTimeoutListener(this);

    /**
     * True drops the cast as a repeat: a URL cast whose key equals the page's key within 2000 ms
     * of the previous call. A null play info also returns true.
     */
    private boolean isSameUrl(OutParameters playInfo) {
        long currentTimeMillis = System.currentTimeMillis();
        if (playInfo == null) {
            SinkLog.w(TAG, "isSameUrl playInfo: " + playInfo);
            mLastCastTime = System.currentTimeMillis();
            return true;
        }
        String key = null;
        // The loop leaves the last page key in uiLifeMap, which is the only one while the map
        // keeps its one-entry rule.
        Iterator<Map.Entry<String, UILife>> iterator = mBridgeContext.uiLifeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, UILife> entry = iterator.next();
            key = entry.getKey();
        }
        if (playInfo.castType == Bridge.CASTTYPE_URL
                && TextUtils.equals(playInfo.getKey(), key)
                && (currentTimeMillis - mLastCastTime < 2000)) {
            SinkLog.w(TAG, "same url: " + key);
            mLastCastTime = System.currentTimeMillis();
            return true;
        }
        // The time moves forward on every call. For example, the same URL at 0, 1500 and 3000 ms
        // is dropped twice, because each drop restarts the 2000 ms window.
        mLastCastTime = System.currentTimeMillis();
        return false;
    }

    public boolean allowCast(OutParameters playInfo) {
        SinkLog.i(TAG, "allowCast");
        // Only URL casts with an empty play URL are refused; every other cast is allowed.
        if (playInfo.castType == Bridge.CASTTYPE_URL && TextUtils.isEmpty(playInfo.getPlayUrl())) {
            return false;
        }
        return true;
    }

    /**
     * Stores a report event's play info in the session. It needs WHAT_EVENT_REPORT, positive cast
     * type, mime type and protocol, and a session id; other protocols are ignored.
     */
    public void startReport(OutParameters playInfo) {
        if (playInfo == null) {
            return;
        }
        if (playInfo.what != Bridge.WHAT_EVENT_REPORT) {
            return;
        }
        if (playInfo.castType <= 0
                || playInfo.mimeType <= 0
                || playInfo.protocol <= 0
                || TextUtils.isEmpty(playInfo.sessionID)) {
            return;
        }
        switch (playInfo.protocol) {
            case Bridge.PROTOCOL_LELINK_FP:
            case Bridge.PROTOCOL_DLNA:
                try {
                    // For PROTOCOL_LELINK_FP and DLNA the info is added once for each source entry
                    // with the same session id, so zero matches add nothing.
                    for (OutParameters out : mSession.sourceMap.values()) {
                        if (out != null && TextUtils.equals(playInfo.sessionID, out.sessionID)) {
                            mSession.addOutParameter(playInfo);
                        }
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            case Bridge.PROTOCOL_LELINK2:
            case Bridge.PROTOCOL_LELINK:
                // LELINK and LELINK2 need a url id and a source entry under the event's own key.
                if (TextUtils.isEmpty(playInfo.urlID)) {
                    SinkLog.i(TAG, "startReport ignore, miss uri ");
                    return;
                }
                if (!mSession.sourceMap.containsKey(playInfo.getKey())) {
                    SinkLog.i(TAG, "startReport ignore, has no source bean");
                    return;
                }
                mSession.addOutParameter(playInfo);
                break;
        }
    }

    /**
     * Also changes whether dispatchUI reports inside casts, not only whether tips show.
     */
    public void showDetailCastInfo(int enable) {
        mDispatcherEnable = enable;
    }

    //---------------playcontrol-----------------------

    public void handlePlayControl(OutParameters out) {
        // Multiple mode delegates before the null check, so MultipleDispatcher also receives null.
        if (BuFeature.isMultipleEnable()) {
            SinkLog.i(TAG, "handlePlayControl multiple");
            MultipleDispatcher.getInstance().handlePlayControl(out);
            return;
        }
        SinkLog.i(TAG, "handlePlayControl out:" + System.identityHashCode(out));
        if (out == null) {
            SinkLog.w(TAG, "handlePlayControl out:" + out);
            return;
        }
        // The outside player is resumed when it holds the cast; otherwise each matching reverse
        // control starts and the page shows state 3. The channel play report is sent in both
        // cases.
        if (mOutsidePlayInfo != null && Utils.isSameCast(mOutsidePlayInfo.getKey(), out)) {
            SinkLog.i(TAG, "play outside " + OutsideReverseControl.getInstance());
            if (OutsideReverseControl.getInstance() != null) {
                OutsideReverseControl.getInstance().start();
            }
        } else {
            Iterator iterator = mBridgeContext.reverseControlMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                SinkLog.i(TAG, "play entry/out: " + entry.getKey() + "/" + out.getKey());
                if (Utils.isSameCast(entry.getKey().toString(), out)) {
                    ((IReverseControl) entry.getValue()).start();
                    mUILife.updateUI(3);
                }
            }
        }
        CHReportInfo.play(mContext, out);
    }

    public void handlePauseControl(OutParameters out) {
        if (BuFeature.isMultipleEnable()) {
            MultipleDispatcher.getInstance().handlePauseControl(out);
            return;
        }
        SinkLog.i(TAG, "handlePauseControl ");
        if (out == null) {
            SinkLog.w(TAG, "handlePauseControl out: " + out);
            return;
        }
        if (mOutsidePlayInfo != null && Utils.isSameCast(mOutsidePlayInfo.getKey(), out)) {
            SinkLog.i(TAG, "pause outside " + OutsideReverseControl.getInstance());
            if (OutsideReverseControl.getInstance() != null) {
                OutsideReverseControl.getInstance().pause();
            }
        } else {
            Iterator iterator = mBridgeContext.reverseControlMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                SinkLog.i(TAG, "pause entry/out: " + entry.getKey() + "/" + out.getKey());
                if (Utils.isSameCast(entry.getKey().toString(), out)) {
                    // The page shows state 4 only for controls whose pause returned true.
                    if (((IReverseControl) entry.getValue()).pause()) {
                        mUILife.updateUI(4);
                    }
                }
            }
        }
        CHReportInfo.pause(mContext, out);
    }

    /**
     * Stops a cast and its page. The stop is reported to the server task manager first, even in
     * multiple mode. After the stop reason is recorded and shared resources are released, the
     * matching page is closed after a delay chosen by media type, and outside or reverse controls
     * are stopped.
     */
    public void handleStopControl(OutParameters out) {
        if (out == null) {
            SinkLog.w(TAG, "handleStopControl ignore " + out);
            return;
        }
        CastInfo castInfo = CreateUtils.createCastInfo(out, CastInfo.TYPE_BRIDGE_STOP);
        ServerTaskManager.getInstance().onCast(1, castInfo);

        // An unknown mime type is treated as video from here on.
        if (out.mimeType == Bridge.MIMETYPE_UNKNOWN) {
            out.mimeType = Bridge.MIMETYPE_VIDEO;
        }
        if (BuFeature.isMultipleEnable()) {
            MultipleDispatcher.getInstance().handleStopControl(out);
            return;
        }
        OutParameters curr = UILife.getInstance().getCurrentPlayerInfo();

        // Stopping the session attached to the running mirror (see startCast) closes that mirror's
        // page and nothing else.
        if (out.protocol == Bridge.PROTOCOL_LELINK2
                && out.castType == Bridge.CASTTYPE_MIRROR
                && out.mimeType == Bridge.MIMETYPE_VIDEO) {
            if (curr != null && curr.isMultiMirror
                    && curr.multiSession != null
                    && TextUtils.equals(out.sessionID, curr.multiSession.sessionID)) {
                SinkLog.i(TAG, "handleStopControl finish cause multi mirror" + out);
                UILife.getInstance().finish();
                return;
            }
        }

        // With the pop mirror feature, a PROTOCOL_LELINK_FP video mirror stop goes only to
        // PopBusinessEntity.
        if (Feature.isPopMirrorEnable()
                && out.mimeType == Bridge.MIMETYPE_VIDEO && out.castType == Bridge.CASTTYPE_MIRROR && out.protocol == Bridge.PROTOCOL_LELINK_FP) {
            PopBusinessEntity.getInstance().stopMirror(out);
            return;
        }

        SinkLog.i(TAG, "handleStopControl " + out);
        // A pending seek retry is dropped, so it cannot act on the stopped cast.
        mHandler.removeMessages(WHAT_WAITING_PLAYER_CREATED);
        PassParser.getInstance().clearDescribeBeans();
        StatusDispatcher statusDispatcher = StatusDispatcher.getInstance();
        // The stop reason and detail are recorded before any stop is dispatched, so the listeners
        // see them.
        statusDispatcher.setStopReason(out.sessionID, out.stopReason);
        statusDispatcher.setStopDetail(out.sessionID, out.stopDetail);
        // With frame handle type 1 the stop is dispatched here, since no page does it.
        if (BuUtils.getFrameHandleType() == 1) {
            statusDispatcher.dispatchStop(out);
        }
        // The last cast is forgotten only when it is audio from the same session.
        if (mLastPlayInfo != null && mLastPlayInfo.mimeType == Bridge.MIMETYPE_AUDIO && mLastPlayInfo.sessionID.equals(out.sessionID)) {
            mLastPlayInfo = null;
        }
        PreemptProcessor.getInstance(mContext).handleStop(out);
        AudioCapture audioCapture = AudioCaptureFactory.getInstance().getAudioCapture();
        if (audioCapture != null) {
            audioCapture.closeAudioSecretWithToast(mContext);
        }
        // Stop reason 100 closes every page. The stop is dispatched here only when no reverse
        // control exists, and the method returns before the outside and map cleanup below.
        if (out.stopReason == 100) {
            SinkLog.i(TAG, "handleStopControl FORCE_CLOSE_ALL");
            if (BridgeContext.getInstance() == null
                    || BridgeContext.getInstance().reverseControlMap == null
                    || BridgeContext.getInstance().reverseControlMap.size() == 0) {
                statusDispatcher.dispatchStop(out);
            }
            notifyAllUIControlsStop();
            return;
        }
        // Only the first matching page acts, because every path of the match breaks out of the
        // loop.
        Iterator<Map.Entry<String, UILife>> iterator = mBridgeContext.uiLifeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, UILife> entry = iterator.next();
            SinkLog.i(TAG, "handleStopControl ui key: " + entry.getKey());
            if (Utils.isSameCast(entry.getKey(), out)) {
                SinkLog.i(TAG, "handleStopControl stop activity");
                // The close is delayed, not immediate, so a following cast can reuse the page; any
                // earlier pending close is replaced.
                Message message = mHandler.obtainMessage();
                message.what = WHAT_WAITING_NEW_CAST_COMING;
                message.obj = out;
                mHandler.removeMessages(WHAT_WAITING_NEW_CAST_COMING);
                if (out.mimeType == Bridge.MIMETYPE_UNKNOWN) {
                    SinkLog.i(TAG, "handleStopControl stop activity copy mime type " + mSession.sourceMap.size());
                    OutParameters temp = mSession.sourceMap.get(entry.getKey());
                    if (temp != null) {
                        out.mimeType = temp.mimeType;
                        SinkLog.i(TAG, "handleStopControl copy mime type " + temp.mimeType);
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
                // Photos wait DELAY_WAITING_NEW_PHOTO_COMING (600 ms), or 3000 ms for DLNA on that
                // dongle; URL audio waits 1000 ms; other casts wait 300 ms.
                if (out.mimeType == Bridge.MIMETYPE_PHOTO) {
                    if (Feature.isHisiDongle() && out.protocol == Bridge.PROTOCOL_DLNA) {
                        mHandler.sendMessageDelayed(message, DELAY_WAITING_NEW_PHOTO_COMING_4K);
                    } else {
                        mHandler.sendMessageDelayed(message, DELAY_WAITING_NEW_PHOTO_COMING);
                    }
                } else if (out.mimeType == Bridge.MIMETYPE_AUDIO && out.castType == Bridge.CASTTYPE_URL) {
                    mHandler.sendMessageDelayed(message, DELAY_WAITING_NEW_MUSIC_COMING);
                } else if (Feature.keepPlayerWhenStop()
                        && PlayerTypeChooser.getPlayerType(mContext, out) < 51
                        && out.castType == Bridge.CASTTYPE_MIRROR && out.mimeType == Bridge.MIMETYPE_VIDEO && out.protocol == Bridge.PROTOCOL_LELINK2
                        && (out.stopDetail == 21334
                        || out.stopDetail == 21335
                        || out.stopDetail == 21337
                        || out.stopDetail == 21342)) {
                    // The keep-player case: LELINK2 video mirror, player type below 51, the
                    // feature on, and one of four stop details. The sender's device bean comes
                    // from its uid, or from the last cast's uid when the uid is empty and the
                    // casts are about the same.
                    LelinkDeviceBean deviceBean = null;

                    if (TextUtils.isEmpty(out.sourceUid)) {
                        if (mLastPlayInfo != null && Utils.isAboutSameCast(mLastPlayInfo, out)) {
                            deviceBean = Session.getInstance().mSourceDeviceInfoMap.get(mLastPlayInfo.sourceUid);
                        }
                    } else {
                        deviceBean = Session.getInstance().mSourceDeviceInfoMap.get(out.sourceUid);
                    }
                    PassSessionBean sessionBean = null;
                    if (deviceBean != null) {
                        sessionBean = PassParser.getInstance().getPassSession(deviceBean.cu);
                    }
                    SinkLog.i(TAG, "handleStopControl deviceBean:" + deviceBean);
                    // These senders get the normal 300 ms close: a pass session without message
                    // type 26 support, platform 0 with an empty appVer or appVer at most "40510",
                    // and platform 100 with sdkVer at most "3.31.02".
                    if (sessionBean != null && !sessionBean.isSupportMessage(26)) {
                        mHandler.sendMessageDelayed(message, DELAY_WAITING_NEW_CAST_COMING);
                    } else if (deviceBean != null
                            && deviceBean.platform == 0
                            && (TextUtils.isEmpty(deviceBean.appVer) || "40510".compareTo(deviceBean.appVer) >= 0)) {
                        // Versions are compared as strings. For example,
                        // "40510".compareTo("40600") is negative, so 40600 does not match;
                        // "40510".compareTo("4051") is positive, so 4051 matches.
                        SinkLog.i(TAG, "handleStopControl pc stop");
                        mHandler.sendMessageDelayed(message, DELAY_WAITING_NEW_CAST_COMING);
                    } else if (deviceBean != null && deviceBean.platform == 100 && "3.31.02".compareTo(deviceBean.sdkVer) >= 0) {
                        SinkLog.i(TAG, "handleStopControl android stop");
                        mHandler.sendMessageDelayed(message, DELAY_WAITING_NEW_CAST_COMING);
                    } else {
                        // All other senders keep the player: the close waits out the bridge's stop
                        // delay with a network toast.
                        keepPlayer(message);
                    }
                } else {
                    mHandler.sendMessageDelayed(message, DELAY_WAITING_NEW_CAST_COMING);
                }
                SinkLog.i(TAG, "handleStopControl out.mimeType  ***** :" + out.mimeType);
                AudioPlayerWrapper wrapper = AudioPlayerWrapper.getInstance();
                // A mirror video stop also stops and releases the matching mirror audio, and skips
                // the bridge stop below.
                if (out.mimeType == Bridge.MIMETYPE_VIDEO
                        && out.castType == Bridge.CASTTYPE_MIRROR
                        && wrapper != null) {
                    OutParameters audioInfo = wrapper.getPlayInfo();
                    if (audioInfo != null && Utils.isAboutSameCast(audioInfo, out)) {
                        SinkLog.i(TAG, "handleStopControl stop same audio:" + audioInfo);
                        wrapper.stopPlayer();
                        AudioPlayerWrapper.releaseInstance();
                        break;
                    }
                }

                // LELINK and DLNA audio stops release the audio player and skip the bridge stop.
                if (out.protocol == Bridge.PROTOCOL_LELINK || out.protocol == Bridge.PROTOCOL_DLNA) {
                    if (out.mimeType == Bridge.MIMETYPE_AUDIO) {
                        if (wrapper != null) {
                            wrapper.stopPlayer();
                            AudioPlayerWrapper.releaseInstance();
                        }
                        break;
                    }
                }
                // The stop is sent back to the bridge for all but photos, since a new photo may
                // follow.
                if (out.mimeType != Bridge.MIMETYPE_PHOTO) {
                    SinkLog.i(TAG, "handleStopControl send stop back");
                    mBridgeContext.bridge.stop(out.getKey(), false);
                }
                break;
            } else if (out.protocol == Bridge.PROTOCOL_LELINK && out.mimeType == Bridge.MIMETYPE_VIDEO && Feature.getConferenceType() == 0) {
                // A LELINK video stop outside conference mode can close a non-matching page. In
                // preempt modes 2 to 6 it is skipped when the last cast came from another protocol
                // or IP; otherwise the page closes after 300 ms and audio stops.
                if ((PreemptManager.getInstance(mContext).getPreemptMode() == 2
                        || PreemptManager.getInstance(mContext).getPreemptMode() == 3
                        || PreemptManager.getInstance(mContext).getPreemptMode() == 4
                        || PreemptManager.getInstance(mContext).getPreemptMode() == 5
                        || PreemptManager.getInstance(mContext).getPreemptMode() == 6)
                        && mLastPlayInfo != null
                        && (mLastPlayInfo.protocol != Bridge.PROTOCOL_LELINK || !TextUtils.equals(mLastPlayInfo.sourceIp, out.sourceIp))) {
                    continue;
                }
                SinkLog.w(TAG, "handleStopControl force finish ui");
                Message message = mHandler.obtainMessage();
                message.what = WHAT_WAITING_NEW_CAST_COMING;
                message.obj = out;
                mHandler.removeMessages(WHAT_WAITING_NEW_CAST_COMING);
                mHandler.sendMessageDelayed(message, DELAY_WAITING_NEW_CAST_COMING);
                AudioPlayerWrapper audioPlayer = AudioPlayerWrapper.getInstance();
                if (audioPlayer != null) {
                    audioPlayer.stopPlayer();
                }
                AudioPlayerWrapper.releaseInstance();
                break;
            }
        }
        // The outside player is stopped when it held the cast, its active-control entry removed,
        // and the raw player of the same mime type stopped. Otherwise only the first matching
        // reverse control is stopped.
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
            Iterator controlIterator = mBridgeContext.reverseControlMap.entrySet().iterator();
            while (controlIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) controlIterator.next();
                SinkLog.i(TAG, "stop entry/out: " + entry.getKey() + "/" + out.getKey());
                if (Utils.isSameCast(entry.getKey().toString(), out)) {
                    ((IReverseControl) entry.getValue()).stop();
                    break;
                }
            }
        }
        // The cast leaves outParametersMap. When the map is empty there is no current cast any
        // more.
        CreateUtils.removePlayInfo(mBridgeContext.outParametersMap, out);
        if (mBridgeContext.outParametersMap.size() == 0) {
            mBridgeContext.outParameters = null;
        }
        BuUtils.logSessions("handleStopControl");
        CHReportInfo.stop(mContext, out);
    }

    /**
     * Shows the bad-network toast at once and delays the page close by Bridge.DELAY_STOP_CAST.
     * When the close fires, arg1 adds the network-error toast; a new cast first removes the close,
     * and the page stays.
     */
    private void keepPlayer(Message message) {
        SinkLog.i(TAG, "handleStopControl ignore stop");
        mHandler.sendEmptyMessage(WHAT_SHOW_NETWORK_BAD_TOAST);
        message.arg1 = ARG1_SHOW_NETWORK_ERROR_TOAST;
        mHandler.sendMessageDelayed(message, Bridge.DELAY_STOP_CAST);
    }

    public void handleSeekControl(OutParameters out) {
        if (BuFeature.isMultipleEnable()) {
            SinkLog.i(TAG, "handleSeekControl muiltiple");
            MultipleDispatcher.getInstance().handleSeekControl(out);
            return;
        }
        SinkLog.i(TAG, "handleSeekControl " + out.position);
        // A position below 1 seeks to 0. Otherwise the (int) cast applies to out.position before
        // the multiplication, so any fraction is dropped, e.g. 12.7 becomes 12000 ms, and the unit
        // is marked 1.
        int position = 0;
        if (out.position < 1) {
            position = 0;
        } else {
            position = (int) out.position * 1000;
            out.positionUnit = 1;
        }
        // A seek on the outside cast updates the page and mOutsidePlayInfo before the outside
        // player seeks.
        if (mOutsidePlayInfo != null && Utils.isSameCast(mOutsidePlayInfo.getKey(), out)) {
            SinkLog.i(TAG, "seek outside " + OutsideReverseControl.getInstance());
            UILife.getInstance().updatePosition(mOutsidePlayInfo.getKey(), position);
            mOutsidePlayInfo.position = position;
            if (OutsideReverseControl.getInstance() != null) {
                SinkLog.i(TAG, "seek outside");
                OutsideReverseControl.getInstance().seekTo(position);
            }
        } else {
            seek(out, position);
        }
        CHReportInfo.seek(mContext, out);
    }

    /**
     * Any reverse control whose key is not an Integer counts as a player; Integer keys are
     * skipped.
     */
    private boolean hasPlayer() {
        Iterator iterator = mBridgeContext.reverseControlMap.entrySet().iterator();
        boolean hasPlayer = false;
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (!(entry.getKey() instanceof Integer)) {
                hasPlayer = true;
                break;
            }
        }
        return hasPlayer;
    }

    private void seek(OutParameters out, int position) {
        SinkLog.i(TAG, "seek entry/out: " + out.getKey() + "/position:" + position + " mWaitingPlayerCreatedTime:" + mWaitingPlayerCreatedTime);
        // The position goes to the page and the preempt processor first, whether or not a player
        // exists yet.
        UILife.getInstance().updatePosition(out.getKey(), position);
        PreemptProcessor.getInstance(mContext).updatePosition(out, position);
        // Without a player, a retry is posted while the shared counter is below 10. After that the
        // position is stored on the last cast only when it matches; nothing else is done.
        if (!hasPlayer()) {
            SinkLog.i(TAG, "seek no player found");
            if (mWaitingPlayerCreatedTime < MAX_WAITING_PLAYER_CREATED_TIMES) {
                SinkLog.i(TAG, "waiting player created");
                Message message = mHandler.obtainMessage();
                message.what = WHAT_WAITING_PLAYER_CREATED;
                message.arg1 = position;
                message.obj = out;
                mHandler.sendMessageDelayed(message, DELAY_WAITING_PLAYER_CREATED);
            } else {
                if (mLastPlayInfo != null && Utils.isSameCast(mLastPlayInfo.getKey(), out)) {
                    SinkLog.w(TAG, "seek player not created now,set position to last playInfo, position:" + position);
                    mLastPlayInfo.position = position;
                    mLastPlayInfo.positionUnit = 1;
                }
            }
            return;
        }
        // Every matching reverse control seeks, not only the first.
        Iterator iterator = mBridgeContext.reverseControlMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = entry.getKey().toString();
            SinkLog.i(TAG, "seek entry/out: " + key + "/" + out.getKey());
            if (Utils.isSameCast(key, out)) {
                ((IReverseControl) entry.getValue()).seekTo(position);
            }
        }
    }

    public void handleVolumeControl(OutParameters out) {
        if (BuFeature.isMultipleEnable()) {
            MultipleDispatcher.getInstance().handleVolumeControl(out);
            return;
        }
        SinkLog.i(TAG, "handleVolumeControl volume: " + out.volume);
        // Four sentinels are commands, not levels: -10000 lowers, 10000 raises, -1000 mutes and
        // 1000 unmutes. Every other value is an absolute volume.
        if (out.volume == -10000) {
            mVolumeControl.lowerVolume();
        } else if (out.volume == 10000) {
            mVolumeControl.raiseVolume();
        } else if (out.volume == -1000) {
            SinkLog.i(TAG, "handleVolumeControl,set mute");
            mVolumeControl.muteAdjust(true);
        } else if (out.volume == 1000) {
            SinkLog.i(TAG, "handleVolumeControl,resume mute");
            mVolumeControl.muteAdjust(false);
        } else {
            // A repeated absolute volume is dropped unless the device is the new model or supports
            // its own volume handling. The new model drops repeats only at 0 and 100; e.g. 30
            // twice is applied twice, and 100 twice only once.
            if (temVolume == out.volume) {
                boolean newModel = Feature.isNewGIMI(mContext);
                if (!newModel && !mVolumeControl.isHisenseVolumeSupport()) {
                    SinkLog.i(TAG, " the volume is repeat " + out.volume);
                    return;
                }
                if (newModel) {
                    if (out.volume == 0 || out.volume == 100) {
                        SinkLog.i(TAG, "new Fenwick,the volume is repeat " + out.volume);
                        return;
                    }
                }
            }
            temVolume = out.volume;
            mVolumeControl.setVolume(out.volume);
        }
    }

    public void handleAudiotrackSelect(OutParameters out) {
        // Audio track selection is ignored in multiple mode and applies only to the current page's
        // controller.
        if (BuFeature.isMultipleEnable()) {
            return;
        }
        if (out == null) {
            SinkLog.w(TAG, "handleAudiotrackSelect out:" + out);
            return;
        }
        SinkLog.i(TAG, "handleAudiotrackSelect audiotrackIndex: " + out.audiotrackIndex);
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController != null) {
            playController.selectAudioTrack(out.audiotrackIndex);
        }
    }

    public void handleMediaAssets(OutParameters out) {
        if (BuFeature.isMultipleEnable()) {
            MultipleDispatcher.getInstance().handleMediaAssets(out);
            return;
        }
        SinkLog.i(TAG, "handleMediaAssets title:" + out.mediaTitle + " artist:" + out.mediaArtist + " album:"
                + out.mediaAlbum + " albumArtURI:" + out.mediaAlbumArtURI);
        // The assets go to both the audio player and the active player control, when each exists.
        if (AudioPlayerWrapper.getInstance() != null) {
            AudioPlayerWrapper.getInstance().updateLelinkFPMediaAssets(out);
        }
        if (PlayerActiveControl.getInstance() != null) {
            PlayerActiveControl.getInstance().updateMediaAssets(out);
        }
    }

    private void sendCreateSurfaceViewMsg() {
        SinkLog.i(TAG, "sendCreateSurfaceViewMsg");
        // Broadcast before each page launch in lunchPlayerUI.
        Intent intent = new Intent("com.hpplay.happyplay.aw.createsurfaceview");
        ComponentTrigger.sendBroadcast(mContext, intent);
    }

    public boolean sendChangeSourceForPhilips() {
        // Outside the SDK-free build this always returns false. A source type of 0 or more other
        // than 13 sends the source-change broadcast and returns true, which makes lunchPlayerUI
        // wait on the timeout task instead of opening the page.
        if (!Feature.isSdkFree()) {
            return false;
        }
        int sourceType = Feature.getPhilipsSourceType(mContext);
        if (sourceType >= 0 && sourceType != 13) {
            SinkLog.i(TAG, "sendChangeSourceForPhilips sourceType:" + sourceType);
            Intent intent = new Intent();
            intent.setAction("com.tpv.xmic.SOURCECHANGE");
            intent.putExtra("source", "E_INPUT_SOURCE_STORAGE");
            intent.putExtra("name", "lebo.apk");
            intent.putExtra("isgotolauncher", "true");
            ComponentTrigger.sendBroadcast(mContext, intent);
            return true;
        }
        return false;
    }

    /**
     * Cancels the custom-launch fallback start, so it does not open a second page.
     */
    public void removeWaitHisenseCrateMsg() {
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_WAITING_ACTIVITY_CREATED_BY_HISENSE);
        }

    }

}
