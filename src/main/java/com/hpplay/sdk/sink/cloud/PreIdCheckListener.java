/*
 * Processes the pre-ID bind check reply for PreIdAuthManager. It clears the owner's bindTask and
 * saves a bind status from the reply, then stops the server whenever the saved status is 2; a
 * cancelled request (resultType 2) only logs.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.AuthPreIdBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PreIdCheckListener implements AsyncHttpRequestListener {
    final PreIdAuthManager owner;

    PreIdCheckListener(PreIdAuthManager owner) {
        this.owner = owner;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter parameter) {
        SinkLog.i("AuthPreId", "preIdCheck resultType = " + parameter.out.resultType + ", " + "result:" + parameter.out.result);
        owner.bindTask = null;
        if (parameter.out.resultType == 2) {
            SinkLog.w("AuthPreId", "preIdCheck cancel request");
        } else {
            if (parameter.out.resultType == 0) {
                AuthPreIdBean prepareIDBean = JsonMapper.fromJson(parameter.out.result, AuthPreIdBean.class);
                SinkLog.i("AuthPreId", "respondBean.status:" + prepareIDBean.status);
                // STATUS_OK stores 1; unlike the blacklist check, every other status stores 2 and
                // counts as a failed bind.
                if (prepareIDBean.status == PreIdAuthManager.STATUS_OK) {
                    SinkPreferences.setAuthBindStatus(1);
                } else {
                    SinkPreferences.setAuthBindStatus(2);
                }
            }
            // Checks the saved value, so after a failed request a status of 2 stored by an earlier
            // reply still reports -2008 and stops the server.
            if (SinkPreferences.getAuthBindStatus() == 2) {
                SinkLog.i("AuthPreId", "preIdCheck bindStatus failed stop server");
                ServerTaskManager.getInstance().onError(0, 204, -2008);
                ServerTaskManager.getInstance().stopServer();
            }
        }
    }
}
