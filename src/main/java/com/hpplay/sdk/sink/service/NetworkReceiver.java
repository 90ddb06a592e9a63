/*
 * Listens for connectivity, Wi-Fi, hotspot and screen broadcasts and turns them into stop, start
 * or restart calls on the shared ServerTaskManager. processReceive dispatches each action. Hotspot
 * changes act at once, while network changes update the static isHaveNetwork flag and are
 * debounced through a main-looper LBHandler whose messages go to NetworkReceiverHandler. The
 * boolean overload of onReceive checks for any connected network and either asks for a restart or
 * stops the server. Restart decisions compare mStartIp, the address recorded at the last start,
 * with a freshly read IP, so the server restarts only when the address changes or none was
 * recorded.
 */
package com.hpplay.sdk.sink.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.log.LogRequest;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.plugin.PluginDownLoader;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.IPManager;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.NetworkUtils;

import java.lang.reflect.Method;

public class NetworkReceiver extends BroadcastReceiver {

    private final static String TAG = "NetworkReceiver";
    private static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    private static final String WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    /**
     * Hotspot state codes as returned by the reflective getWifiApState call. processReceive treats
     * DISABLING, DISABLED and FAILED as off and ENABLED as on, and only records ENABLING.
     */
    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_ENABLED = 13;
    public static final int WIFI_AP_STATE_FAILED = 14;
    public static final int WIFI_AP_STATE_DISABLING = 10;
    public static final int WIFI_AP_STATE_ENABLING = 12;
    private static final String ACTION_SCREEN_ON = "android.intent.action.SCREEN_ON";
    private static final String ACTION_SCREEN_OFF = "android.intent.action.SCREEN_OFF";

    /**
     * Last hotspot state seen, seeded in the constructor, so a broadcast that reports an unchanged
     * state is dropped.
     */
    private int mPreAPState;
    /**
     * IP address recorded at the last (re)start decision; an empty value forces the next
     * restartServerIfNecessaryInSubThread call to queue a restart.
     */
    public String mStartIp;
    private Context mContext;
    private ConnectivityManager mConnectivityManager;
    private WifiManager mWifiManager;
    /**
     * Static and volatile so other classes and threads read the latest result of handleNetChange.
     */
    public volatile static boolean isHaveNetwork = false;
    /**
     * True until the first network event is handled, so the sticky broadcast replayed on
     * registration can be skipped once.
     */
    private boolean mFirstComing = true;
    /**
     * Restart delays for devices matching Feature.isSharpDevice: 2 s normally, 8 s for the 65-inch
     * model check.
     */
    public final static int DELAY_RESTART_SERVER = 2 * 1000;
    public final static int DELAY_RESTART_SERVER2 = 8 * 1000;

    ServerTaskManager mServerTaskManager;
    /**
     * Registered on the shared ServerTaskManager in the constructor, so the singleton reports
     * server starts back through this receiver.
     */
    private ServerTaskManager.ServerStartListener mServerStartListener = new ServerIpListener(this);
    /**
     * Debounce window for network-change broadcasts: each new broadcast cancels the pending
     * WHAT_BROADCAST_COMING and reschedules it.
     */
    public final static int DELAY_BROADCAST_COMING = 3000;

    /**
     * Message codes handled by NetworkReceiverHandler through mHandler.
     */
    public final static int WHAT_BROADCAST_COMING = 100;
    public final static int WHAT_RESTART_SERVER = 200;
    public final static int WHAT_START_SCREEN_ON = 300;
    public final static int DELAY_SCREEN_ON_STARTSERVER = 1000 * 5;
    public final static int DELAY_REFRESH_NETWORK_STATE = 3000;
    public interface NetworkChangeListener {
        void onNetworkChange();
    }

    /**
     * Bound to the main looper, so every message and task posted here runs on the main thread.
     */
    private LBHandler mHandler = new LBHandler(Looper.getMainLooper(), TAG, new NetworkReceiverHandler(this));

    private void refreshNetState() {
        // Clears every pending message and task on mHandler, including a queued restart or
        // debounced broadcast, before scheduling RefreshNetStateTask 3 s later.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new RefreshNetStateTask(this), DELAY_REFRESH_NETWORK_STATE);
    }

    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        // dongle 设备监听 wifi 状态变化，其他设备监听网络连接变化
        if (Feature.isLeBoDongle()) {
            filter.addAction("android.net.wifi.STATE_CHANGE");
        } else {
            filter.addAction(CONNECTIVITY_CHANGE);
        }
        // Hotspot and screen actions are registered on every device type.
        filter.addAction(WIFI_AP_STATE_CHANGED);
        filter.addAction(ACTION_SCREEN_ON);
        filter.addAction(ACTION_SCREEN_OFF);
        return filter;
    }

    public int getWifiApState(WifiManager wifiManager) {
        // Defaults to FAILED, so any reflection error reads as hotspot off in processReceive.
        int state = WIFI_AP_STATE_FAILED;
        try {
            // getWifiApState is not public API, so it is looked up by name at run time; a missing
            // method or a null manager throws and is only logged.
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            state = (Integer) method.invoke(wifiManager);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return state;
    }

    public NetworkReceiver(Context context) {
        mContext = context;
        SinkLog.i(TAG, "NetworkReceiver context: " + context.getApplicationContext());
        mServerTaskManager = ServerTaskManager.getInstance();
        mServerTaskManager.setServerStartListener(mServerStartListener);
        getWifiManager();
        mConnectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        WifiManager wifiManager = getWifiManager();
        // Seeds the hotspot baseline and the start IP so that the first broadcasts are compared
        // with the state at construction.
        mPreAPState = getWifiApState(wifiManager);
        mStartIp = Session.getInstance().getIPAddress(context);
        SinkLog.i(TAG, "NetworkReceiver mStartIp: " + mStartIp);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long startTime = System.currentTimeMillis();
        // IPManager's hotspot state is refreshed on every broadcast, before dispatching.
        IPManager.getInstance().updateAPState(mContext);
        processReceive(context, intent);
        SinkLog.i(TAG, "processReceive time : " + (System.currentTimeMillis() - startTime));
    }

    private void processReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SinkLog.i(TAG, "onReceive action: " + action);
        // Replaces the constructor's context with the broadcast's context for all later lookups.
        mContext = context;
        if (action.equals(WIFI_AP_STATE_CHANGED)) {
            WifiManager wifiManager = getWifiManager();
            int state = getWifiApState(wifiManager);
            SinkLog.i(TAG, "state: " + state + "  preState: " + mPreAPState);
            // Duplicate hotspot broadcasts are ignored: a DISABLED (11) after a previous 11
            // returns here, while 13 after 11 goes on and becomes the new baseline.
            if (mPreAPState == state) {
                SinkLog.i(TAG, "ignore ,reason pre ap state equal current state");
                return;
            } else {
                mPreAPState = state;
            }
            // Hotspot turned off: restart only if another network is usable, otherwise stop.
            // Passing true lets the fixed-address check in restartServerIfNecessaryInSubThread
            // apply.
            if (state == WIFI_AP_STATE_DISABLING || state == WIFI_AP_STATE_DISABLED || state == WIFI_AP_STATE_FAILED) {
                if (Session.getInstance().hasValidNet(mContext)) {
                    SinkLog.i(TAG, "onReceive ap restart server");
                    restartServerIfNecessary(true);
                } else {
                    SinkLog.i(TAG, "onReceive, stop server");
                    mServerTaskManager.stopServer(false);
                }
            } else if (state == WIFI_AP_STATE_ENABLED) {
                SinkLog.i(TAG, "onReceive ap startServer");
                mServerTaskManager.startServer();
            }
        } else if (action.equals(CONNECTIVITY_CHANGE)) {
            handleNetChange(context);
            // 网络变化后清空已连接wifi的BSSID和SSID
            Preference.getInstance().putString("key_wifi_bssid", "");
            Preference.getInstance().putString("key_wifi_ssid", "");
            // Debounce: a burst of connectivity broadcasts leaves one WHAT_BROADCAST_COMING
            // message, delivered 3 s after the last one.
            mHandler.removeMessages(WHAT_BROADCAST_COMING);
            mHandler.sendEmptyMessageDelayed(WHAT_BROADCAST_COMING, DELAY_BROADCAST_COMING);
        } else if (action.equals("android.net.wifi.STATE_CHANGE")) {
            // Dongle path: the network flag is updated on every Wi-Fi state broadcast, but the
            // debounced message is scheduled only for CONNECTED and DISCONNECTED. Intermediate
            // states such as CONNECTING fall through the switch.
            handleNetChange(context);
            // WifiManager.EXTRA_NETWORK_INFO在NETWORK_STATE_CHANGED_ACTION广播中直接可以获取
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info == null) {
                SinkLog.w(TAG, "onReceive NETWORK_STATE_CHANGED_ACTION ignore");
                return;
            }
            NetworkInfo.DetailedState state = info.getDetailedState();
            SinkLog.w(TAG, "onReceive NETWORK_STATE_CHANGED_ACTION state: " + state);
            switch (state) {
                case CONNECTED:
                case DISCONNECTED:
                    mHandler.removeMessages(WHAT_BROADCAST_COMING);
                    mHandler.sendEmptyMessageDelayed(WHAT_BROADCAST_COMING, DELAY_BROADCAST_COMING);
                    break;
            }
        } else if (action.equals(ACTION_SCREEN_ON)) {
            // refreshNetState wipes every pending message, so the screen-on start has to be
            // scheduled after it or it would be removed as well.
            refreshNetState();
            if (Feature.isDetectScreenOnOff()) {
                if (mHandler.hasMessages(WHAT_START_SCREEN_ON)) {
                    mHandler.removeMessages(WHAT_START_SCREEN_ON);
                }
                // Server start is deferred 5 s after screen on, and a screen-off inside that
                // window cancels it.
                mHandler.sendEmptyMessageDelayed(WHAT_START_SCREEN_ON, DELAY_SCREEN_ON_STARTSERVER);
            }
        } else if (action.equals(ACTION_SCREEN_OFF)) {
            if (Feature.isDetectScreenOnOff()) {
                if (mHandler.hasMessages(WHAT_START_SCREEN_ON)) {
                    mHandler.removeMessages(WHAT_START_SCREEN_ON);
                }
                // Screen off stops the server only when screen detection is enabled.
                mServerTaskManager.stopServer(false);
            }
        }
    }

    private void handleNetChange(Context context) {
        try {
            // The local variable shadows the field, and the connectivity service is looked up from
            // the broadcast context on each call.
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo currentNetInfo = mConnectivityManager.getActiveNetworkInfo();
            // Connected: mark the network as present and fetch the cloud mirror desktop library.
            // Otherwise the public cast connection is dropped first.
            if (currentNetInfo != null && currentNetInfo.isConnected()) {
                isHaveNetwork = true;
                SinkLog.i(TAG, "handleNetChange,have network");
                PluginDownLoader.getInstance().downloadCloudMirrorDeskSo();
            } else {
                PublicCastClient.getInstance().disconnect();
                isHaveNetwork = false;
                SinkLog.i(TAG, "handleNetChange,no network");
            }
            // LogRequest receives the same flag. If anything above throws, this call is skipped
            // and isHaveNetwork may keep its previous value.
            LogRequest.getInstance().setNetwork(isHaveNetwork);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

    }

    final void onReceive(boolean wifiApOpen) {
        SinkLog.i(TAG, "onReceive");
        // Session's stored IP is updated before the network scan.
        Session.getInstance().updateIPAddress(mContext);
        try {
            if (mConnectivityManager == null) {
                mConnectivityManager = (ConnectivityManager) mContext.getSystemService("connectivity");
            }
            // API 21 and later use Network objects, while older releases use getAllNetworkInfo.
            // Either way the first connected network triggers one restart check and returns,
            // skipping the no-network path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Network[] nets = mConnectivityManager.getAllNetworks();
                if (nets != null) {
                    for (Network net : nets) {
                        if (net != null) {
                            try {
                                NetworkInfo info = mConnectivityManager.getNetworkInfo(net);
                                if (info == null) {
                                    continue;
                                }
                                if (!info.isConnected()) {
                                    continue;
                                }
                            } catch (Exception e) {
                                SinkLog.w(TAG, e);
                                continue;
                            }
                            SinkLog.i(TAG, "onReceive restart in infos1");
                            restartServerIfNecessary(wifiApOpen);
                            return;
                        }
                    }
                }
            } else {
                NetworkInfo[] infos = mConnectivityManager.getAllNetworkInfo();
                if (infos != null) {
                    for (NetworkInfo info : infos) {
                        if (info != null && info.isConnected()) {
                            SinkLog.i(TAG, "onReceive restart in infos2");
                            restartServerIfNecessary(wifiApOpen);
                            return;
                        }
                    }
                }
            }
            // No connected network: clearing mStartIp makes the next restart check treat any
            // address as new.
            mStartIp = "";
            SinkLog.i(TAG, "onReceive reset mStartIp");
            // With the hotspot open the server is restarted instead of stopped.
            if (NetworkUtils.isWifiApOpen(mContext)) {
                //wifi热点已开启
                SinkLog.i(TAG, "onReceive restart wifiApOpen");
                restartServerIfNecessary(wifiApOpen);
            } else {
                OutParameters info = UILife.getInstance().getCurrentPlayerInfo();
                if (info != null) {
                    // The active playback session is tagged with stop reason 1 and detail 400
                    // before the server stops.
                    StatusDispatcher.getInstance().setStopReason(info.sessionID, 1);
                    StatusDispatcher.getInstance().setStopDetail(info.sessionID, 400);
                }
                SinkLog.i(TAG, "onReceive, stop server 2");
                mServerTaskManager.stopServer(false);
            }
            // mFirstComing is cleared only on this no-network path and inside
            // restartServerIfNecessaryInSubThread.
            mFirstComing = false;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    private void restartServerIfNecessary(final boolean wifiApOpen) {
        // The IP check is handed to AsyncManager as a RestartServerTask named rstaServ instead of
        // running inline.
        AsyncManager.getInstance().exeRunnable("rstaServ", new RestartServerTask(this, wifiApOpen), null);
    }

    final void restartServerIfNecessaryInSubThread(boolean wifiApOpen) {
        boolean netInitialStickyBroadcast = isInitialStickyBroadcast();
        SinkLog.i(TAG, "restartServerIfNecessary mFirstComing:" + mFirstComing + ", netInitialStickyBroadcast:" + netInitialStickyBroadcast);
        // The first event is skipped only when it is also flagged as the initial sticky broadcast.
        // mFirstComing is cleared only when that skip happens.
        if (mFirstComing && netInitialStickyBroadcast) {
            SinkLog.i(TAG, "ignore first coming network broadcast");
            mFirstComing = false;
            return;
        }

        String currentIp = Session.getInstance().syncIPAddress(mContext);
        SinkLog.i(TAG, "restartServerIfNecessary mStartIp:" + mStartIp + ", currentIp:" + currentIp + " ap:" + wifiApOpen);
        // On dongles or one specific TV model, a hotspot-related call with mStartIp equal to this
        // fixed address forces a full restart, whatever the current IP is.
        if (wifiApOpen &&
                (Feature.isLeBoDongle() || "XGIMI TV".equalsIgnoreCase(Session.getInstance().getModel()))) {
            if ("192.168.43.1".equalsIgnoreCase(mStartIp)) {
                restartServer();
                return;
            }
        }

        if (TextUtils.isEmpty(mStartIp) || !mStartIp.equals(currentIp)) {
            mStartIp = currentIp;
            // Any earlier queued restart is removed, so at most one restart message is pending.
            mHandler.removeMessages(WHAT_RESTART_SERVER);
            if (Feature.isSharpDevice()) {
                if(Feature.isSharp65SUMTCCA_B()){//夏普65吋机型延迟8s重启服务
                    SinkLog.i(TAG, "restartServerIfNecessary delay 8s restartServer");
                    mHandler.sendEmptyMessageDelayed(WHAT_RESTART_SERVER, DELAY_RESTART_SERVER2);
                }else {
                    SinkLog.i(TAG, "restartServerIfNecessary delay 2s restartServer");
                    mHandler.sendEmptyMessageDelayed(WHAT_RESTART_SERVER, DELAY_RESTART_SERVER);
                }
            } else {
                // All other devices get the restart message without delay.
                mHandler.sendEmptyMessage(WHAT_RESTART_SERVER);
            }
        }
    }

    public WifiManager getWifiManager() {
        try {
            // Cached after the first successful lookup through the application context. Returns
            // null if no context is set or the lookup throws.
            if (mWifiManager == null) {
                if (mContext == null) {
                    SinkLog.i(TAG, "getWifiManager mContext is null, can not getWifiManager");
                } else {
                    mWifiManager = (WifiManager) mContext.getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                }

            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            mWifiManager = null;
        }
        return mWifiManager;
    }

    final void restartServer() {
        // Clears all pending messages and tasks and stops the server with true, then starts it
        // again through StartServerTask 2 s later.
        mHandler.removeCallbacksAndMessages(null);
        mServerTaskManager.stopServer(true);
        mHandler.postDelayed(new StartServerTask(this), 2 * 1000);
    }

    public void release() {
        // Cancels the pending debounced WHAT_BROADCAST_COMING message.
        mHandler.removeCallbacks(null);
        mHandler.removeMessages(WHAT_BROADCAST_COMING);
    }

}
