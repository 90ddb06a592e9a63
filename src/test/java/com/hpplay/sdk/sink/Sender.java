package com.hpplay.sdk.sink;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.api.LelinkCast;
import com.hpplay.sdk.sink.business.DaemonService;
import com.hpplay.sdk.sink.feature.NetworkBean;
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
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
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
        return startReceiver(name, -1, -1);
    }

    /** the same with the preempt mode and net type that a screen passes (ProjectionScreen.preemptModel, netType) */
    public static ILelinkHelper startReceiver(String name, int preemptModel, int netType) {
        bindDaemon();
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ILelinkHelper helper = LelinkUtils.getInstance(app(), 1);
        helper.startServer(name, preemptModel, netType);
        awaitLog("AbstractLelinkHelper", "onStart service");
        return helper;
    }

    /** binds the SDK's DaemonService as the system would */
    public static void bindDaemon() {
        Application app = app();
        DaemonService daemon = Robolectric.buildService(DaemonService.class).create().get();
        Intent bind = new Intent(app, DaemonService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), daemon.onBind(bind));
    }

    /**
     * the receiver started through api.LelinkCast as an app starts it (initSDK, its IP, an HTTP port that is free, the
     * name, a server listener that records its calls), after the onStart call
     */
    public static LelinkCast startCast(String name, List<List<Object>> calls) throws IOException {
        bindDaemon();
        LelinkCast cast = new LelinkCast();
        cast.initSDK(app(), "10001", "receiver-secret");
        cast.setNetConfig(() -> {
            NetworkBean network = new NetworkBean();
            network.ip = "127.0.0.1";
            network.netType = NetworkBean.NET_WIFI_5G;
            return network;
        });
        try (ServerSocket free = new ServerSocket(0)) {
            cast.setHttpserverPort(free.getLocalPort());
        }
        cast.setDeviceName(name);
        cast.setServerListener(record(IServerListener.class, calls));
        cast.startServer();
        await("onStart", () -> calls.stream().anyMatch(call -> call.get(0).equals("onStart")));
        return cast;
    }

    /** a listener of the interface that adds each call to calls: the method's name, then its arguments */
    public static <T> T record(Class<T> type, List<List<Object>> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return type.getSimpleName() + calls;
            }
            List<Object> call = new ArrayList<>(Collections.singletonList(method.getName()));
            call.addAll(args == null ? Collections.emptyList() : Arrays.asList(args));
            calls.add(call);
            return null;
        }));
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

    /** hands the message to the bridge from another thread, as liblelink does */
    public static void send(OutParameters out) {
        fromLiblelink(() -> bridge().notify(out));
    }

    /** a call that liblelink makes from its own thread (Bridge or MirrorPlayer callbacks), then the main looper runs */
    public static void fromLiblelink(Runnable call) {
        Thread thread = new Thread(call, "liblelink");
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** a sender's pass-through message (header and body JSON) on its session, from liblelink's thread */
    public static void pass(String session, String header, String body) {
        fromLiblelink(() -> bridge().notifyPassThroughData(session + "-uid", session,
                "L[[[[[" + header + "]]]]]LL[[[[[" + body + "]]]]]L"));
    }

    /** the screen the SDK started, built and shown as the system would */
    public static <T extends Activity> T open(Class<T> screen) {
        await("a screen started", () -> shadowOf(app()).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(screen, shadowOf(app()).getNextStartedActivity()).setup().get();
    }

    /** the player's SurfaceView on the screen gets its surface, as the system gives it once the view shows */
    public static void surface(Activity screen) {
        await("a SurfaceView", () -> !views(screen, SurfaceView.class).isEmpty());
        SurfaceView view = views(screen, SurfaceView.class).get(0);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
            callback.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 1280, 720);
        }
    }

    /** the views of a type on a screen, in layout order */
    public static <T extends View> List<T> views(Activity screen, Class<T> type) {
        List<T> found = new ArrayList<>();
        ArrayDeque<View> todo = new ArrayDeque<>();
        todo.add(screen.getWindow().getDecorView());
        for (View view; (view = todo.pollFirst()) != null; ) {
            if (type.isInstance(view)) {
                found.add(type.cast(view));
            }
            for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
                todo.addFirst(((ViewGroup) view).getChildAt(i));
            }
        }
        return found;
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
