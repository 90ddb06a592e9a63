/*
 * Reacts to mirror server lifecycle events for a PublicCastClient whose pendingSid holds the
 * pending mirror request as JSON. On start it passes that value to handleCloudMirror. On error it
 * parses the value and sends a stop for its sid with reason "1". On stop it only logs. After each
 * handled event it removes the client's mirrorServerCallback from mirrorEntrance when that
 * entrance is set.
 */
package com.hpplay.sdk.sink.cloud;

import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.cloud.NetCastMirrorBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.mirror.OnMirrorServerListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PublicCastServerListener implements OnMirrorServerListener {
    final PublicCastClient client;

    PublicCastServerListener(PublicCastClient client) {
        this.client = client;
    }

    @Override
    public void onServerStart() {
        if (TextUtils.isEmpty(client.pendingSid)) {
            SinkLog.i("IM_PublicCastClient", "onServerStart,value is invalid");
            // Returning here also skips the removal of mirrorServerCallback below.
            return;
        }
        SinkLog.i("IM_PublicCastClient", "onServerStart");
        client.handleCloudMirror(client.pendingSid);
        if (client.mirrorEntrance != null) {
            client.mirrorEntrance.removeServerListener(client.mirrorServerCallback);
        }
    }

    @Override
    public void onServerError(int errorCode) {
        if (TextUtils.isEmpty(client.pendingSid)) {
            SinkLog.i("IM_PublicCastClient", "onServerError,value is invalid");
            return;
        }
        SinkLog.i("IM_PublicCastClient", "YouMe onServerError " + errorCode);
        NetCastMirrorBean mirrorBean = JsonWrapper.fromJson(client.pendingSid, NetCastMirrorBean.class);
        // The stop is sent only when parsing yields a non-empty sid.
        if (mirrorBean != null && !TextUtils.isEmpty(mirrorBean.sid)) {
            client.sendStop(mirrorBean.sid, mirrorBean.uri, "1");
        }
        if (client.mirrorEntrance != null) {
            client.mirrorEntrance.removeServerListener(client.mirrorServerCallback);
        }
    }

    @Override
    public void onServerStop() {
        SinkLog.i("IM_PublicCastClient", "onServerStop");
        if (client.mirrorEntrance != null) {
            client.mirrorEntrance.removeServerListener(client.mirrorServerCallback);
        }
    }
}
