/*
 * Holds the player cloud configuration. The constructor restores the last saved JSON from
 * preferences. request sends at most one network query per instance, carrying the cached version.
 * onResult replaces and persists the data and may push the max fps into the cast settings.
 * releaseInstance drops the singleton, so the next getInstance reloads from preferences and may
 * request again.
 */
package com.hpplay.sdk.sink.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.cloud.PlayerConfigCallback;
import com.hpplay.sdk.sink.cloud.PlayerConfigRequest;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class PlayerConfig implements PlayerConfigCallback {
    private static final String TAG = "PlayerConfig";
    private static PlayerConfig sInstance;
    private PlayerConfigBean.DataEntity mCloudConfig;
    /**
     * Set on the first request call; it blocks every later request for this instance, even when
     * the first one never gets an answer.
     */
    private boolean mRequestOnce;

    public synchronized static PlayerConfig getInstance() {
        if (sInstance == null) {
            sInstance = new PlayerConfig();
        }
        return sInstance;
    }

    private PlayerConfig() {
        String playerJson = PreferenceStore.getPlayerCloudConfig();
        if (!TextUtils.isEmpty(playerJson)) {
            // If the stored JSON cannot be mapped, mCloudConfig stays null and the next request
            // reports version -1.
            mCloudConfig = JsonWrapper.fromJson(playerJson, PlayerConfigBean.DataEntity.class);
            if (mCloudConfig == null) {
                SinkLog.i(TAG, "cloud config " + mCloudConfig);
            } else {
                SinkLog.i(TAG, "cloud config: " + Utils.obj2String(mCloudConfig));
            }
        }
    }

    public void request(Context context) {
        if (!mRequestOnce) {
            mRequestOnce = true;
        } else {
            return;
        }
        // -1 tells the server no configuration is cached.
        int curVersion = -1;
        if (mCloudConfig != null) {
            curVersion = mCloudConfig.ver;
        }
        SinkLog.i(TAG, "start request player cloud config, curVersion: " + curVersion);
        PlayerConfigRequest request = new PlayerConfigRequest(context);
        request.setListener(this);
        request.requestConfig(curVersion);
    }

    @Override
    public void onResult(PlayerConfigBean data) {
        // A null body or a non-200 status keeps the previous config. A 200 with null data clears
        // the in-memory config but leaves preferences untouched.
        if (data == null || data.status != 200) {
            return;
        }
        mCloudConfig = data.data;
        if (mCloudConfig == null) {
            return;
        }
        String configJson = mCloudConfig.toJson().toString();
        SinkLog.i(TAG, "update player cloud config: " + configJson);
        PreferenceStore.setPlayerCloudConfig(configJson);
        // The fps is applied only when the stored max fps is 0, and only for 30 or 60; a cloud
        // value of 45, for example, is ignored.
        if (PreferenceStore.getFpsMax() == 0) {
            if (mCloudConfig.fps == 30 || mCloudConfig.fps == 60) {
                Session.getInstance();
                ProtocolManager.getInstance().castSettings.setMaxFps(mCloudConfig.fps);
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
