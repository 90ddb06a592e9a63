/*
 * Turns messages posted to an Android Handler into cloud mirror callbacks: a what=1 message
 * carries a JSON string in obj, which is parsed into a NetCastMirrorBean and handed to the
 * client's mPublicCastListener.
 */
package com.hpplay.sdk.sink.cloud;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.bean.cloud.NetCastMirrorBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PublicCastHandlerCallback implements Handler.Callback {
    final PublicCastClient client;

    PublicCastHandlerCallback(PublicCastClient client) {
        this.client = client;
    }

    /**
     * Handles what=1 (a cloud mirror ready to start). Case 1 falls through to default, so false is
     * always returned.
     */
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                // obj is cast to String, so a what=1 message posted with another obj type throws
                // ClassCastException here; a null parse result is only logged below.
                NetCastMirrorBean mirrorBean = JsonMapper.fromJson((String) message.obj, NetCastMirrorBean.class);
                if (mirrorBean == null) {
                    SinkLog.w("IM_PublicCastClient", "msg cloud mirror,value is invalid");
                } else {
                    SinkLog.w("IM_PublicCastClient", "msg cloud mirror, roomid:" + mirrorBean.roomid);
                    // With no registered listener, the mirror request is only logged.
                    if (client.mPublicCastListener != null) {
                        client.mPublicCastListener.onReceiveMirrorCast(mirrorBean);
                    }
                }
            default:
                return false;
        }
    }
}
