/*
 * Watches connectivity, Wi-Fi, hotspot and screen-on broadcasts and keeps the cast server in step
 * with the device's network. onReceive does not handle an intent itself: it wraps it in a
 * ReceiveTask for AsyncManager, and processReceive sorts intents by action. Hotspot changes start,
 * stop or restart the server at once. Network changes are debounced through a main-looper Handler.
 * Screen-on reconnects PublicCastClient. onReceive(boolean) looks for any connected network and
 * either requests a restart or stops the server. Restart requests compare the current Wi-Fi IP
 * with mStartIp, and WHAT_RESTART_SERVER is posted only when the IP differs or no baseline is set.
 */
package com.hpplay.sdk.sink.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.reflect.Method;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.middleware.MiddlewareManager;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.NetworkUtil2;

/**
 * 网络变化的监听器
 */
public class NetworkReceiver extends BroadcastReceiver {
    /**
     * Message codes and delays in milliseconds for mHandler. The WHAT_ codes are posted here and
     * delivered to the ReceiverHandlerCallback the handler is built with.
     */
    public static final int WHAT_BROADCAST_COMING = 100;
    public static final int WHAT_RESTART_SERVER = 200;
    public static final int DELAY_BROADCAST_COMING = 3000;
    public static final int DELAY_RESTART_SERVER = 2000;
    public static final int DELAY_RESTART_SERVER2 = 8000;
    private static final String WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    private static final String ACTION_SCREEN_ON = "android.intent.action.SCREEN_ON";
    private static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Hotspot state values compared with the int returned by the reflected getWifiApState.
     * WIFI_AP_STATE_FAILED is also the value used when the reflective call fails.
     */
    public static final int WIFI_AP_STATE_DISABLING = 10;
    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_ENABLING = 12;
    public static final int WIFI_AP_STATE_ENABLED = 13;
    public static final int WIFI_AP_STATE_FAILED = 14;
    private static final String TAG = "NetworkReceiver";
    //wifiManager不会重复获取
    private WifiManager mWifiManager;
    private ConnectivityManager mConnectivityManager;
    /**
     * Stays true until the no-network branch of onReceive(boolean) runs or the first sticky
     * broadcast is skipped. While it is true, a restart request arising from the initial sticky
     * broadcast is dropped.
     */
    private boolean mFirstComing = true;
    /**
     * Last hotspot state seen. The constructor seeds it, so a first broadcast that repeats the
     * current state is ignored.
     */
    private int mPreAPState;
    /**
     * IP the server counts as started for. It is set to empty when no network is connected, so the
     * next connection restarts whatever its address.
     */
    public String mStartIp;

    private ServerTaskManager mServerTaskManager;

    private ServerStartListener mServerStartListener = new ServerStartCallback(this);
    /**
     * Before each send, the code calls removeMessages for the same code, so at most one message
     * per code posted here is pending at a time.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new ReceiverHandlerCallback(this));
    Context mContext;

    public NetworkReceiver(Context context) {
        mContext = context;
        SinkLog.i(TAG, "NetworkReceiver context: " + mContext.getApplicationContext());
        // The server manager is a shared instance, and this receiver installs its own start
        // listener on it.
        mServerTaskManager = ServerTaskManager.getInstance();
        mServerTaskManager.setServerStartListener(mServerStartListener);
        getWifiManager();
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Seeds the hotspot baseline so processReceive reacts only to real transitions.
        mPreAPState = getWifiApState(getWifiManager());

        mStartIp = SessionManager.getInstance().getIpAddress(mContext);
        SinkLog.i(TAG, "NetworkReceiver mStartIp: " + mStartIp);
    }

    public IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        // Dongle or Hisi devices listen for the Wi-Fi network-state action and all others for
        // CONNECTIVITY_CHANGE. Both paths end in the same debounced WHAT_BROADCAST_COMING message.
        if (Feature.isLeBoDongleOrHisi()) {
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        } else {
            intentFilter.addAction(CONNECTIVITY_CHANGE);
        }
        intentFilter.addAction(WIFI_AP_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        return intentFilter;
    }

    /**
     * Reads the hotspot state by reflection because getWifiApState is not public API. Any failure
     * gives WIFI_AP_STATE_FAILED (14), including the NullPointerException a null wifiManager
     * raises. That value is handled like a disabled hotspot.
     */
    public int getWifiApState(WifiManager wifiManager) {
        int tmp;
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            tmp = (Integer) method.invoke(wifiManager);
            return tmp;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            //Fallback
            return WIFI_AP_STATE_FAILED;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only queues the work. The intent is handled inside a ReceiveTask run by AsyncManager,
        // off this callback.
        AsyncManager.getInstance().exeRunnable(new ReceiveTask(this, context, intent), null);
    }

    final void processReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        SinkLog.i(TAG, "onReceive action: " + intentAction);
        // Keeps the latest context for the network and IP lookups made later.
        mContext = context;

        if (intentAction.equals(WIFI_AP_STATE_CHANGED)) {
            int state = getWifiApState(getWifiManager());
            SinkLog.i(TAG, "state: " + state + "  preState: " + mPreAPState);
            // Example: previous state 13 (enabled) and new state 11 (disabled) pass this check and
            // are handled. A second broadcast still reporting 11 stops here.
            if (mPreAPState == state) {
                SinkLog.i(TAG, "ignore ,reason pre ap state equal current state");
                return;
            }
            mPreAPState = state;
            switch (state) {
                case WIFI_AP_STATE_DISABLING:
                case WIFI_AP_STATE_DISABLED:
                case WIFI_AP_STATE_FAILED:
                    // When the hotspot goes away, a remaining network means a restart request with
                    // apOpen true. With no network left, the server is stopped.
                    if (SessionManager.getInstance().isNetworkReady(mContext)) {
                        SinkLog.i(TAG, "onReceive ap restart server");
                        restartServerIfNecessary(true);
                    } else {
                        SinkLog.i(TAG, "onReceive, stop server");
                        mServerTaskManager.stopServer(false);
                    }
                    break;
                case WIFI_AP_STATE_ENABLED:
                    SinkLog.i(TAG, "onReceive ap startServer");
                    mServerTaskManager.startServer();
                    break;
                default:
                    break;
            }
        } else if (intentAction.equals(CONNECTIVITY_CHANGE)) {
            // Debounce: each broadcast cancels the pending message and reposts it 3000 ms out. A
            // burst at 0 s, 1 s and 2 s therefore yields one message at 5 s.
            mHandler.removeMessages(WHAT_BROADCAST_COMING);
            mHandler.sendEmptyMessageDelayed(WHAT_BROADCAST_COMING, DELAY_BROADCAST_COMING);
        } else if (intentAction.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info == null) {
                SinkLog.w(TAG, "onReceive NETWORK_STATE_CHANGED_ACTION ignore");
                return;
            }
            NetworkInfo.DetailedState state = info.getDetailedState();
            SinkLog.w(TAG, "onReceive NETWORK_STATE_CHANGED_ACTION state: " + state);
            // Intermediate states such as connecting are ignored. Only the two end states schedule
            // the debounced check.
            switch (state) {
                case CONNECTED:
                case DISCONNECTED:
                    mHandler.removeMessages(WHAT_BROADCAST_COMING);
                    mHandler.sendEmptyMessageDelayed(WHAT_BROADCAST_COMING, DELAY_BROADCAST_COMING);
                    break;
                default:
                    break;
            }
        }else if (intentAction.equals(ACTION_SCREEN_ON)) {
            //屏幕唤醒后重连公有云
            PublicCastClient.getInstance().disconnect();
            PublicCastClient.getInstance().reconnect();
        }
    }

    @SuppressLint("MissingPermission")
    final void onReceive(boolean apOpen) {
        SinkLog.i(TAG, "onReceive");
        // Refreshes the session's cached network view before scanning connectivity.
        SessionManager.getInstance().refreshNetwork(mContext);
            try {
                if (mConnectivityManager == null) {
                    mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                }
                // API 21 and later scan Network objects, older releases use getAllNetworkInfo. In
                // both, the first connected entry requests a restart and returns, which skips the
                // baseline reset below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Network[] networks = mConnectivityManager.getAllNetworks();
                    if (networks != null) {
                        for (Network network : networks) {
                            if (network != null) {
                                NetworkInfo netInfo;
                                try {
                                    netInfo = mConnectivityManager.getNetworkInfo(network);
                                    if (netInfo == null || !netInfo.isConnected()) {
                                        continue;
                                    }
                                } catch (Exception e) {
                                    SinkLog.w(TAG, e);
                                    continue;
                                }
                                //发现有网络，直接重启
                                SinkLog.i(TAG, "onReceive restart in infos1");
                                restartServerIfNecessary(apOpen);
                                return;
                            }
                        }
                    }
                } else {
                    NetworkInfo[] infos = mConnectivityManager.getAllNetworkInfo();
                    if (infos != null) {
                        for (NetworkInfo info : infos) {
                            if (info != null) {
                                if (info.isConnected()) {
                                    //发现有网络，直接重启
                                    SinkLog.i(TAG, "onReceive restart in infos2");
                                    restartServerIfNecessary(apOpen);
                                    return;
                                }
                            }
                        }
                    }
                }
                // No connected network was found. Clearing the baseline makes any IP seen later
                // count as a change.
                mStartIp = "";
                SinkLog.i(TAG, "onReceive reset mStartIp");

                // 判断是否开启了热点，开启了就不停止服务
                if (NetworkUtil2.isWifiApOpen(mContext)) {
                    SinkLog.i(TAG, "onReceive restart wifiApOpen");
                    restartServerIfNecessary(apOpen);
                } else {
                    // Before the server stops, a session still playing is reported to the
                    // middleware as stopped and as error 400.
                    OutParameters parameters = BusinessManager.getInstance().getPlayingOutParameters();
                    if (parameters != null) {
                        MiddlewareManager.getInstance().reportStop(parameters.sessionID, 1);
                        MiddlewareManager.getInstance().reportError(parameters.sessionID, 400);
                    }
                    SinkLog.i(TAG, "onReceive, stop server 2");
                    mServerTaskManager.stopServer(false);
                }
                // 系统第一次启动服务会收到网络广播,忽略第一次收到的广播
                mFirstComing = false;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
    }

    private void restartServerIfNecessary(boolean apOpen) {
        AsyncManager.getInstance().exeRunnable(new RestartServerTask(this, apOpen), null);
    }

    final void restartServerIfNecessaryInSubThread(boolean apOpen) {
        // isInitialStickyBroadcast tells whether the broadcast being handled is the sticky value
        // replayed at registration. Combined with mFirstComing, it drops only that first replay.
        boolean netInitialStickyBroadcast = isInitialStickyBroadcast();
        SinkLog.i(TAG, "restartServerIfNecessary mFirstComing:" + mFirstComing + ", netInitialStickyBroadcast:" + netInitialStickyBroadcast);
        if (mFirstComing && netInitialStickyBroadcast) {
            SinkLog.i(TAG, "ignore first coming network broadcast");
            mFirstComing = false;
            return;
        }
        String ip = SessionManager.getInstance().getWifiIpAddress(mContext);
        SinkLog.i(TAG, "restartServerIfNecessary mStartIp:" + mStartIp + ", currentIp:" + ip + " ap:" + apOpen);

        // For these devices, a baseline equal to the hotspot address triggers restartServer at
        // once. The IP comparison below is skipped in that case.
        if (apOpen && (Feature.isLeBoDongleOrHisi() || "XGIMI TV".equalsIgnoreCase(SessionManager.getInstance().getDeviceMode()))) {
            // 开启热点情况下ip地址没有变化
            if ("192.168.43.1".equalsIgnoreCase(mStartIp)) {
                restartServer();
                return;
            }
        }
        if (!TextUtils.isEmpty(mStartIp)) {
            if (mStartIp.equals(ip)) {
                return;
            }
        }
        // The baseline is updated before posting, so a repeated request for the same IP is dropped
        // even while the restart is still pending.
        mStartIp = ip;
        mHandler.removeMessages(WHAT_RESTART_SERVER);
        //夏普设备延迟重启,LCD_SUMTCCA设备延迟更久
        if (Feature.isSharpBrand()) {
            if (Feature.isLcdSumtccaDevice()) {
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

    public WifiManager getWifiManager() {
        // Created lazily from the application context and cached. Returns null when no context is
        // set or the lookup throws, and the next call tries again.
        if (mWifiManager == null) {
            try {
                if (mContext == null) {
                    SinkLog.i(TAG, "getWifiManager mContext is null, can not getWifiManager");
                    return mWifiManager;
                }
                //这里需要拿全局的
                mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                mWifiManager = null;
            }
        }
        return mWifiManager;
    }

    final void restartServer() {
        SinkLog.i(TAG, "restartServer");
        // A full stop, then a start, then a connect of the cloud client, always in that order.
        mServerTaskManager.stopServer(false);
        mServerTaskManager.startServer();
        PublicCastClient.getInstance().connect();
    }

    public void release() {
        // Cancels any pending debounced network check.
        mHandler.removeCallbacks(null);
        mHandler.removeMessages(WHAT_BROADCAST_COMING);
    }
}
