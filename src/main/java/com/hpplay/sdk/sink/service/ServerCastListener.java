/*
 * Receives cloud cast callbacks for a ServerBusiness and turns them into local playback actions.
 * URL casts become a new OutParameters handed to the business dispatcher. Mirror casts must pass
 * plugin-type, room and stopped-uri checks before they reach the cloud mirror entrance. Commands
 * are matched to an entry in the session's sourceMap and routed by their numeric st code to the
 * play controller's dispatcher, to volume control or to drama navigation. The stop command records
 * the stopped uri in business.deviceCode, and onReceiveMirrorCast then uses it to ignore mirror
 * requests for that uri.
 */
package com.hpplay.sdk.sink.service;

import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature2;
import com.hpplay.sdk.sink.api.IMirrorStopReasonListener;
import com.hpplay.sdk.sink.bean.cloud.NetCastCommandBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastMirrorBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUrlBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.cloud.CloudCastCallback;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DramaUtil;
import com.hpplay.sdk.sink.util.MultiChannelUtils;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.VolumeControl;

import java.net.URLDecoder;

class ServerCastListener implements CloudCastCallback {
    final ServerBusiness business;

    ServerCastListener(ServerBusiness business) {
        this.business = business;
    }

    @Override
    public void onReceiveConnect(NetCastUserBean userBean) {
        SinkLog.i("ServerBusiness", "onReceiveConnect userBean: " + userBean);
    }

    @Override
    public void onReceiveUrlCast(NetCastUrlBean bean) {
        // Without a business dispatcher the whole bean is dropped and nothing is logged.
        if (business.dispatcher != null) {
            OutParameters out = new OutParameters();
            out.protocol = 100;
            out.castType = 1;
            out.mimeType = bean.convertMimeType();
            out.sessionID = bean.sid;
            out.sourceSDKVersion = bean.sdkv;
            try {
                // The decoded value is written back into the bean; if decoding throws, the raw url
                // is kept.
                bean.url = URLDecoder.decode(bean.url, "utf-8");
            } catch (Exception e) {
                SinkLog.w("ServerBusiness", e);
            }
            out.url = bean.url;
            out.dramaID = bean.playid;
            out.urls = bean.playlist;
            out.limitTime = NetCastUrlBean.limitTime;
            if (bean.header != null) {
                // Converted with the platform default charset, because getBytes() is called with
                // no argument.
                out.header = bean.header.getBytes();
            }
            out.urlID = bean.uri;
            // The sender's channel and id come from the user registered for bean.suid. If no such
            // user is known, those two fields stay unset while sourceUid is still filled.
            NetCastUserBean userBean = PublicCastClient.getInstance().getUserByUid(bean.suid);
            SinkLog.i("ServerBusiness", "onReceiveUrlCast new out:" + System.identityHashCode(out) + " userBean: " + userBean);
            if (userBean != null) {
                out.sourceChannel = userBean.sc;
                out.sourceID = userBean.sdid;
            }
            out.sourceUid = bean.suid;
            out.sourceDeviceType = Utils.getDeviceType(bean.app_id);
            // An empty or unparsable pos leaves out.position at whatever value OutParameters
            // starts with.
            if (!TextUtils.isEmpty(bean.pos)) {
                try {
                    out.position = Integer.parseInt(bean.pos);
                } catch (Exception e) {
                    SinkLog.w("ServerBusiness", e);
                }
            }
            business.dispatcher.startCast(out);
        }
    }

    @Override
    public void onReceiveMirrorCast(NetCastMirrorBean bean) {
        // Each of the three plugin types is dropped when its Feature2 switch is off; any other pol
        // value passes these checks.
        if (bean != null && "4".equals(bean.pol) && !Feature2.isPluginType4Enabled()) {
            SinkLog.i("ServerBusiness", "onReceiveMirrorCast ignore, yim nonsupport");
            return;
        }
        if (bean != null && "5".equals(bean.pol) && !Feature2.isPluginType5Enabled()) {
            SinkLog.i("ServerBusiness", "onReceiveMirrorCast ignore, zego nonsupport");
            return;
        }
        if (bean != null && "6".equals(bean.pol) && !Feature2.isPluginType6Enabled()) {
            SinkLog.i("ServerBusiness", "onReceiveMirrorCast ignore, ne nonsupport");
            return;
        }
        if (bean == null || TextUtils.isEmpty(bean.roomid)) {
            return;
        }
        SinkLog.i("ServerBusiness", "onReceiveMirrorCast roodId: " + bean.roomid);
        // business.deviceCode holds the uri of the last cast stopped through onReceiveCommend, so
        // a mirror request that still carries that uri is ignored.
        if (TextUtils.equals(bean.uri, business.deviceCode)) {
            SinkLog.w("ServerBusiness", "onCastPass ignore, cast already stopped");
            return;
        }
        // True only when multi-channel is enabled and the scene is 0; the entrance receives the
        // flag on the bean.
        bean.isWaitingCloudMirror = MultiChannelUtils.isMultiChannelEnabled() && bean.scene == 0;
        CloudMirrorEntrance cloudMirrorEntrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
        if (cloudMirrorEntrance == null) {
            SinkLog.w("ServerBusiness", "onReceiveMirrorCast,value is invalid");
            return;
        }
        cloudMirrorEntrance.startServer(bean);
    }

    @Override
    public void onReceiveCommend(NetCastCommandBean bean) {
        // isDigitsOnly rejects signs, so negative codes never reach the switch. parseInt can still
        // fail on a digit string too long for an int, and the catch handles that.
        if (bean == null || TextUtils.isEmpty(bean.st) || !TextUtils.isDigitsOnly(bean.st)) {
            SinkLog.w("ServerBusiness", "onReceiveCommend,value is invalid");
            return;
        }
        int st;
        try {
            st = Integer.parseInt(bean.st);
        } catch (Exception e) {
            SinkLog.w("ServerBusiness", e);
            return;
        }
        SinkLog.i("ServerBusiness", "onReceiveCommend," + bean.sid + " / " + bean.uri);
        OutParameters outParameters = null;
        // A non-empty uri is matched against urlID and takes precedence; sid is used only when uri
        // is empty. outParameters is never reset, so without the early break the last matching
        // entry in iteration order wins. For example, two entries with the same urlID leave the
        // second one.
        for (OutParameters out : business.session.sourceMap.values()) {
            if (!TextUtils.isEmpty(bean.uri)) {
                if (TextUtils.equals(bean.uri, out.urlID)) {
                    outParameters = out;
                }
            } else if (!TextUtils.isEmpty(bean.sid)) {
                if (TextUtils.equals(bean.sid, out.sessionID)) {
                    outParameters = out;
                }
            }
            // for a stop command, keep the first match with protocol 103 and mime type 102
            if (3 == st
                    && outParameters != null
                    && outParameters.protocol == 103
                    && outParameters.mimeType == 102) {
                break;
            }
        }
        if (outParameters == null) {
            SinkLog.i("ServerBusiness", "onReceiveCommend can not get playInfo");
            return;
        }
        // This dispatcher comes from the play controller and is separate from business.dispatcher,
        // which is used only for the UI stop notification.
        Dispatcher dispatcher = ProtocolManager.getInstance().playController.getDispatcher();
        // A missing dispatcher is only logged, because the volume and drama cases run without it.
        if (dispatcher == null) {
            SinkLog.i("ServerBusiness", "onReceiveCommend dispatcher is null");
        }
        switch (st) {
            case 1:
                if (dispatcher != null) {
                    dispatcher.handlePlayControl(outParameters);
                }
                break;
            case 2:
                if (dispatcher != null) {
                    dispatcher.handlePauseControl(outParameters);
                }
                break;
            case 3:
                SinkLog.i("ServerBusiness", "ST_STOP,std: " + bean.std);
                // Recorded before the stop so that later mirror callbacks with this uri are
                // ignored, even when no dispatcher is available.
                business.deviceCode = bean.uri;
                if (UISession.getInstance().getBusinessEntity() != null) {
                    UISession.getInstance().getBusinessEntity().setPostStopType(3);
                }
                if (dispatcher != null) {
                    // stopReason is set on the matched entry itself before handleStopControl
                    // receives it.
                    outParameters.stopReason = 1;
                    SinkLog.i("ServerBusiness", "onReceiveCommend,st_stop " + outParameters.sessionID + " / " + outParameters.urlID);
                    dispatcher.handleStopControl(outParameters);
                }
                if (business.dispatcher != null) {
                    business.dispatcher.notifyUIControlStopByKey(outParameters);
                }
                int std = bean.std;
                // only stop reasons 8 and 9 are reported to the listener
                if (std == 8 || std == 9) {
                    IMirrorStopReasonListener mirrorStopReasonListener = Session.getInstance().mMirrorStopReasonListener;
                    if (mirrorStopReasonListener != null) {
                        mirrorStopReasonListener.onMirrorStopReason(std, "");
                    }
                }
                break;
            case 4:
                if (dispatcher != null) {
                    // A missing or non-numeric seekto is logged and the seek is skipped, like the
                    // volume case.
                    try {
                        int progress = Integer.parseInt(bean.seekto);
                        outParameters.position = progress;
                        dispatcher.handleSeekControl(outParameters);
                    } catch (NumberFormatException e) {
                        SinkLog.w("ServerBusiness", e);
                    }
                }
                break;
            case 5:
                try {
                    // Sets an absolute volume from bean.vt; a missing or non-numeric value is
                    // logged and the volume is left unchanged.
                    int volume = Integer.parseInt(bean.vt);
                    VolumeControl.getInstance().setVolume(volume);
                } catch (Exception e) {
                    SinkLog.w("ServerBusiness", e);
                }
                break;
            case 6:
                VolumeControl.getInstance().raiseVolume();
                break;
            case 7:
                VolumeControl.getInstance().lowerVolume();
                break;
            case 8:
                // Cases 8 to 10 pick a play info through DramaUtil (by drama id, next or previous)
                // and apply it. They use neither the matched entry nor a dispatcher, though a
                // match is still required to get here.
                DramaUtil.applyPlayInfo(DramaUtil.getPlayInfoByDramaId(bean.dramaid));
                break;
            case 9:
                DramaUtil.applyPlayInfo(DramaUtil.getNextPlayInfo());
                break;
            case 10:
                DramaUtil.applyPlayInfo(DramaUtil.getPreviousPlayInfo());
                break;
            case 11:
                if (dispatcher != null) {
                    // The requested track index is stored on the matched entry before the
                    // dispatcher is asked to select it.
                    outParameters.audiotrackIndex = bean.trackIndex;
                    dispatcher.handleAudiotrackSelect(outParameters);
                }
                break;
            default:
                break;
        }
    }

}
