/*
 * Static helpers for the receiver side: loading the native libraries once, sizing the video
 * surface from the screen and video dimensions, and looking up per-source data such as HTTP
 * headers, vuuid, app id and uuid/tid maps. Library loading is guarded by the class lock and the
 * volatile soLoaded flag, which IjkLoadTask also sets. Display sizing goes from calcDisplaySize
 * through computeDisplaySize into originSize or fullscreenCropSize, and originSize also pushes its
 * result to MouseController. The source lookups check SessionManager's devicesById first and fall
 * back to PublicCastClient.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.auth.VipAuthManager;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.bean.cloud.WaterMarkBean;
import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.business.MouseController;
import com.hpplay.sdk.sink.loader.FfmpegChecker;
import com.hpplay.sdk.sink.loader.FfmpegLoader;
import com.hpplay.sdk.sink.cloud.CloudConfig;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.config.FeatureSupport;
import com.hpplay.sdk.sink.config.SystemPropertyCache;
import com.hpplay.sdk.sink.feature.VipAuthSetting;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.AppInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SinkUtils2 {
    private static final String TAG = "Utils";
    public static final String buildInfo;
    public static final String sdkVersion;
    /**
     * Becomes true only after all three libraries have loaded. It is volatile so that loadIjkLibs
     * can read it without taking the lock.
     */
    static volatile boolean soLoaded;

    static {
        SinkUtils2.soLoaded = false;
        sdkVersion = AppInfo.getVersionCode() + "";
        buildInfo = AppInfo.getBuildInfo();
    }

    /**
     * Synchronous form of IjkLoadTask. It returns true at once if the libraries are already
     * loaded. Otherwise it tries the three libraries in order and returns false at the first
     * failure, leaving the flag false so that a later call retries.
     */
    public static boolean loadNativeLibs(Context context) {
        boolean result;
        synchronized(SinkUtils2.class) {
            if(!SinkUtils2.soLoaded) {
                if(!FfmpegChecker.loadLibrary(context, "lbffmpeg")) {
                    SinkLog.w("Utils", "loadSo ffmpeg failed");
                }
                else if(!FfmpegChecker.loadLibrary(context, "lbsdl")) {
                    SinkLog.w("Utils", "loadSo sdl failed");
                }
                else if(!FfmpegChecker.loadLibrary(context, "lbplayer")) {
                    SinkLog.w("Utils", "loadSo player failed");
                }
                else {
                    SinkUtils2.soLoaded = true;
                    result = true;
                    return result;
                }

                result = false;
                return result;
            }

            result = true;
        }

        return result;
    }

    /**
     * The flag is read without the lock. If the libraries are not loaded, the work goes to an
     * IjkLoadTask on the async manager and the callback fires on that worker thread. Otherwise
     * success is reported at once on the caller's thread.
     */
    public static void loadIjkLibs(Context context, FfmpegLoader loadCallback) {
        SinkLog.i("Utils", "loadIJKso " + SinkUtils2.soLoaded);
        if(!SinkUtils2.soLoaded) {
            AsyncManager.getInstance().exeRunnable(new IjkLoadTask(context, loadCallback), null);
            return;
        }

        if(loadCallback != null) {
            loadCallback.load(true);
        }
    }

    public static int[] calcDisplaySize(Context context, int videoWidth, int videoHeight, OutParameters sinkInfo) {
        // An orientation value of 1 is treated as portrait. Any other value takes the landscape
        // path.
        int deviceType = DeviceCapability.getOrientation(context);
        boolean isPortrait = deviceType == 1;
        return SinkUtils2.computeDisplaySize(isPortrait, videoWidth, videoHeight, sinkInfo);
    }

    /**
     * Returns {width, height} for the video view. It returns null when neither video dimension is
     * positive or when the chosen mode is not handled below.
     */
    public static int[] computeDisplaySize(boolean isPortrait, int videoWidth, int videoHeight, OutParameters sinkInfo) {
        int[] wh = null;
        if(videoWidth > 0 || videoHeight > 0) {
            int newDisplayMode = SinkPreferences.getDisplayMode();
            // The saved display mode applies only to non-ad content whose mimeType is 102.
            // Everything else, including a null sinkInfo, falls back to mode 0.
            if(sinkInfo == null || ((sinkInfo.isAD) || sinkInfo.mimeType != 102)) {
                newDisplayMode = 0;
            }

            // A positive UFO model flag overrides both the saved mode and that fallback.
            if(FeatureSupport.getUfoModelFlag() > 0) {
                newDisplayMode = FeatureSupport.getUfoModelFlag();
            }

            boolean isLandscape = !isPortrait;
            int left;
            int screenWidth;
            int screenHeight;
            // In landscape, left takes the longer screen side and screenWidth the shorter. In
            // portrait the two are swapped. So, despite the names, left is always the horizontal
            // extent and screenWidth the vertical one.
            if(isLandscape) {
                left = Math.max(SinkUtils.sScreenWidth, SinkUtils.sScreenHeight);
                screenWidth = Math.min(SinkUtils.sScreenWidth, SinkUtils.sScreenHeight);
            }
            else {
                screenWidth = Math.min(SinkUtils.sScreenWidth, SinkUtils.sScreenHeight);
                screenHeight = Math.max(SinkUtils.sScreenWidth, SinkUtils.sScreenHeight);
                left = screenWidth;
                screenWidth = screenHeight;
            }

            SinkLog.i("Utils", "convertVideoSize sw/sh:" + left + "/" + screenWidth + " " + isLandscape);
            // Example: a 1920x1080 landscape screen gives a screenAR of 1.778, and a 4:3 video
            // gives a videoAR of 1.333.
            double screenAR = ((double)left) / ((double)screenWidth);
            double videoAR = ((double)videoWidth) / ((double)videoHeight);
            switch(newDisplayMode) {
                // Stretches the video to the whole screen whatever its aspect ratio.
                case 1: {
                    SinkLog.i("Utils", "DISPLAY_MODE_FULLSCREEN: width " + left + "  height = " + screenWidth);
                    wh = new int[]{left, screenWidth};
                    return wh;
                }
                case 5: {
                    SinkLog.i("Utils", "DISPLAY_MODE_FULLSCREEN_CROP: width " + left + "  height = " + screenWidth);
                    return SinkUtils2.fullscreenCropSize(videoAR, screenAR, left, screenWidth);
                }
                case 2:
                case 3:
                // In landscape these modes fit the video inside the screen. In portrait they keep
                // the full screen width and derive the height from the video ratio. Example: with
                // a 1080-wide portrait screen and a 16:9 video, the height is 1080/1.778 = 607.
                case 4: {
                    SinkLog.d("Utils", "DISPLAY_MODE_PORTRAIT_CROP_BOTTOM");
                    if(isLandscape) {
                        wh = SinkUtils2.originSize(videoAR, screenAR, left, screenWidth);
                    }
                    else {
                        screenHeight = (int)(((double)left) / videoAR);
                        wh = new int[]{left, screenHeight};
                    }

                    return wh;
                }
                case 0: {
                    SinkLog.i("Utils", "DISPLAY_MODE_ORIGINAL");
                    return SinkUtils2.originSize(videoAR, screenAR, left, screenWidth);
                }
                case 8: {
                    // Fills the screen only for castType 2 when the screen and the video have the
                    // same orientation, either both taller than wide or both wider than tall.
                    // Otherwise the video is fitted as in mode 0.
                    if(sinkInfo != null && sinkInfo.castType == 2 && (left < screenWidth && videoWidth < videoHeight || (left > screenWidth && videoWidth > videoHeight))) {
                        wh = new int[]{left, screenWidth};
                        return wh;
                    }

                    return SinkUtils2.originSize(videoAR, screenAR, left, screenWidth);
                }
                // Unknown modes return null.
                default: {
                    SinkLog.w("Utils", "never be here: " + newDisplayMode);
                    return wh;
                }
            }
        }

        return wh;
    }

    /**
     * Scales the video to cover the screen: one side matches the screen and the other overflows
     * it. Example: on a 1920x1080 screen (1.778), a 4:3 video (1.333) has the smaller ratio, so
     * the width stays 1920 and the height becomes 1920/1.333 = 1440.
     */
    private static int[] fullscreenCropSize(double videoAR, double screenAR, int screenWidth, int screenHeight) {
        if(videoAR < screenAR) {
            screenHeight = (int)(((double)screenWidth) / videoAR);
        }
        else {
            screenWidth = (int)(((double)screenHeight) * videoAR);
        }

        SinkLog.i("Utils", "getFullscreenCropWH: width " + screenWidth + "  height = " + screenHeight);
        return new int[]{screenWidth, screenHeight};
    }

    /**
     * Fits the video inside the screen, matching one side and shrinking the other. Example: on a
     * 1920x1080 screen, a 4:3 video keeps height 1080 and gets width 1080*1.333 = 1440. A 2.35
     * video keeps width 1920 and gets height 1920/2.35 = 817.
     */
    private static int[] originSize(double videoAR, double screenAR, int screenWidth, int screenHeight) {
        if(videoAR < screenAR) {
            screenWidth = (int)(((double)screenHeight) * videoAR);
        }
        else {
            screenHeight = (int)(((double)screenWidth) / videoAR);
        }

        SinkLog.i("Utils", "getOriginWH: width " + screenWidth + "  height = " + screenHeight);
        // Every caller of this helper records the fitted size as the mouse source size. That
        // covers modes 0 and 8 and the landscape branch of modes 2 to 4.
        MouseController.setSourceWidth(screenWidth);
        MouseController.setSourceHeight(screenHeight);
        return new int[]{screenWidth, screenHeight};
    }

    /**
     * Returns null when context or sinkInfo is null or when no headers exist. Headers that
     * PassParser holds for the urlID take precedence over sinkInfo.header.
     */
    public static Map<String, String> getHttpHeaders(Context context, OutParameters sinkInfo) {
        Map<String, String> httpHeaders = null;
        if(context != null && sinkInfo != null) {
            PassParser parser = PassParser.getInstance();
            if(parser.hasPassHeader(sinkInfo.urlID)) {
                httpHeaders = SinkUtils.parseVideoHeader(parser.getPassHeader(sinkInfo.urlID));
            }
            else {
                Map header = sinkInfo.header;
                if(header != null) {
                    httpHeaders = SinkUtils.mapToQueryString(sinkInfo.header);
                }
            }
        }

        return httpHeaders;
    }

    /**
     * Writes session, build and firmware details to the log. The native library version is logged
     * as a fixed string.
     */
    public static void logDeviceInfo(Context context) {
        SessionManager sessionManager = SessionManager.getInstance();
        SinkLog.i("DeviceInfo", "codec: " + sessionManager.getLocalIp() + "/" + sessionManager.getPlatformId());
        SinkLog.i("DeviceInfo", "model: " + sessionManager.getDeviceMode() + " mf: " + SessionManager.getInstance().getManufacturer() + " product: " + Build.PRODUCT + " os:" + Build.VERSION.SDK_INT);
        SinkLog.i("DeviceInfo", "uid: " + sessionManager.getUid() + " hid: " + sessionManager.getHid());
        SinkLog.i("DeviceInfo", "version: " + SinkUtils2.sdkVersion + "-" + SinkUtils2.buildInfo);
        SinkLog.i("DeviceInfo", "fir: " + SystemPropertyCache.getProperty("ro.product.firmware") + " sw.v:" + SystemPropertyCache.getProperty("ro.sw.version"));
        SinkLog.i("DeviceInfo", "lelink.so version: 90333");
    }

    /**
     * Logs each dying entry from ProtocolManager and then its latest info, all tagged with the
     * given label.
     */
    public static void logTrace(String tag) {
        Iterator mutipleInfo = ProtocolManager.getInstance().dyingInfos.entrySet().iterator();
        while(mutipleInfo.hasNext()) {
            SinkLog.i(TAG, "trace [" + tag + "] dying: " + ((Map.Entry) mutipleInfo.next()).getValue());
        }

        SinkLog.i(TAG, "trace [" + tag + "] latest: " + ProtocolManager.getInstance().latestInfo);
    }

    /**
     * Maps the saved video and audio frame types to a handling code. The code stays 0 when no
     * frame callback is registered or when the pair matches none of the cases.
     */
    public static int getFrameHandleType() {
        SinkLog.i(TAG, "getFrameHandleType");
        int frameHandleType = 0;
        if(SessionManager.getInstance().frameCallback != null) {
            int videoType = SinkPreferences.getVideoFrameType();
            int audioType = SinkPreferences.getAudioFrameType();
            SinkLog.i(TAG, "MirrorPlayer videoType:" + videoType + " audioType:" + audioType + " callback:" + SessionManager.getInstance().frameCallback);
            // Example: video 1001 with audio 2000 gives 2. Video 1000 with audio 2000 gives 6 when
            // media rendering is on and 1 when it is off. Video 0 with audio 2001 gives 5.
            if(videoType == 1001 && audioType == 2000) {
                frameHandleType = 2;
            }
            else if(videoType == 1000 && audioType == 2000) {
                boolean isRender = SinkPreferences.isRenderMedia();
                SinkLog.i(TAG, "MirrorPlayer isRender:" + isRender);
                frameHandleType = isRender ? 6 : 1;
            }
            else if(videoType == 1000 && audioType == 2001) {
                frameHandleType = 3;
            }
            else if(videoType == 1001 && audioType == 2001) {
                frameHandleType = 4;
            }
            else {
                if(videoType == 0 && audioType == 2001) {
                    frameHandleType = 5;
                }
            }
        }

        return frameHandleType;
    }

    /**
     * Returns the sink's own uuid whenever that uuid is non-empty, and also when sourceUid is
     * empty. Otherwise it falls back to the source device's vuuid and then to the public cast
     * user's vuuid.
     */
    public static String getVuuid(String sourceUid) {
        String uuid = VipAuthManager.getInstance().getUuid();
        if(TextUtils.isEmpty(sourceUid)) {
            SinkLog.i(TAG, "getVuuid " + uuid);
        }
        else {
            LelinkDeviceBean lelinkDeviceBean;
            if(TextUtils.isEmpty(uuid)) {
                lelinkDeviceBean = SessionManager.getInstance().devicesById.get(sourceUid);
                if(lelinkDeviceBean != null) {
                    uuid = lelinkDeviceBean.vuuid;
                }
            }

            if(TextUtils.isEmpty(uuid)) {
                NetCastUserBean castClient = PublicCastClient.getInstance().getUserByUid(sourceUid);
                if(castClient != null) {
                    uuid = castClient.vuuid;
                }
            }

            SinkLog.i(TAG, "getVuuid " + uuid);
        }

        return uuid;
    }

    /**
     * Looks up the app id first from the device bean and then from the sc field of the public cast
     * user. It returns null when sourceUid is empty or when neither gives a non-empty value.
     */
    public static String getAppId(String sourceUid) {
        String appId = null;
        if(TextUtils.isEmpty(sourceUid)) {
            return appId;
        }

        if(SessionManager.getInstance().devicesById != null) {
            LelinkDeviceBean lelinkDeviceBean = SessionManager.getInstance().devicesById.get(sourceUid);
            if(lelinkDeviceBean != null && !TextUtils.isEmpty(lelinkDeviceBean.appID)) {
                return lelinkDeviceBean.appID;
            }
        }
        NetCastUserBean castClient = PublicCastClient.getInstance().getUserByUid(sourceUid);
        if(castClient != null && !TextUtils.isEmpty(castClient.sc)) {
            return castClient.sc;
        }

        return appId;
    }

    public static String getWaterMarkName(WaterMarkBean.DataEntity.MarkBean waterMarkInfo) {
        return waterMarkInfo != null && !TextUtils.isEmpty(waterMarkInfo.name) ? waterMarkInfo.name : Resource.getString("lebotouping");
    }

    /**
     * True only for castType 1 or 10 when the protocol is 2 or 5 or the source channel is one of
     * the two listed codes. A null sinkInfo gives false.
     */
    public static boolean isSupportVendorAnimation(int castType, OutParameters sinkInfo) {
        boolean b = false;
        if(castType == 1 || castType == 10) {
            if(sinkInfo == null) {
                SinkLog.i(TAG, "isSupportVendorAnimation invalid playInfo");
            }
            else if(sinkInfo.protocol == 2) {
                b = true;
            }
            else if(sinkInfo.protocol == 5) {
                b = true;
            }
            else if(TextUtils.equals(sinkInfo.sourceChannel, "10122") || TextUtils.equals(sinkInfo.sourceChannel, "16407")) {
                b = true;
            }
            else {
                SinkLog.i(TAG, "isSupportVendorAnimation " + sinkInfo.protocol + " / " + sinkInfo.sourceChannel);
            }
        }
        return b;
    }

    /**
     * sinkInfo is read only when castType is 1, so any other cast type accepts a null sinkInfo.
     */
    public static boolean isProtocol5(int castType, OutParameters sinkInfo) {
        boolean b = false;
        if(castType == 1) {
            if(sinkInfo.protocol == 5) {
                b = true;
            }
        }

        return b;
    }


    /**
     * Performs the same cast type test as the first check in isSupportVendorAnimation.
     */
    @Deprecated
    public static boolean isAnimationCastType(int castType) {
        boolean  b = false;

        int supportedType = 1;
        int supportedModel = 10;
        if(castType == supportedType || castType == supportedModel) {
            b = true;
        }

        return b;
    }

    /**
     * Low latency counts as enabled only when the mirror menu show type is 1.
     */
    public static boolean isLowLatencyEnabled() {
        return SinkPreferences.getMirrorMenuShowType() == 1;
    }

    /**
     * Fills source_uuid, source_tid and source_session from the device bean if one is found, or
     * else from the public cast user, whose session comes from its sid field. It returns null when
     * sourceUid is empty or when neither source knows the uid.
     */
    public static HashMap<String, String> getSourceUuidAndTid(String sourceUid) {
        HashMap<String, String> sourceUuidTidMap = null;
        if(TextUtils.isEmpty(sourceUid)) {
            SinkLog.w(TAG, "getSourceUUidAndTid invalid source uid");
            return null;
        }

        sourceUuidTidMap = new HashMap<>();
        if(SessionManager.getInstance().devicesById != null && SessionManager.getInstance().devicesById.size() > 0) {
            LelinkDeviceBean lelinkDeviceBean = SessionManager.getInstance().devicesById.get(sourceUid);
            if(lelinkDeviceBean != null) {
                sourceUuidTidMap.put("source_uuid", lelinkDeviceBean.vuuid);
                sourceUuidTidMap.put("source_tid", lelinkDeviceBean.tid);
                sourceUuidTidMap.put("source_session", lelinkDeviceBean.vsession);
                return sourceUuidTidMap;
            }
        }

        NetCastUserBean castClient = PublicCastClient.getInstance().getUserByUid(sourceUid);
        if(castClient != null) {
            sourceUuidTidMap.put("source_uuid", castClient.vuuid);
            sourceUuidTidMap.put("source_tid", castClient.tid);
            sourceUuidTidMap.put("source_session", castClient.sid);
            return sourceUuidTidMap;
        }

        SinkLog.w(TAG, "getSourceUUidAndTid,value is invalid");
        return null;
    }

    /**
     * Compares the configured auth URL to the two listed servers, ignoring case. It returns 100 or
     * 101 for those servers and 0 for any other URL.
     */
    public static int getAuthorServerType() {
        return "http://testsdkauth.example:90/Author/TVAuthor/?".equalsIgnoreCase(CloudConfig.authUrl) ? 100 : ("http://dev.example:90/Author/TVAuthor/?".equalsIgnoreCase(CloudConfig.authUrl) ? 101 : 0);
    }

    /**
     * Compares the uid with the source uid that BusinessManager currently holds.
     */
    public static boolean isCurrentSource(String sourceUid) {
        return SinkUtils.isEqual(BusinessManager.getInstance().getCurrentSourceUid(), sourceUid);
    }


    /**
     * True when the sink's VIP uuid matches, ignoring case, the vuuid of the source device or, if
     * that does not match, the vuuid of the public cast user. It returns false when sourceUid or
     * the sink uuid is empty.
     */
    public static boolean isTheSameUserUuid(String sourceUid) {
        boolean sameAsBle = false;
        boolean sameAsNetCast = false;
        String uid4NetCast = null;
        boolean isSame = false;
        String uid4BLE = null;
        if(TextUtils.isEmpty(sourceUid)) {
            SinkLog.i("Utils", "isTheSameUserUuid, sourceUid is null");
        }
        else {
            VipAuthSetting vipAuthSetting = VipAuthManager.getInstance().getSetting();
            if(vipAuthSetting != null && !TextUtils.isEmpty(vipAuthSetting.uuid)) {
                if(SessionManager.getInstance().devicesById != null && SessionManager.getInstance().devicesById.get(sourceUid) != null) {
                    uid4BLE = SessionManager.getInstance().devicesById.get(sourceUid).vuuid;
                    if(!TextUtils.isEmpty(uid4BLE) && uid4BLE.equalsIgnoreCase(vipAuthSetting.uuid)) {
                        sameAsBle = true;
                        SinkLog.i("Utils", "isTheSameUserUuid, sink user uid is the same as sourceUid ");
                        return sameAsBle;
                    }
                }

                if(PublicCastClient.getInstance().getUserByUid(sourceUid) != null) {
                    uid4NetCast = PublicCastClient.getInstance().getUserByUid(sourceUid).vuuid;
                    if(!TextUtils.isEmpty(uid4NetCast) && uid4NetCast.equalsIgnoreCase(vipAuthSetting.uuid)) {
                        sameAsNetCast = true;
                        SinkLog.i("Utils", "isTheSameUserUuid, sink user uid is the same as sourceUid ");
                        return sameAsNetCast;
                    }
                }

                SinkLog.i("Utils", "isTheSameUserUuid, sink user uid is not the same as sourceUid ");
                return isSame;
            }

            SinkLog.i("Utils", "isTheSameUserUuid, vipAuthSetting is null");
        }

        return isSame;
    }
}
