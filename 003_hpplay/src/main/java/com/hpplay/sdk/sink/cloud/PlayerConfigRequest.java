/*
 * Fetches player configuration from CloudApiConfig.playerConfUrl, with the query built from
 * session and device fields. When the cloud switch disables it, the listener gets onResult(null)
 * at once on the caller's thread and no request is made. Otherwise a PlayerConfigResultListener
 * given this object handles the response. setListener must be called before requestConfig, or the
 * disabled case goes unreported.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.Build;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class PlayerConfigRequest {

    private static final String TAG = "PlayerConfigRequest";

    private Context context;

    PlayerConfigCallback listener;

    public PlayerConfigRequest(Context context) {
        this.context = context;
    }

    public void setListener(PlayerConfigCallback listener) {
        this.listener = listener;
    }

    public void requestConfig(int version) {
        Session session = Session.getInstance();
        if (!CloudSwitch.getInstance().isPlayConfigEnabled()) {
            if (listener != null) {
                listener.onResult(null);
            }
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("u", session.getUid());
            params.put("tid", session.mTID);
            params.put("a", session.mAppId);
            String model = session.getModel();
            params.put("j", model);
            params.put("c", session.getAVCName());
            params.put("sv", "" + Build.VERSION.SDK_INT);
            params.put("f", session.getManufacturer());
            // A negative version omits ver, e.g. -1 sends no ver while 0 sends ver=0.
            if (version >= 0) {
                params.put("ver", "" + version);
            }
            params.put("sdk_ver", Utils.getAllVersion());
            if (ConfigControl.IS_APK) {
                params.put("apk_ver", "" + Utils.getVersionCode(context));
            }
            SinkLog.debug(TAG, "params: " + params);
            AsyncHttpParameter httpParameter = new AsyncHttpParameter(CloudApiConfig.playerConfUrl, Utils.getMapParams(params));
            // This local shadows the listener field; the caller's PlayerConfigCallback stays in
            // the field, reachable through the object passed in.
            PlayerConfigResultListener listener = new PlayerConfigResultListener(this);
            AsyncManager.getInstance().exeHttpTask("plrCfg", httpParameter, listener);
        }
    }
}
