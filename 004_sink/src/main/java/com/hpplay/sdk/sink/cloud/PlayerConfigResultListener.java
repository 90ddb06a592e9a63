/*
 * Receives the player-config HTTP result, parses it into a PlayerConfigBean and passes it to the
 * request's listener. A resultType of 0 counts as success. Any other value is only logged, and the
 * listener is not called.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PlayerConfigResultListener implements AsyncHttpRequestListener {
    final PlayerConfigRequest request;

    PlayerConfigResultListener(PlayerConfigRequest request) {
        this.request = request;
    }

    public void onRequestResult(AsyncHttpParameter parameter) {
        SinkLog.debug("PlayerConfigRequest", "request result: " + parameter.out);
        if (parameter.out.resultType == 0) {
            // If parsing fails, the bean may be null, and it is passed to the listener as it is.
            PlayerConfigBean bean = JsonMapper.fromJson(parameter.out.result, PlayerConfigBean.class);
            if (request.listener != null) {
                request.listener.onResult(bean);
            }
        } else {
            SinkLog.i("PlayerConfigRequest", "request failed");
        }
    }
}
