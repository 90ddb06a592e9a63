/*
 * Keeps the player's cloud config as a process-wide singleton. The constructor restores the last
 * saved JSON from PreferenceStore. request() then asks the server, sending the cached version, and
 * onResult replaces the in-memory config, saves it back and may set the bridge's maximum fps.
 * getCloudConfig returns whatever is in memory, which can be null. After releaseInstance, the next
 * getInstance builds a new object that reloads preferences and may request again.
 */
package com.hpplay.sdk.sink.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.cloud.PlayerConfigRequest;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class PlayerConfig implements PlayerConfigRequest.OnResultListener {
    private static final String TAG = "PlayerConfig";
    private PlayerConfigBean.DataEntity mCloudConfig;
    private boolean mRequestOnce;
    private static PlayerConfig sInstance;

    public static PlayerConfig getInstance() {
        PlayerConfig instance;
        synchronized (PlayerConfig.class) {
            synchronized (PlayerConfig.class) {
                if (sInstance == null) {
                    sInstance = new PlayerConfig();
                }
            }
            instance = sInstance;
        }
        return instance;
    }

    private PlayerConfig() {
        String json = PreferenceStore.getPlayerCloudConfig();
        if (!TextUtils.isEmpty(json)) {
            // When parsing yields null, the config stays null, that branch logs it, and a later
            // request sends version -1.
            mCloudConfig = JsonWrapper.fromJson(json, PlayerConfigBean.DataEntity.class);
            if (mCloudConfig == null) {
                SinkLog.i(TAG, "cloud config " + mCloudConfig);
            } else {
                SinkLog.i(TAG, "cloud config: " + Utils.obj2String(mCloudConfig));
            }
        }
    }

    public void request(Context context) {
        // One-shot per instance: once set, later calls do nothing, even if the first request never
        // produced a result.
        if (mRequestOnce) {
            return;
        }
        mRequestOnce = true;
        // -1 tells the server that no cached config version is held.
        int curversion = -1;
        if (mCloudConfig != null) {
            curversion = mCloudConfig.ver;
        }
        SinkLog.i(TAG, "start request player cloud config, curVersion: " + curversion);
        PlayerConfigRequest req = new PlayerConfigRequest(context);
        req.setListener(this);
        req.request(curversion);
    }

    @Override
    public void onResult(PlayerConfigBean data) {
        // Only a status of 200 replaces the config; any other status or a null reply keeps the
        // previous one. A 200 reply with null data leaves the config null and saves nothing.
        if (data != null && data.status == 200) {
            mCloudConfig = data.data;
            if (mCloudConfig != null) {
                String json = mCloudConfig.toJson().toString();
                SinkLog.i(TAG, "update player cloud config: " + json);
                PreferenceStore.setPlayerCloudConfig(json);
                int fps = PreferenceStore.getStoredFpsMax();
                // The cloud fps is applied only when no max fps is stored (0) and the value is 30
                // or 60. For example, stored 0 with cloud 60 calls setMaxFps(60), while stored 30
                // ignores the cloud value.
                if (fps == 0 && (mCloudConfig.fps == 30 || mCloudConfig.fps == 60)) {
                    Session.getInstance();
                    BridgeContext.getInstance().bridge.setMaxFps(mCloudConfig.fps);
                }
            }
        }
    }

    public PlayerConfigBean.DataEntity getCloudConfig() {
        return mCloudConfig;
    }

    public static void releaseInstance() {
        sInstance = null;
    }

}
