package com.hpplay.sdk.sink.service;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.IMirrorTransportDelayListener;
import com.hpplay.sdk.sink.api.IQRListener;
import com.hpplay.sdk.sink.api.IReverseControl;
import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.bpi.IBPI;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.dmp.DMPBridge;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.dmp.OnDMPListener;
import com.hpplay.sdk.sink.feature.IAuthCodeCallback;
import com.hpplay.sdk.sink.feature.IServerConfig;
import com.hpplay.sdk.sink.feature.telecontrol.ITelecontrolCallBack;
import com.hpplay.sdk.sink.middleware.OutsideADProcessor;
import com.hpplay.sdk.sink.middleware.OutsideReverseControl;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.NetworkUtils;
import com.hpplay.sdk.sink.util.Resource;

/**
 * Each handler takes a varargs option value and returns 0 when the value is accepted or -1 when it
 * is rejected. Most read obj[0] without a length check, so an empty argument array throws instead
 * of returning -1.
 */
public class LelinkCastImpl implements IBPI {


    Context mContext;
    private Session mSession;
    Bridge mBridge;
    private DMPBridge mDMPBridge;
    private Dispatcher mDispatcher;
    private OutsideADProcessor mOutsideADProcessor;
    /*主线程handler*/
    LBHandler mHandler = new LBHandler(Looper.getMainLooper(), "LelinkCastImpl", new LelinkMacCheckCallback(this));

    /**
     * 镜像过程中session_id与服务器同步的开关
     */
    private int setMirrorSync(Object... obj) {
        SinkLog.i("LelinkCastImpl", "setMirrorSync value: " + obj[0]);
        Integer flag = getObjValue(obj[0], Integer.class);
        // Only 0 or 1 is stored. Any other number, or a non-Integer value, returns -1.
        if (flag == null || (flag != 1 && flag != 0)) {
            return -1;
        }
        PreferenceStore.setMirrorSyncFlog(flag);
        return 0;
    }

    private int setPlayerRetry(Object... obj) {
        SinkLog.i("LelinkCastImpl", "setPlayerRetry value: " + obj[0]);
        Integer flag = getObjValue(obj[0], Integer.class);
        if (flag == null || (flag != 1 && flag != 0)) {
            return -1;
        }
        PreferenceStore.setPlayerRetryFlog(flag);
        return 0;
    }

    /**
     * IJKPLayer使用硬解H265解码的开关
     */
    private int setIjkPlayerH265MediaCodec(Object... object) {
        SinkLog.i("LelinkCastImpl", "setIjkPlayerH265MediaCodec value: " + object[0]);
        Integer flag = getObjValue(object[0], Integer.class);
        if (flag == null) {
            return -1;
        }
        PreferenceStore.setIjkplayerH265Mediacodec(flag);
        return 0;
    }

    /**
     * 设置投屏设备的类型
     */
    private int setDeviceType(Object... obj) {
        SinkLog.i("LelinkCastImpl", "setDeviceType value: " + obj[0]);
        Integer type = getObjValue(obj[0], Integer.class);
        if (type == null) {
            return -1;
        }
        PreferenceStore.setDeviceType(type);
        return 0;
    }

    /**
     * 配置视频暂停是否显示时间进度
     */
    private int setShowProgressWhenPaused(Object... obj) {
        SinkLog.i("LelinkCastImpl", "setShowProgressWhenPaused value: " + obj[0]);
        Integer flog = getObjValue(obj[0], Integer.class);
        if (flog == null) {
            return -1;
        }
        // Any non-zero value enables the option, so 2 behaves the same as 1.
        PreferenceStore.setShowProgressWhenPaused(flog != 0);
        return 0;
    }

    private int setMirrorTransportDelayCallback(Object... obj) {
        SinkLog.i("LelinkCastImpl", "setMirrorTransportDelayCallback value: " + obj[0]);
        IMirrorTransportDelayListener callback = getObjValue(obj[0], IMirrorTransportDelayListener.class);
        if (callback == null) {
            return -1;
        }
        Session.getInstance().mMirrorTransportDelayListener = callback;
        return 0;
    }

    private int setMirrorMonitor(Object... obj) {
        SinkLog.i("LelinkCastImpl", "setMirrorMonitor value: " + obj[0]);
        Integer flag = getObjValue(obj[0], Integer.class);
        if (flag == null) {
            return -1;
        }
        // Any non-zero value turns the monitor on.
        PreferenceStore.setShowMirrorMonitor(flag != 0);
        return 0;
    }

    private int setLoadingImg(Object... obj) {
        // Both the image URI and the display time are required. If either is missing or has the
        // wrong type, neither is stored.
        if (obj.length < 2) {
            SinkLog.i("LelinkCastImpl", "setLoadingImg need more parameter");
            return -1;
        }
        SinkLog.i("LelinkCastImpl", "setLoadingImg value1: " + obj[0]);
        SinkLog.i("LelinkCastImpl", "setLoadingImg value2: " + obj[1]);
        String loadingImgUri = getObjValue(obj[0], String.class);
        Integer loadingImgTime = getObjValue(obj[1], Integer.class);
        if (loadingImgUri == null || loadingImgTime == null) {
            return -1;
        }
        PreferenceStore.setLoadingImg(loadingImgUri);
        PreferenceStore.setLoadingImgTime(loadingImgTime);
        return 0;
    }

    private Object setTeleControlCallBack(Object... obj) {
        SinkLog.i("LelinkCastImpl", "setTeleControlCallBack LEBO_OPTION_53 value: " + obj[0]);
        // A null value clears the callback and counts as success. Any other non-callback type is
        // rejected.
        if (obj[0] == null) {
            mSession.mTeleControlCallBack = null;
            return 0;
        }
        if (obj[0] instanceof ITelecontrolCallBack) {
            mSession.mTeleControlCallBack = (ITelecontrolCallBack) obj[0];
            return 0;
        }
        return -1;
    }

    private int setServerConfig(Object... obj) {
        SinkLog.i("LelinkCastImpl", "LEBO_OPTION_54 value:" + obj[0]);
        if (obj[0] == null) {
            mSession.mServerConfig = null;
            // The network bean is refreshed on both clear and set, so it always reflects the
            // current server config, including the absence of one.
            NetworkUtils.updateAppNetWorkBean();
            return 0;
        }
        if (obj[0] instanceof IServerConfig) {
            mSession.mServerConfig = (IServerConfig) obj[0];
            NetworkUtils.updateAppNetWorkBean();
            return 0;
        }
        return -1;
    }

    private final int setPreferIP(Object... obj) {
        // This is the only handler that guards against a null or empty argument array.
        if (obj != null && obj.length > 0) {
            SinkLog.i("LelinkCastImpl", "LEBO_OPTION_61 value:" + obj[0]);
            if (obj[0] instanceof Integer) {
                // obj[0] is known to be an Integer here, so parsing its text yields the same
                // value. Only 0, 1 and 2 are stored.
                int type = Integer.parseInt(obj[0].toString());
                if (type == 0 || type == 1 || type == 2) {
                    PreferenceStore.setPreferIp(type);
                    return 0;
                }
            }
        }
        return -1;
    }

    /**
     * 设置分辨率值
     */
    private int setResolution(Object... argv) {
        Object object = argv[0];
        SinkLog.w("LelinkCastImpl", "setResolution resolution: " + object);
        if (object == null || TextUtils.isEmpty(object.toString())) {
            PreferenceStore.clearMirrorResolution();
            int[] resolution = PreferenceStore.getMirrorResolution(mContext);
            // After the custom value is cleared, the default is read back from the store and
            // pushed to the bridge so the bridge does not keep the old custom size.
            mBridge.setResolution(resolution[0], resolution[1]);
            return 0;
        }
        if (object.toString().contains("*")) {
            // The "*" is escaped because split takes a regex. For example, "1920*1080" gives
            // w=1920 and h=1080. Parts after the second are ignored, so "1920*1080*60" is still
            // accepted.
            String[] resolution = object.toString().split("\\*");
            if (resolution.length >= 2) {
                String w = resolution[0];
                String h = resolution[1];
                // isDigitsOnly rejects signs and other characters, so negative sizes never reach
                // the store or the bridge.
                if (TextUtils.isDigitsOnly(w) && TextUtils.isDigitsOnly(h)) {
                    PreferenceStore.setMirrorResolution(Integer.parseInt(w), Integer.parseInt(h));
                    mBridge.setResolution(Integer.parseInt(w), Integer.parseInt(h));
                    SinkLog.i("LelinkCastImpl", "setResolution w: " + w + "  h: " + h);
                    return 0;
                }
            }
        }
        SinkLog.w("LelinkCastImpl", "setResolution values is Invalid");
        return -1;
    }

    /**
     * 设置最大帧率值
     */
    private int setMaxFps(Object... argv) {
        SinkLog.i("LelinkCastImpl", "setMaxFps maxFps: " + argv[0]);
        final Integer maxFps = getObjValue(argv[0], Integer.class);
        // Only 0, 30 or 60 are accepted.
        if (maxFps == null || !(maxFps == 0 || maxFps == 30 || maxFps == 60)) {
            SinkLog.w("LelinkCastImpl", "setMaxFps values is Invalid");
            return -1;
        }
        PreferenceStore.setMaxFps(maxFps);
        // The bridge receives the value read back from the store rather than maxFps itself.
        // Whatever the store derives from 0, 30 or 60 is what gets applied.
        mBridge.setMaxFps(PreferenceStore.getFpsMax());
        return 0;
    }

    /**
     * 设置是否显示fps值
     */
    private int showFps(Object... argv) {
        SinkLog.i("LelinkCastImpl", "showFps showFps: " + argv[0]);
        Object object = argv[0];
        if (object instanceof Boolean) {
            PreferenceStore.setShowFps((Boolean) object);
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "showFps values is Invalid");
        return -1;
    }

    /***
     * 设置打印日志形式
     */
    private int setLogPrintMode(Object... argv) {
        SinkLog.i("LelinkCastImpl", "setLogPrintMode value: " + argv[0]);
        if (argv[0] instanceof Integer) {
            // The mode is persisted first and then applied to the live logger, so the setting
            // survives a restart and takes effect immediately.
            Preference.getInstance().putInt("log_print_mode", (int) argv[0]);
            SinkLog.updateLogPrintMode((int) argv[0]);
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "setLogPrintMode values is Invalid");
        return -1;
    }

    /**
     * 设置显示模式
     */
    private int setDisplayMode(Object... argv) {
        SinkLog.i("LelinkCastImpl", "setDisplayMode mode: " + argv[0]);
        Object object = argv[0];
        // The digits-only check rejects null, negative and non-numeric input before the Integer
        // lookup runs.
        if (object == null || !TextUtils.isDigitsOnly(object.toString())) {
            SinkLog.w("LelinkCastImpl", "setDisplayMode values is Invalid");
            return -1;
        }
        Integer mode = getObjValue(object, Integer.class);
        if (mode == null) {
            SinkLog.w("LelinkCastImpl", "setDisplayMode values is Invalid");
            return -1;
        }
        // Modes 6 and 7 are stored under a separate mirror display key, while the other accepted
        // modes use the general key. Both paths notify UILife right away. Values 9 and above are
        // rejected.
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
                PreferenceStore.setDisplayMode(mode);
                UILife.getInstance().updateDisplayMode(mode);
                return 0;
            case 6:
            case 7:
                PreferenceStore.setDisplayMirrorMode(mode);
                UILife.getInstance().updateDisplayMode(mode);
                return 0;
            default:
                SinkLog.w("LelinkCastImpl", "setDisplayMode values is Invalid");
                return -1;
        }
    }

    /**
     * 设置抢占投模式
     */
    private int setPreemptMode(Object... argv) {
        if (argv.length < 2) {
            SinkLog.i("LelinkCastImpl", "setPreemptMode need more parameter");
            return -1;
        }
        SinkLog.i("LelinkCastImpl", "setPreemptMode mode: " + argv[0]);
        Object object = argv[0];
        Object mode = argv[1];
        if (object == null || !TextUtils.isDigitsOnly(object.toString())
                || mode == null || !TextUtils.isDigitsOnly(mode.toString())) {
            SinkLog.w("LelinkCastImpl", "setPreemptMode values is Invalid");
            return -1;
        }
        int preempt = Integer.parseInt(object.toString());
        int queueMax = Integer.parseInt(mode.toString());
        // Only preempt modes 0 to 6 are accepted.
        if (preempt != 0
                && preempt != 2
                && preempt != 1
                && preempt != 3
                && preempt != 4
                && preempt != 5
                && preempt != 6) {
            SinkLog.w("LelinkCastImpl", "setPreemptMode values is Invalid");
            return -1;
        }
        // The second argument is accepted only as 100 or 101.
        if (queueMax != 100 && queueMax != 101) {
            SinkLog.w("LelinkCastImpl", "setPreemptMode values is Invalid");
            return -1;
        }
        // Mode 1 needs the restricted-preempt feature. This check runs after the range checks, so
        // nothing is stored when the permission is missing.
        if (!Feature.isPreemptRestrictedEnable() && preempt == 1) {
            SinkLog.w("LelinkCastImpl", "setPreemptMode fail, no permission for PREEMPT_MODE_RESTRICTED");
            return -1;
        }
        PreferenceStore.setPreemptMode(preempt, queueMax);
        return 0;
    }

    /**
     * 设置鉴权模式
     *
     * @param argv 0 : 不鉴权  1：密码鉴权 2：简单鉴权
     */
    public int setAuthMode(Object... argv) {
        SinkLog.i("LelinkCastImpl", "setAuthMode mode: " + argv[0]);
        Object object = argv[0];
        boolean result = false;
        if (object != null && TextUtils.isDigitsOnly(object.toString())) {
            int mode = Integer.parseInt(object.toString());
            // Modes 0 and 2 need no password and leave any stored password unchanged.
            if (mode == 0
                    || mode == 2) {
                result = true;
            } else if (mode == 1) {
                // Mode 1 is accepted only with a non-empty password in argv[1]. The password is
                // saved before the mode, so the store never holds mode 1 without a password set by
                // this call.
                if (argv.length > 1) {
                    Object password = argv[1];
                    if (password != null && !TextUtils.isEmpty(password.toString())) {
                        result = true;
                        PreferenceStore.setAuthPwd(password.toString());
                    }
                }
            }
            if (result) {
                PreferenceStore.setAuthMode(mode);
                return 0;
            }
        }
        return -1;
    }

    /***
     * 设置界面语言
     */
    private int setLanguage(Object... argv) {
        SinkLog.i("LelinkCastImpl", "setLanguage language: " + argv[0]);
        Object object = argv[0];
        if (object != null && TextUtils.isDigitsOnly(object.toString())) {
            PreferenceStore.setLanguage(Integer.parseInt(object.toString()));
            // The language is stored whether or not it changed. The UI refresh is posted only when
            // updateLanguage reports a change, and the call returns 0 either way.
            if (Resource.updateLanguage(mContext)) {
                mHandler.post(new UiLanguageRunnable(this));
            }
        } else {
            SinkLog.w("LelinkCastImpl", "setLanguage values is Invalid");
            return -1;
        }
        return 0;
    }

    /**
     * 设置使用乐播播放器进行视频投屏
     *
     * @param argv argv[0] true表示使用乐播播放器，false表示使用第三方播放器；argv[1] 广告播放器类型
     */
    private int useLelinkPlayer(Object... argv) {
        SinkLog.i("LelinkCastImpl", "useLelinkPlayer useLelinkPlayer: "
                + argv[0]);
        int ret = 0;
        Object object = argv[0];
        if (object != null && object instanceof Boolean) {
            Boolean isLelinkPlayerUseable = (Boolean) object;
            PreferenceStore.setLelinkPlayerUsable(isLelinkPlayerUseable);
            if (!isLelinkPlayerUseable) {
                /*使用第三方播放器时，将mExternalReverseControl初始化并与serverTaskManager 绑定*/
                SinkLog.i("LelinkCastImpl", "useLelinkPlayer init mExternalReverseControl " + OutsideReverseControl.getInstance());
                OutsideReverseControl.getInstance().setServerListener(ServerTaskManager.getInstance().getServerListener());
            }
        } else {
            ret = -1;
        }
        // The ad player type is applied independently of argv[0]. It is stored even when argv[0]
        // is invalid and the method returns -1.
        if (argv.length > 1) {
            if (argv[1] instanceof Integer) {
                // Because argv[1] is already an Integer, parsing its text gives back the same
                // value.
                PreferenceStore.setAdPlayer(Integer.parseInt(argv[1].toString()));
            }
        }
        return ret;
    }

    private int choosePlayer(Object... argv) {
        SinkLog.i("LelinkCastImpl", "choosePlayer type: " + argv[0]);
        Object object = argv[0];
        if (object != null && (object instanceof Integer)) {
            PreferenceStore.setPlayerType((int) object);
        } else {
            SinkLog.w("LelinkCastImpl", "choosePlayer values is Invalid");
            return -1;
        }
        return 0;
    }

    public int setMirrorSurfaceType(Object... obj) {
        SinkLog.i("LelinkCastImpl", "setMirrorSurfaceType value: " + obj[0]);
        Integer flog = getObjValue(obj[0], Integer.class);
        if (flog != null && (flog == 0 || flog == 1 || flog == 2 || flog == 3 || flog == 4 || flog == 5)) {
            PreferenceStore.setSurfaceType(flog);
        }
        return -1;
    }

    public int setVideoSurfaceType(Object... obj) {
        SinkLog.i("LelinkCastImpl", "setVideoSurfaceType value: " + obj[0]);
        Integer flog = getObjValue(obj[0], Integer.class);
        if (flog != null && (flog == 0 || flog == 1 || flog == 2 || flog == 3)) {
            PreferenceStore.setVideoSurfaceType(flog);
        }
        return -1;
    }

    /**
     * 镜像切换时是否复用播放器
     *
     * @param argv 为true表示切换时不复用，false表示切换时复用
     */
    private int resetPlayerWhenMirror(Object... argv) {
        SinkLog.i("LelinkCastImpl", "resetPlayerWhenMirror resetPlayer: " + argv[0]);
        Object object = argv[0];
        if (object == null) {
            SinkLog.w("LelinkCastImpl", "resetPlayerWhenMirror values is Invalid");
            return -1;
        }
        if (object instanceof Boolean) {
            // A Boolean maps true to 1 and false to 0. It then shares the same store and config
            // update as the Integer path.
            PreferenceStore.setResetPlayerWhenMirror((Boolean) object ? 1 : 0);
            Feature.updateConfigResetPlayerByAPI();
            return 0;
        }
        // Integer input accepts 0, 1 and 2. Value 2 can only be set this way, not through a
        // Boolean.
        if (object instanceof Integer) {
            int resetPlayer = Integer.parseInt(object.toString());
            if (resetPlayer == 0
                    || resetPlayer == 1
                    || resetPlayer == 2) {
                PreferenceStore.setResetPlayerWhenMirror(resetPlayer);
                Feature.updateConfigResetPlayerByAPI();
                return 0;
            }
        }
        SinkLog.w("LelinkCastImpl", "resetPlayerWhenMirror values is Invalid");
        return -1;
    }

    /**
     * 设置反控
     */
    private int setReverseControl(Object... argv) {
        SinkLog.i("LelinkCastImpl", "setReverseControl reverseControl: " + argv[0]);
        // An outside reverse control is taken only when the built-in player is not in use.
        // Otherwise the value is rejected without changing anything.
        if (Switch.getInstance().isLelinkPlayerUseable()) {
            return -1;
        }
        Object object = argv[0];
        if (object == null) {
            // Passing null removes any registered outside reverse control and counts as success.
            if (OutsideReverseControl.getInstance() != null) {
                OutsideReverseControl.getInstance().removeOutsideReverseControl();
            }
            return 0;
        }
        if (object instanceof IReverseControl) {
            OutsideReverseControl.getInstance().setOutsideReverseControl((IReverseControl) object);
            // The AD processor is attached only if one is already held. Otherwise the reverse
            // control is registered without it.
            if (mOutsideADProcessor != null) {
                OutsideReverseControl.getInstance().setOutsideADProcessor(mOutsideADProcessor);
            }
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "setReverseControl values is Invalid");
        return -1;
    }

    private int setServerListener(Object... argv) {
        SinkLog.i("LelinkCastImpl", "setServerListener serverListener: " + argv[0]);
        Object object = argv[0];
        // A null value clears the server listener and counts as success.
        if (object == null) {
            ServerTaskManager.getInstance().setServerListener(null);
            return 0;
        }
        if (object instanceof IServerListener) {
            ServerTaskManager.getInstance().setServerListener((IServerListener) object);
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "serverListener values is Invalid");
        return -1;
    }

    private int setQRListener(Object... argv) {
        SinkLog.i("LelinkCastImpl", "setQRListener qrListener: " + argv[0]);
        Object object = argv[0];
        if (object == null) {
            mSession.qrListener = null;
            return 0;
        }
        if (object instanceof IQRListener) {
            mSession.qrListener = (IQRListener) object;
            // Right after registration the QR-ready notification is fired, so the new listener
            // does not have to wait for the next QR change.
            CreateUtils.notifyQRReady(mContext);
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "setQRListener values is Invalid");
        return -1;
    }

    /**
     * 设置低延时
     *
     * @param obj 设置低延时
     */
    private int setLowLatency(Object... obj) {
        SinkLog.i("LelinkCastImpl", "setLowLatency " + obj[0]);
        // Only Integer instances are accepted, so numeric strings are rejected. The allowed levels
        // are -1, 0 and 1.
        if (obj[0] instanceof Integer) {
            Integer level = getObjValue(obj[0], Integer.class);
            if (level == null || !(level == -1 || level == 0 || level == 1)) {
                return -1;
            }
            PreferenceStore.setLowLatency1(level);
            return 0;
        }
        return -1;
    }

    /**
     * 设置dmp数据回调
     */
    private int setDMPListener(Object... obj) {
        SinkLog.i("LelinkCastImpl", "setDMPListener dmpListener: " + obj[0]);
        // A null value detaches the DMP listener and counts as success.
        if (obj[0] == null) {
            mDMPBridge.setDMPListener(null);
            return 0;
        }
        if (obj[0] instanceof OnDMPListener) {
            mDMPBridge.setDMPListener((OnDMPListener) obj[0]);
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "setDMPListener values is Invalid");
        return -1;
    }

    /**
     * 设置详细投屏信息
     */
    private int setDetailCastInfoEnable(Object... obj) {
        SinkLog.i("LelinkCastImpl", "setDetailCastInfoEnable value: " + obj[0]);
        Integer flog = getObjValue(obj[0], Integer.class);
        // Only 0 or 1 is accepted. The value is both persisted and applied to the dispatcher so
        // the current display updates at once.
        if (flog == null || (flog != 1 && flog != 0)) {
            return -1;
        }
        PreferenceStore.setDetailCastInfo(flog);
        mDispatcher.showDetailCastInfo(flog);
        return 0;
    }

    /**
     * 设置AuthCode callBack
     */
    private int setAuthCodeCallback(Object... obj) {
        SinkLog.i("LelinkCastImpl", "setAuthCodeCallback value: " + obj[0]);
        // A null value clears the auth code callback and counts as success.
        if (obj[0] == null) {
            mSession.mAuthCodeCallback = null;
            return 0;
        }
        if (obj[0] instanceof IAuthCodeCallback) {
            mSession.mAuthCodeCallback = (IAuthCodeCallback) obj[0];
            return 0;
        }
        SinkLog.w("LelinkCastImpl", "setAuthCodeCallback invalid input");
        return -1;
    }
}
