/*
 * Coordinates two separate cast authorisations for each playback request and lets playback start
 * only when both approve. Callers pass a request to cibnControlCast or hpplayControlCast, which
 * record it as the current request and hand built parameters to a ControlEntrance. Results come
 * back through the AuthCallback methods, and setControlCallback registers this object as their
 * receiver. Each result stores a per-request allow flag in one of two maps and calls startCast,
 * which acts only once both maps hold a flag for the current request's key. App-level results also
 * decide whether the server task is started or stopped.
 */
package com.hpplay.sdk.sink.control;

import android.content.Intent;
import android.text.TextUtils;

import com.hpplay.sdk.sink.api.IMirrorStopReasonListener;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.control.bean.CIBNAppAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.CIBNCastAuthResultBean;
import com.hpplay.sdk.sink.control.bean.HpplayCastAuthResultBean;
import com.hpplay.sdk.sink.control.bean.ParamBean;
import com.hpplay.sdk.sink.control.bean.ServerAuthResultBean;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Lazily created singleton that also receives authorisation results as the AuthCallback passed to
 * ControlEntrance in setControlCallback.
 */
public class ControlManager implements AuthCallback {
    private static final String TAG = "ControlManager";
    /**
     * Cleared by resetInstance, so the next getInstance builds a fresh manager with empty maps and
     * a new ControlEntrance.
     */
    private static ControlManager instance;
    //Whether the control server allows the server to start
    private boolean canStartServer = true;
    //Play parameter information
    private OutParameters mCurrentPlayInfo;
    /**
     * Latest CIBN result, kept so startCast can read its msg as a rejection reason;
     * cibnControlCast nulls it so an older request's message is not reused.
     */
    private CIBNCastAuthResultBean mCIBNCastAuthResultBean;
    /**
     * Latest Hpplay result, read by startCast for the loop count and the rejection reason;
     * hpplayControlCast nulls it for each new request.
     */
    private HpplayCastAuthResultBean mHpplayCastAuthResultBean;
    //Keyed by request id
    private Map<String, Boolean> mCIBNCastConAllowMap = new HashMap<>();
    /**
     * Same pending-versus-decided rule as the CIBN map, filled by onHpplayCastAuthCallback.
     */
    private Map<String, Boolean> mHpplayCastConAllowMap = new HashMap<>();
    //Entry point of the control server
    private ControlEntrance controlProxy;

    private ControlManager() {
        controlProxy = new ControlEntrance();
    }

    public static synchronized ControlManager getInstance() {
        if (instance == null) {
            instance = new ControlManager();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Set the callback of the control server
     */
    public void setControlCallback() {
        if (controlProxy == null) {
            SinkLog.w(TAG, "setControlCallback,value is invalid");
            return;
        }
        controlProxy.setControlCallback(this);
    }

    public void setHpplayControlSwitch(boolean controlSwitch) {
        if (controlProxy == null) {
            SinkLog.w(TAG, "setHpplayControlSwitch,value is invalid");
            return;
        }
        controlProxy.setControlEnabled(controlSwitch);
    }

    public void handleCIBNAppAuth(CIBNAppAuthRequestBean authRequestBean) {
        if (controlProxy == null) {
            SinkLog.w(TAG, "handleCIBNAppAuth,value is invalid");
            return;
        }
        controlProxy.handleCibnAuth(authRequestBean);
    }

    /**
     * Starts the CIBN content check for a request; the result arrives later through
     * onCIBNCastAuthCallback.
     */
    public void cibnControlCast(OutParameters outParameters) {
        SinkLog.i(TAG, "CIBNControlCast");
        if (outParameters == null || controlProxy == null) {
            SinkLog.w(TAG, "CIBNControlCast,value is invalid");
            return;
        }
        mCIBNCastAuthResultBean = null;
        setCurrentPlayInfo(outParameters);
        controlProxy.controlCibnCast(outParameters, buildCibnParam(outParameters));
    }

    /**
     * Missing player info for the urlID yields empty media codes rather than nulls, and the source
     * app id is derived from the sender's uid.
     */
    private ParamBean buildCibnParam(OutParameters outParameters) {
        ParamBean paramBean = new ParamBean();
        PlayerInfoBean realPlayerInfo = PassParser.getInstance().getPlayerInfo(outParameters.urlID);
        paramBean.mediaCode = realPlayerInfo == null ? "" : realPlayerInfo.mediaCode;
        paramBean.mediaScode = realPlayerInfo == null ? "" : realPlayerInfo.mediaScode;
        paramBean.mediaCpcode = realPlayerInfo == null ? "" : realPlayerInfo.mediaCpcode;
        paramBean.sappid = BuUtils.getSourceAppId(outParameters.sourceUid);
        return paramBean;
    }

    /**
     * loop is forwarded to the control entrance unchanged; the loop actually used for playback
     * comes from the auth result in startCast.
     */
    public void hpplayControlCast(OutParameters outParameters, int loop) {
        SinkLog.i(TAG, "hpplayControlCast");
        if (outParameters == null || controlProxy == null) {
            SinkLog.w(TAG, "hpplayControlCast,value is invalid");
            return;
        }
        mHpplayCastAuthResultBean = null;
        setCurrentPlayInfo(outParameters);
        controlProxy.controlSdkCast(outParameters, buildHpplayParam(outParameters), loop);
    }

    /**
     * Fields with no data stay at the ParamBean defaults, such as mediaAssets when no media JSON
     * exists or encoding throws, or are set to empty strings, such as the four source identifiers.
     */
    private ParamBean buildHpplayParam(OutParameters outParameters) {
        ParamBean paramBean = new ParamBean();
        //media assets to json str
        if (!TextUtils.isEmpty(outParameters.urlID)) {
            String mediaJson = PassParser.getInstance().getMediaJson(outParameters.urlID);
            if (!TextUtils.isEmpty(mediaJson)) {
                try {
                    // The JSON is URL-encoded as UTF-8, so a value such as {"a":1} is sent as
                    // %7B%22a%22%3A1%7D.
                    paramBean.mediaAssets = URLEncoder.encode(mediaJson, "utf-8");
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        String sourceOaid = "";
        String sourceImei = "";
        String sourceMac = "";
        String sourceIdfa = "";
        // Device lookup runs only when the session map has entries; with an empty or null map all
        // four identifiers stay empty even if the public cast client knows the user.
        if (Session.getInstance().mSourceDeviceInfoMap != null && Session.getInstance().mSourceDeviceInfoMap.size() > 0) {
            LelinkDeviceBean lelinkDeviceBean = null;
            NetCastUserBean netCastUserBean = null;
            if (!TextUtils.isEmpty(outParameters.sourceUid)) {
                // A LAN device entry keyed by sourceUid wins; only when none exists is the public
                // cast client asked for a user with that uid.
                lelinkDeviceBean = Session.getInstance().mSourceDeviceInfoMap.get(outParameters.sourceUid);
            }
            if (lelinkDeviceBean != null) {
                sourceMac = lelinkDeviceBean.mac;
                sourceOaid = lelinkDeviceBean.s_oaid;
                // Both the IMEI and IDFA slots receive the same id: uuid for a LAN device, sdid
                // for a public cast user.
                sourceImei = lelinkDeviceBean.uuid;
                sourceIdfa = lelinkDeviceBean.uuid;
            } else {
                netCastUserBean = PublicCastClient.getInstance().getUserBeanByUid(outParameters.sourceUid);
                if (netCastUserBean != null) {
                    sourceMac = netCastUserBean.mac;
                    sourceOaid = netCastUserBean.s_oaid;
                    sourceImei = netCastUserBean.sdid;
                    sourceIdfa = netCastUserBean.sdid;
                }
            }
        }
        paramBean.sourceMac = sourceMac;
        paramBean.sourceImei = sourceImei;
        paramBean.sourceOaid = sourceOaid;
        paramBean.sourceIdfa = sourceIdfa;
        paramBean.hpplayUrl = CloudAPI.sCastMgrUrl;
        return paramBean;
    }

    /**
     * A request with the same key, compared ignoring case, keeps the stored object, so the two
     * control calls for one request leave the first OutParameters in place. A request with an
     * empty key always replaces it.
     */
    private void setCurrentPlayInfo(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.w(TAG, "setCurrentPlayInfo,value invalid");
            return;
        }
        if (!TextUtils.isEmpty(playInfo.getKey()) && mCurrentPlayInfo != null && playInfo.getKey().equalsIgnoreCase(mCurrentPlayInfo.getKey())) {
            SinkLog.w(TAG, "setCurrentPlayInfo, the same requestId");
            return;
        }
        mCurrentPlayInfo = playInfo;
    }

    /**
     * Called after every result, so whichever of the two results arrives second makes the
     * decision. For example, CIBN true for key K returns at the Hpplay check; when Hpplay true for
     * K arrives, both flags are present and playback starts.
     */
    private void startCast() {
        if (mCurrentPlayInfo == null) {
            SinkLog.w(TAG, "startCast,mCurrentPlayInfo is invalid");
            return;
        }
        if (mCIBNCastConAllowMap.get(mCurrentPlayInfo.getKey()) == null) {
            return;
        }
        if (mHpplayCastConAllowMap.get(mCurrentPlayInfo.getKey()) == null) {
            return;
        }
        // Unboxing is safe here because both lookups were checked for null just above.
        boolean isCibnAllowCast = mCIBNCastConAllowMap.get(mCurrentPlayInfo.getKey());
        boolean isHpplayAllowCast = mHpplayCastConAllowMap.get(mCurrentPlayInfo.getKey());
        SinkLog.i(TAG, "startCast isCibnAllowCast " + isCibnAllowCast + " ,isHpplayAllowCast " + isHpplayAllowCast);
        if (isCibnAllowCast && isHpplayAllowCast) {
            //Only start playing here when the request is handled inside
            if (mCurrentPlayInfo.handleInside) {
                PlayController playController = UILife.getInstance().getPlayController();
                if (playController != null) {
                    // A missing result, missing data or a non-positive loop all fall back to 0; a
                    // loop of 3 in the result is passed as 3.
                    int loop = 0;
                    if (mHpplayCastAuthResultBean != null
                            && mHpplayCastAuthResultBean.data != null
                            && mHpplayCastAuthResultBean.data.loop > 0) {
                        loop = mHpplayCastAuthResultBean.data.loop;
                    }
                    SinkLog.i(TAG, "PlayController,start cast");
                    playController.startByCastControl(mCurrentPlayInfo, loop);
                }
                // Both the video controller and the audio wrapper are told to start, each only if
                // present.
                AudioPlayerWrapper audioPlayer = AudioPlayerWrapper.getInstance();
                if (audioPlayer != null) {
                    SinkLog.i(TAG, "AudioPlayerWrapper,start cast");
                    audioPlayer.startByCastControl(mCurrentPlayInfo);
                }
            }
        } else {
            // A CIBN denial takes priority for the message: the Hpplay reason is used only when
            // CIBN allowed. A null reason is replaced by a default string in showCastReject.
            String rejectReason = null;
            if (!isCibnAllowCast) {
                if (mCIBNCastAuthResultBean != null && !TextUtils.isEmpty(mCIBNCastAuthResultBean.msg)) {
                    rejectReason = mCIBNCastAuthResultBean.msg;
                }
            } else {
                if (mHpplayCastAuthResultBean != null && mHpplayCastAuthResultBean.data != null && !TextUtils.isEmpty(mHpplayCastAuthResultBean.data.reason)) {
                    rejectReason = mHpplayCastAuthResultBean.data.reason;
                }
            }
            showCastReject(rejectReason);
        }
    }

    /**
     * Stops the current request with stop reason 126, finishes the UI, then reports the reason.
     * For a cloud mirror with a registered listener the reason goes to that listener; otherwise a
     * TipActivity of type 4 is launched in a new task because the application context is used.
     */
    public void showCastReject(String reason) {
        if (mCurrentPlayInfo == null) {
            SinkLog.w(TAG, "showCastReject,mCurrentPlayInfo is invalid");
            return;
        }
        if (TextUtils.isEmpty(reason)) {
            reason = Resource.getString("cibn_content_auth_failed");
        }
        StatusDispatcher.getInstance().setStopReason(mCurrentPlayInfo.sessionID, 126);
        BridgeContext.getInstance().bridge.stop(mCurrentPlayInfo.getKey(), true);
        UILife.getInstance().finish(1);
        IMirrorStopReasonListener mirrorStopReasonListener = Session.getInstance().mMirrorStopReasonListener;
        if (mirrorStopReasonListener != null && BuUtils.isCloudMirror(mCurrentPlayInfo)) {
            mirrorStopReasonListener.onMirrorStopReason(1, reason);
        } else {
            Intent intent = new Intent(Utils.getApplication(), TipActivity.class);
            intent.putExtra("type", 4);
            intent.putExtra("reason", reason);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentTrigger.startActivity(Utils.getApplication(), intent);
        }
    }

    /**
     * Same stop sequence as showCastReject but with stop reason 127, and it always opens
     * TipActivity type 8 with the given url.
     */
    public void showRecognition(String url) {
        if (mCurrentPlayInfo == null) {
            SinkLog.w(TAG, "showRecognition,mCurrentPlayInfo is invalid");
            return;
        }
        StatusDispatcher.getInstance().setStopReason(mCurrentPlayInfo.sessionID, 127);
        BridgeContext.getInstance().bridge.stop(mCurrentPlayInfo.getKey(), true);
        UILife.getInstance().finish(1);
        Intent intent = new Intent(Utils.getApplication(), TipActivity.class);
        intent.putExtra("type", 8);
        intent.putExtra("url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentTrigger.startActivity(Utils.getApplication(), intent);
    }

    /**
     * A null request counts as allowed, while a request whose two results have not both arrived
     * counts as not allowed.
     */
    public boolean isAllowCast(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.w(TAG, "isAllowCast,playInfo is invalid");
            return true;
        }
        if (mCIBNCastConAllowMap.get(playInfo.getKey()) == null) {
            return false;
        }
        if (mHpplayCastConAllowMap.get(playInfo.getKey()) == null) {
            return false;
        }
        return mCIBNCastConAllowMap.get(playInfo.getKey()) && mHpplayCastConAllowMap.get(playInfo.getKey());
    }

    @Override
    public void onAppAuthCallback(ServerAuthResultBean resultBean) {
        if (resultBean == null) {
            SinkLog.w(TAG, "onAppAuthCallback,value is invalid");
            return;
        }
        canStartServer = resultBean.canStartServer;
        if (canStartServer) {
            SinkLog.i(TAG, "control server can start server");
            if (!ServerTaskManager.getInstance().isServerStarted()) {
                ServerTaskManager.getInstance().startServer();
            }
        } else {
            SinkLog.i(TAG, "control server can not start");
            ServerTaskManager.getInstance().onError(0, 204, -2007);
            ServerTaskManager.getInstance().stopServer();
            Intent intent = new Intent(Utils.getApplication(), TipActivity.class);
            intent.putExtra("type", 4);
            String reason = Resource.getString("cibn_app_auth_failed");
            if (resultBean != null && !TextUtils.isEmpty(resultBean.msg)) {
                reason = resultBean.msg;
            }
            intent.putExtra("reason", reason);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentTrigger.startActivity(Utils.getApplication(), intent);
        }
    }

    @Override
    public void onHpplayCastAuthCallback(HpplayCastAuthResultBean resultBean) {
        if (resultBean == null) {
            SinkLog.w(TAG, "onHpplayCastAuthCallback,value is invalid");
            return;
        }
        // The flag is stored before any branching, so isAllowCast sees the denial even on the
        // ecode path that skips startCast.
        mHpplayCastAuthResultBean = resultBean;
        SinkLog.i(TAG, "callbackHpplayContent,requestId=" + mHpplayCastAuthResultBean.requestId + " isAllowCast:" + mHpplayCastAuthResultBean.isAllowCast);
        mHpplayCastConAllowMap.put(mHpplayCastAuthResultBean.requestId, mHpplayCastAuthResultBean.isAllowCast);
        // A denial with ecode 10000 or above bypasses startCast. The mirror-secure stop is sent,
        // then ecode 10003 with a faceUrl shows recognition and 10004 with content shows a
        // rejection. Other codes, or those two without their text, only send the stop.
        if (!resultBean.isAllowCast
                && resultBean.data != null
                && resultBean.data.ecode >= 10000) {
            SinkLog.i(TAG, "callbackHpplayContent, mirror secure show");
            //镜像加密通知接口
            try {
                if (!TextUtils.isEmpty(mCurrentPlayInfo.sourceUid)) {
                    String sourceUid = mCurrentPlayInfo.sourceUid;
                    SinkLog.i(TAG, "sendMirrorSecureStop,sourceUid:" + sourceUid);
                    PublicCastClient.getInstance().sendMirrorSecureStop(sourceUid, mCurrentPlayInfo.getKey(), mCurrentPlayInfo.urlID, resultBean.mirrorSecureMsg);
                } else {
                    PublicCastClient.getInstance().sendMirrorSecureStop("", mCurrentPlayInfo.getKey(), mCurrentPlayInfo.urlID, resultBean.mirrorSecureMsg);
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            if (resultBean.data.ecode == 10003) {
                if (!TextUtils.isEmpty(resultBean.data.faceUrl)) {
                    showRecognition(resultBean.data.faceUrl);
                }
            } else if (resultBean.data.ecode == 10004) {
                if (!TextUtils.isEmpty(resultBean.data.content)) {
                    showCastReject(resultBean.data.content);
                }
            }
        } else {
            startCast();
        }
    }

    @Override
    public void onCIBNCastAuthCallback(CIBNCastAuthResultBean resultBean) {
        if (resultBean == null) {
            SinkLog.w(TAG, "onCIBNCastAuthCallback,value is invalid");
            return;
        }
        // Unlike the Hpplay callback, every CIBN result goes straight to startCast with no
        // code-based branch.
        mCIBNCastAuthResultBean = resultBean;
        SinkLog.i(TAG, "callbackCIBNContent,requestId=" + mCIBNCastAuthResultBean.requestId + " isAllowCast:" + mCIBNCastAuthResultBean.isAllowCast);
        mCIBNCastConAllowMap.put(mCIBNCastAuthResultBean.requestId, mCIBNCastAuthResultBean.isAllowCast);
        startCast();
    }

    /**
     * @return server state
     */
    public boolean getCanStartServer() {
        return canStartServer;
    }

    /**
     * Stops the pending control work and forgets all flags and the current request. canStartServer
     * and the two stored result beans are left as they are, and an absent controlProxy skips all
     * of it.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        if (controlProxy == null) {
            SinkLog.w(TAG, "release,value is invalid");
            return;
        }
        controlProxy.cancelControl();
        if (mHpplayCastConAllowMap != null) {
            mHpplayCastConAllowMap.clear();
        }
        if (mCIBNCastConAllowMap != null) {
            mCIBNCastConAllowMap.clear();
        }
        mCurrentPlayInfo = null;
    }

}
