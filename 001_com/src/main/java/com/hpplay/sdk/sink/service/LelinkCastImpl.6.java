package com.hpplay.sdk.sink.service;

import android.content.Context;
import android.os.Looper;
import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.api.FunctionInfo;
import com.hpplay.sdk.sink.api.IMiniProgramQRListener;
import com.hpplay.sdk.sink.bean.cloud.FunctionListBean;
import com.hpplay.sdk.sink.bpi.IBPI;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.PhotoImageView;
import com.hpplay.sdk.sink.business.player.PhotoView;
import com.hpplay.sdk.sink.business.player.rotate.RotatePlayerView;
import com.hpplay.sdk.sink.business.rights.HotelDirectionRightsManager;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.custom.ConferenceManager;
import com.hpplay.sdk.sink.custom.rotate.tcl.AbstractRotateAnimation;
import com.hpplay.sdk.sink.feature.ILockSwitchCallback;
import com.hpplay.sdk.sink.feature.IPublishServiceInfoCallback;
import com.hpplay.sdk.sink.feature.IRotateControl;
import com.hpplay.sdk.sink.feature.ISurfaceViewActiveControl;
import com.hpplay.sdk.sink.feature.RotationInfo;
import com.hpplay.sdk.sink.middleware.OutsideADProcessor;
import com.hpplay.sdk.sink.middleware.OutsideActiveControl;
import com.hpplay.sdk.sink.middleware.OutsideReverseControl;
import com.hpplay.sdk.sink.middleware.OutsideRotateControl;
import com.hpplay.sdk.sink.middleware.OutsideSurfaceControl;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleActiveControl;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleLoader;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleReverseControl;
import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;
import com.hpplay.sdk.sink.middleware.popwindow.OutsidePopController;
import com.hpplay.sdk.sink.mirror.ding.DingEntrance;
import com.hpplay.sdk.sink.multiple.IMultipleReverseControl;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.redirect.RedirectManager;
import com.hpplay.sdk.sink.rights.EnterpriseAuthManager;
import com.hpplay.sdk.sink.store.ConfigCache;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.plugin.PluginDownLoader;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Utils;

/**
 * Implements IBPI: options are read through getOption, actions are started through performAction,
 * and both are picked by integer code. Results mix types, and -1 means "not available or rejected"
 * as well as being a plain integer.
 */
public class LelinkCastImpl implements IBPI {
    private static final int HANDLER_MAC_CALLBACK = 0x1;
    private static final String TAG = "LelinkCastImpl";
    Context mContext;
    Bridge mBridge;
    private Session mSession;
    private ConfigControl mConfig;
    private OutsideADProcessor mOutsideADProcessor;
    private ISurfaceViewActiveControl mOutsideSurfaceControl;
    private boolean isSoCheckSuccess = true;//引擎so校验是否成功
    boolean hasValidMac = true;//mac是否合法

    private IRotateControl mRotateControl = null;
    /**
     * Bound to the main looper, so the delayed MAC retry and the tip runnable always run on the UI
     * thread.
     */
    LBHandler mHandler = new LBHandler(Looper.getMainLooper(), TAG, new CastHandlerCallback(this));
    int mMacCheckCount;

    /**
     * Reads values[0] before any check, so an empty array throws instead of returning -1. A null
     * argument clears the callback and still returns 0.
     */
    private int setServiceInfoCallback(Object... values) {
        SinkLog.i(TAG, "setServiceInfoCallback callback: " + values[0]);
        Object value = values[0];
        if (value == null) {
            mSession.mIPublishServiceInfoCallback = null;
            return 0;
        }
        if (value instanceof IPublishServiceInfoCallback) {
            mSession.mIPublishServiceInfoCallback = (IPublishServiceInfoCallback) value;
            return 0;
        }
        SinkLog.w(TAG, "setServiceInfoCallback values is Invalid");
        return -1;
    }

    /**
     * Only 0 and 1 are stored. Any other number, or a value that is not an Integer, returns -1 and
     * leaves the stored setting as it was.
     */
    private int setLelinkFP2(Object... values) {
        SinkLog.i(TAG, "setLelinkFP2:" + values[0]);
        Integer value = getObjValue(values[0], Integer.class);
        if (value == null) {
            return -1;
        }
        if (value != 0 && value != 1) {
            return -1;
        }
        PreferenceStore.setLelinkFp2(value);
        return 0;
    }

    /**
     * The QR listener is notified only when a listener is set, not when it is cleared with null.
     */
    private int setMiniProgramQRListener(Object... values) {
        SinkLog.i(TAG, "setMiniProgramQRListener, miniProgrameQRListener: " + values[0]);
        Object value = values[0];
        if (value == null) {
            mSession.mMiniProgramQRListener = null;
            return 0;
        }
        if (value instanceof IMiniProgramQRListener) {
            mSession.mMiniProgramQRListener = (IMiniProgramQRListener) value;
            CreateUtils.notifyMiniProgramQRReady(mContext);
            return 0;
        }
        SinkLog.w(TAG, "setMiniProgramQRListener, values is Invalid");
        return -1;
    }

    /**
     * The instanceof check already makes the cast succeed, so the inner null test never fails for
     * a non-null value. A wrong type falls through to -1 without a warning log.
     */
    private int setILockSwitchCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_79 values[0]: " + values[0]);
        Object value = values[0];
        if (value == null) {
            mSession.mLockSwitchCallback = null;
            return 0;
        }
        if (value instanceof ILockSwitchCallback) {
            ILockSwitchCallback callback = getObjValue(value, ILockSwitchCallback.class);
            if (callback != null) {
                mSession.mLockSwitchCallback = callback;
                return 0;
            }
        }
        return -1;
    }

    /**
     * Any Integer other than 1, including 0 and negative numbers, turns the scale view off.
     */
    private int setHisenScaleViewEnable(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_90 value: " + values[0]);
        Integer value = getObjValue(values[0], Integer.class);
        if (value != null) {
            PreferenceStore.setScaleViewEnable(value == 1);
            return 0;
        }
        return -1;
    }

    private int setMirrorSourceDeviceInfoShow(Object... values) {
        Object value = values[0];
        SinkLog.i(TAG, "setMirrorSourceDeviceInfoShow logoHide: " + value);
        // The null test is redundant, because instanceof is already false for null.
        if (value != null && value instanceof Integer) {
            PreferenceStore.setMirrorSourceDeviceInfoShow((Integer) value);
            return 0;
        }
        SinkLog.w(TAG, "setMirrorSourceDeviceInfoShow values is Invalid");
        return -1;
    }

    private int setLelinkFpAssistant(Object... values) {
        Object value = values[0];
        SinkLog.i(TAG, "setLelinkFpAssistant status: " + value);
        if (value != null && value instanceof Integer) {
            PreferenceStore.setLelinkFpAssistant((Integer) value);
            return 0;
        }
        SinkLog.w(TAG, "setLelinkFpAssistant values is Invalid");
        return -1;
    }

    /**
     * The value is stored before initPrintMode runs, so the print mode is rebuilt from the new
     * setting.
     */
    private int setLogCollect(Object... values) {
        SinkLog.i(TAG, "setLogCollect " + values[0]);
        Integer value = getObjValue(values[0], Integer.class);
        if (value != null && (value == 0 || value == 1)) {
            Preference.getInstance().putInt("log_collect", value);
            initPrintMode();
            return 0;
        }
        return -1;
    }

    private int setMultipleReverseControl(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_63 value:" + values[0]);
        Object value = values[0];
        if (value == null) {
            OutsideMultipleReverseControl.getInstance().setReverseControl(null);
            return 0;
        }
        if (value instanceof IMultipleReverseControl) {
            OutsideMultipleReverseControl.getInstance().setReverseControl((IMultipleReverseControl) value);
            return 0;
        }
        return -1;
    }

    /**
     * After the instanceof check the value cannot be null, so the fallback to 0 never applies.
     */
    private int setMultipleType(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_64 value:" + values[0]);
        if (values[0] instanceof Integer) {
            Integer value = getObjValue(values[0], Integer.class);
            PreferenceStore.setMultipleType(value == null ? 0 : value);
            return 0;
        }
        return -1;
    }

    private int setAudiofocus(Object... values) {
        // Unlike the setters above, this guard returns -1 for a null or empty array instead of
        // throwing.
        if (values != null && values.length >= 1) {
            Integer value = getObjValue(values[0], Integer.class);
            SinkLog.i(TAG, "OPTION_SET_AUDIONFOCUS value:" + value);
            if (value != null) {
                Preference.getInstance().putInt("key_audiofocus_setting", value);
                return 0;
            }
            SinkLog.i(TAG, "OPTION_SET_AUDIONFOCUS invalid params");
            return -1;
        }
        SinkLog.i(TAG, "OPTION_SET_AUDIONFOCUS needs more params");
        return -1;
    }

    private int setLoadingViewState(Object... values) {
        if (values != null && values.length >= 1) {
            Integer value = getObjValue(values[0], Integer.class);
            SinkLog.i(TAG, "OPTION_SET_LOADING_VIEW_STATE value:" + value);
            if (value != null) {
                Preference.getInstance().putInt("key_loadingview_state", value);
                return 0;
            }
            SinkLog.i(TAG, "OPTION_SET_LOADING_VIEW_STATE invalid params");
            return -1;
        }
        SinkLog.i(TAG, "OPTION_SET_LOADING_VIEW_STATE needs more params");
        return -1;
    }

    private int setMoveEventStep(Object... values) {
        if (values != null && values.length >= 1) {
            Integer value = getObjValue(values[0], Integer.class);
            SinkLog.i(TAG, "OPTION_SET_MOVE_EVENT_STEP value:" + value);
            // The step must be positive. Zero and negative values are rejected, so the stored step
            // is always at least 1.
            if (value != null && value > 0) {
                Preference.getInstance().putInt("key_move_event_step", value);
                return 0;
            }
            SinkLog.i(TAG, "OPTION_SET_MOVE_EVENT_STEP invalid params");
            return -1;
        }
        SinkLog.i(TAG, "OPTION_SET_MOVE_EVENT_STEP needs more params");
        return -1;
    }

    private int setMirrorLagState(Object... values) {
        if (values != null && values.length >= 1) {
            Integer value = getObjValue(values[0], Integer.class);
            SinkLog.i(TAG, "OPTION_SHOW_MIRROR_LAG_VIEW value:" + value);
            if (value != null) {
                Preference.getInstance().putInt("key_mirror_lag_state", value);
                return 0;
            }
            SinkLog.i(TAG, "OPTION_SHOW_MIRROR_LAG_VIEW invalid params");
            return -1;
        }
        SinkLog.i(TAG, "OPTION_SHOW_MIRROR_LAG_VIEW needs more params");
        return -1;
    }

    /**
     * Class.cast returns null for a null input and throws ClassCastException for a wrong type.
     * Here both cases end as null, so callers cannot tell "no value" from "wrong type".
     */
    private <T> T getObjValue(Object value, Class<T> clazz) {
        try {
            return clazz.cast(value);
        } catch (Exception e) {
            SinkLog.w(TAG, "getObjValue failed " + e);
            return null;
        }
    }

    @Override
    public Object getOption(int what, Object... values) {
        SinkLog.i(TAG, "getOption option: " + Utils.option(what));
        switch (what) {
            // Returns -1 while the lelink player is usable. If option 393253 has already made an
            // AD processor, that processor is attached before the control is returned.
            case 65558:
                if (Switch.getInstance().isLelinkPlayerUseable()) {
                    return -1;
                }
                if (mOutsideADProcessor != null && OutsideActiveControl.getInstance() != null) {
                    OutsideActiveControl.getInstance().setOutsideADProcessor(mOutsideADProcessor);
                }
                return OutsideActiveControl.getInstance();
            case 65559:
                return CreateUtils.createServerInfo(mContext);
            case 65568: {
                return PreferenceStore.getKeyRtcProtocol();
            }
            case 65569:
                return getWrSwitch();
            case 65571: {
                // These defaults stand when fewer than two arguments are given. A failed cast
                // keeps the values read before it and the defaults for the rest.
                String appId = null;
                String uid = null;
                boolean screenImgAnimation = false;
                if (values != null && values.length > 1) {
                    try {
                        uid = (String) values[0];
                        appId = (String) values[1];
                        screenImgAnimation = (boolean) values[2];
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
                // The boolean result is mapped to 1 or 0.
                return PluginDownLoader.getInstance().supportMirrorDeskByOutsideSo("desk_so", uid, appId, screenImgAnimation) ? 1 : 0;
            }
            case 65666:
                return Session.getInstance().getUid();
            case 65672:
                return Session.getInstance().mAppRightsUpdateListener;
            case 65680:
                return getPlayEndSwitch();
            case 65681:
                return BuFeature.getCloudMirrorAbility();
            case 65682:
                return getRecommendMediaData();
            case 65683:
                return getVodType();
            case 65684:
                return isSourceSupportMirror2WR(values);
            case 65688:
                return Preference.getInstance().getInt("key_hotel_mac_type", 0);
            case 65796:
                return HotelDirectionRightsManager.getInstance().getMac();
        }
        // Codes not handled here go to the private table, which applies the feature gate.
        return getPrivateOption(what, values);
    }

    /**
     * 私有协议 获取option 的入口
     */
    private Object getPrivateOption(int what, Object[] values) {
        // Any code switched off in the config returns -1 before the switch runs. When there is no
        // config, every code is let through.
        if (mConfig != null && !mConfig.isFeatureEnabled(what)) {
            SinkLog.w(TAG, "getOption 2 invalid feature");
            return -1;
        }
        switch (what) {
            case 393253: {
                if (Switch.getInstance().isLelinkPlayerUseable()) {
                    return -1;
                }
                // Each call makes a new processor and gives it to both outside controls. This
                // replaces any earlier one, so holders of an older instance fall out of step.
                mOutsideADProcessor = new OutsideADProcessor();
                if (OutsideActiveControl.getInstance() != null) {
                    OutsideActiveControl.getInstance().setOutsideADProcessor(mOutsideADProcessor);
                }
                if (OutsideReverseControl.getInstance() != null) {
                    OutsideReverseControl.getInstance().setOutsideADProcessor(mOutsideADProcessor);
                }
                return mOutsideADProcessor;
            }
            case 393256: {
                return mSession.mToken;
            }
            case 393266: {
                SinkLog.i(TAG, "LEBO_OPTION_32 ");
                // Checks the singleton config as well as mConfig, so this feature is gated even
                // when mConfig is null.
                if (!ConfigControl.getInstance().isFeatureEnabled(393266)) {
                    return -1;
                }
                return PlayerActiveControl.getInstance();
            }
            case 393287:
                // Without a custom setting, -1 is returned and the bridge is not asked.
                if (mSession.getCustomSetting() == null) {
                    return -1;
                }
                return mBridge.getBroadcastIpList();
            case 393296: {
                // Made lazily and then reused, so every caller gets the same surface control.
                if (mOutsideSurfaceControl == null) {
                    mOutsideSurfaceControl = new OutsideSurfaceControl();
                }
                return mOutsideSurfaceControl;
            }
            case 393313: {
                return OutsideMultipleLoader.getInstance();
            }
            case 393314: {
                return OutsideMultipleActiveControl.getInstance();
            }
            case 393319: {
                // The toast type is set only when the control is first made, not on later calls.
                if (mRotateControl == null) {
                    mRotateControl = new OutsideRotateControl();
                    LeboToast.setToastType(2);
                }
                return mRotateControl;
            }
            case 393328: {
                return getRotationInfo();
            }
            case 393334: {
                ConferenceManager conferenceManager = ConferenceManager.getInstance();
                if (conferenceManager != null) {
                    return conferenceManager.hasRemoteDevice();
                }
                // With no conference manager, this falls through to the shared -1 result.
                break;
            }
            case 393347:
                return EnterpriseAuthManager.getInstance().getNewCompanyAccount();
            case 393350:
                return DingEntrance.getInstance().getCastCode();
            case 393352: {
                return getFunctionInfo(values);
            }
            case 393361:
                return OutsidePopController.getInstance();
            case 393472: {
                return queryDeviceList(values);
            }
            case 393481:
                return RedirectManager.getInstance().resultControl;
        }
        SinkLog.i(TAG, "getOption invalid option");
        return -1;
    }

    /**
     * Returns null only when values[0] is not an Integer. Any other code, such as 3, returns an
     * empty FunctionInfo rather than null.
     */
    private FunctionInfo getFunctionInfo(Object... values) {
        SinkLog.i(TAG, "getFunctionInfo value:" + values[0]);
        if (!(values[0] instanceof Integer)) {
            SinkLog.w(TAG, "getFunctionInfo is Invalid");
            return null;
        }
        // values[0] is already known to be an Integer, so parsing its text gives back the same
        // number.
        int value = Integer.parseInt(values[0].toString());
        FunctionInfo functionInfo = new FunctionInfo();
        FunctionListBean.FunctionDataEntity.FuncInfo func = null;
        switch (value) {
            // Code 1 reads the USB mirror entry and code 2 reads the Ding mirror entry.
            case 1:
                func = ConfigCache.getUsbMirrorInfo();
                break;
            case 2:
                func = ConfigCache.getDingMirrorInfo();
                break;
        }
        // Only these four fields are copied from the cached entry.
        if (func != null) {
            functionInfo.functionId = func.functionId;
            functionInfo.functionName = func.functionName;
            functionInfo.isavailable = func.isavailable;
            functionInfo.notice = func.context;
            return functionInfo;
        } else {
            return functionInfo;
        }
    }

    /**
     * The rotating player view is checked first, so its rotation wins over the photo view's. Null
     * means neither view has an animation.
     */
    private RotationInfo getRotationInfo() {
        SinkLog.i(TAG, "getRotationInfo");
        AbsPlayerView playerView = UILife.getInstance().getPlayerView();
        if (playerView instanceof RotatePlayerView) {
            AbstractRotateAnimation tclAnimation = ((RotatePlayerView) playerView).getTCLAnimation();
            if (tclAnimation != null) {
                return tclAnimation.getRotationInfo();
            }
        }
        PhotoView photoView = UILife.getInstance().getPhotoView();
        if (photoView instanceof PhotoImageView) {
            AbstractRotateAnimation tclAnimation = ((PhotoImageView) photoView).getTCLAnimation();
            if (tclAnimation != null) {
                return tclAnimation.getRotationInfo();
            }
        }
        SinkLog.w(TAG, "getRotationInfo values is Invalid");
        return null;
    }

    @Override
    public Object performAction(int action, Object... values) {
        SinkLog.i(TAG, "performAction action: " + Utils.action(action));
        // A failed so check blocks every action, not only starting the server. Each call reports
        // error 40000 and still returns 0.
        if (!isSoCheckSuccess) {
            SinkLog.e(TAG, "no crash,ACTION_STARTSERVER ignore, so check failed");
            ServerTaskManager.getInstance().onError(0, 40000, -1);
            return 0;
        }
        // Checked after the so test, so the so failure is reported even when there is no bridge.
        if (mBridge == null) {
            SinkLog.w(TAG, "performAction return  mBridge is null");
            return -1;
        }
        switch (action) {
            case 4097:
                return publishService(values);
            case 4098:
                //mac 不合法时延时重试启动
                if (!hasValidMac) {
                    SinkLog.w(TAG, "no crash,ACTION_STARTSERVER wait mac");
                    // The retry count is reset and any queued retry is removed first, so repeated
                    // start calls keep only one 1000 ms retry pending.
                    mMacCheckCount = 0;
                    mHandler.removeMessages(HANDLER_MAC_CALLBACK);
                    mHandler.sendEmptyMessageDelayed(HANDLER_MAC_CALLBACK, 1000);
                    // Returns 0 as if started, even though the real start is deferred until the
                    // MAC retry runs.
                    return 0;
                }
                return startServer();
            case 24578:
                return stopPlayer();
            case 4099:
            case 8210:
                if (mHandler != null) {
                    // Drops any queued MAC retry message so it does not run after the stop
                    // request.
                    mHandler.removeMessages(HANDLER_MAC_CALLBACK);
                }
                return stopServer();
            case 4100:
                return changeDeviceName(values);
            case 4101:
                return changeAuthMode(values);
            case 24580:
            case 8211:
                return sendPassData(action, values);
            case 8209:
                return senMicroPass(values);
            case 8193:
                return startDMP();
            case 8194:
                return stopDMP();
            case 8195:
                return searchDMP();
            case 8196:
                return browseDevice(values);
            case 8197:
                return browseFolder(values);
            case 8198:
                return lunchUserManager(values);
            case 8208:
                return startUploadLog(values);
            case 8212:
                return checkPinCode(values);
            case 8213:
                return userPreemptOption(values);
            case 8214:
                return vodInit(values);
            case 8215:
                return toVodBuyRecord(values);
            case 8216:
                return startVodVideo(values);
            case 8217:
                return toVideoCastMemberCenter();
            case 24615:
                return requestHotelRight(values);
        }
        // Actions not listed here go to the private action table.
        return performPrivateAction(action, values);
    }

    private int toVideoCastMemberCenter() {
        SinkLog.i(TAG, "toVideoCastMemberCenter");
        // Posted to the main-looper handler, so the tip runs later on the UI thread, and 0 is
        // returned at once.
        mHandler.post(new StartTipActivityRunnable(this));
        return 0;
    }
}
