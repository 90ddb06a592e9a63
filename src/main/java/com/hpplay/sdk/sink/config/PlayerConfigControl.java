/*
 * Holds the player settings fetched from the cloud for one process. The constructor restores the
 * last saved copy from SinkPreferences. requestCloudConfig sends one request, carrying the cached
 * version, and onResult replaces, saves, and partly applies the reply. Other code reads the
 * current settings through getConfig.
 */
package com.hpplay.sdk.sink.config;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.cloud.PlayerConfigCallback;
import com.hpplay.sdk.sink.cloud.PlayerConfigRequest;
import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

public class PlayerConfigControl implements PlayerConfigCallback {
    private static final String LOG_TAG = "PlayerConfig";
    private static PlayerConfigControl instance;
    /**
     * Null until a cached or fetched config is available; getConfig returns it as it is, so
     * callers must allow for null.
     */
    private PlayerConfigBean.DataEntity config;
    private boolean requested;

    public static synchronized PlayerConfigControl getInstance() {
        PlayerConfigControl playerConfigControl;
        synchronized (PlayerConfigControl.class) {
            if (instance == null) {
                instance = new PlayerConfigControl();
            }
            playerConfigControl = instance;
        }
        return playerConfigControl;
    }

    private PlayerConfigControl() {
        String cachedConfig = SinkPreferences.getPlayerCloudConfig();
        if (!TextUtils.isEmpty(cachedConfig)) {
            // If the cached JSON does not parse, config stays null and a later request sends
            // version -1.
            this.config = JsonMapper.fromJson(cachedConfig, PlayerConfigBean.DataEntity.class);
            if (this.config == null) {
                SinkLog.i(LOG_TAG, "cloud config " + this.config);
            } else {
                SinkLog.i(LOG_TAG, "cloud config: " + SinkUtils.dumpFields(this.config));
            }
        }
    }

    public void requestCloudConfig(Context context) {
        // At most one request per instance; only resetInstance allows another.
        if (!this.requested) {
            this.requested = true;
            int curVersion = -1;
            if (this.config != null) {
                curVersion = this.config.ver;
            }
            SinkLog.i(LOG_TAG, "start request player cloud config, curVersion: " + curVersion);
            PlayerConfigRequest request = new PlayerConfigRequest(context);
            request.setListener(this);
            request.requestConfig(curVersion);
        }
    }

    @Override
    public void onResult(PlayerConfigBean config) {
        // A null result or any other status keeps the current config. With an accepted status but
        // null data, config becomes null and the saved copy stays unchanged.
        if (config != null && config.status == 200) {
            this.config = config.data;
            if (this.config != null) {
                String json = this.config.toJson().toString();
                SinkLog.i(LOG_TAG, "update player cloud config: " + json);
                SinkPreferences.setPlayerCloudConfig(json);
                // A nonzero stored max fps takes precedence, and only 30 or 60 are applied: fps 60
                // sets the mirror limit to 60, while fps 45 is saved but not applied.
                if (SinkPreferences.getStoredMaxFps() == 0 && (this.config.fps == 30 || this.config.fps == 60)) {
                    SessionManager.getInstance();
                    ProtocolManager.getInstance().mirrorController.setMaxFps(this.config.fps);
                }
            }
        }
    }

    public PlayerConfigBean.DataEntity getConfig() {
        return this.config;
    }

    public static void resetInstance() {
        instance = null;
    }
}
