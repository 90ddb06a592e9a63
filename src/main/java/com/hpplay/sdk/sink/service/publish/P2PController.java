/*
 * Singleton that starts a Wi-Fi Direct server through a module loaded from ModuleLinker and
 * publishes a DNS TXT record describing this receiver. init loads the module and returns early on
 * devices without Wi-Fi P2P support; otherwise it initialises the module and registers a
 * P2PStateListener. handleServerState records in the static serverStarted flag whether the server
 * came up. updateDnsTxtRecord publishes only after that flag is set, so the expected order is
 * startPublish, then state 3, then updateDnsTxtRecord.
 */
package com.hpplay.sdk.sink.service.publish;

import android.content.Context;

import com.hpplay.component.common.wifidirect.IWDirectController;
import com.hpplay.component.modulelinker.api.ModuleLinker;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.MacAddressUtil;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class P2PController {
    private static final String TAG = "P2P";
    private static P2PController instance;
    /**
     * Static, so it outlives reset(); a new instance still sees the earlier server state.
     */
    private static boolean serverStarted = false;
    LBHandler handler = new LBHandler(TAG, null);

    private IWDirectController wdirectController;

    private P2PController() {
    }

    public static synchronized P2PController getInstance() {
        if (instance == null) {
            instance = new P2PController();
        }
        return instance;
    }

    public void init() {
        SinkLog.i(TAG, "int");
        try {
            // startPublish loads the same module key again and replaces this reference.
            wdirectController = (IWDirectController) ModuleLinker.getInstance().loadModule("0D39C3A6EA3BD1AE358BBB3EBD743FC3");
            SinkLog.w(TAG, "init isSupportWifiP2p:" + wdirectController.isSupportWifiP2p());
            // Without P2P support, init(true) and listener registration are skipped, but the
            // loaded controller reference stays set.
            if (!wdirectController.isSupportWifiP2p())
                return;
            wdirectController.init(true);
            wdirectController.setWDirectStateListener(new P2PStateListener(this));
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Does not check isSupportWifiP2p; any exception is only printed.
     */
    public void startPublish() {
        SinkLog.w(TAG, "startPublish ");
        try {
            wdirectController = (IWDirectController) ModuleLinker.getInstance().loadModule("0D39C3A6EA3BD1AE358BBB3EBD743FC3");
            wdirectController.setServerDeviceName(PreferenceStore.getDeviceName());
            wdirectController.startWifiP2pServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
    }

    public void updateDnsTxtRecord(Context context) {
        SinkLog.i(TAG, "setDnsTxtRecord P2PWifiServer isSuccess:" + serverStarted);
        if (!serverStarted) {
            SinkLog.i(TAG, "setDnsTxtRecord P2PWifiServer is not start");
            return;
        }
        if (wdirectController != null) {
            final Session session = Session.getInstance();
            final int serverPort = session.serverPort;
            // A negative port means no local server port is known, so no record is published.
            if (serverPort < 0) {
                SinkLog.w(TAG, "startPublish fail");
            } else {
                // Every service port key gets the same serverPort. tmp holds the current time in
                // milliseconds, so each published record differs from the previous one.
                final Map map = new HashMap<>();
                map.put("ip", session.getIPAddress(context));
                map.put("port", serverPort);
                map.put("raop_port", serverPort);
                map.put("airplay_port", serverPort);
                map.put("mirror_port", serverPort);
                map.put("link_port", serverPort);
                map.put("agent_port", serverPort);
                map.put("remote_port", "" + PreferenceStore.getRemotePort());
                map.put("mac", MacAddressUtil.getMacAddress(context));
                map.put("version", Utils.getAllVersion());
                map.put("tmp", "" + System.currentTimeMillis());
                map.put("hostname", DeviceUtils.getHostName(context));
                map.put("name", PreferenceStore.getDeviceName());
                map.put("uid", session.getUid());
                map.put("hid", session.getHid());
                map.put("a", session.mAppId);
                map.put("pt", "2");

                wdirectController.setDnsTxtRecord(map);

            }
        }
    }

    /**
     * State 3 restarts the local server, stopping it and then starting it, before marking it
     * started. State 4 clears the flag, and any other state leaves it unchanged.
     */
    void handleServerState(int newState, String... objects) {
        switch (newState) {
            case 3:
                SinkLog.i(TAG, "服务端启动成功, 请重新初始化接收端SDK");
                ServerTaskManager.getInstance().stopServer();
                ServerTaskManager.getInstance().startServer();
                serverStarted = true;
                break;
            case 4:
                SinkLog.i(TAG, "服务端启动失败");
                serverStarted = false;
                break;
        }
    }


    /**
     * Turns a state code into a Chinese log label: 0 connected, 1 inviting, 2 failed, 3 available,
     * 4 unavailable, any other code unknown.
     */
    public static String getStateName(int state) {
        String result;
        switch (state) {
            case 0:
                result = "已连接";
                break;
            case 1:
                result = "邀请中";
                break;
            case 2:
                result = "失败的";
                break;
            case 3:
                result = "可用的";
                break;
            case 4:
                result = "不可用的";
                break;
            default:
                result = "未知";
                break;
        }
        return result;
    }

    /**
     * Drops only the instance; the static serverStarted flag is kept.
     */
    public static void reset() {
        instance = null;
    }
}
