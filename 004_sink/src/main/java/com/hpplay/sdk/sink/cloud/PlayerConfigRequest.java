/*
 * Requests the player configuration over HTTP. It builds a query from session, device and SDK
 * details and sends it to PLAYER_CONFIG_URL. PlayerConfigResultListener receives this instance and
 * handles the reply. The listener set through setListener is called directly only when the
 * player-config switch is off. Set it before calling requestConfig so that case is reported.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.Build;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.ModelUtil;
import com.hpplay.sdk.sink.config.ConfigControl;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.HashMap;
import java.util.Map;

public class PlayerConfigRequest {
    private static final String TAG = "PlayerConfigRequest";
    /**
     * May be null, in which case a disabled switch ends the call without any notice.
     */
    PlayerConfigCallback listener;
    private Context context;

    public PlayerConfigRequest(Context context) {
        this.context = context;
    }

    public void setListener(PlayerConfigCallback listener) {
        this.listener = listener;
    }

    public void requestConfig(int version) {
        SessionManager sessionManager = SessionManager.getInstance();
        // With the switch off, no request is sent and the listener gets a null result on the
        // caller's thread.
        if(!SwitchManager.getInstance().isPcfgEnabled()) {
            if (listener != null) {
                listener.onResult(null);
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("u", sessionManager.getUid());
        params.put("tid", sessionManager.serverPort);
        params.put("a", sessionManager.pendingUrl);
        params.put("j", ModelUtil.getMode());
        params.put("c", sessionManager.getLocalIp());
        params.put("sv", Build.VERSION.SDK_INT + "");
        params.put("f", SessionManager.getInstance().getManufacturer());

        // A negative version leaves "ver" out, so -1 adds nothing and 3 adds ver=3.
        if (version >= 0) {
            params.put("ver", version + "");
        }
        params.put("sdk_ver", SinkUtils.getSdkVersionString());
        if (ConfigControl.isLeboApk) {
            params.put("apk_ver", SinkUtils.getVersionCode(context) + "");
        }
        SinkLog.debug(TAG, "params: " + params);
        // The map is turned into a query string and sent with the config URL.
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(ApiUrls.PLAYER_CONFIG_URL, SinkUtils.mapToQueryString(params));
        PlayerConfigResultListener requestListener = new PlayerConfigResultListener(this);
        AsyncManager.getInstance().exeHttpTask(httpParameter, requestListener);
    }
}
