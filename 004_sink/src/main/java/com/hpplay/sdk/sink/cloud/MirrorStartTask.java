/*
 * Handles a cloud mirror-start message on whatever thread runs it. It parses the message, requires
 * a room id, and tries to load the YoumeEntrance mirror engine. On success it stores the raw
 * message on the client as pendingUrl, attaches the client's mirror server listener and
 * initialises the engine from the plugin's version directory. If the engine is unsupported or
 * fails to load, it asks the client to send a stop for the session id.
 */
package com.hpplay.sdk.sink.cloud;

import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.cloud.NetCastMirrorBean;
import com.hpplay.sdk.sink.config.FeatureSupport;
import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;
import com.hpplay.sdk.sink.mirror.youme.YoumeEntrance;
import com.hpplay.sdk.sink.plugin.PluginInfo;
import com.hpplay.sdk.sink.plugin.PluginManager;
import com.hpplay.sdk.sink.plugin.PluginPaths;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class MirrorStartTask implements Runnable {
    final PublicCastMessageListener handler;
    final String message;

    MirrorStartTask(PublicCastMessageListener handler, String message) {
        this.handler = handler;
        this.message = message;
    }

    public void run() {
        NetCastMirrorBean mirrorBean
                = JsonMapper.fromJson(message, NetCastMirrorBean.class);
        // A parse failure and a missing or empty room id both end here with only a warning logged.
        if (mirrorBean != null && !TextUtils.isEmpty(mirrorBean.roomid)) {
            SinkLog.i("IM_PublicCastClient", "ACTION_MIRROR start");
            boolean success = false;
            // The engine is loaded only when the feature flag allows it, so an unsupported device
            // takes the stop branch.
            if (FeatureSupport.isYoumiMirrorSupported()) {
                success = YoumeEntrance.getInstance().load(handler.client.context);
            }
            if (success) {
                // The raw message JSON is kept so the server listener can forward it once the
                // engine reports that its server has started.
                handler.client.pendingUrl = message;
                // Removing before setting keeps the same listener from being registered twice when
                // several mirror starts arrive.
                YoumeEntrance.getInstance().removeServerListener(handler.client.mirrorServerListener);
                YoumeEntrance.getInstance().setServerListener(handler.client.mirrorServerListener);
                PluginInfo pluginInfo = PluginManager.getInstance().getPluginInfo("PLUGIN_MIRROR", "YOUMI");
                if (pluginInfo == null) {
                    SinkLog.w("IM_PublicCastClient", "ACTION_MIRROR,value is invalid");
                    return;
                }
                YoumeEntrance.getInstance().init(handler.client.context, PluginPaths.getVersionDir(pluginInfo));
            } else {
                SinkLog.i("IM_PublicCastClient", "not support YouMe or load YouMe fail");
                if (mirrorBean != null && !TextUtils.isEmpty(mirrorBean.sid)) {
                    // The stop is sent only when a session id is present, with the same "1"
                    // argument the server-error path uses.
                    handler.client.sendStop(mirrorBean.sid, mirrorBean.uri, "1");
                }

            }
            SinkLog.i("IM_PublicCastClient", "ACTION_MIRROR end");
        } else {
            SinkLog.w("IM_PublicCastClient", "ACTION_MIRROR,value is invalid 1");
        }
    }
}
