/*
 * Starts a mirror cast from a bean whose room id is already known to be non-empty. The steps run
 * in order: refuse if casting is forbidden, ignore a room already connected, wait for the mirror
 * library, tear down the old entrance, then build a new entrance chosen by the bean's pol. It
 * updates the shared static connectedImUrl and the client's mirrorEntrance, pendingSid and server
 * callback registration. When the plugin is enabled and loads, the entrance is initialised and the
 * session's cloud mirror callback is told; otherwise the sender gets a stop reply.
 */
package com.hpplay.sdk.sink.cloud;

import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature2;
import com.hpplay.sdk.sink.bean.cloud.NetCastMirrorBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.business.PlayInfoManager;
import com.hpplay.sdk.sink.mirror.ne.NeEntrance;
import com.hpplay.sdk.sink.mirror.trtc.TrtcEntrance;
import com.hpplay.sdk.sink.mirror.zego.ZegoEntrance;
import com.hpplay.sdk.sink.pass.PassBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.reversecontrol.ReverseControlManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.plugin.PluginDownLoader;
import com.hpplay.sdk.sink.support.plugin.PluginPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.MirrorUtils;
import com.hpplay.sdk.sink.util.Utils;

class MirrorStartTask implements Runnable {
    final PublicCastClient client;
    final NetCastMirrorBean mirrorBean;

    MirrorStartTask(PublicCastClient client, NetCastMirrorBean mirrorBean) {
        this.client = client;
        this.mirrorBean = mirrorBean;
    }

    @Override
    public void run() {
        SinkLog.i("IM_PublicCastClient", "startCastAfterReady...");
        // Any non-zero result from the forbid check refuses the cast with stop reason "3".
        int result = Feature2.forbiddenCast(client.context, "", 103);
        if (result != 0) {
            SinkLog.w("IM_PublicCastClient", "onMsg mirror forbiddenCast");
            client.sendStop(mirrorBean.sid, mirrorBean.uri, "3");
            return;
        }
        // A repeat of the connected room returns without any reply to the sender; equalsIgnoreCase
        // is false while connectedImUrl is still null.
        if (mirrorBean.roomid.equalsIgnoreCase(PublicCastClient.connectedImUrl)) {
            SinkLog.w("IM_PublicCastClient", "ACTION_MIRROR,the same roomID");
            return;
        }
        // When the library is not usable yet the request is dropped before connectedImUrl changes,
        // so a later retry of the same room is not mistaken for a repeat.
        if (!PluginDownLoader.getInstance().useAppLibSo("mirror_so", mirrorBean.suid, mirrorBean.sid, true)) {
            SinkLog.w("IM_PublicCastClient", "onMsg mirror,outside so is downloading");
            return;
        }

        //加载了云投屏插件才需要去停止投屏，而不是收到云投屏就去停止投屏
        PublicCastClient.connectedImUrl = mirrorBean.roomid;
        if (client.mirrorEntrance != null) {

            OutParameters castOutParameters = PlayInfoManager.getInstance().getPlayingParameters();
            // The old entrance's room id must be read now, before a new entrance replaces the
            // field below.
            String roomId = client.mirrorEntrance.getRoomID();
            OutParameters outOutParameters = PlayInfoManager.getInstance().getPlayingParameters();
            // keep rendering only when the same room is still playing over protocol 103
            boolean needStopRender = true;
            // Besides protocol 103 and the same room, mirroring must also be reusable; failing any
            // of the three stops the old entrance.
            if (outOutParameters != null && 103 == outOutParameters.protocol && MirrorUtils.isMirrorReusable()) {
                if (TextUtils.equals(mirrorBean.roomid, roomId)) {
                    needStopRender = false;
                }
            }
            if (needStopRender) {
                // With playing parameters only that session's render is stopped by session id and
                // mime type; with none the old entrance is released entirely.
                if (castOutParameters != null) {
                    SinkLog.w("IM_PublicCastClient", "+++++stopRender+++++++++");
                    client.mirrorEntrance.stopRender(castOutParameters.sessionID, castOutParameters.mimeType);
                } else {
                    SinkLog.w("IM_PublicCastClient", "+++++release+++++++++");
                    client.mirrorEntrance.release();
                }
            }
        } else {
            SinkLog.w("IM_PublicCastClient", "CloudMirrorEntrance is null...");
        }

        SinkLog.i("IM_PublicCastClient", "ACTION_MIRROR start +++++++++++++++++++++++++pol : " + mirrorBean.pol);
        ReverseControlManager.getInstance().setSavedPort(mirrorBean.suid, mirrorBean.rc_channel);
        String mirrorType = mirrorBean.pol;
        // Only pol "1", "5" and "6" create a new entrance; any other value just logs and leaves
        // the field as it was.
        if ("1".equalsIgnoreCase(mirrorType)) {
            client.mirrorEntrance = new TrtcEntrance();
        } else if ("5".equalsIgnoreCase(mirrorType)) {
            client.mirrorEntrance = new ZegoEntrance();
        } else if ("6".equals(mirrorType)) {
            client.mirrorEntrance = new NeEntrance();
        } else {
            SinkLog.i("IM_PublicCastClient", "ACTION_MIRROR,start invalid mirrorType");
        }

        // load is called only after the plugin is enabled for this pol and an entrance exists,
        // because the && short-circuits left to right.
        if (Feature2.isPluginEnabled(mirrorType) && client.mirrorEntrance != null && client.mirrorEntrance.load(client.context)) {
            client.pendingSid = mirrorBean.msg;
            // Removing before setting keeps the client's single callback from being registered
            // twice on an entrance that is reused.
            client.mirrorEntrance.removeServerListener(client.mirrorServerCallback);
            client.mirrorEntrance.setServerListener(client.mirrorServerCallback);
            // The default 200 is replaced only when the sender is a known user with a non-empty
            // app_id, in which case the device type is derived from that app_id.
            int sourceType = 200;
            if (client.userBeans != null) {
                NetCastUserBean userBean = client.getUserByUid(mirrorBean.suid);
                if (userBean != null && !TextUtils.isEmpty(userBean.app_id)) {
                    sourceType = Utils.getDeviceType(userBean.app_id);
                }
            }
            client.mirrorEntrance.init(client.context, PluginPath.getSplitSoPluginPath("mirror_so"), sourceType);
            SinkLog.i("IM_PublicCastClient", "ACTION_MIRROR,mirrorBean.cuid:" + mirrorBean.suid + ", appid:" + mirrorBean.app_id + ", sourceDeviceType:" + sourceType);

            // The pass bean carries suid as the session id, sid as the message id and the sender's
            // app_id.
            if (Session.getInstance().mICloudMirrorCallback != null) {
                PassBean passBean = new PassBean();
                passBean.passSessionID = mirrorBean.suid;
                passBean.msgID = mirrorBean.sid;
                PassBean.In in = new PassBean.In();
                in.sourceAppID = mirrorBean.app_id;
                passBean.in = in;
                Session.getInstance().mICloudMirrorCallback.onReceiveMessage(passBean);
            }
        } else {
            SinkLog.i("IM_PublicCastClient", "not support YouMe or load YouMe fail");
            // A stop reply with reason "1" is sent only when the bean has a sid to address it to.
            if (!TextUtils.isEmpty(mirrorBean.sid)) {
                client.sendStop(mirrorBean.sid, mirrorBean.uri, "1");
            }
        }
        SinkLog.i("IM_PublicCastClient", "ACTION_MIRROR end");
    }
}
