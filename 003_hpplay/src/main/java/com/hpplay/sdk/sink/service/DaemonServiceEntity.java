/*
 * Sets up shared SDK state when the hosting Android service is created or started, and tears it
 * down when the service is destroyed. init() reads the Service handed to setService() in the base
 * class and uses its context to start Resource, ServerTaskManager and MacAddressTask, so
 * setService() must be called before onCreate(). setBPImpl() and onStartCommand() run init() again
 * whenever no Session instance exists. onStartCommand() forwards action 4098 to the stored IBPI
 * only while the service has not been bound. onDestroy() resets a long list of process-wide
 * singletons and finally shuts down the shared AsyncManager.
 */
package com.hpplay.sdk.sink.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.component.modulelinker.api.ModuleLinker;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.LoopModeController;
import com.hpplay.sdk.sink.adapter.MirrorRejectStrategy;
import com.hpplay.sdk.sink.adapter.PlayerConfig;
import com.hpplay.sdk.sink.bpi.IBPI;
import com.hpplay.sdk.sink.business.EpControlManager;
import com.hpplay.sdk.sink.business.MirrorFixer;
import com.hpplay.sdk.sink.business.PopBusinessManager;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.ads.cloud.VideoPostADRequester;
import com.hpplay.sdk.sink.business.audio.AudioSecretManager;
import com.hpplay.sdk.sink.business.multiple.MultipleDispatcher;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.usb.UsbRightsManager;
import com.hpplay.sdk.sink.business.view.IjkDownloader;
import com.hpplay.sdk.sink.cloud.AuthSdkManager;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.CloudSwitch;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.middleware.FrameDispatcher;
import com.hpplay.sdk.sink.middleware.OutsideActiveControl;
import com.hpplay.sdk.sink.middleware.OutsideReverseControl;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.middleware.multiple.CastMiddleware;
import com.hpplay.sdk.sink.middleware.multiple.MultipleLoader;
import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;
import com.hpplay.sdk.sink.middleware.popwindow.PopWindowLoader;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.pincode.PinCodeCreator;
import com.hpplay.sdk.sink.player.PlaySpeedManager;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.reversecontrol.ReverseManager;
import com.hpplay.sdk.sink.service.publish.BleController;
import com.hpplay.sdk.sink.service.publish.P2PController;
import com.hpplay.sdk.sink.service.publish.SonicController;
import com.hpplay.sdk.sink.store.FeatureConfigCache;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.plugin.PluginDownLoader;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuildConfig;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.MacAddressTask;
import com.hpplay.sdk.sink.util.VideoCacheUtils;
import com.hpplay.sdk.sink.util.cache.UtilCache;

/**
 * Does not extend android.app.Service itself; the framework callbacks arrive as plain method calls
 * through the IService interface that BaseService implements.
 */
public class DaemonServiceEntity extends BaseService {

    /**
     * Module list passed to ModuleLinker.init in onCreate, used only when BuildConfig.FEATURE_WR
     * is 1.
     */
    private static final String MODULELINKER_MODULE_WR = "com.hpplay.sdk.sink.common.cpt";
    private static final String TAG = "DaemonServiceEntity";
    /**
     * Stays null until setBPImpl is called; onStartCommand logs and skips the action while it is
     * null.
     */
    private IBPI mImpl;
    private Context mContext;
    /**
     * Set on the first onBind and not cleared by onUnbind, so once bound, later start commands
     * never send the action to mImpl.
     */
    private boolean mOnBind = false;

    @Override
    public IBinder onBind(Intent intent) {
        SinkLog.i(TAG, "onBind");
        mOnBind = true;
        // No binder is handed out; binding only flips mOnBind.
        return null;
    }

    @Override
    public void onCreate() {
        SinkLog.i(TAG, "onCreate");
        // init must come first because the ModuleLinker call below reads mContext, which init
        // fills in.
        init();
        if (BuildConfig.FEATURE_WR == 1) {
            //初始化，注册组件
            try {
                com.hpplay.sdk.sink.util.SinkLog.i(TAG, "ModuleLinker init:" + MODULELINKER_MODULE_WR);
                // Any exception from component registration is caught and logged, so onCreate
                // still completes without the WR module.
                ModuleLinker.getInstance().init(mContext.getApplicationContext(), new String[]{MODULELINKER_MODULE_WR});
            } catch (Exception e) {
                com.hpplay.sdk.sink.util.SinkLog.i(TAG, "ModuleLinker init " + e);
            }
        }

    }

    private void init() {
        // getService returns whatever was passed to setService; if that was never called, context
        // is null and initParams throws on context.getApplicationContext().
        mContext = getService();
        initParams(mContext);
    }

    @Override
    public void setBPImpl(IBPI IBPI) {
        SinkLog.i(TAG, "setBPImpl mContext: " + mContext);
        this.mImpl = IBPI;
        // A missing Session instance is taken as the sign that initialisation has not happened
        // yet, so the context and resources are set up before the impl is used.
        if (Session.getInstance() == null) {
            init();
        }

    }

    @Override
    public void onDestroy() {
        SinkLog.i(TAG, "onDestroy");
        releaseParams();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SinkLog.i(TAG, "onStartCommand flags: " + flags + " startId: " + startId + " mOnBind: " + mOnBind);
        if (Session.getInstance() == null) {
            init();
        }
        if (mImpl == null) {
            SinkLog.i(TAG, "onStartCommand invalid mImpl");
        } else {
            // Only an unbound start triggers action 4098; for example, a start after onBind has
            // already run does nothing beyond the log.
            if (!mOnBind) {
                mImpl.performAction(4098, new Object[]{});
            }
        }
        // Restart behaviour after the process is killed follows Feature.isSticky rather than
        // BaseService's fixed START_STICKY.
        return Feature.isSticky() ? Service.START_STICKY : Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        SinkLog.i(TAG, "onUnbind");
        // Under Service.onUnbind semantics, false means no onRebind call is requested.
        return false;
    }

    private void initParams(Context context) {
        // The return value is discarded; the log on the next line reads the static
        // Utils.SCREEN_WIDTH and SCREEN_HEIGHT fields.
        Utils.getScreenWidth(context);
        SinkLog.i(TAG, "initParams channel: " + BuildConfig.sChannel + " w/h: " + Utils.SCREEN_WIDTH + "/" + Utils.SCREEN_HEIGHT);
        // Both states are forced back to 0 before Resource.init, so an init that follows an
        // earlier run starts from the same state as the first one.
        Resource.sInitState = 0;
        Resource.sLoadState = 0;
        Resource.init(context.getApplicationContext());
        // Both Resource and ServerTaskManager receive the application context, not the service
        // context.
        ServerTaskManager.init(context.getApplicationContext());
        MacAddressTask.start();
    }

    /**
     * Each call resets or releases one static singleton, so the next onCreate in the same process
     * builds fresh instances instead of reusing those from the destroyed service.
     */
    private void releaseParams() {
        SinkLog.i(TAG, "releaseParams");
        PublicCastClient.getInstance().disconnect();
        MacAddressTask.stop();
        VideoCacheUtils.resetInstance();
        UtilCache.release();
        AuthSdkManager.reset();
        PluginDownLoader.releaseInstance();
        FeatureConfigCache.reset();
        SonicController.reset();
        P2PController.reset();
        BleController.reset();
        ServiceUpdater.release();
        ServiceState.release();
        ReverseManager.reset();
        com.hpplay.sdk.sink.core.CoreState.release();
        ProtocolManager.release();
        PlaySpeedManager.release();
        PinCodeCreator.reset();
        PassMessageParser.reset();
        CloudMirrorEntrance.releaseInstance();
        PopWindowLoader.clearInstance();
        PlayerActiveControl.releaseInstance();
        CastMiddleware.release();
        MultipleLoader.clearInstance();
        com.hpplay.sdk.sink.middleware.multiple.MultipleController.release();
        StatusDispatcher.reset();
        OutsideReverseControl.releaseInstance();
        OutsideActiveControl.releaseInstance();
        FrameDispatcher.releaseInstance();

        com.hpplay.sdk.sink.custom.skyworth.SkyworthDialogManager.release();
        ControlManager.resetInstance();
        CloudSwitch.resetInstance();
        IjkDownloader.resetInstance();
        UsbRightsManager.releaseInstance();
        AudioPlayerWrapper.releaseInstance();
        MultipleDispatcher.release();
        AudioSecretManager.release();
        VideoPostADRequester.resetInstance();
        com.hpplay.sdk.sink.business.ads.cloud.AdCloudManager.release();
        com.hpplay.sdk.sink.business.ads.bridge.VideoPostADProcessor.resetInstance();
        com.hpplay.sdk.sink.business.ads.bridge.ADProcessor.resetInstance();
        UISession.releaseInstance();
        PopBusinessManager.release();
        MirrorFixer.clearInstance();
        EpControlManager.releaseInstance();
        MirrorRejectStrategy.resetInstance();
        PlayerConfig.releaseInstance();
        LoopModeController.resetInstance();
        // The shared async executor is shut down last, after every component above has been reset.
        AsyncManager.getInstance().shutdownNow();
    }

}
