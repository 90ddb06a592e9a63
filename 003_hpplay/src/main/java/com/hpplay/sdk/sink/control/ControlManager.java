/*
 * Decides whether each cast request may play by waiting for two separate authorization results,
 * one CIBN and one hpplay, and starting playback only when both allow the same request key. A
 * caller starts a check with cibnControlCast or hpplayControlCast, which record the request as
 * current and pass built parameters to a ControlEntrance. Results return through the
 * ControlCallback methods, which store each answer per request key and then run startCast. A
 * refusal stops the protocol session, tears down the UI and reports the reason through the mirror
 * stop listener or a tip screen. An app-level result also decides whether the server may run.
 */
package com.hpplay.sdk.sink.control;

import android.content.Intent;
import android.text.TextUtils;

import com.hpplay.sdk.sink.api.IMirrorStopReasonListener;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.CloudApiConfig;
import com.hpplay.sdk.sink.control.bean.CIBNAppAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.CIBNCastAuthResultBean;
import com.hpplay.sdk.sink.control.bean.HpplayCastAuthResultBean;
import com.hpplay.sdk.sink.control.bean.ParamBean;
import com.hpplay.sdk.sink.control.bean.ServerAuthResultBean;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.ActivityLauncher;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ControlManager implements ControlCallback {
    private static final String TAG = "ControlManager";

    /**
     * Created lazily in getInstance under the class lock and dropped by resetInstance.
     */
    private static ControlManager instance;
    /**
     * Set only in the constructor, so it is non-null for the life of an instance; the null checks
     * in the public methods just log and return.
     */
    private ControlEntrance controlCallback;

    /**
     * Maps a request key to the CIBN answer; a missing key means CIBN has not answered for that
     * request yet, which startCast treats as "keep waiting".
     */
    private Map<String, Boolean> cibnAllowMap = new HashMap<>();
    /**
     * Same as cibnAllowMap for the hpplay answer; entries in both maps are removed only by
     * release, so answers for earlier requests stay until then.
     */
    private Map<String, Boolean> hpplayAllowMap = new HashMap<>();
    /**
     * Defaults to true, so getCanStartServer reports true until onAppAuthCallback says otherwise.
     */
    private boolean canStartServer = true;

    private OutParameters currentPlayInfo;  //记录最新的进行投屏的关键信息
    /**
     * Latest CIBN result bean, used by startCast for the rejection message; it is not keyed by
     * request, so cibnControlCast clears it before each new check.
     */
    private CIBNCastAuthResultBean cibnAuthResult;
    /**
     * Latest hpplay result bean, read by startCast for the rejection reason and the loop count;
     * cleared by hpplayControlCast for the same reason.
     */
    private HpplayCastAuthResultBean hpplayAuthResult;

    private ControlManager() {
        controlCallback = new ControlEntrance();
    }

    public synchronized static ControlManager getInstance() {
        if (instance == null) {
            instance = new ControlManager();
        }
        return instance;
    }

    /**
     * Hands this manager to the entrance as its ControlCallback so that the entrance can deliver
     * auth results back to the callback methods below.
     */
    public void setControlCallback() {
        if (controlCallback == null) {
            SinkLog.w(TAG, "setControlCallback,value is invalid");
            return;
        }
        controlCallback.setControlCallback(this);
    }

    public void setHpplayControlSwitch(boolean hpplayControlSwitch) {
        if (controlCallback == null) {
            SinkLog.w(TAG, "setHpplayControlSwitch,value is invalid");
            return;
        }
        controlCallback.setHpplayControlSwitch(hpplayControlSwitch);
    }

    public void handleCIBNAppAuth(CIBNAppAuthRequestBean requestBean) {
        if (controlCallback == null) {
            SinkLog.w(TAG, "handleCIBNAppAuth,value is invalid");
            return;
        }
        controlCallback.handleCIBNAppAuth(requestBean);
    }

    /**
     * Clearing the previous CIBN result before the check stops startCast from showing an older
     * request's message if this request is refused.
     */
    public void cibnControlCast(OutParameters playInfo) {
        SinkLog.i(TAG, "CIBNControlCast");
        if (playInfo == null || controlCallback == null) {
            SinkLog.w(TAG, "CIBNControlCast,value is invalid");
            return;
        }
        cibnAuthResult = null;
        setCurrentPlayInfo(playInfo);
        controlCallback.cibnControlCast(playInfo, buildCibnParamBean(playInfo));
    }

    /**
     * Media codes come from the pass-message player info stored under urlID and become empty
     * strings when none is stored; sappid is derived from the source uid.
     */
    private ParamBean buildCibnParamBean(OutParameters playInfo) {
        ParamBean paramBean = new ParamBean();
        PlayerInfoBean playerInfoBean = PassMessageParser.getInstance().getPlayerInfoBean(playInfo.urlID);
        paramBean.mediaCode = playerInfoBean == null ? "" : playerInfoBean.mediaCode;
        paramBean.mediaScode = playerInfoBean == null ? "" : playerInfoBean.mediaScode;
        paramBean.mediaCpcode = playerInfoBean == null ? "" : playerInfoBean.mediaCpcode;
        paramBean.sappid = SinkUtils.getAppId(playInfo.sourceUid);
        return paramBean;
    }

    public void hpplayControlCast(OutParameters playInfo, int controlMode) {
        SinkLog.i(TAG, "hpplayControlCast");
        if (playInfo == null || controlCallback == null) {
            SinkLog.w(TAG, "hpplayControlCast,value is invalid");
            return;
        }
        hpplayAuthResult = null;
        setCurrentPlayInfo(playInfo);
        controlCallback.hpplayControlCast(playInfo, buildHpplayParamBean(playInfo), controlMode);
    }

    /**
     * Builds the hpplay request parameters: URL-encoded media JSON plus source device identifiers
     * and the cast-management URL.
     */
    private ParamBean buildHpplayParamBean(OutParameters parameters) {
        ParamBean paramBean = new ParamBean();
        if (!TextUtils.isEmpty(parameters.urlID)) {
            String mediaContent = PassMessageParser.getInstance().getMediaJson(parameters.urlID);
            if (!TextUtils.isEmpty(mediaContent)) {
                try {
                    // If encoding throws, mediaAssets keeps its default and the request goes out
                    // without media assets.
                    paramBean.mediaAssets = URLEncoder.encode(mediaContent, "utf-8");
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        String sourceMac = "";
        String sourceOaid = "";
        String sourceIMEI = "";
        String sourceIType = "";
        // Device identifiers are looked up only when the session device map has entries; with an
        // empty or null map, all four stay empty and the public cast client is not asked.
        if (Session.getInstance().mSourceDeviceInfoMap != null && Session.getInstance().mSourceDeviceInfoMap.size() > 0) {
            LelinkDeviceBean lelinkDeviceBean = null;
            NetCastUserBean netCastUserBean = null;
            if (!TextUtils.isEmpty(parameters.sourceUid)) {
                //通过UID获取当前设备
                lelinkDeviceBean = Session.getInstance().mSourceDeviceInfoMap.get(parameters.sourceUid);
            }
            if (lelinkDeviceBean != null) {
                sourceMac = lelinkDeviceBean.mac;
                sourceOaid = lelinkDeviceBean.s_oaid;
                sourceIMEI = lelinkDeviceBean.uuid;
                sourceIType = lelinkDeviceBean.uuid;
            } else {
                // Reached both when the uid is unknown to the session map and when sourceUid is
                // empty, in which case the lookup is made with that empty uid.
                netCastUserBean = PublicCastClient.getInstance().getUserByUid(parameters.sourceUid);
                if (netCastUserBean != null) {
                    sourceMac = netCastUserBean.mac;
                    sourceOaid = netCastUserBean.s_oaid;
                    sourceIMEI = netCastUserBean.sdid;
                    sourceIType = netCastUserBean.sdid;
                } else {
                    sourceIType = "";
                }
            }
        }
        // The same identifier (uuid or sdid) fills both sourceImei and sourceIdfa.
        paramBean.sourceMac = sourceMac;
        paramBean.sourceOaid = sourceOaid;
        paramBean.sourceImei = sourceIMEI;
        paramBean.sourceIdfa = sourceIType;
        paramBean.hpplayUrl = CloudApiConfig.castMgrUrl;
        return paramBean;
    }

    /**
     * Keys are compared case-insensitively; a call for a request that is already current keeps the
     * first object, so the CIBN and hpplay checks of one request share one instance. An empty key
     * always replaces the current request.
     */
    private void setCurrentPlayInfo(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.w(TAG, "setCurrentPlayInfo,value invalid");
            return;
        }
        if (!TextUtils.isEmpty(playInfo.getKey()) && currentPlayInfo != null && playInfo.getKey().equalsIgnoreCase(currentPlayInfo.getKey())) {
            SinkLog.w(TAG, "setCurrentPlayInfo, the same requestId");
        } else {
            currentPlayInfo = playInfo;
        }
    }

    /**
     * Runs after every auth answer and acts only once both maps hold an answer for the current
     * key. Example: CIBN true arrives first, hpplay is still missing, so it returns; when hpplay
     * true arrives, both are present and playback starts.
     */
    private void startCast() {
        if (currentPlayInfo == null) {
            SinkLog.w(TAG, "startCast,mCurrentPlayInfo is invalid");
            return;
        }
        // The null checks must come before the unboxing below, which would throw on a missing
        // entry.
        if (cibnAllowMap.get(currentPlayInfo.getKey()) == null || hpplayAllowMap.get(currentPlayInfo.getKey()) == null) {
            return;
        }
        boolean isCibnAllowCast = cibnAllowMap.get(currentPlayInfo.getKey());
        boolean isHpplayAllowCast = hpplayAllowMap.get(currentPlayInfo.getKey());
        SinkLog.i(TAG, "startCast isCibnAllowCast " + isCibnAllowCast + " ,isHpplayAllowCast " + isHpplayAllowCast);
        if (!isCibnAllowCast || !isHpplayAllowCast) {
            String reason = null;
            // When both refused, the CIBN message is used; the hpplay reason is used only when
            // CIBN allowed. A null reason falls back to a default string in showCastReject.
            if (!isCibnAllowCast) {
                if (cibnAuthResult != null && !TextUtils.isEmpty(cibnAuthResult.msg)) {
                    reason = cibnAuthResult.msg;
                }
            } else {
                if (hpplayAuthResult != null && hpplayAuthResult.data != null && !TextUtils.isEmpty(hpplayAuthResult.data.reason)) {
                    reason = hpplayAuthResult.data.reason;
                }
            }
            showCastReject(reason);
        } else {
            // Only requests marked handleInside are started here; others are left to whoever
            // handles them.
            if (currentPlayInfo.handleInside) {
                PlayController playController = UISession.getInstance().getPlayController();
                if (playController != null) {
                    int hpplayLoop = 0;
                    // The loop count is passed only when positive, otherwise 0, e.g. loop -1
                    // becomes 0.
                    if (hpplayAuthResult != null && hpplayAuthResult.data != null && hpplayAuthResult.data.loop > 0) {
                        hpplayLoop = hpplayAuthResult.data.loop;
                    }
                    SinkLog.i(TAG, "PlayController,start cast");
                    playController.startByCastControl(currentPlayInfo, hpplayLoop);
                }
                AudioPlayerWrapper audioPlayerWrapper = AudioPlayerWrapper.getInstance();
                if (audioPlayerWrapper != null) {
                    SinkLog.i(TAG, "AudioPlayerWrapper,start cast");
                    audioPlayerWrapper.startByCastControl(currentPlayInfo);
                }
            }
        }
    }

    /**
     * Tears down the current request: sets stop reason 126 for its session, stops the protocol
     * session by key and destroys the UI with type 1. The user is then told why.
     */
    public void showCastReject(String reason) {
        if (currentPlayInfo == null) {
            SinkLog.w(TAG, "showCastReject,mCurrentPlayInfo is invalid");
            return;
        }
        if (TextUtils.isEmpty(reason)) {
            reason = Resource.getString("cibn_content_auth_failed");
        }
        StatusDispatcher.getInstance().setStopReason(currentPlayInfo.sessionID, 126);
        ProtocolManager.getInstance().protocolController.stop(currentPlayInfo.getKey(), true);
        UISession.getInstance().destroyWithType(1);
        IMirrorStopReasonListener mirrorStopReasonListener = Session.getInstance().mMirrorStopReasonListener;
        // For a cloud mirror with a registered listener, the reason goes to the listener with code
        // 1 instead of opening a tip screen.
        if (mirrorStopReasonListener != null && SinkUtils.isCloudMirror(currentPlayInfo)) {
            mirrorStopReasonListener.onMirrorStopReason(1, reason);
        } else {
            Intent tipActivity = new Intent(Utils.getApplication(), TipActivity.class);
            tipActivity.putExtra("type", 4);
            tipActivity.putExtra("reason", reason);
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            tipActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityLauncher.startActivity(Utils.getApplication(), tipActivity);
        }

    }

    /**
     * Same teardown as showCastReject but with stop reason 127, and it opens tip type 8 with the
     * given url; there is no listener path here.
     */
    public void showRecognition(String url) {
        if (currentPlayInfo == null) {
            SinkLog.w(TAG, "showRecognition,mCurrentPlayInfo is invalid");
            return;
        }
        StatusDispatcher.getInstance().setStopReason(currentPlayInfo.sessionID, 127);
        ProtocolManager.getInstance().protocolController.stop(currentPlayInfo.getKey(), true);
        UISession.getInstance().destroyWithType(1);
        Intent tipActivity = new Intent(Utils.getApplication(), TipActivity.class);
        tipActivity.putExtra("type", 8);
        tipActivity.putExtra("url", url);
        tipActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivity(Utils.getApplication(), tipActivity);
    }

    /**
     * Returns true for a null playInfo. Otherwise both maps must hold true for the key: CIBN true
     * with hpplay still missing gives false.
     */
    public boolean isAllowCast(OutParameters playInfo) {
        boolean ret = true;
        if (playInfo == null) {
            SinkLog.w(TAG, "isAllowCast,playInfo is invalid");
        } else {
            boolean isCibnCast = cibnAllowMap.get(playInfo.getKey()) != null && cibnAllowMap.get(playInfo.getKey());
            boolean isHpplayCast = hpplayAllowMap.get(playInfo.getKey()) != null && hpplayAllowMap.get(playInfo.getKey());
            ret = isCibnCast && isHpplayCast;
        }
        return ret;
    }

    /**
     * Stores the server permission, then starts the server if allowed and not already running, or
     * reports error codes, stops the server and shows tip type 4 with the server message or a
     * default string.
     */
    @Override
    public void onAppAuthCallback(ServerAuthResultBean authServerResultBean) {
        if (authServerResultBean == null) {
            SinkLog.w(TAG, "onAppAuthCallback,value is invalid");
            return;
        }
        canStartServer = authServerResultBean.canStartServer;
        if (authServerResultBean.canStartServer) {
            SinkLog.i(TAG, "control server can start server");
            if (!ServerTaskManager.getInstance().isRunning()) {
                ServerTaskManager.getInstance().startServer();
            }
        } else {
            SinkLog.i(TAG, "control server can not start");
            ServerTaskManager.getInstance().onError(0, 204, -2007);
            ServerTaskManager.getInstance().stopServer();
            Intent tipActivity = new Intent(Utils.getApplication(), TipActivity.class);
            tipActivity.putExtra("type", 4);
            tipActivity.putExtra("reason", (authServerResultBean != null && !TextUtils.isEmpty(authServerResultBean.msg)) ? authServerResultBean.msg : Resource.getString("cibn_app_auth_failed"));
            tipActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityLauncher.startActivity(Utils.getApplication(), tipActivity);
        }
    }

    /**
     * Stores the hpplay result and records it under the result's own requestId, which need not
     * equal the current request's key.
     */
    @Override
    public void onHpplayCastAuthCallback(HpplayCastAuthResultBean hpplayCastAuthResultBean) {
        if (hpplayCastAuthResultBean == null) {
            SinkLog.w(TAG, "onHpplayCastAuthCallback,value is invalid");
            return;
        }
        hpplayAuthResult = hpplayCastAuthResultBean;
        SinkLog.i(TAG, "callbackHpplayContent,requestId=" + hpplayAuthResult.requestId + " isAllowCast:" + hpplayAuthResult.isAllowCast);
        hpplayAllowMap.put(hpplayAuthResult.requestId, hpplayAuthResult.isAllowCast);
        // A refusal carrying an ecode of 10000 or more takes the secure-stop path and returns
        // without startCast; refusals with a lower ecode or no data go through startCast, which
        // shows the rejection once CIBN has answered.
        if (!hpplayCastAuthResultBean.isAllowCast && hpplayCastAuthResultBean.data != null && hpplayCastAuthResultBean.data.ecode >= 10000) {
            SinkLog.i(TAG, "callbackHpplayContent, mirror secure show");
            // Any exception here, including one from reading currentPlayInfo, is logged and the
            // branch continues.
            try {
                if (!TextUtils.isEmpty(currentPlayInfo.sourceUid)) {
                    String sourceUid = currentPlayInfo.sourceUid;
                    SinkLog.i(TAG, "sendMirrorSecureStop,sourceUid:" + sourceUid);
                    PublicCastClient.getInstance().sendMirrorSecureStop(sourceUid, currentPlayInfo.getKey(), currentPlayInfo.urlID, hpplayCastAuthResultBean.mirrorSecureMsg);
                } else {
                    PublicCastClient.getInstance().sendMirrorSecureStop("", currentPlayInfo.getKey(), currentPlayInfo.urlID, hpplayCastAuthResultBean.mirrorSecureMsg);
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            // Only 10003 with a faceUrl and 10004 with content show a screen; other codes at or
            // above 10000, or empty fields, only send the secure stop.
            if (hpplayCastAuthResultBean.data.ecode == 10003) {
                if (!TextUtils.isEmpty(hpplayCastAuthResultBean.data.faceUrl)) {
                    String content = hpplayCastAuthResultBean.data.faceUrl;
                    showRecognition(content);
                }
            } else if (hpplayCastAuthResultBean.data.ecode == 10004) {
                if (!TextUtils.isEmpty(hpplayCastAuthResultBean.data.content)) {
                    String content = hpplayCastAuthResultBean.data.content;
                    showCastReject(content);
                }
            }
            return;
        }
        startCast();
    }

    /**
     * Records the CIBN answer under its requestId and re-evaluates; unlike the hpplay path, a
     * refusal has no special branch and is handled by startCast.
     */
    @Override
    public void onCIBNCastAuthCallback(CIBNCastAuthResultBean cibnCastAuthResultBean) {
        if (cibnCastAuthResultBean == null) {
            SinkLog.w(TAG, "onCIBNCastAuthCallback,value is invalid");
            return;
        }
        cibnAuthResult = cibnCastAuthResultBean;
        SinkLog.i(TAG, "callbackCIBNContent,requestId=" + cibnAuthResult.requestId + " isAllowCast:" + cibnAuthResult.isAllowCast);
        cibnAllowMap.put(cibnAuthResult.requestId, cibnAuthResult.isAllowCast);
        startCast();

    }

    /**
     * Reflects the most recent app-auth result, or true before any arrives.
     */
    public boolean getCanStartServer() {
        return canStartServer;
    }

    /**
     * Releases the entrance and clears both answer maps and the current request; the stored result
     * beans and canStartServer are kept.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        if (controlCallback == null) {
            SinkLog.w(TAG, "release,value is invalid");
            return;
        }
        controlCallback.release();
        if (hpplayAllowMap != null) {
            hpplayAllowMap.clear();
        }
        if (cibnAllowMap != null) {
            cibnAllowMap.clear();
        }
        currentPlayInfo = null;
    }

    /**
     * Drops the singleton without calling release; the next getInstance builds a new manager with
     * a new entrance.
     */
    public static void resetInstance() {
        instance = null;
    }
}
