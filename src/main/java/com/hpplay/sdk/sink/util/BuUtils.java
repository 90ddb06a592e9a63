/*
 * Static helpers for the receiving side of a cast session: loading the player's native libraries
 * once, sizing the video surface for the screen and the display mode, and looking up details about
 * the sending device. Both library loaders share the volatile mIsLibLoaded flag and lock on
 * BuUtils.class, so inside the lock the libraries are loaded at most once, and every later call
 * reports success without loading again. Every convertVideoSize call ends in the six-argument
 * overload. That overload picks a display mode from preferences, the OutParameters and BuFeature,
 * then hands the aspect arithmetic to getOriginWH or getFullscreenCropWH. The source-device
 * lookups try Session's mSourceDeviceInfoMap first and then PublicCastClient, keyed by the
 * sender's uid.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.bean.cloud.WaterMarkBean;
import com.hpplay.sdk.sink.business.Mouse;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.feature.VipAuthSetting;
import com.hpplay.sdk.sink.loader.NativeLibLoader;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.rights.VipAuthSDK;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.AppIdHelper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.Map;

public class BuUtils {
    private static final String TAG = "Utils";
    /**
     * Computed once when the class initialises; appending "" turns the numeric API version into
     * its decimal string.
     */
    public static final String API_VERSION = AppIdHelper.getApiVersion() + "";
    public static final String BU_VERSION_NAME = AppIdHelper.getBuVersionName();

    /**
     * Returns the constant 0 on every call.
     */
    public static int getAuthSDKDomainType() {
        return 0;
    }

    @Deprecated
    public static boolean isTclRotate(int mirrorModuleId) {//是否是tcl定制旋转屏显示模块
        // True only for module ids 1 and 10, the same pair that isSupportTCLAnimation checks.
        if (mirrorModuleId == 10 || mirrorModuleId == 1) {
            return true;
        }
        return false;
    }

    /**
     * Volatile so the unlocked reads in isLibLoaded and loadIJKsoAsync see a write made under the
     * class lock on another thread. It is set only after all three libraries load and is never
     * reset in this class.
     */
    static volatile boolean mIsLibLoaded = false;

    public static boolean isLibLoaded() {
        return mIsLibLoaded;
    }

    /**
     * Loads lbffmpeg, then lbsdl, then lbplayer, and stops at the first failure with the flag
     * still false. A later call therefore retries from lbffmpeg.
     */
    public static boolean loadIJKso(final Context context) {
        // Same lock as the asynchronous runnable, so the two paths cannot load the libraries at
        // the same time.
        synchronized (BuUtils.class) {
            if (!mIsLibLoaded) {
                if (!NativeLibLoader.loadIjkSo(context, "lbffmpeg")) {
                    SinkLog.w(TAG, "loadSo ffmpeg failed");
                    return false;
                } else if (!NativeLibLoader.loadIjkSo(context, "lbsdl")) {
                    SinkLog.w(TAG, "loadSo sdl failed");
                    return false;
                } else if (!NativeLibLoader.loadIjkSo(context, "lbplayer")) {
                    SinkLog.w(TAG, "loadSo player failed");
                    return false;
                } else {
                    // Set only after the third load succeeds, so a partial load never reports
                    // success.
                    mIsLibLoaded = true;
                    return true;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * When the flag is already true, the listener is called right away on the caller's thread.
     * Otherwise the work is handed to AsyncManager and the listener is called from inside that
     * runnable. A null listener just skips the callback.
     */
    public static void loadIJKsoAsync(final Context context, final NativeLibLoader.LoadCallback listener) {
        SinkLog.i(TAG, "loadIJKso " + mIsLibLoaded);
        if (!mIsLibLoaded) {
            AsyncManager.getInstance().exeRunnable("lodIjk", new Runnable() {
                @Override
                public void run() {
                    synchronized (BuUtils.class) {
                        // Checked again under the lock because another load may have finished
                        // between the unlocked check and the moment the runnable runs.
                        if (!mIsLibLoaded) {
                            if (!NativeLibLoader.loadIjkSo(context, "lbffmpeg")) {
                                SinkLog.w(TAG, "loadIJKso ffmpeg failed");
                                if (listener != null) {
                                    listener.load(false);
                                }
                            } else if (!NativeLibLoader.loadIjkSo(context, "lbsdl")) {
                                SinkLog.w(TAG, "loadIJKso sdl failed");
                                if (listener != null) {
                                    listener.load(false);
                                }
                            } else if (!NativeLibLoader.loadIjkSo(context, "lbplayer")) {
                                SinkLog.w(TAG, "loadIJKso player failed");
                                if (listener != null) {
                                    listener.load(false);
                                }
                            } else {
                                mIsLibLoaded = true;
                                if (listener != null) {
                                    listener.load(true);
                                }
                                SinkLog.w(TAG, "loadIJKso success");
                            }
                        } else {
                            if (listener != null) {
                                listener.load(true);
                            }
                        }
                    }

                }
            }, null);
        } else {
            if (listener != null) {
                listener.load(true);
            }
        }
    }

    /**
     * Orientation comes from DeviceUtils. Only ORIENTATION_PORTRAIT counts as portrait, and screen
     * sizes of 0 are passed on so the defaults apply.
     */
    public static int[] convertVideoSize(Context context, int vw, int vh, OutParameters outParameters) {
        if (DeviceUtils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
            return convertVideoSize(true, vw, vh, outParameters);
        } else {
            return convertVideoSize(false, vw, vh, outParameters);
        }
    }

    /**
     * Returns {width, height} for the video surface. It returns null when both vw and vh are
     * non-positive, or when the chosen mode matches no case.
     */
    public static int[] convertVideoSize(boolean isPortrait, int vw, int vh, int screenWidth, int screenHeight, OutParameters outParameters) {
        if (vw <= 0 && vh <= 0) {
            return null;
        }
        // If either screen dimension is non-positive, both are replaced by the Utils defaults.
        if (screenWidth <= 0 || screenHeight <= 0) {
            screenWidth = Utils.SCREEN_WIDTH;
            screenHeight = Utils.SCREEN_HEIGHT;
        }
        // Mode precedence: the stored preference comes first. It is forced to 0 for null
        // parameters, ads or non-video mime types. Any positive BuFeature mode then overrides
        // both.
        int displayMode = PreferenceStore.getDisplayMode();
        if (outParameters == null || outParameters.isAD || outParameters.mimeType != Bridge.MIMETYPE_VIDEO) {
            displayMode = 0;
        }
        if (BuFeature.getDisplayMode() > 0) {
            displayMode = BuFeature.getDisplayMode();
        }
        int sw, sh;
        // sw and sh are the screen's long and short sides arranged to match the orientation. For
        // example, a 1080x1920 screen in landscape gives sw=1920 and sh=1080.
        if (!isPortrait) {
            sw = Math.max(screenWidth, screenHeight);
            sh = Math.min(screenWidth, screenHeight);
        } else {
            sw = Math.min(screenWidth, screenHeight);
            sh = Math.max(screenWidth, screenHeight);
        }

        SinkLog.i(TAG, "convertVideoSize sw/sh:" + sw + "/" + sh + " " + !isPortrait);
        double nrmScreen = sw / (double) sh;
        double nrm = vw / (double) vh;
        switch (displayMode) {
            case 0:
                SinkLog.i(TAG, "DISPLAY_MODE_ORIGINAL");
                // Mode 0 fits the whole video inside the screen while keeping its aspect ratio.
                return getOriginWH(nrm, nrmScreen, sw, sh);
            case 1:
                SinkLog.i(TAG, "DISPLAY_MODE_FULLSCREEN" + ": width " + sw + "  height = " + sh);
                // Mode 1 returns the full screen size whatever the video's aspect ratio, so the
                // picture is stretched.
                return new int[]{sw, sh};
            case 5:
                SinkLog.i(TAG, "DISPLAY_MODE_FULLSCREEN_CROP" + ": width " + sw + "  height = " + sh);
                // Mode 5 covers the whole screen while keeping the aspect ratio, so one side can
                // exceed the screen.
                return getFullscreenCropWH(nrm, nrmScreen, sw, sh);
            case 2:
            case 3:
            case 4:
                SinkLog.d(TAG, "DISPLAY_MODE_PORTRAIT_CROP_BOTTOM");
                // Modes 2 to 4 only differ from a plain fit in portrait. There the width matches
                // the screen and the height follows the aspect ratio. For example, sw=1080 with
                // 1920x1080 video gives 1080/1.777 = 607.
                if (!isPortrait) {
                    return getOriginWH(nrm, nrmScreen, sw, sh);
                } else {
                    int[] wh = new int[2];
                    wh[0] = sw;
                    wh[1] = (int) (sw / nrm);
                    return wh;
                }
            case 8:
                // mirror casts whose orientation matches the screen fill it completely
                if (outParameters != null && outParameters.castType == Bridge.CASTTYPE_MIRROR
                        && ((sw < sh && vw < vh) || ((sw > sh && vw > vh)))) {
                    return new int[]{sw, sh};
                } else {
                    return getOriginWH(nrm, nrmScreen, sw, sh);
                }
            // Any other mode is logged, and the method then returns null.
            default:
                SinkLog.w(TAG, "never be here: " + displayMode);
                break;
        }
        return null;
    }

    /**
     * Passes 0x0 as the screen size, so the full overload falls back to Utils.SCREEN_WIDTH and
     * SCREEN_HEIGHT.
     */
    public static int[] convertVideoSize(boolean isPortrait, int vw, int vh, OutParameters outParameters) {
        return convertVideoSize(isPortrait, vw, vh, 0, 0, outParameters);
    }


    private static int[] getFullscreenCropWH(double nrm, double nrmScreen, int sw, int sh) {
        // A video narrower than the screen keeps the full width, and its height grows past the
        // screen. For example, 720x1280 video on 1920x1080 gives nrm 0.5625 < 1.777, so sh =
        // 1920/0.5625 = 3413 and the result is 1920x3413. Otherwise the height stays and the width
        // grows.
        if (nrm < nrmScreen) {
            sh = (int) (sw / nrm);
        } else {
            sw = (int) (sh * nrm);
        }

        SinkLog.i(TAG, "getFullscreenCropWH: width " + sw + "  height = " + sh);
        return new int[]{sw, sh};
    }

    private static int[] getOriginWH(double nrm, double nrmScreen, int sw, int sh) {
        // A video narrower than the screen keeps the full height, and its width shrinks. For
        // example, 720x1280 video on 1920x1080 gives sw = 1080*0.5625 = 607, so the result is
        // 607x1080. Otherwise the width stays and the height shrinks.
        if (nrm < nrmScreen) {
            sw = (int) (sh * nrm);
        } else {
            sh = (int) (sw / nrm);
        }
        SinkLog.i(TAG, "getOriginWH: width " + sw + "  height = " + sh);
        // Only this fit path records the size in Mouse. The fullscreen and crop results are not
        // passed there.
        Mouse.setRealVideoWidth(sw);
        Mouse.setRealVideoHeight(sh);
        return new int[]{sw, sh};
    }

    /**
     * A player header that PassParser stored under the urlID wins over outParameters.header. The
     * method returns null when the context or the parameters are null, or when neither header
     * exists.
     */
    public static Map<String, String> resolveVideoHeader(Context context, OutParameters outParameters) {
        if (context != null && outParameters != null) {
            PassParser parser = PassParser.getInstance();
            if (parser.hasPlayerHeader(outParameters.urlID)) {
                return Utils.resolveVideoHeader(parser.getPlayerHeader(outParameters.urlID));
            } else if (outParameters.header != null) {
                return Utils.resolveVideoHeader(outParameters.header);
            }
        }
        return null;
    }

    /**
     * 打印设备信息
     */
    public static void printDeviceInfo(Context context) {
        // Writes all device and version details as one online log line.
        Session session = Session.getInstance();
        SinkLog.online("DeviceInfo", "codec: " + session.getAVCName() + "/" + session.getNumCores()
                + ",codec: " + session.getAVCName() + "/" + session.getNumCores()
                + ",model: " + session.getModel() + " mf: " + Session.getInstance().getManufacturer()
                + " product: " + DeviceProperties.getProduct()
                + " os:" + Build.VERSION.SDK_INT + ",uid: " + session.getUid()
                + " hid: " + session.getHid() + ",version: " + API_VERSION + "-" + BU_VERSION_NAME + ",lelink.so version: 29767");
    }

    /**
     * Only reads and logs. Each entry in outParametersMap is logged as dying, then the current
     * outParameters is logged as latest.
     */
    public static void logSessions(String eventname) {
        for (Map.Entry<String, OutParameters> entry : BridgeContext.getInstance().outParametersMap.entrySet()) {
            SinkLog.i(TAG, "trace [" + eventname + "] dying: " + entry.getValue());
        }
        SinkLog.i(TAG, "trace [" + eventname + "] latest: " + BridgeContext.getInstance().outParameters);
    }

    // maps the configured video/audio frame types to a frame handling mode
    public static int getFrameHandleType() {
        SinkLog.i(TAG, "getFrameHandleType");
        // With no frame callback registered, the result is 0 and the preferences are never read.
        if (Session.getInstance().mFrameCallback == null) {
            return 0;
        }
        int videoType = PreferenceStore.getVideoFrameType();
        int audioType = PreferenceStore.getAudioFrameType();
        SinkLog.i(TAG, "MirrorPlayer videoType:" + videoType + " audioType:" + audioType + " callback:" + Session.getInstance().mFrameCallback);
        // Mapping by (video, audio) type: (1001,2000)→2, (1000,2000)→6 when media rendering is on
        // and 1 when it is off, (1000,2001)→3, (1001,2001)→4, (0,2001)→5. Any other pair gives 0.
        if (videoType == 1001
                && audioType == 2000) {
            return 2;

        } else if (videoType == 1000
                && audioType == 2000) {
            boolean isRender = PreferenceStore.isRenderMedia();
            SinkLog.i(TAG, "MirrorPlayer isRender:" + isRender);
            return isRender ? 6 : 1;

        } else if (videoType == 1000
                && audioType == 2001) {
            return 3;

        } else if (videoType == 1001
                && audioType == 2001) {
            return 4;

        } else if (videoType == 0
                && audioType == 2001) {
            return 5;
        }

        return 0;
    }

    /**
     * 通过投放方第三方包名获取vuuid
     */
    public static String getVuuid(String sourceUId) {
        // The receiver's own VUUID from VipAuthSDK. If sourceUId is empty, it is returned
        // unchanged, even when it is itself empty.
        String odrVuuid = VipAuthSDK.getInstance().getVUUID();
        String vuuid = odrVuuid;
        if (TextUtils.isEmpty(sourceUId)) {
            SinkLog.i(TAG, "getVuuid " + odrVuuid);
            return odrVuuid;
        }
        // The sender's entries are consulted only while the own VUUID is empty: first
        // mSourceDeviceInfoMap, then PublicCastClient. The result can still be null or empty.
        if (TextUtils.isEmpty(vuuid)) {
            LelinkDeviceBean bean = Session.getInstance().mSourceDeviceInfoMap.get(sourceUId);
            if (bean != null) {
                vuuid = bean.vuuid;
            }
        }
        if (TextUtils.isEmpty(vuuid)) {
            NetCastUserBean netCastUserBean = PublicCastClient.getInstance().getUserBeanByUid(sourceUId);
            if (netCastUserBean != null) {
                vuuid = netCastUserBean.vuuid;
            }
        }
        SinkLog.i(TAG, "getVuuid " + vuuid);
        return vuuid;
    }

    /**
     * 通过投放方第三方包名获取appID
     */
    public static String getSourceAppId(String sourceUid) {
        // An empty uid gives null. Otherwise the result is the device map's appID, then
        // PublicCastClient's sc, with empty strings treated as missing at each step.
        if (TextUtils.isEmpty(sourceUid)) {
            return null;
        }
        if (Session.getInstance().mSourceDeviceInfoMap != null) {
            LelinkDeviceBean deviceBean = Session.getInstance().mSourceDeviceInfoMap.get(sourceUid);
            if (deviceBean != null) {
                if (!TextUtils.isEmpty(deviceBean.appID)) {
                    return deviceBean.appID;
                }
            }
        }
        NetCastUserBean bean = PublicCastClient.getInstance().getUserBeanByUid(sourceUid);
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.sc)) {
                return bean.sc;
            }
        }
        return null;
    }

    /**
     * Uses the watermark bean's name when it is non-empty, and otherwise falls back to a string
     * resource.
     */
    public static String getVideoLogoName(WaterMarkBean.DataEntity.MarkBean markBean) {
        if (markBean != null) {
            if (!TextUtils.isEmpty(markBean.name)) {
                return markBean.name;
            }
        }
        return Resource.getString("lebotouping");
    }

    public static boolean isSupportTCLAnimation(int mirrorModelId, OutParameters outParameters) {
        // Only modules 1 and 10 qualify. For them, the result is true for PROTOCOL_LELINK_FP,
        // PROTOCOL_DLNA or either of the two listed source channels. Null parameters give false
        // with a log line.
        if (mirrorModelId == 1 || mirrorModelId == 10) {
            if (outParameters == null) {
                SinkLog.i(TAG, "isSupportTCLAnimation invalid playInfo");
                return false;
            } else if (outParameters.protocol == Bridge.PROTOCOL_LELINK_FP) {
                return true;
            } else if (outParameters.protocol == Bridge.PROTOCOL_DLNA) {
                return true;
            } else if (TextUtils.equals(outParameters.sourceChannel, "10122") || TextUtils.equals(outParameters.sourceChannel, "16407")) {
                return true;
            } else {
                SinkLog.i(TAG, "isSupportTCLAnimation " + outParameters.protocol + " / " + outParameters.sourceChannel);
                return false;
            }
        } else {
            return false;
        }

    }

    public static boolean disableTCLAnimation(int mirrorModelId, OutParameters outParameters) {
        // True only for module 1 combined with the DLNA protocol.
        if (mirrorModelId == 1) {
            if (outParameters.protocol == Bridge.PROTOCOL_DLNA) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTclRotateScreen() {
        // True only when the stored mirror menu show type equals 1.
        int screenHR = PreferenceStore.getMirrorMenuShowType();
        if (screenHR == 1) {
            return true;
        }
        return false;
    }

    /**
     * 获取投屏方的uuid、tid和session
     */
    public static HashMap<String, String> getSourceUUidAndTid(String sourceUid) {
        // Returns a new map with source_uuid, source_tid and source_session. A non-empty device
        // map is preferred and supplies vsession; the PublicCastClient fallback supplies sid
        // instead. Values inside the map may be null. The method returns null for an empty uid or
        // when neither source has an entry.
        if (TextUtils.isEmpty(sourceUid)) {
            SinkLog.w(TAG, "getSourceUUidAndTid invalid source uid");
            return null;
        }
        HashMap<String, String> mSourceUUidAndTid = new HashMap<>();
        if (Session.getInstance().mSourceDeviceInfoMap != null && Session.getInstance().mSourceDeviceInfoMap.size() > 0) {
            LelinkDeviceBean deviceBean = Session.getInstance().mSourceDeviceInfoMap.get(sourceUid);
            if (deviceBean != null) {
                mSourceUUidAndTid.put("source_uuid", deviceBean.vuuid);
                mSourceUUidAndTid.put("source_tid", deviceBean.tid);
                mSourceUUidAndTid.put("source_session", deviceBean.vsession);
                return mSourceUUidAndTid;
            }
        }

        NetCastUserBean bean = PublicCastClient.getInstance().getUserBeanByUid(sourceUid);
        if (bean != null) {
            mSourceUUidAndTid.put("source_uuid", bean.vuuid);
            mSourceUUidAndTid.put("source_tid", bean.tid);
            mSourceUUidAndTid.put("source_session", bean.sid);
            return mSourceUUidAndTid;
        }

        SinkLog.w(TAG, "getSourceUUidAndTid,value is invalid");
        return null;
    }

    /**
     * 是否与当前播放的投屏方是同一台设备
     */
    public static boolean isSameSourceDevice(String uid) {
        // Compares against the player info that UILife currently holds.
        return Utils.isSameSourceDevice(UILife.getInstance().getCurrentPlayerInfo(), uid);
    }

    /**
     * 投屏方和接收方是不是同一个账号
     */
    public static boolean isTheSameUser(String uid) {
        // Compares the sender's vuuid with the VipAuthSetting uuid, ignoring case. It tries the
        // device map first and then PublicCastClient. It returns false for an empty uid, a missing
        // setting or an empty receiver uuid.
        if (TextUtils.isEmpty(uid)) {
            SinkLog.i(TAG, "isTheSameUser, source is null");
            return false;
        }
        VipAuthSetting authSetting = VipAuthSDK.getInstance().getVipAuthSetting();
        if (authSetting == null || TextUtils.isEmpty(authSetting.uuid)) {
            SinkLog.i(TAG, "isTheSameUser, vipAuthSetting is null");
            return false;
        }
        if (Session.getInstance().mSourceDeviceInfoMap != null
                && Session.getInstance().mSourceDeviceInfoMap.get(uid) != null) {
            String suid = Session.getInstance().mSourceDeviceInfoMap.get(uid).vuuid;
            if (!TextUtils.isEmpty(suid) && suid.equalsIgnoreCase(authSetting.uuid)) {
                SinkLog.i(TAG, "isTheSameUser, sink user is the same as source ");
                return true;
            }
        }
        if (PublicCastClient.getInstance().getUserBeanByUid(uid) != null) {
            String suid = PublicCastClient.getInstance().getUserBeanByUid(uid).vuuid;
            if (!TextUtils.isEmpty(suid) && suid.equalsIgnoreCase(authSetting.uuid)) {
                SinkLog.i(TAG, "isTheSameUser, sink user is the same as source ");
                return true;
            }
        }
        SinkLog.i(TAG, "isTheSameUser, sink user is not the same as source ");
        return false;
    }

    /**
     * 是否是云渲染投屏
     */
    public static boolean isCloudMirror(OutParameters outParameters) {
        // True only when the protocol is PROTOCOL_CLOUD_MIRROR, and false for null parameters.
        if (outParameters == null) {
            return false;
        }
        if (outParameters.protocol == Bridge.PROTOCOL_CLOUD_MIRROR) {
            SinkLog.i(TAG, "isCloudMirror,true");
            return true;
        }
        return false;
    }

    public static void clearConnectDevice() {
        SinkLog.i(TAG, "clearConnectDevice");
        // Each map is cleared completely, but only once it holds more than 10 entries. Maps with
        // 10 or fewer entries, and null maps, are left as they are.
        if (Session.getInstance().mSourceDeviceInfoMap != null && Session.getInstance().mSourceDeviceInfoMap.size() > 10) {
            Session.getInstance().mSourceDeviceInfoMap.clear();
            SinkLog.i(TAG, "clearConnectDevice,clear mSourceDeviceInfoMap");
        }
        if (Session.getInstance().mAppleDeviceInfoMap != null && Session.getInstance().mAppleDeviceInfoMap.size() > 10) {
            Session.getInstance().mAppleDeviceInfoMap.clear();
            SinkLog.i(TAG, "clearConnectDevice,clear mAppleDeviceInfoMap");
        }
    }
}
