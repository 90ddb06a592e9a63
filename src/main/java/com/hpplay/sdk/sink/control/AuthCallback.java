package com.hpplay.sdk.sink.control;

import com.hpplay.sdk.sink.control.bean.CIBNCastAuthResultBean;
import com.hpplay.sdk.sink.control.bean.HpplayCastAuthResultBean;
import com.hpplay.sdk.sink.control.bean.ServerAuthResultBean;

/**
 * Verdicts of the cast controls: whether the receiver may start its server (CIBN app auth), and
 * whether one cast request may play (CIBN content auth, Hpplay content auth).
 */
public interface AuthCallback {

    void onAppAuthCallback(ServerAuthResultBean resultBean);

    void onHpplayCastAuthCallback(HpplayCastAuthResultBean resultBean);

    void onCIBNCastAuthCallback(CIBNCastAuthResultBean resultBean);
}
