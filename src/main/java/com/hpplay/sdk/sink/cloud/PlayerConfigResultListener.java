/*
 * Handles the reply to an asynchronous player-config request: logs it, and for result type 0
 * parses the JSON body into a PlayerConfigBean and passes it to the owning request's listener.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PlayerConfigResultListener implements AsyncHttpRequestListener {
    /**
     * mListener is read from this request only when the reply arrives, not when this listener is
     * built.
     */
    final PlayerConfigRequest request;

    PlayerConfigResultListener(PlayerConfigRequest request) {
        this.request = request;
    }

    public void onRequestResult(AsyncHttpParameter params) {
        // params must be non-null. Only result type 0 is parsed.
        SinkLog.debug("PlayerConfigRequest", "request result: " + params.out);
        if (params.out.resultType == 0) {
            PlayerConfigBean config = JsonWrapper.fromJson(params.out.result, PlayerConfigBean.class);
            if (request.mListener != null) {
                // The config passed on can be null if parsing fails.
                request.mListener.onResult(config);
            }
        } else {
            // The listener gets no callback on failure, so callers hear nothing back.
            SinkLog.i("PlayerConfigRequest", "request failed");
        }
    }
}
