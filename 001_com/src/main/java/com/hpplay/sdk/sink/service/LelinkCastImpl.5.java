package com.hpplay.sdk.sink.service;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.BleAdvertiseListener;
import com.hpplay.sdk.sink.api.IActivityClearAnimationListener;
import com.hpplay.sdk.sink.bpi.IBPI;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.feature.CustomSetting;
import com.hpplay.sdk.sink.feature.ICastLagCallback;
import com.hpplay.sdk.sink.feature.IDirectionListener;
import com.hpplay.sdk.sink.feature.IPlayInfoCallBack;
import com.hpplay.sdk.sink.feature.ISurfaceViewShowCallback;
import com.hpplay.sdk.sink.feature.IVolumeCallback;
import com.hpplay.sdk.sink.feature.PinCodeSetting;
import com.hpplay.sdk.sink.feature.ScrollTextSetting;
import com.hpplay.sdk.sink.feature.VipAuthSetting;
import com.hpplay.sdk.sink.playercontrol.IPlayerActivityCallback;
import com.hpplay.sdk.sink.rights.VipAuthSDK;
import com.hpplay.sdk.sink.service.publish.BlueToothManager;
import com.hpplay.sdk.sink.service.publish.DeviceService;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CHReportInfo;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.LogModule;
import com.hpplay.sdk.sink.util.PortManager;
import com.hpplay.sdk.sink.util.VolumeControl;

public class LelinkCastImpl implements IBPI {
    Context mContext;
    private Session mSession;

    /**
     * 显示投屏加载界面
     */
    private int setMirrorLoadingEnable(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_55 value:" + values[0]);
        if (values[0] instanceof Integer) {
            Integer old = getObjValue(values[0], Integer.class);
            // These fallbacks (1 here, -1 for the launch mode and 45 for the timeout) apply only
            // if getObjValue yields null for an Integer argument.
            PreferenceStore.setMirrorLoadingView(old != null ? old : 1);
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "setMirrorLoadingEnable values is Invalid");
        return -1;
    }

    private int setActivityCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_57 value:" + values[0]);
        Object obj = values[0];
        // For the callback setters, null is a valid request that clears the current callback and
        // returns 0. Any other type returns -1 and leaves the old callback in place.
        if (obj == null) {
            mSession.mActivityCallback = null;
            return 0;
        }
        if (obj instanceof IPlayerActivityCallback) {
            mSession.mActivityCallback = (IPlayerActivityCallback) obj;
            return 0;
        }
        return -1;
    }

    private int setCastLagCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_58 value:" + values[0]);
        if (values[0] == null) {
            mSession.mCastLagCallback = null;
            return 0;
        }
        if (values[0] instanceof ICastLagCallback) {
            mSession.mCastLagCallback = (ICastLagCallback) values[0];
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "setCastLagCallback values is Invalid");
        return -1;
    }

    /**
     * 设置播放信息回调
     */
    private Object setPlayInfoCallBack(Object... values) {
        SinkLog.i("LelinkCastImpl", "setPlayInfoCallBack LEBO_OPTION_87 value: " + values[0]);
        Object obj = values[0];
        if (obj == null) {
            mSession.mIPlayInfoCallBack = null;
            return 0;
        }
        if (obj instanceof IPlayInfoCallBack) {
            mSession.mIPlayInfoCallBack = (IPlayInfoCallBack) obj;
            return 0;
        }
        return -1;
    }

    private int setBackView(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_75 value:" + values[0]);
        Object obj = values[0];
        if (obj == null || !(obj instanceof View)) {
            return -1;
        } else {
            return UILife.getInstance().setBackView((View) obj);
        }
    }

    /**
     * 自定义拉起模式
     */
    private int setCustomLaunch(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_80 value:" + values[0]);
        if (values[0] instanceof Integer) {
            Integer old = getObjValue(values[0], Integer.class);
            PreferenceStore.setPlayerCustomLaunchMode(old != null ? old : -1);
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "setCustomLaunch values is Invalid");
        return -1;
    }

    /**
     * 设置是否海信系统标志
     */
    private int setHisenseSystemFlag(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_81 value:" + values[0]);
        if (values[0] instanceof Integer) {
            Integer old = getObjValue(values[0], Integer.class);
            // Only 1 marks the source; any other stored value reads as false.
            int value = old == null ? 0 : old;
            PreferenceStore.setHisenseSystem(value);
            Feature.setHisenseSource(value == 1 ? true : false);
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "setHisenseSystemFlag values is Invalid");
        return -1;
    }

    /**
     * 显示 Dongle 的 4K 片源提示
     *
     * @param values 0 不显示 1 显示
     */
    private int showSkyworthDongle4KVideo(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_42 value:" + values[0]);
        if (values[0] instanceof Integer) {
            Integer old = getObjValue(values[0], Integer.class);
            // Only 0 or 1 is stored. Other integers return -1 and leave the preference unchanged.
            if (old != null && (old == 0 || old == 1)) {
                PreferenceStore.setSkyworth4kVideoTips(old);
                return 0;
            }
            return -1;
        }
        return -1;
    }

    private int setCustomerSetting(Object[] values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_43 value:" + values[0]);
        if (values[0] instanceof CustomSetting) {
            Session.getInstance().setCustomerSetting((CustomSetting) values[0]);
            return 0;
        }
        return -1;
    }

    /**
     * 1 开启特性并打开上报日志，其他值关闭
     */
    private int enableCHFeature(Object... values) {
        int support;
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_44 value:" + values[0]);
        if (values[0] instanceof Integer) {
            // The value is unboxed straight into an int. A value of 1 turns on both feature flags
            // and report logging, and any other value turns them off. The raw value is then
            // persisted either way.
            support = getObjValue(values[0], Integer.class);
            if (support == 1) {
                ConfigControl.featureFlagD = true;
                ConfigControl.featureFlagE = true;
                CHReportInfo.enableLog();
            } else {
                ConfigControl.featureFlagD = false;
                ConfigControl.featureFlagE = false;
                CHReportInfo.disableLog();
            }
            PreferenceStore.setFeatureCh(support);
            return 0;
        }
        return -1;
    }

    /**
     * 设置是否显示防骚扰菜单，只接受 0 或 1
     */
    private int showHarassMenu(Object... values) {
        SinkLog.i("LelinkCastImpl", "OPTION_SHOW_HARASSMENU value:" + values[0]);
        if (values[0] instanceof Integer) {
            Integer old = getObjValue(values[0], Integer.class);
            if (old != null && (old == 0 || old == 1)) {
                PreferenceStore.setShowHarassMenu(old);
                return 0;
            }
            return -1;
        }
        return -1;
    }

    /**
     * 投屏时是否显示同屏选项菜单，只接受 0 或 1
     */
    private int showMirrorDisplayMenu(Object... values) {
        SinkLog.i("LelinkCastImpl", "showMirrorDisplayMenu value:" + values[0]);
        if (values[0] instanceof Integer) {
            Integer old = getObjValue(values[0], Integer.class);
            if (old != null && (old == 0 || old == 1)) {
                PreferenceStore.setPendingMode(old);
                return 0;
            }
            return -1;
        }
        return -1;
    }

    /**
     * 设置 DLNA 广播间隔，必须大于 0
     */
    private int setDLNABroadCastInterval(Object... values) {
        SinkLog.i("LelinkCastImpl", "OPTION_SSDP_FREQ values:" + values[0]);
        if (values[0] instanceof Integer) {
            Integer old = getObjValue(values[0], Integer.class);
            // Zero and negative intervals are rejected, so the stored interval is always positive.
            if (old != null && old > 0) {
                PreferenceStore.setDlnaInterval(old);
                return 0;
            }
        }
        return -1;
    }

    private int setCustomerId(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_39 value:" + values[0]);
        Object customerId = values[0];
        // Any non-null object is accepted and stored through toString(). The same holds for
        // setDidData and setPreId.
        if (customerId != null) {
            PreferenceStore.setCustomerId(customerId.toString());
            SinkLog.i("LelinkCastImpl", "setCustomerId customerId: " + customerId);
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "setCustomerId values is Invalid");
        return -1;
    }

    private int setVolumeCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "OPTION_VOLUME_CLALLBACK values:" + values[0]);
        Object volumeCallBack = values[0];
        if (volumeCallBack == null) {
            VolumeControl.getInstance().mVolumeCallback = null;
            return 0;
        }
        if (volumeCallBack instanceof IVolumeCallback) {
            VolumeControl.getInstance().mVolumeCallback = (IVolumeCallback) volumeCallBack;
            return 0;
        }
        return -1;
    }

    private int setDirectionListener(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_46 value:" + values[0]);
        if (values[0] == null) {
            mSession.mDirectionListener = null;
            return 0;
        }
        if (values[0] instanceof IDirectionListener) {
            mSession.mDirectionListener = (IDirectionListener) values[0];
            // The QR-ready notice is sent only when a custom setting already exists. Otherwise the
            // listener is just stored.
            if(mSession.getCustomSetting() != null) {
                CreateUtils.notifyDirectionQRReady(mContext);
            }
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "setDirectionListener values is Invalid");
        return -1;
    }

    private int setPinCodeSetting(Object[] values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_48 value:" + values[0]);
        Object PinCodeSetting = values[0];
        if (PinCodeSetting == null) {
            Session.getInstance().setPinCodeSetting(null);
            // The full object goes to the session for live use. A copy of its display fields is
            // what gets serialized and persisted, so only the fields listed here are kept.
            return 0;
        } else if (PinCodeSetting instanceof PinCodeSetting) {
            Session.getInstance().setPinCodeSetting((PinCodeSetting) PinCodeSetting);
            PreferenceStore.setMirrorPinShowType(((PinCodeSetting) PinCodeSetting).showType);
            PinCodeSetting pinCodeSetting = new PinCodeSetting();
            PinCodeSetting po = ((PinCodeSetting) PinCodeSetting);
            pinCodeSetting.showType = po.showType;
            pinCodeSetting.contentTextSize = po.contentTextSize;
            pinCodeSetting.contentTextColor = po.contentTextColor;
            pinCodeSetting.bgColor = po.bgColor;
            pinCodeSetting.pinCodePosition = po.pinCodePosition;
            pinCodeSetting.pinCodeShowTime = po.pinCodeShowTime;
            pinCodeSetting.leftMargin = po.leftMargin;
            pinCodeSetting.rightMargin = po.rightMargin;
            PreferenceStore.setPinShowObjJson(pinCodeSetting.toJson());
            return 0;
        }
        return -1;
    }

    /**
     * 设置滚动条的样式
     */
    private int setScrollTextSetting(Object[] values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_111 value:" + values[0]);
        Object ScrollTextSetting = values[0];
        if (ScrollTextSetting == null) {
            return 0;
        } else if (ScrollTextSetting instanceof ScrollTextSetting) {
            // Only the fields copied here are persisted. The scroll view is refreshed after the
            // JSON is written, so it reads the new style. A null value returns 0 and leaves both
            // the stored style and the view unchanged.
            ScrollTextSetting scrollTextSetting = new ScrollTextSetting();
            ScrollTextSetting ss = (ScrollTextSetting) ScrollTextSetting;
            scrollTextSetting.contentText = ss.contentText;
            scrollTextSetting.rollingSpeed = ss.rollingSpeed;
            scrollTextSetting.showType = ss.showType;
            scrollTextSetting.showTime = ss.showTime;
            scrollTextSetting.showPosition = ss.showPosition;
            scrollTextSetting.textSize = ss.textSize;
            scrollTextSetting.textColor = ss.textColor;
            scrollTextSetting.bgColor = ss.bgColor;
            PreferenceStore.setScrollTextObjJson(scrollTextSetting.toJson());
            UILife.getInstance().setScrollTextView();
            return 0;
        }
        return -1;
    }

    /**
     * 设置照片surfaceview显隐回调
     */
    private int setSurfaceViewShowCallback(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_49 value: " + values[0]);
        Object obj = values[0];
        if (obj == null) {
            mSession.mPhotoSurfaceListener = null;
            return 0;
        }
        if (obj instanceof ISurfaceViewShowCallback) {
            mSession.mPhotoSurfaceListener = (ISurfaceViewShowCallback) obj;
            return 0;
        }
        return -1;
    }

    /**
     * 登录 VIP 认证
     */
    private int loginVipAuth(Object[] values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_51 value:" + values[0]);
        // This cast is unchecked, so a value of the wrong type throws instead of returning -1.
        VipAuthSetting vipAuthSetting = (VipAuthSetting) values[0];
        if (vipAuthSetting == null) {
            return -1;
        }
        // When both ssid and uuid are empty, this logs out and clears the UUID. A non-empty ssid
        // logs in. A uuid without an ssid is rejected.
        if (TextUtils.isEmpty(vipAuthSetting.ssid) && TextUtils.isEmpty(vipAuthSetting.uuid)) {
            VipAuthSDK.getInstance().logout();
            LogModule.setLeboUUID("");
            return 0;
        } else if (!TextUtils.isEmpty(vipAuthSetting.ssid)) {
            VipAuthSDK.getInstance().loginVipAuth(vipAuthSetting);
            LogModule.setLeboUUID(vipAuthSetting.uuid);
            return 0;
        }
        return -1;
    }

    private int setSockTimeOut(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_52 value:" + values[0]);
        if (values[0] instanceof Integer) {
            Integer old = getObjValue(values[0], Integer.class);
            PreferenceStore.setSockWaitTimeout(old != null ? old : 45);
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "setSockTimeOut values is Invalid");
        return -1;
    }

    /**
     * 设置投屏显示模式菜单
     */
    private int setMirrorDisplayModeMenu(Object... values) {
        SinkLog.i("LelinkCastImpl", "setMirrorDisplayModeMenu, mirrorDisplayModeMenu: " + values[0]);
        Object mirrorDisplayModeMenu = values[0];
        // Only a String is stored, and an empty string is still accepted.
        if (mirrorDisplayModeMenu != null && mirrorDisplayModeMenu instanceof String) {
            PreferenceStore.setDisplayModeMenu((String) mirrorDisplayModeMenu);
            return 0;
        } else {
            SinkLog.w("LelinkCastImpl", "setMirrorDisplayModeMenu, values is Invalid");
            return -1;
        }
    }

    /**
     * 设置Activity清除入场动画
     */
    private int setActivityClearEnterAnimation(Object... values) {
        SinkLog.i("LelinkCastImpl", "setActivityClearEnterAnimation ");
        Object activityClearAnimationListener = values[0];
        // Unlike the other listener setters, null is rejected here, so this listener cannot be
        // cleared through this call.
        if (activityClearAnimationListener != null && activityClearAnimationListener instanceof IActivityClearAnimationListener) {
            Session.getInstance().mActivityClearAnimationListener = (IActivityClearAnimationListener) activityClearAnimationListener;
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "setActivityClearEnterAnimation, values is Invalid");
        return -1;
    }

    /**
     * 始终显示mirror投屏入口图标
     * 1：显示
     * 非1 不显示
     */
    private int setAlwaysShowMirrorMenuIcon(Object... values) {
        SinkLog.i("LelinkCastImpl", "setAlwaysShowMirrorMenuIcon value: " + values[0]);
        // This method has no instanceof check and relies on getObjValue returning null for values
        // it cannot convert.
        Integer alwaysShow = getObjValue(values[0], Integer.class);
        if (alwaysShow != null) {
            // Every non-null value is normalised to 0 or 1 before it is stored, so 5 is saved as
            // 0.
            PreferenceStore.setMirrorMenuShow(alwaysShow == 1 ? 1 : 0);
            return 0;
        }
        return -1;
    }

    /**
     * 设置声波的开关
     */
    private int setPublishSonic(Object... values) {
        SinkLog.i("LelinkCastImpl", "setPublishSonic value: " + values[0]);
        // Two values are required: values[0] is the switch (1 means on, anything else means off)
        // and values[1] is the timeout.
        if (values.length < 2)
            return -1;

        // The current state is read first so that setting it to the state it already has returns
        // -1 and leaves the timeout and publishing alone.
        int publishSonic = PreferenceStore.isPublishSonic() ? 1 : 0;
        Integer pSonic = getObjValue(values[0], Integer.class);

        if (publishSonic == pSonic) {
            return -1;
        }

        Integer duration = getObjValue(values[1], Integer.class);

        if (pSonic == null || duration == null) {
            return -1;
        }

        // The timeout is stored before publishing starts or stops, so a start that follows at once
        // sees the new duration.
        PreferenceStore.setSonicTimeout(duration);

        if (pSonic == 1) {
            PreferenceStore.setPublishSonic(true);
            DeviceService.startSonicPublish();
        } else {
            PreferenceStore.setPublishSonic(false);
            DeviceService.stopSonicPublish();
        }
        return 0;
    }

    /**
     * 设置广播蓝牙
     */
    private int blueToothPublish(Object... values) {
        SinkLog.i("LelinkCastImpl", "blueToothPublish value: " + values[0]);
        Integer bToothPublish = getObjValue(values[0], Integer.class);
        if (bToothPublish != null) {
            // On enable, the flag is stored before publishing starts. On disable, publishing stops
            // before the flag is cleared, so the stored flag is true whenever publishing may be
            // running.
            if (bToothPublish == 1) {
                PreferenceStore.setPublishBluetooth(true);
                BlueToothManager.getInstance().startPublish(mContext);
            } else {
                BlueToothManager.getInstance().stopPublish(mContext);
                PreferenceStore.setPublishBluetooth(false);
            }
        } else {
            return -1;
        }
        return 0;
    }

    private int setBleAdvertiseListener(Object... values) {
        if (values.length > 0) {
            SinkLog.i("LelinkCastImpl", "setBleAdvertiseListener value: " + values[0]);
            Object obj = values[0];
            if (obj != null) {
                // This cast is unchecked, so a non-listener argument throws ClassCastException
                // rather than returning -1. A null argument leaves the current listener in place,
                // and the method always returns 0.
                BleAdvertiseListener listener = (BleAdvertiseListener) obj;
                BlueToothManager.getInstance().setBleAdvertiseListener(listener);
            }
        }
        return 0;
    }

    /**
     * 设置是否浏览蓝牙
     */
    private int blueToothBrowse(Object... values) {
        SinkLog.i("LelinkCastImpl", "blueToothBrowse value: " + values[0]);
        Integer bToothBrowse = getObjValue(values[0], Integer.class);
        if (bToothBrowse != null) {
            // The stored preference follows the caller's request even when browsing is not enabled
            // on this device. The scan itself only starts or stops when the feature check returns
            // 1.
            if (bToothBrowse == 1) {
                PreferenceStore.setBrowseBluetooth(true);
                if (1 == Feature.isBrowserBlueToothEnable(mContext)) {
                    BlueToothManager.getInstance().startBrowse(mContext);
                }
            } else {
                if (1 == Feature.isBrowserBlueToothEnable(mContext)) {
                    BlueToothManager.getInstance().stopBrowse();
                }
                PreferenceStore.setBrowseBluetooth(false);
            }
        } else {
            return -1;
        }
        return 0;
    }

    private int setLelinkFpEnable(Object[] values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_66 value: "+ values[0]);
        int result = -1;
        Object fpEnable = values[0];
        if (fpEnable != null && fpEnable instanceof Integer) {
            // The value is already known to be an Integer, so this round trip through toString
            // only unboxes it.
            int intFpEnable = Integer.parseInt(fpEnable.toString());
            PreferenceStore.setLelinkFpEnable(intFpEnable);
            result = 0;
        }
        return result;
    }

    private int setServerPorts(Object... values) {
        // With no arguments at all, the stored ports are cleared instead of rejected. This is the
        // only setter here that checks for an empty array before reading values[0].
        if (values == null || values.length <= 0) {
            PreferenceStore.setServerPorts(null);
            return 0;
        }

        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_60 value:" + values[0]);

        Object obj = values[0];

        // 数组或字符串二选一，不允许混用
        if (obj instanceof String) {
            String ports = obj.toString();
            // 格式不应该出现多个-
            if (ports.contains("-")) {
                // Only a single "a-b" form is accepted. A string with two dashes splits into three
                // parts and is refused below.
                String[] pors = ports.split("-");

                if (pors == null || pors.length != 2) {
                    SinkLog.w("LelinkCastImpl", "LEBO_OPTION_60 invalid call");
                    return -1;
                }

                // A non-numeric bound makes parseInt throw, since nothing here catches it.
                int pMin = Integer.parseInt(pors[0]);
                int pMax = Integer.parseInt(pors[1]);

                // 合法性检查
                if (pMin < 0 || pMax < 0 || pMax - pMin < 29) {
                    SinkLog.w("LelinkCastImpl", "LEBO_OPTION_60 invalid call");
                    return -1;
                }

                PreferenceStore.setServerPorts(ports);
                // This runs only after the new value is stored, so the port manager reloads the
                // ports that were just written.
                PortManager.getInstance().updatePorts();
                return 0;
            }
        } else if (obj instanceof int[]) {
            // 合法性检查
            int[] portArray = (int[]) obj;
            // 至少传入30个
            if (portArray.length < 30) {
                SinkLog.w("LelinkCastImpl", "LEBO_OPTION_60 invalid call");
                return -1;
            }

            // The ports are stored comma-joined with a trailing comma, so {8000, 8001} becomes
            // "8000,8001,". The duplicates and order given by the caller are kept as they are.
            StringBuilder portBuilder = new StringBuilder();
            for (int i = 0; i < portArray.length; i++) {
                portBuilder.append(portArray[i]);
                portBuilder.append(",");
            }
            PreferenceStore.setServerPorts(portBuilder.toString());
            PortManager.getInstance().updatePorts();
            return 0;
        }

        SinkLog.w("LelinkCastImpl", "LEBO_OPTION_60 invalid call");
        return -1;
    }

    private int setDidData(Object... values) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_59 value:" + values[0]);
        Object argsDid = values[0];
        if (argsDid != null) {
            PreferenceStore.setPerssionDidData(argsDid.toString());
            SinkLog.i("LelinkCastImpl", "setDidData Did: " + argsDid);
            return 0;
        } else {
            SinkLog.w("LelinkCastImpl", "setDidData values is Invalid");
            return -1;
        }
    }

    /**
     * 设置 preId
     */
    private int setPreId(Object... values) {
        Object preId = values[0];
        if (preId != null) {
            PreferenceStore.setAuthPreId(preId.toString());
            SinkLog.i("LelinkCastImpl", "setPreId preId: " + preId);
            return 0;
        } else {
            SinkLog.w("LelinkCastImpl", "setPreIds values is Invalid");
            return -1;
        }
    }
}
