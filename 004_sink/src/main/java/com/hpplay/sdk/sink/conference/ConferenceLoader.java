/*
 * Picks and builds a conference client by reflection, based on Feature.getUpgradeSupportLevel().
 * Level 1 builds a ConferenceConfig from saved preferences and session state, then constructs
 * ConferenceClientImpl with a Context and that config. Level 2 constructs the secondary
 * implementation class with only a Context. Any other level, an empty conference server URL, or
 * any reflection failure gives null, which ConferenceClient treats as having no client. The time
 * taken to construct the client is logged.
 */
package com.hpplay.sdk.sink.conference;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.cloud.CloudConfig;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 初始化加载ConferenceClient
 */
public class ConferenceLoader {

    private static final String TAG = "ConferenceLoader";

    public static ConferenceClientApi loadConferenceClient(Context context, IConferenceCallback callback) {

        // The level is read twice, once for each comparison. If it equals neither 1 nor 2, the
        // method falls through to null.
        if (1 == Feature.getUpgradeSupportLevel()) {
            return loadDefaultClient(context, callback);
        } else if (2 == Feature.getUpgradeSupportLevel()) {
            return loadSecondaryClient(context);
        }
        return null;
    }

    private static ConferenceClientApi loadDefaultClient(Context context, IConferenceCallback callback) {
        ConferenceClientApi client = null;
        // With no conference server URL from the cloud config, nothing is constructed and null is
        // returned.
        if (TextUtils.isEmpty(CloudConfig.conferenceServerUrl)) {
            SinkLog.w(TAG, "init ConferenceServerUrl is empty");
        } else {
            SessionManager store = SessionManager.getInstance();
            // The same remote port from preferences is used for both the agent port and the remote
            // port in the config.
            int commanderPort = SinkPreferences.getRemotePort();
            // The four protocol port setters all receive store.mirrorStatus, and the device name
            // and conference IV come from preferences.
            ConferenceConfig config = new ConferenceConfig(callback).setName(SinkPreferences.getDeviceName())
                    .setAgentPort(commanderPort)
                    .setAirPlayPort(store.mirrorStatus)
                    .setLelinkPort(store.mirrorStatus)
                    .setMirrorPort(store.mirrorStatus)
                    .setRaopPort(store.mirrorStatus)
                    .setIv(SinkPreferences.getConferenceIv())
                    .setRemotePort(commanderPort);
            long connectStart = System.currentTimeMillis();
            try {
                // The class must be on the classpath and have a public constructor taking exactly
                // (Context, ConferenceConfig). Any Exception from lookup, construction or the cast
                // is caught and logged, which leaves client null.
                client = (ConferenceClientApi) Class.forName("com.hpplay.sdk.sink.conference.program.ConferenceClientImpl").getConstructor(Context.class, ConferenceConfig.class)
                        .newInstance(context, config);
                SinkLog.i(TAG, "loadDefaultConferenceClient time:" + (System.currentTimeMillis() - connectStart));
                SinkLog.i(TAG, "com.hpplay.sdk.sink.conference.program.ConferenceClientImpl initializ success");
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return client;
    }

    private static ConferenceClientApi loadSecondaryClient(Context context) {
        ConferenceClientApi client = null;
        long connectStart = System.currentTimeMillis();
        try {
            SinkLog.i(TAG, "com.hpplay.sdk.sink.conference.program.BaiduConferenceClient initializ");
            // This path needs only a public single-argument Context constructor; no config is
            // built and the callback is not passed on.
            client = (ConferenceClientApi) Class.forName("com.hpplay.sdk.sink.conference.program.BaiduConferenceClient").getConstructor(Context.class)
                    .newInstance(context);
            SinkLog.i(TAG, "loadBaiduConferenceClient time:" + (System.currentTimeMillis() - connectStart));
            SinkLog.i(TAG, "com.hpplay.sdk.sink.conference.program.BaiduConferenceClient initializ success");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return client;
    }

}
