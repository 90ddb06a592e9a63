/*
 * Drives the sink daemon's lifecycle. startDaemonBusiness starts the auth and report services and
 * arms two ten-second upgrade timeouts. It starts the HTTP server unless a stored state disables
 * it, registers a receiver for vendor HDMI and mirroring broadcasts, and queues MSG_DAEMON on a
 * main-looper handler. The device service, covering the device-code service and Bluetooth publish
 * and browse, starts either from that message or from a PublicCastClient callback, and
 * startDeviceService clears the queued message each time. stopDaemonBusiness undoes these steps
 * and resets ServiceStateHolder, as the start path also does.
 */
package com.hpplay.sdk.sink.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.BleAdvertisePublishState;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.business.ExternalPlayerControl;
import com.hpplay.sdk.sink.cloud.AuthSDK;
import com.hpplay.sdk.sink.cloud.DataReportShare;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.conference.ConferenceClient;
import com.hpplay.sdk.sink.pincode.PinCodeCreator;
import com.hpplay.sdk.sink.service.device.BluetoothManager;
import com.hpplay.sdk.sink.service.device.DeviceCodeService;
import com.hpplay.sdk.sink.service.device.DeviceInitializer;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.store.StoreConfig;
import com.hpplay.sdk.sink.support.plugin.PluginInitializer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;
import com.hpplay.sdk.sink.util.VideoCacheUtils;
import com.hpplay.sdk.sink.util.VolumeControlHisense;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

public class ServerBusiness {
    static int lastCheckState = 0;
    private final String TAG = "ServerBusiness";
    Context context;
    Session session;
    private HttpServer httpServer;
    private final int timeout = 1000;
    private final int maxRetries = 10;
    /**
     * Read when MSG_DAEMON is handled; startDeviceService does nothing if it is empty. The
     * callback parameter of the same name shadows it.
     */
    String deviceCode = null;
    Dispatcher dispatcher;
    private AuthSDK authSdk;
    private Switch switchControl;
    private PinCodeCreator pinCodeManager;

    public ServerBusiness(Context context) {
        this.context = context;
        this.session = Session.getInstance();
    }

    private static final int MSG_DAEMON = 1;
    /**
     * Bound to the main looper, so the MSG_DAEMON work runs on the main thread whichever thread
     * queued it.
     */
    LBHandler handler = new LBHandler(Looper.getMainLooper(), "ServerBusiness", new LBHandler.Callback() {
        @Override
        public void handleMsg(Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case MSG_DAEMON:
                    startDeviceService(deviceCode);
                    break;
                default:
                    break;
            }
        }
    });

    /**
     * Returns 0 on success, and also when a live server is already bound to the requested port;
     * returns -1 on any exception.
     */
    public int startHttpServer(int port) {
        try {
            if (httpServer != null && httpServer.isAlive() && httpServer.getMyServerSocket() != null) {
                // Only an identical port short-circuits; any other port falls through and builds a
                // new server.
                if (port == httpServer.getMyServerSocket().getLocalPort()) {
                    return 0;
                }
            }
            httpServer = new HttpServer(context, port);
            // Conference type 1 restricts the server to the ports ConferenceClient allows, set
            // before start().
            if (1 == Feature.getConferenceType()) {
                httpServer.setAllowedPorts(ConferenceClient.getAllowedPorts());
            }

            httpServer.start();

            // The port actually bound is read back after start() and stored, and
            // startDaemonBusiness passes that stored port on the next start.
            int localPort = httpServer.getMyServerSocket().getLocalPort();
            StoreConfig.setHttpPort(localPort);

            SinkLog.w(TAG, "startHttpserver sucess " + localPort);
            return 0;
        } catch (Exception e) {
            // Clearing the reference on failure makes later isAlive checks and stopHttpServer see
            // no server.
            httpServer = null;
            SinkLog.w(TAG, "startHttpserver failed " + e);
            return -1;
        }
    }

    public void stopHttpServer() {
        SinkLog.i(TAG, "stopHttpserver mLelinkHTTPD:" + httpServer);
        try {
            if (httpServer != null) {
                httpServer.stop();
                httpServer = null;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "stopHttpserver failed " + e);
        }
    }

    /**
     * A device code pushed by PublicCastClient starts the device service directly, which also
     * cancels any pending MSG_DAEMON.
     */
    private PublicCastClient.OnReceivePublicCastListener publicCastListener = new PublicCastClient.OnReceivePublicCastListener() {
        @Override
        public void onDeviceCode(String deviceCode) {
            SinkLog.i(TAG, "onDeviceCode:" + deviceCode);
            startDeviceService(deviceCode);
        }
    };

    /**
     * Starts the daemon business, including the HTTP server.
     */
    public void startDaemonBusiness() {
        SinkLog.i(TAG, "startDaemonBusiness");
        DataReportShare.getInstance().getAuthSession(true);
        authSdk = AuthSDK.getInstance();
        switchControl = Switch.getInstance();
        // Both tasks fire after 10,000 ms unless cancelled elsewhere, and report a failed result
        // through the listeners at the end of the class.
        TimeOutCheckUtil.getInstance().addTask(TimeOutCheckUtil.ID_UPGRADE, 10 * 1000, upgradeTimeOutListener);
        TimeOutCheckUtil.getInstance().addTask(TimeOutCheckUtil.ID_IJKUPGRADE, 10 * 1000, ijkUpgradeTimeOutListener);

        // A stored value of -100 suppresses the HTTP server; any other value, including the
        // default 0, starts it on the stored port.
        int httpServerState = Preference.getInstance().getInt("key_httpserver_state", 0);
        if (httpServerState != -100) {
            startHttpServer(StoreConfig.getHttpPort());
        }

        // Clears earlier source and connection state so a restarted daemon begins with no
        // connected devices.
        session.sourceMap.clear();
        BuUtils.clearConnectDevice();
        PublicCastClient.getInstance().setOnReceivePublicCastListener(publicCastListener);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tcl.storage.source");
        intentFilter.addAction("com.hpplay.happyplay.aw.storage.source");
        intentFilter.addAction("com.avit.broadcast.screen.switch.replay");
        intentFilter.addAction("com.changhong.airplay.mirroring");
        // The Hisense volume reply action is registered only on Hisense devices.
        if (Feature.isHisense()) {
            intentFilter.addAction("android.multiscreen.volumereply");
        }
        // Registration failures, including Errors, are only logged, so the daemon keeps starting
        // without the receiver.
        try {
            context.registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } catch (Error e) {
            SinkLog.w(TAG, e);
        }

        // The same refresh runs again whenever the Changhong mirroring broadcast arrives.
        updateFeatureConfig();
        if (Feature.isHisense()) {
            VolumeControlHisense.detectVolumeControl(context);
        }
        // Removing before sending leaves at most one MSG_DAEMON queued, however often start is
        // called.
        if (null != handler) {
            handler.removeMessages(MSG_DAEMON);
            handler.sendEmptyMessage(MSG_DAEMON);
        }

        DeviceInitializer.init();
        PluginInitializer.init();
        ServiceStateHolder.getInstance().reset();
    }

    /**
     * Clearing MSG_DAEMON first stops the handler path from rerunning after a callback has already
     * started the service. Publishing always starts; browsing only when the feature check returns
     * 1.
     */
    private void startDeviceService(String deviceCode) {
        if (null != handler) {
            handler.removeMessages(MSG_DAEMON);
        }
        if (TextUtils.isEmpty(deviceCode)) {
            SinkLog.w(TAG, "startDeviceService ignore,invalid deviceCode");
            return;
        }
        DeviceCodeService.start(deviceCode);
        BluetoothManager.getInstance().startPublish(context, deviceCode);
        if (1 == Feature.isBrowserBlueToothEnable(context)) {
            BluetoothManager.getInstance().startBrowse(context);
        }
    }

    /**
     * Maps each vendor broadcast to VClient.reportHdmiState(state, true). A null action is
     * ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            SinkLog.i(TAG, "BroadcastReceiver action：" + action);
            if (action == null) return;
            switch (action) {
                case "com.tcl.storage.source":
                    // TCL sends a boolean extra; it is read as false when the extra is missing.
                    boolean open = intent.getBooleanExtra("hdmi_in", false);
                    SinkLog.online("TCL hdmi in event:" + open);
                    if (context != null)
                        VClient.getInstance(context).reportHdmiState(open, true);
                    break;

                case "com.hpplay.happyplay.aw.storage.source":
                    String action_open = intent.getStringExtra("action");
                    SinkLog.online("AW action event:" + action_open);
                    if (context != null)
                        VClient.getInstance(context).reportHdmiState("opentv".equals(action_open), true);
                    break;

                case "com.avit.broadcast.screen.switch.replay":
                    String packageName = intent.getStringExtra("packagename");
                    String startVc = intent.getStringExtra("start");
                    // Boolean.parseBoolean gives true only for "true" ignoring case; null or "1"
                    // give false.
                    boolean start = Boolean.parseBoolean(startVc);
                    SinkLog.online("AVIT hdmi in event: start:" + startVc + " packagename:" + packageName);
                    if (context != null)
                        VClient.getInstance(context).reportHdmiState(start, true);
                    break;
                case "com.changhong.airplay.mirroring":
                    SinkLog.online("CHANGHONG action：" + intent.getAction());
                    updateFeatureConfig();
                    break;
                // Registered on Hisense but handled with no action.
                case "android.multiscreen.volumereply":
                    break;
                default:
                    break;
            }
        }
    };

    private void updateFeatureConfig() {
        Feature.updateConfigResetPlayerByAPI();
        Feature.updateCHFeature();
    }

    /**
     * Skipped until the server is started and authorised; the pin code is tied to
     * session.serverPort.
     */
    public void createPinCode() {
        if (!CreateUtils.isServerStartAndAuth()) {
            SinkLog.i(TAG, "createPinCode ignore");
            return;
        }
        pinCodeManager = PinCodeCreator.getInstance();
        if (null != pinCodeManager) {
            pinCodeManager.createPinCode(context, session.serverPort);
        }
    }

    /**
     * Stops the daemon business and releases its resources, including the HTTP server.
     */
    public void stopDaemonBusiness() {
        SinkLog.i(TAG, "stopDaemonBusiness");
        SinkDataReport.getInstance().logout();//推出登录
        ExternalPlayerControl.getInstance().release();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver was never
            // registered, as after a failed registration in startDaemonBusiness; that case is
            // logged.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        VideoCacheUtils videoCacheUtils = VideoCacheUtils.getInstance();
        videoCacheUtils.release(context);
        ImageProxy.with(context).clearCache();
        DeviceCodeService.stop();
        // Publishing is stopped only when the feature reports BLE advertising supported, and
        // browsing only when the browse check returns 1.
        if (BleAdvertisePublishState.BLE_ADVERTISE_SUPPORTED == Feature.isPublishBlueToothEnable(context)) {
            BluetoothManager.getInstance().stopPublish(context);
        }
        if (1 == Feature.isBrowserBlueToothEnable(context)) {
            BluetoothManager.getInstance().stopBrowse();
        }
        if (httpServer != null) {
            httpServer.stop();
            httpServer = null;
        }

        // Removes a still-queued MSG_DAEMON so it cannot start the device service after shutdown.
        if (handler != null) {
            handler.removeMessages(MSG_DAEMON);
        }

        ServiceStateHolder.getInstance().reset();
    }

    public void setDispatcher(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }


    /**
     * On timeout, records "false" in session.upgradeResult and, if a callback is set, sends a
     * failed UPGRADE_ACTION_UPGRADE result with an empty url and the session's service info,
     * password wrapper and encrypt type.
     */
    private TimeOutCheckUtil.OnTimeOutListener upgradeTimeOutListener = new TimeOutCheckUtil.OnTimeOutListener() {
        @Override
        public void onTimeout() {
            SinkLog.i(TAG, "upgradeTimeOutListener onTimeout");
            Bundle bundle = new Bundle();
            bundle.putString("result", "false");
            session.upgradeResult = "false";
            bundle.putString("url", "");
            if (session.mUpgradeCallback != null) {
                Feature.isEncrypt(session.mUpgradeCallback.arg1);
                session.mUpgradeCallback.sendResult(false, Feature.UPGRADE_ACTION_UPGRADE, bundle, session.mLelinkServiceInfo, session.mPasswordWrapper, session.encryptType);
            }
        }
    };
    private TimeOutCheckUtil.OnTimeOutListener ijkUpgradeTimeOutListener = new TimeOutCheckUtil.OnTimeOutListener() {
        @Override
        public void onTimeout() {
            SinkLog.i(TAG, "ijkUpgradeTimeOutListener onTimeout");

            Bundle bundle = new Bundle();
            bundle.putString("result", "false");
            // Stores "false" in session.ijkUpgradeResult whether or not a callback exists.
            session.ijkUpgradeResult = "false";
            bundle.putString("url", "");
            // The result goes to mIJKUpgradeCallback when it is set.
            if (session.mIJKUpgradeCallback != null) {
                Feature.isEncrypt(session.mIJKUpgradeCallback.arg1);
                session.mIJKUpgradeCallback.sendResult(true, Feature.UPGRADE_ACTION_VERIFY, bundle, session.mLelinkServiceInfo, session.mPasswordWrapper, session.encryptType);
            }
        }
    };
}
