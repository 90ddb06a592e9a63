/*
 * Chooses how an incoming cast session, described by OutParameters, is played. It picks a numeric
 * player type for mirroring, decides whether decoded frames render to a GL surface, and decides
 * whether video goes through the ijk player or the system player. It also rewrites private URL
 * schemes to http. Most decisions follow one layered order: a locally stored PreferenceStore
 * setting wins, then the cloud PlayerConfig entry, then hard-coded device rules keyed on the
 * Session model, manufacturer, codec name and SDK level. All members are static and hold no
 * mutable state; rewritePlayUrl changes the passed parameters, and isIjkMediaPlayer calls it
 * before deciding.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Channel;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.Feature2;
import com.hpplay.sdk.sink.adapter.FeatureProperty;
import com.hpplay.sdk.sink.adapter.PlayerConfig;
import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.cloud.CloudSwitch;
import com.hpplay.sdk.sink.loader.NativeLibLoader;
import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Constants;
import com.hpplay.sdk.sink.util.DeviceProperties;
import com.hpplay.sdk.sink.util.Utils;

import java.io.File;

public class PlayerTypeSelector {
    private final static String TAG = "PlayerType";
    /**
     * Private URL scheme prefixes that rewritePlayUrl turns into HTTP_PREFIX, plus the loopback
     * host fragments it swaps for the real sender address; each includes the scheme separator so
     * only the scheme or host part is matched.
     */
    private static final String CUSTOM_SCHEME_PREFIX = "customscheme://";
    private static final String STREAMING_PREFIX = "streaming://";
    private static final String WCVIDEO_PREFIX = "wcvideo://";
    private static final String WCPLAYERSTREAM_PREFIX = "wcplayerstream://";
    private static final String RTDATA_PREFIX = "RTDATA://";
    private static final String HTTP_PREFIX = "http://";
    private static final String LOCALHOST_IP_SUFFIX = "://127.0.0.1";
    private static final String LOCALHOST_SUFFIX = "://localhost";

    /**
     * Codec-name constants are lowercased once at class initialization, so they can be matched
     * against a lowercased codec name with startsWith. The many equalsIgnoreCase comparisons work
     * whatever the case.
     */
    public static final String OMX_MTK_AVC_DECODER = "omx.mtk.video.decoder.avc".toLowerCase();
    public static final String OMX_HISI_DECODER = "OMX.hisi.video.decoder".toLowerCase();
    public static final String OMX_MS_AVC_DECODER = "OMX.MS.AVC.Decoder".toLowerCase();
    public static final String OMX_AMLOGIC_AVC_DECODER = "OMX.amlogic.avc.decoder".toLowerCase();
    public static final String OMX_AMLOGIC_AVC_AWESOME_DECODER =
            "OMX.amlogic.avc.decoder.awesome".toLowerCase();
    public static final String OMX_QCOM_AVC_DECODER = "OMX.qcom.video.decoder.avc".toLowerCase();
    public static final String OMX_REALTEK_DEC = "OMX.realtek.video.dec".toLowerCase();
    public static final String OMX_RTK_DECODER = "OMX.RTK.video.decoder".toLowerCase();
    public static final String OMX_ROCKCHIP_DECODER = "OMX.rk.video_decoder.avc".toLowerCase();
    public static final String OMX_HANTRO_DECODER = "OMX.hantro.81x0.video.decoder".toLowerCase();
    public static final String OMX_ACTION_DECODER = "OMX.Action.Video.Decoder".toLowerCase();
    public static final String OMX_GOOGLE_PREFIX = "OMX.google.".toLowerCase();
    public static final String OMX_ALLWINNER_AVC_DECODER =
            "OMX.allwinner.video.decoder.avc".toLowerCase();
    public static final String OMX_GK_AVC_DECODER = "OMX.GK.AVC.Decoder".toLowerCase();
    /**
     * Exact client-type strings compared with Session.getClientType in the mirror GL-surface
     * check; the comparison is case-sensitive via TextUtils.equals.
     */
    public static final String TCL_CLIENT_TYPE = "TCL-CN-MS848C-P5";
    public static final String ROWA_CLIENT_TYPE = "ROWA-CN-MS828-UX1600-CUD";

    /**
     * Returns true only when model, manufacturer and codec name all equal fixed strings, ignoring
     * case, and the SDK level is exactly KITKAT (19); the same device on any other SDK level gives
     * false.
     */
    private static boolean isRealtekSoftDecoder() {
        String model = Session.getInstance().getModel();
        String avcName = Session.getInstance().getAVCName();

        if ("DB2116".equalsIgnoreCase(model) &&
                "sunniwell".equalsIgnoreCase(
                        Session.getInstance().getManufacturer()) &&
                PlayerTypeSelector.OMX_REALTEK_DEC.equalsIgnoreCase(avcName) &&
                Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            SinkLog.i(TAG, "realtek android 19 sunniwell soft decoder");
            return true;
        }

        return false;
    }

    /**
     * Matches one manufacturer, one model string and the OMX_MS_AVC_DECODER codec together; all
     * three comparisons ignore case, and a mismatch in any one returns false.
     */
    private static boolean isMediaTekSoftDecoder() {
        String model = Session.getInstance().getModel();
        String avcName = Session.getInstance().getAVCName();

        if ("MediaTek".equalsIgnoreCase(
                Session.getInstance().getManufacturer()) &&
                "\u5149\u5cf0\u5c0f\u767dS2W".equalsIgnoreCase(model) &&
                (PlayerTypeSelector.OMX_MS_AVC_DECODER.equalsIgnoreCase(avcName))) {
            SinkLog.i(TAG, "MediaTek soft decoder");
            return true;
        }

        return false;
    }

    /**
     * Returns the mirror player type as a bare int; callers only ever see 31, 34, 35, 41, 42 or
     * 55, or a cloud-supplied value from the accepted list.
     */
    public static int getPlayerType(Context context, OutParameters parameters) {
        int playerType;

        // A mimeType of 101 short-circuits every preference, cloud and device rule and always
        // yields 35.
        if (parameters.mimeType == 101) {
            playerType = 35;
        } else {
            // The stored mirror-decoder preference overrides everything below it. Value 1 returns
            // 31 and value 3 returns 55. Value 4 returns a native-library type only when the
            // Feature2 check passes and the library file exists. Otherwise it falls through, as do
            // all other values.
            int deviceType = PreferenceStore.getMirrorDecoder();
            switch (deviceType) {
                case 1:
                    SinkLog.i(TAG, "getPlayerType system a ");
                    playerType = 31;
                    return playerType;
                case 3:
                    SinkLog.i(TAG, "getPlayerType hisi a ");
                    playerType = 55;
                    return playerType;
                case 4:
                    if (Feature2.isHappyPlayAw(context)) {
                        playerType = getNativeLibPlayerType();
                        if (playerType != -1) {
                            SinkLog.i(TAG, "getPlayerType all winner a ");
                            return playerType;
                        }
                    }
                    break;
            }

            // Surface type 4 forces 34 and skips both the cloud config and the device rules.
            if (4 == PreferenceStore.getSurfaceType()) {
                SinkLog.i(TAG, "getPlayerType softdecoder");
                playerType = 34;
            } else {
                PlayerConfigBean.DataEntity dataEntity =
                        PlayerConfig.getInstance().getCloudConfig();
                // A null cloud config, or an mpt outside 31, 34, 41, 42 and 55 (for example 0 or
                // 35), is ignored and the device rules decide instead.
                if (dataEntity != null) {
                    switch (dataEntity.mpt) {
                        case 31:
                        case 34:
                        case 41:
                        case 42:
                        case 55:
                            SinkLog.i(TAG, "getPlayerType s " + dataEntity.mpt);
                            return dataEntity.mpt;
                    }
                }

                // Device rules are tried in order and the first match wins. For example, a device
                // failing every earlier test but passing the Feature2 check gets 42 on SDK 19+
                // when libhpplayvideo19.so exists, and 31 if it does not.
                if (Feature.is551Machine()) {
                    playerType = 31;
                } else if ("Hisilicon".equalsIgnoreCase(
                        Session.getInstance().getManufacturer()) &&
                        "V6".equals(Session.getInstance().getModel())) {
                    playerType = 31;
                } else if (isRealtekSoftDecoder()) {
                    playerType = 34;
                } else if (isMediaTekSoftDecoder()) {
                    playerType = 34;
                } else if (Feature.isXKSAST()) {
                    playerType = 31;
                } else if (Feature2.isHappyPlayAw(context)) {
                    playerType = getNativeLibPlayerType();
                    // -1 from getNativeLibPlayerType means the library file was absent, so this
                    // path falls back to 31 rather than returning -1.
                    if (playerType == -1) {
                        playerType = 31;
                    }
                } else {
                    playerType = getMirrorPlayerType(context);
                }
            }
        }
        return playerType;
    }

    /**
     * Maps the presence of a bundled native video library under the ContextPath "lib" directory to
     * a player type. Only File.exists is checked, so a present but unloadable file still counts as
     * available.
     */
    private static int getNativeLibPlayerType() {
        int playerType = -1;// libhpplayvideo not valid

        // On SDK 19 and later only libhpplayvideo19.so is looked for (giving 42); below 19 only
        // libhpplayvideo.so (giving 41). The other file is never consulted as a fallback.
        if (Build.VERSION.SDK_INT >= 19) {
            String libHpplayVideo = ContextPath.getPath("lib");
            libHpplayVideo = ContextPath.jointPath(libHpplayVideo, "libhpplayvideo19.so");
            File nativeLibFile = new File(libHpplayVideo);
            if (nativeLibFile.exists()) {
                playerType = 42;
            }
        } else {
            String libHpplayVideo = ContextPath.getPath("lib");
            libHpplayVideo = ContextPath.jointPath(libHpplayVideo, "libhpplayvideo.so");
            File nativeLibFile = new File(libHpplayVideo);
            if (nativeLibFile.exists()) {
                playerType = 41;
            }
        }
        return playerType;
    }

    /**
     * Last-resort mirror type when no preference, cloud value or named device rule applies; it can
     * only return 31 or 55.
     */
    private static int getMirrorPlayerType(Context context) {
        int playerType;
        // Above Marshmallow (SDK 23) the answer is always 31 without any file or model checks.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            String model = Session.getInstance().getModel();
            String avcName = Session.getInstance().getAVCName();
            // A hi3751 model with the OMX_HISI_DECODER codec keeps 31 even if the system library
            // below exists, because this test runs first.
            if ("hi3751".equalsIgnoreCase(model) &&
                    PlayerTypeSelector.OMX_HISI_DECODER.equalsIgnoreCase(avcName)) {
                playerType = 31;
            } else {
                // The library file is looked up at a fixed absolute path; if it is present, 55 is
                // chosen.
                boolean isSkyplaySo = (new File("/system/lib/libskyplaymirror.so").exists());
                if (isSkyplaySo) {
                    playerType = 55;
                } else {
                    playerType = 31;
                }
            }
        } else {
            playerType = 31;
        }
        return playerType;
    }

    /**
     * Returns false on Lollipop (SDK 21) and later without touching the file system. Below that,
     * the first init rc file found decides.
     */
    public static boolean isSunxiLegacyFirmware() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        // Probe order matters: sun5i, sun6i, sun7i, sun8i, sun9i, then sun4i, and the first
        // existing file decides, so a device with several of these files is judged by the earliest
        // in this order.
        File sunxi5iConfigFile = new File("/init.sun5i.rc");
        if (sunxi5iConfigFile.exists()) {
            return false;
        }
        File sunxi6iConfigFile = new File("/init.sun6i.rc");
        if (sunxi6iConfigFile.exists()) {
            String firmware = FeatureProperty.getProperty("ro.product.firmware");
            String swVersion = FeatureProperty.getProperty("ro.sw.version");//软件版本
            // Both conditions must hold to return false. For example, firmware "v0.2.1" with
            // ro.sw.version "NULL" gives false. The same firmware with any other sw version, or
            // firmware "v1.0", gives true.
            if ((firmware.startsWith("v0.1") || firmware.startsWith("v0.2") ||
                    firmware.startsWith("v0.42") || firmware.startsWith("v0.4") ||
                    firmware.startsWith("v0.8")) && swVersion.equals("NULL")) {
                return false;
            }
            return true;
        }
        File sunxi7iConfigFile = new File("/init.sun7i.rc");
        if (sunxi7iConfigFile.exists()) {
            String firmware = FeatureProperty.getProperty("ro.product.firmware");
            String swVersion = FeatureProperty.getProperty("ro.sw.version");//软件版本
            // For sun7i, a listed firmware prefix with sw version "NULL" returns false. Example:
            // firmware "v1.3" with sw version "NULL" matches no prefix and reaches the v4.4 check.
            if ((firmware.startsWith("v1.2") || firmware.startsWith("v1.1") ||
                    firmware.startsWith("v1.0") || firmware.startsWith("v0.9") ||
                    firmware.startsWith("v0.8") || firmware.startsWith("v0.82") ||
                    firmware.startsWith("v0.6") || firmware.startsWith("v0.4") ||
                    firmware.startsWith("v0.2")) && swVersion.equals("NULL")) {
                return false;
            }
            // A "v4.4" firmware prefix returns false regardless of the sw version; every other
            // sun7i firmware returns true.
            if (firmware.startsWith("v4.4")) {
                return false;
            }
            return true;
        }
        File sunxi8iConfigFile = new File("/init.sun8i.rc");
        if (sunxi8iConfigFile.exists()) {
            return true;
        }
        File sunxi9iConfigFile = new File("/init.sun9i.rc");
        if (sunxi9iConfigFile.exists()) {
            return true;
        }
        // sun4i and the case where no probed file exists both return false; only sun8i, sun9i and
        // the non-excluded sun6i and sun7i firmwares return true.
        File sunxi4iConfigFile = new File("/init.sun4i.rc");
        if (sunxi4iConfigFile.exists()) {
            return false;
        }
        return false;
    }

    //SDK，是否系统媒体播放器使用GLSurfaceView
    private static boolean isPreferGLSurfaceViewSystemPlayer() {
        // True only for one exact model string on exactly SDK 19; everything else returns false,
        // so mode 1 normally leaves the GL surface off.
        String platform = Session.getInstance().getModel();
        if ("Konka Android TV 2969".equalsIgnoreCase(platform) && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            SinkLog.i(TAG, "isPreferGLSurfaceViewSystemPlayer Konka Android TV 2969");
            return true;
        }
        return false;
    }

    //SDK，是否IJK使用GLSurfaceView
    private static boolean isPreferGLSurfaceViewIjkPlayer(Context context) {
        // The Channel check returns true for every device before any model test. Otherwise three
        // fixed model, manufacturer and SDK combinations return true; each pins one exact SDK
        // level.
        if (Channel.isApp18660()) {
            return true;
        } else {
            String platform = Session.getInstance().getModel();
            if ("Konka Android TV 2969".equalsIgnoreCase(platform) && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                SinkLog.i(TAG, "isPreferGLSurfaceViewIjkPlayer Konka Android TV 2969");
                return true;
            } else if ("amlogic".equalsIgnoreCase(Session.getInstance().getManufacturer()) && (
                    "L6_H".equalsIgnoreCase(platform))
                    && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                SinkLog.i(TAG, "isPreferGLSurfaceViewIjkPlayer L6_H");
                return true;
            } else if ("xiaomi".equalsIgnoreCase(Session.getInstance().getManufacturer()) && (
                    PlayerTypeSelector.OMX_MS_AVC_DECODER.equalsIgnoreCase(Session.getInstance().getAVCName()))
                    && "MiTV3".equalsIgnoreCase(platform) &&
                    Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                SinkLog.i(TAG, "isPreferGLSurfaceViewIjkPlayer MiTV3");
                return true;
            }
        }
        return false;
    }

    /**
     * Device rules for mirror mode; the first matching rule returns and the rest are skipped.
     * Channel.isApp18660 again wins before any model check.
     */
    private static boolean isPreferGLSurfaceViewMirror(Context context, int protocol, int deviceType) {
        if (Channel.isApp18660()) {
            return true;
        } else {
            String platform = Session.getInstance().getModel();
            String avcName = Session.getInstance().getAVCName();

            // A Rockchip AVC codec name on exactly SDK 22 returns true for any model.
            if (PlayerTypeSelector.OMX_ROCKCHIP_DECODER.equalsIgnoreCase(avcName) &&
                    Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                return true;
            }
            if (TextUtils.equals("HZ32E35A", FeatureProperty.getProperty("ro.product.hisense.model"))) {
                SinkLog.i(TAG, "isPreferGLSurfaceViewMirror HZ32E35A");
                return true;
            }
            // The emptiness check keeps toLowerCase from being called on a null or empty
            // manufacturer before the substring test.
            if (TextUtils.equals("43Q5N", platform) && !TextUtils.isEmpty(Session.getInstance().getManufacturer())
                    && Session.getInstance().getManufacturer().toLowerCase().contains("changhong")) {
                SinkLog.i(TAG, "isPreferGLSurfaceViewMirror changhong 43Q5N");
                return true;
            }
            if (Feature.isChangHongMstar648Machine()) {
                SinkLog.i(TAG, "isPreferGLSurfaceViewMirror is ChangHongMstar648Machine");
                return true;
            }
            if (Feature.isChangHong628()) {
                return true;
            }
            String clientType = Session.getInstance().getClientType(context);
            if (TextUtils.equals(clientType, TCL_CLIENT_TYPE) || TextUtils.equals(clientType, ROWA_CLIENT_TYPE)) {
                SinkLog.i(TAG, "isPreferGLSurfaceViewMirror tcl " + clientType);
                return true;
            }
            if ("Hi3798CV200".equalsIgnoreCase(Session.getInstance().getModel()) &&
                    avcName.toLowerCase().startsWith(PlayerTypeSelector.OMX_HISI_DECODER)) {
                SinkLog.i(TAG, "isPreferGLSurfaceViewMirror  Hi3798CV200 true");
                return true;
            }
            if ("haier".equalsIgnoreCase(Session.getInstance().getManufacturer()) &&
                    "Haier_T962_4GenS".equalsIgnoreCase(platform) &&
                    Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                SinkLog.i(TAG, "isPreferGLSurfaceViewMirror Haier_T962_4GenS");
                return true;
            }
            if (Feature.isChangHong638()) {
                SinkLog.i(TAG, "isPreferGLSurfaceViewMirror changhong 638 on");
                return true;
            }
            if (TextUtils.equals("X4-40C", platform) && !TextUtils.isEmpty(Session.getInstance().getManufacturer())
                    && Session.getInstance().getManufacturer().toLowerCase().contains("mstar semiconductor,inc.")
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                SinkLog.i(TAG, "isPreferGLSurfaceViewMirror letv X4-40C");
                return true;
            }
            if ("MiBOX1S".equalsIgnoreCase(platform)) {
                SinkLog.i(TAG, "isPreferGLSurfaceView MiBOX1S");
                return true;
            }
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && "hi3751".equalsIgnoreCase(DeviceProperties.getHardware())
                    && avcName.contains(PlayerTypeSelector.OMX_HISI_DECODER)) {
                SinkLog.i(TAG, "isPreferGLSurfaceView hi3751");
                return true;
            }
            // This rule needs the protocol argument to be 104 in addition to the model and
            // manufacturer; the same device on another protocol continues down the list.
            if (protocol == 104 && platform.equalsIgnoreCase("WTV43K1")
                 && Session.getInstance().getManufacturer().contains("Whaley Technology")) {
                SinkLog.i(TAG, "isPreferGLSurfaceView Whaley WTV43K1");
                return true;
            }
            if ("hisense".equalsIgnoreCase(Session.getInstance().getManufacturer()) &&
                    platform.equalsIgnoreCase("VIDAA_TV") &&
                    "mt5882".equalsIgnoreCase(DeviceProperties.getHardware()) &&
                    "MTK5507".equalsIgnoreCase(DeviceProperties.getDevice())) {
                SinkLog.i(TAG, "isPreferGLSurfaceView VIDAA_TV");
                return true;
            }
            // The only rule here that can return false after matching a device: with surface type
            // 4 stored the device is refused a GL surface, otherwise it gets one.
            if ("xiaomi".equalsIgnoreCase(
                    Session.getInstance().getManufacturer()) &&
                    Build.VERSION.SDK_INT == Build.VERSION_CODES.P && "walle".equalsIgnoreCase(DeviceProperties.getProduct())) {
                SinkLog.i(TAG, "isPreferGLSurfaceView,xiao mi walle device ");
                if (4 == PreferenceStore.getSurfaceType()) {
                    SinkLog.i(TAG, "isPreferGLSurfaceView,soft decode");
                    return false;
                } else {
                    return true;
                }
            }
            if (Feature.isOPPOTV() && platform.equalsIgnoreCase("OPPOCNM950")) {
                return true;
            }
            if (platform.equalsIgnoreCase("KONKA Android TV V811")) {
                return true;
            }
            if (Feature.isSharpSUFOC470A()) {
                return true;
            }
            if (Feature.isCEOHuaweiMaxHub()) {
                return true;
            }
            if (platform.equalsIgnoreCase("Konka Android TV 648")) {
                return true;
            }
            //使用h5投屏，可以使用GLSurfaceView
            if (deviceType == 104) {
                SinkLog.i(TAG, "isPreferGLSurfaceView DEVICE_H5 protocol:" + protocol);
                return true;
            }
            SinkLog.i(TAG, "isPreferGLSurfaceView return false");
            return false;
        }
    }

    //是否使用GLSurfaceView渲染解码画面，mode: 1 spv，2 pv，3 镜像
    public static boolean isDecoderGLSurface(Context context, int mode, OutParameters parameters) {
        // Mode follows the comment above: 1 and 2 are the video player paths, 3 is mirroring.
        // Precedence runs stored preference, then cloud config for that mode, then the device
        // preference rules, then a final model exclusion list.
        int protocol = parameters.protocol;
        int deviceType = parameters.sourceDeviceType;
        //直接设置
        if (mode == 3) {
            // For mirroring the stored surface type decides: 1 gives false, 2 or 5 gives true. Any
            // other value, such as 4, falls through to the cloud and device rules.
            switch (PreferenceStore.getSurfaceType()) {
                case 1:
                    return false;
                case 2:
                case 5:
                    return true;
            }
        } else {
            // Every mode other than 3 reads the separate video surface preference; only 1 and 2
            // are decisive here.
            switch (PreferenceStore.getVideoSurfaceType()) {
                case 1:
                    return false;
                case 2:
                    return true;
            }
        }

        //云控
        PlayerConfigBean.DataEntity dataEntity = PlayerConfig.getInstance().getCloudConfig();
        // The cloud field is picked by mode (spv, pv or mv). A value other than 1 or 2, including
        // the 0 left for an unknown mode, is not decisive.
        if (dataEntity != null) {
            int value = 0;
            switch (mode) {
                case 1:
                    value = dataEntity.spv;
                    break;
                case 2:
                    value = dataEntity.pv;
                    break;
                case 3:
                    value = dataEntity.mv;
                    break;
            }
            switch (value) {
                case 1:
                    return false;
                case 2:
                    return true;
            }
        }

        // A failed device check returns false immediately. A passing one, or a mode outside 1 to
        // 3, still has to clear the exclusion list below.
        switch (mode) {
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
                if (!isPreferGLSurfaceViewMirror(context, protocol, deviceType)) {
                    return false;
                }
                break;
        }
        String avcName = Session.getInstance().getAVCName();
        String platform = Session.getInstance().getModel();
        // Exclusion list: the first four matches only log, then reach the final return false, as
        // the we30pro case does directly; any device matching none of them gets true. Example:
        // mirror mode, no stored or cloud preference, a device passing isPreferGLSurfaceViewMirror
        // and not listed here returns true.
        if (PlayerTypeSelector.OMX_RTK_DECODER.equalsIgnoreCase(avcName)) {
            SinkLog.i(TAG, "isDecoderGLSurface RTK");
        } else if ("AOSP on p331".equalsIgnoreCase(platform)) {
            SinkLog.i(TAG, "isDecoderGLSurface AOSP on p331");
        } else if ("ZIDOO_X6 Pro".equalsIgnoreCase(platform)) {
            SinkLog.i(TAG, "isDecoderGLSurface ZIDOO_X6 Pro");
        } else if ("Q0101".equalsIgnoreCase(platform)) {
            SinkLog.i(TAG, "isDecoderGLSurface Q0101");
        } else if ("we30pro".equalsIgnoreCase(platform) &&
                PlayerTypeSelector.OMX_ROCKCHIP_DECODER.equalsIgnoreCase(avcName) &&
                Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            SinkLog.i(TAG, "isDecoderGLSurface we30pro return false");
            return false;
        } else {
            SinkLog.i(TAG, "isDecoderGLSurface return true");
            return true;
        }
        return false;
    }

    /**
     * 将私有协议的url改写为http，本机镜像将本地地址替换为真实的sourceIp
     *
     * @param parameters
     */
    public static void rewritePlayUrl(OutParameters parameters) {
        // Ads and empty URLs are left untouched. Otherwise the URL is rewritten in place through
        // parameters.url, and nothing is returned.
        if (TextUtils.isEmpty(parameters.getPlayUrl()) || parameters.isAD) {
            return;
        }
        if (parameters.getPlayUrl().startsWith(CUSTOM_SCHEME_PREFIX)) {
            parameters.url = parameters.getPlayUrl().replace(CUSTOM_SCHEME_PREFIX, HTTP_PREFIX);
        }
        //过滤私有协议
        if (parameters.getPlayUrl().startsWith(STREAMING_PREFIX)) {
            parameters.url = parameters.getPlayUrl().replace(STREAMING_PREFIX, HTTP_PREFIX);
        }
        if (parameters.getPlayUrl().startsWith(WCVIDEO_PREFIX)) {
            parameters.url = parameters.getPlayUrl().replace(WCVIDEO_PREFIX, HTTP_PREFIX);
        }
        if (parameters.getPlayUrl().startsWith(WCPLAYERSTREAM_PREFIX)) {
            parameters.url = parameters.getPlayUrl().replace(WCPLAYERSTREAM_PREFIX, HTTP_PREFIX);
        }
        if (parameters.getPlayUrl().startsWith(RTDATA_PREFIX)) {
            parameters.url = parameters.getPlayUrl().replace(RTDATA_PREFIX, HTTP_PREFIX);
        }
        //使用真实的sourceip替换本地ip
        String sourceIp = "://" + parameters.sourceIp;
        if (parameters.getPlayUrl().contains(LOCALHOST_IP_SUFFIX)) {
            parameters.url = parameters.getPlayUrl().replace(LOCALHOST_IP_SUFFIX, sourceIp);
        }
        if (parameters.getPlayUrl().contains(LOCALHOST_SUFFIX)) {
            parameters.url = parameters.getPlayUrl().replace(LOCALHOST_SUFFIX, sourceIp);
        }
    }

    /**
     * Returns true to play through the ijk player and false for the system player. The URL rewrite
     * happens first in every case, so the parameters are changed even when false is returned.
     */
    public static boolean isIjkMediaPlayer(Context context, OutParameters parameters) {

        rewritePlayUrl(parameters);

        // Without the FFmpeg native library the ijk path cannot run, so no preference or cloud
        // setting can select it.
        boolean canLoadIjk = NativeLibLoader.isFfmpegAvailable(context);
        if (!canLoadIjk) {
            SinkLog.i(TAG, "load ijk fail, have to use system player");
            return false;
        }

        if (Feature.isHisiDongle() && PreferenceStore.getDeviceType() == 1) {
            return false;
        }
        // 对于所有正倍速播放 (不为1.0的播放速度)
        int playSpeedInt = (int) (parameters.playSpeed * 10.0F);
        // Speed is compared in tenths after truncation. For example, 1.5 gives 15 and takes this
        // branch, which forces ijk when the system player cannot change speed. 1.05 truncates to
        // 10 and counts as normal speed. A speed of 0 or below also takes the normal path.
        if (!LelinkPlayerUtils.isSystemSpeedSupported()
                && parameters.playSpeed > 0.0f && playSpeedInt != 10) {
            SinkLog.i(TAG, "isIjkMediaPlayer playSpeed: " + parameters.playSpeed);
        }
        // 正常播放流程
        else {
            // In the switch, break means "use ijk" and reaches the final return true, while return
            // false means the system player; the sender's playerChoice of 1 or 2 overrides all
            // checks below.
            switch (parameters.playerChoice) {
                case 1:
                    SinkLog.w(TAG, "isIjkMediaPlayer playerChoice system");
                    return false;
                case 2:
                    SinkLog.w(TAG, "isIjkMediaPlayer playerChoice lebo");
                    break;
                default:
                    // Ads go to the system player, except on one box model that breaks out to ijk.
                    if (parameters.isAD) {
                        if (Feature.isMiBOX3Pro()) {
                            SinkLog.i(TAG, "isIjkMediaPlayer,MiBOX3 pro use ijk play ad");
                            break;
                        }
                        return false;
                    }
                    // An AES entry registered for this urlID in mode 1 forces ijk, ahead of every
                    // stored or cloud preference below.
                    if (PassMessageParser.getInstance().getAesBeanByMode(parameters.urlID, 1) != null) {
                        SinkLog.i(TAG, "isIjkMediaPlayer aes");
                        break;
                    }
                    // Local URLs use ijk except on one device model, which is sent to the system
                    // player.
                    if (Utils.isLocalURL(parameters.getPlayUrl())) {
                        if (Feature.isChangHong638()) {
                            SinkLog.i(TAG, "isIjkMediaPlayer changhong 638 system player");
                            return false;
                        } else {
                            SinkLog.i(TAG, "isIjkMediaPlayer isLocalURL");
                            break;
                        }
                    }
                    if ((parameters.protocol == 2)
                            && parameters.getPlayUrl().contains("handle_master.m3u8")) {
                        SinkLog.i(TAG, "isIjkMediaPlayer yutube url:" + parameters.getPlayUrl());
                        break;
                    }
                    // The stored player preference is checked only after the ad, AES, local-URL
                    // and stream cases, so those can override it; 1 means system and 2 means ijk.
                    if (PreferenceStore.getPlayerType() == 1) {
                        return false;
                    }
                    if (PreferenceStore.getPlayerType() == 2) {
                        break;
                    }
                    // Any request headers force ijk before the cloud setting is read.
                    if (parameters.headers != null && parameters.headers.size() > 0) {
                        SinkLog.i(TAG, "isIjkMediaPlayer url header");
                        break;
                    }
                    PlayerConfigBean.DataEntity cloudConfig = PlayerConfig.getInstance().getCloudConfig();
                    // Cloud pt 1 or 2 decides outright; any other value, or a null config, leaves
                    // the choice to the device rules below.
                    if (cloudConfig != null) {
                        switch (cloudConfig.pt) {
                            case 1:
                                return false;
                            case 2:
                                return true;
                        }
                    }
                    if (Channel.isApp18660()) {
                        break;
                    }

                    //是否应该使用系统解码器
                    Session session = Session.getInstance();
                    String avcName = session.getAVCName();
                    String model = session.getModel();
                    String manufacturer = session.getManufacturer();
                    SinkLog.i(TAG, "isIjkMediaPlayer codec: " + avcName);
                    if ("hisense".equalsIgnoreCase(manufacturer)) {
                        SinkLog.i(TAG, "hisense platform");
                    }
                    // The device rules mix whitelisted models, which break to ijk, and blacklisted
                    // ones, which return false; their order matters because the first match
                    // decides.
                    if ("sharp".equalsIgnoreCase(manufacturer) &&
                            "LCD-xxGAE7A".equalsIgnoreCase(model) &&
                            parameters.getPlayUrl().contains("iqiyi.com")) {
                        SinkLog.i(TAG, "SHARP LCD-xxGAE7A");
                        break;
                    }

                    if ("phicomm".equalsIgnoreCase(manufacturer) &&
                            parameters.getPlayUrl().contains("qq.com")) {
                        SinkLog.i(TAG, "isIjkMediaPlayer phicomm");
                        return false;
                    }
                    //白名单（使用ijk）
                    if ("17TV 55i2".equalsIgnoreCase(model)) {
                        SinkLog.i(TAG, "isIjkMediaPlayer 17TV 55i2");
                        break;
                    }
                    if ("MiBOX4".equalsIgnoreCase(model)) {
                        break;
                    }
                    if ("Hisilicon".equalsIgnoreCase(manufacturer) &&
                            "EGREAT_A5_CN".equalsIgnoreCase(model) && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                        SinkLog.i(TAG, "isIjkMediaPlayer EGREAT_A5_CN");
                        break;
                    }
                    if ("WP20E2A".equalsIgnoreCase(model)) {
                        SinkLog.i(TAG, "isIjkMediaPlayer WP20E2A");
                        break;
                    }
                    if ("MiBOX1S".equalsIgnoreCase(model)) {
                        SinkLog.i(TAG, "isIjkMediaPlayer MiBOX1S");
                        break;
                    }
                    if ("MBX".equalsIgnoreCase(manufacturer) &&
                            Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        if ("JmGO_Q6".equalsIgnoreCase(model)) {
                            SinkLog.i(TAG, "isIjkMediaPlayer JmGO_Q6");
                            break;
                        } else if ("JmGO_J6".equalsIgnoreCase(model)) {
                            SinkLog.i(TAG, "isIjkMediaPlayer JmGO_J6");
                            break;
                        } else if ("JmGO_Q8".equalsIgnoreCase(model)) {
                            SinkLog.i(TAG, "isIjkMediaPlayer JmGO_Q8");
                            break;
                        } else if ("m201".equalsIgnoreCase(model)) {
                            SinkLog.i(TAG, "isIjkMediaPlayer m201");
                            break;
                        }
                    }
                    if ("Dangbei".equalsIgnoreCase(DeviceProperties.getBrand())) {
                        SinkLog.i(TAG, "dangbei use system player");
                        return false;
                    }

                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && "hi3751".equalsIgnoreCase(DeviceProperties.getHardware()) &&
                            avcName.contains(PlayerTypeSelector.OMX_HISI_DECODER)) {
                        SinkLog.i(TAG, "isIjkMediaPlayer hi3751");
                        return false;
                    }
                    //低于5.0用系统
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        // Every device below Lollipop (SDK 21) that reached this point uses the
                        // system player.
                        SinkLog.i(TAG, "below 21 use system player");
                        return false;
                    }
                    // Secure, RTMP and RTSP schemes and certain hosts or file markers go to ijk
                    // before the cloud player switch is consulted.
                    if (isSpecialStreamUrl(parameters.getPlayUrl())) {
                        SinkLog.i(TAG, "isIjkMediaPlayer ijk");
                        break;
                    }
                    // Cloud player 0 sends ijk only when the lowercased codec name starts with
                    // neither the CODEC_HISI nor the CODEC_RK constant.
                    int cloudPlayer = CloudSwitch.getInstance().getPlayer();
                    String codec = Session.getInstance().getAVCName().toLowerCase();
                    if (cloudPlayer == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                            && !codec.startsWith(Constants.CODEC_HISI) && !codec.startsWith(Constants.CODEC_RK)) {
                        SinkLog.i(TAG, "isIjkMediaPlayer lebo app");
                        break;
                    }
                    SinkLog.i(TAG, "isIjkMediaPlayer player:" + cloudPlayer);
                    // Any other combination uses ijk only when the cloud switch says 2. For
                    // example, cloud player 0 on a codec starting with CODEC_HISI returns false,
                    // and cloud player 2 returns true.
                    return cloudPlayer == 2;
            }
        }
        // Reached by every break in the switch and by the non-default-speed branch, so each of
        // those cases selects ijk.
        return true;
    }

    private static boolean isSpecialStreamUrl(String url) {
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
                || url.contains("video.castvendor.example")
                || url.contains(".concat");
    }
}
