/*
 * Chooses and instantiates a conference client by reflection from class names held as strings, so
 * nothing here links to those implementations until runtime. Feature.getConferenceType selects one
 * of two private loaders. Each loader returns null on failure instead of throwing, and
 * ConferenceClient turns a null into a wrapper that does nothing.
 */
package com.hpplay.sdk.sink.conference;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.lang.reflect.Constructor;

public class ConferenceLoader {
    private static final String TAG = "ConferenceLoader";
    private static final String CONFERENCE_CLIENT_CLASS = "com.hpplay.sdk.sink.conference.program.ConferenceClientImpl";
    private static final String ALTERNATE_CLIENT_CLASS = "com.hpplay.sdk.sink.conference.program.BaiduConferenceClient";

    /**
     * 按会议类型加载服务：1 默认服务，2 备用服务
     */
    public static ConferenceClientApi createClient(Context context, IConferenceCallback callback) {
        // Type 1 loads the default client with the callback, and type 2 loads the alternate client
        // without it; any other value leaves client null. The type is read again in the else
        // branch, so a value that changes between the two reads can match neither.
        ConferenceClientApi client = null;
        if (1 == Feature.getConferenceType()) {
            client = createDefaultClient(context, callback);
        } else if (2 == Feature.getConferenceType()) {
            client = createAlternateClient(context);
        }
        return client;
    }

    /**
     * 加载默认服务
     */
    private static ConferenceClientApi createDefaultClient(Context context, IConferenceCallback callback) {
        // Without a conference server URL the default client is never built, and null goes back to
        // the caller.
        if (TextUtils.isEmpty(CloudAPI.sConferenceServerUrl)) {
            SinkLog.w(TAG, "init ConferenceServerUrl is empty");
            return null;
        }
        Session session = Session.getInstance();
        int remotePort = PreferenceStore.getRemotePort();
        // The session server port fills the four service ports and the stored remote port fills
        // both agent and remote. For example, with serverPort 8080 and remotePort 9090 the config
        // holds 8080 four times and 9090 twice.
        ConferenceClientApi.ConferenceConfig config = new ConferenceClientApi.ConferenceConfig(callback)
                .setName(PreferenceStore.getDeviceName())
                .setIv(PreferenceStore.getConferenceIv())
                .setLelinkPort(session.serverPort)
                .setAirPlayPort(session.serverPort)
                .setMirrorPort(session.serverPort)
                .setAgentPort(remotePort)
                .setRaopPort(session.serverPort)
                .setRemotePort(remotePort);
        long start = System.currentTimeMillis();
        ConferenceClientApi client = null;
        try {
            Class<?> clazz = Class.forName(CONFERENCE_CLIENT_CLASS);
            // getConstructor finds only a public constructor taking exactly Context and
            // ConferenceConfig. A missing class, a missing constructor or a constructor that
            // throws all end in the catch below.
            Constructor<?> constructor = clazz.getConstructor(Context.class, ConferenceClientApi.ConferenceConfig.class);
            client = (ConferenceClientApi) constructor.newInstance(context, config);
            SinkLog.i(TAG, "loadDefaultConferenceClient time:" + (System.currentTimeMillis() - start));
            SinkLog.i(TAG, "com.hpplay.sdk.sink.conference.program.ConferenceClientImpl initializ success");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return client;
    }

    /**
     * 加载备用服务
     */
    private static ConferenceClientApi createAlternateClient(Context context) {
        ConferenceClientApi client = null;
        try {
            long start = System.currentTimeMillis();
            SinkLog.i(TAG, "com.hpplay.sdk.sink.conference.program.BaiduConferenceClient initializ");
            Class<?> clientClass = Class.forName(ALTERNATE_CLIENT_CLASS);
            // The alternate client is built from the Context alone, so it receives neither a
            // config nor the callback.
            Constructor<?> constructor = clientClass.getConstructor(Context.class);
            client = (ConferenceClientApi) constructor.newInstance(context);
            SinkLog.i(TAG, "loadBaiduConferenceClient time:" + (System.currentTimeMillis() - start));
            SinkLog.i(TAG, "com.hpplay.sdk.sink.conference.program.BaiduConferenceClient initializ success");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return client;
    }

}
