/*
 * Answers device-specific playback, mirroring, volume, upgrade and Bluetooth questions for the
 * sink through static methods. Most methods follow a fixed priority: an override the host app
 * stored through Preference, then a cloud PlayerConfigBean.DataEntity field (0 falls through, 1
 * and 2 force a result), then rules keyed on SessionManager's manufacturer, device mode and
 * getLocalIp string, Build fields and system properties. Shared state is small: resetPlayerMode is
 * filled only by loadResetPlayerWhenMirror, hotelModeState caches the first isB2BDevice answer,
 * and hisenseEnabled is set at class initialization and by setHisenseStatus. applyFeatureChannel
 * sets the ConfigControl flags that changeCHPreemptModel later reads.
 */
package com.hpplay.sdk.sink.config;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.AppInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CodecNames;
import com.hpplay.sdk.sink.util.ControlReporter;
import com.hpplay.sdk.sink.util.DeviceCapability;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.ShellCommand;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Every member is static, so callers use the class directly; results depend on SessionManager's
 * singleton, Preference and system properties read at call time, except where a field caches them.
 */
public class Feature {
    public static final String MODEL_HUAWEI = "huawei";
    public static final String BRAND_FENGMI = "fengmi";
    public static final String QUALCOMM = "qualcomm";
    public static final String BRAND_OPPO = "oppo";
    public static final String BMW = "BMW";
    public static final String BRAND_MID = "mid";
    public static final String MODEL_V31103 = "V31103";
    public static final String MODEL_BRAVIA_VH1 = "BRAVIA VH1";
    public static final String MODEL_IC421 = "ic421";
    public static final String MODEL_Q3051 = "Q3051";
    public static final String MODEL_LCD_SUFOC5A = "LCD_xxSUFOC5A";
    public static final String MODEL_LCD_SUFOC470A = "LCD_xxSUFOC470A";
    public static final String MODEL_LCD_65SUMTCCA_B = "Lcd_65sumtcca_b";
    public static final String MODEL_SKYWORTH_HI3751 = "Skyworth Hi3751V60064bit";
    public static final String MODEL_MAGICBOX_T17 = "MagicBox_T17";
    public static final String MODEL_F215U = "F215U";
    public static final String MODEL_BMW_RSE22_EXT = "bmw_rse22_ext";
    public static final String MODEL_TX6 = "TX6";
    public static final String MODEL_MOLLY = "molly";
    public static final String DB2116 = "DB2116";
    public static final String SUNNIWELL = "sunniwell";
    public static final String DOMYBOX = "DomyBox";
    public static final String PREFIX_DM = "DM";
    public static final String PREFIX_DB = "DB";
    public static final String MODEL_MITV4_ANSM0 = "MiTV4-ANSM0";
    public static final String MODEL_MITV4X = "MiTV4X ";
    public static final String BRAND_SONY = "Sony";
    /**
     * Value getMirrorLowlatencyType returns for "off"; together with MIRROR_LOW_LATENCY_DEFAULT
     * (0) and MIRROR_LOW_LATENCY_ON (1) it covers every value that method can return.
     */
    public static final int MIRROR_LOW_LATENCY_OFF = 2;
    /**
     * Values of AppInfo.getMode(); isUpgradeNotStarted tests 0, getUpgradeSupportLevel maps 2 and
     * 3, isReverseControlEnable rejects 4 and 6, and isPlayListEnable rejects only 4.
     */
    public static final int UPGRADE_MODE_NOT_STARTED = 0;
    public static final int UPGRADE_MODE_FULL = 1;
    public static final int UPGRADE_MODE_PARTIAL = 2;
    public static final int UPGRADE_MODE_LIMITED = 3;
    public static final int UPGRADE_MODE_NONE = 4;
    public static final int UPGRADE_MODE_BASIC = 5;
    public static final int UPGRADE_MODE_NO_MIRROR = 6;
    public static final int UPGRADE_MODE_CUSTOM = 7;
    public static final String MODEL_TCL_MS918_H8800S = "TCL-CN-MS918-H8800S-UDM";
    public static final String MODEL_TCL_MS848C = "TCL-CN-MS848C-P8";
    /**
     * Tri-state used by the cloud config fields read below: 0 leaves the decision to local rules,
     * 1 forces the feature on, 2 forces it off.
     */
    public static final int CLOUD_CONFIG_DEFAULT = 0;
    public static final int CLOUD_CONFIG_ENABLE = 1;
    public static final int CLOUD_CONFIG_DISABLE = 2;
    public static final int MIRROR_FLUENCY_LIMITED = 0;
    /**
     * Cloud mffo values; getFirstFrameOptimizeType maps each non-zero value to the private
     * FIRST_FRAME_OPTIMIZE_* value one lower, for example cloud 3 (IDR_EOS1) becomes local 2.
     */
    public static final int CLOUD_FIRST_FRAME_DEFAULT = 0;
    public static final int CLOUD_FIRST_FRAME_UNSUPPORT = 1;
    public static final int CLOUD_FIRST_FRAME_IDR = 2;
    public static final int CLOUD_FIRST_FRAME_IDR_EOS1 = 3;
    public static final int CLOUD_FIRST_FRAME_IDR_EOS2 = 4;
    public static final String CHANNEL_APK = "leboapk";
    public static final String CHANNEL_FENGXING = "fengxing";
    public static final String CHANNEL_HISENSE = "hisense";
    public static final String CHANNEL_LETV = "letv";
    public static final String CHANNEL_KONKA = "konka";
    public static final String MODEL_MIBOX3_PRO = "MiBOX3_PRO ";
    public static final String MODEL_EI65S2A = "EI65S2A";
    public static final String MODEL_L65EA_BOP111A_S = "L65EA-BOP111A-S";
    public static final String MODEL_LETVX60 = "LeTVX60";
    public static final String MODEL_BP2353X = "BP2353X";
    public static final String MODEL_KONKA_V811 = "KONKA Android TV V811";
    public static final String MODEL_KONKA_9632 = "Konka Android TV 9632";
    public static final String MODEL_KONKA_551 = "Konka Android TV 551";
    public static final String MODEL_IDEATV_K82 = "ideatv K82";
    public static final String MODEL_TCL_M7642 = "tcl_m7642";
    public static final String PRODUCT_PUPPY = "puppy";
    public static final String MODEL_R34A5 = "r34a5";
    public static final String PRODUCT_HACHI = "hachi";
    public static final String PRODUCT_PETREL = "petrel_fvd_p1";
    public static final String PRODUCT_XSHUAIUFO = "XShuaiUFO";
    public static final String MODEL_XGIMI_TV = "XGIMI TV";
    public static final String MODEL_X4_40 = "X4-40";
    public static final String PRODUCT_PREFIX_OBE = "OBE_";
    public static final String MODEL_XGIMI = "XGIMI";
    public static final String MODEL_MOVIN = "MOVIN";
    public static final String MODEL_LB_DONGLE_AM = "LB_DongleAM";
    /**
     * Results of getVolumeType; 0 is not among them because a stored "prefer_volume_type" of 0
     * means the host app set nothing.
     */
    public static final int VOLUME_TYPE_MUSIC_CUSTOM = 1;
    public static final int VOLUME_TYPE_MUSIC = 2;
    public static final int VOLUME_TYPE_VOICE = 3;
    public static final int MIRROR_LOW_LATENCY_DEFAULT = 0;
    public static final int MIRROR_LOW_LATENCY_ON = 1;
    public static final String BRAND_HISENSE = "hisense";
    public static final String VENDOR_GUANGQU = "guangqu";
    public static final String VENDOR_JINSHAN_JINMEI = "jinshanjinmei";
    public static final String VENDOR_GUANFANG = "guanfang";
    public static final String VENDOR_SHUMA_SHIXUN = "shumashixun";
    public static final String VENDOR_TCL = "tcl";
    private static final String LOG_TAG = "Feature";
    /**
     * Values of resetPlayerMode as loaded from "resetPlayerWhenMirror_int"; only OPEN and CLOSE
     * short-circuit isMirrorReconfigure.
     */
    private static final int RESET_PLAYER_DEFAULT = 0;
    private static final int RESET_PLAYER_OPEN = 1;
    private static final int RESET_PLAYER_CLOSE = 2;
    /**
     * Values cached in hotelModeState once isB2BDevice has read the system properties; -1 there
     * means not yet read.
     */
    private static final int HOTEL_MODE_ON = 1;
    private static final int HOTEL_MODE_OFF = 0;
    /**
     * Return values of getFirstFrameOptimizeType, one lower than the matching CLOUD_FIRST_FRAME_*
     * constant.
     */
    private static final int FIRST_FRAME_OPTIMIZE_UNSUPPORT = 0;
    private static final int FIRST_FRAME_OPTIMIZE_IDR = 1;
    private static final int FIRST_FRAME_OPTIMIZE_IDR_EOS1 = 2;
    private static final int FIRST_FRAME_OPTIMIZE_IDR_EOS2 = 3;
    /**
     * Return values of getPublishBluetoothType and getBrowseBluetoothType; NONE means Bluetooth
     * discovery stays off.
     */
    private static final int BLUETOOTH_TYPE_BROWSE = 1;
    private static final int BLUETOOTH_TYPE_PUBLISH = 2;
    private static final int BLUETOOTH_TYPE_NONE = 0;
    public static final String CHANNEL_HUASHU = "huashu";
    public static final String CHANNEL_REPORT_TEST = "reporttest";
    public static final String CHANNEL_YOUKU = "youku";
    public static final String CHANNEL_JYD = "jyd";
    public static final String CHANNEL_ZTE = "zte";
    public static final String CHANNEL_MI = "mi";
    public static final String CHANNEL_MIEX = "miex";
    public static final String CHANNEL_SKYWORTH_BOX = "skyworthbox";
    public static final String CHANNEL_AMLOGIC = "amlogic";
    public static final String CHANNEL_HISI = "hisi";
    public static final String CHANNEL_M202 = "m202";
    public static final String CHANNEL_TCL = "tcl";
    public static final String CHANNEL_TCL968 = "tcl968";
    public static final String CHANNEL_CHANGHONG = "changhong";
    public static final String CHANNEL_YUNCE = "yunce";
    public static final String CHANNEL_HENAN_YOUXIAN = "henanyouxian";
    public static final String CHANNEL_YUNOS = "yunos";
    public static final String CHANNEL_PPTV_BRAND = "PPTV";
    public static final String CHANNEL_XIAOMI = "xiaomi";
    public static final String CHANNEL_ZTE_PRO = "ztepro";
    public static final String CHANNEL_PPTV = "pptv";
    public static final String CHANNEL_PPTV_BOX = "pptvbox";
    public static final String CHANNEL_HUALU = "hualu";
    public static final String CHANNEL_JCG_H3 = "jcgleboh3";
    public static final String CHANNEL_MGTV = "mgtv";
    public static final String BRAND_GIMI = "GIMI";
    public static final String BRAND_ALLWINNER = "allwinner";
    public static final String BRAND_XIAOMI = "xiaomi";
    public static final String BRAND_LETV = "letv";
    public static final String SKYWORTH_DIGITAL = "skyworthdigital";
    public static final String SKYWORTH_DIGITAL_RT = "skyworthdigitalrt";
    public static final String BRAND_CHANGHONG = "changhong";
    public static final String BRAND_TCL = "tcl";
    public static final String BRAND_FFALCON = "ffalcon";
    public static final String BRAND_MTK = "mtk";
    public static final String TMALL = "tmall";
    public static final String BRAND_SHARP = "sharp";
    public static final String BRAND_PHICOMM = "phicomm";
    public static final String AMLOGIC = "amlogic";
    public static final String BRAND_HISILICON = "Hisilicon";
    public static final String BRAND_HAIER = "haier";
    public static final String MODEL_BAOFENG_TV = "BAOFENG_TV";
    public static final String BRAND_FIBERHOME = "Fiberhome";
    public static final String BRAND_PPTV = "pptv";
    public static final String MODEL_HRA962 = "HRA962";
    public static final String MODEL_I71S = "i71S";
    public static final String MODEL_Q2001 = "Q2001";
    public static final String MODEL_MS01K = "MS01K";
    public static final String MODEL_MS01KS = "MS01KS";
    public static final String BRAND_TELECHIPS = "telechips";

    /**
     * Stays RESET_PLAYER_DEFAULT until loadResetPlayerWhenMirror runs, so an API choice has no
     * effect on isMirrorReconfigure before that call.
     */
    private static int resetPlayerMode = RESET_PLAYER_DEFAULT;
    /**
     * Computed once when the class is initialized, from SessionManager and Preference as they
     * stand then; afterwards only setHisenseStatus changes it, not later calls to isHisenseDevice.
     */
    public static boolean hisenseEnabled = isHisenseDevice();

    /**
     * Reports ConfigControl.stickyServiceEnabled unchanged; this class never writes that flag.
     */
    public static boolean isFlagEnabled() {
        return ConfigControl.stickyServiceEnabled;
    }

    // 镜像流畅度类型，0 或 1
    public static int getMirrorFluencyType() {
        // Starts at 1 and drops to 0 (MIRROR_FLUENCY_LIMITED) only for one exact device
        // combination.
        int fluencyType = 1;
        // All four tests must hold: manufacturer BRAND_HISENSE ignoring case, lower-cased
        // getLocalIp starting with CODEC_HISI, ro.product.device equal to the literal with exact
        // case, and SDK exactly 24; getLocalIp must not be null here because toLowerCase is called
        // on it directly.
        if (BRAND_HISENSE.equalsIgnoreCase(SessionManager.getInstance().getManufacturer())
                && SessionManager.getInstance().getLocalIp().toLowerCase().startsWith(CodecNames.CODEC_HISI)
                && "Hi3751v551".equals(SystemPropertyCache.getProperty("ro.product.device"))
                && Build.VERSION.SDK_INT == 24) {
            fluencyType = 0;
            SinkLog.i(LOG_TAG, "getMirrorFluencyType 0");
        } else {
            SinkLog.i(LOG_TAG, "getMirrorFluencyType 1");
        }
        return fluencyType;
    }


    // 是否开启镜像低延时策略，1 开启，2 关闭
    public static int getMirrorLowlatencyType(Context context) {
        // Starts at 2 (MIRROR_LOW_LATENCY_OFF), so every early return below that does not reassign
        // it reports "off".
        int lowlatencyType = 2;
        // The app-set preference wins over every device rule: 0 forces off, 1 forces on, and -1
        // (absent) or any other value goes on to the device checks in the default branch.
        switch (Preference.getInstanceFromApp().getInt("low_latency_1", -1)) {
            case 0:
                SinkLog.i(LOG_TAG, "getMirrorLowlatencyType OFF by api");
                return lowlatencyType;
            case 1:
                lowlatencyType = 1;
                SinkLog.i(LOG_TAG, "getMirrorLowlatencyType ON by api");
                return lowlatencyType;
            default:


                // Device checks run in a fixed order and the first match returns, so order decides
                // overlaps: a BRAND_HISENSE CODEC_HISI device on SDK 22 with the fopi property "1"
                // returns on at the hisense branch before the later rule that turns off CODEC_HISI
                // below SDK 26.
                if ("TPV".equalsIgnoreCase(SessionManager.getInstance().getManufacturer())
                        && "PH1M_HK_9970A".equalsIgnoreCase(Build.PRODUCT)) {
                    SinkLog.i(LOG_TAG, "getMirrorLowlatencyType, PH1M_HK_9970A, close low latency ");
                    return lowlatencyType;
                }
                if (isTCLMS848CDevice(context)) {
                    SinkLog.i(LOG_TAG, "getMirrorLowlatencyType,isTCLMS848CDevice off");
                    return lowlatencyType;
                }

                if ("KONKA Android TV V810".equals(SessionManager.getInstance().getDeviceMode())) {

                    return lowlatencyType;
                }

                // Lower-cased once here so the CodecNames prefix tests below compare without case;
                // the raw value is only logged.
                String deviceId = SessionManager.getInstance().getLocalIp().toLowerCase();
                // Turns low latency on for that machine, and this runs before the
                // CODEC_HISI-under-26 and later off rules, so they cannot override it.
                if (isChangHongMstar648Machine()) {
                    lowlatencyType = 1;
                    SinkLog.i(LOG_TAG, "getMirrorLowlatencyType is ChangHongMstar648Machine on");
                    return lowlatencyType;
                }

                // Within the hisense manufacturer both sub-rules return, on for the supported
                // CODEC_HISI range and off for isMtk9652Device; other hisense devices continue to
                // the generic checks.
                if ("hisense".equalsIgnoreCase(SessionManager.getInstance().getManufacturer())) {
                    String hisiFopiSupport = SystemPropertyCache.getProperty("ro.his.tv.hisifopi_support");
                    // Needs SDK 21 to 23 inclusive and the system property exactly "1"; with SDK
                    // 24 this falls through and later hits the CODEC_HISI-under-26 off rule.
                    if (deviceId.startsWith(CodecNames.CODEC_HISI) && Build.VERSION.SDK_INT >= 21 &&
                            Build.VERSION.SDK_INT <= 23 && "1".equals(hisiFopiSupport)) {
                        lowlatencyType = 1;
                        SinkLog.i(LOG_TAG, "getMirrorLowlatencyType hisi cpu support on");
                        return lowlatencyType;
                    }
                    if (isMtk9652Device()) {
                        SinkLog.i(LOG_TAG, "getMirrorLowlatencyType mtk9652 lowlatency off");
                        return lowlatencyType;
                    }
                }
                String deviceModel = SessionManager.getInstance().getDeviceMode();
                String m = SessionManager.getInstance().getManufacturer();
                SinkLog.i(LOG_TAG, "getMirrorLowlatencyType  codecName : " + deviceId + "  version: " +
                        Build.VERSION.SDK_INT + "  model: " + deviceModel + "  m: " + m);
                // These three models turn low latency on, ignoring case, before any chip-based off
                // rule below can apply.
                if ("MS01K".equalsIgnoreCase(deviceModel) || "MS01KS".equalsIgnoreCase(deviceModel) || "V31103".equalsIgnoreCase(deviceModel)) {
                    lowlatencyType = 1;
                    SinkLog.i(LOG_TAG, "getMirrorLowlatencyType is " + deviceModel);
                    return lowlatencyType;
                }

                // Unlike the prefix tests, this compares the whole lower-cased string with
                // CODEC_MTK, and also needs manufacturer BRAND_SONY and model MODEL_BRAVIA_VH1.
                if (deviceId.equalsIgnoreCase(CodecNames.CODEC_MTK) && BRAND_SONY.equalsIgnoreCase(m) &&
                        MODEL_BRAVIA_VH1.equalsIgnoreCase(deviceModel)) {
                    SinkLog.i(LOG_TAG, "getMirrorLowlatencyType is " + deviceModel);
                    return lowlatencyType;
                }

                // Any remaining CODEC_HISI device below SDK 26 is turned off here; CODEC_HISI
                // devices on 26 or later reach the later checks.
                if (deviceId.startsWith(CodecNames.CODEC_HISI) && Build.VERSION.SDK_INT < 26) {
                    SinkLog.i(LOG_TAG, "getMirrorLowlatencyType is hisi ver < 26 off");
                    return lowlatencyType;
                }

                if (isChangHong638()) {
                    lowlatencyType = 1;
                    SinkLog.i(LOG_TAG, "getMirrorLowlatencyType changhong 638 on");
                    return lowlatencyType;
                }

                // The property may be absent, so it is null-checked before the substring test;
                // only CODEC_MSTAR devices read it.
                if (deviceId.startsWith(CodecNames.CODEC_MSTAR)) {
                    String cvteInfo = SystemPropertyCache.getProperty("ro.cvte.model");
                    if (cvteInfo != null && cvteInfo.contains("MSD658")) {
                        SinkLog.i(LOG_TAG, "getMirrorLowlatencyType cvte658 need off");
                        return lowlatencyType;
                    }
                }

                if (isTCLX32A0Device(context)) {
                    SinkLog.i(LOG_TAG, "getMirrorLowlatencyType,is TCL x32A0 device");
                    return lowlatencyType;
                }
                if (deviceId.startsWith(CodecNames.CODEC_AMLOGIC) && Build.VERSION.SDK_INT >= 29) {
                    SinkLog.i(LOG_TAG, "getMirrorLowlatencyType is amlogic >=29 off");
                    return lowlatencyType;
                }
                // deviceModel is dereferenced here and at 303, so a null device mode from
                // SessionManager would throw instead of falling through.
                if (isOppoDevice() && deviceModel.equalsIgnoreCase("OPPOCNM950")) {
                    SinkLog.i(LOG_TAG, "getMirrorLowlatencyType oppo CNM950 off");
                    return lowlatencyType;
                }
                if (deviceModel.equals("Konka Android TV 9632")) {
                    SinkLog.i(LOG_TAG, "Konka Android TV 9632 off");
                    return lowlatencyType;
                }

                // With no rule matched, the result follows "key_surface_type": 2 gives 1 (on) and
                // anything else, including the default 0, gives 0 (MIRROR_LOW_LATENCY_DEFAULT), so
                // this path never returns 2.
                int surfaceType = Preference.getInstanceFromApp().getInt("key_surface_type", 0);
                lowlatencyType = surfaceType == 2 ? 1 : 0;
                return lowlatencyType;
        }
    }

    /**
     * Decides whether the mirror player is reset on a format change: the API mode from
     * resetPlayerMode wins, then the cloud mr field, then a channel check, then chip and model
     * rules that default to true.
     */
    public static boolean isMirrorReconfigure(Context context, PlayerConfigBean.DataEntity playerConfig) {
        // Starts at true, so an empty getLocalIp, the 18660 channel and every branch marked to
        // keep reset all return true.
        boolean reset = true;
        // RESET_PLAYER_DEFAULT and unexpected stored values match neither case and fall through to
        // the cloud value.
        switch (resetPlayerMode) {
            case RESET_PLAYER_OPEN:
                SinkLog.i(LOG_TAG, "isMirrorReconfigure reset open by api ");
                return true;
            case RESET_PLAYER_CLOSE:
                SinkLog.i(LOG_TAG, "isMirrorReconfigure reset close by api ");
                return false;
        }
        // A null playerConfig and mr 0 both go on to local rules; other mr values outside 0 to 2
        // fall through the same way.
        if (playerConfig != null) {
            switch (playerConfig.mr) {
                case 0:
                    break;
                case 1:
                    return true;
                case 2:
                    return false;
            }
        }
        if (ChannelCheck.is18660Channel()) {
            return reset;
        }
        String codeName = SessionManager.getInstance().getLocalIp();
        String model = SessionManager.getInstance().getDeviceMode();
        // An empty string skips every chip rule, so the result stays true.
        if (TextUtils.isEmpty(codeName)) {
            SinkLog.i(LOG_TAG, "isMirrorReconfigure name is empty");
        } else {
            SinkLog.i(LOG_TAG, "isMirrorReconfigure" + "  name : " + codeName + "  version: " +
                    Build.VERSION.SDK_INT + "  model: " + model + "  m: " + SessionManager.getInstance().getManufacturer());
            // Lower-casing here is what lets the startsWith tests below match CodecNames prefixes
            // regardless of the original case.
            codeName = codeName.toLowerCase();
            if ((codeName.startsWith(CodecNames.CODEC_MTK) || (codeName.startsWith(CodecNames.CODEC_MSTAR) && Build.VERSION.SDK_INT <= 19)) &&
                    "hisense".equalsIgnoreCase(SessionManager.getInstance().getManufacturer())) {
                // 保持重置
            } else if (codeName.equalsIgnoreCase(CodecNames.CODEC_AMLOGIC_AWESOME) && Build.VERSION.SDK_INT < 21) {
                // 保持重置
            } else if (codeName.startsWith(CodecNames.CODEC_HISI) && !(Build.VERSION.SDK_INT >= 24 &&
                    !("changhong".equalsIgnoreCase(SessionManager.getInstance().getManufacturer()) && Build.VERSION.SDK_INT == 26))) {
                // 保持重置
            } else if (codeName.startsWith(CodecNames.CODEC_NOVATEK) && Build.VERSION.SDK_INT == 22
                    && model.equalsIgnoreCase("Konka Android TV 2852")) {
                // 保持重置
            } else if (codeName.startsWith(CodecNames.CODEC_AMLOGIC) && (
                    "MiBOX3S".equalsIgnoreCase(model) ||
                            "MIBOX3".equalsIgnoreCase(model) ||
                            "MiTV4A".equalsIgnoreCase(model) ||
                            "MiBOX4".equalsIgnoreCase(model) ||
                            "MiBOX4C".equalsIgnoreCase(model) ||
                            "AOSP on p331".equalsIgnoreCase(model) ||
                            "MiTV4-ANSM0".equalsIgnoreCase(model) ||
                            "ct2000".equalsIgnoreCase(model) ||
                            "V31103".equalsIgnoreCase(model))) {
                // Only logs; the listed amlogic models keep true so they are excluded from the
                // amlogic prefix in the final codec list.
                SinkLog.i(LOG_TAG, "isMirrorReconfigure,true");
            } else if ("tcl_m7642".equalsIgnoreCase(model)) {
                // Only logs, so this model keeps true even if its string matches a prefix in the
                // final list.
                SinkLog.i(LOG_TAG, "isMirrorReconfigure,tcl m7642 rotate device");
            } else if ("17tv 55i2".equalsIgnoreCase(model)) {
                // 保持重置
            } else if ("Q3051".equalsIgnoreCase(model)) {
                reset = false;
            } else if (isChangHongZlm97gi() || isMtkMt5861()) {
                // 保持重置
            } else if ("zx2100".equalsIgnoreCase(model) && "ZHAOXIN".equalsIgnoreCase(SessionManager.getInstance().getManufacturer())) {
                // 保持重置
            } else if (codeName.startsWith(CodecNames.CODEC_MSTAR) && "hisense".equalsIgnoreCase(SessionManager.getInstance().getManufacturer()) && Build.VERSION.SDK_INT >= 21) {
                reset = false;
            } else if (codeName.startsWith(CodecNames.CODEC_MSTAR) && !TextUtils.isEmpty(SessionManager.getInstance().getManufacturer())
                    && SessionManager.getInstance().getManufacturer().toLowerCase().startsWith("changhong") && Build.VERSION.SDK_INT >= 21) {
                reset = false;
            } else {
                // Read only here, after every earlier branch has missed, so getClientType is
                // called just for devices needing the MS848C and generic prefix checks.
                String clientType = SessionManager.getInstance().getClientType(context);
                if (codeName.startsWith(CodecNames.CODEC_MSTAR) && !TextUtils.isEmpty(clientType) && TextUtils.equals(clientType, MODEL_TCL_MS848C)) {
                    // 这是为了单独给MS848C-P8型号做的适应
                    reset = false;
                } else if (codeName.startsWith(CodecNames.CODEC_AMLOGIC) ||
                        codeName.startsWith(CodecNames.CODEC_ROCKCHIP) ||
                        codeName.startsWith(CodecNames.CODEC_SIGMA) ||
                        codeName.startsWith(CodecNames.CODEC_REALTEK) ||
                        codeName.startsWith(CodecNames.CODEC_NOVATEK) ||
                        codeName.startsWith(CodecNames.CODEC_HISI)) {
                    // Every codec prefix listed gives false; any other string, CODEC_MTK outside
                    // hisense for example, keeps the initial true.
                    reset = false;
                }
            }
        }

        return reset;
    }


    /**
     * MODEL_MIBOX3_PRO ends with a space, so the device mode must carry that same trailing space
     * to match.
     */
    public static boolean isMiBOX3Pro() {
        boolean ret = false;
        if (BRAND_XIAOMI.equalsIgnoreCase(SessionManager.getInstance().getManufacturer()) && MODEL_MIBOX3_PRO.equalsIgnoreCase(SessionManager.getInstance().getDeviceMode())) {
            ret = true;
            SinkLog.i(LOG_TAG, "isMiBOX3Pro");
        }
        return ret;
    }

    /**
     * Reads the stored mode into resetPlayerMode; call it again after the host app changes
     * "resetPlayerWhenMirror_int", because isMirrorReconfigure only sees this copy.
     */
    public static void loadResetPlayerWhenMirror() {
        resetPlayerMode = Preference.getInstanceFromApp().getInt("resetPlayerWhenMirror_int", 0);
    }

    /**
     * A "feature_ch" of 1 turns on both ConfigControl feature flags and ControlReporter; 0, absent
     * or any other value turns all three off, so each call fully resets them.
     */
    public static void applyFeatureChannel() {
        int fc = Preference.getInstanceFromApp().getInt("feature_ch", 0);
        if (fc == 1) {
            ConfigControl.extraFeatureEnabled = true;
            ConfigControl.debugFeatureEnabled = true;
            ControlReporter.enable();
        } else {
            ConfigControl.extraFeatureEnabled = false;
            ConfigControl.debugFeatureEnabled = false;
            ControlReporter.disable();
        }
    }


    /**
     * Cloud md decides first; without a cloud answer the default is to drop frames, and only the
     * exceptions below switch that off.
     */
    public static boolean isDropMirrorFrame(PlayerConfigBean.DataEntity playerConfig) {
        if (playerConfig != null) {
            switch (playerConfig.md) {
                case 0:
                    break;
                case 1:
                    return true;
                case 2:
                    return false;
            }
        }
        boolean dropFrame = true;
        String id = SessionManager.getInstance().getLocalIp();
        String model = SessionManager.getInstance().getDeviceMode();

        // An empty id keeps the default true and skips the model checks, including the MODEL_Q3051
        // one.
        if (TextUtils.isEmpty(id)) {
            SinkLog.i(LOG_TAG, "isDropMirrorFrame name is empty");
        } else if ("hisense".equalsIgnoreCase(SessionManager.getInstance().getManufacturer()) && "HZ55U8AC".equals(model) && id.toLowerCase().startsWith(CodecNames.CODEC_HISI)) {
            dropFrame = false;
        } else if (BRAND_XIAOMI.equalsIgnoreCase(SessionManager.getInstance().getManufacturer()) && id.toLowerCase().startsWith(CodecNames.CODEC_MTK)) {
            dropFrame = false;
        } else {

            if (MODEL_Q3051.equalsIgnoreCase(model)) {
                dropFrame = false;
            }

        }
        return dropFrame;
    }


    // 是否开启IDR优化策略
    public static int getFirstFrameOptimizeType(Context context, PlayerConfigBean.DataEntity playerConfig) {
        // Preference mode 2 disables the optimization before the cloud value is even read.
        if (2 == Preference.getInstanceFromApp().getMode()) {
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }

        // Cloud values 1 to 4 map to local 0 to 3; 0 or any other value falls through to the
        // device rules.
        if (playerConfig != null) {
            SinkLog.i(LOG_TAG, "getFirstFrameOptimizeType " + playerConfig.mffo);
            switch (playerConfig.mffo) {
                case 0:
                    break;
                case 1:
                    return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
                case 2:
                    return FIRST_FRAME_OPTIMIZE_IDR;
                case 3:
                    return FIRST_FRAME_OPTIMIZE_IDR_EOS1;
                case 4:
                    return FIRST_FRAME_OPTIMIZE_IDR_EOS2;
            }
        }

        if (Build.VERSION.SDK_INT < 19) {
            SinkLog.i(LOG_TAG, "getFirstFrameOptimizeType under 19 non support");
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }

        String codeName = SessionManager.getInstance().getLocalIp();
        // Full-string comparison ignoring case, not a prefix test, unlike the lower-cased
        // startsWith checks elsewhere.
        if (CodecNames.CODEC_GK.equalsIgnoreCase(codeName)) {
            SinkLog.i(LOG_TAG, "getFirstFrameOptimizeType CODEC_GK non support");
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }

        if (CodecNames.CODEC_AMLOGIC_AWESOME.equalsIgnoreCase(codeName) && 19 == Build.VERSION.SDK_INT) {
            SinkLog.i(LOG_TAG, "getFirstFrameOptimizeType CODEC_AMLOGIC_AWESOME 19 non support");
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }

        // Read through getCachedProperty, as are the TPV and firmware properties below, whereas
        // other checks in this class call getProperty.
        String platform = SystemPropertyCache.getCachedProperty("ro.hardware");
        if ("rk30board".equalsIgnoreCase(platform) && 19 == Build.VERSION.SDK_INT) {
            SinkLog.i(LOG_TAG, "getFirstFrameOptimizeType rk30board 19 non support");
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }
        // Checked before the model rules, so the dongle gets IDR even if a later rule would have
        // said otherwise.
        if (isDongleAm()) {
            SinkLog.i(LOG_TAG, "getFirstFrameOptimizeType,orbix dongle am,FIRST_FRAME_OPTIMIZE_IDR");
            return FIRST_FRAME_OPTIMIZE_IDR;
        }


        String model = SessionManager.getInstance().getDeviceMode();
        if ("AOSP on p34a5".equalsIgnoreCase(model)) {
            SinkLog.i(LOG_TAG, "getFirstFrameOptimizeType, AOSP on p34a5,FIRST_FRAME_OPTIMIZE_UNSUPPORT");
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }
        // Needs all three: exact-case model, manufacturer BRAND_XIAOMI ignoring case, and SDK
        // exactly 23.
        if ("MiBOX3S".equals(model) && BRAND_XIAOMI.equalsIgnoreCase(SessionManager.getInstance().getManufacturer()) && Build.VERSION.SDK_INT == 23) {
            SinkLog.i(LOG_TAG, "getFirstFrameOptimizeType MiBOX3S 23 FIRST_FRAME_OPTIMIZE_IDR_EOS1");
            return FIRST_FRAME_OPTIMIZE_IDR_EOS1;
        }

        if ("MBOX".equalsIgnoreCase(model) && CodecNames.CODEC_ALLWINNER.equalsIgnoreCase(codeName) && Build.VERSION.SDK_INT == 28) {
            SinkLog.i(LOG_TAG, "T9SMINI(MBOX) CODEC_AMLOGIC_AWESOME 28 no support");
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }

        if (CodecNames.CODEC_ALLWINNER.equalsIgnoreCase(codeName) && SKYWORTH_DIGITAL_RT.equalsIgnoreCase(SessionManager.getInstance().getManufacturer())) {
            SinkLog.i(LOG_TAG, "getFirstFrameOptimizeType CODEC_ALLWINNER non support");
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }

        if (MODEL_Q3051.equalsIgnoreCase(model)) {
            SinkLog.i(LOG_TAG, "getFirstFrameOptimizeType MODEL_Q3051 non support");
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }

        String tpvChipset = SystemPropertyCache.getCachedProperty("ro.build.TPV.SCALER");
        // Both properties must match exactly; either absent gives null and the test fails.
        if ("Hi3751V620".equals(tpvChipset) && "ANDROID7.0".equals(SystemPropertyCache.getCachedProperty("ro.build.TPV.OS"))) {
            SinkLog.i(LOG_TAG, "getFirstFrameOptimizeType Hi3751V620 non support");
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }

        if (isChangHong638()) {
            SinkLog.i(LOG_TAG, "getFirstFrameOptimizeType chanhong 638 FIRST_FRAME_OPTIMIZE_IDR");
            return FIRST_FRAME_OPTIMIZE_IDR;
        }

        // A null context skips this check, because isTCLMT9652Device needs it to read the client
        // type.
        if (context != null && isTCLMT9652Device(context)) {
            SinkLog.i(LOG_TAG, "getFirstFrameOptimizeType,tcl MT9652 device");
            return FIRST_FRAME_OPTIMIZE_IDR_EOS1;
        }
        return FIRST_FRAME_OPTIMIZE_IDR_EOS2;
    }

    /**
     * Cloud mfc forces the answer; otherwise checking is on only below SDK 19, so 19 and later
     * return false.
     */
    public static boolean isMirrorFrameCheckEnabled(PlayerConfigBean.DataEntity playerConfig) {
        if (playerConfig != null) {
            switch (playerConfig.mfc) {
                case 0:
                    break;
                case 1:
                    return true;
                case 2:
                    return false;
            }
        }
        return Build.VERSION.SDK_INT >= 19 ? false : true;
    }

    // 播放器使用场景
    public static int getPlayerUsageType(OutParameters outParameters, PlayerConfigBean.DataEntity playerConfig) {
        if (null != outParameters) {
            if (outParameters.protocol == 103 && outParameters.mimeType == 102) {
            }
        }
        if (playerConfig != null) {
            switch (playerConfig.mpu) {
                case 0:
                    break;
                case 1:
                    return 1;
                case 2:
                    return 0;
            }
        }

        String codeName = SessionManager.getInstance().getLocalIp();
        String model = SessionManager.getInstance().getDeviceMode();
        //PX600/PX510海信
        if (TextUtils.isEmpty(codeName)) {
            return 0;
        } else {
            if (MODEL_Q3051.equals(model)) {
                return 0;
            }

            // The two listed models with the hisense manufacturer give 1 whatever the SDK; other
            // CODEC_ALLWINNER devices give 1 only below SDK 24, and 24 or later falls to 0.
            if (codeName.toLowerCase().startsWith(CodecNames.CODEC_ALLWINNER) &&
                    ("PX600".equals(model) || "PX510".equals(model))
                    && "hisense".equalsIgnoreCase(SessionManager.getInstance().getManufacturer())) {
                return 1;
            } else if (codeName.toLowerCase().startsWith(CodecNames.CODEC_ALLWINNER)) {
                if (Build.VERSION.SDK_INT < 24) {
                    return 1;
                }
            }
        }
        return 0;
    }

    // 播放器播放的视频是否启用加密
    public static boolean isProtectedEnable(Context context) {
        int en = Settings.System.getInt(context.getContentResolver(), "airplay_service_protected", 0);
        boolean protectedEnable = en == 1 ? true : false;
        if (protectedEnable) {
            SinkLog.i(LOG_TAG, "protectedEnable");
        }
        return protectedEnable;
    }

    /**
     * Returns 0, 1 or 2. Cloud state comes from ps when playerChoice is 2 and from ms when it is
     * 3, mapped one lower; without a cloud choice, chip and model rules decide.
     */
    public static int getDecoderType(OutParameters outParameters, PlayerConfigBean.DataEntity playerConfig) {
        int decoderType = 0;
        String model = SessionManager.getInstance().getDeviceMode();
        if (playerConfig != null) {
            int state = 0;
            // Other playerChoice values leave state at 0, which falls through to the local rules;
            // outParameters is used without a null check.
            switch (outParameters.playerChoice) {
                case 2:
                    state = playerConfig.ps;
                    break;
                case 3:
                    state = playerConfig.ms;
                    break;
            }
            switch (state) {
                case 0:
                    break;
                case 1:
                    return 0;
                case 2:
                    return 1;
                case 3:
                    return 2;
            }
        }
        // Either listed ro.product.device value or isMtkMt5861 gives 2; the MagicBox rule only
        // runs for devices that are neither.
        String platform = SystemPropertyCache.getProperty("ro.product.device");
        if ("MTK5507".equalsIgnoreCase(platform) || "MTK5508".equalsIgnoreCase(platform)) {
            decoderType = 2;
        } else if (isMtkMt5861()) {
            decoderType = 2;
        } else {
            // Needs castType 2, protocol 3 and the model ignoring case; otherwise decoderType
            // stays 0.
            if (outParameters.castType == 2 && "MagicBox1s_Plus".equalsIgnoreCase(model)
                    && outParameters.protocol == 3) {
                decoderType = 1;
            }
        }
        return decoderType;
    }

    public static boolean isOppoDevice() {
        return "oppo".equalsIgnoreCase(SessionManager.getInstance().getManufacturer());
    }

    /**
     * Only acts when isOppoDevice. The first try ends a running dream through hidden framework
     * classes reached by reflection; the second wakes the screen with a wake lock. They are
     * independent, so failure of the reflection block is only logged and the screen wake still
     * runs. The calling thread sleeps during both polls.
     */
    @SuppressLint("InvalidWakeLockTag")
    public static void tryWakeUpDevice() {
        if (isOppoDevice()) {
            try {
                //获取ServiceManager类
                Class serviceManager = Class.forName("android.os.ServiceManager");
                //获取ServiceManager的getService方法
                Method getService = serviceManager.getMethod("checkService", String.class);
                // checkService is looked up with getMethod, so it must be public; setAccessible
                // does not widen that lookup.
                getService.setAccessible(true);
                //调用getService获取RemoteService
                IBinder remoteService = (IBinder) getService.invoke(null, "dreams");
                //获取IDreamManager.Stub类
                Class cStub = Class.forName("android.service.dreams.IDreamManager$Stub"); //this is the class
                //获取asInterface方法
                Method asInterface = cStub.getDeclaredMethod("asInterface", IBinder.class);
                //调用asInterface方法获取IDreamManager
                Object iDreamManager = asInterface.invoke(null, remoteService);
                if (iDreamManager != null) {
                    //获取iDreamManager的dreaming方法
                    Method isDreamingMethod = iDreamManager.getClass().getDeclaredMethod("isDreaming");
                    //执行isDreaming方法
                    boolean isDreaming = (boolean) isDreamingMethod.invoke(iDreamManager);
                    if (isDreaming) {
                        SinkLog.i(LOG_TAG, "tryWakeUpDevice isDreaming");
                        //执行awaken的方法唤醒
                        Method awaken = iDreamManager.getClass().getDeclaredMethod("awaken");
                        awaken.invoke(iDreamManager);
                        SinkLog.i(LOG_TAG, "tryWakeUpDevice awakenMethod");
                        // The dream components are read after awaken so the loop can watch their
                        // services stop.
                        Method getDreamComponents = iDreamManager.getClass().getDeclaredMethod("getDreamComponents");
                        ComponentName[] components = (ComponentName[]) getDreamComponents.invoke(iDreamManager);
                        int count = 0;
                        boolean isDreamServiceRunning = isDreamServiceRunning(components);
                        // Polls at most 40 times with a 50 ms sleep after each check, about 2 s in
                        // all, and stops as soon as no dream component is found running.
                        while (isDreamServiceRunning && count < 40) {
                            count++;
                            isDreamServiceRunning = isDreamServiceRunning(components);
                            Thread.sleep(50L);
                        }
                    }
                }
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, "tryWakeUpDevice:" + e);
            }
            try {
                // isInteractive needs API 20 (KITKAT_WATCH), so older systems skip the screen wake
                // entirely.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    PowerManager manager =
                            (PowerManager) SessionManager.getInstance().appContext.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                    boolean isScreenOn = manager.isInteractive();
                    PowerManager.WakeLock wakeLock = null;
                    if (!isScreenOn) {
                        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time; the lock is
                        // timed at 500 ms so it lapses even if release is never reached.
                        wakeLock = manager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Feature");
                        wakeLock.acquire(500);
                        int count = 0;
                        // Polls up to 10 times at 100 ms, about 1 s, until isInteractive reports
                        // the screen on.
                        while (!isScreenOn && count < 10) {
                            count++;
                            Thread.sleep(100L);
                            isScreenOn = manager.isInteractive();
                        }
                    }
                    // Stays null when the screen was already on, so release only runs for a lock
                    // this call acquired.
                    if (wakeLock != null) {
                        wakeLock.release();
                    }
                }
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, "tryWakeUpDevice PowerManager :" + e);
            }
        }
    }

    /**
     * True when any dream component matches, by package and class name, a service in the running
     * list; a null or empty component array returns false without querying ActivityManager.
     */
    private static boolean isDreamServiceRunning(ComponentName[] components) {
        if (components == null || components.length <= 0) {
            return false;
        }
        ActivityManager activityManager =
                (ActivityManager) SessionManager.getInstance().appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices =
                activityManager.getRunningServices(Integer.MAX_VALUE);
        if (runningServices.size() > 0) {
            for (ActivityManager.RunningServiceInfo serviceInfo :
                    runningServices) {
                for (ComponentName component : components) {
                    if (component.getPackageName().equals(
                            serviceInfo.service.getPackageName()) &&
                            component.getClassName().equals(serviceInfo.service.getClassName())) {
                        SinkLog.i(LOG_TAG, "dream service is running");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Priority is: a non-zero "prefer_volume_type" returned as stored, without a range check; then
     * cloud vt, used only when it is 1, 2 or 3; then channel and dongle rules; then a model and
     * manufacturer chain. Nearly every match gives VOLUME_TYPE_MUSIC_CUSTOM, MODEL_MITV4X gives
     * VOICE, isLcdSufoc5aDevice gives MUSIC, and no match gives VOICE.
     */
    public static int getVolumeType(Context context, PlayerConfigBean.DataEntity playerConfig) {
        int volumeType = Preference.getInstanceFromApp().getInt("prefer_volume_type", 0);
        if (volumeType != 0) {
            SinkLog.i(LOG_TAG, "getVolumeType api set VolumeType:" + volumeType);
            return volumeType;
        }
        if (playerConfig != null) {
            switch (playerConfig.vt) {
                case VOLUME_TYPE_MUSIC_CUSTOM:
                case VOLUME_TYPE_MUSIC:
                case VOLUME_TYPE_VOICE:
                    return playerConfig.vt;
            }
        }
        if (ChannelCheck.is18660Channel()) {
            return VOLUME_TYPE_MUSIC_CUSTOM;
        }
        if (isDongleAm()) {
            return VOLUME_TYPE_MUSIC_CUSTOM;
        }

        String model = SessionManager.getInstance().getDeviceMode();
        SinkLog.i(LOG_TAG, "getVolumeType  model:" + model + " mf:" +
                SessionManager.getInstance().getManufacturer());
        // MODEL_MITV4X ends with a space, so only a device mode carrying that trailing space
        // selects VOICE here.
        if (MODEL_MITV4X.equalsIgnoreCase(model)) {
            SinkLog.i(LOG_TAG, "getVolumeType, MiTV4X device");
            volumeType = VOLUME_TYPE_VOICE;
        } else if (!TextUtils.isEmpty(SessionManager.getInstance().getManufacturer())
                && SessionManager.getInstance().getManufacturer().toLowerCase().startsWith(BRAND_XIAOMI)) {
            volumeType = VOLUME_TYPE_MUSIC_CUSTOM;
        } else if (isTCLDevice(context)) {
            volumeType = VOLUME_TYPE_MUSIC_CUSTOM;
        } else if (!TextUtils.isEmpty(SessionManager.getInstance().getManufacturer())
                && SessionManager.getInstance().getManufacturer().toLowerCase().startsWith(BRAND_CHANGHONG)) {
            volumeType = VOLUME_TYPE_MUSIC_CUSTOM;
        } else if (isLetvDevice()) {
            volumeType = VOLUME_TYPE_MUSIC_CUSTOM;
        } else if (TMALL.equalsIgnoreCase(SessionManager.getInstance().getManufacturer())) {
            volumeType = VOLUME_TYPE_MUSIC_CUSTOM;
        } else if ("q201".equalsIgnoreCase(model)) {
            volumeType = VOLUME_TYPE_MUSIC_CUSTOM;
        } else if (!TextUtils.isEmpty(SessionManager.getInstance().getManufacturer())
                && SessionManager.getInstance().getManufacturer().toLowerCase().startsWith(SKYWORTH_DIGITAL)
                && (MODEL_Q2001.equalsIgnoreCase(model) || "MA001".equalsIgnoreCase(model) || "Q0101".equalsIgnoreCase(model))) {
            volumeType = VOLUME_TYPE_MUSIC_CUSTOM;
        } else if (!TextUtils.isEmpty(SessionManager.getInstance().getManufacturer())
                && SessionManager.getInstance().getManufacturer().toLowerCase().startsWith(BRAND_ALLWINNER)
                && "INPHIC_I9H".equalsIgnoreCase(model)) {
            volumeType = VOLUME_TYPE_MUSIC_CUSTOM;
        } else if ("mibox3s".equalsIgnoreCase(model)) {
            volumeType = VOLUME_TYPE_MUSIC_CUSTOM;
        } else if ("we30c".equalsIgnoreCase(model)) {
            volumeType = VOLUME_TYPE_MUSIC_CUSTOM;
        } else if ("LC-xxBEL7H".equalsIgnoreCase(model) || "65OLED873_96".equalsIgnoreCase(model)) {
            volumeType = VOLUME_TYPE_MUSIC_CUSTOM;
        } else if (model.contains(MODEL_BAOFENG_TV)) {
            volumeType = VOLUME_TYPE_MUSIC_CUSTOM;
        } else if ("MiTV3S-43".equalsIgnoreCase(model)) {
            volumeType = VOLUME_TYPE_MUSIC_CUSTOM;
        } else if (MODEL_EI65S2A.equalsIgnoreCase(model) || MODEL_L65EA_BOP111A_S.equalsIgnoreCase(model)) {
            volumeType = VOLUME_TYPE_MUSIC_CUSTOM;
        } else if (BRAND_SONY.equalsIgnoreCase(SessionManager.getInstance().getManufacturer())) {
            volumeType = VOLUME_TYPE_MUSIC_CUSTOM;
        } else if (SessionManager.getInstance().getManufacturer().contains(BRAND_HAIER) ||
                SessionManager.getInstance().getManufacturer().contains(MODEL_HRA962)) {
            volumeType = VOLUME_TYPE_MUSIC_CUSTOM;
        } else if (MODEL_XGIMI_TV.toLowerCase().equalsIgnoreCase(model)
                || "Xgimi".toLowerCase().equalsIgnoreCase(Build.BRAND)) {
            volumeType = VOLUME_TYPE_MUSIC_CUSTOM;
        } else if (MODEL_KONKA_V811.toLowerCase().equalsIgnoreCase(model) ||
                MODEL_KONKA_551.toLowerCase().equalsIgnoreCase(model)) {
            volumeType = VOLUME_TYPE_MUSIC_CUSTOM;
        } else if (BRAND_TELECHIPS.equals(SessionManager.getInstance().getManufacturer())) {
            volumeType = VOLUME_TYPE_MUSIC_CUSTOM;
        } else if ("KONKA Android TV V810".equalsIgnoreCase(model)) {
            volumeType = VOLUME_TYPE_MUSIC_CUSTOM;
        } else if (MODEL_R34A5.equalsIgnoreCase(SystemPropertyCache.getProperty("ro.build.product"))) {
            //CETV
            SinkLog.i(LOG_TAG, "cetv r34a5 voulume use volume_music");
            volumeType = VOLUME_TYPE_MUSIC_CUSTOM;
        } else if (isHisiDongle()) {
            volumeType = VOLUME_TYPE_MUSIC_CUSTOM;
        } else if (SessionManager.getInstance().getLocalIp().toLowerCase().startsWith(CodecNames.CODEC_HISI) &&
                null != SessionManager.getInstance().getManufacturer() &&
                SessionManager.getInstance().getManufacturer().toLowerCase().contains(MODEL_HUAWEI)) {
            volumeType = VOLUME_TYPE_MUSIC_CUSTOM;
        } else if (null != SessionManager.getInstance().getManufacturer() &&
                SessionManager.getInstance().getManufacturer().toLowerCase().contains(BRAND_PPTV)) {
            volumeType = VOLUME_TYPE_MUSIC_CUSTOM;
        } else if (isObeProduct()) {
            volumeType = VOLUME_TYPE_MUSIC_CUSTOM;
        } else if (null != SessionManager.getInstance().getManufacturer() &&
                SessionManager.getInstance().getManufacturer().toLowerCase().contains(BRAND_FENGMI)) {
            volumeType = VOLUME_TYPE_MUSIC_CUSTOM;
        } else if (isLcdSufoc5aDevice()) {
            volumeType = VOLUME_TYPE_MUSIC;
        } else if (isOppoDevice()) {
            volumeType = VOLUME_TYPE_MUSIC_CUSTOM;
        } else {
            volumeType = VOLUME_TYPE_VOICE;
        }

        return volumeType;
    }

    /**
     * Manufacturer is lower-cased and searched for QUALCOMM, while the model must equal
     * MODEL_IC421 with exact case.
     */
    public static boolean isQualcommIc421() {
        String model = SessionManager.getInstance().getDeviceMode();
        return (null != SessionManager.getInstance().getManufacturer() &&
                SessionManager.getInstance().getManufacturer().toLowerCase().contains(QUALCOMM)) &&
                (null != model && model.equals(MODEL_IC421));
    }

    public static boolean isMiTV4ANSM0Device() {
        boolean ret = false;
        if (MODEL_MITV4_ANSM0.equalsIgnoreCase(SessionManager.getInstance().getDeviceMode())) {
            ret = true;
            SinkLog.i(LOG_TAG, "isMiTV4ANSM0Device");
        }
        return ret;
    }

    /**
     * Requires isSharpBrand and a non-null device mode equal to MODEL_LCD_SUFOC5A ignoring case;
     * the two sibling methods below differ only in the model constant.
     */
    public static boolean isLcdSufoc5aDevice() {
        String model = SessionManager.getInstance().getDeviceMode();
        if (isSharpBrand() && model.equalsIgnoreCase(MODEL_LCD_SUFOC5A)) {
            return true;
        }
        return false;
    }

    public static boolean isLcdSumtccaDevice() {
        String model = SessionManager.getInstance().getDeviceMode();
        return isSharpBrand() && model.equalsIgnoreCase(MODEL_LCD_65SUMTCCA_B);
    }

    public static boolean isLcdSufoc470aDevice() {
        String model = SessionManager.getInstance().getDeviceMode();
        return isSharpBrand() && model.equalsIgnoreCase(MODEL_LCD_SUFOC470A);
    }

    /**
     * Mode 0 is UPGRADE_MODE_NOT_STARTED; shouldShowServiceAgreement needs this to be true.
     */
    public static boolean isUpgradeNotStarted() {
        int mode = AppInfo.getMode();
        return mode == 0;
    }

    /**
     * Maps AppInfo.getMode to a level: mode 2 gives 1, mode 3 gives 2, and every other mode, for
     * example 1, gives 0; setGpuGovernor does nothing at level 0.
     */
    public static int getUpgradeSupportLevel() {
        int level = 2;
        int mode = AppInfo.getMode();
        if (mode == 2) {
            level = 1;
        } else if (mode != 3) {
            level = 0;
        }
        return level;
    }

    /**
     * Reverse control is disabled in UPGRADE_MODE_NONE (4) and UPGRADE_MODE_NO_MIRROR (6) and
     * enabled in every other mode.
     */
    public static boolean isReverseControlEnable() {
        boolean ret = true;
        int mode = AppInfo.getMode();
        if (mode == 4 || mode == 6) {
            ret = false;
        }
        SinkLog.i(LOG_TAG, "isReverseControlEnable :" + ret);
        return ret;
    }

    /**
     * Only UPGRADE_MODE_NONE (4) disables the play list; mode 6 keeps it, unlike reverse control.
     */
    public static boolean isPlayListEnable() {
        boolean ret = true;
        int mode = AppInfo.getMode();
        if (mode == 4) {
            ret = false;
        }
        SinkLog.i(LOG_TAG, "isPlayListEnable :" + ret);
        return ret;
    }

    public static boolean isUpgradeModeNot4() {
        int mode = AppInfo.getMode();
        return mode != 4;
    }

    /**
     * Builds eight characters where only index 5 varies: "11100110" when isPlayListEnable is true
     * and "11100010" in mode 4.
     */
    public static String getFeatureBitString() {
        StringBuilder result = new StringBuilder();
        result.append("111");
        result.append("00");
        result.append(isPlayListEnable() ? "1" : "0");
        result.append("10");
        return result.toString();
    }

    /**
     * Starts at true. A client type equal to MODEL_TCL_MS918_H8800S, a GIMI CC device or an
     * Allwinner KitKat device keeps it true; otherwise only MODEL_I71S, compared with exact case,
     * stays true and all others get false.
     */
    public static boolean isUserLowerPix(Context context) {
        boolean userLowerPix = true;
        String clientType = SessionManager.getInstance().getClientType(context);
        if (TextUtils.equals(clientType, MODEL_TCL_MS918_H8800S)) {
            SinkLog.i(LOG_TAG, "isUserLowerPix tcl " + clientType);
        } else if (!isGimiCC() && !isAllwinnerKitKatDevice()) {
            // getDeviceMode must be non-null, because equals is called on it directly.
            if (SessionManager.getInstance().getDeviceMode().equals(MODEL_I71S)) {
                userLowerPix = true;
                SinkLog.i(LOG_TAG, "assembleInParameters i71S use 1280*720");
            } else {
                userLowerPix = false;
            }
        }
        return userLowerPix;
    }

    /**
     * GIMI CC and the dongles cap at 60; the mt5861 and MODEL_SKYWORTH_HI3751 devices cap at 30;
     * everything else keeps 0.
     */
    public static int getFrameRateLimit() {
        //返回值0不限制帧率，其他值表示帧率不能高于这个值
        int frameRate = 0;
        if (isGimiCC() || isDongleOrHisi()) {
            frameRate = 60;
        } else {
            if (isMtkMt5861() || SessionManager.getInstance().getDeviceMode().equalsIgnoreCase(MODEL_SKYWORTH_HI3751)) {
                frameRate = 30;
            }
        }
        return frameRate;
    }

    /**
     * Acts only on isGimiCC devices and writes the value into the system property through
     * DeviceCapability; any Exception or other Throwable is logged and swallowed, so callers never
     * see a failure.
     */
    public static void setMstarRenderModel(int model) {
        if (isGimiCC()) {
            SinkLog.i(LOG_TAG, "setMstarRenderModel " + model);
            try {
                DeviceCapability.setProperty("mstar.render.planar", model);
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
            } catch (Throwable e1) {
                SinkLog.w(LOG_TAG, e1);
            }
        }
    }

    /**
     * Only asks on devices passing isHisenseDevice; the setting defaults to -1, so a missing key
     * reports not dreaming, and only 1 reports dreaming.
     */
    public static boolean isHisenseScreenSaveDreaming(Context context) {
        boolean isDreaming = false;
        if (isHisenseDevice()) {
            try {
                int dreamState = Settings.System.getInt(context.getContentResolver(), "dream_state", -1);
                SinkLog.i(LOG_TAG, "isHisenseSceenSaveDreaming value: " + dreamState);
                isDreaming = (dreamState == 1);
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
            }
        }
        return isDreaming;
    }

    /**
     * True only for devices passing isHisenseDevice whose property is exactly "1"; empty or absent
     * gives false.
     */
    public static boolean isHisenseRotationSupported() {
        boolean isSupported = false;
        if (isHisenseDevice()) {
            String rotationSupport = SystemPropertyCache.getProperty("ro.his.rotation_support");
            if (!TextUtils.isEmpty(rotationSupport) && rotationSupport.equals("1")) {
                isSupported = true;
            }
        }
        return isSupported;
    }

    public static boolean isHisenseBrand() {
        return "hisense".equalsIgnoreCase(SessionManager.getInstance().getManufacturer());
    }

    /**
     * Cloud spl decides first; otherwise looping is assumed supported except for three models
     * matched ignoring case.
     */
    public static boolean isSystemPlayerLooping(PlayerConfigBean.DataEntity playerConfig) {
        boolean capbility = true;
        if (playerConfig != null) {
            switch (playerConfig.spl) {
                case 0:
                    break;
                case 1:
                    return true;
                case 2:
                    return false;
            }
        }
        String model = SessionManager.getInstance().getDeviceMode();
        if ("M330".equalsIgnoreCase(model)) {
            capbility = false;
        } else if ("ZIDOO_X6 Pro".equalsIgnoreCase(model)) {
            capbility = false;
        } else if ("BRAVIA 4K GB ATV3".equalsIgnoreCase(model)) {
            capbility = false;
        } else {
            SinkLog.i(LOG_TAG, "isSystemPlayerLooping model:" + model);
        }
        return capbility;
    }

    public static boolean isLeTVX60Device() {
        boolean needLowerWifi = false;
        String model = SessionManager.getInstance().getDeviceMode();
        if (MODEL_LETVX60.equalsIgnoreCase(model)) {
            needLowerWifi = true;
            SinkLog.i(LOG_TAG, "LeTVX60 device");
        }
        return needLowerWifi;
    }

    /**
     * Compares SessionManager.pendingUrl with a fixed literal ignoring case; a null field just
     * gives false.
     */
    public static boolean isTCLAppId() {
        boolean isTclId = false;
        String appid = SessionManager.getInstance().pendingUrl;
        if ("YOUR_TCL_APP_ID".equalsIgnoreCase(appid)) {
            isTclId = true;
            SinkLog.i(LOG_TAG, "isTCLAppID,is tcl appID");
        }
        return isTclId;
    }

    /**
     * Returns true at the first match: manufacturer containing "tcl", or model containing "tcl" or
     * BRAND_FFALCON after lower-casing, a fixed model, or any non-empty client type. In the first
     * branch the model is lower-cased without a null check.
     */
    public static boolean isTCLDevice(Context context) {
        boolean isTcl = true;
        String model = SessionManager.getInstance().getDeviceMode();
        if (!TextUtils.isEmpty(SessionManager.getInstance().getManufacturer())
                && (SessionManager.getInstance().getManufacturer().toLowerCase().contains("tcl") ||
                model.toLowerCase().contains(BRAND_FFALCON))) {
            return isTcl;
        } else if (!TextUtils.isEmpty(model)
                && (model.toLowerCase().contains("tcl") ||
                model.toLowerCase().contains(BRAND_FFALCON))) {
            return isTcl;
        } else if ("UO-CN-T920-T1".equalsIgnoreCase(model)) {
            return isTcl;
        } else {
            // Any non-empty client type counts, not just a TCL one, so every device that reports a
            // client type is treated as TCL by callers such as getVolumeType.
            String clientType = SessionManager.getInstance().getClientType(context);
            if (!TextUtils.isEmpty(clientType)) {
                SinkLog.i(LOG_TAG, "isTCLDevice clientType:" + clientType);
                return isTcl;
            }
        }
        isTcl = false;
        return isTcl;
    }

    /**
     * This and the following firmware checks read ro.build.firmwaretag, lower-case it and test a
     * fixed prefix; this one also requires isChangHongBrand first.
     */
    public static boolean isChangHongMtk5510() {
        boolean isMtk5510 = false;
        if (isChangHongBrand()) {
            String id = SystemPropertyCache.getCachedProperty("ro.build.firmwaretag");
            if (id != null && id.toLowerCase().startsWith("zlm75his")) {
                isMtk5510 = true;
                SinkLog.i(LOG_TAG, "changhong mtk5510");
            }
        }
        return isMtk5510;
    }


    public static boolean isChangHongHisi551() {
        boolean isHisi551 = false;
        if (isChangHongBrand()) {
            String id = SystemPropertyCache.getCachedProperty("ro.build.firmwaretag");
            if (id != null && id.toLowerCase().startsWith("zlh74gi")) {
                isHisi551 = true;
                SinkLog.i(LOG_TAG, "changhong hisi551");
            }
        }
        return isHisi551;
    }

    /**
     * Private and with no brand check; isChangHongMstar648Machine adds the manufacturer and SDK
     * conditions around it.
     */
    private static boolean isChangHongZls73gih() {
        String id = SystemPropertyCache.getCachedProperty("ro.build.firmwaretag");
        return id != null && id.toLowerCase().startsWith("zls73gih");
    }

    /**
     * Needs manufacturer starting with BRAND_CHANGHONG, SDK below 21 and the firmware prefix;
     * getMirrorLowlatencyType turns low latency on for it.
     */
    public static boolean isChangHongMstar648Machine() {
        return !TextUtils.isEmpty(SessionManager.getInstance().getManufacturer()) &&
                SessionManager.getInstance().getManufacturer().toLowerCase().startsWith(BRAND_CHANGHONG) &&
                Build.VERSION.SDK_INT < 21 && isChangHongZls73gih();
    }

    /**
     * Reads ro.product.series; an absent value gives false because the constant is the receiver of
     * equalsIgnoreCase.
     */
    public static boolean isMtk9652Device() {
        String k = SystemPropertyCache.getProperty("ro.product.series");
        return "MTK9652".equalsIgnoreCase(k);
    }


    public static boolean isTmallMagicBoxT17() {
        return !TextUtils.isEmpty(SessionManager.getInstance().getManufacturer()) &&
                TMALL.equalsIgnoreCase(SessionManager.getInstance().getManufacturer()) &&
                MODEL_MAGICBOX_T17.equalsIgnoreCase(SessionManager.getInstance().getDeviceMode());
    }


    public static boolean isChangHongZls59gi() {
        if (!TextUtils.isEmpty(SessionManager.getInstance().getManufacturer()) &&
                SessionManager.getInstance().getManufacturer().toLowerCase().startsWith(BRAND_CHANGHONG)) {
            String id = SystemPropertyCache.getCachedProperty("ro.build.firmwaretag");
            if (id != null && id.toLowerCase().startsWith("zls59gi")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isChangHongZlm97gi() {
        boolean isZlm97gi = false;
        if (isChangHongBrand()) {
            String id = SystemPropertyCache.getCachedProperty("ro.build.firmwaretag");
            if (id != null && id.toLowerCase().startsWith("zlm97gi")) {
                isZlm97gi = true;
                SinkLog.i(LOG_TAG, "changhong zlm97gi");
            }
        }
        return isZlm97gi;
    }

    public static boolean isLetvDevice() {
        boolean isLetv = false;
        if (BRAND_LETV.equalsIgnoreCase(SessionManager.getInstance().getManufacturer())) {
            isLetv = true;
            SinkLog.i(LOG_TAG, "isLETV true");
        }
        return isLetv;
    }

    /**
     * Only checks devices from isChangHongBrand; true when the top activity name contains one of
     * four fixed substrings, and any exception while reading it is logged and gives false.
     */
    public static boolean isMusicPlayDelay(Context context) {
        boolean ret = false;
        if (isChangHongBrand()) {
            try {
                String topActivityName = DeviceCapability.getTopActivityName(context);
                if (topActivityName != null && (topActivityName.contains("com.changhong.mmp.imageplayer") ||
                        topActivityName.contains("com.changhong.tvos.dtv") || topActivityName.contains("com.changhong.tvap.atv.activity") ||
                        topActivityName.contains("com.changhong.mmp.fileexplorer"))) {
                    SinkLog.i(LOG_TAG, "isMusicPlayDelay delay:" + topActivityName);
                    ret = true;
                }
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
            }
        }
        return ret;
    }

    public static boolean isChangHongBrand() {
        return !TextUtils.isEmpty(SessionManager.getInstance().getManufacturer()) && SessionManager.getInstance().getManufacturer().toLowerCase().startsWith(BRAND_CHANGHONG);
    }

    /**
     * Unlike the sibling firmware checks, it tests only the firmware tag, with no manufacturer
     * check; callers use it as is for low latency and first-frame choices.
     */
    public static boolean isChangHong638() {
        boolean ret = false;
        String id = SystemPropertyCache.getCachedProperty("ro.build.firmwaretag");
        if (id != null && id.toLowerCase().startsWith("zls58gi")) {
            ret = true;
            SinkLog.i(LOG_TAG, "isChangHong638");
        }

        return ret;
    }

    /**
     * Runs only while ConfigControl.debugFeatureEnabled is true, which applyFeatureChannel sets
     * when "feature_ch" is 1.
     */
    public static void changeCHPreemptModel(Context context) {
        if (ConfigControl.debugFeatureEnabled) {
            try {
                String s = "persist.push_authorization";
                // getInt without a default throws when the setting is missing; the catch logs it
                // and both preempt preferences stay unchanged.
                int v = Settings.System.getInt(context.getContentResolver(), s);
                // 1 stores 2 in both preempt preferences, 0 stores 0, and any other value writes
                // nothing.
                if (v == 1) {
                    SinkLog.i(LOG_TAG, "changeCHPreemptModel open");
                    Preference.getInstanceFromApp().putInt2("preemptMode_cloud", 2);
                    Preference.getInstanceFromApp().putInt2("preemptMode_local", 2);
                } else if (v == 0) {
                    SinkLog.i(LOG_TAG, "changeCHPreemptModel close");
                    Preference.getInstanceFromApp().putInt2("preemptMode_cloud", 0);
                    Preference.getInstanceFromApp().putInt2("preemptMode_local", 0);
                }
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
            }
        }
    }

    /**
     * Asks the callback registered on SessionManager; without one the answer is 0.
     */
    public static int getHisenseLockSwitch() {
        int lockSwitch = 0;
        SinkLog.i(LOG_TAG, "getHisenseLockSwitch");
        if (null != SessionManager.getInstance().lockSwitchCallback) {
            lockSwitch = SessionManager.getInstance().lockSwitchCallback.onLockSwitch();
        }
        return lockSwitch;
    }

    /**
     * True on any of three routes: manufacturer "hisense" ignoring case, a specific exact-case
     * Build.BRAND together with a non-empty system property, or the host app storing
     * "is_hisense_system" as 1.
     */
    public static boolean isHisenseDevice() {
        return ("hisense".equalsIgnoreCase(SessionManager.getInstance().getManufacturer())
                || ("Panasonic".equals(Build.BRAND) && !TextUtils.isEmpty(SystemPropertyCache.getProperty("ro.product.vidaa.version")))
                || Preference.getInstanceFromApp().getInt("is_hisense_system", 0) == 1);
    }

    /**
     * Overwrites the flag cached at class initialization, so later readers of hisenseEnabled
     * follow the caller rather than isHisenseDevice.
     */
    public static void setHisenseStatus(boolean status) {
        SinkLog.i(LOG_TAG, "setHisense status:" + status);
        if (hisenseEnabled != status) {

            hisenseEnabled = status;
        }
    }

    /**
     * Type 1 and type 2 pick different resource strings; any other type returns the empty string.
     */
    public static String getHisenseForbiddenToast(int type) {
        String text = "";
        switch (type) {
            case 1:
                text = Resource.getString("hisense_forbidden_toast");
                break;
            case 2:
                text = Resource.getString("hisense_forbidden_toast_2");
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * Reads through DeviceUtil.getProperty instead of SystemPropertyCache, and only on devices
     * passing isHisenseDevice; the value must be exactly "1".
     */
    public static boolean isTVBox() {
        if (isHisenseDevice()) {
            String tvBoxStatus = DeviceUtil.getProperty("sys.tvbox.state");
            SinkLog.i(LOG_TAG, "isTVBox tvBoxStatus:" + tvBoxStatus);
            if ("1".equals(tvBoxStatus)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like isTVBox, reads through DeviceUtil, and the value must be "true" ignoring case.
     */
    public static boolean isFakeStandbyMode() {
        if (isHisenseDevice()) {
            String fakeStandbyMode = DeviceUtil.getProperty("sys.wifi.fake_standby.mode");
            SinkLog.i(LOG_TAG, "isFakeStandbyMode fakeStandbyMode:" + fakeStandbyMode);
            if ("true".equalsIgnoreCase(fakeStandbyMode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Interval defaults to 3 and is 15 for one box, per the log in seconds; otherwise
     * "dlna_interval" is used only when positive, so a stored 10 gives 10 and a stored 0 or -5
     * keeps 3.
     */
    public static int getAdvertisementInterval() {
        int advertisementInterval = 3;
        String codeName = SessionManager.getInstance().getLocalIp();
        String model = SessionManager.getInstance().getDeviceMode();
        SinkLog.i(LOG_TAG, "isSendAdvertisement");
        if (CodecNames.CODEC_ALLWINNER.equalsIgnoreCase(codeName) && SKYWORTH_DIGITAL_RT.equalsIgnoreCase(SessionManager.getInstance().getManufacturer()) &&
                MODEL_Q2001.equals(model)) {
            SinkLog.i(LOG_TAG, "isSendAdvertisement Q2001 send ssdp Advertisement every 15s");
            advertisementInterval = 15;
        } else {
            int temp = Preference.getInstanceFromApp().getInt("dlna_interval", 3);
            if (temp > 0) {
                advertisementInterval = temp;
            }
        }
        return advertisementInterval;
    }

    /**
     * Both the model and the running package name must match their literals with exact case.
     */
    public static boolean isEvizenProjection(Context context) {
        String packageName = context.getPackageName();
        String model = SessionManager.getInstance().getDeviceMode();
        SinkLog.i(LOG_TAG, "isEvizen packageName:" + packageName + " model:" + model);
        return "PPR03A".equals(model) && "com.evizen.projection".equals(packageName);
    }

    /**
     * The first call reads two system properties and caches the answer in hotelModeState, so later
     * calls return it without rereading and property changes made later in the process are not
     * seen.
     */
    public static boolean isB2BDevice(Context context) {
        if (hotelModeState == HOTEL_MODE_ON) {
            return true;
        }
        if (hotelModeState == HOTEL_MODE_OFF) {
            return false;
        }
        String HOTEL_MODE = "persist.sys.hotel_menu_mode";
        String persist_sys_hotel_menu_mode = SystemPropertyCache.getProperty(HOTEL_MODE);
        String HOTEL_EASYCAST_ENABLE = "persist.B2B.multiscreen.switch";
        String persist_b2b_multiscreen_switch = SystemPropertyCache.getProperty(HOTEL_EASYCAST_ENABLE);
        boolean isB2B = false;
        // Hotel menu mode "1" gives B2B when the multiscreen switch is "off" ignoring case or
        // empty or absent; with "1" and switch "on", or any other mode, the result is false.
        if ("1".equals(persist_sys_hotel_menu_mode) && "off".equalsIgnoreCase(persist_b2b_multiscreen_switch)) {
            isB2B = true;
        } else if ("1".equals(persist_sys_hotel_menu_mode) && TextUtils.isEmpty(persist_b2b_multiscreen_switch)) {
            isB2B = true;
        } else {
            isB2B = false;
        }

        SinkLog.i(LOG_TAG, HOTEL_MODE + ": " + persist_sys_hotel_menu_mode);
        SinkLog.i(LOG_TAG, HOTEL_EASYCAST_ENABLE + ": " + persist_b2b_multiscreen_switch);
        SinkLog.i(LOG_TAG, "isB2B: " + isB2B);
        hotelModeState = isB2B ? HOTEL_MODE_ON : HOTEL_MODE_OFF;
        return isB2B;
    }

    /**
     * True whenever the property has any non-empty value; its content is not checked.
     */
    public static boolean isHisenseShangxian() {
        String val = SystemPropertyCache.getProperty("ro.B2B.product.name");
        boolean ret = !TextUtils.isEmpty(val);
        SinkLog.i(LOG_TAG, "isHisenseShangxian ret: " + ret);
        return ret;
    }

    /**
     * Reads the product property only after isGimiDevice, then tests a lower-cased fixed
     * substring; empty or absent gives false.
     */
    public static boolean isGimiCC() {
        boolean ret = false;
        if (isGimiDevice()) {//仅GIMI设备上需要判断
            String val = SystemPropertyCache.getProperty("xgimi.product.name");
            SinkLog.i(LOG_TAG, "isGIMICC " + val);
            if (!TextUtils.isEmpty(val) && val.toLowerCase().contains("bennet")) {
                ret = true;
            }
        }
        return ret;
    }

    private static String getHardwareVersionId() {
        return SystemPropertyCache.getCachedProperty("ro.hardware.version_id");
    }

    /**
     * Needs Build.HARDWARE equal to AMLOGIC. With no hardware version id it falls back to
     * Build.MODEL; with an id present only "t972" matches and the model is ignored.
     */
    public static boolean isAmlogicT972() {
        boolean ret = false;
        String platform = Build.HARDWARE;
        if (AMLOGIC.equalsIgnoreCase(platform)) {
            String amlogicType = getHardwareVersionId();
            if (TextUtils.isEmpty(amlogicType)) {
                if ("x32a0".equalsIgnoreCase(Build.MODEL))
                    ret = true;
            } else if ("t972".equalsIgnoreCase(amlogicType)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Same structure as isAmlogicT972, with its own id literal and fallback model.
     */
    public static boolean isAmlogicT963() {
        boolean ret = false;
        String platform = Build.HARDWARE;
        if (AMLOGIC.equalsIgnoreCase(platform)) {
            String amlogicType = getHardwareVersionId();
            if (TextUtils.isEmpty(amlogicType)) {
                if ("ak30a5".equalsIgnoreCase(Build.MODEL))
                    ret = true;
            } else if ("t963".equalsIgnoreCase(amlogicType)) {
                ret = true;
            }
        }
        return ret;
    }

    public static boolean isAmlogicT9Series() {
        return isAmlogicT972() || isAmlogicT963();
    }

    /**
     * Requires a manufacturer containing the literal after lower-casing, a getLocalIp equal to
     * CODEC_ALLWINNER ignoring case, and SDK exactly 19.
     */
    public static boolean isAllwinnerKitKatDevice() {
        String codeName = SessionManager.getInstance().getLocalIp();
        String manufacturer = SessionManager.getInstance().getManufacturer();
        return !TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase().contains("softwinner")
                && CodecNames.CODEC_ALLWINNER.equalsIgnoreCase(codeName) && Build.VERSION.SDK_INT == 19;
    }

    /**
     * A null context returns false before any lookup. Among models containing MODEL_XGIMI or
     * MODEL_MOVIN after upper-casing, only those whose music stream maximum volume is exactly 100
     * count as new.
     */
    public static boolean isNewGimi(Context context) {
        if (context == null) {
            SinkLog.w(LOG_TAG, "isNewGIMI,value is null");
            return false;
        }
        String model = SessionManager.getInstance().getDeviceMode();
        if (!TextUtils.isEmpty(model) && (model.toUpperCase().contains(MODEL_XGIMI) || model.toUpperCase().contains(MODEL_MOVIN))) {
            AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null && audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) == 100) {
                SinkLog.i(LOG_TAG, "isNewGIMI true,max volume is 100");
                return true;
            }
        }
        return false;
    }

    /**
     * Upper-cases the model, so any case of MODEL_XGIMI or MODEL_MOVIN anywhere in the name
     * matches.
     */
    public static boolean isGimiDevice() {
        String model = SessionManager.getInstance().getDeviceMode();
        boolean ret = false;
        if (!TextUtils.isEmpty(model) && (model.toUpperCase().contains(MODEL_XGIMI) || model.toUpperCase().contains(MODEL_MOVIN))) {
            SinkLog.i(LOG_TAG, "isGIMI true");
            ret = true;
        }
        return ret;
    }

    /**
     * Reads the property through SinkUtils with the given context, not through
     * SystemPropertyCache.
     */
    public static boolean isXgimi368Device(Context context) {
        boolean ret = false;
        if (isGimiDevice()) {
            String device = SinkUtils.getSystemProperty(context, "ro.product.device");
            if (!TextUtils.isEmpty(device) && device.equalsIgnoreCase("rat_charm")) {
                SinkLog.i(LOG_TAG, "is Xgimi 368 device");
                ret = true;
            }
        }
        return ret;
    }

    public static boolean isXgimiFhdDevice(Context context) {
        boolean ret = false;
        if (isGimiDevice()) {
            String productName = SinkUtils.getSystemProperty(context, "ro.xgimi.product.name");
            if (!TextUtils.isEmpty(productName) && productName.equalsIgnoreCase("aosp_spiderman_p_fhd")) {
                SinkLog.i(LOG_TAG, "is Xgimi FHD device");
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Manufacturer must be BRAND_MTK and model the literal, both ignoring case; used by
     * reconfigure, decoder and frame-rate choices.
     */
    public static boolean isMtkMt5861() {
        String model = SessionManager.getInstance().getDeviceMode();
        return BRAND_MTK.equalsIgnoreCase(SessionManager.getInstance().getManufacturer()) && "mt5861".equalsIgnoreCase(model);
    }

    /**
     * Also requires ConfigControl.isMainApk, so the same device reports false in any other build.
     */
    public static boolean isHuaweiIdeaHub() {
        return CodecNames.CODEC_HISI.equalsIgnoreCase(SessionManager.getInstance().getLocalIp())
                && MODEL_HUAWEI.equalsIgnoreCase(SessionManager.getInstance().getManufacturer())
                && "IdeaHub".equalsIgnoreCase(SessionManager.getInstance().getDeviceMode())
                && ConfigControl.isMainApk;
    }

    // 1 已检测为B2B，0 已检测为非B2B，-1 未检测
    private static int hotelModeState = -1;

    /**
     * True for a puppy or hachi product, for MODEL_F215U from BRAND_MID, or for
     * MODEL_BMW_RSE22_EXT from any manufacturer.
     */
    public static boolean isSpecialBmwDevice() {
        return isPuppyProduct() || ((BRAND_MID.equalsIgnoreCase(SessionManager.getInstance().getManufacturer())
                && MODEL_F215U.equalsIgnoreCase(SessionManager.getInstance().getDeviceMode()))
                || MODEL_BMW_RSE22_EXT.equalsIgnoreCase(SessionManager.getInstance().getDeviceMode()));
    }

    /**
     * PRODUCT_PUPPY is matched in Build.PRODUCT with exact case; PRODUCT_HACHI is matched
     * lower-cased in the product, manufacturer or model, which must all be non-null.
     */
    public static boolean isPuppyProduct() {
        boolean ret = false;

        String model = SessionManager.getInstance().getDeviceMode();
        if (Build.PRODUCT.contains(PRODUCT_PUPPY)) {
            ret = true;
        } else if (Build.PRODUCT.toLowerCase().contains(Feature.PRODUCT_HACHI) ||
                SessionManager.getInstance().getManufacturer().toLowerCase().contains(Feature.PRODUCT_HACHI) ||
                model.toLowerCase().contains(Feature.PRODUCT_HACHI)) {
            ret = true;
            SinkLog.i(LOG_TAG, "isPuppyProduct return true");
        }
        return ret;
    }

    /**
     * Returns 1 only for MODEL_BP2353X on product PRODUCT_XSHUAIUFO, otherwise -1.
     */
    public static int getBp2353xPlayMode() {
        String model = SessionManager.getInstance().getDeviceMode();
        if (MODEL_BP2353X.equalsIgnoreCase(model) && Build.PRODUCT.equalsIgnoreCase(PRODUCT_XSHUAIUFO)) {
            return 1;
        }
        return -1;
    }

    /**
     * Prefix test with exact case, so a product starting with lower-case "obe_" does not match.
     */
    public static boolean isObeProduct() {
        return Build.PRODUCT.startsWith(PRODUCT_PREFIX_OBE);
    }

    /**
     * Puppy or hachi products never show the monitor; elsewhere the "show_mirror_monitor"
     * preference decides, defaulting to false.
     */
    public static boolean shouldShowMirrorMonitor() {
        boolean isDebug = !Feature.isPuppyProduct();
        return isDebug ? Preference.getInstanceFromApp().getBoolean("show_mirror_monitor", false) : false;
    }

    /**
     * A missing OutParameters or play URL returns false first. Then the caller's videoDecoder
     * choice (1 hard, 2 soft) wins, then cloud ph, then a few device and URL exceptions;
     * everything else gets true.
     */
    public static boolean isSupportHardwareCodec(OutParameters outParameters, PlayerConfigBean.DataEntity playerConfig) {
        if (null == outParameters || null == outParameters.getPlayUrl()) {
            return false;//预防播放url为空
        }
        //优先执行外部控制参数
        switch (outParameters.videoDecoder) {
            case 1:
                SinkLog.i(LOG_TAG, "isSupportHardwareCodec user choose hard");
                return true;
            case 2:
                SinkLog.i(LOG_TAG, "isSupportHardwareCodec user choose soft");
                return false;
        }
        if (playerConfig != null) {
            switch (playerConfig.ph) {
                case 0:
                    break;
                case 1:
                    return true;
                case 2:
                    return false;
            }
        }

        if (isHisiDongle()) {
            return false;
        }
        // Needs manufacturer SUNNIWELL, model DB2116 and SDK exactly 19.
        if (SUNNIWELL.equalsIgnoreCase(SessionManager.getInstance().getManufacturer()) &&
                DB2116.equalsIgnoreCase(SessionManager.getInstance().getDeviceMode()) &&
                Build.VERSION.SDK_INT == 19) {
            SinkLog.i(LOG_TAG, "isSupportHardwareCodec,DB2116 box use ijk soft decode");
            return false;
        }
        String model = SessionManager.getInstance().getDeviceMode();
        // Soft decoding for that model only when the play URL contains the fixed host substring;
        // other URLs on it keep hardware decoding.
        if ("hisense".equalsIgnoreCase(SessionManager.getInstance().getManufacturer()) &&
                "Vision_TV".equalsIgnoreCase(model) && outParameters.getPlayUrl().contains("xfanread.com")) {
            SinkLog.i(LOG_TAG, "xfanread Vision_TV");
            return false;
        }
        SinkLog.i(LOG_TAG, "isSupportHardwareCodec=true model=" + model);
        return true;
    }

    /**
     * True only when a play URL is present and the device is not MODEL_LB_DONGLE_AM; playerConfig
     * does not affect the result.
     */
    public static boolean isPlayUrlValidNotDongleAm(OutParameters outParameters, PlayerConfigBean.DataEntity playerConfig) {
        if (null == outParameters || null == outParameters.getPlayUrl()) {
            return false;//预防播放url为空
        }
        if (!isDongleAm()) {
            return true;
        }
        return false;
    }

    /**
     * Priority for HEVC hardware decoding: null URL gives false, then the caller's videoDecoder,
     * then the "ijkplayer_h265_mediacodec" preference, then cloud ph2, then an allow list, the
     * MS848C client type, the dongle exclusion, the helper's own probe, and finally an SDK and
     * model fallback.
     */
    public static boolean isSupportHevcHardwareCodec(Context context, OutParameters outParameters, PlayerConfigBean.DataEntity playerConfig) {
        if (null == outParameters || null == outParameters.getPlayUrl()) {
            return false;//预防播放url为空
        }
        //优先执行外部控制参数
        switch (outParameters.videoDecoder) {
            case 1:
                SinkLog.i(LOG_TAG, "isSupportHevcHardwareCodec user choose hard");
                return true;
            case 2:
                SinkLog.i(LOG_TAG, "isSupportHevcHardwareCodec user choose soft");
                return false;
        }
        // 0 probes automatically, 1 forces on and 2 forces off; any other stored value matches no
        // case and continues like 0.
        switch (Preference.getInstanceFromApp().getInt("ijkplayer_h265_mediacodec", 0)) {
            case 0:
                // auto probe h265 mediacodec
            {
                SinkLog.i(LOG_TAG, "auto probe h265 mediacodec");
            }
            break;
            case 1:
                // force enable h265 mediacodec
            {
                SinkLog.i(LOG_TAG, "force enable h265 mediacodec");
                return true;
            }
            case 2:
                // force disable h265 mediacodec
            {
                SinkLog.i(LOG_TAG, "force disable h265 mediacodec");
                return false;
            }
        }
        if (playerConfig != null) {
            switch (playerConfig.ph2) {
                case 0:

                    break;
                case 1:
                    return true;
                case 2:
                    return false;
            }
        }

        String model = SessionManager.getInstance().getDeviceMode();
        // && binds tighter than ||, so this reads as three alternatives: a non-empty model
        // starting with the fixed prefix, a manufacturer starting with BRAND_PPTV, or one of two
        // exact models.
        if (!TextUtils.isEmpty(model) && model.startsWith("Konka Android TV") ||
                null != SessionManager.getInstance().getManufacturer() &&
                        SessionManager.getInstance().getManufacturer().toLowerCase().startsWith(BRAND_PPTV) ||
                "MiTV4A".equals(model) || "MiTV-ANSP0".equals(model)) {
            return true;
        }
        String clientType = SessionManager.getInstance().getClientType(context);
        if (clientType != null && clientType.equalsIgnoreCase(MODEL_TCL_MS848C)) {
            return true;
        }

        if (isHisiDongle()) {
            return false;
        }
        // Asks the helper from SessionManager whether the device decodes HEVC; only a false answer
        // reaches the fallback below.
        if (SessionManager.getInstance().getUtilHelper().supportsHevcDecoding()) {
            SinkLog.i(LOG_TAG, "isSupportHevcHardwareCodec");
            return true;
        }

        // SDK 21 or below is treated as supported; above that only MODEL_X4_40 or MODEL_XGIMI_TV,
        // both exact case, turn it on, and model must be non-null for these equals calls.
        boolean isSupported = Build.VERSION.SDK_INT <= 21 ? true : false;
        if (model.equals(MODEL_X4_40)) {
            isSupported = true;
        }
        if (model.equals(MODEL_XGIMI_TV)) {
            isSupported = true;
        }
        SinkLog.i(LOG_TAG, "isSupportHevcHardwareCodec=" + isSupported + " model=" + model);
        return isSupported;
    }

    /**
     * Needs isHisenseDevice and a non-null model ending with "S7E" in exact case.
     */
    public static boolean isAaDevice() {
        return isHisenseDevice() && SessionManager.getInstance().getDeviceMode().endsWith("S7E");
    }

    public static boolean isDisabledFeature() {
        return false;
    }

    /**
     * Manufacturer must be BRAND_ALLWINNER, and model MODEL_TX6 or MODEL_MOLLY, all ignoring case.
     */
    public static boolean isAllwinnerGpuDevice() {
        boolean ret = false;
        if (BRAND_ALLWINNER.equalsIgnoreCase(SessionManager.getInstance().getManufacturer())) {
            String model = SessionManager.getInstance().getDeviceMode();
            if (MODEL_TX6.equalsIgnoreCase(model) || MODEL_MOLLY.equalsIgnoreCase(model))
                ret = true;
        }
        return ret;
    }

    /**
     * Does nothing at upgrade support level 0 or on non-GPU devices. Type 100 selects
     * "performance", 102 "simple_ondemand", and any other type returns without running a command;
     * the chosen name is written to the devfreq governor node through a shell echo.
     */
    public static void setGpuGovernor(int type) {
        if (Feature.getUpgradeSupportLevel() == 0) {
            return;
        }

        if (!Feature.isAllwinnerGpuDevice()) {
            return;
        }

        String strGovernor = "";
        if (100 == type) {
            strGovernor = "performance";
        } else if (102 == type) {
            strGovernor = "simple_ondemand";
        } else {
            return;
        }

        SinkLog.i(LOG_TAG, "setGovernor type :" + type);
        String cmd = "echo " + strGovernor + " > /sys/class/devfreq/gpu/governor ";
        SinkLog.i(LOG_TAG, "setGovernor: " + cmd);
        ShellCommand.exec(cmd);
    }

    public static boolean isSharpBrand() {
        return "sharp".equalsIgnoreCase(SessionManager.getInstance().getManufacturer());
    }

    /**
     * Both accepted models are matched ignoring case, and only for isSharpBrand devices.
     */
    public static boolean isSharpLcdDevice() {
        boolean ret = false;
        if (isSharpBrand()) {
            String model = SessionManager.getInstance().getDeviceMode();
            if (!TextUtils.isEmpty(model) &&
                    (model.equalsIgnoreCase("LCD-xxBEL7A-C") || (model.equalsIgnoreCase("LCD_50UFOCZQ48A")))) {
                ret = true;
                SinkLog.i(LOG_TAG, "isSharpLCDDevice");
            }
        }
        return ret;
    }

    /**
     * Needs the exact-case model and a pendingUrl equal to a fixed literal ignoring case; hardware
     * and HEVC decoding are turned off on it.
     */
    public static boolean isHisiDongle() {
        boolean ret = false;
        if ("Hi3798MV310".equals(SessionManager.getInstance().getDeviceMode()) &&
                "YOUR_DONGLE_APP_ID".equalsIgnoreCase(SessionManager.getInstance().pendingUrl)) {
            SinkLog.i(LOG_TAG, "isHisiDongle");
            ret = true;
        }
        return ret;
    }

    /**
     * True when either dongle check passes; getFrameRateLimit uses it for the 60 fps cap.
     */
    public static boolean isDongleOrHisi() {
        boolean ret = false;
        if (isHisiDongle() || isDongleAm()) {
            SinkLog.i(LOG_TAG, "isOrbixDongle");
            ret = true;
        }
        return ret;
    }

    public static boolean isDongleAm() {
        boolean ret = false;
        if (MODEL_LB_DONGLE_AM.equalsIgnoreCase(SessionManager.getInstance().getDeviceMode())) {
            SinkLog.i(LOG_TAG, "isOrbixDongleAM");
            ret = true;
        }
        return ret;
    }

    public static boolean isPreferPopMode() {
        return Preference.getInstanceFromApp().getInt("prefer_pop_mode", 0) == 1;
    }

    /**
     * Reads ro.factory.name through the cached property reader; absent gives false.
     */
    public static boolean isSunniwellFactory() {
        return "Sunniwell".equalsIgnoreCase(SystemPropertyCache.getCachedProperty("ro.factory.name"));
    }

    public static boolean isLinQiLivi() {
        return "LinQi".equalsIgnoreCase(SessionManager.getInstance().getManufacturer())
                && "LIVIQ HMD870".equalsIgnoreCase(SessionManager.getInstance().getDeviceMode());
    }

    /**
     * True for manufacturer DOMYBOX ignoring case, or any model starting with PREFIX_DB or
     * PREFIX_DM in exact case, so a model such as "DB2116" matches through the prefix alone.
     */
    public static boolean isDomyBox() {
        return DOMYBOX.equalsIgnoreCase(SessionManager.getInstance().getManufacturer()) ||
                (!TextUtils.isEmpty(SessionManager.getInstance().getDeviceMode()) &&
                        (SessionManager.getInstance().getDeviceMode().startsWith(PREFIX_DB) ||
                                SessionManager.getInstance().getDeviceMode().startsWith(PREFIX_DM)));
    }

    /**
     * Both strings must match exactly, including the upper-case manufacturer; isQualcommMsm8996
     * tests the same pair.
     */
    public static boolean isMsm8996Device() {
        return "MSM8996 for arm64".equals(SessionManager.getInstance().getDeviceMode()) &&
                "QUALCOMM".equals(SessionManager.getInstance().getManufacturer());
    }
    /**
     * A null context returns false; otherwise needs isTCLDevice and Build.HARDWARE equal to
     * "m7221" ignoring case.
     */
    public static boolean isTCLMS848CDevice(Context context) {
        boolean ret = false;
        if (context != null) {
            if (isTCLDevice(context)) {
                if ("m7221".equalsIgnoreCase(Build.HARDWARE)) {
                    SinkLog.i(LOG_TAG, "isTCLMS848CDevice");
                    ret = true;
                }
            }
        }
        return ret;
    }

    // “tcl”和 “M7642”
    public static boolean isTCLMT9652Device(Context context) {
        boolean ret = false;
        if (context != null) {
            if (isTCLDevice(context)) {
                if ("m7642".equalsIgnoreCase(Build.HARDWARE)) {
                    SinkLog.i(LOG_TAG, "isTCLMT9652Device");
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Tests the session model, not Build.HARDWARE, against "x32a0" ignoring case;
     * getMirrorLowlatencyType turns low latency off for it.
     */
    public static boolean isTCLX32A0Device(Context context) {
        boolean ret = false;
        if (context != null) {
            if (isTCLDevice(context)) {
                String model = SessionManager.getInstance().getDeviceMode();
                if (!TextUtils.isEmpty(model) && model.equalsIgnoreCase("x32a0")) {
                    SinkLog.i(LOG_TAG, "isTCLX32A0Device");
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * MediaCodec is public from API 16, so older systems report false without asking
     * DeviceCapability.
     */
    public static boolean isMediaCodecEnabled() {
        return Build.VERSION.SDK_INT >= 16 && DeviceCapability.isMediaCodecUsable();
    }

    public static boolean isQualcommMsm8996() {
        return "QUALCOMM".equals(SessionManager.getInstance().getManufacturer()) &&
                "MSM8996 for arm64".equals(SessionManager.getInstance().getDeviceMode());
    }

    /**
     * All comparisons are exact-case, including the capitalized manufacturer, unlike the
     * case-insensitive hisense checks elsewhere, and the device must not be high-performance per
     * DeviceCapability.
     */
    public static boolean isVidaaMt5882Device() {
        String model = SessionManager.getInstance().getDeviceMode();
        return "Hisense".equals(SessionManager.getInstance().getManufacturer()) && "VIDAA_TV".equals(model)
                && "MTK5507".equals(SystemPropertyCache.getProperty("ro.product.device"))
                && "mt5882".equals(Build.BOARD) && !DeviceCapability.isHighPerformance();
    }

    /**
     * False for hisense devices, the LinQi headset, or one manufacturer and product pair with
     * exact case; true otherwise.
     */
    public static boolean isNotHisenseNorLinqi() {
        return !(Feature.isHisenseDevice() || Feature.isLinQiLivi() ||
                ("ChangHong".equals(SessionManager.getInstance().getManufacturer()) && "hisi551_SEC".equals(Build.PRODUCT)));
    }

    /**
     * Only a stored "mirror_sync_flog" of 1 enables sync; 0, absent or any other value returns 0.
     */
    public static int getMirrorAudioVideoSync() {
        int syncFlog = Preference.getInstanceFromApp().getInt("mirror_sync_flog", 0);
        switch (syncFlog) {
            case 0:
                SinkLog.i(LOG_TAG, "getMirrorAudioVideoSync DISABLE");
                return 0;
            case 1:
                SinkLog.i(LOG_TAG, "getMirrorAudioVideoSync ENABLE");
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Calls the vendor input manager through reflection, statically via getInstance(Context) and
     * then getCurInputSource; on devices without that class, or on any failure, the result stays
     * -1.
     */
    public static int getCurInputSource(Context context) {
        //get current input source,is local src
        int ret = -1;
        try {
            Class input = Class.forName("com.tpv.tv.tvmanager.tpvtvinputmgr.TpvTvInputMgr");
            Object instance = input.getMethod("getInstance", Context.class).invoke(input, context);
            ret = (int) (input.getMethod("getCurInputSource").invoke(instance));
        } catch (Exception e) {
            SinkLog.W(LOG_TAG, "getCurInputSource " + e);
        }
        return ret;
    }

    /**
     * Lower-cases Build.PRODUCT and looks for PRODUCT_PETREL anywhere in it.
     */
    public static boolean isSetAudioFocusGainTransient() {
        if (Build.PRODUCT != null && Build.PRODUCT.toLowerCase().contains(PRODUCT_PETREL)) {
            SinkLog.W(LOG_TAG, "isSetAudioFocusGainTransient return true");
            return true;
        }
        return false;
    }

    public static boolean isNeverEnabled() {
        return false;
    }

    /**
     * True only when all hold: not the main or secondary APK, the agreement feature opened, not
     * yet agreed, upgrade not started (mode 0), and not a test package.
     */
    public static boolean shouldShowServiceAgreement() {
        boolean openServiceAgree = Preference.getInstanceFromApp().getBoolean("open_service_agree", false);
        boolean agreedService = Preference.getInstanceFromApp().getBoolean("agreed_service", false);

        return !ConfigControl.isMainApk && !ConfigControl.isSecondaryApk && openServiceAgree &&
                !agreedService && Feature.isUpgradeNotStarted() && !SinkUtils.isTestPackage();
    }

    public static boolean isPlayableHttpUrl(String playUrl) {
        return !TextUtils.isEmpty(playUrl) &&
                !playUrl.startsWith("rtsp://") && !playUrl.startsWith("rtmp://") && !playUrl.contains(".m3u8");
    }

    /**
     * checkCallingOrSelfPermission also checks the IPC caller's permissions while handling a
     * binder call; both BLUETOOTH and BLUETOOTH_ADMIN must be granted.
     */
    public static boolean hasBluetoothPermission(Context context) {
        if (context.checkCallingOrSelfPermission("android.permission.BLUETOOTH") == PackageManager.PERMISSION_GRANTED) {
            if (context.checkCallingOrSelfPermission("android.permission.BLUETOOTH_ADMIN") == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as hasBluetoothPermission with ACCESS_COARSE_LOCATION also required.
     */
    public static boolean hasBluetoothLocationPermission(Context context) {
        if (context.checkCallingOrSelfPermission("android.permission.BLUETOOTH") == PackageManager.PERMISSION_GRANTED) {
            if (context.checkCallingOrSelfPermission("android.permission.BLUETOOTH_ADMIN") == PackageManager.PERMISSION_GRANTED) {
                if (context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns BLUETOOTH_TYPE_BROWSE (1) when advertising is supported and the "publish_bluetooth"
     * preference is set; otherwise BLUETOOTH_TYPE_NONE.
     */
    public static int getPublishBluetoothType(Context context){
        if(isBluetoothAdvertisingSupported(context)
            && Preference.getInstanceFromApp().getBoolean("publish_bluetooth",false)){
            return BLUETOOTH_TYPE_BROWSE;
        }else{
            return BLUETOOTH_TYPE_NONE;
        }
    }

    /**
     * Needs API 21, the Bluetooth and coarse location permissions, and the "browse_bluetooth"
     * preference, which defaults to false.
     */
    public static int getBrowseBluetoothType(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && hasBluetoothLocationPermission(context)
                && Preference.getInstanceFromApp().getBoolean("browse_bluetooth",false)){
            return BLUETOOTH_TYPE_BROWSE;
        }else{
            return BLUETOOTH_TYPE_NONE;
        }
    }

    /**
     * Needs API 21 and both Bluetooth permissions; a missing manager or adapter, or any exception
     * while querying, gives false rather than propagating.
     */
    public static boolean isBluetoothAdvertisingSupported(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && hasBluetoothPermission(context)) {
            try {
                BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager != null){
                    BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                    return mBluetoothAdapter != null &&  mBluetoothAdapter.isMultipleAdvertisementSupported();
                }
            }catch (Exception e){}
        }
        return false;
    }

    /**
     * False only for MODEL_IDEATV_K82 ignoring case; a null device mode returns true.
     */
    public static boolean isNotIdeaTvK82() {
        return !MODEL_IDEATV_K82.equalsIgnoreCase(SessionManager.getInstance().getDeviceMode());
    }

    public static boolean isBmwBrand() {
        return BMW.equalsIgnoreCase(SessionManager.getInstance().getManufacturer());
    }



    /**
     * Negates the 16372 channel check from ChannelCheck.
     */
    public static boolean isNotAssistantMode() {
        return !ChannelCheck.is16372Channel();
    }
}
