/*
 * Handles the HTTP reply to the CIBN server-login request for the owning ControlCore and decides
 * whether the sink server may start. Status 200 reports canStartServer true through
 * onAppAuthCallback, and any other parsed status except 405 reports false. Status 405, a failed
 * request, an unparsed body or an absent callback all go to owner.retryServerAuth with the inverse
 * of serverFailAuthEnable.
 */
package com.hpplay.sdk.sink.control.cibn;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.control.bean.ServerAuthResultBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class CibnServerAuthListener implements AsyncHttpRequestListener {
    final ControlCore owner;

    CibnServerAuthListener(ControlCore owner) {
        this.owner = owner;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter parameter) {
        SinkLog.online("CIBNControl", "serverAuth onRequestResult = " + parameter.out.result);
        boolean isSucc = false;
        // Only a resultType of 0 has its body parsed; any other value goes straight to the retry
        // path below.
        if (parameter.out.resultType == 0) {
            ServerAuthResultBean resultBean = ServerAuthResultBean.parseJson(parameter.out.result);
            if (resultBean != null && owner.authCallback != null) {
                SinkLog.debug("CIBNControl", "serverAuth result status=" + resultBean.status);
                // This is set for every parsed reply, 405 included, so that case calls
                // retryServerAuth once in the switch and does not reach the call below.
                isSucc = true;
                switch (resultBean.status) {
                    case 200://登陆服务器成功
                        resultBean.canStartServer = true;
                        owner.authCallback.onAppAuthCallback(resultBean);
                        break;
                    case 405://稍后重试
                        owner.retryServerAuth(!owner.serverFailAuthEnable);
                        break;
                    default:
                        resultBean.canStartServer = false;
                        owner.authCallback.onAppAuthCallback(resultBean);
                        break;
                }
            }
        }
        if (!isSucc) {
            SinkLog.debug("CIBNControl", "serverAuth,is connect cibn server fail");
            //登陆失败，重试
            owner.retryServerAuth(!owner.serverFailAuthEnable);
        }
    }
}
