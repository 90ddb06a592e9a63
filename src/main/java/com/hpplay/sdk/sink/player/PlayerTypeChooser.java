/*
 * Picks the playback engine and the rendering surface for a sink session, and rewrites the
 * incoming play URL before playback. getPlayerType, isIjkMediaPlayer and isDecoderGLSurface each
 * walk an ordered chain of checks and return at the first rule that matches. Local settings from
 * StoreSettings come first, then the cloud PlayerConfig entry, then device rules that read the
 * shared Session (model, manufacturer, AVC decoder name), system properties and files on disk, so
 * an earlier rule always overrides a later one. isDecoderGLSurface hands off to an
 * isPreferGLSurfaceView* helper for each player kind, and isIjkMediaPlayer first runs
 * rewritePlayUrl on the same OutParameters before it makes any decision.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.ChannelCheck;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.PlayerConfig;
import com.hpplay.sdk.sink.adapter.SystemPropertyCache;
import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.loader.NativeLibLoader;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.store.StoreSettings;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Constants;
import com.hpplay.sdk.sink.util.DeviceProperties;
import com.hpplay.sdk.sink.util.Utils;

import java.io.File;

/**
 * Holds only static members and keeps no state of its own; every decision is read fresh from
 * Session, StoreSettings, PlayerConfig and the file system on each call.
 */
public class PlayerTypeChooser {
    /**
     * Client type strings compared with Session.getClientType in isPreferGLSurfaceViewMirror; a
     * match turns on the GL surface for mirroring.
     */
    public static final String tclClientType = "TCL-CN-MS848C-P5";
    public static final String rowaClientType = "ROWA-CN-MS828-UX1600-CUD";

    private static final String logTag = "PlayerType";
    /**
     * Scheme prefixes that rewritePlayUrl swaps for httpPrefix. The match is a case-sensitive
     * startsWith, so rtDataPrefix only matches when the scheme is written in upper case.
     */
    private static final String customSchemePrefix = "customscheme://";
    private static final String streamingPrefix = "streaming://";
    private static final String wcVideoPrefix = "wcvideo://";
    private static final String wcPlayerStreamPrefix = "wcplayerstream://";
    private static final String rtDataPrefix = "RTDATA://";
    private static final String httpPrefix = "http://";
    // loopback ip == 127.0.0.1
    private static final String loopbackHostSuffix = "://127.0.0.1";
    // loopback host == Localhost
    private static final String localhostSuffix = "://localhost";

    /**
     * Decoder names are lower-cased once when the class loads. equalsIgnoreCase ignores case, but
     * the contains and startsWith checks that use these names only match if the other string is
     * lower case too.
     */
    public static final String mtkAvcDecoderName = "omx.mtk.video.decoder.avc".toLowerCase();
    public static final String hisiDecoderName = "OMX.hisi.video.decoder".toLowerCase();
    public static final String msAvcDecoderName = "OMX.MS.AVC.Decoder".toLowerCase();
    public static final String amlogicAvcDecoderName = "OMX.amlogic.avc.decoder".toLowerCase();
    public static final String amlogicAwesomeDecoderName = "OMX.amlogic.avc.decoder.awesome".toLowerCase();
    public static final String qcomAvcDecoderName = "OMX.qcom.video.decoder.avc".toLowerCase();
    public static final String realtekDecoderName = "OMX.realtek.video.dec".toLowerCase();
    public static final String rtkDecoderName = "OMX.RTK.video.decoder".toLowerCase();
    public static final String rockchipAvcDecoderName = "OMX.rk.video_decoder.avc".toLowerCase();
    public static final String hantroDecoderName = "OMX.hantro.81x0.video.decoder".toLowerCase();
    public static final String actionDecoderName = "OMX.Action.Video.Decoder".toLowerCase();
    public static final String googleOmxPrefix = "OMX.google.".toLowerCase();
    public static final String allWinnerAvcDecoderName = "OMX.allwinner.video.decoder.avc".toLowerCase();
    public static final String gkAvcDecoderName = "OMX.GK.AVC.Decoder".toLowerCase();


    /**
     * True only when the model, the manufacturer, the Realtek AVC decoder name and API level 19
     * all match at once; getPlayerType then returns 34, the same code the soft-decode setting
     * gives.
     */
    private static boolean isRealtekSoftDecoderDevice() {
        String model = Session.getInstance().getModel();
        String codecName = Session.getInstance().getAVCName();
        if ("DB2116".equalsIgnoreCase(model) &&
                "sunniwell".equalsIgnoreCase(Session.getInstance().getManufacturer()) &&
                realtekDecoderName.equalsIgnoreCase(codecName) &&
                Build.VERSION.SDK_INT == 19) {
            SinkLog.i(logTag, "realtek android 19 sunniwell soft decoder");
            return true;
        }
        return false;
    }

    /**
     * Like isRealtekSoftDecoderDevice but with no API level check: manufacturer, one model string
     * and the MS AVC decoder name must all match.
     */
    private static boolean isMediaTekSoftDecoderDevice() {
        String model = Session.getInstance().getModel();
        String codecName = Session.getInstance().getAVCName();
        if ("MediaTek".equalsIgnoreCase(Session.getInstance().getManufacturer()) &&
                "光峰小白S2W".equalsIgnoreCase(model) &&
                msAvcDecoderName.equalsIgnoreCase(codecName)) {
            SinkLog.i(logTag, "MediaTek soft decoder");
            return true;
        }
        return false;
    }

    /**
     * Returns an integer player-type code. The order of the checks is the priority order, so do
     * not reorder them without checking which device rules would then be overridden.
     */
    public static int getPlayerType(Context context, OutParameters outParameters) {
        // Audio content gets code 35 before any setting, cloud value or device rule is read.
        if (outParameters.mimeType == Bridge.MIMETYPE_AUDIO) {
            return 35;
        }
        // A player filter of 1 or 3 returns at once. Filter 4 returns only when the native library
        // is present, and otherwise falls through to the checks below.
        int playerFilter = StoreSettings.getPlayerFilter();
        if (playerFilter == 1) {
            SinkLog.i(logTag, "getPlayerType system a ");
            return 31;
        } else if (playerFilter == 3) {
            SinkLog.i(logTag, "getPlayerType hisi a ");
            return 55;
        } else if (playerFilter == 4) {
            // Example: filter 4, support reported, library file missing, mirror decode mode 4 →
            // the filter block returns nothing and the next check returns 34.
            if (BuFeature.isSupportAllWinnerDecoder(context)) {
                int type = getNativeLibPlayerType();
                if (type != -1) {
                    SinkLog.i(logTag, "getPlayerType all winner a ");
                    return type;
                }
            }
        }

        // Mirror decode mode 4 is the same value that makes isPreferGLSurfaceViewMirror return
        // false on one device, so both paths treat it as soft decoding.
        if (4 == StoreSettings.getMirrorDecodeMode()) {
            SinkLog.i(logTag, "getPlayerType softdecoder");
            return 34;
        }

        // A cloud mpt value is used only if it is one of five known codes; any other value, 0
        // included, is ignored and the device rules decide.
        PlayerConfigBean.DataEntity config = PlayerConfig.getInstance().getCloudConfig();
        if (config != null) {
            // The whitelist does not check the file system, so a cloud value of 41 or 42 is
            // returned even when getNativeLibPlayerType would report the library missing.
            if (config.mpt == 31 || config.mpt == 34 || config.mpt == 55 ||
                    config.mpt == 41 || config.mpt == 42) {
                SinkLog.i(logTag, "getPlayerType s " + config.mpt);
                return config.mpt;
            }
        }
        // The device-specific rules below come after the cloud value, so a cloud mpt can still
        // override them.
        if (Feature.is551Machine()) {
            return 31;
        }

        if ("Hisilicon".equalsIgnoreCase(Session.getInstance().getManufacturer()) && "V6".equals(Session.getInstance().getModel())) {
            return 31;
        }

        // These two soft-decoder matches come before the all-winner check, so a device that
        // matches both gets 34.
        if (isRealtekSoftDecoderDevice()) {
            return 34;
        }
        if (isMediaTekSoftDecoderDevice()) {
            return 34;
        }
        if (Feature.isXKSAST()) {
            return 31;
        }


        // This differs from the filter-4 path above: a missing native library here gives 31
        // instead of falling through to getDefaultPlayerType.
        if (BuFeature.isSupportAllWinnerDecoder(context)) {
            int type = getNativeLibPlayerType();
            if (type != -1) {
                return type;
            }
            return 31;
        }


        // Reached only when no setting, cloud value or device rule has matched.
        return getDefaultPlayerType(context);
    }

    /**
     * Returns the player type of the bundled native video library, or -1 when the library is missing.
     */
    private static int getNativeLibPlayerType() {
        // Only file existence is checked. API 19 and up looks for the library file with the 19
        // suffix and maps it to 42; lower levels look for the file without the suffix and map it
        // to 41.
        if (Build.VERSION.SDK_INT >= 19) {
            String remoteFileName = ContextPath.jointPath(ContextPath.getPath("lib"), "libhpplayvideo19.so");
            File remoteFile = new File(remoteFileName);
            if (remoteFile.exists()) {
                return 42;
            }
            return -1;
        } else {
            String remoteFileName = ContextPath.jointPath(ContextPath.getPath("lib"), "libhpplayvideo.so");
            File remoteFile = new File(remoteFileName);
            if (remoteFile.exists()) {
                return 41;
            }
            return -1;
        }
    }

    /**
     * Can return 55 only on API 23 and below; every later level gets 31 straight away.
     */
    private static int getDefaultPlayerType(Context context) {
        // Example: API 24 → 31 before the model or the system library is looked at.
        if (android.os.Build.VERSION.SDK_INT > 23) {
            return 31;
        }
        String model = Session.getInstance().getModel();
        String codecName = Session.getInstance().getAVCName();
        if ("hi3751".equalsIgnoreCase(model) && hisiDecoderName.equalsIgnoreCase(codecName)) {
            return 31;
        }
        // An absolute system path; when the file exists on API 23 or below and the earlier model
        // rule did not match, the result is 55.
        File remoteFile = new File("/system/lib/libskyplaymirror.so");
        if (remoteFile.exists()) {
            return 55;
        }
        return 31;
    }

    /**
     * Checks the Allwinner platform init files and firmware versions of devices below API 21.
     */
    public static boolean isAllwinnerLegacyDevice() {
        // The first init rc file found decides the result, and API 21 and up is never a legacy
        // device.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            return false;
        }
        // The sun5i file gives false before sun6i or sun7i are checked, even if those files are
        // also present.
        File remoteFile = new File("/init.sun5i.rc");
        if (remoteFile.exists()) {
            return false;
        }

        // sun6i: an old firmware prefix gives false only when ro.sw.version is the literal text
        // "NULL"; any other firmware gives true.
        remoteFile = new File("/init.sun6i.rc");
        if (remoteFile.exists()) {
            String firmware = SystemPropertyCache.getProperty("ro.product.firmware");
            String swversion = SystemPropertyCache.getProperty("ro.sw.version");
            // These are prefix tests, so "v0.4" also covers "v0.42". Example: firmware "v0.42.1"
            // with sw version "NULL" → false; with "1.0" → true; firmware "v1.3" → true.
            if (firmware.startsWith("v0.1") || firmware.startsWith("v0.2")
                    || firmware.startsWith("v0.42") || firmware.startsWith("v0.4")
                    || firmware.startsWith("v0.8")) {
                if (swversion.equals("NULL")) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
        // sun7i uses a longer list of old firmware prefixes with the same "NULL" test; outside
        // that list, only a "v4.4" prefix gives false.
        remoteFile = new File("/init.sun7i.rc");
        if (remoteFile.exists()) {
            String firmware = SystemPropertyCache.getProperty("ro.product.firmware");
            String swversion = SystemPropertyCache.getProperty("ro.sw.version");
            if (firmware.startsWith("v1.2") || firmware.startsWith("v1.1")
                    || firmware.startsWith("v1.0")
                    || firmware.startsWith("v0.9") || firmware.startsWith("v0.8")
                    || firmware.startsWith("v0.82")
                    || firmware.startsWith("v0.6") || firmware.startsWith("v0.4")
                    || firmware.startsWith("v0.2")) {
                if (swversion.equals("NULL")) {
                    return false;
                } else {
                    return true;
                }
            } else {
                // Example: firmware "v4.4.2" → false; firmware "v2.0" → true.
                if (firmware.startsWith("v4.4")) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        // sun8i and sun9i always count as legacy below API 21, while sun4i, or no rc file at all,
        // does not.
        remoteFile = new File("/init.sun8i.rc");
        if (remoteFile.exists()) {
            return true;
        }
        remoteFile = new File("/init.sun9i.rc");
        if (remoteFile.exists()) {
            return true;
        }
        remoteFile = new File("/init.sun4i.rc");
        if (remoteFile.exists()) {
            return false;
        }
        return false;
    }

    /**
     * Used by isDecoderGLSurface for player type 1; true only for one model string, and only on
     * KITKAT (API 19).
     */
    private static boolean isPreferGLSurfaceViewSystemPlayer() {
        String model = Session.getInstance().getModel();
        if ("Konka Android TV 2969".equalsIgnoreCase(model)) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                SinkLog.i(logTag, "isPreferGLSurfaceViewSystemPlayer Konka Android TV 2969");
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Used for player type 2. isAppA returns true before any device test, so for that channel
     * every device prefers the GL surface.
     */
    private static boolean isPreferGLSurfaceViewIjkPlayer(Context context) {
        // When this is false the model, manufacturer and codec rules below decide, and any device
        // they do not list gets false.
        if (ChannelCheck.isAppA()) {
            return true;
        }
        String model = Session.getInstance().getModel();
        if ("Konka Android TV 2969".equalsIgnoreCase(model)) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                SinkLog.i(logTag, "isPreferGLSurfaceViewIjkPlayer Konka Android TV 2969");
                return true;
            }
            return false;
        }

        if ("amlogic".equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            if ("L6_H".equalsIgnoreCase(model) && Build.VERSION.SDK_INT == 22) {
                SinkLog.i(logTag, "isPreferGLSurfaceViewIjkPlayer L6_H");
                return true;
            }
        }


        String codecName = Session.getInstance().getAVCName();
        if ("xiaomi".equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            if (msAvcDecoderName.equalsIgnoreCase(codecName)) {
                if ("MiTV3".equalsIgnoreCase(model) && Build.VERSION.SDK_INT == 22) {
                    SinkLog.i(logTag, "isPreferGLSurfaceViewIjkPlayer MiTV3");
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Used for player type 3. Almost every rule returns true, so their order only changes which
     * log line is written; the single early false is the soft-decode case for one product further
     * down.
     */
    private static boolean isPreferGLSurfaceViewMirror(Context context, int protocol, int sourceDeviceType) {
        if (ChannelCheck.isAppA()) {
            return true;
        }
        String model = Session.getInstance().getModel();
        String codecName = Session.getInstance().getAVCName();


        // Rockchip AVC decoder on API 22, matched by codec name alone with no model check.
        if (rockchipAvcDecoderName.equalsIgnoreCase(codecName) && Build.VERSION.SDK_INT == 22) {
            return true;
        }

        // Reads a vendor system property directly instead of the Session model, so the match works
        // even when the reported model differs.
        if (android.text.TextUtils.equals("HZ32E35A", SystemPropertyCache.getProperty("ro.product.hisense.model"))) {
            SinkLog.i(logTag, "isPreferGLSurfaceViewMirror HZ32E35A");
            return true;
        }

        if (android.text.TextUtils.equals("43Q5N", model)) {
            if (!android.text.TextUtils.isEmpty(Session.getInstance().getManufacturer())) {
                if (Session.getInstance().getManufacturer().toLowerCase().contains("changhong")) {
                    SinkLog.i(logTag, "isPreferGLSurfaceViewMirror changhong 43Q5N");
                    return true;
                }
            }
        }

        if (Feature.isChangHongMstar648Machine()) {

            SinkLog.i(logTag, "isPreferGLSurfaceViewMirror is ChangHongMstar648Machine");
            return true;
        }

        if (Feature.isChangHong628()) {
            return true;
        }

        String clientType = Session.getInstance().getClientType(context);
        if (android.text.TextUtils.equals(clientType, tclClientType)
                || android.text.TextUtils.equals(clientType, rowaClientType)
                ) {
            SinkLog.i(logTag, "isPreferGLSurfaceViewMirror tcl " + clientType);
            return true;
        }

        if ("Hi3798CV200".equalsIgnoreCase(Session.getInstance().getModel())) {
            // codecName is lower-cased here so it can be compared with the lower-case constant;
            // startsWith also accepts decoder names that carry a suffix.
            if (codecName.toLowerCase().startsWith(hisiDecoderName)) {
                SinkLog.i(logTag, "isPreferGLSurfaceViewMirror  Hi3798CV200 true");
                return true;
            }
        }


        if ("haier".equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            if ("Haier_T962_4GenS".equalsIgnoreCase(model) && Build.VERSION.SDK_INT == 22) {
                SinkLog.i(logTag, "isPreferGLSurfaceViewMirror Haier_T962_4GenS");
                return true;
            }
        }

        if (Feature.isChangHong638()) {
            SinkLog.i(logTag, "isPreferGLSurfaceViewMirror changhong 638 on");
            return true;
        }

        if (android.text.TextUtils.equals("X4-40C", model)) {
            if (!android.text.TextUtils.isEmpty(Session.getInstance().getManufacturer())) {
                if (Session.getInstance().getManufacturer().toLowerCase().contains("mstar semiconductor,inc.") &&
                        Build.VERSION.SDK_INT <= 19) {
                    SinkLog.i(logTag, "isPreferGLSurfaceViewMirror letv X4-40C");
                    return true;
                }
            }
        }


        if ("MiBOX1S".equalsIgnoreCase(model)) {
            SinkLog.i(logTag, "isPreferGLSurfaceView MiBOX1S");
            return true;
        }
        // Here codecName is not lower-cased, so contains matches only if the reported name already
        // holds the lower-case decoder text.
        if (Build.VERSION.SDK_INT <= 19 && "hi3751".equalsIgnoreCase(DeviceProperties.getHardWare()) &&
                codecName.contains(hisiDecoderName)) {
            SinkLog.i(logTag, "isPreferGLSurfaceView hi3751");
            return true;
        }

        // Needs the given protocol as well as the model; the manufacturer test is a case-sensitive
        // contains.
        if (protocol == Bridge.PROTOCOL_NET_DING
                && model.equalsIgnoreCase("WTV43K1")
                && Session.getInstance().getManufacturer().contains("Whaley Technology")) {
            SinkLog.i(logTag, "isPreferGLSurfaceView Whaley WTV43K1");
            return true;
        }

        if ("hisense".equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            if (model.equalsIgnoreCase("VIDAA_TV") &&
                    "mt5882".equalsIgnoreCase(DeviceProperties.getHardWare()) &&
                    "MTK5507".equalsIgnoreCase(DeviceProperties.getDevice())) {
                SinkLog.i(logTag, "isPreferGLSurfaceView VIDAA_TV");
                return true;
            }
        }


        // For this product on API 28, the soft-decode mirror mode forces false and skips every
        // rule below it, the H5 source rule included.
        if ("xiaomi".equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            if (28 == Build.VERSION.SDK_INT) {
                if ("walle".equalsIgnoreCase(DeviceProperties.getProduct())) {
                    SinkLog.i(logTag, "isPreferGLSurfaceView,xiao mi walle device ");
                    if (4 == StoreSettings.getMirrorDecodeMode()) {
                        SinkLog.i(logTag, "isPreferGLSurfaceView,soft decode");
                        return false;
                    }
                    return true;
                }
            }
        }


        if (Feature.isOPPOTV() && model.equalsIgnoreCase("OPPOCNM950")) {

            return true;
        }

        if (model.equalsIgnoreCase("KONKA Android TV V811")) {
            return true;
        }


        if (Feature.isSharpSUFOC470A()) {
            return true;
        }


        if (Feature.isCEOHuaweiMaxHub()) {
            return true;
        }

        if (model.equalsIgnoreCase("Konka Android TV 648")) {
            return true;
        }

        // The last rule before the default false: any H5 source device prefers the GL surface on
        // every hardware.
        if (sourceDeviceType == Bridge.DEVICE_H5) {
            SinkLog.i(logTag, "isPreferGLSurfaceView DEVICE_H5 protocol:" + protocol);
            return true;
        }
        SinkLog.i(logTag, "isPreferGLSurfaceView return false");
        return false;
    }

    /**
     * playerType 1, 2 and 3 select the system, ijk and mirror rules; other values skip straight to
     * the codec and model blacklist, so they get true unless blacklisted.
     */
    public static boolean isDecoderGLSurface(Context context, int playerType, OutParameters outParameters) {
        int protocol = outParameters.protocol;
        int sourceDeviceType = outParameters.sourceDeviceType;
        // Mirror uses the mirror decode mode (1 off, 2 or 5 on) and the other types use the video
        // surface mode (1 off, 2 on); any other value, such as mirror mode 4, falls through to the
        // cloud config.
        if (playerType == 3) {
            int glViewType = StoreSettings.getMirrorDecodeMode();
            if (glViewType == 1) {

                return false;
            } else if (glViewType == 2 || glViewType == 5) {

                return true;
            }
        } else {
            int glViewType = StoreSettings.getVideoSurfaceMode();
            if (glViewType == 1) {
                return false;
            } else if (glViewType == 2) {
                return true;
            }
        }


        // The cloud fields spv, pv and mv map to player types 1, 2 and 3 with the same meaning: 1
        // off, 2 on, anything else no override.
        PlayerConfigBean.DataEntity config = PlayerConfig.getInstance().getCloudConfig();
        if (config != null) {
            int configGlViewType;
            switch (playerType) {
                case 1:
                    configGlViewType = config.spv;
                    break;
                case 2:
                    configGlViewType = config.pv;
                    break;
                case 3:
                    configGlViewType = config.mv;
                    break;
                default:
                    configGlViewType = 0;
                    break;
            }
            if (configGlViewType == 1) {
                return false;
            } else if (configGlViewType == 2) {
                return true;
            }
        }

        // A helper can only turn the GL surface off; when it returns true the blacklist below
        // still runs and can return false.
        switch (playerType) {
            case 1:
                if (!isPreferGLSurfaceViewSystemPlayer()) {

                    return false;
                }
                break;
            case 2: {
                if (!isPreferGLSurfaceViewIjkPlayer(context)) {

                    return false;
                }
                break;
            }
            case 3: {
                if (!isPreferGLSurfaceViewMirror(context, protocol, sourceDeviceType)) {

                    return false;
                }
                break;
            }
            default:
                break;
        }


        // Example: playerType 2, no local or cloud override, helper true, AVC name equal to the
        // RTK decoder → false.
        String codecName = Session.getInstance().getAVCName();
        String model = Session.getInstance().getModel();
        if (rtkDecoderName.equalsIgnoreCase(codecName)) {
            SinkLog.i(logTag, "isDecoderGLSurface RTK");
            return false;
        }

        if ("AOSP on p331".equalsIgnoreCase(model)) {
            SinkLog.i(logTag, "isDecoderGLSurface AOSP on p331");
            return false;
        }

        if ("ZIDOO_X6 Pro".equalsIgnoreCase(model)) {
            SinkLog.i(logTag, "isDecoderGLSurface ZIDOO_X6 Pro");
            return false;
        }

        if ("Q0101".equalsIgnoreCase(model)) {
            SinkLog.i(logTag, "isDecoderGLSurface Q0101");
            return false;
        }

        if ("we30pro".equalsIgnoreCase(model) && rockchipAvcDecoderName.equalsIgnoreCase(codecName) && Build.VERSION.SDK_INT == 22) {
            SinkLog.i(logTag, "isDecoderGLSurface we30pro return false");
            return false;
        }

        SinkLog.i(logTag, "isDecoderGLSurface return true");

        return true;
    }

    /**
     * Does nothing for an empty URL or an ad. Otherwise it writes the result into
     * outParameters.url and reads getPlayUrl() again before each later step.
     */
    public static void rewritePlayUrl(OutParameters outParameters) {
        if (TextUtils.isEmpty(outParameters.getPlayUrl()) || outParameters.isAD) {
            return;
        }
        // String.replace swaps every occurrence of the prefix text, not only the leading one.
        if (outParameters.getPlayUrl().startsWith(customSchemePrefix)) {
            outParameters.url = outParameters.getPlayUrl().replace(customSchemePrefix, httpPrefix);
        }
        if (outParameters.getPlayUrl().startsWith(streamingPrefix)) {
            outParameters.url = outParameters.getPlayUrl().replace(streamingPrefix, httpPrefix);
        }
        if (outParameters.getPlayUrl().startsWith(wcVideoPrefix)) {
            outParameters.url = outParameters.getPlayUrl().replace(wcVideoPrefix, httpPrefix);
        }
        if (outParameters.getPlayUrl().startsWith(wcPlayerStreamPrefix)) {
            outParameters.url = outParameters.getPlayUrl().replace(wcPlayerStreamPrefix, httpPrefix);
        }
        if (outParameters.getPlayUrl().startsWith(rtDataPrefix)) {
            outParameters.url = outParameters.getPlayUrl().replace(rtDataPrefix, httpPrefix);
        }
        // Built even when sourceIp is empty, but both branches that use it first require a
        // non-empty sourceIp.
        String sourceIPLoopBack = "://" + outParameters.sourceIp;
        if (outParameters.getPlayUrl().contains(loopbackHostSuffix) && outParameters.getIqiyiUrl() == null
                && !TextUtils.isEmpty(outParameters.sourceIp)) {
            outParameters.url = outParameters.getPlayUrl().replace(loopbackHostSuffix, sourceIPLoopBack);
        }
        if (outParameters.getPlayUrl().contains(localhostSuffix) && !TextUtils.isEmpty(outParameters.sourceIp)) {
            outParameters.url = outParameters.getPlayUrl().replace(localhostSuffix, sourceIPLoopBack);
        }
    }

    /**
     * True selects the ijk player and false selects the system player. The first rule that matches
     * wins, so every rule above the video player mode setting overrides the user's choice.
     */
    public static boolean isIjkMediaPlayer(Context context, OutParameters outParameters) {
        // Runs before any check, so outParameters.url is rewritten even when the method later
        // returns false.
        rewritePlayUrl(outParameters);
        // Without the native FFmpeg library every request goes to the system player, whatever the
        // settings, cloud config or URL.
        if (!NativeLibLoader.isFfmpegExists(context)) {
            SinkLog.i(logTag, "load ijk fail, have to use system player");
            return false;
        }
        // Hisi dongle configured for the system player
        if (Feature.isHisiDongle()) {
            // On a Hisi dongle a dongle player type of 1 forces the system player; other values
            // fall through to the later checks.
            int playerType = StoreSettings.getDonglePlayerType();
            if (playerType == 1) {
                return false;
            }
        }
        int pSpeed = (int) (outParameters.playSpeed * 10);//2.0f == 20
        // The cast to int truncates: 1.0 → 10 is normal speed, 1.5 → 15 picks ijk when the system
        // player cannot change speed, 1.05 → 10 counts as normal, and 0 or a negative speed is
        // ignored.
        if (!PlayerCompat.isSystemSpeedSupported() && outParameters.playSpeed > 0 && pSpeed != 10) {
            SinkLog.i(logTag, "isIjkMediaPlayer playSpeed: " + outParameters.playSpeed);
            return true;
        }
        // An explicit per-request choice of 1 or 2 comes after the ffmpeg, dongle and speed
        // checks, so those can still override it.
        switch (outParameters.playerChoice) {
            case 1:
                SinkLog.w(logTag, "isIjkMediaPlayer playerChoice system");
                return false;
            case 2:
                SinkLog.w(logTag, "isIjkMediaPlayer playerChoice lebo");
                return true;
            default:
                break;
        }
        // Ads always return here: ijk only on one box model, system everywhere else, and no later
        // rule is reached.
        if (outParameters.isAD) {
            if (Feature.isMiBOX3Pro()) {
                SinkLog.i(logTag, "isIjkMediaPlayer,MiBOX3 pro use ijk play ad");
                return true;
            }
            return false;
        }
        // An AES entry for this urlID in mode 1 forces ijk before the local settings are read.
        if (PassParser.getInstance().getAesBeanForMode(outParameters.urlID, 1) != null) {
            // for aes
            SinkLog.i(logTag, "isIjkMediaPlayer aes");
            return true;
        }

        // Local URLs use ijk unless isChangHong638 reports true.
        if (Utils.isLocalURL(outParameters.getPlayUrl())) {
            if (Feature.isChangHong638()) {
                SinkLog.i(logTag, "isIjkMediaPlayer changhong 638 system player");
                return false;
            }
            SinkLog.i(logTag, "isIjkMediaPlayer isLocalURL");
            return true;
        }

        if (outParameters.protocol == Bridge.PROTOCOL_LELINK_FP && outParameters.getPlayUrl().contains("handle_master.m3u8")) {
            SinkLog.i(logTag, "isIjkMediaPlayer yutube url:"
                    + outParameters.getPlayUrl());
            return true;
        }

        // The stored player mode is read here, after the per-request, ad, AES, local-URL and
        // protocol rules; 0 or another value leaves the choice to the rules below.
        if (StoreSettings.getVideoPlayerMode() == 1) {
            return false;
        } else if (StoreSettings.getVideoPlayerMode() == 2) {
            return true;
        }

        // Any request header moves playback to ijk; an empty map does not count.
        if (outParameters.headers != null && outParameters.headers.size() > 0) {
            SinkLog.i(logTag, "isIjkMediaPlayer url header");
            return true;
        }


        // The cloud pt field uses 1 for system and 2 for ijk; other values do not decide.
        PlayerConfigBean.DataEntity config = PlayerConfig.getInstance().getCloudConfig();
        if (config != null) {
            if (config.pt == 1) {
                return false;
            } else if (config.pt == 2) {
                return true;
            }
        }

        SinkLog.i(logTag, "isIjkMediaPlayer vodType:" + outParameters.vodType);
        // vodType 0 picks ijk before any of the device rules below.
        if (outParameters.vodType == 0) {
            return true;
        }

        if (ChannelCheck.isAppA()) {
            return true;
        }

        if (Feature.isCEOMaxHub()) {
            return true;
        }

        Session session = Session.getInstance();

        String codecName = session.getAVCName();
        String model = session.getModel();
        String manufacturer = session.getManufacturer();
        SinkLog.i(logTag, "isIjkMediaPlayer codec: " + codecName);

        if ("hisense".equalsIgnoreCase(manufacturer)) {
            SinkLog.i(logTag, "hisense platform");
        }

        if ("sharp".equalsIgnoreCase(manufacturer)) {
            if ("LCD-xxGAE7A".equalsIgnoreCase(model)) {
                if (outParameters.getPlayUrl().contains("iqiyi.com")) {
                    SinkLog.i(logTag, "SHARP LCD-xxGAE7A");
                    return true;
                }
            }
        }

        if ("phicomm".equalsIgnoreCase(manufacturer) && outParameters.getPlayUrl().contains("qq.com")) {
            SinkLog.i(logTag, "isIjkMediaPlayer phicomm");
            return false;
        }

        if ("17TV 55i2".equalsIgnoreCase(model)) {
            SinkLog.i(logTag, "isIjkMediaPlayer 17TV 55i2");
            return true;
        }

        if ("MiBOX4".equalsIgnoreCase(model)) {
            return true;
        }

        if ("Hisilicon".equalsIgnoreCase(manufacturer)) {
            if ("EGREAT_A5_CN".equalsIgnoreCase(model) && Build.VERSION.SDK_INT == 22) {
                SinkLog.i(logTag, "isIjkMediaPlayer EGREAT_A5_CN");
                return true;
            }
        }

        if ("WP20E2A".equalsIgnoreCase(model)) {
            SinkLog.i(logTag, "isIjkMediaPlayer WP20E2A");
            return true;
        }


        if ("MiBOX1S".equalsIgnoreCase(model)) {
            SinkLog.i(logTag, "isIjkMediaPlayer MiBOX1S");
            return true;
        }
        if ("MBX".equalsIgnoreCase(manufacturer) && Build.VERSION.SDK_INT == 19) {
            if ("JmGO_Q6".equalsIgnoreCase(model)) {
                SinkLog.i(logTag, "isIjkMediaPlayer JmGO_Q6");
                return true;
            }
            if ("JmGO_J6".equalsIgnoreCase(model)) {
                SinkLog.i(logTag, "isIjkMediaPlayer JmGO_J6");
                return true;
            }
            if ("JmGO_Q8".equalsIgnoreCase(model)) {
                SinkLog.i(logTag, "isIjkMediaPlayer JmGO_Q8");
                return true;
            }
            if ("m201".equalsIgnoreCase(model)) {
                SinkLog.i(logTag, "isIjkMediaPlayer m201");
                return true;
            }
        }
        if ("Dangbei".equalsIgnoreCase(DeviceProperties.getBrand())) {
            SinkLog.i(logTag, "dangbei use system player");
            return false;
        }
        // Like the matching rule in isPreferGLSurfaceViewMirror, codecName must already contain
        // the lower-case decoder text.
        if (Build.VERSION.SDK_INT <= 19 && "hi3751".equalsIgnoreCase(DeviceProperties.getHardWare()) &&
                codecName.contains(hisiDecoderName)) {
            SinkLog.i(logTag, "isIjkMediaPlayer hi3751");
            return false;
        }
        // Below API 21 the system player is used for everything that reaches this point, whatever
        // the URL.
        if (Build.VERSION.SDK_INT < 21) {
            SinkLog.i(logTag, "below 21 use system player");
            return false;
        }
        // A URL on the playable list gives ijk before the cloud switch is read.
        if (isIjkPlayableUrl(outParameters.getPlayUrl())) {
            {
                SinkLog.i(logTag, "isIjkMediaPlayer ijk");
                return true;
            }
        }

        {
            // This fallback block runs only when nothing above has decided.
            int playFilter = Switch.getInstance().getPlayer();
            String avcName = Session.getInstance().getAVCName().toLowerCase();
            // With switch value 0 on API 19 or higher, ijk is used unless the AVC name starts with
            // the Hisi or RK codec prefix.
            if (playFilter == 0 && Build.VERSION.SDK_INT >= 19 &&
                    !avcName.startsWith(Constants.CODEC_HISI) &&
                    !avcName.startsWith(Constants.CODEC_RK)) {
                SinkLog.i(logTag, "isIjkMediaPlayer lebo app");
                return true;
            }
            SinkLog.i(logTag, "isIjkMediaPlayer player:" + playFilter);
            // Example: switch value 0 with a Hisi codec → false; switch value 2 → true; switch
            // value 1 → false.
            return playFilter == 2;
        }
    }

    /**
     * All tests are case-sensitive: the https, rtmp and rtsp schemes, a fixed list of host
     * substrings, and ".flv" anywhere in the URL, including a query string.
     */
    private static boolean isIjkPlayableUrl(String playUrl) {
        if (playUrl.startsWith("https://")
                || playUrl.startsWith("rtmp://")
                || playUrl.startsWith("rtsp://")
                || playUrl.contains("acfun.cn")
                || playUrl.contains("acgvideo.com")
                || playUrl.contains("17sysj.com")
                || playUrl.contains("d.pcs.baidu.com")
                || playUrl.contains("huya.com")
                || playUrl.contains("shortv.cdp.qq.com")
                || playUrl.contains(".flv")
                || playUrl.contains("piccc.cdn.51touxiang.com")
                || playUrl.contains("video.hpplay.com")
        ) {
            return true;
        } else if (playUrl.contains(".concat")) {
            return true;
        }
        return false;

    }
}
