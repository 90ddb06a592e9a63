/*
 * Creates the conference client implementation by reflection, based on
 * Feature.getConferenceType(). Type 1 builds a ConferenceConfig from stored preferences and
 * session ports, then calls a (Context, ConferenceConfig) constructor. Type 2 calls a Context-only
 * constructor. Any other type yields null. Load failures are logged and turned into a null result,
 * and the time each successful load takes is logged.
 */
package com.hpplay.sdk.sink.conference;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.cloud.CloudApiConfig;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class ConferenceLoader {
    private static final String TAG = "ConferenceLoader";
    private static final String CLIENT_IMPL_CLASS = "com.hpplay.sdk.sink.conference.program.ConferenceClientImpl";
    private static final String BAIDU_CLIENT_CLASS = "com.hpplay.sdk.sink.conference.program.BaiduConferenceClient";

    // Implementations are loaded reflectively by conference type
    public static IConferenceClient createClient(Context context, IConferenceCallback callback) {
        // getConferenceType is called up to twice. For type 2, the first comparison fails and the
        // second picks the Context-only loader. For type 0, both comparisons fail and null is
        // returned.
        return 1 == Feature.getConferenceType() ? loadDefaultClient(context, callback) : (2 == Feature.getConferenceType() ? loadBaiduClient(context) : null);
    }

    private static IConferenceClient loadDefaultClient(Context context, IConferenceCallback callback) {
        IConferenceClient conferenceClient = null;
        // No reflective load is tried unless the cloud API host is set. Without it the caller gets
        // null and ConferenceClient stays inert.
        if (TextUtils.isEmpty(CloudApiConfig.apiCodeHost)) {
            SinkLog.w(TAG, "init ConferenceServerUrl is empty");
        } else {
            Session session = Session.getInstance();
            // The same stored remote port fills both the agent port and the remote port.
            int port = PreferenceStore.getRemotePort();
            // All four protocol port setters take the single session.serverPort, so the config
            // holds one server port under four names.
            ConferenceConfig config = new ConferenceConfig(callback)
                    .setName(PreferenceStore.getDeviceName())
                    .setAgentPort(port)
                    .setAirPlayPort(session.serverPort)
                    .setLelinkPort(session.serverPort)
                    .setMirrorPort(session.serverPort)
                    .setRaopPort(session.serverPort)
                    .setIv(PreferenceStore.getConferenceIv())
                    .setRemotePort(port);
            // Timing covers only the reflective lookup and construction, not the config building
            // above.
            long time = System.currentTimeMillis();
            try {
                // The implementation must expose a public constructor taking exactly (Context,
                // ConferenceConfig). A missing class, a missing constructor, an exception thrown
                // inside it, or a failed cast all end in the catch below. Errors such as linkage
                // errors are not Exceptions and would propagate.
                conferenceClient = (IConferenceClient) Class.forName(CLIENT_IMPL_CLASS).getConstructor(Context.class, ConferenceConfig.class).newInstance(context, config);
                SinkLog.i(TAG, "loadDefaultConferenceClient time:" + (System.currentTimeMillis() - time));
                SinkLog.i(TAG, "com.hpplay.sdk.sink.conference.program.ConferenceClientImpl initializ success");
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                conferenceClient = null;
            }
        }
        return conferenceClient;
    }

    private static IConferenceClient loadBaiduClient(Context context) {
        IConferenceClient conferenceClient = null;
        long time = System.currentTimeMillis();
        try {
            SinkLog.i(TAG, "com.hpplay.sdk.sink.conference.program.BaiduConferenceClient initializ");
            // This implementation receives neither a config nor the callback, so only the context
            // reaches it.
            conferenceClient = (IConferenceClient) Class.forName(BAIDU_CLIENT_CLASS).getConstructor(Context.class).newInstance(context);
            SinkLog.i(TAG, "loadBaiduConferenceClient time:" + (System.currentTimeMillis() - time));
            SinkLog.i(TAG, "com.hpplay.sdk.sink.conference.program.BaiduConferenceClient initializ success");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            conferenceClient = null;
        }
        return conferenceClient;
    }

}
