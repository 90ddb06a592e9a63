/*
 * Listens to the YoumeEntrance mirror server for PublicCastClient after a mirror start has stored
 * the message in pendingUrl. On start, it forwards that message to the client's handler. On error,
 * it sends a stop for the message's session id. Each event unregisters the client's listener, so
 * one registration covers one start attempt.
 */
package com.hpplay.sdk.sink.cloud;

import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.cloud.NetCastMirrorBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;
import com.hpplay.sdk.sink.mirror.OnMirrorServerListener;
import com.hpplay.sdk.sink.mirror.youme.YoumeEntrance;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class YoumeServerListener implements OnMirrorServerListener {
    final PublicCastClient client;

    YoumeServerListener(PublicCastClient client) {
        this.client = client;
    }

    public void onServerStart() {
        // With no pending message there is nothing to forward, so the listener stays registered.
        if (TextUtils.isEmpty(client.pendingUrl)) {
            SinkLog.i("IM_PublicCastClient", "onServerStart,value is invalid");
        } else {
            SinkLog.i("IM_PublicCastClient", "onServerStart");
            Message msg = Message.obtain();
            msg.obj = client.pendingUrl;
            // The client's handler receives the stored JSON with what set to 1.
            msg.what = 1;
            client.handler.sendMessage(msg);
            // The listener is removed after the message is queued, so a later server start is not
            // forwarded unless a new mirror start registers it again.
            YoumeEntrance.getInstance().removeServerListener(client.mirrorServerListener);
        }
    }

    public void onServerError(int code) {
        if (TextUtils.isEmpty(client.pendingUrl)) {
            SinkLog.i("IM_PublicCastClient", "onServerError,value is invalid");
        } else {
            SinkLog.i("IM_PublicCastClient", "YouMe onServerError " + code);
            // The stored message is parsed again to recover the session id and URI for the stop,
            // which uses the same "1" argument as the load-failure path.
            NetCastMirrorBean bean = JsonMapper.fromJson(client.pendingUrl, NetCastMirrorBean.class);
            if (bean != null && !TextUtils.isEmpty(bean.sid)) {
                client.sendStop(bean.sid, bean.uri, "1");
            }
            YoumeEntrance.getInstance().removeServerListener(client.mirrorServerListener);
        }
    }

    public void onServerStop() {
        SinkLog.i("IM_PublicCastClient", "onServerStop");
        // Unlike the other two events, this removal happens whether or not a message is pending.
        YoumeEntrance.getInstance().removeServerListener(client.mirrorServerListener);
    }
}
