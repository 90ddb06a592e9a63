/*
 * Turns public cast messages into playback actions on the sink. URL casts become a new
 * OutParameters handed to ServerBusiness's dispatcher. Mirror casts pass feature and duplicate
 * checks before reaching the CloudMirrorEntrance. Commands are matched to an entry in the
 * session's sourceMap by uri, or by sid when uri is empty, then routed by their numeric st code to
 * the bridge's dispatcher, the volume control or DramaUtil. The stop command stores its uri in
 * serverBusiness.deviceCode, and onReceiveMirrorCast drops a later mirror cast carrying that same
 * uri, so the two methods share that field.
 */
package com.hpplay.sdk.sink.service;

import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.api.IMirrorStopReasonListener;
import com.hpplay.sdk.sink.bean.cloud.NetCastCommandBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastMirrorBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUrlBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DramaUtil;
import com.hpplay.sdk.sink.util.MultiChannel;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.VolumeControl;

import java.net.URLDecoder;

/**
 * One instance serves one ServerBusiness and reads its dispatcher, session and deviceCode fields
 * on each callback.
 */
class ServerBusinessCastListener implements PublicCastClient.OnReceivePublicCastListener {


    final ServerBusiness serverBusiness;

    ServerBusinessCastListener(ServerBusiness business) {
        this.serverBusiness = business;
    }

    @Override
    public void onReceiveConnect(NetCastUserBean userBean) {
        SinkLog.i("ServerBusiness", "onReceiveConnect userBean: " + userBean);
    }

    @Override
    public void onReceiveUrlCast(NetCastUrlBean urlBean) {
        // Without the ServerBusiness dispatcher, the URL cast is dropped before any parameters are
        // built.
        if (serverBusiness.dispatcher == null) {
            return;
        }
        OutParameters out = new OutParameters();
        out.protocol = Bridge.PROTOCOL_NET_CAST;
        out.castType = Bridge.CASTTYPE_URL;
        out.mimeType = urlBean.convertMimeType();
        out.sessionID = urlBean.sid;
        out.sourceSDKVersion = urlBean.sdkv;
        // If decoding fails, the url keeps its received value and the cast still proceeds.
        try {
            urlBean.url = URLDecoder.decode(urlBean.url, "utf-8");
        } catch (Exception e) {
            SinkLog.w("ServerBusiness", e);
        }
        out.url = urlBean.url;
        out.dramaID = urlBean.playid;
        out.urls = urlBean.playlist;
        // limitTime comes from a static field of NetCastUrlBean, not from this message.
        out.limitTime = NetCastUrlBean.limitTime;
        // header stays unset when absent; otherwise it is encoded with the platform default
        // charset by getBytes().
        if (urlBean.header != null) {
            out.header = urlBean.header.getBytes();
        }
        out.urlID = urlBean.uri;

        // The sender's user record is looked up by suid. When none is found, sourceChannel and
        // sourceID stay unset, while sourceUid is still copied.
        NetCastUserBean userBean = PublicCastClient.getInstance().getUserBeanByUid(urlBean.suid);
        SinkLog.i("ServerBusiness", "onReceiveUrlCast new out:" + System.identityHashCode(out) + " userBean: " + userBean);
        if (userBean != null) {
            // 第一步从users里面找到sc
            out.sourceChannel = userBean.sc;
            out.sourceID = userBean.sdid;
        }
        out.sourceUid = urlBean.suid;
        out.sourceDeviceType = Utils.getDeviceType(urlBean.app_id);
        // An empty or non-numeric pos leaves position at its default; for example, pos "12x"
        // throws, is logged, and the cast still starts.
        try {
            if (!TextUtils.isEmpty(urlBean.pos)) {
                out.position = Integer.parseInt(urlBean.pos);
            }
        } catch (Exception e) {
            SinkLog.w("ServerBusiness", e);
        }
        serverBusiness.dispatcher.startCast(out);
    }

    @Override
    public void onReceiveMirrorCast(NetCastMirrorBean bean) {
        // pol values 4, 5 and 6 are each dropped when the matching BuFeature check returns false.
        // These checks run before the null test, so each one guards bean itself.
        if (bean != null && "4".equals(bean.pol) && !BuFeature.isSupportYoume()) {
            SinkLog.i("ServerBusiness", "onReceiveMirrorCast ignore, yim nonsupport");
            return;
        }
        if (bean != null && "5".equals(bean.pol) && !BuFeature.isSupportZego()) {
            SinkLog.i("ServerBusiness", "onReceiveMirrorCast ignore, zego nonsupport");
            return;
        }
        if (bean != null && "6".equals(bean.pol) && !BuFeature.isSupportNe()) {
            SinkLog.i("ServerBusiness", "onReceiveMirrorCast ignore, ne nonsupport");
            return;
        }

        if (bean == null || TextUtils.isEmpty(bean.roomid)) {
            return;
        }
        SinkLog.i("ServerBusiness", "onReceiveMirrorCast roodId: " + bean.roomid);

        // ignore a mirror cast whose uri was already stopped
        if (TextUtils.equals(bean.uri, serverBusiness.deviceCode)) {
            SinkLog.w("ServerBusiness", "onCastPass ignore, cast already stopped");
            return;
        }
        // Set only when multi-channel is supported and the bean's scene is 0; for example, scene 1
        // always gives false.
        bean.isWaitingCloudMirror = MultiChannel.isSupportMultiChannel() && bean.scene == 0;
        CloudMirrorEntrance mirrorEntrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
        if (mirrorEntrance == null) {
            SinkLog.w("ServerBusiness", "onReceiveMirrorCast,value is invalid");
            return;
        }
        mirrorEntrance.startServer(bean);
    }

    @Override
    public void onReceiveCommend(NetCastCommandBean bean) {
        // st must be a non-empty string of digits. The parse can still throw, for example on a
        // value too large for an int, and then the command is dropped.
        if (bean == null || TextUtils.isEmpty(bean.st) || !TextUtils.isDigitsOnly(bean.st)) {
            SinkLog.w("ServerBusiness", "onReceiveCommend,value is invalid");
            return;
        }
        int command = -1;
        try {
            command = Integer.parseInt(bean.st);
        } catch (Exception e) {
            SinkLog.w("ServerBusiness", e);
            return;
        }
        OutParameters param = null;
        SinkLog.i("ServerBusiness", "onReceiveCommend," + bean.sid + " / " + bean.uri);
        // When uri is present, only urlID is compared and sid is ignored. A later match replaces
        // an earlier one, so the last matching entry wins. The exception is command 3, where the
        // loop stops as soon as the held match is a cloud-mirror video entry.
        for (OutParameters outParameters : serverBusiness.session.sourceMap.values()) {
            if (!TextUtils.isEmpty(bean.uri)) {
                if (TextUtils.equals(bean.uri, outParameters.urlID)) {
                    param = outParameters;
                }
            } else if (!TextUtils.isEmpty(bean.sid)) {
                if (TextUtils.equals(bean.sid, outParameters.sessionID)) {
                    param = outParameters;
                }
            }
            if (3 == command) {
                if (param != null && param.protocol == Bridge.PROTOCOL_CLOUD_MIRROR && param.mimeType == Bridge.MIMETYPE_VIDEO) {
                    break;
                }
            }
        }
        if (param == null) {
            SinkLog.i("ServerBusiness", "onReceiveCommend can not get playInfo");
            return;
        }
        // This dispatcher comes from the bridge and is separate from serverBusiness.dispatcher. A
        // null one only disables the branches that need it.
        Dispatcher dispatcher = BridgeContext.getInstance().bridge.getDispatcher();
        if (dispatcher == null) {
            SinkLog.i("ServerBusiness", "onReceiveCommend dispatcher is null");
        }
        switch (command) {
            case 1:
                if (dispatcher != null) {
                    dispatcher.handlePlayControl(param);
                }
                break;
            case 2:
                if (dispatcher != null) {
                    dispatcher.handlePauseControl(param);
                }
                break;
            case 3:
                SinkLog.i("ServerBusiness", "ST_STOP,std: " + bean.std);
                serverBusiness.deviceCode = bean.uri;
                // The stop type and the UI stop notification run even when the bridge dispatcher
                // is null; only handleStopControl depends on it.
                if (UILife.getInstance().getUIEntry() != null) {
                    UILife.getInstance().getUIEntry().setPostStopType(3);
                }
                if (dispatcher != null) {
                    param.stopReason = 1;
                    SinkLog.i("ServerBusiness", "onReceiveCommend,st_stop " + param.sessionID + " / " + param.urlID);
                    dispatcher.handleStopControl(param);
                }
                if (serverBusiness.dispatcher != null) {
                    serverBusiness.dispatcher.notifyUIControlStopByKey(param);
                }
                // Only std 8 or 9 is forwarded to the registered mirror stop reason listener, with
                // an empty message.
                if (bean.std == 8 || bean.std == 9) {
                    IMirrorStopReasonListener listener = Session.getInstance().mMirrorStopReasonListener;
                    if (listener != null) {
                        listener.onMirrorStopReason(bean.std, "");
                    }
                }
                break;
            case 4:
                if (dispatcher != null) {
                    // A missing or non-numeric seekto is logged and the seek is skipped.
                    try {
                        param.position = Integer.parseInt(bean.seekto);
                    } catch (NumberFormatException e) {
                        SinkLog.w("ServerBusiness", e);
                        break;
                    }
                    dispatcher.handleSeekControl(param);
                }
                break;
            case 5:
                // A missing or non-numeric vt is logged and the volume is left unchanged. The
                // volume and drama commands never read param, yet still need a match, because the
                // method returns earlier when none is found.
                try {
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
            // Next and previous go through DramaUtil, which picks the play info itself; command 8
            // selects by bean.dramaid instead.
            case 9:
                DramaUtil.play(DramaUtil.getNextPlayInfo());
                break;
            case 10:
                DramaUtil.play(DramaUtil.getPrePlayInfo());
                break;
            case 11:
                if (dispatcher != null) {
                    // The command's track index is written onto the matched sourceMap entry itself
                    // before selection.
                    param.audiotrackIndex = bean.trackIndex;
                    dispatcher.handleAudiotrackSelect(param);
                }
                break;
            case 8:
                DramaUtil.play(DramaUtil.getNewPlayInfoByDramaID(bean.dramaid));
                break;
            default:
                break;

        }
    }
}
