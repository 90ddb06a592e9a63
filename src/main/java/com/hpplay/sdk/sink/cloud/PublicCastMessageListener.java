/*
 * Receives IM messages from the IM SDK and routes each one by its action code to the owning
 * PublicCastClient, to singleton managers (auth, control, session, log upload) or to callbacks the
 * app registered. Most branches first parse the JSON payload into a bean and skip the work when
 * the result is null, while some hand the raw string straight to a client method that does its own
 * parsing. The listener keeps no state beyond the client reference, so shared data such as the
 * known-user map and the listener fields live in the client. Every branch runs on the calling
 * thread except mirror start, which goes through AsyncManager.
 */
package com.hpplay.sdk.sink.cloud;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.imsdk.OnReceiveMessageListener;
import com.hpplay.logwriter.LogWriter;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.IMMsgBean;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.auth.EnterpriseAuthManager;
import com.hpplay.sdk.sink.auth.VipAuthManager;
import com.hpplay.sdk.sink.auth2.NetVipAuthBean;
import com.hpplay.sdk.sink.auth2.VipCompanyRightBean;
import com.hpplay.sdk.sink.bean.cloud.IMUploadLogBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastCommandBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastControlBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUrlBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.bean.cloud.NetPassBean;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.feature.IBusinessCallback;
import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.CreateUtils;

import org.json.JSONObject;

/**
 * Dispatches IM messages by action code. Unknown codes in the range 50331903..83886079 are
 * forwarded to the app message callback.
 */
class PublicCastMessageListener implements OnReceiveMessageListener {
    /**
     * Owning client: the listener reads its publicCastListener and uidToUser fields and calls its
     * handle and parse methods.
     */
    final PublicCastClient client;

    PublicCastMessageListener(PublicCastClient client) {
        this.client = client;
    }

    public void onMsg(long action, String message) {
        // Only the payload length is logged, not its body, so a 120-character payload logs
        // "msg:120" and a null payload logs "msg:0".
        SinkLog.i("IM_PublicCastClient", "onMsg action: " + Long.toHexString(action)
                + " msg:" + (message != null ? message.length() : 0));
        // Action is narrowed to int for the switch. The default branch compares the full long
        // value instead.
        switch ((int) action) {
            case 33555199:
                SinkLog.i("IM_PublicCastClient", "onMsg mirror");
                // Mirror start runs off this thread because it loads and initialises the Youme
                // plugin.
                AsyncManager.getInstance().exeRunnable(new MirrorStartTask(this, message), null);
                break;
            case 33555711:
                SinkLog.i("IM_PublicCastClient", "onMsg play control");
                // The parsed bean is not null-checked in this branch, so onReceiveCommend can be
                // called with null when fromJson returns null.
                NetCastCommandBean commandBean = JsonMapper.fromJson(message, NetCastCommandBean.class);
                if (client.publicCastListener != null) {
                    client.publicCastListener.onReceiveCommend(commandBean);
                }
                break;
            case 33559551:
                // The business callback gets event type 1 with the raw payload; when none is
                // registered the message is only logged and dropped.
                IBusinessCallback callback = SessionManager.getInstance().businessCallback;
                if (callback != null) {
                    callback.onActionEvent(1, message);
                } else {
                    SinkLog.i("IM_PublicCastClient", "onMsg businessCallback is null");
                }
                break;
            case 33559807:
                SinkLog.i("IM_PublicCastClient", "onMsg,hpplay control,stop play");
                NetCastControlBean controlBean = JsonMapper.fromJson(message, NetCastControlBean.class);
                // Play stops only when the payload parses and allowcast is 0; any other value,
                // such as 1, leaves playback running.
                if (controlBean != null && controlBean.allowcast == 0) {
                    ControlManager.getInstance().stopPlay(controlBean.reason);
                }
                break;
            case 33564159:
                SinkLog.i("IM_PublicCastClient", "onMsg,stop play");
                // The raw payload is passed on, and the client does the parsing.
                client.handleStopPlay(message);
                break;
            case 33568511:
                SinkLog.i("IM_PublicCastClient", "onMsg device rights update");
                // The payload is not read; the update only re-runs automatic VIP authorization.
                VipAuthManager.getInstance().autoAuth();
                break;
            case 33568767:
                SinkLog.i("IM_PublicCastClient", "onMsg push list");
                // With the playlist feature off, push lists are dropped without any further
                // handling.
                if (Feature.isPlayListEnable()) {
                    client.handlePushList(message);
                }
                break;
            case 33569023:
                // Looks up the user by "suid" in the known-user map. Unknown users are ignored,
                // and parse failures are only logged.
                SinkLog.i("IM_PublicCastClient", "onMsg disconnect");
                try {
                    // A null or malformed payload makes JSONObject throw, which the catch below
                    // turns into a warning log.
                    JSONObject newJson = new JSONObject(message);
                    String newUid = newJson.optString("suid");
                    NetCastUserBean newUser = client.uidToUser.get(newUid);
                    if (newUser != null) {
                        ClientInfo clientInfo = CreateUtils.createClientInfo(newUser);
                        // State 0 is reported for a disconnect, with ClientInfo built from the
                        // user bean stored when that user became known.
                        ServerTaskManager.getInstance().onClientStateChanged(0, clientInfo);
                    }
                } catch (Exception e) {
                    SinkLog.w("IM_PublicCastClient", "onMsg disconnect error:" + e);
                }
                break;
            case 33555967:
                SinkLog.i("IM_PublicCastClient", "performance cloud msg connect");
                // Connect handling, including any parsing, is left entirely to the client.
                client.handleConnect(message);
                break;
            // These two actions are received deliberately and ignored.
            case 33560063:
            case 33561087:
                break;
            case 33556223:
                // The payload is not read; this action only triggers a fresh auth request.
                AuthManager.getInstance().requestAuth();
                break;
            case 33560575:
                NetPassBean passBean = JsonMapper.fromJson(message, NetPassBean.class);
                // Only the bean's pc field is forwarded; a payload that yields a null bean is
                // dropped silently.
                if (passBean != null) {
                    client.handlePassMessage(passBean.pc);
                }
                break;
            case 33567231:
                SinkLog.i("IM_PublicCastClient", "onMsg company rights");
                VipCompanyRightBean companyRightBean = VipCompanyRightBean.fromJson(message);
                // The enterprise id is saved only when present, but autoAuth below runs in every
                // case, even when parsing returned null.
                if (companyRightBean != null && !TextUtils.isEmpty(companyRightBean.enterpriseId)) {
                    EnterpriseAuthManager.getInstance().saveNewCompanyAccount(companyRightBean.enterpriseId);
                }
                VipAuthManager.getInstance().autoAuth();
                break;
            case 33554943:
                SinkLog.i("IM_PublicCastClient", "onMsg push");
                // Parsing is delegated to the client, and a null result means the push is dropped
                // without a log.
                NetCastUrlBean urlBean = client.parseUrlMessage(message);
                if (urlBean != null) {
                    client.handleUrl(urlBean);
                }
                break;
            case 33560831:
                NetVipAuthBean vipAuthBean = NetVipAuthBean.fromJson(message);
                if (vipAuthBean != null) {
                    // A message whose uuid differs from the local one is ignored. An empty uuid is
                    // accepted, and status 3 then logs out.
                    if (!TextUtils.isEmpty(vipAuthBean.uuid) && VipAuthManager.getInstance()
                            != null && !vipAuthBean.uuid.equalsIgnoreCase(VipAuthManager.getInstance().getUuid())) {
                        SinkLog.i("IM_PublicCastClient", "onMsg ACTION_VIP_AUTH, uuid is invalid");
                    } else {
                        // Status values other than 3 are accepted without any action. For example,
                        // status 3 with a matching or empty uuid logs out and then reports VIP
                        // status 1.
                        if (vipAuthBean.status == 3) {
                            SinkLog.i("IM_PublicCastClient", "onMsg ACTION_VIP_AUTH, logout kick");
                            VipAuthManager.getInstance().logout();
                            VipAuthManager.getInstance().callBackVipStatus(1);
                        }
                    }
                } else {
                    SinkLog.i("IM_PublicCastClient", "onMsg netVipAuth parse error");
                }
                break;
            case 33566975:
                SinkLog.i("IM_PublicCastClient", "onMsg upload log");
                IMUploadLogBean upLogBean = JsonMapper.fromJson(message, IMUploadLogBean.class);
                // Only acted on while log collection is running and the message has an error id.
                if (upLogBean != null && !TextUtils.isEmpty(upLogBean.eid) && LogWriter.getInstance().isStartCollectLog()) {
                    // Fields map as et to errorCode and eid to errorId, with isDrive set to true.
                    // The same bean is then sent over the pass channel and also processed locally
                    // by BPIFileUtil.
                    UploadLogBean upBean = new UploadLogBean();
                    upBean.errorCode = upLogBean.et;
                    upBean.errorId = upLogBean.eid;
                    upBean.isDrive = true;
                    PassParser.getInstance().sendUploadLogMessages(upBean);
                    BPIFileUtil.processUploadLogMsg(upBean);
                }
                break;
            default:
                // The bounds are inclusive and compared on the full long, so action 50331903 is
                // forwarded and 83886080 is not. Any unmatched action outside the range gets no
                // handling beyond the entry log.
                if (action >= 50331903L && action <= 83886079L) {
                    SinkLog.i("IM_PublicCastClient", "onMsg IM app msg");
                    if (SessionManager.getInstance().mmMsgCallback != null) {
                        // opt keeps the full long action, not the int value used by the switch.
                        IMMsgBean imMsgBean = new IMMsgBean();
                        imMsgBean.opt = action;
                        imMsgBean.message = message;
                        SessionManager.getInstance().mmMsgCallback.onMsgReceived(imMsgBean);
                    }
                }
        }

    }
}
