/*
 * Fetches player configuration from a cloud endpoint and passes the parsed result to one
 * registered listener. A caller sets the listener and then calls request. When the player-config
 * switch is off, the listener gets null at once. Otherwise a query built from session and device
 * fields runs as the async HTTP task "plrCfg", and the JSON reply is parsed into a
 * PlayerConfigBean. When the request fails the listener is not called at all, so a caller cannot
 * count on one callback per request.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.Build;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class PlayerConfigRequest {
    private static final String TAG = "PlayerConfigRequest";
    private Context mContext;
    /**
     * Read again inside the async callback, so a listener set or replaced after request returns is
     * the one that gets the result.
     */
    OnResultListener mListener;

    public interface OnResultListener {
        void onResult(PlayerConfigBean config);
    }

    public PlayerConfigRequest(Context context) {
        this.mContext = context;
    }

    public void setListener(OnResultListener listener) {
        this.mListener = listener;
    }

    /**
     * errorReason is sent as the "ver" parameter only when it is zero or above; a negative value
     * such as -1 leaves it out of the query.
     */
    public void request(int errorReason) {
        Session session = Session.getInstance();
        if (!Switch.getInstance().isPlayerConfigEnable()) {
            if (this.mListener != null) {
                this.mListener.onResult(null);
            }
            return;
        }
        Map<String, String> urlParams = new HashMap();
        urlParams.put("u", session.getUid());
        urlParams.put("tid", session.mTID);
        urlParams.put("a", session.mAppId);
        urlParams.put("j", session.getModel());
        urlParams.put("c", session.getAVCName());
        urlParams.put("sv", "" + Build.VERSION.SDK_INT);
        urlParams.put("f", session.getManufacturer());
        if (errorReason >= 0) {
            urlParams.put("ver", "" + errorReason);
        }
        urlParams.put("sdk_ver", Utils.getAllVersion());
        // The app version code is added only when ConfigControl.isLeboApk is set, so other builds
        // send no apk_ver.
        if (ConfigControl.isLeboApk) {
            urlParams.put("apk_ver", "" + Utils.getVersionCode(this.mContext));
        }
        SinkLog.debug("PlayerConfigRequest", "params: " + urlParams);
        AsyncHttpParameter asyncParam = new AsyncHttpParameter(CloudAPI.sPlayerConfigUrl, Utils.getMapParams(urlParams));
        AsyncManager.getInstance().exeHttpTask("plrCfg", asyncParam, new AsyncHttpRequestListener() {
            public void onRequestResult(AsyncHttpParameter parameter) {
                // A resultType of 0 counts as success, and whatever JsonWrapper.fromJson returns
                // for the body is passed to the listener unchanged.
                if (parameter.out.resultType == 0) {
                    SinkLog.online("PlayerConfigRequest", "request result: " + parameter.out.result);
                    PlayerConfigBean bean = JsonWrapper.fromJson(parameter.out.result, PlayerConfigBean.class);
                    if (PlayerConfigRequest.this.mListener != null) {
                        PlayerConfigRequest.this.mListener.onResult(bean);
                    }
                } else {
                    SinkLog.i("PlayerConfigRequest", "request failed");
                }

            }
        });
    }
}
