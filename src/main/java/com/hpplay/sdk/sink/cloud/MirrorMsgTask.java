/*
 * Parses a mirror message on a background thread and decides whether to start a mirror cast. An
 * unparsable message is dropped and one without a room id is refused with a stop reply. A valid
 * one is first offered to the session's cast-ready callback, and otherwise the client starts it
 * asynchronously.
 */
package com.hpplay.sdk.sink.cloud;

import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.cloud.NetCastMirrorBean;
import com.hpplay.sdk.sink.feature.CastReadyBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class MirrorMsgTask implements Runnable {
    final ReceiveMessageCallback owner;
    final String msg;

    MirrorMsgTask(ReceiveMessageCallback owner, String msg) {
        this.owner = owner;
        this.msg = msg;
    }

    @Override
    public void run() {
        NetCastMirrorBean mirrorBean = JsonWrapper.fromJson(msg, NetCastMirrorBean.class);
        if (mirrorBean == null) {
            SinkLog.w("IM_PublicCastClient", "ACTION_MIRROR,value is invalid 1");
        } else if (TextUtils.isEmpty(mirrorBean.roomid)) {
            SinkLog.w("IM_PublicCastClient", "ACTION_MIRROR,value is invalid 2");
            // The refusal carries reason "1" together with the bean's sid and uri so the sender
            // can match it.
            owner.client.sendStop(mirrorBean.sid, mirrorBean.uri, "1");
        } else {
            // The raw JSON is kept on the bean because the start step stores it as the client's
            // pending session.
            mirrorBean.msg = msg;
            if (Session.getInstance().mCastReadyCallback != null) {
                CastReadyBean castReadyBean = new CastReadyBean();
                try {
                    // A non-numeric pol is logged and leaves protocol at its default; the cast
                    // still goes on.
                    castReadyBean.protocol = Integer.parseInt(mirrorBean.pol);
                } catch (Exception e) {
                    SinkLog.w("IM_PublicCastClient", "ACTION_MIRROR " + e);
                }
                castReadyBean.castType = 501;
                castReadyBean.playInfo = mirrorBean;
                int ret = Session.getInstance().mCastReadyCallback.onCastReady(castReadyBean);
                // A return of 501, the same value as castType, ends here without starting through
                // the client; any other value falls through to the asynchronous start.
                if (ret == 501) {
                    return;
                }
            }
            owner.client.asyncStartCastAfterReady(mirrorBean);
        }
    }
}
