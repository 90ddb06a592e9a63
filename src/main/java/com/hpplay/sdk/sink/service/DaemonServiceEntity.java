/*
 * Runs the SDK's background service: it sets up shared resources when created and tears down a
 * long list of module singletons when destroyed. Creation goes through init, which reads the
 * context from getService() and runs initParams. setBPImpl and onStartCommand call init again
 * whenever Session has no instance, so the Resource reset and the initInstance calls can run more
 * than once. Three fields link the lifecycle callbacks: mContext, mImpl and mOnBind.
 * onStartCommand uses mImpl and mOnBind to decide whether to call performAction(4098).
 */
package com.hpplay.sdk.sink.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.component.modulelinker.api.ModuleLinker;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.LoopModeControl;
import com.hpplay.sdk.sink.adapter.PlayerConfig;
import com.hpplay.sdk.sink.adapter.UnusualMirrorStrategy;
import com.hpplay.sdk.sink.bpi.IBPI;
import com.hpplay.sdk.sink.business.ExternalPlayerControl;
import com.hpplay.sdk.sink.business.MirrorFixer;
import com.hpplay.sdk.sink.business.PopBusinessEntity;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.ads.bridge.ADProcessor;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessLoadingAD;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessVideoPostAD;
import com.hpplay.sdk.sink.business.ads.cloud.VideoPatchADRequest;
import com.hpplay.sdk.sink.business.ads.cloud.VideoPostADRequest;
import com.hpplay.sdk.sink.business.audio.AudioCaptureFactory;
import com.hpplay.sdk.sink.business.multiple.MultipleDispatcher;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.rights.UsbRightsManager;
import com.hpplay.sdk.sink.business.view.IJKDownLoad;
import com.hpplay.sdk.sink.cloud.AuthSDK;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.core.CoreTimerManager;
import com.hpplay.sdk.sink.custom.skyworth.SkyworthDongleDialogManager;
import com.hpplay.sdk.sink.middleware.FrameDispatcher;
import com.hpplay.sdk.sink.middleware.OutsideActiveControl;
import com.hpplay.sdk.sink.middleware.OutsideReverseControl;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleActiveControl;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleLoader;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleReverseControl;
import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;
import com.hpplay.sdk.sink.middleware.popwindow.OutsidePopController;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.pincode.PinCodeCreator;
import com.hpplay.sdk.sink.player.PlayerSetting;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.reversecontrol.ReverseManager;
import com.hpplay.sdk.sink.service.publish.BlueToothManager;
import com.hpplay.sdk.sink.service.module.ServiceCache;
import com.hpplay.sdk.sink.service.module.ServiceStore;
import com.hpplay.sdk.sink.store.ConfigCache;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.plugin.PluginDownLoader;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuildConfig;
import com.hpplay.sdk.sink.util.MacTask;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.VideoCacheUtils;
import com.hpplay.sdk.sink.util.logcat.LogcatLogCollect;

/**
 * 后台服务类，负责初始化和释放各业务模块
 */
public class DaemonServiceEntity extends BaseService {

    private static final String TAG = "DaemonServiceEntity";
    /**
     * Set by every init call. onCreate reads it for the application context handed to
     * ModuleLinker.
     */
    private Context mContext;
    /**
     * Null until setBPImpl runs. While it is null, onStartCommand only logs.
     */
    private IBPI mImpl;
    /**
     * Set to true only in onBind, and onUnbind does not reset it. After any bind, later start
     * commands skip performAction(4098) for the rest of this object's life.
     */
    private boolean mOnBind = false;

    /**
     * Module name passed to ModuleLinker.init when FEATURE_WR is 1.
     */
    private static final String MODULELINKER_MODULE_WR = "com.hpplay.sdk.sink.common.cpt";
    /**
     * Records that a bind happened so onStartCommand skips performAction(4098); always returns
     * null, so binders get no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        SinkLog.i(TAG, "onBind");
        mOnBind = true;
        return null;
    }

    /**
     * Runs init first, so mContext is already set when the optional ModuleLinker step reads its
     * application context.
     */
    @Override
    public void onCreate() {
        SinkLog.i(TAG, "onCreate");
        init();

        // The ModuleLinker module is set up only when the WR feature flag is 1; a failure here is
        // logged and swallowed so service creation still completes.
        if (BuildConfig.FEATURE_WR == 1) {
            try {
                com.hpplay.sdk.sink.util.SinkLog.i(TAG, "ModuleLinker init:" + MODULELINKER_MODULE_WR);
                ModuleLinker.getInstance().init(mContext.getApplicationContext(), MODULELINKER_MODULE_WR);
            } catch (Exception e) {
                com.hpplay.sdk.sink.util.SinkLog.i(TAG, "ModuleLinker init " + e);
            }
        }
    }

    /**
     * Takes the context from getService() and runs initParams; it is called again later whenever
     * Session has no instance.
     */
    private void init() {
        mContext = getService();
        initParams(mContext);
    }

    /**
     * Stores the implementation and re-runs init if Session has no instance, because this can
     * arrive before onCreate has set things up.
     */
    @Override
    public void setBPImpl(IBPI impl) {
        SinkLog.i(TAG, "setBPImpl mContext: " + mContext);
        mImpl = impl;
        if (Session.getInstance() == null) {
            init();
        }
    }

    /**
     * Releases the module singletons through releaseParams. The fields mContext, mImpl and mOnBind
     * are left as they are.
     */
    @Override
    public void onDestroy() {
        SinkLog.i(TAG, "onDestroy");
        releaseParams();
    }


    /**
     * Repeats init when Session has no instance. It then calls performAction(4098) only if an
     * implementation is set and no bind has happened. Its return value depends on
     * Feature.isSticky().
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SinkLog.i(TAG, "onStartCommand flags: " + flags + " startId: " + startId + " mOnBind: " + mOnBind);
        // Each repeated init runs initParams again, so the Resource fields are reset to -1 and 0
        // and the instances are initialised again.
        if(Session.getInstance() == null) {
            init();
        }
        // A start command that arrives before setBPImpl only logs, and no action is performed.
        if(mImpl == null) {
            SinkLog.i(TAG, "onStartCommand invalid mImpl");
        }else {
            // Example: after bindService, onBind sets mOnBind to true. A later startService
            // reaches this point, the test fails, and no action is sent.
            if(!mOnBind) {
                mImpl.performAction(4098);
            }
        }

        // With START_STICKY, Android may recreate a killed service and call this with a null
        // intent. That is harmless here because the intent is only logged through its flags and
        // id.
        return Feature.isSticky() ? Service.START_STICKY : Service.START_NOT_STICKY;
    }

    /**
     * Returning false tells Android not to call onRebind on later binds. Because mOnBind stays
     * true, the service still behaves as bound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        SinkLog.i(TAG, "onUnbind");
        return false;
    }

    /**
     * 初始化一些参数
     */
    private void initParams(Context context) {
        // Called first so Utils.SCREEN_WIDTH and SCREEN_HEIGHT are filled before they are logged
        // below.
        Utils.getScreenWidth(context);
        SinkLog.i(TAG, "initParams channel: " + BuildConfig.sChannel + " w/h: "
                + Utils.SCREEN_WIDTH + "/" + Utils.SCREEN_HEIGHT);
        // Resource fields are reset before initInstance so the instance starts from domain type -1
        // and internation 0.
        Resource.sDomainType = -1;
        Resource.sInternation = 0;
        // Both managers get the application context rather than the service, so they do not keep a
        // reference tied to this service's lifecycle.
        Resource.initInstance(context.getApplicationContext());
        ServerTaskManager.initInstance(context.getApplicationContext());
        // MacTask is started here and stopped in releaseParams. Each repeated init calls startTask
        // again.
        MacTask.startTask();
    }

    /**
     * 在onDestroy里面释放一些资源
     */
    private void releaseParams() {
        SinkLog.i(TAG, "releaseParams");
        // The public cast client is disconnected first, before any of the singletons below are
        // released.
        PublicCastClient.getInstance().disconnect();
        MacTask.stopTask();
        VideoCacheUtils.releaseInstance();
        LogcatLogCollect.releaseInstance();
        AuthSDK.releaseInstance();
        PluginDownLoader.releaseInstance();
        // Static holders are cleared here using a mix of release, clear and reset calls. Each call
        // follows its own class's method name.
        ConfigCache.clearInstance();
        ServiceStore.releaseInstance();
        ServiceCache.releaseInstance();
        BlueToothManager.releaseInstance();
        ServiceUpdater.release();
        SinkReleaseHelper.releaseInstance();
        ReverseManager.releaseInstance();
        CoreTimerManager.releaseInstance();
        // Clears the bridge context in the middle of the sequence, after the reverse-control and
        // timer managers and before the player setting and the middleware controllers.
        BridgeContext.clearInstance();
        PlayerSetting.releaseInstance();
        PinCodeCreator.resetInstance();
        PassParser.reset();
        CloudMirrorEntrance.releaseInstance();
        OutsidePopController.releaseInstance();
        PlayerActiveControl.releaseInstance();
        OutsideMultipleReverseControl.releaseInstance();
        OutsideMultipleLoader.releaseInstance();
        OutsideMultipleActiveControl.releaseInstance();
        StatusDispatcher.releaseInstance();
        OutsideReverseControl.releaseInstance();
        OutsideActiveControl.releaseInstance();
        FrameDispatcher.releaseInstance();
        SkyworthDongleDialogManager.resetInstance();
        ControlManager.resetInstance();
        Switch.releaseInstance();
        IJKDownLoad.releaseInstance();
        UsbRightsManager.releaseInstance();
        AudioPlayerWrapper.releaseInstance();
        MultipleDispatcher.releaseInstance();
        AudioCaptureFactory.releaseInstance();
        VideoPostADRequest.releaseInstance();
        VideoPatchADRequest.releaseInstance();
        ProcessVideoPostAD.releaseInstance();
        ProcessLoadingAD.releaseInstance();
        ADProcessor.releaseInstance();
        UILife.releaseInstance();
        PopBusinessEntity.releaseInstance();
        MirrorFixer.releaseInstance();
        ExternalPlayerControl.releaseInstance();
        UnusualMirrorStrategy.resetInstance();
        PlayerConfig.releaseInstance();
        LoopModeControl.resetInstance();
        // The shared AsyncManager is shut down last, after every module above has had its release
        // call.
        AsyncManager.getInstance().shutdownNow();
    }
}
