/*
 * Picks the player and rendering path for mirroring and video playback, using user preferences, a
 * player config from PlayerConfigControl, device identity strings from DeviceInfo, and library
 * files on disk. It also rewrites special play URLs. Each public decision method checks its
 * sources in a fixed priority: an explicit preference first, then the config, then per-device
 * rules, then a default. The first source that matches wins, so moving a check changes the
 * outcome. The class holds no mutable state and reads everything from shared singletons and the
 * filesystem. isIjkMediaPlayer calls normalizePlayUrl before its URL-based checks, so outP.url may
 * already be rewritten when they run.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.cloud.CloudConfig;
import com.hpplay.sdk.sink.config.ChannelCheck;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.config.FeatureSupport;
import com.hpplay.sdk.sink.config.PlayerConfigControl;
import com.hpplay.sdk.sink.config.SystemPropertyCache;
import com.hpplay.sdk.sink.loader.IjkLoader;
import com.hpplay.sdk.sink.pass.UrlKeyCache;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.DeviceInfo;
import com.hpplay.sdk.sink.store.SinkPreference;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CodecNames;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.io.File;

public class PlayerSelector {

    /**
     * Log tag shared by every decision method, so one tag filter shows the whole selection trace.
     */
    private static final String TAG = "PlayerType";
    public static final String TCL_MS848C_MODEL = "TCL-CN-MS848C-P5";
    public static final String ROWA_MS828_MODEL = "ROWA-CN-MS828-UX1600-CUD";
    /**
     * Decoder names are lowercased once when the class loads, so comparisons can use
     * equalsIgnoreCase, and contains or startsWith on an already lowercased codec name.
     */
    public static final String OMX_MTK_AVC_DECODER = "omx.mtk.video.decoder.avc".toLowerCase();
    public static final String OMX_HISI_DECODER = "OMX.hisi.video.decoder".toLowerCase();
    public static final String OMX_MS_AVC_DECODER = "OMX.MS.AVC.Decoder".toLowerCase();
    public static final String OMX_AMLOGIC_AVC_DECODER = "OMX.amlogic.avc.decoder".toLowerCase();
    public static final String OMX_AMLOGIC_AVC_AWESOME_DECODER = "OMX.amlogic.avc.decoder.awesome".toLowerCase();
    public static final String OMX_QCOM_AVC_DECODER = "OMX.qcom.video.decoder.avc".toLowerCase();
    public static final String OMX_REALTEK_DECODER = "OMX.realtek.video.dec".toLowerCase();
    public static final String OMX_RTK_DECODER = "OMX.RTK.video.decoder".toLowerCase();
    public static final String OMX_RK_AVC_DECODER = "OMX.rk.video_decoder.avc".toLowerCase();
    public static final String OMX_HANTRO_DECODER = "OMX.hantro.81x0.video.decoder".toLowerCase();
    public static final String OMX_ACTION_DECODER = "OMX.Action.Video.Decoder".toLowerCase();
    public static final String OMX_GOOGLE_PREFIX = "OMX.google.".toLowerCase();
    public static final String OMX_ALLWINNER_AVC_DECODER = "OMX.allwinner.video.decoder.avc".toLowerCase();
    public static final String OMX_GK_AVC_DECODER = "OMX.GK.AVC.Decoder".toLowerCase();

    private static final String CUSTOM_SCHEME_PREFIX = "customscheme://";
    private static final String STREAMING_SCHEME_PREFIX = "streaming://";
    private static final String WCVIDEO_SCHEME_PREFIX = "wcvideo://";
    private static final String WCPLAYERSTREAM_SCHEME_PREFIX = "wcplayerstream://";
    private static final String RTDATA_SCHEME_PREFIX = "RTDATA://";
    private static final String HTTP_PREFIX = "http://";
    /**
     * These include the "://" separator, so they match only where the loopback name directly
     * follows a scheme, not inside a path.
     */
    private static final String LOOPBACK_IP_SUFFIX = "://127.0.0.1";
    private static final String LOCALHOST_SUFFIX = "://localhost";

    /**
     * True only when model, manufacturer and codec all match and the SDK is exactly 19.
     * getPlayerType then returns 34 for this device.
     */
    private static boolean isSunniwellRealtekSoftDecoder() {
        String model = DeviceInfo.getInstance().getModel();
        String codec = DeviceInfo.getInstance().getCodecName();
        boolean ret = "DB2116".equalsIgnoreCase(model) && "sunniwell".equalsIgnoreCase(DeviceInfo.getInstance().getManufacturer()) && OMX_REALTEK_DECODER.equalsIgnoreCase(codec) &&
                Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
        if (ret) {
            SinkLog.i(TAG, "realtek android 19 sunniwell soft decoder");
        }
        return ret;
    }

    /**
     * Requires an exact case-insensitive match on manufacturer, model and codec together. On a
     * match getPlayerType returns 34.
     */
    private static boolean isMediaTekSoftDecoder() {
        String model = DeviceInfo.getInstance().getModel();
        String codec = DeviceInfo.getInstance().getCodecName();
        boolean ret = "MediaTek".equalsIgnoreCase(DeviceInfo.getInstance().getManufacturer()) && "光峰小白S2W".equalsIgnoreCase(model) && OMX_MS_AVC_DECODER.equalsIgnoreCase(codec);
        if (ret) {
            SinkLog.i(TAG, "MediaTek soft decoder");
        }
        return ret;
    }

    /**
     * Returns a player type code. The first rule that matches wins, in this order: mimeType, the
     * mirror decoder preference, the surface type preference, the config's mpt, device-specific
     * rules, and finally native library or file checks.
     */
    public static int getPlayerType(Context context, OutParameters outP) {
        // mimeType 101 short-circuits every preference, config and device rule.
        if (outP.mimeType == 101) {
            return 35;
        }

        // Preferences 1 and 3 return at once. Preference 4 returns only when the package check
        // passes and a native library file exists; otherwise it falls through to the later rules.
        switch (SinkPreference.getMirrorDecoder()) {
            case 1:
                SinkLog.i(TAG, "getPlayerType system a ");
                return 31;
            case 3:
                SinkLog.i(TAG, "getPlayerType hisi a ");
                return 55;
            case 4:
                // check package
                if (FeatureSupport.isHappyplayAwPackage(context)) {
                    int videoLibType = getNativeVideoLibType();

                    if (videoLibType != -1) {
                        SinkLog.i(TAG, "getPlayerType all winner a ");
                        return videoLibType;
                    }
                }
                break;
            default:
                break;
        }

        // Surface type 4 (logged as soft decoder) returns 34 ahead of any config or device rule.
        if (4 == SinkPreference.getSurfaceType()) {
            SinkLog.i(TAG, "getPlayerType softdecoder");
            return 34;
        }

        PlayerConfigBean.DataEntity config = PlayerConfigControl.getInstance().getConfig();
        if (config != null) {
            // Only mpt values 31, 34, 41, 42 and 55 are trusted. Any other value, including 0, is
            // ignored and selection continues.
            switch (config.mpt) {
                case 31:
                case 34:
                case 41:
                case 42:
                case 55:
                    SinkLog.i(TAG, "getPlayerType s " + config.mpt);
                    return config.mpt;
                default:
                    break;
            }
        }

        // Each device rule below returns a fixed code. They are checked before the package and
        // library fallbacks, so a device that matches one never reaches getMirrorPlayerType.
        if (Feature.isSystemMirrorDevice()) {
            return 31;
        }
        if ("Hisilicon".equalsIgnoreCase(DeviceInfo.getInstance().getManufacturer()) && "V6".equals(DeviceInfo.getInstance().getModel())) {
            return 31;
        }

        if (isSunniwellRealtekSoftDecoder()) {
            return 34;
        }
        if (isMediaTekSoftDecoder()) {
            return 34;
        }

        // Checked after the soft-decoder device rules, so those devices still get 34 even when
        // native mirroring is disabled.
        if (Feature.isNativeMirrorDisabled()) {
            return 31;
        }

        //针对该方案，使用原生的播放库
        if (FeatureSupport.isHappyplayAwPackage(context)) {
            // The package check runs again here because preference 4 is only one route. Without a
            // native library file this branch returns 31, not getMirrorPlayerType.
            int videoLibType = getNativeVideoLibType();

            if (videoLibType != -1) {
                return videoLibType;
            }

            // no avaiable native lib
            return 31;
        }

        // Reached only when no earlier rule matched. The result is 31 or 55.
        return getMirrorPlayerType(context);
    }

    /**
     * 按系统版本选择原生库，当没有原生库时返回-1
     *
     * @return 42 或 41
     */
    private static int getNativeVideoLibType() {
        // Checks exactly one file, chosen by SDK: on SDK 19 it looks only for libhpplayvideo19.so
        // and returns 42 if present, below 19 only for libhpplayvideo.so and returns 41. A missing
        // file gives -1, and callers treat -1 as "no native library".
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            String lib = ContextPath.jointPath(ContextPath.getPath("lib"), "libhpplayvideo19.so");
            File file = new File(lib);
            if (file.exists()) {
                return 42;
            }
        } else {
            String lib = ContextPath.jointPath(ContextPath.getPath("lib"), "libhpplayvideo.so");
            File file = new File(lib);
            if (file.exists()) {
                return 41;
            }
        }
        return -1;
    }

    /**
     * 获取原生库以外的播放类型
     */
    private static int getMirrorPlayerType(Context context) {
        // Defaults to 31. It becomes 55 only when SDK <= 23, /system/lib/libskyplaymirror.so
        // exists, and the device is not the hi3751 model with the hisi decoder.
        int playerType = 31;
        if (Build.VERSION.SDK_INT <= 23) {
            String model = DeviceInfo.getInstance().getModel();
            String codec = DeviceInfo.getInstance().getCodecName();
            // The model and codec must both match to block 55. A hi3751 model with another codec
            // can still get 55 if the system library exists.
            boolean matchHisi = "hi3751".equalsIgnoreCase(model) && OMX_HISI_DECODER.equalsIgnoreCase(codec);
            File lib = new File("/system/lib/libskyplaymirror.so");
            if (!matchHisi && lib.exists()) {
                playerType = 55;
            }
        }
        return playerType;
    }

    /**
     * Returns true only below SDK 21. The init rc files are probed in order sun5i, sun6i, sun7i,
     * sun8i, sun9i, sun4i, and the first one found decides; if none exists the result is false.
     */
    public static boolean isAllwinnerPlatform() {
        if (Build.VERSION.SDK_INT < 21) {
            //is all winner
            if (new File("/init.sun5i.rc").exists()) {
                return false;
            } else if (new File("/init.sun6i.rc").exists()) {
                // For sun6i, a matching firmware prefix makes the result depend on ro.sw.version.
                // Example: firmware "v0.2.1" with version "NULL" gives false, with version "1.0"
                // gives true; firmware "v2.0" gives true whatever the version.
                String firmware = SystemPropertyCache.getProperty("ro.product.firmware");
                String version = SystemPropertyCache.getProperty("ro.sw.version");
                if (firmware.startsWith("v0.1") || firmware.startsWith("v0.2")
                        || firmware.startsWith("v0.42") || firmware.startsWith("v0.4")
                        || firmware.startsWith("v0.8")) {
                    // The comparison is against the literal text "NULL", not a Java null.
                    if (version.equals("NULL")) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            } else if (new File("/init.sun7i.rc").exists()) {
                // Same pattern as sun6i but with a longer prefix list. Example: firmware "v1.1.5"
                // with version "NULL" gives false; firmware "v4.4.2" matches no listed prefix and
                // reaches the v4.4 branch, giving false; firmware "v3.0" gives true.
                String firmware = SystemPropertyCache.getProperty("ro.product.firmware");
                String version = SystemPropertyCache.getProperty("ro.sw.version");
                if (firmware.startsWith("v1.2") || firmware.startsWith("v1.1")
                        || firmware.startsWith("v1.0") || firmware.startsWith("v0.9")
                        || firmware.startsWith("v0.8") || firmware.startsWith("v0.82")
                        || firmware.startsWith("v0.6") || firmware.startsWith("v0.4") || firmware.startsWith("v0.2")) {
                    if (version.equals("NULL")) {
                        return false;
                    } else {
                        return true;
                    }
                } else if (firmware.startsWith("v4.4")) {
                    return false;
                } else {
                    return true;
                }
            } else if (new File("/init.sun8i.rc").exists()) {
                return true;
            } else if (new File("/init.sun9i.rc").exists()) {
                return true;
            } else if (new File("/init.sun4i.rc").exists()) {
                return false;
            }
        }
        // Also reached on SDK 21 and above, where no rc files are probed.
        return false;
    }

    /**
     * True only for one exact model string on SDK 19. isDecoderGLSurface needs this to be true
     * before player type 1 can use a GL surface.
     */
    private static boolean isPreferGLSurfaceViewSystemPlayer() {
        boolean ret = "Konka Android TV 2969".equalsIgnoreCase(DeviceInfo.getInstance().getModel()) && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
        if (ret) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewSystemPlayer Konka Android TV 2969");
        }
        return ret;
    }

    /**
     * Consulted for player type 2. The 18660 channel always prefers GL; otherwise a device must
     * match one of three model, manufacturer or codec rules, each tied to one exact SDK level.
     */
    private static boolean isPreferGLSurfaceViewIjkPlayer(Context context) {
        if (ChannelCheck.is18660Channel()) {
            return true;
        }

        String model = DeviceInfo.getInstance().getModel();
        boolean ret = "Konka Android TV 2969".equalsIgnoreCase(model) && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
        if (ret) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewIjkPlayer Konka Android TV 2969");
            return true;
        }

        ret = "amlogic".equalsIgnoreCase(DeviceInfo.getInstance().getManufacturer()) && "L6_H".equalsIgnoreCase(model) && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;
        if (ret) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewIjkPlayer L6_H");
            return true;
        }

        String codec = DeviceInfo.getInstance().getCodecName();
        ret = "xiaomi".equalsIgnoreCase(DeviceInfo.getInstance().getManufacturer()) && OMX_MS_AVC_DECODER.equalsIgnoreCase(codec) && "MiTV3".equalsIgnoreCase(model) && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;
        if (ret) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewIjkPlayer MiTV3");
            return true;
        }
        return false;
    }

    /**
     * 镜像是否优先使用GLSurfaceView
     */
    private static boolean isPreferGLSurfaceViewMirror(Context context, int outP) {
        // Consulted for player type 3. The checks run in order and the first match returns true;
        // only the final fall-through returns false, except for the one device rule that can veto
        // itself.
        if (ChannelCheck.is18660Channel()) {
            return true;
        }
        boolean ret;
        String model = DeviceInfo.getInstance().getModel();
        String codec = DeviceInfo.getInstance().getCodecName();
        // isAllwinnerPlatform is itself false on SDK 21 and above, so from that level on this
        // check never matches.
        if (isAllwinnerPlatform()) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewMirror is all winner");
            return true;
        }

        // Matches the rk decoder only on SDK 22 (LOLLIPOP_MR1).
        if (OMX_RK_AVC_DECODER.equalsIgnoreCase(codec) && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        }

        // Reads a system property instead of DeviceInfo, so this match does not depend on the
        // reported model.
        ret = TextUtils.equals("HZ32E35A", SystemPropertyCache.getProperty("ro.product.hisense.model"));
        if (ret) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewMirror HZ32E35A");
            return true;
        }

        ret = TextUtils.equals("43Q5N", model) && !TextUtils.isEmpty(DeviceInfo.getInstance().getManufacturer()) && DeviceInfo.getInstance().getManufacturer().toLowerCase().contains("changhong");
        if (ret) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewMirror changhong 43Q5N");
            return true;
        }

        ret = Feature.isChangHongMstar648Machine();
        if (ret) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewMirror is ChangHongMstar648Machine");
            return true;
        }

        ret = Feature.isChangHongZls59gi();
        if (ret) {
            return true;
        }

        // The client type comes from DeviceInfo with the context, not from the model string, and
        // is compared exactly against the two model constants.
        String clientType = DeviceInfo.getInstance().getClientType(context);
        ret = TextUtils.equals(clientType, TCL_MS848C_MODEL) || TextUtils.equals(clientType, ROWA_MS828_MODEL);
        if (ret) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewMirror tcl " + clientType);
            return true;
        }

        // The codec is lowercased before startsWith, so any decoder name beginning with the hisi
        // prefix matches, in any case.
        ret = "Hi3798CV200".equalsIgnoreCase(DeviceInfo.getInstance().getModel()) && codec.toLowerCase().startsWith(OMX_HISI_DECODER);
        if (ret) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewMirror  Hi3798CV200 true");
            return true;
        }

        ret = "haier".equalsIgnoreCase(DeviceInfo.getInstance().getManufacturer()) && "Haier_T962_4GenS".equalsIgnoreCase(model) && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;
        if (ret) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewMirror Haier_T962_4GenS");
            return true;
        }

        ret = Feature.isChangHong638();
        if (ret) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewMirror changhong 638 on");
            return true;
        }

        //乐视 X4-40C
        ret = "X4-40C".equals(model) && !TextUtils.isEmpty(DeviceInfo.getInstance().getManufacturer()) && DeviceInfo.getInstance().getManufacturer().toLowerCase().contains("Mstar Semiconductor,Inc.".toLowerCase()) && Build.VERSION.SDK_INT <= 19;
        if (ret) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewMirror letv X4-40C");
            return true;
        }

        ret = "MiBOX1S".equalsIgnoreCase(model);
        if (ret) {
            SinkLog.i(TAG, "isPreferGLSurfaceView MiBOX1S");
            return true;
        }

        // Uses Build.HARDWARE rather than the DeviceInfo model, and only applies up to SDK 19.
        ret = Build.VERSION.SDK_INT <= 19 && "hi3751".equalsIgnoreCase(Build.HARDWARE) && codec.contains(OMX_HISI_DECODER);
        if (ret) {
            SinkLog.i(TAG, "isPreferGLSurfaceView hi3751");
            return true;
        }

        // outP here is an int compared with 104, not an OutParameters. This rule applies only when
        // the caller passes 104.
        ret = (outP == 104) && model.equalsIgnoreCase("WTV43K1") && DeviceInfo.getInstance().getManufacturer().contains("Whaley Technology");
        if (ret) {
            SinkLog.i(TAG, "isPreferGLSurfaceView Whaley WTV43K1");
            return true;
        }

        ret = "hisense".equalsIgnoreCase(DeviceInfo.getInstance().getManufacturer()) && model.equalsIgnoreCase("VIDAA_TV") && "mt5882".equalsIgnoreCase(Build.HARDWARE) && "MTK5507".equalsIgnoreCase(Build.DEVICE);
        if (ret) {
            SinkLog.i(TAG, "isPreferGLSurfaceView VIDAA_TV");
            return true;
        }

        // This device prefers GL unless the surface type preference is 4, which forces false. That
        // is the only rule in this method that can return false after a device match.
        ret = "xiaomi".equalsIgnoreCase(DeviceInfo.getInstance().getManufacturer()) && Build.VERSION.SDK_INT == Build.VERSION_CODES.P && "walle".equalsIgnoreCase(Build.PRODUCT);
        if (ret) {
            SinkLog.i(TAG, "isPreferGLSurfaceView,xiao mi walle device ");
            if (4 == SinkPreference.getSurfaceType()) {
                SinkLog.i(TAG, "isPreferGLSurfaceView,soft decode");
                return false;
            }
            return true;
        }

        ret = Feature.isOppoDevice() && model.equalsIgnoreCase("OPPOCNM950");
        if (ret) {
            return true;
        }

        ret = model.equalsIgnoreCase("KONKA Android TV V811") || Feature.isLcdSufoc470aDevice();
        if (ret) {
            return true;
        }

        // Nothing matched, so isDecoderGLSurface returns false for player type 3.
        SinkLog.i(TAG, "isPreferGLSurfaceView return false");
        return false;
    }

    /**
     * 是否使用GLSurfaceView
     */
    public static boolean isDecoderGLSurface(Context context, int playerType, int outP) {
        // Player type 3 reads the surface type preference; every other type reads the video
        // surface type preference. In both, 1 forces false, 2 forces true, and any other value
        // defers to the config.
        if (playerType == 3) {
            switch (SinkPreference.getSurfaceType()) {
                case 1:
                    return false;
                case 2:
                    return true;
                default:
                    break;
            }
        } else {
            switch (SinkPreference.getVideoSurfaceType()) {
                case 1:
                    return false;
                case 2:
                    return true;
                default:
                    break;
            }
        }

        // Config fields map as 1 to spv, 2 to pv, 3 to mv. Other player types keep surfaceType 0
        // and skip to the device rules.
        PlayerConfigBean.DataEntity config = PlayerConfigControl.getInstance().getConfig();
        if (config != null) {
            int surfaceType = 0;
            switch (playerType) {
                case 1:
                    surfaceType = config.spv;
                    break;
                case 2:
                    surfaceType = config.pv;
                    break;
                case 3:
                    surfaceType = config.mv;
                    break;
                default:
                    break;
            }

            // As with the preferences, only 1 and 2 decide; 0 or any other value continues.
            switch (surfaceType) {
                case 1:
                    return false;
                case 2:
                    return true;
                default:
                    break;
            }
        }
        //单独适配某些机型
        switch (playerType) {
            // For types 1 to 3 the matching preference helper must return true, or the answer is
            // false. Types outside 1 to 3 skip this and go straight to the blacklist below.
            case 1:
                if (!isPreferGLSurfaceViewSystemPlayer()) {
                    return false;
                }
                break;
            case 2:
                if (!isPreferGLSurfaceViewIjkPlayer(context)) {
                    return false;
                }
                break;
            case 3:
                if (!isPreferGLSurfaceViewMirror(context, outP)) {
                    return false;
                }
                break;
            default:
                break;
        }

        // Even after a helper approves GL, these codec and model matches force false. Example:
        // type 3, preferences 0, config null, mirror helper true, model "Q0101" gives false; any
        // other model and a non-RTK codec give true.
        String codec = DeviceInfo.getInstance().getCodecName();
        String model = DeviceInfo.getInstance().getModel();
        if (OMX_RTK_DECODER.equalsIgnoreCase(codec)) {//rtk 方案
            SinkLog.i(TAG, "isDecoderGLSurface RTK");
            return false;
        } else if ("AOSP on p331".equalsIgnoreCase(model)) {
            SinkLog.i(TAG, "isDecoderGLSurface AOSP on p331");
            return false;
        } else if ("ZIDOO_X6 Pro".equalsIgnoreCase(model)) {
            SinkLog.i(TAG, "isDecoderGLSurface ZIDOO_X6 Pro");
            return false;
        } else if ("Q0101".equalsIgnoreCase(model)) {
            SinkLog.i(TAG, "isDecoderGLSurface Q0101");
            return false;
        }
        return true;
    }

    /**
     * Mutates outP.url and does nothing when the play URL is empty or outP.isAD is set. Each step
     * re-reads getPlayUrl and writes outP.url. String.replace swaps every occurrence, not only the
     * leading one.
     */
    public static void normalizePlayUrl(OutParameters outP) {
        if ((!TextUtils.isEmpty(outP.getPlayUrl()) && !outP.isAD)) {
            if (outP.getPlayUrl().startsWith(CUSTOM_SCHEME_PREFIX)) {
                outP.url = outP.getPlayUrl().replace(CUSTOM_SCHEME_PREFIX, HTTP_PREFIX);
            }
            if (outP.getPlayUrl().startsWith(STREAMING_SCHEME_PREFIX)) {
                outP.url = outP.getPlayUrl().replace(STREAMING_SCHEME_PREFIX, HTTP_PREFIX);
            }

            if (outP.getPlayUrl().startsWith(WCVIDEO_SCHEME_PREFIX)) {
                outP.url = outP.getPlayUrl().replace(WCVIDEO_SCHEME_PREFIX, HTTP_PREFIX);
            }

            if (outP.getPlayUrl().startsWith(WCPLAYERSTREAM_SCHEME_PREFIX)) {
                outP.url = outP.getPlayUrl().replace(WCPLAYERSTREAM_SCHEME_PREFIX, HTTP_PREFIX);
            }

            if (outP.getPlayUrl().startsWith(RTDATA_SCHEME_PREFIX)) {
                outP.url = outP.getPlayUrl().replace(RTDATA_SCHEME_PREFIX, HTTP_PREFIX);
            }

            // replace loopback hosts with the sender's address
            String target = "://" + outP.sourceIp;
            if (outP.getPlayUrl().contains(LOOPBACK_IP_SUFFIX)) {
                outP.url = outP.getPlayUrl().replace(LOOPBACK_IP_SUFFIX, target);
            }

            if (outP.getPlayUrl().contains(LOCALHOST_SUFFIX)) {
                outP.url = outP.getPlayUrl().replace(LOCALHOST_SUFFIX, target);
            }
        }

    }

    /**
     * @return true     使用ijk解码器
     * false    使用系统解码器
     */
    public static boolean isIjkMediaPlayer(Context context, OutParameters outP) {
        // normalize special urls
        normalizePlayUrl(outP);

        //ijk加载库不存在默认使用系统的播放器
        if (!IjkLoader.load(context)) {
            // When the library fails to load, the system player is used whatever the preferences,
            // config or speed say.
            SinkLog.i(TAG, "load ijk fail, have to use system player");
            return false;
        }

        // Only applies when the feature flag is on; with the flag off, a stored mode of 1 is
        // ignored.
        if (Feature.isVideoPlayerModeEnabled() && SinkPreference.getVideoPlayerMode() == 1) {
            return false;
        }

        // Speed is scaled by 10 and truncated. Example: 1.5 gives 15, which is not 10, so ijk is
        // chosen if the system player cannot change speed; 1.0 gives 10 and falls through; 1.05
        // also truncates to 10 and is treated as normal speed. Zero or negative speeds never force
        // ijk.
        int playSpeed = (int) (outP.playSpeed * 10);
        if (!PlaybackSpeed.isSystemPlayerSupported() && (outP.playSpeed > 0.0f && playSpeed != 10)) {
            SinkLog.i(TAG, "isIjkMediaPlayer playSpeed: " + outP.playSpeed);
            return true;
        } else {
            // A per-request choice from the sender (1 = system, 2 = lebo) overrides every later
            // rule except the speed check above.
            switch (outP.playerChoice) {
                case 1:
                    SinkLog.w(TAG, "isIjkMediaPlayer playerChoice system");
                    return false;
                case 2:
                    SinkLog.w(TAG, "isIjkMediaPlayer playerChoice lebo");
                    return true;
                default:
                    break;
            }

            // Ads always decide here and never reach the URL, preference or device rules below.
            if (outP.isAD) {
                if (Feature.isMiBOX3Pro()) {
                    SinkLog.i(TAG, "isIjkMediaPlayer,MiBOX3 pro use ijk play ad");
                    return true;
                }
                return false;
            }

            // A key stored for this urlID under index 1 forces ijk, ahead of the stored player
            // type preference.
            if (UrlKeyCache.getInstance().getKey(outP.urlID, 1) != null) {
                SinkLog.i(TAG, "isIjkMediaPlayer aes");
                return true;
            }

            // Local URLs use ijk except on the one device that Feature flags, where the system
            // player is forced.
            if (SinkUtils.isLocalUrl(outP.getPlayUrl())) {
                if (Feature.isChangHong638()) {
                    SinkLog.i(TAG, "isIjkMediaPlayer changhong 638 system player");
                    return false;
                }
                SinkLog.i(TAG, "isIjkMediaPlayer isLocalURL");
                return true;
            }

            // Only protocol 2 is checked for this playlist name; other protocols with the same URL
            // go on to the preference.
            if (2 == outP.protocol && outP.getPlayUrl().contains("handle_master.m3u8")) {
                SinkLog.i(TAG, "isIjkMediaPlayer yutube url:" + outP.getPlayUrl());
                return true;
            }

            // The stored player type preference is consulted only after the per-request, ad, key,
            // local and playlist rules, so it cannot override them. 1 means system and 2 means
            // ijk.
            int playerType = SinkPreference.getPlayerType();
            if (1 == playerType) {
                return false;
            }
            if (2 == playerType) {
                return true;
            }

            // Any non-empty header map forces ijk, ahead of the config's pt.
            if (outP.headers != null && outP.headers.size() > 0) {
                SinkLog.i(TAG, "isIjkMediaPlayer url header");
                return true;
            }

            // Config pt follows the same 1 = system, 2 = ijk convention; other values defer to the
            // device rules.
            PlayerConfigBean.DataEntity config = PlayerConfigControl.getInstance().getConfig();
            if (config != null) {
                switch (config.pt) {
                    case 1:
                        return false;
                    case 2:
                        return true;
                    default:
                        break;
                }
            }

            // The device rules run only outside the 18660 channel; that channel reaches the final
            // return and gets ijk.
            if (!ChannelCheck.is18660Channel()) {
                String codec = DeviceInfo.getInstance().getCodecName();
                String model = DeviceInfo.getInstance().getModel();
                SinkLog.i(TAG, "isIjkMediaPlayer codec: " + codec);

                if ("hisense".equalsIgnoreCase(DeviceInfo.getInstance().getManufacturer())) {
                    SinkLog.i(TAG, "hisense platform");
                }

                if ("sharp".equalsIgnoreCase(DeviceInfo.getInstance().getManufacturer()) && "LCD-xxGAE7A".equalsIgnoreCase(model) && outP.getPlayUrl().contains("iqiyi.com")) {
                    SinkLog.i(TAG, "SHARP LCD-xxGAE7A");
                    return true;
                }

                if ("phicomm".equalsIgnoreCase(DeviceInfo.getInstance().getManufacturer()) && outP.getPlayUrl().contains("qq.com")) {
                    SinkLog.i(TAG, "isIjkMediaPlayer phicomm");
                    return false;
                }

                if ("17TV 55i2".equalsIgnoreCase(model)) {
                    SinkLog.i(TAG, "isIjkMediaPlayer 17TV 55i2");
                    return true;
                }

                //小米盒子4
                if ("MiBOX4".equalsIgnoreCase(model)) {
                    return true;
                }

                if ("Hisilicon".equalsIgnoreCase(DeviceInfo.getInstance().getManufacturer()) && "EGREAT_A5_CN".equalsIgnoreCase(model) && Build.VERSION.SDK_INT == 22) {
                    SinkLog.i(TAG, "isIjkMediaPlayer EGREAT_A5_CN");
                    return true;
                }

                if ("WP20E2A".equalsIgnoreCase(model)) {
                    SinkLog.i(TAG, "isIjkMediaPlayer WP20E2A");
                    return true;
                }

                if ("MiBOX1S".equalsIgnoreCase(model)) {
                    SinkLog.i(TAG, "isIjkMediaPlayer MiBOX1S");
                    return true;
                }

                // This hi3751 rule runs before the SDK < 21 check but gives the same result on the
                // SDK levels it covers.
                if (Build.VERSION.SDK_INT <= 19 && "hi3751".equalsIgnoreCase(Build.HARDWARE) && codec.contains(OMX_HISI_DECODER)) {
                    SinkLog.i(TAG, "isIjkMediaPlayer hi3751");
                    return false;
                }

                // Below SDK 21, every device not matched above uses the system player, so the
                // stream URL and cloud checks below only run on 21 and later.
                if (Build.VERSION.SDK_INT < 21) {
                    SinkLog.i(TAG, "below 21 use system player");
                    return false;
                }

                // Known stream URLs force ijk before the cloud setting is read.
                if (isKnownStreamUrl(outP.getPlayUrl())) {
                    SinkLog.i(TAG, "isIjkMediaPlayer ijk");
                    return true;
                }

                // With a cloud value of 0, ijk is chosen unless the lowercased codec name starts
                // with either excluded prefix. Any other value picks ijk only when it equals 2.
                int player = CloudConfig.getInstance().getVideoPlayer();
                String codecName = DeviceInfo.getInstance().getCodecName().toLowerCase();

                if (player == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !codecName.startsWith(CodecNames.EXCLUDED_PREFIX_PRIMARY) && !codecName.startsWith(CodecNames.EXCLUDED_PREFIX_SECONDARY)) {
                    SinkLog.i(TAG, "isIjkMediaPlayer lebo app");
                    return true;
                }

                SinkLog.i(TAG, "isIjkMediaPlayer player:" + player);
                // Example: player 1 gives false and player 2 gives true; player 0 with an excluded
                // codec also ends here and gives false.
                return player == 2;
            }
        }
        // Reached only from the 18660 channel path, which skips the device rules.
        return true;
    }

    /**
     * True for https, rtmp or rtsp schemes (case-sensitive startsWith), or when any listed host or
     * extension text appears anywhere in the URL, including in its query string.
     */
    private static boolean isKnownStreamUrl(String url) {
        return url.startsWith("https://")
                || url.startsWith("rtmp://")
                || url.startsWith("rtsp://")

                || url.contains("acfun.cn")
                || url.contains("acgvideo.com")
                || url.contains("17sysj.com")
                || url.contains("d.pcs.baidu.com")
                || url.contains("huya.com")
                || url.contains("shortv.cdp.qq.com")
                || url.contains(".flv")
                || url.contains("piccc.cdn.51touxiang.com")
                || url.contains("video.hpplay.com")
                || url.contains(".concat");
    }
}
