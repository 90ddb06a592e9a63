/*
 * Turns messages posted to the bridge's Handler into actions. Codes 10000 to 10005 are app-level
 * tasks (local cast passthrough, preempt requests, toasts, online state) and are settled by
 * processBusiness. Every other code must carry an OutParameters in msg.obj, or it is dropped. Its
 * what value then selects a dispatcher call (image cast, stop, volume, progress, cast), a server
 * lifecycle report to mServerTaskManager, a client connect report, an auth code prompt or a
 * playlist action. handleMessage returns false on every path, so the Handler still runs its own
 * handleMessage for each message afterwards.
 */
package com.hpplay.sdk.sink.protocol;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.ServerInfo;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.business.widget.ToastUtil;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.store.ConPreference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.AesUtils;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DramaUtil;
import com.hpplay.sdk.sink.util.MacAddressTask;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.pass.PassMessageParser;

import java.net.URLDecoder;

class BridgeHandlerCallback implements Handler.Callback {

    /**
     * Supplies the dispatcher, session, handler and server task manager that the cases below read
     * or drive.
     */
    final Bridge bridge;

    BridgeHandlerCallback(Bridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Returns false for codes outside 10000 to 10005 and for a 10000 message without a
     * LocalCastInfo payload. Such a message then reaches handleMessage's OutParameters check and
     * is dropped there. A 10001 with a bad payload is only logged and still counts as handled.
     */
    private boolean processBusiness(Message msg) {
        boolean hasBusiness = true;
        switch (msg.what) {
            case 10000:
                if (msg.obj != null && msg.obj instanceof LocalCastInfo) {
                    PassMessageParser.getInstance().parseLocalCast((LocalCastInfo) msg.obj);
                } else {
                    SinkLog.w("Bridge", "processBusiness invalid PassthroughMessage " + msg.obj);
                    hasBusiness = false;
                }
                break;
            case 10001:
                if (msg.obj != null && msg.obj instanceof InputPreemptBean) {
                    PreemptProcessor.getInstance(Bridge.mContext)
                            .handlePreempt(101, ((InputPreemptBean) msg.obj).preemptKey, 3, null);
                } else {
                    SinkLog.w("Bridge", "processBusiness invalid InputPreemptBean " + msg.obj);
                }
                break;
            case 10002:
                // The payload must be a String; case 103 below posts the assistant hint text
                // through this code.
                ToastUtil.show(Bridge.mContext, (String) msg.obj, 0);
                break;
            case 10003:
                // A pending 10003 is removed by case 203 once a cast is accepted, so this offline
                // toast and state change only happen if no cast cancels it first.
                ToastUtil.show(Bridge.mContext, Resource.getString("KEY_network_error"), ToastUtil.LONG_DURATION);
                bridge.mDispatcher.setOnline(false);
                bridge.mDispatcher.notifyOnline(false);
                break;
            case 10004:
                ToastUtil.show(Bridge.mContext, Resource.getString("temp_forbid_preemp"), 0);
                break;
            case 10005:
                // Unboxing needs a non-null Boolean in msg.obj.
                boolean connect = (boolean) msg.obj;
                bridge.mDispatcher.setOnline(connect);
                bridge.mDispatcher.notifyOnline(connect);
                break;
            default:
                hasBusiness = false;
        }
        return hasBusiness;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Business codes return here, before any OutParameters is required.
        if (processBusiness(msg)) {
            return false;
        }
        SinkLog.w("Bridge", " Bridge handler msg :" + msg.what);
        if (msg.what == 103 || msg.what == 203) {
            SinkUtils.traceDevices("handleMessage");
        }
        OutParameters outParameters = null;
        // instanceof is false for null, so a missing payload leaves outParameters null and ends
        // handling just below.
        if (msg.obj instanceof OutParameters) {
            outParameters = (OutParameters) msg.obj;
        }
        if (outParameters == null) {
            SinkLog.w("Bridge", "Warning: null info from bridge! ");
            return false;
        }
        switch (msg.what) {
            case 101:
                bridge.mDispatcher.onImageCastPlay(outParameters);
                break;
            case 102:
                bridge.mDispatcher.onImageCastStop(outParameters);
                break;
            // control stopped
            case 103:
                if (outParameters != null) {
                    // Stop reasons 100 and 101 both force every playback to stop. For 101 on a
                    // video over protocol 3, the StatusDispatcher first records stop reason 103
                    // and detail -1 for that session.
                    if (outParameters.stopReason == 100) {
                        bridge.forceStopAll();
                    } else if (outParameters.stopReason == 101) {
                        if (outParameters.mimeType == Bridge.MIMETYPE_VIDEO
                                && outParameters.protocol == 3) {
                            StatusDispatcher statusDispatcher = StatusDispatcher.getInstance();
                            if (statusDispatcher != null) {
                                statusDispatcher.setStopReason(outParameters.sessionID, 103);
                                statusDispatcher.setStopDetail(outParameters.sessionID, -1);
                            }
                        }
                        bridge.forceStopAll();
                    }
                    // With a non-zero assistant status and a URL video cast over protocol 2, the
                    // case ends here without onCastStopped, so the player keeps running.
                    // forceStopAll may still have run above for reasons 100 or 101.
                    if (PreferenceStore.getLeLinkFpAssistantStatus() != 0 &&
                            outParameters.protocol == 2 &&
                            outParameters.castType == Bridge.CASTTYPE_URL &&
                            outParameters.mimeType == Bridge.MIMETYPE_VIDEO) {
                        SinkLog.i("Bridge", "do not stop player");
                        // The hint is posted as a 10002 on the same handler, so the toast appears
                        // after this message finishes.
                        if (PreferenceStore.getLeLinkFpAssistantStatus() == 1) {
                            bridge.mHandler.obtainMessage(10002, Resource.getString("lelink_fp_assistant")).sendToTarget();
                        }
                        break;
                    }
                }
                // The post-stop type is set before onCastStopped so the business entity holds it
                // when the stop is handled.
                if (UISession.getInstance().getBusinessEntity() != null) {
                    UISession.getInstance().getBusinessEntity().setPostStopType(3);
                }
                SinkLog.i("Bridge", "handleMessage,WHAT_CONTROL_STOPPED");
                bridge.mDispatcher.onCastStopped(outParameters); //停止播放
                break;
            case 104:
                bridge.mDispatcher.onVolume(outParameters);
                break;
            case 107:
                bridge.mDispatcher.onVolumeButton(outParameters);
                break;
            case 108:
                bridge.mDispatcher.onVolumeButtonForbidden(outParameters);
                break;
            case 207:
                break;
            case 301:
                break;
            case 302:
            case 303:
                bridge.mDispatcher.onProgress(outParameters);
                break;
            // server started
            case 201:
                // State 2 marks the server as started. ServerStartListener sets 1 after
                // _startServer, and case 202 resets it to 0.
                Session.getInstance().mServerState.set(2);
                bridge.mSession.serverPort = outParameters.port;
                // Publish info slots 0, 1 and 2 are each stored only when non-empty.
                String fpData = bridge._getPublishInfo(0);
                if (!TextUtils.isEmpty(fpData)) {
                    PreferenceStore.submitFpDataAsync(fpData);
                }
                String raopData = bridge._getPublishInfo(1);
                if (!TextUtils.isEmpty(raopData)) {
                    PreferenceStore.setRaopData(raopData);
                }
                String lelinkData = bridge._getPublishInfo(2);
                if (!TextUtils.isEmpty(lelinkData)) {
                    try {
                        // read the mirror port from the "mirror=" entry, then store the data encrypted
                        Session.getInstance().mirrorPort = Integer.parseInt(lelinkData.split("mirror=")[1].split("&")[0]);
                        lelinkData = AesUtils.encryptAES(lelinkData);
                    } catch (Exception e) {
                        SinkLog.w("Bridge", e);
                    }
                    PreferenceStore.setLelinkData(lelinkData);
                }
                if (bridge.mServerTaskManager != null) {
                    ServerInfo serverInfo = CreateUtils.createServerInfo(Bridge.mContext);
                    // aliasName is set only when ApiSupport finds a String field by that name on
                    // ServerInfo.
                    if (ApiSupport.findFiledByName(serverInfo, "aliasName", "class java.lang.String")) {
                        serverInfo.aliasName = outParameters.dlnaName;
                    }
                    // If the server reports a device name different from the one in the created
                    // ServerInfo, the reported name is used and kept in mConfictName; matching
                    // names clear mConfictName.
                    if (!TextUtils.equals(serverInfo.deviceName, outParameters.deviceName)) {
                        serverInfo.deviceName = outParameters.deviceName;
                        bridge.mSession.mConfictName = outParameters.deviceName;
                    } else {
                        bridge.mSession.mConfictName = "";
                    }
                    // checkHpplayDat runs before the task manager is told the server started.
                    bridge.checkHpplayDat();
                    bridge.mServerTaskManager.onStart(bridge.findServiceID(outParameters), serverInfo);
                }
                break;
            // server stopped
            case 202:
                Session.getInstance().mServerState.set(0);
                if (bridge.mServerTaskManager != null) {
                    bridge.mServerTaskManager.onStop(bridge.findServiceID(outParameters));
                }
                break;
            // server cast
            case 203:
                // A refused cast is reported as error 1 with extra 100.
                if (bridge.mDispatcher.canCast(outParameters)) {
                    // Cancels a pending network-error message (10003), since an accepted cast
                    // means the link is working.
                    bridge.mHandler.removeMessages(10003);
                    // A cast with urls is only dispatched when the playlist feature is on;
                    // otherwise the method returns without dispatching. Case 605 calls
                    // configureDrama with true instead of false.
                    if (outParameters.urls != null) {
                        if (Feature.isPlayListEnable()) {
                            bridge.configureDrama(outParameters, false);
                        } else {
                            return false;
                        }
                    }
                    SinkLog.i("Bridge", "handleMessage,WHAT_SERVER_CAST");
                    bridge.mDispatcher.dispatchCast(outParameters);
                } else {
                    bridge.mServerTaskManager.onError(bridge.findServiceID(outParameters), 1, 100);
                }
                break;
            case 204:
            case 503:
                if (bridge.mServerTaskManager != null) {
                    // Codes 204 and 503 forward the server's own what and extra values as the
                    // error.
                    bridge.mServerTaskManager.onError(bridge.findServiceID(outParameters), outParameters.what,
                            outParameters.extra);
                }
                break;
            /**
             * client connected report
             */
            case 400:
                SinkLog.i("Bridge", "WHAT_CONNECT_REPORT ");
                // A missing source MAC is looked up from the ARP table by source IP.
                if (TextUtils.isEmpty(outParameters.sourceMac)
                        && !TextUtils.isEmpty(outParameters.sourceIp)) {
                    outParameters.sourceMac = MacAddressTask.getArpMac(outParameters.sourceIp);
                }
                // Protocol 2 connections with a session ID are kept in mAppleDeviceInfoMap, keyed
                // by that session.
                if (outParameters.protocol == 2
                        && !TextUtils.isEmpty(outParameters.sessionID)) {
                    Session.getInstance().mAppleDeviceInfoMap.put(outParameters.sessionID, outParameters);
                }
                if (bridge.mServerTaskManager != null) {
                    String cuid = null;
                    String appid = null;
                    int platform = 0;
                    if (outParameters.sourceInfo != null && outParameters.sourceInfo.length > 0) {
                        // Decodes the bytes with the platform default charset.
                        String sourceInfo = new String(outParameters.sourceInfo);
                        // parse from json
                        LelinkDeviceBean deviceBean =
                                JsonWrapper.fromJson(sourceInfo, LelinkDeviceBean.class);
                        // cuid, appid and platform are only taken when the JSON parses and has a
                        // non-empty cu. Otherwise the ClientInfo below is built with null, null
                        // and 0.
                        if (deviceBean == null) {
                            SinkLog.w("Bridge", "WHAT_CONNECT_REPORT parse device failed");
                        } else if (TextUtils.isEmpty(deviceBean.cu)) {
                            SinkLog.w("Bridge", "WHAT_CONNECT_REPORT invalid device info " + deviceBean);
                        } else {
                            SinkLog.i("Bridge", "WHAT_CONNECT_REPORT deviceBean: " + deviceBean);
                            deviceBean.sync(outParameters);
                            appid = deviceBean.appID;
                            cuid = deviceBean.cu;
                            platform = deviceBean.platform;
                            if (!TextUtils.isEmpty(deviceBean.name)) {
                                try {
                                    // Turns URL-encoded names back into text, e.g. "Living%20Room"
                                    // becomes "Living Room". On failure the encoded name is kept.
                                    deviceBean.name = URLDecoder.decode(deviceBean.name, "utf-8");
                                } catch (Exception e) {
                                    SinkLog.w("Bridge", e);
                                }
                            }
                            Session.getInstance().mSourceDeviceInfoMap.put(deviceBean.cu, deviceBean);
                            // Stores the raw JSON text, not the decoded bean, under the same cu
                            // key as mSourceDeviceInfoMap.
                            ConPreference.getInstance().put(deviceBean.cu, sourceInfo);
                        }
                    } else {
                        SinkLog.i("Bridge", "WHAT_CONNECT_REPORT  sourceInfo empty");
                    }
                    ClientInfo clientInfo = CreateUtils.createClientInfo(outParameters, appid, cuid, platform);
                    bridge.mServerTaskManager.onConnect(0, clientInfo);
                }
                break;
            case 500:
                String pinCode = outParameters.pinCode;
                SinkLog.i("Bridge", "WHAT_AUTHCODE_START authcode: " + pinCode);
                if (!TextUtils.isEmpty(pinCode)) {
                    // The code is shown for 15000 ms (15 seconds), and only when the pin is
                    // non-empty and a callback is registered.
                    int interval = 15 * 1000;
                    if (bridge.mSession.mAuthCodeCallback != null) {
                        bridge.mSession.mAuthCodeCallback.onShowAuthCode(pinCode, interval);
                    }
                }
                break;
            case 501:
                SinkLog.i("Bridge", "WHAT_AUTHCODE_STOP authcode: " + outParameters.pinCode);
                if (bridge.mSession.mAuthCodeCallback != null) {
                    bridge.mSession.mAuthCodeCallback.onDismissAuthCode();
                }
                break;
            case 205:
                MacAddressTask.updateMacList();
                break;
            case 206:
                // Code 206 is reported to the task manager as error 30000 with the server's extra
                // value.
                bridge.mServerTaskManager.onError(bridge.findServiceID(outParameters), 30000,
                        outParameters.extra);
                break;
            case 601:
                // Playlist codes 601 to 605 do nothing unless the playlist feature is on.
                if (Feature.isPlayListEnable()) {
                    PlayController pc = UISession.getInstance().getPlayController();
                    if (pc != null) {
                        pc.updatePlayList("clear-playlist", null);
                    }
                }
                break;
            case 602:
                if (Feature.isPlayListEnable()) {
                    // Cases 602, 603 and 604 apply the previous play info, the next one, or the
                    // one matching the message's drama ID.
                    DramaUtil.applyPlayInfo(DramaUtil.getPreviousPlayInfo());
                }
                break;
            case 603:
                if (Feature.isPlayListEnable()) {
                    DramaUtil.applyPlayInfo(DramaUtil.getNextPlayInfo());
                }
                break;
            case 604:
                if (Feature.isPlayListEnable()) {
                    DramaUtil.applyPlayInfo(DramaUtil.getPlayInfoByDramaId(outParameters.dramaID));
                }
                break;
            case 605:
                if (Feature.isPlayListEnable()) {
                    // The drama list is configured only when urls exist, but the append is sent to
                    // the controller even with null urls.
                    if (outParameters.urls != null) {
                        bridge.configureDrama(outParameters, true);
                    }
                    PlayController pc = UISession.getInstance().getPlayController();
                    if (pc != null) {
                        pc.updatePlayList("append-playlist", outParameters.urls);
                    }
                }
                break;
            default:
                // Codes 207 and 301 are consumed silently above; any code not listed ends here.
                SinkLog.w("Bridge", "Warning: wrong info from bridge!");
                break;
        }
        return false;
    }
}
