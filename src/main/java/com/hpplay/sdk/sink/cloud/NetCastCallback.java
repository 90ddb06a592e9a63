/*
 * Callback for parsed cloud cast messages, with one method each for a URL cast, a mirror cast, a
 * command and a user connection.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.bean.cloud.NetCastCommandBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastMirrorBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUrlBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;

public interface NetCastCallback {
    void onReceiveUrlCast(NetCastUrlBean urlBean);

    void onReceiveMirrorCast(NetCastMirrorBean mirrorBean);

    void onReceiveCommend(NetCastCommandBean commandBean);

    void onReceiveConnect(NetCastUserBean userBean);
}
