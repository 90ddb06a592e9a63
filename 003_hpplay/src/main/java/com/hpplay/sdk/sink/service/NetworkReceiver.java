/*
 * Watches connectivity, Wi-Fi, hotspot and screen on/off broadcasts and turns them into start,
 * stop or restart calls on the shared ServerTaskManager. Each broadcast runs processReceive on the
 * receiving thread. Connectivity changes are debounced through mHandler, which runs on the main
 * looper. The IP-comparison restart is handed to AsyncManager, and its result is posted back to
 * mHandler as a WHAT_RESTART_SERVER message. State shared across these paths is mStartIp, the IP
 * the server was last started on, plus mFirstComing and mPreAPState, which filter out the initial
 * sticky broadcast and repeated hotspot states.
 */
package com.hpplay.sdk.sink.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.log.LogRequest;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.plugin.PluginDownLoader;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.IpAddressManager;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.NetworkUtils2;

import java.lang.reflect.Method;

public class NetworkReceiver extends BroadcastReceiver {
    public static final int DELAY_REFRESH_NETWORK_STATE = 3000;
    public static final int WHAT_BROADCAST_COMING = 100;
    private static final String TAG = "NetworkReceiver";
    private static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    private static final String ACTION_SCREEN_ON = "android.intent.action.SCREEN_ON";
    private static final String ACTION_SCREEN_OFF = "android.intent.action.SCREEN_OFF";
    private static final String WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    public static final int DELAY_BROADCAST_COMING = 3000;
    public static final int WHAT_START_SCREEN_ON = 300;
    public static final int DELAY_SCREEN_ON_STARTSERVER = 5000;
    public static final int DELAY_RESTART_SERVER = 2000;
    /**
     * Evaluates to 2000 * 4 = 8000 ms, the longer restart delay used for one device model.
     */
    public static final int DELAY_RESTART_SERVER2 = DELAY_RESTART_SERVER * 4;
    public static final int WHAT_RESTART_SERVER = 200;
    /**
     * Compared with the integer from the reflective getWifiApState call; FAILED also doubles as
     * the fallback when that call cannot be made.
     */
    public static final int WIFI_AP_STATE_DISABLING = 10;
    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_ENABLING = 12;
    public static final int WIFI_AP_STATE_ENABLED = 13;
    public static final int WIFI_AP_STATE_FAILED = 14;
    /**
     * Written by handleNetChange on each connectivity broadcast and volatile so other threads read
     * the latest value.
     */
    public static volatile boolean isHaveNetwork = false;

    /**
     * True until one network broadcast has been handled, so the sticky broadcast delivered at
     * registration can be skipped once.
     */
    private boolean mFirstComing = true;
    /**
     * Set to the address the server was started on; cleared to an empty string when no network is
     * connected, so the next connection always counts as an IP change.
     */
    public String mStartIp;

    private ConnectivityManager mConnectivityManager;
    private Context mContext;
    private WifiManager mWifiManager;
    /**
     * Last hotspot state seen, used to ignore repeated broadcasts that report an unchanged state.
     */
    private int mPreAPState;

    ServerTaskManager mServerTaskManager;

    private ServerStartListener mServerStartListener = new NetworkServerIpListener(this);

    private LBHandler mHandler = new LBHandler(Looper.getMainLooper(), "NetworkReceiver", new NetworkMessageHandler(this));


    /**
     * mContext must be assigned before getWifiManager runs, because getWifiManager returns null
     * without a context and getWifiApState would then fall back to FAILED.
     */
    public NetworkReceiver(Context context) {
        mContext = context;
        SinkLog.i(TAG, "NetworkReceiver context: " + context.getApplicationContext());
        mServerTaskManager = ServerTaskManager.getInstance();
        mServerTaskManager.setStartCallback(mServerStartListener);
        getWifiManager();
        mConnectivityManager = (android.net.ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        mPreAPState = getWifiApState(getWifiManager());
        mStartIp = Session.getInstance().getIPAddress(mContext);
        SinkLog.i(TAG, "NetworkReceiver mStartIp: " + mStartIp);
    }

    /**
     * Dongle builds listen for the Wi-Fi NETWORK_STATE_CHANGED action instead of the generic
     * connectivity action, and processReceive handles either one; the hotspot and screen actions
     * are registered in both cases.
     */
    public IntentFilter getIntentFilter() {
        IntentFilter mIntentFilter = new IntentFilter();
        if (Feature.isLeBoDongle()) {
            mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        } else {
            mIntentFilter.addAction(CONNECTIVITY_CHANGE);
        }
        mIntentFilter.addAction(WIFI_AP_STATE_CHANGED);
        mIntentFilter.addAction(ACTION_SCREEN_ON);
        mIntentFilter.addAction(ACTION_SCREEN_OFF);
        return mIntentFilter;
    }

    /**
     * Reads the hotspot state through reflection and returns WIFI_AP_STATE_FAILED (14) on any
     * failure. A null manager also lands here, because manager.getClass() throws and the exception
     * is caught.
     */
    public int getWifiApState(WifiManager manager) {
        int state = WIFI_AP_STATE_FAILED;
        try {
            Method method = manager.getClass().getMethod("getWifiApState");
            state = (Integer) method.invoke(manager);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return state;
    }

	@Override
    public void onReceive(Context context, Intent intent) {
        long startTime = System.currentTimeMillis();

        // Refreshes the hotspot state in IpAddressManager before any action is dispatched, so
        // every branch below sees current data.
        IpAddressManager.getInstance().updateApState(mContext);
        //考虑是否应该回放到子线程
        processReceive(context, intent);


        SinkLog.i(TAG, "processReceive time : " + (System.currentTimeMillis() - startTime));
    }

    private void processReceive(Context context, Intent intent) {
        String action = intent.getAction();

        SinkLog.i(TAG, "onReceive action: " + action);
        // The context from the broadcast replaces the stored one and is used by later helper
        // calls.
        mContext = context;
        if (action.equals(WIFI_AP_STATE_CHANGED)) {
            int state = getWifiApState(getWifiManager());
            SinkLog.i(TAG, "state: " + state + "  preState: " + mPreAPState);
            // Hotspot broadcasts can repeat a state, so only a real transition acts. For example,
            // 13 followed by 13 is ignored, while 13 followed by 11 reaches the switch.
            if (mPreAPState == state) {
                SinkLog.i(TAG, "ignore ,reason pre ap state equal current state");
            } else {
                mPreAPState = state;
                switch (state) {
                    case WIFI_AP_STATE_DISABLED:
                    case WIFI_AP_STATE_DISABLING:
                    // When the hotspot goes down, the server is restarted only if another valid
                    // network remains; otherwise it is stopped with push kept alive (false flag).
                    // ENABLING (12) matches no case and does nothing.
                    case WIFI_AP_STATE_FAILED:
                        if (Session.getInstance().hasValidNet(mContext)) {
                            SinkLog.i(TAG, "onReceive ap restart server");
                            restartServerIfNecessary(true);
                        } else {
                            SinkLog.i(TAG, "onReceive, stop server");
                            mServerTaskManager.stopServerKeepPush(false);
                        }
                        break;
                    case WIFI_AP_STATE_ENABLED:
                        SinkLog.i(TAG, "onReceive ap startServer");
                        mServerTaskManager.startServer();
                        break;
                }
            }
        } else if (action.equals(CONNECTIVITY_CHANGE)) {
            handleNetChange(context);
            // Removing and then re-sending debounces the action: a burst of changes yields a
            // single WHAT_BROADCAST_COMING message, delivered 3000 ms after the last one.
            mHandler.removeMessages(WHAT_BROADCAST_COMING);
            mHandler.sendEmptyMessageDelayed(WHAT_BROADCAST_COMING, DELAY_BROADCAST_COMING);
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            handleNetChange(context);
            NetworkInfo netInfo = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (netInfo == null) {
                SinkLog.w(TAG, "onReceive NETWORK_STATE_CHANGED_ACTION ignore");
                return;
            }
            DetailedState state = netInfo.getDetailedState();
            SinkLog.w(TAG, "onReceive NETWORK_STATE_CHANGED_ACTION state: " + state);
            // Only the settled DISCONNECTED and CONNECTED states schedule the debounced message;
            // transient states are ignored.
            switch (state) {
                case DISCONNECTED:
                case CONNECTED:
                    mHandler.removeMessages(WHAT_BROADCAST_COMING);
                    mHandler.sendEmptyMessageDelayed(WHAT_BROADCAST_COMING, DELAY_BROADCAST_COMING);
                    break;
                case SCANNING:
                case CONNECTING:
                default:
                    break;
            }
        } else if (action.equals(ACTION_SCREEN_ON)) {
            // Clears every pending handler message first, so a restart or start queued before the
            // screen came on is dropped.
            refreshNetState();
            if (Feature.isDetectScreenOnOff()) {
                if (mHandler.hasMessages(WHAT_START_SCREEN_ON)) {
                    mHandler.removeMessages(WHAT_START_SCREEN_ON);
                }
                // The server start is deferred 5000 ms after screen on, and a newer screen-on
                // event replaces the pending one.
                mHandler.sendEmptyMessageDelayed(WHAT_START_SCREEN_ON, DELAY_SCREEN_ON_STARTSERVER);
            }
        } else if (action.equals(ACTION_SCREEN_OFF)) {
            if (Feature.isDetectScreenOnOff()) {
                if (mHandler.hasMessages(WHAT_START_SCREEN_ON)) {
                    mHandler.removeMessages(WHAT_START_SCREEN_ON);
                }
                // A pending delayed start is cancelled before stopping, so a quick off-on-off
                // sequence cannot restart the server while the screen is off.
                mServerTaskManager.stopServerKeepPush(false);
            }
        }
    }

    /**
     * Derives isHaveNetwork from the active network's connected flag. It triggers the plugin
     * download only when connected and forwards the flag to LogRequest. If any step throws, the
     * old value is kept and LogRequest is not updated.
     */
    private void handleNetChange(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
            if (null != activeNetInfo && activeNetInfo.isConnected()) {
                isHaveNetwork = true;
                SinkLog.i(TAG, "handleNetChange,have network");
                PluginDownLoader.getInstance().downloadCloudMirrorDeskSo();
            } else {
                isHaveNetwork = false;
                SinkLog.i(TAG, "handleNetChange,no network");
            }
            LogRequest.getInstance().setNetwork(isHaveNetwork);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    @SuppressLint("MissingPermission")
    final void onReceive(final boolean apOpen) {
        SinkLog.i(TAG, "onReceive");
        Session.getInstance().updateIPAddress(mContext);
        try {
            if (mConnectivityManager == null) {
                // The manager is fetched again here in case the constructor could not obtain it.
                mConnectivityManager = (android.net.ConnectivityManager) mContext.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            }
            // On API 21 and above, networks are enumerated via getAllNetworks; older devices use
            // getAllNetworkInfo.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                android.net.Network[] infos = mConnectivityManager.getAllNetworks();
                if (infos != null) {

                    for (android.net.Network net : infos) {
                        if (net != null) {
                            try {
                                android.net.NetworkInfo inf = mConnectivityManager.getNetworkInfo(net);
                                if (inf != null && inf.isConnected()) {
                                    SinkLog.i(TAG, "onReceive restart in infos1");
                                    restartServerIfNecessary(apOpen);
                                    return;
                                }
                            } catch (Exception e) {
                                SinkLog.w(TAG, e);
                                // A network whose info lookup throws is skipped, and the loop
                                // checks the rest.
                                continue;
                            }
                        }
                    }
                }
            } else {
                NetworkInfo[] infos = mConnectivityManager.getAllNetworkInfo();
                if (infos != null) {

                    for (NetworkInfo info : infos) {
                        if (info != null && info.isConnected()) {
                            SinkLog.i(TAG, "onReceive restart in infos2");
                            restartServerIfNecessary(apOpen);
                            return;
                        }
                    }
                }
            }

            mStartIp = "";
            SinkLog.i(TAG, "onReceive reset mStartIp");
            if (NetworkUtils2.isWifiApEnabled(mContext)) {
                SinkLog.i(TAG, "onReceive restart wifiApOpen");
                restartServerIfNecessary(apOpen);
            } else {

                OutParameters pushData = UISession.getInstance().getPlayParameters();
                if (pushData != null) {
                    // The active play session is tagged with stop reason 1 and detail 400 before
                    // the server stops, so its stop status carries that cause.
                    StatusDispatcher.getInstance().setStopReason(pushData.sessionID, 1);
                    StatusDispatcher.getInstance().setStopDetail(pushData.sessionID, 400);
                }

                SinkLog.i(TAG, "onReceive, stop server 2");
                mServerTaskManager.stopServerKeepPush(false);
            }
            mFirstComing = false;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }


    private void restartServerIfNecessary(final boolean apOpen) {
        // Moves the IP lookup and comparison off the calling thread by running a ServerRestartTask
        // through AsyncManager under the name rstaServ.
        AsyncManager.getInstance().exeRunnable("rstaServ", new ServerRestartTask(this, apOpen), null);
    }

    /**
     * A restart is skipped only when this is both the first call and the initial sticky broadcast;
     * that case just clears mFirstComing.
     */
    final void restartServerIfNecessaryInSubThread(boolean apOpen) {
        final boolean netInitialStickyBroadcast = isInitialStickyBroadcast();
        SinkLog.i(TAG, "restartServerIfNecessary mFirstComing:" + mFirstComing + ", " +
                "netInitialStickyBroadcast:" + netInitialStickyBroadcast);
        if (!mFirstComing || !netInitialStickyBroadcast) {
            final String currentIp = Session.getInstance().syncIPAddress(mContext);
            SinkLog.i(TAG, "restartServerIfNecessary mStartIp:" + mStartIp + ", " +
                    "currentIp:" + currentIp + " ap:" + apOpen);
            // started on the hotspot address: restart the server directly
            if (apOpen
                    && (Feature.isLeBoDongle() || "XGIMI TV".equalsIgnoreCase(Session.getInstance().getModel()))
                    && "192.168.43.1".equalsIgnoreCase(mStartIp)) {
                restartServer();
                return;
            }
            // A restart is scheduled only when the IP changed or none was recorded. For example,
            // mStartIp "" after a disconnect followed by a new address schedules one, while an
            // unchanged address does nothing.
            if (TextUtils.isEmpty(mStartIp) || !mStartIp.equals(currentIp)) {
                mStartIp = currentIp;
                // Removing first keeps at most one restart message queued.
                mHandler.removeMessages(WHAT_RESTART_SERVER);
                // Devices matching isSharpDevice wait 2000 ms, or 8000 ms for the
                // isSharp65SUMTCCA_B model; all other devices restart immediately.
                if (Feature.isSharpDevice()) {
                    if (Feature.isSharp65SUMTCCA_B()) {
                        SinkLog.i(TAG, "restartServerIfNecessary delay 8s restartServer");
                        mHandler.sendEmptyMessageDelayed(WHAT_RESTART_SERVER, DELAY_RESTART_SERVER2);
                    } else {
                        SinkLog.i(TAG, "restartServerIfNecessary delay 2s restartServer");
                        mHandler.sendEmptyMessageDelayed(WHAT_RESTART_SERVER, DELAY_RESTART_SERVER);
                    }
                } else {
                    mHandler.sendEmptyMessage(WHAT_RESTART_SERVER);
                }
            }
        } else {
            SinkLog.i(TAG, "ignore first coming network broadcast");
            mFirstComing = false;
        }
    }

    /**
     * Lazily caches the system WifiManager from the application context. It returns null when no
     * context is set or the lookup throws, and a null result is retried on the next call.
     */
    public WifiManager getWifiManager() {
        if (mWifiManager == null) {
            try {
                if (mContext == null) {
                    SinkLog.i(TAG, "getWifiManager mContext is null, can not getWifiManager");
                } else {
                    mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                mWifiManager = null;
            }
        }
        return mWifiManager;
    }

    final void restartServer() {
        // Every pending message and callback is cleared, including debounced broadcasts and
        // delayed starts, so nothing queued earlier runs after this restart.
        mHandler.removeCallbacksAndMessages(null);
        mServerTaskManager.stopServerKeepPush(true);
        // After the stop, ServerRefreshTask is posted 2000 ms later on the main-looper handler.
        mHandler.postDelayed(new ServerRefreshTask(this), DELAY_RESTART_SERVER);
    }

    public void release() {
        // The removeMessages call cancels any pending debounced broadcast message.
        mHandler.removeCallbacks(null);
        mHandler.removeMessages(WHAT_BROADCAST_COMING);
    }

    private void refreshNetState() {
        // Wiping the queue and posting NetStateRefreshTask 3000 ms later means only the most
        // recent refresh request survives.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new NetStateRefreshTask(this), DELAY_REFRESH_NETWORK_STATE);
    }
}
