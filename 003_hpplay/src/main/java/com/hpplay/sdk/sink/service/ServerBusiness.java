/*
 * Starts and tears down the sink's background services. startDaemon brings up the local HTTP
 * server, two 10-second timeout tasks, a receiver for device-specific broadcast actions and the
 * public-cast listener. It then queues WHAT_HANDLE_START on a main-looper handler backed by
 * DeviceCodeHandler. startDeviceService publishes the device code over sonic and BLE and cancels
 * that pending message. stopDaemon reverses the startup steps.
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
import com.hpplay.sdk.sink.business.EpControlManager;
import com.hpplay.sdk.sink.cloud.AuthSdkManager;
import com.hpplay.sdk.sink.cloud.CloudCastCallback;
import com.hpplay.sdk.sink.cloud.CloudDataReport;
import com.hpplay.sdk.sink.cloud.CloudSwitch;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.ShareDataReporter;
import com.hpplay.sdk.sink.conference.ConferenceClient;
import com.hpplay.sdk.sink.pincode.PinCodeCreator;
import com.hpplay.sdk.sink.service.publish.BleController;
import com.hpplay.sdk.sink.service.publish.P2PProxy;
import com.hpplay.sdk.sink.service.publish.SonicProxy;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.plugin.PluginManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.HisenseVolumeControl;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;
import com.hpplay.sdk.sink.util.TimeOutListener;
import com.hpplay.sdk.sink.util.VideoCacheUtils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader2;

public class ServerBusiness {

    private static final int WHAT_HANDLE_START = 1;
    Dispatcher dispatcher;
    Session session;
    String deviceCode = null;
    Context context;
    static int sequenceNumber = 0;
    private final String TAG = "ServerBusiness";
    private LelinkHttpServer httpServer;
    private PinCodeCreator pinCodeManager;
    private AuthSdkManager cloudClient;
    private CloudSwitch cloudStatusManager;

    private final int initialPort = 1000;
    private final int maxRetry = 10;

    /**
     * Runs on the main looper, and its messages are handled by DeviceCodeHandler, which receives
     * this instance.
     */
    LBHandler handler = new LBHandler(Looper.getMainLooper(), "ServerBusiness", new DeviceCodeHandler(this));

    private CloudCastCallback publicCastListener = new ServerCastListener(this);

    private BroadcastReceiver daemonReceiver = new ManufacturerReceiver(this);

    private TimeOutListener cloudStatusTask = new UpgradeTimeoutListener(this);
    private TimeOutListener cloudRetryTask = new IjkUpgradeTimeoutListener(this);

    public ServerBusiness(Context context) {
        this.context = context;
        session = Session.getInstance();
    }

    /**
     * Returns 0 on success or when nothing needs doing, and -1 if creation or start throws. The
     * server is rebuilt only when there is none, it is not alive, it has no socket, or the
     * requested port differs from the bound one. For example, asking again for the port already
     * bound is a no-op.
     */
    public int startHttpServer(int port) {
        int ret = 0;
        try {
            if (httpServer == null || !httpServer.isAlive() || httpServer.getMyServerSocket() == null || port != httpServer.getMyServerSocket().getLocalPort()) {
                httpServer = new LelinkHttpServer(context, port);
                // Conference type 1 limits the server to ConferenceClient's ports, and this must
                // be set before start().
                if (1 == Feature.getConferenceType()) {
                    httpServer.setAllowedPorts(ConferenceClient.getPorts());
                }
                httpServer.start();
                // The stored remote port is read back from the started socket rather than taken
                // from the argument.
                int p = httpServer.getMyServerSocket().getLocalPort();
                PreferenceStore.setRemotePort(p);
                SinkLog.w(TAG, "startHttpserver sucess " + p);
            }
        } catch (Exception e) {
            // The reference is dropped on failure, so the next call always attempts a fresh
            // server.
            httpServer = null;
            SinkLog.w(TAG, "startHttpserver failed " + e);
            ret = -1;
        }
        return ret;

    }

    /**
     * Does nothing when no server exists. If stop() throws, the reference is kept and the failure
     * is only logged.
     */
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

    public void startDaemon() {
        SinkLog.i(TAG, "startDaemonBusiness");
        ShareDataReporter.getInstance().setReportSwitch(true);
        cloudClient = AuthSdkManager.getInstance();
        cloudStatusManager = CloudSwitch.getInstance();
        // Both timeout tasks are registered with a 10 * 1000 ms window, and their callbacks are
        // the two TimeOutListener fields.
        TimeOutCheckUtil.getInstance().addTask(TimeOutCheckUtil.TASK_UPGRADE, 10 * 1000L, cloudStatusTask);
        TimeOutCheckUtil.getInstance().addTask(TimeOutCheckUtil.TASK_IJK_UPGRADE, 10 * 1000L, cloudRetryTask);
        // A stored key_httpserver_state of -100 suppresses the HTTP server; any other value,
        // including the default 0, starts it on the saved remote port.
        if (Preference.getInstance().getInt("key_httpserver_state", 0) != -100) {
            startHttpServer(PreferenceStore.getRemotePort());
        }
        // Source and connected-device records are cleared so nothing from an earlier session
        // survives a daemon restart.
        session.sourceMap.clear();
        SinkUtils.clearConnectDevice();
        PublicCastClient.getInstance().setListener(publicCastListener);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tcl.storage.source");
        filter.addAction("com.hpplay.happyplay.aw.storage.source");
        filter.addAction("com.avit.broadcast.screen.switch.replay");
        filter.addAction("com.changhong.airplay.mirroring");
        if (Feature.isHisense()) {
            // The volume-reply action is added only when the Feature.isHisense() check holds.
            filter.addAction("android.multiscreen.volumereply");
        }
        try {
            context.registerReceiver(daemonReceiver, filter);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } catch (Error e) {
            SinkLog.w(TAG, e);
        }
        updateFeatureConfig();
        if (Feature.isHisense()) {
            HisenseVolumeControl.detectVolumeControl(context);
        }
        if (handler != null) {
            // Removing before sending ensures only one WHAT_HANDLE_START is queued, even if
            // startDaemon is called twice.
            handler.removeMessages(WHAT_HANDLE_START);
            handler.sendEmptyMessage(WHAT_HANDLE_START);
        }
        P2PProxy.init();

        PluginManager.getInstance();
        ServiceUpdater.getInstance().scheduleUpdate();
    }

    /**
     * Cancels any queued WHAT_HANDLE_START first, so an explicit call supersedes the scheduled
     * one. An empty or null code stops here, and nothing is published.
     */
    private void startDeviceService(String deviceCode) {
        if (handler != null) {
            handler.removeMessages(WHAT_HANDLE_START);
        }

        if (TextUtils.isEmpty(deviceCode)) {
            SinkLog.w(TAG, "startDeviceService ignore,invalid deviceCode");
            return;
        }

        SonicProxy.startPublish(deviceCode);
        BleController.getInstance().startPublish(context, deviceCode);
        // BLE browsing starts only when the feature check returns exactly 1; the same test gates
        // stopBrowser in stopDaemon.
        if (1 == Feature.isBrowserBlueToothEnable(context)) {
            BleController.getInstance().startBrowser(context);
        }
    }

    private void updateFeatureConfig() {
        Feature.updateConfigResetPlayerByAPI();
        Feature.updateCHFeature();
    }

    public void createPinCode() {
        // A pin code is created only after the server is started and authorised, and it is bound
        // to the current session.serverPort.
        if (!CreateUtils.isServerStartAndAuth()) {
            SinkLog.i(TAG, "createPinCode ignore");
            return;
        }

        pinCodeManager = PinCodeCreator.getInstance();
        if (pinCodeManager != null) {
            pinCodeManager.createPinCode(context, session.serverPort);
        }
    }

    public void stopDaemon() {
        SinkLog.i(TAG, "stopDaemonBusiness");
        CloudDataReport.getInstance().reportLogout();
        EpControlManager.getInstance().release();
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is caught here, so stopDaemon is safe to call after a failed start.
            context.unregisterReceiver(daemonReceiver);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        VideoCacheUtils.getInstance().clear(context);
        ImageLoader2.getInstance(context).release();
        SonicProxy.stopPublish();
        // BLE advertising is stopped only when the publish check reports it supported.
        if (BleAdvertisePublishState.BLE_ADVERTISE_SUPPORTED == Feature.isPublishBlueToothEnable(context)) {
            BleController.getInstance().stopPublish(context);
        }
        if (1 == Feature.isBrowserBlueToothEnable(context)) {
            BleController.getInstance().stopBrowser();
        }

        if (httpServer != null) {
            httpServer.stop();
            httpServer = null;
        }
        if (handler != null) {
            handler.removeMessages(WHAT_HANDLE_START);
        }

        // An update is scheduled on stop as well as on start.
        ServiceUpdater.getInstance().scheduleUpdate();
    }

    public void setDispatcher(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }
}
