/*
 * Processes the blacklist check reply for PreIdAuthManager. It saves a flag in SinkPreferences
 * from the reply status and stops the server whenever the saved flag is 2; a cancelled request
 * (resultType 2) only logs.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.AuthPreIdBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class BlacklistCheckListener implements AsyncHttpRequestListener {
    final PreIdAuthManager owner;

    BlacklistCheckListener(PreIdAuthManager owner) {
        this.owner = owner;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter parameter) {
        SinkLog.i("AuthPreId", "blackListCheck resultType = " + parameter.out.resultType + ", " + "result:" + parameter.out.result);
        // Cleared before any branch, so cancelled and failed requests also drop the owner's task
        // reference.
        owner.blacklistTask = null;
        if (parameter.out.resultType == 2) {
            SinkLog.w("AuthPreId", "blackListCheck cancel request");
        } else {
            if (parameter.out.resultType == 0) {
                AuthPreIdBean prepareIDBean = JsonMapper.fromJson(parameter.out.result, AuthPreIdBean.class);
                SinkLog.i("AuthPreId", "respondBean.status:" + prepareIDBean.status);
                // STATUS_OK stores flag 1 and STATUS_FORBIDDEN stores 2; any other status leaves
                // the previously stored flag as it was.
                if (prepareIDBean.status == PreIdAuthManager.STATUS_OK) {
                    SinkPreferences.setAuthBlacklistFlag(1);
                } else if (prepareIDBean.status == PreIdAuthManager.STATUS_FORBIDDEN) {
                    SinkPreferences.setAuthBlacklistFlag(2);
                }
            }
            // Reads the saved flag rather than this reply, so a failed request (resultType neither
            // 0 nor 2) still stops the server if an earlier check stored 2.
            if (SinkPreferences.getAuthBlacklistFlag() == 2) {
                SinkLog.i("AuthPreId", "blackListCheck BlacklistFlag failed stop server");
                ServerTaskManager.getInstance().onError(0, 204, -2007);
                ServerTaskManager.getInstance().stopServer();
            }
        }
    }
}
