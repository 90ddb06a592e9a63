/*
 * Dispatches each incoming IM message by its numeric action code. Mirror requests go to a
 * background MirrorMsgTask; push, connect, stop-play, pass-through and push-list messages go to
 * the PublicCastClient; auth, rights, harass-picture, upload-log and control messages go to their
 * managers. Every message is first logged by length and reported to the IM event reporter. Codes
 * in the app channel range without their own case go to the session's IM message callback, and
 * other unknown codes are ignored.
 */
package com.hpplay.sdk.sink.cloud;

import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.imsdk.OnReceiveMessageListener;
import com.hpplay.logwriter.LogWriter;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.IMMsgBean;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.auth.EnterpriseAuthManager;
import com.hpplay.sdk.sink.auth.VipAuthManager;
import com.hpplay.sdk.sink.auth.bean.CompanyRightsBean;
import com.hpplay.sdk.sink.auth.bean.EnterpriseAuthMsgBean;
import com.hpplay.sdk.sink.bean.cloud.IMUploadLogBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastCommandBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastControlBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUrlBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.bean.cloud.NetPassBean;
import com.hpplay.sdk.sink.business.controller.HarassController;
import com.hpplay.sdk.sink.business.preempt.PreemptController;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.common.datareport.ImEventReporter;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.feature.IBusinessCallback;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Utils;

import org.json.JSONObject;

class ReceiveMessageCallback implements OnReceiveMessageListener {
    final PublicCastClient client;

    ReceiveMessageCallback(PublicCastClient client) {
        this.client = client;
    }

    @Override
    public void onMsg(long action, String msg) {
        // Only the message length is logged here, not its body, and the action is printed in hex.
        SinkLog.i("IM_PublicCastClient", "onMsg action: " + Long.toHexString(action) + " msg:" + (msg != null ? msg.length() : 0));
        ImEventReporter.getInstance().reportImReceive(msg);
        // The int cast keeps the low 32 bits for the switch, while the default branch still tests
        // the original long value.
        switch ((int) action) {
            case 33555199:
                SinkLog.i("IM_PublicCastClient", "onMsg mirror:" + msg);
                // Parsing and cast setup run on the async manager instead of the IM callback
                // thread.
                AsyncManager.getInstance().exeRunnable("acMiror", new MirrorMsgTask(this, msg), null);
                break;
            case 33554943:
                SinkLog.i("IM_PublicCastClient", "onMsg push");
                // A null parse result ends handling without any reply.
                NetCastUrlBean netCastUrlBean = client.parsePushMessage(msg);
                if (netCastUrlBean != null) {
                    client.handleUrlCast(netCastUrlBean);
                }
                break;
            case 33555967:
                SinkLog.i("IM_PublicCastClient", "performance cloud msg connect");
                client.handleConnectMsg(msg);
                break;
            case 33556223:
                AuthSdkManager.getInstance().handleImAuthMsg();
                break;
            case 33559551:
                IBusinessCallback mBusinessCallback = Session.getInstance().mBusinessCallback;
                // The break inside the if skips the null-callback log line.
                if (mBusinessCallback != null) {
                    mBusinessCallback.onActionEvent(1, msg);
                    break;
                }
                SinkLog.i("IM_PublicCastClient", "onMsg businessCallback is null");
                break;
            case 33555711:
                SinkLog.i("IM_PublicCastClient", "onMsg play control");
                // fromJson may return null and st may be non-numeric; either leaves the status
                // unset, so no cast is started.
                NetCastCommandBean netCastCommandBean = JsonWrapper.fromJson(msg, NetCastCommandBean.class);
                // The listener gets the bean before the status is checked, even when the bean is
                // null.
                if (client.listener != null)
                    client.listener.onReceiveCommend(netCastCommandBean);
                int commandStatus = -1;
                try {
                    if (netCastCommandBean != null)
                        commandStatus = Integer.parseInt(netCastCommandBean.st);
                } catch (NumberFormatException e) {
                    SinkLog.w("IM_PublicCastClient", "onMsg play control, invalid status:" + e);
                }
                // Only status 3 starts a cast, with infoType 114 and the command's uri as the key;
                // other statuses reach the listener alone.
                if (commandStatus == 3) {
                    CastInfo castInfo = new CastInfo();
                    castInfo.infoType = 114;
                    castInfo.key = netCastCommandBean.uri;
                    ServerTaskManager.getInstance().onCast(1, castInfo);
                }
                break;
            case 33569023:
                SinkLog.i("IM_PublicCastClient", "onMsg disconnect");
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String suid = jsonObject.optString("suid");
                    // An unknown suid yields no disconnect notice; a non-JSON message or a missing
                    // userBeans map ends in the catch below.
                    NetCastUserBean netUserBean = client.userBeans.get(suid);
                    if (netUserBean != null) {
                        ClientInfo mClientInfo = CreateUtils.createClientInfoFromUser(netUserBean);
                        ServerTaskManager.getInstance().notifyDisconnect(0, mClientInfo);
                    }
                } catch (Exception e) {
                    SinkLog.w("IM_PublicCastClient", "onMsg disconnect error:" + e);
                }
                break;
            case 33560575:
                NetPassBean netPassBean = JsonWrapper.fromJson(msg, NetPassBean.class);
                if (netPassBean != null)
                    client.processPassMsg(netPassBean.pc);
                break;
            case 33560831:
                EnterpriseAuthMsgBean enterpriseAuthBean = EnterpriseAuthMsgBean.parse(msg);
                // A message whose uuid is set and differs from this device's VIP uuid is ignored;
                // an empty uuid skips the check and is handled.
                if (!TextUtils.isEmpty(enterpriseAuthBean.uuid) && VipAuthManager.getInstance() != null && !enterpriseAuthBean.uuid.equalsIgnoreCase(VipAuthManager.getInstance().getUuid())) {
                    SinkLog.i("IM_PublicCastClient", "onMsg ACTION_VIP_AUTH, id is invalid");
                    break;
                }
                // Status 3 logs the VIP user out and reports status 1 to the VIP callback; any
                // other status changes nothing.
                if (enterpriseAuthBean.status == 3) {
                    SinkLog.i("IM_PublicCastClient", "onMsg ACTION_VIP_AUTH, logout kick");
                    VipAuthManager.getInstance().logout();
                    VipAuthManager.getInstance().callBackVipStatus(1);
                }
                break;
            case 33566975:
                SinkLog.i("IM_PublicCastClient", "onMsg upload log");
                IMUploadLogBean imUploadLog = JsonWrapper.fromJson(msg, IMUploadLogBean.class);
                // Logs are uploaded only when the message has an error id and log collection is
                // already running; the same bean goes to uploadLogToAll and then to the BPI file
                // handler.
                if (imUploadLog != null && !TextUtils.isEmpty(imUploadLog.eid) && LogWriter.getInstance().isStartCollectLog()) {
                    UploadLogBean uploadLogBean = new UploadLogBean();
                    uploadLogBean.errorCode = imUploadLog.et;
                    uploadLogBean.errorId = imUploadLog.eid;
                    uploadLogBean.isDrive = true;
                    PassMessageParser.getInstance().uploadLogToAll(uploadLogBean);
                    BPIFileUtil.processUploadLogMsg(uploadLogBean);
                }
                break;
            case 33564159:
                SinkLog.i("IM_PublicCastClient", "onMsg,stop play");
                client.handleStopPlayMsg(msg);
                break;
            case 33575935:
                SinkLog.i("IM_PublicCastClient", "onMsg,harass pic ensure,msg: " + msg);
                // Without a harass controller the message is dropped with neither a result nor a
                // toast.
                HarassController controller = PreemptController.getInstance().getHarassController();
                if (controller == null) {
                    SinkLog.w("IM_PublicCastClient", "onMsg,harass pic ensure,value is invalid");
                    break;
                }
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String uid = jsonObject.optString("uid", "");
                    String suid = jsonObject.optString("suid", "");
                    String picId = jsonObject.optString("picId");
                    boolean picIdValid = false;
                    // The picture is confirmed only when the uid matches this session and the
                    // picId equals the id stored for that suid, compared ignoring case.
                    if (!TextUtils.isEmpty(uid) && uid.equalsIgnoreCase(Session.getInstance().getUid())) {
                        PreemptProcessor processor = PreemptProcessor.getInstance(Utils.getApplication());
                        String imPicId = processor.picIds.get(suid);
                        if (!TextUtils.isEmpty(imPicId) && imPicId.equalsIgnoreCase(picId)) {
                            picIdValid = true;
                        }
                    }
                    // A match reports result 6 and breaks; any mismatch or parse error falls
                    // through to result 5 and the wrong-picture toast.
                    if (picIdValid) {
                        controller.handlePicResult(6);
                        break;
                    }
                } catch (Exception e) {
                    SinkLog.w("IM_PublicCastClient", e);
                }
                controller.handlePicResult(5);
                // The toast is posted to the main looper rather than shown on the thread
                // delivering the message.
                LBHandler handler = new LBHandler(Looper.getMainLooper(), "IM_PublicCastClient");
                handler.post(new PreemptPicWrongTask(this));
                break;
            case 33576191:
                SinkLog.i("IM_PublicCastClient", "onMsg,harass pic cancel");
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String uid = jsonObject.optString("uid", "");
                    String suid = jsonObject.optString("suid", "");
                    boolean picIdValid = false;
                    // Cancel needs only some stored picture id for the suid, not a matching picId,
                    // but the uid must still equal this session's.
                    if (!TextUtils.isEmpty(uid) && uid.equalsIgnoreCase(Session.getInstance().getUid())) {
                        PreemptProcessor processor = PreemptProcessor.getInstance(Utils.getApplication());
                        String imPicId = processor.picIds.get(suid);
                        if (!TextUtils.isEmpty(imPicId)) {
                            picIdValid = true;
                        }
                    }
                    // A valid cancel with a controller reports result 7 and breaks; every other
                    // path falls through to the failure log.
                    if (picIdValid && PreemptController.getInstance().getHarassController() != null) {
                        SinkLog.i("IM_PublicCastClient", "onMsg,harass pic cancel,dismiss tip");
                        PreemptController.getInstance().getHarassController().handlePicResult(7);
                        break;
                    }
                } catch (Exception e) {
                    SinkLog.w("IM_PublicCastClient", e);
                }
                SinkLog.i("IM_PublicCastClient", "onMsg,harass pic cancel fail");
                break;
            case 33559807:
                SinkLog.i("IM_PublicCastClient", "onMsg,hpplay control,stop play");
                NetCastControlBean netCastControlBean = JsonWrapper.fromJson(msg, NetCastControlBean.class);
                if (netCastControlBean != null) {
                    // Only allowcast 0 shows the reject notice with the server's reason; other
                    // values do nothing.
                    if (netCastControlBean.allowcast == 0)
                        ControlManager.getInstance().showCastReject(netCastControlBean.reason);
                }
                break;
            // These two codes are consumed with no action.
            case 33560063:
            case 33561087:
                break;
            case 33562879:
            // Both codes forward the full long action and the raw message to the session's IM
            // message callback when one is set.
            case 537002495:
                if (Session.getInstance().mIMMsgCallback != null) {
                    IMMsgBean imMsgBean = new IMMsgBean();
                    imMsgBean.opt = action;
                    imMsgBean.message = msg;
                    Session.getInstance().mIMMsgCallback.onMsgReceived(imMsgBean);
                }
                break;
            case 33573119:
                if (Session.getInstance().mRecognitionCallback != null)
                    Session.getInstance().mRecognitionCallback.onRecognitionState(msg);
                break;
            case 33567231:
                SinkLog.i("IM_PublicCastClient", "onMsg company rights");
                CompanyRightsBean rightsBean = CompanyRightsBean.parse(msg);
                // An empty account skips the save, but VIP auth is re-run either way.
                if (!TextUtils.isEmpty(rightsBean.account)) {
                    EnterpriseAuthManager.getInstance().saveNewCompanyAccount(rightsBean.account);
                }
                VipAuthManager.getInstance().vipAuth();
                break;
            case 33568767:
                SinkLog.i("IM_PublicCastClient", "onMsg push list");
                // Push lists are dropped unless the play list feature is enabled.
                if (Feature.isPlayListEnable()) {
                    client.handlePushList(msg);
                }
                break;
            case 33568511:
                SinkLog.i("IM_PublicCastClient", "onMsg device rights update");
                VipAuthManager.getInstance().vipAuth();
                break;
            default:
                // app channel message range
                if (action >= 50331903L && action <= 83886079L) {
                    SinkLog.i("IM_PublicCastClient", "onMsg IM app msg");
                    // Both bounds are inclusive; 50337279 goes to the recognition callback like
                    // the dedicated recognition case above, and every other code in range goes to
                    // the IM message callback as an IMMsgBean.
                    if (action == 50337279L) {
                        if (Session.getInstance().mRecognitionCallback != null)
                            Session.getInstance().mRecognitionCallback.onRecognitionState(msg);
                    } else if (Session.getInstance().mIMMsgCallback != null) {
                        IMMsgBean imMsgBean = new IMMsgBean();
                        imMsgBean.opt = action;
                        imMsgBean.message = msg;
                        Session.getInstance().mIMMsgCallback.onMsgReceived(imMsgBean);
                    }
                }
                break;
        }
    }
}
