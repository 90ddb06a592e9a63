/*
 * Callback contract for parsed cloud cast events: a sender connecting, a play-control command, a
 * URL push and a mirror request. ReceiveMessageCallback passes the command bean to
 * onReceiveCommend even when parsing returned null.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.bean.cloud.NetCastCommandBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastMirrorBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUrlBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;

public interface PublicCastListener {

    void onReceiveConnect(NetCastUserBean netCastUserBean);

    void onReceiveCommend(NetCastCommandBean netCastCommandBean);

    void onReceiveUrlCast(NetCastUrlBean netCastUrlBean);

    void onReceiveMirrorCast(NetCastMirrorBean mirrorBean);
}
