package com.hpplay.sdk.sink.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.api.PublishParameter;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.bean.cloud.FunctionListBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastMirrorBean;
import com.hpplay.sdk.sink.bpi.IBPI;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.dmp.DMPBridge;
import com.hpplay.sdk.sink.business.multiple.MultipleDispatcher;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.business.rights.HotelDirectionRightsManager;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.cloud.AuthSDK;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.SinkErrorLog;
import com.hpplay.sdk.sink.custom.ConferenceManager;
import com.hpplay.sdk.sink.dmp.DeviceBean;
import com.hpplay.sdk.sink.dmp.FolderBean;
import com.hpplay.sdk.sink.license.LicenseManager;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleActiveControl;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleLoader;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleReverseControl;
import com.hpplay.sdk.sink.middleware.popwindow.OutsidePopController;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.mirror.ding.DingEntrance;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.pincode.PinCodeCreator;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.ConfigCache;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.PerformanceMonitor;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.VideoCacheUtils;
import java.util.ArrayList;

public class LelinkCastImpl implements IBPI {
    public static final int PLAY_TYPE_DMR = 100;
    public static final int PLAY_TYPE_DMP = 101;
    private final static String TAG = "LelinkCastImpl";
    private Session mSession;
    private Dispatcher mDispatcher;
    private ConfigControl mConfig;
    ServerTaskManager mServerTaskManager;
    private DMPBridge mDMPBridge;
    Context mContext;
    Bridge mBridge;

    private Object performPrivateAction(int action, Object... values) {
        SinkLog.i(TAG, "performAction 2 action: " + Utils.action(action));
        // A disabled feature is rejected before dispatch, so every action code below can be
        // switched off by config. With no config loaded, every action passes through.
        if (mConfig != null && !mConfig.isFeatureEnabled(action)) {
            SinkLog.w(TAG, "performAction 2 " + Utils.hexToTen(action) + " invalid feature");
            return -1;
        }
        // Action codes are hex values, so 0x6010 follows 0x6009. There is no case for 0x6002,
        // 0x6004 or 0x6015, and those codes fall to the default of -1.
        switch (action) {
            case 0x6001:
                return snapShot();
            case 0x6003:
                return refreshPinCode(values);
            case 0x6005:
                return sendPassData(action, values);
            case 0x6006:
                return reportConferenceUpdateState(values);
            case 0x6007:
                return pauseMirror(values);
            case 0x6008:
                return refreshDirectionQR();
            case 0x6009:
                return deleteDirectionIp(values);
            case 0x6010:
                return cleanDirectionIplist();
            case 0x6011:
                return refreshConferencePinCode(values);
            case 0x6012:
                return closeConferenceRemoteDeivce(values);
            case 0x6013:
                return changePlayerDirection(values);
            case 0x6014:
                return addDirectionIp(values);
            case 0x6016:
                return enterDingModel();
            case 0x6017:
                return quitDingModel();
            case 0x6018:
                return setSurfaceViewScale(values);
            case 0x6019:
                return deleteDevice(values);
            case 0x6020:
                return updateDevice(values);
            case 0x6021:
                return addDevice(values);
            case 0x6022:
                return startCastAfterWait(values);
            case 0x6023:
                return stopCastAfterWait(values);
            case 0x6024:
                return isUsingPlayer();
            case 0x6025:
                return startCastAfterReady(values);
            case 0x6026:
                return stopCastAfterReady(values);
            default:
                SinkLog.i(TAG, "performAction 2 invalid action");
                return -1;
        }
    }

    private int requestHotelRight(Object... values) {
        SinkLog.i(TAG, "requestHotelRight");
        HotelDirectionRightsManager.getInstance().requestHotelUserRights(null);
        return 0;
    }

    private int enterDingModel() {
        if (!Feature.isSupportMirror()) {
            SinkLog.i(TAG, "enterDingModel ignore,device not support mirror");
            return -1;
        }
        SinkLog.i(TAG, "enterDingModel");
        // The config cache is reloaded first, so the availability check uses current cloud
        // settings.
        ConfigCache.load();
        FunctionListBean.FunctionDataEntity.FuncInfo dingMirror = ConfigCache.getDingMirrorInfo();
        if (dingMirror != null) {
            // An isavailable value of 0 blocks ding mode. The cloud-supplied text is shown if
            // present, otherwise a local resource string. A null entry allows entry.
            if (dingMirror.isavailable == 0) {
                String text = dingMirror.context;
                if (TextUtils.isEmpty(text)) {
                    text = Resource.getString("KEY_tip_ding_mirror_function");
                }
                SinkLog.i(TAG, "enterDingModel text:" + text);
                try {
                    LeboToast.show(mContext, text, LeboToast.LENGTH_LONG);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                return -1;
            }
        }
        DingEntrance.getInstance().enterDingModel(mContext);
        return 0;
    }

    private int quitDingModel() {
        if (!Feature.isSupportMirror()) {
            SinkLog.i(TAG, "quitDingModel ignore,device not support mirror");
            return -1;
        }
        SinkLog.i(TAG, "quitDingModel action");
        return DingEntrance.getInstance().quitDingModel();
    }

    private int addDevice(Object[] values) {
        if (values == null || values.length < 1) {
            SinkLog.i(TAG, "addDevice need more params");
            return -1;
        }
        PreemptInfo bean = getObjValue(values[0], PreemptInfo.class);
        SinkLog.i(TAG, "addDevice bean:" + bean);
        if (bean == null) {
            SinkLog.i(TAG, "addDevice invalid param");
            return -1;
        }
        PreemptProcessor.getInstance(mContext).addDevice(bean);
        return 0;
    }

    /**
     * Always returns -1, even when the cast is handed on, so callers cannot read success from the
     * result. A missing or wrong-typed first value is ignored silently.
     */
    private Object startCastAfterWait(Object[] values) {
        SinkLog.i(TAG, "startCastAfterWait");
        if (null != values && values.length > 0) {
            OutParameters outParameters = getObjValue(values[0], OutParameters.class);
            if (outParameters != null) {
                mDispatcher.startCastAfterCheckRedirect(outParameters);
            }
        }
        return -1;
    }

    /**
     * Always returns -1, as in startCastAfterWait.
     */
    private Object stopCastAfterWait(Object[] values) {
        SinkLog.i(TAG, "startCastAfterWait");
        if (null != values && values.length > 0) {
            OutParameters outParameters = getObjValue(values[0], OutParameters.class);
            if (outParameters != null) {
                mDispatcher.stopCastAfterWait(outParameters);
            }
        }
        return -1;
    }

    /**
     * Maps the boolean to 1 or 0, because callers receive an Object code rather than a boolean.
     */
    private Object isUsingPlayer() {
        boolean usingPlayer = PreemptProcessor.getInstance(mContext).isUsingPlayer();
        return usingPlayer ? 1 : 0;
    }

    /**
     * Always returns -1. The bean is passed on only when the first value converts to
     * NetCastMirrorBean.
     */
    private Object startCastAfterReady(Object[] values) {
        SinkLog.i(TAG, "startCastAfterReady");
        if (null != values && values.length > 0) {
            NetCastMirrorBean netCastMirrorBean = getObjValue(values[0], NetCastMirrorBean.class);
            if (netCastMirrorBean != null) {
                PublicCastClient.getInstance().startCastAfterReady(netCastMirrorBean);
            }
        }
        return -1;
    }

    private Object stopCastAfterReady(Object[] values) {
        SinkLog.i(TAG, "stopCastAfterReady");
        if (null != values && values.length > 0) {
            NetCastMirrorBean netCastMirrorBean = getObjValue(values[0], NetCastMirrorBean.class);
            if (netCastMirrorBean != null) {
                PublicCastClient.getInstance().stopCastAfterReady(netCastMirrorBean);
            }
        }
        return -1;
    }

    /**
     * Needs two values, a PreemptInfo and an Integer list type. Fewer values, or values that fail
     * to convert, give -1.
     */
    private int updateDevice(Object[] values) {
        SinkLog.i(TAG, "updateDevice");
        if (values == null || values.length < 2) {
            SinkLog.i(TAG, "updateDevice need more params");
            return -1;
        }
        PreemptInfo bean = getObjValue(values[0], PreemptInfo.class);
        Integer listType = getObjValue(values[1], Integer.class);
        SinkLog.i(TAG, "updateDevice bean:" + bean);
        SinkLog.i(TAG, "updateDevice listType:" + listType);
        if (bean == null || listType == null) {
            SinkLog.i(TAG, "updateDevice invalid param");
            return -1;
        }
        PreemptProcessor.getInstance(mContext).updateDevice(bean, listType);
        return 0;
    }

    private int deleteDevice(Object[] values) {
        SinkLog.i(TAG, "deleteDevice");
        if (values == null || values.length < 1) {
            SinkLog.i(TAG, "deleteDevice need more params");
            return -1;
        }
        PreemptInfo bean = getObjValue(values[0], PreemptInfo.class);
        SinkLog.i(TAG, "deleteDevice bean:" + bean);
        if (bean == null) {
            SinkLog.i(TAG, "deleteDevice invalid param");
            return -1;
        }
        PreemptProcessor.getInstance(mContext).deleteDevice(bean);
        return 0;
    }

    /**
     * Every invalid input returns an empty list rather than null, so callers can iterate the
     * result without a null check.
     */
    private Object queryDeviceList(Object[] values) {
        SinkLog.i(TAG, "queryDeviceList");
        if (values == null || values.length < 2) {
            SinkLog.i(TAG, "queryDeviceList need more params");
            return new ArrayList<>();
        }
        Integer netType = getObjValue(values[0], Integer.class);
        Integer listType = getObjValue(values[1], Integer.class);
        SinkLog.i(TAG, "queryDeviceList netType:" + netType);
        SinkLog.i(TAG, "queryDeviceList listType:" + listType);
        if (netType == null || listType == null) {
            SinkLog.i(TAG, "queryDeviceList invalid param");
            return new ArrayList<PreemptInfo>();
        }
        return PreemptProcessor.getInstance(mContext).queryDeviceList(netType, listType);
    }


    private int publishService(Object... values) {
        SinkLog.w(TAG, "publishService");
        // The first value must be an all-digit string form of the service type, for example "3",
        // and the second must be a PublishParameter. An empty string passes isDigitsOnly but fails
        // Integer.valueOf.
        if (values.length >= 2 && values[0] != null && TextUtils.isDigitsOnly(values[0].toString()) && values[1] != null && values[1] instanceof PublishParameter) {
            return mBridge.publishService(Integer.valueOf(values[0].toString()), (PublishParameter) values[1]);
        } else {
            SinkLog.w(TAG, "publishService values is Invalid");
            return -1;
        }
    }

    private Object startUploadLog(Object... values) {
        SinkLog.i(TAG, "startUploadLog");
        // This reads values[0] without a length check. The timestamp passed on is in whole
        // seconds.
        if (values[0] != null && values[0] instanceof UploadLogBean) {
            UploadLogBean bean = (UploadLogBean) values[0];
            SinkErrorLog.getInstance().startUploadLog(bean, System.currentTimeMillis() / 1000 + "", true);
        }
        return -1;
    }

    final int startServer() {
        SinkLog.i(TAG, "startServer");
        // conference builds and unlicensed builds need a readable MAC address
        if (Feature.getConferenceType() != 0 ||
                !Feature.isSdkFree() && !LicenseManager.getInstance().isLicensed()) {
            int didType = PreferenceStore.getDidType();
            String mac = MacUtil.getPermissionDid(mContext, didType);
            // A MAC starting 02:00:00:00 or 00:00:00:00 counts as unreadable and aborts startup
            // with error code 204 / -2000. An empty MAC does not match this test, so startup
            // continues with it.
            if (!TextUtils.isEmpty(mac) && (mac.startsWith("02:00:00:00") || mac.startsWith("00:00:00:00"))) {
                SinkLog.w(TAG, "conference SDK startServer failed: can not get mac:" + mac);
                if (mServerTaskManager != null) {
                    mServerTaskManager.onError(0, 204, -2000);
                }
                return -1;
            }
        }
        // The IP address is refreshed and receivers are registered before the async start, so the
        // server task sees current state.
        Session.getInstance().updateIPAddress(mContext);
        registerReceiver();
        PerformanceMonitor.start();
        return startServer_l();
    }

    /**
     * The real start runs off the caller's thread under the fixed task id "staServ1". A return of
     * 0 only means the task was queued.
     */
    private int startServer_l() {
        String taskId = "staServ1";
        StartServerRunnable runnable = new StartServerRunnable(this);
        AsyncManager.getInstance().exeRunnable(taskId, runnable, null);
        return 0;
    }

    /**
     * The server is stopped first, then receivers and SDK state are released. The value returned
     * is the result of the server stop itself.
     */
    private int stopServer() {
        SinkLog.i(TAG, "stopServer");
        int stopServer_l = stopServer_l();
        unRegisterReceiver();
        clearSDK();
        CloudMirrorEntrance cloudMirrorEntrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
        if (cloudMirrorEntrance != null) {
            cloudMirrorEntrance.removeAllServerListener();
        }
        VideoCacheUtils.getInstance().release(mContext);
        SinkLog.disableLogWriter();
        PerformanceMonitor.stop();
        return stopServer_l;
    }

    /**
     * Pending error tasks are cancelled before stopping, so a queued error cannot fire after
     * shutdown. This assumes mServerTaskManager is set.
     */
    private int stopServer_l() {
        SinkLog.i(TAG, "stopServer_l");
        mServerTaskManager.cancelErrorTask();
        return mServerTaskManager.stopServer(false);
    }

    /**
     * Releases singletons and caches held for the session. Multiple-screen and pop-mirror parts
     * are released only when their features are enabled, matching how they were created.
     */
    private void clearSDK() {
        AuthSDK.getInstance().release();
        mSession.sourceMap.clear();
        BuUtils.clearConnectDevice();
        PassParser.getInstance().clearAll();
        PreemptProcessor.getInstance(mContext).release();
        if (PinCodeCreator.getInstance() != null) {
            PinCodeCreator.getInstance().release();
        }
        ConferenceManager.getInstance().destroy();
        if (BuFeature.isMultipleEnable()) {
            OutsideMultipleReverseControl.getInstance().release();
            OutsideMultipleActiveControl.release();
            OutsideMultipleLoader.release();
            MultipleDispatcher.releaseInstance();
        }
        if (Feature.isPopMirrorEnable()) {
            OutsidePopController.release();
        }
        CloudMirrorEntrance cloudMirrorEntrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
        if (cloudMirrorEntrance != null) {
            cloudMirrorEntrance.release();
        }
        DingEntrance.getInstance().release();
    }

    public int changeDeviceName(Object... values) {
        SinkLog.i(TAG, "changeDeviceName");
        if (values.length >= 1 && values[0] != null) {
            String name = values[0].toString();
            PreferenceStore.setDeviceName(name);
            int ret = mBridge.changeDeviceName(name);
            // QR codes are re-announced only after the bridge accepts the name. The name is stored
            // in preferences even when the bridge fails.
            if (ret == 0) {
                CreateUtils.notifyQRReady(mContext);
                CreateUtils.notifyMiniProgramQRReady(mContext);
            }
            return ret;
        }
        SinkLog.w(TAG, "changeDeviceName invalid values");
        return -1;
    }

    /**
     * The mode is applied to the bridge only after setAuthMode succeeds. In mode 1 the second
     * value, if given, is passed as the mode string; otherwise it is null.
     */
    public int changeAuthMode(Object... values) {
        int ret = setAuthMode(values);
        if (ret == 0) {
            int mode = Integer.parseInt(values[0].toString());
            String str = null;
            if (mode == 1 && values.length > 1) {
                str = values[1].toString();
            }
            mBridge.changeAuthMode(mode, str);
        }
        return ret;
    }

    public int startDMP() {
        SinkLog.i(TAG, "startDMP");
        if (mDMPBridge != null) {
            mDMPBridge.start(new DeviceBean(), new FolderBean());
        } else {
            SinkLog.w(TAG, "startDMP mDMPBridge is null");
            return -1;
        }
        return 0;
    }

    public int stopDMP() {
        SinkLog.i(TAG, "stopDMP");
        if (mDMPBridge != null) {
            mDMPBridge.stop();
        } else {
            SinkLog.w(TAG, "stopDMP mDMPBridge is null");
            return -1;
        }
        return 0;
    }

    public int searchDMP() {
        SinkLog.i(TAG, "searchDMP");
        if (mDMPBridge != null) {
            mDMPBridge.search();
        } else {
            SinkLog.w(TAG, "searchDMP mDMPBridge is null");
            return -1;
        }
        return 0;
    }

    public int browseDevice(Object... values) {
        SinkLog.i(TAG, "browseDevice");
        // Unlike startDMP, this does not check mDMPBridge for null.
        if (values.length >= 1 && values[0] != null && values[0] instanceof DeviceBean) {
            DeviceBean deviceBean = (DeviceBean) values[0];
            mDMPBridge.browseDevice(deviceBean);
            return 0;
        } else {
            SinkLog.w(TAG, "browseDevice invalid values");
            return -1;
        }
    }

    public int browseFolder(Object... values) {
        SinkLog.i(TAG, "browseFolder");
        if (values.length >= 2 && values[0] != null && values[1] != null) {
            String name = values[0].toString();
            String id = values[1].toString();
            mDMPBridge.browseFolder(name, id);
            return 0;
        } else {
            SinkLog.w(TAG, "browseFolder invalid values");
            return -1;
        }
    }

    private int lunchUserManager(Object... values) {
        if (values.length < 1) {
            SinkLog.i(TAG, "lunchUserManager need more parameter");
            return -1;
        }
        SinkLog.i(TAG, "lunchUserManager");
        Integer type = getObjValue(values[0], Integer.class);
        if (type == null) {
            SinkLog.i(TAG, "lunchUserManager invalid parameter");
            return -1;
        }
        // Only PLAY_TYPE_DMR (100) and PLAY_TYPE_DMP (101) open the tip screen, with type 3.
        // NEW_TASK is needed because mContext may not be an Activity.
        if (type == PLAY_TYPE_DMR || type == PLAY_TYPE_DMP) {
            Intent intent = new Intent(mContext, TipActivity.class);
            intent.putExtra("type", 3);
            intent.putExtra("netType", type);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentTrigger.startActivity(mContext, intent);
            return 0;
        }
        SinkLog.i(TAG, "lunchUserManager invalid parameter");
        return -1;
    }

    private int setSurfaceViewScale(Object... values) {
        if (values.length < 2) {
            SinkLog.i(TAG, "setSurfaceViewScale need more parameter");
            return -1;
        }
        SinkLog.i(TAG, "setSurfaceViewScale");
        Float scaleWidth = getObjValue(values[0], Float.class);
        Float scaleHeight = getObjValue(values[1], Float.class);
        if (scaleWidth == null || scaleHeight == null) {
            SinkLog.i(TAG, "setSurfaceViewScale invalid parameter");
            return -1;
        }
        // With no player view, the scale is dropped but 0 is still returned.
        AbsPlayerView playerView = UILife.getInstance().getPlayerView();
        if (playerView != null) {
            playerView.setSurfaceViewScale(scaleWidth, scaleHeight);
        }
        return 0;
    }

    private int snapShot() {
        SinkLog.i(TAG, "0x6001");
        return UILife.getInstance().snapShot();
    }

    private int stopPlayer() {
        SinkLog.i(TAG, "0x6002");
        OutParameters parameters = UILife.getInstance().getCurrentPlayerInfo();
        if (null != parameters) {
            // Stop reason 1 and detail -1 are recorded before finish(1), so listeners see why the
            // session ended.
            StatusDispatcher.getInstance().setStopReason(parameters.sessionID, 1);
            StatusDispatcher.getInstance().setStopDetail(parameters.sessionID, -1);
        }
        UILife.getInstance().finish(1);
        return 0;
    }
}
