package com.hpplay.sdk.sink.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.hpplay.sdk.sink.Sender;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.api.LelinkCast;
import com.hpplay.sdk.sink.api.ServerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The receiver's server started, restarted and renamed through LelinkCast, as an app drives it. */
@RunWith(RobolectricTestRunner.class)
public class ServerRestartTest {
    private final List<String> starts = new CopyOnWriteArrayList<>();
    private final List<String> qrs = new CopyOnWriteArrayList<>();
    private final LelinkCast cast = new LelinkCast();

    /** the network the SDK finds its IP on: a connected Wi-Fi, or none */
    private static void wifi(boolean connected) {
        // the task manager asks on the application it was first given, which outlives its test
        ConnectivityManager connectivity = (ConnectivityManager) ServerTaskManager.getInstance().context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", "WIFI"); // Robolectric leaves it empty
        shadowOf(connectivity).setActiveNetworkInfo(connected ? info : null);
    }

    private void init() {
        Sender.bindDaemon();
        cast.initSDK(Sender.app(), "00000", "00000000000000000000000000000000");
        cast.setNetConfig(null); // the SDK finds the IP itself
        cast.setServerListener(new IServerListener() {
            public void onStart(int service, ServerInfo info) {
                starts.add(info.deviceName);
            }

            public void onStop(int service) {
            }

            public void onError(int service, int what, int extra) {
            }

            public void onAuthSDK(int service, int authing) {
            }

            public void onCast(int service, CastInfo castInfo) {
            }

            public void onAuthConnect(int service, String authCode, int expiry) {
            }

            public void onConnect(int service, ClientInfo clientInfo) {
            }

            public void onDisconnect(int service, ClientInfo clientInfo) {
            }
        });
    }

    private void start(String name) {
        cast.setDeviceName(name);
        cast.startServer();
        awaitStarted(name);
    }

    private void awaitStarted(String name) {
        Sender.await("onStart " + name, () -> starts.contains(name) && cast.getServerInfo().serviceStatus == 2);
        assertEquals(name, cast.getServerInfo().deviceName);
    }

    @Test
    public void restartTakesTheNewName() {
        init();
        wifi(true);
        start("Room 9901");
        int port = cast.getServerInfo().serverPort;
        assertTrue("a free port for port 0: " + port, port > 0);
        cast.stopServer();
        Sender.await("stopped", () -> cast.getServerInfo().serviceStatus == 0);
        starts.clear();
        start("Room 7001");
        assertEquals(List.of("Room 7001"), starts);
    }

    @Test
    public void renameWhileRunningPublishesAgain() {
        init();
        wifi(true);
        start("Room 9902");
        cast.setQRListener(qrs::add);
        Sender.await("QR", () -> !qrs.isEmpty());
        for (String name : new String[]{"Lobby 2", "Lobby 3"}) {
            qrs.clear();
            cast.changeDeviceName(name);
            awaitStarted(name);
            Sender.await("QR after rename to " + name, () -> !qrs.isEmpty());
        }
    }

    @Test
    public void startWaitsForLocalIp() {
        init();
        wifi(false);
        cast.setDeviceName("Room 9903");
        cast.startServer();
        long end = System.currentTimeMillis() + 3000;
        Sender.await("3 s without an IP", () -> System.currentTimeMillis() > end);
        assertFalse(starts.contains("Room 9903"));
        wifi(true);
        awaitStarted("Room 9903");
    }
}
