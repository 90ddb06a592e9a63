/*
 * Dispatches handler messages for a Bridge, turning native server events into dispatcher, player,
 * UI and server-task-manager calls. processBusiness first takes the messages whose obj is a
 * Boolean, a string, a pass-through message or an InputPreemptBean. Everything else must carry
 * OutParameters and is routed by the second switch in handleMessage. The cases read and update the
 * Session singleton, the Bridge's session fields and PreferenceStore. They can also post further
 * messages back to the Bridge handler, as with the assistant toast.
 */
package com.hpplay.sdk.sink.protocol;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.ServerInfo;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.store.ConPreference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.AesUtils;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DramaUtil;
import com.hpplay.sdk.sink.util.MacTask;
import com.hpplay.sdk.sink.util.Resource;

import java.net.URLDecoder;

class BridgeBusinessCallback implements Handler.Callback
{
    /**
     * Source of the dispatcher, handler, session fields and server task manager that the cases
     * call into.
     */
    final Bridge bridge;
    
    BridgeBusinessCallback(final Bridge bridge) {
        this.bridge = bridge;
    }
    
    /**
     * Returns true only for messages it fully handled. A false result sends the message on to the
     * OutParameters routing in handleMessage.
     */
    private boolean processBusiness(final Message message) {
        final boolean notHandled = false;
        boolean result;
        switch (message.what) {
            // Shows the network-error toast and tells reverse and UI controls to stop. The
            // WHAT_SERVER_CAST case removes pending copies of this message, so it runs only if no
            // accepted cast came first.
            case Bridge.WHAT_STOP_CAST_TIMEOUT: {
                LeboToast.show(Bridge.mContext, Resource.getString("KEY_network_error"), LeboToast.LENGTH_SHORT);
                this.bridge.mDispatcher.notifyAllReverseControlsStop(false);
                this.bridge.mDispatcher.notifyAllUIControlsStop(false);
                return true;
            }
            case Bridge.WHAT_STOP_UI: {
                // The Boolean in obj is passed unchanged to both stop notifications.
                final boolean booleanValue = (Boolean)message.obj;
                this.bridge.mDispatcher.notifyAllReverseControlsStop(booleanValue);
                this.bridge.mDispatcher.notifyAllUIControlsStop(booleanValue);
                return true;
            }
            case Bridge.WHAT_PASS_THROUGH: {
                // An invalid payload is not consumed here. It falls through to handleMessage,
                // which logs a null-info warning because obj is not OutParameters.
                if (message.obj == null || !(message.obj instanceof PassthroughMessage)) {
                    SinkLog.w("Bridge", "processBusiness invalid PassthroughMessage " + message.obj);
                    result = notHandled;
                    break;
                }
                PassParser.getInstance().parseLocalCast((PassthroughMessage)message.obj);
                return true;
            }
            case Bridge.WHAT_TOAST: {
                LeboToast.show(Bridge.mContext, (String)message.obj, 0);
                return true;
            }
            case Bridge.WHAT_TIP_TEMP_RESTRICT: {
                LeboToast.show(Bridge.mContext, Resource.getString("temp_forbid_preemp"), 0);
                return true;
            }
            case Bridge.WHAT_TIP_BLACK_USER: {
                // Unlike the pass-through case, an invalid payload is reported as handled, so
                // nothing else processes it.
                if (message.obj == null || !(message.obj instanceof InputPreemptBean)) {
                    SinkLog.w("Bridge", "processBusiness invalid InputPreemptBean " + message.obj);
                    return true;
                }
                PreemptProcessor.getInstance(Bridge.mContext).showBlackView(101, ((InputPreemptBean)message.obj).ip, 3, null);
                return true;
            }
            default: {
                result = notHandled;
                break;
            }
        }
        return result;
    }
    
    @Override
    public boolean handleMessage(final Message message) {
        // Consumed messages still return false, and every later path returns false too. Under the
        // Android Handler.Callback contract, the handler's own handleMessage therefore also runs
        // for each message.
        if (this.processBusiness(message)) {
            return false;
        }
        SinkLog.online("Bridge", " Bridge handler msg :" + message.what);
        if (message.what == Bridge.WHAT_CONTROL_STOPPED || message.what == Bridge.WHAT_SERVER_CAST) {
            BuUtils.logSessions("handleMessage");
        }
        OutParameters outParameters;
        if (message.obj instanceof OutParameters) {
            outParameters = (OutParameters)message.obj;
        }
        else {
            outParameters = null;
        }
        // Every remaining case reads OutParameters, so any other obj ends processing here.
        if (outParameters == null) {
            SinkLog.w("Bridge", "Warning: null info from bridge! ");
            return false;
        }
        switch (message.what) {
            case Bridge.WHAT_CONTROL_PLAYED: {
                this.bridge.mDispatcher.handlePlayControl(outParameters);
                return false;
            }
            case Bridge.WHAT_CONTROL_PAUSED: {
                this.bridge.mDispatcher.handlePauseControl(outParameters);
                return false;
            }
            case Bridge.WHAT_CONTROL_STOPPED: {
                if (outParameters != null) {
                    // Stop reasons 100 and 101 both force-stop everything before the normal stop
                    // handling. For 101, a video cast over Lelink first records stop reason 103
                    // and detail -1 for its session.
                    if (outParameters.stopReason == 100) {
                        this.bridge.forceStopAll();
                    }
                    else if (outParameters.stopReason == 101) {
                        if (outParameters.mimeType == Bridge.MIMETYPE_VIDEO && outParameters.protocol == Bridge.PROTOCOL_LELINK) {
                            final StatusDispatcher statusDispatcher = StatusDispatcher.getInstance();
                            if (statusDispatcher != null) {
                                statusDispatcher.setStopReason(outParameters.sessionID, 103);
                                statusDispatcher.setStopDetail(outParameters.sessionID, -1);
                            }
                        }
                        this.bridge.forceStopAll();
                    }
                    // While the assistant setting is non-zero, a URL video cast over LELINK_FP
                    // keeps playing because handleStopControl is skipped. With setting 1, a toast
                    // is also posted back to the handler, where processBusiness shows it. Any
                    // forced stop above has already run by then.
                    if (PreferenceStore.getLelinkFpAssistantStatus() != 0 && outParameters.protocol == Bridge.PROTOCOL_LELINK_FP && outParameters.castType == Bridge.CASTTYPE_URL && outParameters.mimeType == Bridge.MIMETYPE_VIDEO) {
                        SinkLog.i("Bridge", "do not stop player");
                        if (PreferenceStore.getLelinkFpAssistantStatus() == 1) {
                            this.bridge.mHandler.obtainMessage(Bridge.WHAT_TOAST, Resource.getString("lelink_fp_assistant")).sendToTarget();
                        }
                        return false;
                    }
                }
                // Marks the coming stop with post-stop type 3 before the dispatcher handles it.
                if (UILife.getInstance().getUIEntry() != null) {
                    UILife.getInstance().getUIEntry().setPostStopType(3);
                }
                SinkLog.i("Bridge", "handleMessage,WHAT_CONTROL_STOPPED");
                this.bridge.mDispatcher.handleStopControl(outParameters);
                return false;
            }
            case Bridge.WHAT_CONTROL_SEEKTO: {
                this.bridge.mDispatcher.handleSeekControl(outParameters);
                return false;
            }
            // Logged as WHAT_AUTHCODE_STOP; it dismisses the code only when an auth code callback
            // is registered.
            case 501: {
                SinkLog.i("Bridge", "WHAT_AUTHCODE_STOP");
                if (this.bridge.mSession.mAuthCodeCallback != null) {
                    this.bridge.mSession.mAuthCodeCallback.onDismissAuthCode();
                    return false;
                }
                return false;
            }
            // Logged as WHAT_AUTHCODE_START; onShowAuthCode is called with 15000 only when both
            // the pin code and the callback are present.
            case 500: {
                final String pinCode = outParameters.pinCode;
                SinkLog.i("Bridge", "WHAT_AUTHCODE_START");
                if (!TextUtils.isEmpty(pinCode) && this.bridge.mSession.mAuthCodeCallback != null) {
                    this.bridge.mSession.mAuthCodeCallback.onShowAuthCode(pinCode, 15000);
                    return false;
                }
                return false;
            }
            // These four playlist commands and the append case below do nothing unless the
            // playlist feature is enabled.
            case Bridge.WHAT_CONTROL_PLAYNEXT: {
                if (!Feature.isPlayListEnable()) {
                    return false;
                }
                DramaUtil.play(DramaUtil.getNextPlayInfo());
                return false;
            }
            case Bridge.WHAT_CONTROL_PLAYPREV: {
                if (!Feature.isPlayListEnable()) {
                    return false;
                }
                DramaUtil.play(DramaUtil.getPrePlayInfo());
                return false;
            }
            case Bridge.WHAT_CONTROL_CLEARLIST: {
                if (!Feature.isPlayListEnable()) {
                    return false;
                }
                final PlayController playController = UILife.getInstance().getPlayController();
                if (playController != null) {
                    playController.updateMenuPlayList("clear-playlist", null);
                    return false;
                }
                return false;
            }
            case Bridge.WHAT_CONTROL_ASSIGN: {
                if (!Feature.isPlayListEnable()) {
                    return false;
                }
                DramaUtil.play(DramaUtil.getNewPlayInfoByDramaID(outParameters.dramaID));
                return false;
            }
            case Bridge.WHAT_SERVER_CAST: {
                // A rejected cast is reported to the server task manager with codes 1 and 100 and
                // never reaches startCast.
                if (!this.bridge.mDispatcher.allowCast(outParameters)) {
                    this.bridge.mServerTaskManager.onError(this.bridge.findServiceID(outParameters), 1, 100);
                    return false;
                }
                // Cancels any pending stop-cast timeout, so its network-error toast cannot follow
                // an accepted cast.
                this.bridge.mHandler.removeMessages(Bridge.WHAT_STOP_CAST_TIMEOUT);
                // A cast carrying a url list is dropped entirely while the playlist feature is
                // off. Otherwise the list is configured with false, whereas the append case passes
                // true.
                if (outParameters.urls != null) {
                    if (!Feature.isPlayListEnable()) {
                        return false;
                    }
                    this.bridge.configureDrama(outParameters, false);
                }
                SinkLog.online("Bridge", "handleMessage,WHAT_SERVER_CAST");
                this.bridge.mDispatcher.startCast(outParameters);
                return false;
            }
            case Bridge.WHAT_SERVER_ERROR:
            case Bridge.WHAT_DLNA_SERVER_FAIL: {
                if (this.bridge.mServerTaskManager != null) {
                    this.bridge.mServerTaskManager.onError(this.bridge.findServiceID(outParameters), outParameters.what, outParameters.extra);
                }
                return false;
            }
            case Bridge.WHAT_SERVER_INFO: {
                MacTask.updateMacList();
                return false;
            }
            case Bridge.WHAT_PORT_ERROR: {
                // Reported with the fixed code 30000 and the extra value from the native side.
                this.bridge.mServerTaskManager.onError(this.bridge.findServiceID(outParameters), 30000, outParameters.extra);
                return false;
            }
            // Consumed without action.
            case Bridge.WHAT_EVENT_REPORT: {
                return false;
            }
            case Bridge.WHAT_MEDIA_ASSETS:
            case Bridge.WHAT_LELINK_FP_ALBUM_URL: {
                this.bridge.mDispatcher.handleMediaAssets(outParameters);
                return false;
            }
            case Bridge.WHAT_DLNA_DEC: {
                final String deviceName = outParameters.deviceName;
                // For a deviceName ending in ":49152/description.xml", the value passed to
                // onDlnaStart is "49152". A listener failure is only logged.
                if (!TextUtils.isEmpty(deviceName) && deviceName.contains("/description.xml")) {
                    // the five characters before "/description.xml" hold the DLNA port
                    final String substring = deviceName.substring(deviceName.indexOf("/description.xml") - 5, deviceName.indexOf("/description.xml"));
                    SinkLog.i("Bridge", "WHAT_DLNA_DEC port " + substring);
                    if (!TextUtils.isEmpty(substring) && this.bridge.mSession.mIServerInfoListener != null) {
                        try {
                            this.bridge.mSession.mIServerInfoListener.onDlnaStart(substring);
                            return false;
                        }
                        catch (Exception ex) {
                            SinkLog.w("Bridge", ex);
                            return false;
                        }
                    }
                }
                return false;
            }
            case Bridge.WHAT_CONNECT_REPORT: {
                String appID = null;
                String cu = null;
                int platform = 0;
                SinkLog.online("Bridge", "WHAT_CONNECT_REPORT ");
                // When only the sender's ip is known, its mac is looked up from the ARP table
                // before the parameters are stored or turned into ClientInfo.
                if (TextUtils.isEmpty(outParameters.sourceMac) && !TextUtils.isEmpty(outParameters.sourceIp)) {
                    outParameters.sourceMac = MacTask.getArpMac(outParameters.sourceIp);
                }
                // LELINK_FP connections are kept per session id in the Session map, which holds
                // this same OutParameters object.
                if (outParameters.protocol == Bridge.PROTOCOL_LELINK_FP && !TextUtils.isEmpty(outParameters.sessionID)) {
                    Session.getInstance().mAppleDeviceInfoMap.put(outParameters.sessionID, outParameters);
                }
                // Without a server task manager, nothing else is parsed, stored or reported.
                if (this.bridge.mServerTaskManager != null) {
                    if (outParameters.sourceInfo != null && outParameters.sourceInfo.length > 0) {
                        // The sourceInfo bytes are decoded with the platform default charset and
                        // parsed as a LelinkDeviceBean. Only a bean with a non-empty cu is synced
                        // with the parameters and cached.
                        final String deviceJson = new String(outParameters.sourceInfo);
                        final LelinkDeviceBean deviceBean = JsonWrapper.fromJson(deviceJson, LelinkDeviceBean.class);
                        if (deviceBean == null) {
                            SinkLog.w("Bridge", "WHAT_CONNECT_REPORT parse device failed");
                        }
                        else if (!TextUtils.isEmpty(deviceBean.cu)) {
                            SinkLog.i("Bridge", "WHAT_CONNECT_REPORT deviceBean: " + deviceBean);
                            deviceBean.sync(outParameters);
                            appID = deviceBean.appID;
                            cu = deviceBean.cu;
                            platform = deviceBean.platform;
                            if (!TextUtils.isEmpty(deviceBean.name)) {
                                try {
                                    // Only the in-memory bean gets the decoded name; ConPreference
                                    // receives the original JSON string under the same cu key.
                                    deviceBean.name = URLDecoder.decode(deviceBean.name, "utf-8");
                                }
                                catch (Exception ex) {
                                    SinkLog.w("Bridge", ex);
                                }
                            }
                            Session.getInstance().mSourceDeviceInfoMap.put(deviceBean.cu, deviceBean);
                            ConPreference.getInstance().save(deviceBean.cu, deviceJson);
                        }
                        else {
                            SinkLog.w("Bridge", "WHAT_CONNECT_REPORT invalid device info " + deviceBean);
                        }
                    }
                    else {
                        SinkLog.i("Bridge", "WHAT_CONNECT_REPORT  sourceInfo empty");
                    }
                    // appID, cu and platform stay null, null and 0 when the device info is missing
                    // or unusable, and onConnect is still called.
                    final ClientInfo clientInfo = CreateUtils.createClientInfo(outParameters, appID, cu, platform);
                    this.bridge.mServerTaskManager.onConnect(0, clientInfo);
                    return false;
                }
                return false;
            }
            case Bridge.WHAT_CONTROL_SETVOLUME: {
                this.bridge.mDispatcher.handleVolumeControl(outParameters);
                return false;
            }
            case Bridge.WHAT_CONTROL_SELECTAUDIOTRACK: {
                this.bridge.mDispatcher.handleAudiotrackSelect(outParameters);
                return false;
            }
            case Bridge.WHAT_SERVER_STARTED: {
                // State, port and publish info are recorded before the task-manager check, so they
                // are kept even when no manager exists.
                Session.getInstance().mServerState.set(Bridge.SERVER_STARTED);
                this.bridge.mSession.serverPort = outParameters.port;
                // Publish info 0 is uploaded as fp data, 1 is stored as raop data and 2 is stored
                // as Lelink data.
                final String fpPublishInfo = this.bridge._getPublishInfo(0);
                if (!TextUtils.isEmpty(fpPublishInfo)) {
                    PreferenceStore.uploadFpData(fpPublishInfo);
                }
                final String raopPublishInfo = this.bridge._getPublishInfo(1);
                if (!TextUtils.isEmpty(raopPublishInfo)) {
                    PreferenceStore.setRaopData(raopPublishInfo);
                }
                String lelinkPublishInfo = this.bridge._getPublishInfo(2);
                if (!TextUtils.isEmpty(lelinkPublishInfo)) {
                    // For "mirror=7100&x=1", mirrorPort becomes 7100. If that parse throws,
                    // encryption is skipped as well, and setLelinkData receives the string as
                    // read.
                    try {
                        // the mirror port is carried as "mirror=<port>&..." in the publish info
                        Session.getInstance().mirrorPort = Integer.parseInt(lelinkPublishInfo.split("mirror=")[1].split("&")[0]);
                        lelinkPublishInfo = AesUtils.encryptAES(lelinkPublishInfo);
                    }
                    catch (Exception ex) {
                        SinkLog.w("Bridge", ex);
                    }
                    PreferenceStore.setLelinkData(lelinkPublishInfo);
                }
                if (this.bridge.mServerTaskManager == null) {
                    return false;
                }
                final ServerInfo serverInfo = CreateUtils.createServerInfo(Bridge.mContext);
                // aliasName is set only when ServerInfo has a String field of that name, checked
                // by reflection through ApiSupport.
                if (ApiSupport.findFiledByName(serverInfo, "aliasName", "class java.lang.String")) {
                    serverInfo.aliasName = outParameters.dlnaName;
                }
                // A device name that differs from the one in the locally created ServerInfo is
                // adopted and recorded in mConfictName. A match clears mConfictName to an empty
                // string.
                if (!TextUtils.equals(serverInfo.deviceName, outParameters.deviceName)) {
                    serverInfo.deviceName = outParameters.deviceName;
                    this.bridge.mSession.mConfictName = outParameters.deviceName;
                }
                else {
                    this.bridge.mSession.mConfictName = "";
                }
                this.bridge.checkHpplayDat();
                this.bridge.mServerTaskManager.onStart(this.bridge.findServiceID(outParameters), serverInfo);
                return false;
            }
            case Bridge.WHAT_SERVER_STOPED: {
                // Marks the session idle before notifying the task manager, which may be absent.
                Session.getInstance().mServerState.set(Bridge.SERVER_IDLE);
                if (this.bridge.mServerTaskManager != null) {
                    this.bridge.mServerTaskManager.onStop(this.bridge.findServiceID(outParameters));
                }
                return false;
            }
            case Bridge.WHAT_CONTROL_APPENDLIST: {
                if (!Feature.isPlayListEnable()) {
                    return false;
                }
                if (outParameters.urls != null) {
                    // Passes true to configureDrama, then asks the player menu to append the same
                    // urls.
                    this.bridge.configureDrama(outParameters, true);
                }
                final PlayController playController2 = UILife.getInstance().getPlayController();
                if (playController2 != null) {
                    playController2.updateMenuPlayList("append-playlist", outParameters.urls);
                    return false;
                }
                return false;
            }
            default: {
                SinkLog.w("Bridge", "Warning: wrong info from bridge!");
                return false;
            }
        }
    }
}
