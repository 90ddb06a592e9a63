/*
 * Runs the receiver-side daemon lifecycle. It starts and stops a local HTTP server on a port kept
 * in preferences, registers a broadcast receiver for vendor actions and timeout tasks, and starts
 * or stops device and Bluetooth publishing. startDaemonBusiness sets this up and queues
 * MSG_REFRESH on a main-looper handler whose callback is a DeviceCodeHandler bound to this
 * instance. startDeviceService cancels that pending message and begins publishing with a device
 * code. stopDaemonBusiness undoes the setup, so the two daemon calls are meant to run as a
 * start/stop pair.
 */
package com.hpplay.sdk.sink.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;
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
import com.hpplay.sdk.sink.service.publish.BlueToothManager;
import com.hpplay.sdk.sink.service.publish.DeviceService;
import com.hpplay.sdk.sink.service.device.ServiceStarter;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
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
    /**
     * Id of the message posted by startDaemonBusiness. Every send first removes any queued copy,
     * and startDeviceService and stopDaemonBusiness also remove it.
     */
    private static final int MSG_REFRESH = 1;
    private final int checkIntervalMs;
    private final int maxRetryCount;
    private LelinkHttpServer httpServer;
    Dispatcher dispatcher;
    private final String TAG = "ServerBusiness";
    private PinCodeCreator pinCodeManager;
    Context context;
    Session session;
    private AuthSDK authSdk;
    private Switch switchControl;
    String deviceCode = null;
    LBHandler handler;
    private PublicCastClient.OnReceivePublicCastListener publicCastListener = new ServerBusinessCastListener(
            this);

    private BroadcastReceiver storageReceiver = new ManufacturerReceiver(this);
    static int sState = 0;

    public ServerBusiness(Context context) {
        this.checkIntervalMs = 1000;
        this.maxRetryCount = 10;
        // The handler uses the main looper, so MSG_REFRESH is handled on the main thread by a
        // DeviceCodeHandler that holds this instance.
        this.handler = new LBHandler(Looper.getMainLooper(), "ServerBusiness", new DeviceCodeHandler(this));
        this.context = context;
        this.session = Session.getInstance();
    }

    /**
     * Returns 0 if a live server already listens on the requested port, or if a new one starts.
     * Returns -1 on any exception. For example, with a live server on 8080, a call with 8080
     * returns 0 and changes nothing, while a call with 8081 builds and starts a new server.
     */
    public int startHttpServer(int port) {
        try {
            if ((this.httpServer == null) || (!this.httpServer.isAlive())
                    || (port != this.httpServer.getListeningPort())) {
                this.httpServer = new LelinkHttpServer(this.context, port);
                // In conference type 1, the allowed ports are limited to ConferenceClient's range
                // before start.
                if (1 == Feature.getConferenceType()) {
                    this.httpServer.setAllowedPorts(ConferenceClient.createPortRange());
                }
                this.httpServer.start();
                // The port is read back after start and stored, so restartHttpServer and
                // startDaemonBusiness reuse the port actually bound.
                int localport = this.httpServer.getListeningPort();
                PreferenceStore.setRemotePort(localport);
                SinkLog.w("ServerBusiness", "startHttpserver sucess " + localport);
                return 0;
            }
            return 0;
        } catch (Exception e) {
            // Clearing the field makes the next startHttpServer call see null and try again.
            this.httpServer = null;
            SinkLog.w("ServerBusiness", "startHttpserver failed " + e);
        }
        return -1;
    }

    /**
     * Does nothing when no server exists. If stop throws, the field keeps the old instance.
     */
    public void stopHttpServer() {
        SinkLog.i("ServerBusiness", "stopHttpserver mLelinkHTTPD:" + this.httpServer);
        try {
            if (this.httpServer != null) {
                this.httpServer.stop();
                this.httpServer = null;
            }
        } catch (Exception e) {
            SinkLog.w("ServerBusiness", "stopHttpserver failed " + e);
        }
    }

    /**
     * Restarts on the persisted port, which after a successful start is the port last bound.
     */
    public int restartHttpServer() {
        stopHttpServer();
        return startHttpServer(PreferenceStore.getRemotePort());
    }

    public void startDaemonBusiness() {
        SinkLog.i(TAG, "startDaemonBusiness");
        DataReportShare.getInstance().getAuthSession(true);

        this.authSdk = AuthSDK.getInstance();
        this.switchControl = Switch.getInstance();

        // Both upgrade timeout tasks use a 10000 ms limit and the listener fields created when
        // this object was built.
        TimeOutCheckUtil.getInstance().addTask(TimeOutCheckUtil.ID_UPGRADE, 10000L,
                this.upgradeTimeOutListener);

        TimeOutCheckUtil.getInstance().addTask(TimeOutCheckUtil.ID_IJKUPGRADE, 10000L,
                this.ijkUpgradeTimeOutListener);

        // A stored state of -100 skips the automatic HTTP start. Any other value, including the
        // default 0, starts the server.
        if (Preference.getInstance().getInt("key_httpserver_state", 0) != -100) {
            startHttpServer(PreferenceStore.getRemotePort());
        }

        // Clears the source map and connected devices, so entries from an earlier run are not
        // carried into this one.
        this.session.sourceMap.clear();

        BuUtils.clearConnectDevice();

        PublicCastClient.getInstance()
                .setOnReceivePublicCastListener(this.publicCastListener);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tcl.storage.source");
        filter.addAction("com.hpplay.happyplay.aw.storage.source");
        filter.addAction("com.avit.broadcast.screen.switch.replay");
        filter.addAction("com.changhong.airplay.mirroring");
        // The volume reply action is added only on Hisense devices, which also get volume
        // detection below.
        if (Feature.isHisense()) {
            filter.addAction("android.multiscreen.volumereply");
        }
        // Both Exception and Error are caught, so a failed registration is logged and the
        // remaining startup steps still run.
        try {
            this.context.registerReceiver(this.storageReceiver, filter);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } catch (Error e) {
            SinkLog.w(TAG, e);
        }
        updateFeatureConfig();

        if (Feature.isHisense()) {
            VolumeControlHisense.detectVolumeControl(this.context);
        }

        if (null != this.handler) {
            // Removing before sending leaves exactly one MSG_REFRESH queued, even if
            // startDaemonBusiness is called twice.
            this.handler.removeMessages(MSG_REFRESH);
            this.handler.sendEmptyMessage(MSG_REFRESH);
        }

        ServiceStarter.start();
        PluginInitializer.init();
        ServiceUpdater.getInstance().scheduleServiceUpload();
    }

    /**
     * The pending refresh is cancelled first, even when the code is then rejected. A null or empty
     * code returns before any publishing starts.
     */
    void startDeviceService(String deviceCode) {
        if (null != this.handler) {
            this.handler.removeMessages(MSG_REFRESH);
        }
        if (TextUtils.isEmpty(deviceCode)) {
            SinkLog.w("ServerBusiness", "startDeviceService ignore,invalid deviceCode");
            return;
        }
        DeviceService.start(deviceCode);
        BlueToothManager.getInstance().startPublish(this.context, deviceCode);
        // Bluetooth browsing starts only when the feature flag equals 1, and the same check
        // controls stopBrowse during shutdown.
        if (1 == Feature.isBrowserBlueToothEnable(this.context)) {
            BlueToothManager.getInstance().startBrowse(this.context);
        }
    }

    private void updateFeatureConfig() {
        Feature.updateConfigResetPlayerByAPI();
        Feature.updateCHFeature();
    }

    /**
     * Skipped unless CreateUtils reports the server started and authorized. The pin code is built
     * from session.serverPort, not from the HTTP server field.
     */
    public void createPinCode() {
        if (!CreateUtils.isServerStartAndAuth()) {
            SinkLog.i(TAG, "createPinCode ignore");
            return;
        }
        this.pinCodeManager = PinCodeCreator.getInstance();
        if (null != pinCodeManager) {
            this.pinCodeManager.createPinCode(this.context, this.session.serverPort);
        }
    }

    public void stopDaemonBusiness() {
        SinkLog.i(TAG, "stopDaemonBusiness");

        SinkDataReport.getInstance().logout();

        ExternalPlayerControl.getInstance().release();

        // Android throws if the receiver was never registered, for example when registration
        // failed at startup, so this call is guarded.
        try {
            this.context.unregisterReceiver(this.storageReceiver);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        VideoCacheUtils.getInstance().release(context);
        ImageProxy.with(context).clearCache();

        DeviceService.stop();
        // Publishing is stopped only when the publish feature reports BLE_ADVERTISE_SUPPORTED.
        if (BleAdvertisePublishState.BLE_ADVERTISE_SUPPORTED == Feature
                .isPublishBlueToothEnable(this.context)) {
            BlueToothManager.getInstance().stopPublish(this.context);
        }
        if (1 == Feature.isBrowserBlueToothEnable(this.context)) {
            BlueToothManager.getInstance().stopBrowse();
        }
        if (null != this.httpServer) {
            // The field is cleared so that a later startHttpServer builds a fresh server.
            this.httpServer.stop();
            this.httpServer = null;
        }

        if (null != this.handler) {
            this.handler.removeMessages(MSG_REFRESH);
        }
        // A service upload is scheduled on both start and stop, so state changes in either
        // direction get reported.
        ServiceUpdater.getInstance().scheduleServiceUpload();
    }

    public void setDispatcher(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * These listeners are created during field initialization, before the constructor body runs,
     * so they exist when startDaemonBusiness registers them.
     */
    private TimeOutCheckUtil.OnTimeOutListener upgradeTimeOutListener = new UpgradeTimeOutListener(this);
    private TimeOutCheckUtil.OnTimeOutListener ijkUpgradeTimeOutListener = new IjkUpgradeTimeOutListener(
            this);
}
