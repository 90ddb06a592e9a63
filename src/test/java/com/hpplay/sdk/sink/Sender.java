package com.hpplay.sdk.sink;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.hpplay.sdk.sink.business.DaemonService;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.ixravan.baseleink.ILelinkHelper;
import com.ixravan.yundlan.lelink.LelinkUtils;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.concurrent.locks.LockSupport;

/**
 * The tests' receiver and sender (../shared/SENDER.md): the receiver started as the app's screens start it, with
 * the system's part that Robolectric leaves out, and a sender played as liblelink plays it, through Bridge.notify.
 */
public final class Sender {
    private Sender() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** binds DaemonService as the system would, gives a connected network, starts the receiver as the screens do */
    public static ILelinkHelper startReceiver(String name) {
        Application app = app();
        DaemonService daemon = Robolectric.buildService(DaemonService.class).create().get();
        Intent bind = new Intent(app, DaemonService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), daemon.onBind(bind));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ILelinkHelper helper = LelinkUtils.getInstance(app, 1);
        helper.startServer(name);
        awaitLog("AbstractLelinkHelper", "onStart service");
        return helper;
    }

    public static Bridge bridge() {
        return BridgeContext.getInstance().bridge;
    }

    /** a sender's cast of a URL: mimeType 101 audio, 102 video, 103 photo */
    public static OutParameters cast(String session, String url, int mimeType) {
        OutParameters cast = source(session);
        cast.what = Bridge.WHAT_SERVER_CAST;
        cast.urlID = session + "-url";
        cast.url = url;
        cast.castType = Bridge.CASTTYPE_URL;
        cast.mimeType = mimeType;
        return cast;
    }

    /** the sender's part of every message of a session */
    public static OutParameters source(String session) {
        OutParameters out = new OutParameters();
        out.sessionID = session;
        out.protocol = Bridge.PROTOCOL_LELINK;
        out.sourceIp = "127.0.0.1";
        out.sourceUid = session + "-uid";
        out.sourceDeviceName = "Phone " + session;
        return out;
    }

    /** play control of a session: Bridge.WHAT_CONTROL_* */
    public static OutParameters control(String session, int what) {
        OutParameters control = source(session);
        control.what = what;
        return control;
    }

    /** hands the message to the bridge from another thread, as liblelink does */
    public static void send(OutParameters out) {
        Thread thread = new Thread(() -> bridge().notify(out), "liblelink");
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** runs the main looper while the SDK's threads work, until the tag logs the text */
    public static void awaitLog(String tag, String text) {
        await(tag + " did not log " + text,
                () -> ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg != null && log.msg.contains(text)));
    }

    /** runs the main looper while the SDK's threads work, until the condition holds (20 s at most) */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(10_000_000); // real time for the SDK's threads
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** a media server on this machine: every path answers the body */
    public static HttpServer serve(byte[] body, String mime) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", mime);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
