/*
 * Answers the receiver's per-device questions about mirroring, playback, volume, wake-up, BLE and
 * product features through static methods. A few methods also act on the device: they wake the
 * screen through reflection and wake locks, write a GPU governor through a shell command, set a
 * render property, or clear the MediaCodecList caches. Device identity comes mainly from the
 * Session singleton (manufacturer, model, AVC decoder name, client type, app ID) and from system
 * properties, and the static initialiser already reads Session when the class loads. Three static
 * fields carry state between calls: the reset-player value that updateConfigResetPlayerByAPI loads
 * for isMirrorReconfigure, the B2B answer that is cached on first use, and the signal-source flag
 * that is computed at load time and changed later by setHisenseSource. updateCHFeature sets the
 * ConfigControl flag that changeCHPreemptModel checks, so it must run before that method can write
 * any preempt mode.
 */
package com.hpplay.sdk.sink.adapter;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.api.BleAdvertisePublishState;
import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.feature.PlayerconfigSetting;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.AppIdHelper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CHReportInfo;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.Constants;
import com.hpplay.sdk.sink.util.DeviceProperties;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.LogModule;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.decoder.Decoder;
import com.hpplay.sdk.sink.util.shell.ShellCmd;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Static device-quirk table for the cast receiver: every query reads Session, Preference, system
 * properties or the cloud player config, and returns a per-device choice. Most queries use the
 * same precedence, with a local API preference first, then a cloud override, then hard-coded
 * device rules, then a default.
 */
public class Feature {
    private static final String TAG = "Feature";
    /////////////////////////////////////////////厂商/////////////////////////////////////////////////
    public static final String MANUFACTURER_CHANGHONG = "changhong";
    /**
     * Manufacturer constants are matched against Session.getManufacturer(), mostly by calling
     * equalsIgnoreCase on the constant, so a null manufacturer simply fails the match. Where a
     * lower-cased startsWith or contains is used instead, only lower-case constants can match.
     * MANUFACTURER_HAIER, MANUFACTURER_HAIER_962 and MANUFACTURER_TELECHIPS are compared
     * case-sensitively.
     */
    public static final String MANUFACTURER_AMLOGIC = "amlogic";
    public static final String MANUFACTURER_MTK = "mtk";
    public static final String MANUFACTURER_LETV = "letv";
    public static final String MANUFACTURER_TMALL = "tmall";
    public static final String MANUFACTURER_XIAOMI = "xiaomi";
    public static final String MANUFACTURER_TCL = "tcl";
    public static final String MANUFACTURER_PHICOMM = "phicomm";
    public static final String MANUFACTURER_SKYWORTH = "skyworthdigital";
    public static final String MANUFACTURER_SKYWORTHRT = "skyworthdigitalrt";
    /**
     * The mixed case does no harm, because the only comparison with this value uses
     * equalsIgnoreCase.
     */
    public static final String MANUFACTURER_SAMSUNG = "Samsung";
    public static final String MANUFACTURER_QUALCOMM = "qualcomm";
    public static final String MANUFACTURER_HISENSE = "hisense";
    public static final String MANUFACTURER_OPPO = "oppo";
    public static final String MANUFACTURER_HUAWEI = "huawei";
    public static final String MANUFACTURER_FENGMI = "fengmi";
    public static final String MANUFACTURER_DOMYBOX = "sunniwell";
    public static final String MANUFACTURER_FIBERHOME = "Fiberhome";
    public static final String MANUFACTURER_RK = "rockchip";
    public static final String MANUFACTURER_WHALEY_TECHNOLOGUY = "Whaley Technology Co.,Ltd";
    public static final String MANUFACTURER_PPTV = "pptv";
    public static final String MANUFACTURER_MBX = "MBX";
    /**
     * Despite the MANUFACTURER prefix, this constant and MANUFACTURER_CHUANGWEI_Q2001 are compared
     * with case-sensitive equals against the device model, in isUseLowerPix and
     * sendAdvertisementsTimeout respectively.
     */
    public static final String MANUFACTURER_CHUANGWEI_I71S = "i71S";
    public static final String MANUFACTURER_CHUANGWEI_Q2001 = "Q2001";
    public static final String MANUFACTURER_SHARP = "sharp";
    public static final String MANUFACTURER_HAIER = "haier";
    public static final String MANUFACTURER_HAIER_962 = "HRA962";
    public static final String MANUFACTURER_FFALCON = "ffalcon";
    public static final String MANUFACTURER_TELECHIPS = "telechips";
    public static final String MANUFACTURER_SKYWORTH_ONLY = "Skyworth";
    public static final String MANUFACTURER_MID = "mid";
    public static final String MANUFACTURER_AW = "allwinner";//全志
    public static final String MANUFACTURER_HISI = "Hisilicon";
    /**
     * This value is compared against the model, not the manufacturer. getMirrorLowlatencyType
     * turns low latency on for it, and isMirrorReconfigure lists it among the amlogic models that
     * reconfigure.
     */
    public static final String MANUFACTURER_V31103 = "V31103";
    public static final String MANUFACTURER_BMW = "BMW";
    public static final String MANUFACTURER_DOMY = "DomyBox";
    public static final String MANUFACTURER_HONOR = "HONOR";
    public static final String MANUFACTURER_SONY = "Sony";
    public static final String MANUFACTURER_MS01K = "MS01K";
    public static final String MANUFACTURER_MS01KS = "MS01KS";

    //////////////////////////////////////////软件包//////////////////////////////////////////////
    public static final String SDK_LETV = "letv";
    public static final String SDK_YUNCE = "yunce";
    public static final String SDK_YUNOS = "yunos";
    public static final String SDK_CHANGHONG = "changhong";
    public static final String SDK_HISI = "hisi";
    public static final String SDK_AMLOGIC = "amlogic";
    public static final String SDK_MIEX = "miex";
    public static final String SDK_MI = "mi";
    public static final String SDK_PPTV = "PPTV";
    public static final String SDK_HISENSE = "hisense";
    public static final String SDK_LEBOAPK = "leboapk";
    public static final String SDK_M202 = "m202";
    public static final String SDK_ZTE = "zte";
    public static final String SDK_HUASHU = "huashu";
    public static final String SDK_TCL = "tcl";
    public static final String SDK_TCL1968 = "tcl968";
    public static final String SDK_JYD = "jyd";
    public static final String SDK_FENGXING = "fengxing";
    public static final String SDK_SKYWORTHBOX = "skyworthbox";
    public static final String SDK_YOUKU = "youku";
    public static final String SDK_HENANYOUXIAN = "henanyouxian";
    public static final String SDK_KONKA = "konka";
    public static final String SDK_REPORTTEST = "reporttest";


    /////////////////////////////////////////////机型//////////////////////////////////////////

    public static final String MODEL_TCL_M7642 = "tcl_m7642";
    public static final String MODEL_TIANJI = "ic421";

    /**
     * isGIMI and isNewGIMI upper-case the model before a contains check, so these two values must
     * stay upper case to match. A model that spells either word in lower case still matches once
     * it is upper-cased.
     */
    public static final String MODEL_XGIMI = "XGIMI";
    public static final String MODEL_XGIMI_MOVIN = "MOVIN";
    public static final String MODEL_LB_DongleAM = "LB_DongleAM";
    /**
     * This value is used two ways. getVolumeType lower-cases it and then compares ignoring case,
     * while isSupportHevcHardwareCodec compares it with the model using case-sensitive equals, so
     * only the exact spelling gets the HEVC fallback.
     */
    public static final String MODE_XGIMI_TV = "XGIMI TV";
    public static final String MODEL_HiTV_M1 = "HiTV-M1";
    public static final String MODEL_KONKA_V811 = "KONKA Android TV V811";
    public static final String MODEL_KONKA_551 = "Konka Android TV 551";
    public static final String MODEL_KONKA_648 = "Konka Android TV 648";
    public static final String MODEL_KONKA_9632 = "Konka Android TV 9632";
    public static final String MODEL_MiBOX3_PRO = "MiBOX3_PRO";
    public static final String MODEL_WTV55K1J = "WTV55K1J";
    public static final String MODEL_MOLLY = "molly";
    public static final String MODEL_L65EA_BOP111A_S = "L65EA-BOP111A-S";
    public static final String MODEL_Q3051 = "Q3051";
    public static final String MODEL_TX6 = "TX6";
    public static final String MODEL_MiTV4X = "MiTV4X";
    public static final String MODEL_F215U = "F215U";
    public static final String MODEL_IDEATV_K82 = "ideatv K82";
    public static final String MODEL_RK312X = "rk312x";
    public static final String MODEL_RK3568 = "rk3568_r";
    public static final String MODEL_55E3F_MAX = "55E3F-MAX";
    public static final String MODEL_HZ32E35A = "HZ32E35A";

    public static final String MODEL_SKYWORTH_HI3751 = "Skyworth Hi3751V60064bit";
    public static final String MODEL_SKYWORTH_9R49_E368W = "Skyworth 9R49 E368W";
    public static final String MODEL_58PUF7664_T3 = "58PUF7664_T3";
    public static final String MODEL_58PUF7593_T3 = "58PUF7593_T3";
    public static final String MODEL_MiTV_ASTP0 = "MiTV-ASTP0";
    public static final String MODEL_BP2353X = "BP2353X";
    public static final String MODEL_MiTV_MFZP0 = "MiTV-MFZP0";
    public static final String MODEL_SUFOC5A = "LCD_xxSUFOC5A";
    public static final String MODEL_SUFOC470A = "LCD_xxSUFOC470A";
    public static final String MODEL_65SUMTCCA_B = "Lcd_65sumtcca_b";

    public static final String MODEL_DB2116 = "DB2116";
    public static final String MODEL_DM4036 = "DM4036";
    public static final String MODEL_TMALL_MAGICBOX_T17 = "MagicBox_T17";
    /**
     * MODEL_DM and MODEL_DB are case-sensitive startsWith prefixes in isDomyBox, so any model
     * beginning with these capitals counts, whatever the manufacturer.
     */
    public static final String MODEL_DM = "DM";
    public static final String MODEL_DB = "DB";

    public static final String MODE_MS918_H8800S_UDM = "TCL-CN-MS918-H8800S-UDM";
    public static final String MODE_MS848C_P8 = "TCL-CN-MS848C-P8";
    public static final String MODEL_MiTV4_ANSM0 = "MiTV4-ANSM0";
    public static final String MODEL_BAOFENG_TV = "BAOFENG_TV";
    public static final String MODEL_EI65S2A = "EI65S2A";
    public static final String MODE_LETV_X4_40 = "X4-40";
    public static final String MODEL_MiBOX3S ="MiBOX3S";
    public static final String MODEL_LETVX60 ="LeTVX60";
    public static final String MODEL_LETV_MAX4_70 = "Letv Max4-70";
    /**
     * isSupportMediaCodecList upper-cases the model and then tests contains, so this constant must
     * remain upper case to ever match.
     */
    public static final String MODEL_PPTV_BOX = "PPBOX";
    public static final String MODEL_BMW_RSE22_EXT = "bmw_rse22_ext";
    public static final String MODEL_JMGO = "JmGO";
    public static final String MODEL_JMGO_J6 = "JmGO_J6";
    public static final String MODEL_JMGO_M201 = "m201";
    public static final String MODEL_JMGO_Q6 = "JmGO_Q6";
    public static final String MODEL_JMGO_Q8 = "JmGO_Q8";

    /**
     * isChengZi tests the product with a case-sensitive startsWith, so the trailing underscore is
     * part of the prefix that must match.
     */
    public static final String PRODUCT_CHENGZI = "OBE_";
    public static final String PRODUCT_CVTE_R34A5 = "r34a5";
    /**
     * isPuppyProduct matches PRODUCT_HACHI in lower case against the product, the manufacturer and
     * the model, but matches PRODUCT_PUPPY case-sensitively against the product alone.
     */
    public static final String PRODUCT_HACHI = "hachi";
    public static final String PRODUCT_PETREL_FVD_P1 = "petrel_fvd_p1";
    public static final String PRODUCT_PUPPY = "puppy";
    public static final String PRODUCT_XSHUAI_UFO = "XShuaiUFO";

    //定制版
    public static final String APK_XIAOMI = "xiaomi";
    public static final String APK_GIMI = "GIMI";
    public static final String APK_HUALU = "hualu";
    public static final String APK_JCG_H3 = "jcgleboh3";
    public static final String APK_MGTV = "mgtv";
    public static final String APK_GUANFANG = "guanfang";
    public static final String APK_ZTEPRO = "ztepro";
    public static final String APK_JINSHANJINMEI = "jinshanjinmei";
    public static final String APK_GUANGQU = "guangqu";
    public static final String APK_PPTVBOX = "pptvbox";
    public static final String APK_SHUMASHIXUN = "shumashixun";
    public static final String APK_TCL = "tcl";
    public static final String APK_PPTV = "pptv";

    public static final int AUDIO_SECRET_NONSUPPORT = 0;
    public static final int AUDIO_SECRET_HISISUPPORT = 1;
    public static final int AUDIO_SECRET_MIC = 2;
    /**
     * NORMAL (0) is also the non-conference result of getConferenceType, which setGovernor and
     * isTeleControlEable compare against, and it is the default read for prefer_pop_mode.
     */
    public static final int NORMAL = 0;

    public static final int REDIRECT_OTHER_APP_NOT_SUPPORT = 0;

    /**
     * These codes are private, so code outside the class receives isPpsspsAsFrame's result as a
     * bare int. Note the numeric order: not-as-frame is 0, as-frame is 1 and use-twice is 2.
     */
    private static final int PPS_SPS_AS_FRAME = 1;
    private static final int PPS_SPS_NOT_AS_FRAME = 0;
    private static final int PPS_SPS_USE_TWICE = 2;


    //pts单位 微秒
    private static final int PTS_UNIT_US = 0;
    //pts单位 毫秒
    private static final int PTS_UNIT_MS = 1;


    //首帧优化，不支持
    private static final int FIRST_FRAME_OPTIMIZE_UNSUPPORT = 0;
    //首帧优化，等待IDR帧
    private static final int FIRST_FRAME_OPTIMIZE_IDR = 1;
    //首帧优化，发送EOS1
    private static final int FIRST_FRAME_OPTIMIZE_IDR_EOS1 = 2;
    //首帧优化，发送EOS2
    private static final int FIRST_FRAME_OPTIMIZE_IDR_EOS2 = 3;

    /**
     * These are public so callers can compare them with getMirrorLowlatencyType's result. The
     * value 0 means the surface decides, not off. Off is 2.
     */
    public static final int LOWLATENCY_TYPE_DEPEND_SURFACE = 0;
    public static final int LOWLATENCY_TYPE_ON = 1;
    public static final int LOWLATENCY_TYPE_OFF = 2;

    /////////////////////////////////////////////镜像/////////////////////////////////////////////////

    private static int isConfigResetPlayerByAPI;

    /**
     * Returns ConfigControl.stickyServiceEnabled unchanged.
     */
    public static boolean isSticky() {
        return ConfigControl.stickyServiceEnabled;
    }

    /**
     * A cloud mft value of 1 forces 1 and 2 forces 0. Any other value, or a null bean, falls
     * through to the device rule.
     */
    public static int getMirrorFluencyType(PlayerConfigBean.DataEntity cloudBean) {
        if (cloudBean != null) {
            if (cloudBean.mft == 1) {
                return 1;
            }
            if (cloudBean.mft == 2) {
                return 0;
            }
        }
        // Only a Hisense Hi3751v551 with a hisi AVC codec on Android 7.0 (API 24) returns 0. Every
        // other device returns 1.
        if (MANUFACTURER_HISENSE.equalsIgnoreCase(Session.getInstance().getManufacturer())
                && Session.getInstance().getAVCName().toLowerCase().startsWith(Constants.CODEC_HISI)
                && "Hi3751v551".equals(SystemPropertyCache.getProperty("ro.product.device"))
                && Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            SinkLog.i(TAG, "getMirrorFluencyType 0");
            return 0;
        }
        SinkLog.i(TAG, "getMirrorFluencyType 1");
        return 1;
    }

    /**
     * A stored "smooth_mode" of anything but -1 wins outright, including values other than 0 and
     * 1. Otherwise only a cloud msm of 2 gives 1.
     */
    public static int getMirrorSmoothMode(PlayerConfigBean.DataEntity cloudBean) {
        int smoothMode = Preference.getInstance().getInt("smooth_mode", -1);
        if (smoothMode != -1) {
            SinkLog.i(TAG, "getMirrorSmoothMode by api smoothMode:" + smoothMode);
            return smoothMode;
        }
        if (cloudBean != null && cloudBean.msm == 2) {
            return 1;
        }
        return 0;
    }

    /**
     * The local disable flag is checked before the cloud value, so the cloud cannot turn lag
     * checking back on once it is disabled locally.
     */
    public static boolean getlagCheck(PlayerConfigBean.DataEntity cloudBean) {
        if (Preference.getInstance().disableLagCheck()) {
            return false;
        }
        // Cloud mlc values of 0, 1 or anything other than 2 leave lag checking on.
        if (cloudBean != null && cloudBean.mlc == 2) {
            return false;
        }
        return true;
    }

    /**
     * 镜像低延迟类型
     */
    public static int getMirrorLowlatencyType(Context context, PlayerConfigBean.DataEntity cloudBean) {
        // Preference "low_latency_1" uses 0 for off, 1 for on and -1 for unset. Any other stored
        // value is ignored and falls through to the cloud rules.
        int apiLowLatency = Preference.getInstance().getInt("low_latency_1", -1);
        if (apiLowLatency == 0) {
            SinkLog.i(TAG, "getMirrorLowlatencyType OFF by api");
            return LOWLATENCY_TYPE_OFF;
        }
        if (apiLowLatency == 1) {
            SinkLog.i(TAG, "getMirrorLowlatencyType ON by api");
            return LOWLATENCY_TYPE_ON;
        }
        // The cloud mllt value maps 1 to DEPEND_SURFACE, 2 to ON and 3 to OFF. Other values defer
        // to the device rules below.
        if (cloudBean != null) {
            if (cloudBean.mllt == 1) {
                return LOWLATENCY_TYPE_DEPEND_SURFACE;
            }
            if (cloudBean.mllt == 2) {
                return LOWLATENCY_TYPE_ON;
            }
            if (cloudBean.mllt == 3) {
                return LOWLATENCY_TYPE_OFF;
            }
        }
        // The dongle rule comes before the surface-type check, so an LB_DongleAM model keeps low
        // latency on even when key_surface_type is 5.
        if (isLeBoDongleAM()) {
            return LOWLATENCY_TYPE_ON;
        }
        // Surface type 5 forces low latency off here. Surface type 2 forces it on, but only much
        // later, after all the device exclusions have been checked.
        int surfaceType = Preference.getInstance().getInt("key_surface_type", 0);
        if (surfaceType == 5) {
            return LOWLATENCY_TYPE_OFF;
        }
        // This manufacturer and product pair is turned off before any decoder test, so its result
        // does not depend on the AVC name.
        if ("TPV".equalsIgnoreCase(Session.getInstance().getManufacturer())
                && "PH1M_HK_9970A".equalsIgnoreCase(DeviceProperties.getProduct())) {
            SinkLog.i(TAG, "getMirrorLowlatencyType, PH1M_HK_9970A, close low latency ");
            return LOWLATENCY_TYPE_OFF;
        }
        // isTCLMS848CDevice returns false for a null context. Otherwise it needs a device that
        // isTCLDevice accepts, with hardware m7221 compared ignoring case.
        if (isTCLMS848CDevice(context)) {
            SinkLog.i(TAG, "getMirrorLowlatencyType,isTCLMS848CDevice off");
            return LOWLATENCY_TYPE_OFF;
        }
        // This is an exact, case-sensitive model match, unlike most model checks here, which
        // ignore case.
        if ("KONKA Android TV V810".equals(Session.getInstance().getModel())) {
            return LOWLATENCY_TYPE_OFF;
        }
        // toLowerCase assumes Session never returns a null AVC name. The same assumption holds in
        // every method that lower-cases it without a check.
        String codecName = Session.getInstance().getAVCName().toLowerCase();
        // This ON rule comes before every decoder-family OFF rule. A matching board therefore
        // keeps low latency even when the mstar MSD658 rule further down would also match. It
        // needs API 20 or below and the zls73gih firmware tag.
        if (isChangHongMstar648Machine()) {
            SinkLog.i(TAG, "getMirrorLowlatencyType is ChangHongMstar648Machine on");
            return LOWLATENCY_TYPE_ON;
        }
        // Both nested rules apply only to MANUFACTURER_HISENSE. For example, a hisi decoder on API
        // 22 with hisifopi_support "1" returns ON here. The same box on API 24 fails the API range
        // and, unless ro.product.series is MTK9652 or an earlier model rule matches, reaches the
        // hisi-below-26 OFF rule.
        if (MANUFACTURER_HISENSE.equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            String hisiFopiSupport = SystemPropertyCache.getProperty("ro.his.tv.hisifopi_support");
            if (codecName.startsWith(Constants.CODEC_HISI) && Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT <= 23
                    && "1".equals(hisiFopiSupport)) {
                SinkLog.i(TAG, "getMirrorLowlatencyType hisi cpu support on");
                return LOWLATENCY_TYPE_ON;
            }
            if (isMTK9652emec()) {
                SinkLog.i(TAG, "getMirrorLowlatencyType mtk9652 lowlatency off");
                return LOWLATENCY_TYPE_OFF;
            }
        }
        String model = Session.getInstance().getModel();
        String manufacturer = Session.getInstance().getManufacturer();
        SinkLog.i(TAG, "getMirrorLowlatencyType  codecName : " + codecName + "  version: " + Build.VERSION.SDK_INT
                + "  model: " + model + "  m: " + manufacturer);
        // These constants are compared against the model, not the manufacturer, despite their
        // names.
        if (MANUFACTURER_MS01K.equalsIgnoreCase(model) || MANUFACTURER_MS01KS.equalsIgnoreCase(model)
                || MANUFACTURER_V31103.equalsIgnoreCase(model)) {
            SinkLog.i(TAG, "getMirrorLowlatencyType is " + model);
            return LOWLATENCY_TYPE_ON;
        }
        // This compares the whole lower-cased decoder name with equalsIgnoreCase, not a prefix, so
        // only a name exactly equal to CODEC_MTK matches.
        if (codecName.equalsIgnoreCase(Constants.CODEC_MTK) && MANUFACTURER_SONY.equalsIgnoreCase(manufacturer)) {
            SinkLog.i(TAG, "getMirrorLowlatencyType is " + model);
            return LOWLATENCY_TYPE_OFF;
        }
        // This is also an exact decoder-name match, and the decoder, manufacturer and model must
        // all agree before low latency is turned off.
        if (codecName.equalsIgnoreCase(Constants.CODEC_RK) && MANUFACTURER_RK.equalsIgnoreCase(manufacturer)
                && MODEL_RK3568.equalsIgnoreCase(model)) {
            SinkLog.i(TAG, "getMirrorLowlatencyType is " + model);
            return LOWLATENCY_TYPE_OFF;
        }
        // Any hisi decoder below API 26 ends up here, except Hisense boxes that already matched
        // the hisifopi rule above, which return ON first.
        if (codecName.startsWith(Constants.CODEC_HISI) && Build.VERSION.SDK_INT < 26) {
            SinkLog.i(TAG, "getMirrorLowlatencyType is hisi ver < 26 off");
            return LOWLATENCY_TYPE_OFF;
        }
        // isMiTVMFZP0Device needs both the MANUFACTURER_XIAOMI manufacturer and the MFZP0 model,
        // each compared ignoring case.
        if (isMiTVMFZP0Device()) {
            SinkLog.i(TAG, "getMirrorLowlatencyType xiaomi MiTV-MFZP0 off");
            return LOWLATENCY_TYPE_OFF;
        }
        // isChangHong638 reads only the firmware tag. Any device with a zls58gi tag that got past
        // the OFF rules above therefore gets low latency here, ahead of the mstar and amlogic OFF
        // rules below.
        if (isChangHong638()) {
            SinkLog.i(TAG, "getMirrorLowlatencyType changhong 638 on");
            return LOWLATENCY_TYPE_ON;
        }
        // For mstar decoders, the ro.cvte.model property is tested with a case-sensitive contains.
        // A missing property skips the rule.
        if (codecName.startsWith(Constants.CODEC_MSTAR)) {
            String cvteModel = SystemPropertyCache.getProperty("ro.cvte.model");
            if (cvteModel != null && cvteModel.contains("MSD658")) {
                SinkLog.i(TAG, "getMirrorLowlatencyType cvte658 need off");
                return LOWLATENCY_TYPE_OFF;
            }
        }
        // Like the MS848C check, this needs a non-null context and an isTCLDevice match, here
        // together with model x32a0.
        if (isTCLX32A0Device(context)) {
            SinkLog.i(TAG, "getMirrorLowlatencyType,is TCL x32A0 device");
            return LOWLATENCY_TYPE_OFF;
        }
        if (codecName.startsWith(Constants.CODEC_AMLOGIC) && Build.VERSION.SDK_INT >= 29) {
            SinkLog.i(TAG, "getMirrorLowlatencyType is amlogic >=29 off");
            return LOWLATENCY_TYPE_OFF;
        }
        // isOPPOTV is tested first, so the model comparison only runs on OPPO devices.
        if (isOPPOTV() && model.equalsIgnoreCase("OPPOCNM950")) {
            SinkLog.i(TAG, "getMirrorLowlatencyType oppo CNM950 off");
            return LOWLATENCY_TYPE_OFF;
        }
        // This is a case-sensitive equals against MODEL_KONKA_9632, so a model that differs only
        // in case is not excluded.
        if (model.equals(MODEL_KONKA_9632)) {
            SinkLog.i(TAG, "Konka Android TV 9632 off");
            return LOWLATENCY_TYPE_OFF;
        }
        // For example, a device on API 29 with an unlisted decoder and surface type 2 returns ON
        // here. The same device with surface type 0, and not matched by isSamsungRotation, falls
        // to the API 28 rule and returns OFF.
        if (surfaceType == 2) {
            return LOWLATENCY_TYPE_ON;
        }
        if (isSamsungRotation()) {
            return LOWLATENCY_TYPE_ON;
        }
        // This fallback runs only after the surface-type and Samsung rules, so on API 28 and above
        // low latency is off unless one of those matched.
        if (Build.VERSION.SDK_INT >= 28) {
            SinkLog.i(TAG, "android >=28 off");
            return LOWLATENCY_TYPE_OFF;
        }
        // Below API 28, with no rule matched, the decision is left to the surface in use.
        return LOWLATENCY_TYPE_DEPEND_SURFACE;
    }

    /**
     * 镜像时是否重新配置解码器
     */
    public static boolean isMirrorReconfigure(Context context, PlayerConfigBean.DataEntity entity) {
        // The value is cached by updateConfigResetPlayerByAPI: 1 forces reconfigure, 2 forbids it,
        // and 0 or anything else defers to the rules below. If that update has never run, the
        // field keeps its default of 0.
        switch (isConfigResetPlayerByAPI) {
            case 1:
                SinkLog.i("Feature", "isMirrorReconfigure reset open by api ");
                return true;
            case 2:
                SinkLog.i("Feature", "isMirrorReconfigure reset close by api ");
                return false;
            default:
                break;
        }
        // Cloud mr 1 means reconfigure and 2 means keep. A value of 0 or any other value falls
        // through to the channel and device rules.
        if (entity != null) {
            if (entity.mr == 1) {
                return true;
            }
            if (entity.mr == 2) {
                return false;
            }
        }
        // Reconfigure channels always reconfigure, even ahead of an empty codec name.
        if (ChannelCheck.isAppA()) {
            return true;
        }
        String codecName = Session.getInstance().getAVCName();
        String model = Session.getInstance().getModel();
        // An unknown decoder falls back to reconfiguring, which is also the final default.
        if (TextUtils.isEmpty(codecName)) {
            SinkLog.i("Feature", "isMirrorReconfigure name is empty");
            return true;
        }
        SinkLog.i("Feature", "isMirrorReconfigure " + " name : " + codecName + "  version: " + Build.VERSION.SDK_INT + "  model: " + model + "  m: " + Session.getInstance().getManufacturer());
        codecName = codecName.toLowerCase();
        // A Hisense device with an mtk decoder, or with an mstar decoder at API 19 or below,
        // reconfigures. A Hisense mstar device at API 21 or above is turned off later unless an
        // earlier rule matches first.
        if ((codecName.startsWith(Constants.CODEC_MTK) || (codecName.startsWith(Constants.CODEC_MSTAR) && Build.VERSION.SDK_INT <= 19))
                && MANUFACTURER_HISENSE.equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            return true;
        }
        // Only the MODEL_55E3F_MAX model on API 28 is taken out of the mstar OFF rule for API 21
        // and above further down. Other models with this decoder and manufacturer still reach that
        // rule.
        if (codecName.startsWith(Constants.CODEC_MSTAR) && MANUFACTURER_HISENSE.equalsIgnoreCase(Session.getInstance().getManufacturer())
                && (MODEL_55E3F_MAX).equalsIgnoreCase(model) && Build.VERSION.SDK_INT == 28) {
            SinkLog.i("Feature", "isMirrorReconfigure: Hisense 55E3F-MAX device mirror reconfigure");
            return true;
        }

        // This is an exact decoder-name match with CODEC_AMLOGIC_AWESOME below API 21. The broader
        // amlogic prefix rules below cover other names.
        if (codecName.equalsIgnoreCase(Constants.CODEC_AMLOGIC_AWESOME) && Build.VERSION.SDK_INT < 21) {
            return true;
        }
        // For hisi decoders, anything below API 24 reconfigures, and so does a
        // MANUFACTURER_CHANGHONG device on API 26. Other hisi devices go on and, unless a model
        // rule below matches, end at the family rule, which returns false.
        if (codecName.startsWith(Constants.CODEC_HISI)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return true;
            }
            if (MANUFACTURER_CHANGHONG.equalsIgnoreCase(Session.getInstance().getManufacturer()) && Build.VERSION.SDK_INT == 26) {
                return true;
            }
        }
        // This covers a CODEC_REALTEK prefix on API 22 with this one model only. Other devices
        // with that decoder end at the family rule and do not reconfigure.
        if (codecName.startsWith(Constants.CODEC_REALTEK) && Build.VERSION.SDK_INT == 22 && model.equalsIgnoreCase("Konka Android TV 2852")) {
            return true;
        }
        // These amlogic models reconfigure, and an amlogic device not listed here is stopped by
        // the family rule at the end. For example, model ct2000 returns true here, while an
        // unlisted model with the same decoder returns false further down.
        if (codecName.startsWith(Constants.CODEC_AMLOGIC)) {
            if (MODEL_MiBOX3S.equalsIgnoreCase(model) || "MIBOX3".equalsIgnoreCase(model) || "MiTV4A".equalsIgnoreCase(model) ||
                    "MiBOX4".equalsIgnoreCase(model) || "MiBOX4C".equalsIgnoreCase(model) || "AOSP on p331".equalsIgnoreCase(model)
                    || MODEL_MiTV4_ANSM0.equalsIgnoreCase(model)
                    || "ct2000".equalsIgnoreCase(model)
                    || MANUFACTURER_V31103.equalsIgnoreCase(model)) {
                SinkLog.i("Feature", "isMirrorReconfigure,true");
                return true;
            }
        }
        // This model reconfigures whatever its decoder, because the test runs on the model alone.
        if (MODEL_TCL_M7642.equalsIgnoreCase(model)) {
            SinkLog.i("Feature", "isMirrorReconfigure,tcl m7642 rotate device");
            return true;
        }
        if ("17tv 55i2".equalsIgnoreCase(model)) {
            return true;
        }
        // The Q3051 opts out here, before the vendor-wide mstar and amlogic families below are
        // checked.
        if (MODEL_Q3051.equalsIgnoreCase(model)) {
            return false;
        }
        // isChangHongZlm97gi matches the zlm97gi firmware tag on a MANUFACTURER_CHANGHONG device.
        // It is placed before the OFF rule for mstar on that manufacturer, so it wins over that
        // rule.
        if (isChangHongZlm97gi()) {
            return true;
        }
        // isCEOMaxHub needs MANUFACTURER_MTK together with model mt5861, both compared ignoring
        // case.
        if (isCEOMaxHub()) {
            return true;
        }
        if ("zx2100".equalsIgnoreCase(model) && "ZHAOXIN".equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            return true;
        }
        if (codecName.startsWith(Constants.CODEC_MSTAR) && MANUFACTURER_HISENSE.equalsIgnoreCase(Session.getInstance().getManufacturer()) && Build.VERSION.SDK_INT >= 21) {
            return false;
        }
        // For a manufacturer that starts with MANUFACTURER_CHANGHONG after lower-casing, mstar on
        // API 21 or above skips reconfiguring. This runs only after the zlm97gi rule above has had
        // its chance.
        if (codecName.startsWith(Constants.CODEC_MSTAR) && !TextUtils.isEmpty(Session.getInstance().getManufacturer())
                && Session.getInstance().getManufacturer().toLowerCase().startsWith(MANUFACTURER_CHANGHONG) && Build.VERSION.SDK_INT >= 21) {
            return false;
        }
        // getClientType takes the context. Only the exact MODE_MS848C_P8 client type with an mstar
        // decoder is excluded, and TextUtils.equals accepts a null client type without throwing.
        String clientType = Session.getInstance().getClientType(context);
        if (codecName.startsWith(Constants.CODEC_MSTAR) && !TextUtils.isEmpty(clientType) && TextUtils.equals(clientType, MODE_MS848C_P8)) {
            return false;
        }
        // These decoder families skip reconfiguring unless one of the model rules above already
        // returned true.
        if (codecName.startsWith(Constants.CODEC_AMLOGIC)
                || codecName.startsWith(Constants.CODEC_HANTRO)
                || codecName.startsWith(Constants.CODEC_ACTION)
                || codecName.startsWith(Constants.CODEC_QCOM)
                || codecName.startsWith(Constants.CODEC_REALTEK)
                || codecName.startsWith(Constants.CODEC_HISI)) {
            return false;
        }
        // For example, a decoder whose lower-cased name starts with none of the listed family
        // prefixes, on a device that matched no rule above, reconfigures here.
        return true;
    }

    public static boolean playAdByIjk() {
        // The answer is exactly isSamsungRotation's, so ad playback through this path follows the
        // same API 29 c2 sec decoder match.
        if (isSamsungRotation()) {
            return true;
        }
        return false;
    }

    /**
     * Matches only Samsung devices on Android 10 (API 29) whose AVC decoder name starts with the
     * c2 sec prefix. Several other queries branch on this result.
     */
    public static boolean isSamsungRotation() {
        String codecName = Session.getInstance().getAVCName();
        SinkLog.i(TAG, "isSamsungRotation Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT + ", codecName:" + codecName
                + ", manufacturer:" + Session.getInstance().getManufacturer());
        // This calls startsWith on the codec name without a null check, unlike other places in
        // this class.
        if (Build.VERSION.SDK_INT == 29 && codecName.startsWith(Constants.CODEC_C2_SEC)
                && MANUFACTURER_SAMSUNG.equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            SinkLog.i(TAG, "isSamsungRotation");
            return true;
        }
        return false;
    }

    /**
     * Both manufacturer and model are compared ignoring case, with the constant as receiver, so a
     * null value in either just returns false.
     */
    public static boolean isMiBOX3Pro() {
        if (MANUFACTURER_XIAOMI.equalsIgnoreCase(Session.getInstance().getManufacturer())
                && MODEL_MiBOX3_PRO.equalsIgnoreCase(Session.getInstance().getModel())) {
            SinkLog.i(TAG, "isMiBOX3Pro");
            return true;
        }
        return false;
    }

    /**
     * Caches the API setting read by isMirrorReconfigure. Call it again after the preference
     * changes, or the old value stays in use.
     */
    public static void updateConfigResetPlayerByAPI() {
        // A missing key reads as 0, which makes isMirrorReconfigure fall through to its cloud and
        // device rules.
        isConfigResetPlayerByAPI = Preference.getInstance().getInt("resetPlayerWhenMirror_int", 0);
    }

    /**
     * A stored feature_ch of 1 turns the feature, preemption and report logging on together. Any
     * other value turns all three off.
     */
    public static void updateCHFeature() {
        if (Preference.getInstance().getInt("feature_ch", 0) == 1) {
            ConfigControl.chFeatureEnabled = true;
            ConfigControl.chPreemptEnabled = true;
            CHReportInfo.enableLog();
        } else {
            ConfigControl.chFeatureEnabled = false;
            ConfigControl.chPreemptEnabled = false;
            CHReportInfo.disableLog();
        }
    }

    /**
     * The cloud md value decides first. With no cloud value, an empty codec name drops frames, and
     * so does every device not listed below.
     */
    public static boolean isDropMirrorFrame(PlayerConfigBean.DataEntity entity) {
        if (entity != null) {
            if (entity.md == 1) {
                return true;
            }
            if (entity.md == 2) {
                return false;
            }
        }
        String codecName = Session.getInstance().getAVCName();
        String model = Session.getInstance().getModel();
        if (TextUtils.isEmpty(codecName)) {
            SinkLog.i("Feature", "isDropMirrorFrame name is empty");
            return true;
        }
        // HZ55U8AC is matched case-sensitively, and the decoder name is lower-cased before the
        // hisi prefix test. The empty-name case has already returned above.
        if (MANUFACTURER_HISENSE.equalsIgnoreCase(Session.getInstance().getManufacturer()) && "HZ55U8AC".equals(model) && codecName.toLowerCase().startsWith(Constants.CODEC_HISI)) {
            return false;
        }
        // Any MANUFACTURER_XIAOMI device with an mtk-prefixed decoder keeps its frames, whatever
        // the model.
        if (MANUFACTURER_XIAOMI.equalsIgnoreCase(Session.getInstance().getManufacturer()) && codecName.toLowerCase().startsWith(Constants.CODEC_MTK)) {
            return false;
        }
        if (MODEL_Q3051.equalsIgnoreCase(model)) {
            return false;
        }
        // The rotation case also keeps frames. It is tested last, after the manufacturer and model
        // rules.
        if (isSamsungRotation()) {
            return false;
        }
        return true;
    }


    /**
     * Returns one of the private FIRST_FRAME_OPTIMIZE values from 0 to 3. The checks run in this
     * order: rotate plan, cloud value, API and decoder exclusions, and then a few device-specific
     * picks.
     */
    public static int getFirstFrameOptimizeType(Context context, PlayerConfigBean.DataEntity entity) {
        // Rotate plan 2 disables first-frame optimisation, ahead of the cloud setting.
        if (2 == Preference.getInstance().getRotatePlan()) {
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }
        if (entity != null) {
            SinkLog.i("Feature", "getFirstFrameOptimizeType " + entity.mffo);
            // Cloud mffo is shifted by one: 0 means "no opinion", and 1 to 4 map to UNSUPPORT,
            // IDR, IDR_EOS1 and IDR_EOS2.
            switch (entity.mffo) {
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
        // Below API 19 the answer is UNSUPPORT, unless the rotate plan or the cloud value has
        // already decided.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            SinkLog.i("Feature", "getFirstFrameOptimizeType under 19 non support");
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }

        String codecName = Session.getInstance().getAVCName();
        // The constants are the receivers of equalsIgnoreCase, so a null AVC name fails these
        // decoder tests instead of throwing.
        if (Constants.CODEC_GK.equalsIgnoreCase(codecName)) {
            SinkLog.i("Feature", "getFirstFrameOptimizeType CODEC_GK non support");
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }
        if (Constants.CODEC_AMLOGIC_AWESOME.equalsIgnoreCase(codecName) && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            SinkLog.i("Feature", "getFirstFrameOptimizeType CODEC_AMLOGIC_AWESOME 19 non support");
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }
        // ro.hardware is read through the cached-property helper and compared ignoring case. An
        // rk30board device on API 19 is excluded even if its decoder is not CODEC_RK.
        if ("rk30board".equalsIgnoreCase(SystemPropertyCache.getCachedProperty("ro.hardware")) && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            SinkLog.i("Feature", "getFirstFrameOptimizeType rk30board 19 non support");
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }
        // CODEC_RK decoders are excluded below API 20. On this path that means API 19 only, since
        // lower levels have already returned above.
        if (Constants.CODEC_RK.equalsIgnoreCase(codecName) && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            SinkLog.i("Feature", "getFirstFrameOptimizeType rk decoder < 20 non support");
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }
        // The dongle gets IDR rather than the default EOS2, and this choice is made before the
        // model exclusions below.
        if (isLeBoDongleAM()) {
            SinkLog.i("Feature", "getFirstFrameOptimizeType,lebo dongle am,FIRST_FRAME_OPTIMIZE_IDR");
            return FIRST_FRAME_OPTIMIZE_IDR;
        }
        String model = Session.getInstance().getModel();
        if ("AOSP on p34a5".equalsIgnoreCase(model)) {
            SinkLog.i("Feature", "getFirstFrameOptimizeType, AOSP on p34a5,FIRST_FRAME_OPTIMIZE_UNSUPPORT");
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }

        // The model is compared with case-sensitive equals, the manufacturer ignoring case, and
        // the API must be exactly 23 for EOS1.
        if (MODEL_MiBOX3S.equals(model) && MANUFACTURER_XIAOMI.equalsIgnoreCase(Session.getInstance().getManufacturer()) && Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            SinkLog.i("Feature", "getFirstFrameOptimizeType MiBOX3S 23 FIRST_FRAME_OPTIMIZE_IDR_EOS1");
            return FIRST_FRAME_OPTIMIZE_IDR_EOS1;
        }
        // All three must hold: model MBOX ignoring case, an exact CODEC_ALLWINNER decoder name,
        // and API 28.
        if ("MBOX".equalsIgnoreCase(model) && Constants.CODEC_ALLWINNER.equalsIgnoreCase(codecName) && Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            SinkLog.i("Feature", "T9SMINI(MBOX) CODEC_AMLOGIC_AWESOME 28 no support");
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }

        // Every CODEC_ALLWINNER decoder on a MANUFACTURER_SKYWORTHRT device is excluded, at any
        // API level.
        if (Constants.CODEC_ALLWINNER.equalsIgnoreCase(codecName) && MANUFACTURER_SKYWORTHRT.equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            SinkLog.i("Feature", "getFirstFrameOptimizeType CODEC_ALLWINNER non support");
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }
        if (MODEL_Q3051.equalsIgnoreCase(model)) {
            SinkLog.i("Feature", "getFirstFrameOptimizeType MODEL_Q3051 non support");
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }

        // On Android 7.0 hisi devices, both the model and the TPV product string must match for
        // the exclusion to apply.
        if (codecName.toLowerCase().startsWith(Constants.CODEC_HISI) && Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            if (MODEL_58PUF7664_T3.equalsIgnoreCase(model) && "Hi3751V620_64_TPV_EBONY_7364".equalsIgnoreCase(
                    DeviceProperties.getProduct())) {
                SinkLog.i("Feature", "getFirstFrameOptimizeType Hi3751V620_64_TPV_EBONY_7364 non support");
                return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
            }
            if (MODEL_58PUF7593_T3.equalsIgnoreCase(model) && "Hi3751V620_64_TPV_EBONY_7593".equalsIgnoreCase(
                    DeviceProperties.getProduct())) {
                SinkLog.i("Feature", "getFirstFrameOptimizeType Hi3751V620_64_TPV_EBONY_7593 non support");
                return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
            }
        }
        // isChangHong638 is a firmware-tag test only, so any device with a zls58gi tag that
        // reaches this point gets IDR.
        if (isChangHong638()) {
            SinkLog.i("Feature", "getFirstFrameOptimizeType chanhong 638 FIRST_FRAME_OPTIMIZE_IDR");
            return FIRST_FRAME_OPTIMIZE_IDR;
        }
        // The context check guards against a null context, which isTCLDevice would need in order
        // to read the client type.
        if (context != null && isTCLMT9652Device(context)) {
            SinkLog.i("Feature", "getFirstFrameOptimizeType,tcl MT9652 device");
            return FIRST_FRAME_OPTIMIZE_IDR_EOS1;
        }
        if (isSamsungRotation()) {
            return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
        }
        // Devices with no matching rule get the most aggressive mode, IDR_EOS2.
        return FIRST_FRAME_OPTIMIZE_IDR_EOS2;
    }

    /**
     * Cloud mfc 1 forces a flush and 2 forbids it. A value of 0 or any other code uses the API
     * rule below.
     */
    public static boolean isFlushMediaCodecCache(PlayerConfigBean.DataEntity entity) {
        if (entity != null) {
            if (entity.mfc == 1) {
                return true;
            }
            if (entity.mfc == 2) {
                return false;
            }
        }
        // With no cloud value, the codec cache is flushed only below KitKat (API 19).
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    /**
     * 投视频时pts的单位
     *
     * @param outParameters
     */
    public static int getPTSUnit(OutParameters outParameters, PlayerConfigBean.DataEntity cloudBean) {
        // The mime type read here is never used, so this block has no effect on the result.
        if (outParameters != null && outParameters.protocol == 103) {
            int type = outParameters.mimeType;
        }
        if (cloudBean != null) {
            // Cloud mpu 1 means milliseconds and 2 means microseconds. Note that this is the
            // reverse of the numeric values of the PTS_UNIT constants.
            switch (cloudBean.mpu) {
                case 0:
                    break;
                case 1:
                    return PTS_UNIT_MS;
                case 2:
                    return PTS_UNIT_US;
            }
        }
        String codecName = Session.getInstance().getAVCName();
        String model = Session.getInstance().getModel();
        // An empty decoder name defaults to microseconds, the same answer every device gets when
        // no millisecond rule matches.
        if (TextUtils.isEmpty(codecName)) {
            return PTS_UNIT_US;
        }
        // Q3051 is compared with case-sensitive equals and always uses microseconds, before the
        // allwinner rules can pick milliseconds.
        if (MODEL_Q3051.equals(model)) {
            return PTS_UNIT_US;
        }
        // PX600 and PX510 are matched case-sensitively, and the manufacturer must be
        // MANUFACTURER_HISENSE. This rule has no API limit.
        if ((codecName.toLowerCase().startsWith(Constants.CODEC_ALLWINNER) && ("PX600".equals(model) || "PX510".equals(model))
                && MANUFACTURER_HISENSE.equalsIgnoreCase(Session.getInstance().getManufacturer()))) {
            return PTS_UNIT_MS;
        }
        // Any Allwinner decoder below Android 7.0 reports PTS in milliseconds. The Hisense PX600
        // and PX510 rule above also covers newer releases.
        if (codecName.toLowerCase().startsWith(Constants.CODEC_ALLWINNER)
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return PTS_UNIT_MS;
        }
        // For example, an allwinner decoder on API 26 with model PX600 on that manufacturer gets
        // milliseconds above, while the same decoder on any other model gets microseconds here.
        return PTS_UNIT_US;
    }

    /**
     * 系统是否开启加密
     *
     * @param context
     * @return
     */
    public static boolean protectedEnable(Context context) {
        // Reads a system setting with a default of 0, so a missing key counts as unprotected.
        int state = Settings.System.getInt(context.getContentResolver(), "airplay_service_protected", 0);
        // Any stored value other than 1, including 2 or a negative number, counts as unprotected.
        if (state == 1) {
            SinkLog.i("Feature", "protectedEnable");
            return true;
        }
        return false;
    }


    /**
     * The cloud value is picked by player choice: 2 reads ps, 3 reads ms, and any other choice
     * keeps type 0, which is "no opinion". outParameters must not be null once a cloud bean is
     * present, and it is also dereferenced further down.
     */
    public static int isPpsspsAsFrame(OutParameters outParameters, PlayerConfigBean.DataEntity cloudBean) {
        String model = Session.getInstance().getModel();
        if (cloudBean != null) {
            int type = 0;
            // For example, playerChoice 3 with cloud ms 2 returns PPS_SPS_AS_FRAME at once. A
            // playerChoice of 1 ignores both cloud fields and goes on to the device rules.
            switch (outParameters.playerChoice) {
                case 2:
                    type = cloudBean.ps;
                    break;
                case 3:
                    type = cloudBean.ms;
                    break;
            }
            // The cloud type maps 1 to NOT_AS_FRAME, 2 to AS_FRAME and 3 to USE_TWICE.
            switch (type) {
                case 0:
                    break;
                case 1:
                    return PPS_SPS_NOT_AS_FRAME;
                case 2:
                    return PPS_SPS_AS_FRAME;
                case 3:
                    return PPS_SPS_USE_TWICE;
            }
        }
        // ro.product.device is compared ignoring case, and these two values force use-twice before
        // any other device rule.
        String eCpuType = SystemPropertyCache.getProperty("ro.product.device");
        if ("MTK5507".equalsIgnoreCase(eCpuType) || "MTK5508".equalsIgnoreCase(eCpuType)) {
            return PPS_SPS_USE_TWICE;
        }
        if (isCEOMaxHub()) {
            return PPS_SPS_USE_TWICE;
        }
        // All three must hold: castType 2, protocol 3 and this model ignoring case. Every other
        // case gets PPS_SPS_NOT_AS_FRAME.
        if (outParameters.castType == 2 && "MagicBox1s_Plus".equalsIgnoreCase(model) && outParameters.protocol == 3) {
            return PPS_SPS_AS_FRAME;
        }
        return PPS_SPS_NOT_AS_FRAME;
    }

    /**
     * 唤醒电视
     *
     * @param context
     */
    public static void tryWakeUpOnTV(Context context) {
        // Only Honor, then OPPO, then the PPTV channel get a wake-up. The first match wins, and
        // all other devices do nothing.
        SinkLog.i("Feature", "tryWakeUpOnTV");
        if (isHonorTV()) {
            tryWakeUpDeviceOnHonorTV();
        } else if (isOPPOTV()) {
            tryWakeUpDeviceOnOppoTV();
        } else if (ChannelCheck.isPptvChannel()) {
            tryWakeUpDeviceOnPPTV(context);
        }
    }

    /**
     * 荣耀TV
     *
     * @return
     */
    public static boolean isHonorTV() {
        if (MANUFACTURER_HONOR.equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            return true;
        }
        return false;
    }

    /**
     * 唤醒荣耀电视
     */
    private static void tryWakeUpDeviceOnHonorTV() {
        // The guard repeats the caller's manufacturer test, so calling this directly on another
        // device does nothing.
        if (!isHonorTV()) {
            return;
        }
        // The dream (screensaver) check runs first, and then a short wake lock lights the screen.
        tryWakeUpDevice();
        try {
            // The PowerManager comes from the application context held in Session.mContext. If
            // that context is null, the exception path below only logs.
            PowerManager pm = (PowerManager) Session.getInstance().mContext.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
            // The timed acquire is released straight away. Because ACQUIRE_CAUSES_WAKEUP is set,
            // acquiring it is enough to turn the screen on.
            wakeLock.acquire(1000);
            if (wakeLock != null) {
                wakeLock.release();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * 尝试唤醒设备
     */
    private static void tryWakeUpDevice() {
        try {
            // ServiceManager and IDreamManager are hidden platform APIs reached through
            // reflection. Any failure is caught and logged, so the wake-up simply does not happen.
            Class serviceManager = Class.forName("android.os.ServiceManager");
            // "dreams" is the name under which the platform registers its screensaver manager
            // service, and that binder is looked up here.
            Method getService = serviceManager.getMethod("checkService", new Class[]{String.class});
            getService.setAccessible(true);
            IBinder iBinder = (IBinder) getService.invoke(null, new Object[]{"dreams"});
            Class iDreamManagerStub = Class.forName("android.service.dreams.IDreamManager$Stub");
            Method asInterfaceMethod = iDreamManagerStub.getDeclaredMethod("asInterface", new Class[]{IBinder.class});
            // asInterface wraps the binder in the dream-manager proxy. The null check below skips
            // every dream call when no object comes back.
            Object object = asInterfaceMethod.invoke(null, new Object[]{iBinder});
            boolean isDreaming = false;
            if (object != null) {
                Method isDreamingMethod = object.getClass().getDeclaredMethod("isDreaming", new Class[]{});
                isDreaming = (Boolean) isDreamingMethod.invoke(object, new Object[]{});
            }
            // Only a device that reports it is dreaming is woken and then waited on. Otherwise the
            // method returns straight away.
            if (isDreaming) {
                SinkLog.i(TAG, "tryWakeUpDevice,isDreaming");
                Method awakenMethod = object.getClass().getDeclaredMethod("awaken", new Class[]{});
                awakenMethod.invoke(object, new Object[]{});
                SinkLog.i(TAG, "tryWakeUpDevice,awakenMethod");

                // The configured dream components are fetched so that their package and class can
                // be found among the running services.
                Method getDreamComponentsMethod = object.getClass().getDeclaredMethod("getDreamComponents", new Class[]{});
                ComponentName[] componentNames = (ComponentName[]) getDreamComponentsMethod.invoke(object, new Object[]{});
                int iDreamServiceRuningCount = 0;
                boolean isRun = isDreamServiceRunning(componentNames);
                // Waits up to 40 polls, each followed by a 50 ms sleep, so roughly 2 seconds at
                // most, for the dream service to stop. This blocks the calling thread.
                while (isRun && iDreamServiceRuningCount < 40) {
                    iDreamServiceRuningCount++;
                    isRun = isDreamServiceRunning(componentNames);
                    // The sleep follows each poll, so even after the service has stopped, the loop
                    // waits one more 50 ms before it exits.
                    Thread.sleep(50);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * 判断oppo系统
     *
     * @return
     */
    public static boolean isOPPOTV() {
        if (MANUFACTURER_OPPO.equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            return true;
        }
        return false;
    }

    private static void tryWakeUpDeviceOnOppoTV() {
        if (!isOPPOTV()) {
            return;
        }
        // The dream wake-up runs before the API check, so every device that passes the isOPPOTV
        // guard gets it, whatever its API level.
        tryWakeUpDevice();
        try {
            // PowerManager.isInteractive needs API 20, so older OPPO devices only get the dream
            // wake-up.
            if (Build.VERSION.SDK_INT < 20) {
                return;
            }
            PowerManager pm = (PowerManager) Session.getInstance().mContext.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = pm.isInteractive();
            PowerManager.WakeLock wakeLock = null;
            if (!isScreenOn) {
                // A full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on. Its 500 ms
                // timeout limits how long it is held if the release below is never reached.
                wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
                wakeLock.acquire(500);
                int tryCount = 0;
                // Polls at most 10 times with 100 ms between checks, about 1 second in total,
                // until the screen reports interactive.
                while (!isScreenOn && tryCount < 10) {
                    tryCount++;
                    Thread.sleep(100);
                    isScreenOn = pm.isInteractive();
                }
            }
            // wakeLock stays null when the screen was already interactive, so only a lock acquired
            // above is released. For example, if the third poll reports interactive, about 300 ms
            // have passed and the lock is released before its 500 ms timeout.
            if (wakeLock != null) {
                wakeLock.release();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "tryWakeUpDevice PowerManager :" + e);
        }
    }

    /**
     * 通知屏保应用退出屏保
     *
     * @param context
     */
    private static void tryWakeUpDeviceOnPPTV(Context context) {
        SinkLog.i("Feature", "tryWakeUpDeviceOnPPTV");
        Intent intent = new Intent();
        // Sends an explicit broadcast to the PPTV screensaver component so that it leaves dream
        // mode.
        intent.setComponent(new ComponentName("com.pptv.screenprotect", "com.pptv.screenprotect.ExitDreamMode"));
        // The explicit intent carries only the component, with no action or extras, and
        // ComponentTrigger sends it.
        ComponentTrigger.sendBroadcast(context, intent);
    }

    /**
     * Returns true if any of the dream components appears among the running services. A null or
     * empty array returns false without querying.
     */
    private static boolean isDreamServiceRunning(ComponentName[] componentNames) {
        if (componentNames != null && componentNames.length > 0) {
            ActivityManager am = (ActivityManager) Session.getInstance().mContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service rather than a capped list.
            List<ActivityManager.RunningServiceInfo> rsiList = am.getRunningServices(Integer.MAX_VALUE);
            if (rsiList.size() > 0) {
                for (ActivityManager.RunningServiceInfo info : rsiList) {
                    for (ComponentName componentName : componentNames) {
                        // A match needs both the package and the class name to be equal, so
                        // another service in the same package does not count.
                        if (componentName.getPackageName().equals(info.service.getPackageName()) &&
                                componentName.getClassName().equals(info.service.getClassName())) {
                            SinkLog.i("Feature", "dream service is running");
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 音量应该如何调节
     */
    public static int getVolumeType(Context context, PlayerConfigBean.DataEntity cloudBean) {
        // A non-zero "prefer_volume_type" wins, and it is returned as stored even if it is outside
        // 1 to 3.
        int volumeType = Preference.getInstance().getInt("prefer_volume_type", 0);
        if (volumeType != 0) {
            SinkLog.i("Feature", "getVolumeType api set VolumeType:" + volumeType);
            return volumeType;
        }
        if (cloudBean != null) {
            // Only cloud values 1 to 3 (MUSIC, SYSTEM, ALL) are accepted. Any other value falls
            // through to the device list.
            if (cloudBean.vt == 1 || cloudBean.vt == 2 || cloudBean.vt == 3) {
                return cloudBean.vt;
            }
        }
        // Once the API and cloud values are unset, isAppA channels always take the music stream,
        // ahead of any model rule.
        if (ChannelCheck.isAppA()) {
            return VOLUME_MUSIC;
        }
        if (isLeBoDongleAM()) {
            return VOLUME_MUSIC;
        }
        String model = Session.getInstance().getModel();
        SinkLog.i("Feature", "getVolumeType " + " model:" + model + " mf:" + Session.getInstance().getManufacturer());
        // The MiTV4X is checked before the Xiaomi-wide MUSIC rule, so this model gets VOLUME_ALL.
        if (MODEL_MiTV4X.equalsIgnoreCase(model)) {
            SinkLog.i("Feature", "getVolumeType, MiTV4X device");
            return VOLUME_ALL;
        }
        if (!TextUtils.isEmpty(Session.getInstance().getManufacturer()) && Session.getInstance().getManufacturer().toLowerCase().startsWith(MANUFACTURER_XIAOMI)) {
            return VOLUME_MUSIC;
        }
        // isTCLDevice also matches any non-empty client type, so a device that reports one gets
        // the music stream here even with an unrelated manufacturer.
        if (isTCLDevice(context)) {
            return VOLUME_MUSIC;
        }
        if (!TextUtils.isEmpty(Session.getInstance().getManufacturer()) && Session.getInstance().getManufacturer().toLowerCase().startsWith(MANUFACTURER_CHANGHONG)) {
            return VOLUME_MUSIC;
        }
        if (isLETV()) {
            return VOLUME_MUSIC;
        }
        if (MANUFACTURER_TMALL.equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            return VOLUME_MUSIC;
        }
        // q201 matches on the model alone, ignoring case and without any manufacturer test.
        if ("q201".equalsIgnoreCase(model)) {
            return VOLUME_MUSIC;
        }
        // After lower-casing, the manufacturer must start with MANUFACTURER_SKYWORTH, and the
        // model must be one of the three listed values, ignoring case.
        if (!TextUtils.isEmpty(Session.getInstance().getManufacturer()) && (Session.getInstance().getManufacturer().toLowerCase().startsWith(MANUFACTURER_SKYWORTH))
                && ("q2001".equalsIgnoreCase(model) || "MA001".equalsIgnoreCase(model) || "Q0101".equalsIgnoreCase(model))) {
            return VOLUME_MUSIC;
        }
        // This needs the lower-cased manufacturer prefix MANUFACTURER_AW together with the
        // INPHIC_I9H model.
        if (!TextUtils.isEmpty(Session.getInstance().getManufacturer()) && Session.getInstance().getManufacturer().toLowerCase().startsWith(MANUFACTURER_AW)
                && "INPHIC_I9H".equalsIgnoreCase(model)) {
            return VOLUME_MUSIC;
        }
        if (MODEL_MiBOX3S.equalsIgnoreCase(model)) {
            return VOLUME_MUSIC;
        }

        if ("we30c".equalsIgnoreCase(model)) {
            return VOLUME_MUSIC;
        }
        // These two model strings match ignoring case, with no manufacturer test.
        if ("LC-xxBEL7H".equalsIgnoreCase(model) || "65OLED873_96".equalsIgnoreCase(model)) {
            return VOLUME_MUSIC;
        }
        // model.contains is called without a null check, so the model is assumed non-null from
        // here on.
        if (model.contains(MODEL_BAOFENG_TV)) {
            return VOLUME_MUSIC;
        }
        if ("MiTV3S-43".equalsIgnoreCase(model)) {
            return VOLUME_MUSIC;
        }
        if (MODEL_EI65S2A.equalsIgnoreCase(model)) {
            return VOLUME_MUSIC;
        }
        if (MODEL_L65EA_BOP111A_S.equalsIgnoreCase(model)) {
            return VOLUME_MUSIC;
        }
        // This is an exact manufacturer match ignoring case. isSonyManufacturer uses a looser
        // contains test elsewhere.
        if (MANUFACTURER_SONY.equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            return VOLUME_MUSIC;
        }
        // getManufacturer().contains is called without a null check, unlike the checks above. The
        // XGIMI and Konka constants are lower-cased before an equalsIgnoreCase, which has no extra
        // effect.
        if (Session.getInstance().getManufacturer().contains(MANUFACTURER_HAIER)
                || Session.getInstance().getManufacturer().contains(MANUFACTURER_HAIER_962)
                || MODE_XGIMI_TV.toLowerCase().equalsIgnoreCase(model)
                || "Xgimi".toLowerCase().equalsIgnoreCase(DeviceProperties.getBrand())
                || MODEL_KONKA_V811.toLowerCase().equalsIgnoreCase(model)
                || MODEL_KONKA_551.toLowerCase().equalsIgnoreCase(model)
        ) {
            return VOLUME_MUSIC;
        }

        // This uses case-sensitive equals, so only a manufacturer spelled exactly like
        // MANUFACTURER_TELECHIPS matches.
        if (MANUFACTURER_TELECHIPS.equals(Session.getInstance().getManufacturer())) {
            return VOLUME_MUSIC;
        }
        if ("KONKA Android TV V810".equalsIgnoreCase(model)) {
            return VOLUME_MUSIC;
        }
        // cetv r34a5的盒子，调节喇叭音量
        if (PRODUCT_CVTE_R34A5.equalsIgnoreCase(SystemPropertyCache.getProperty("ro.build.product"))) {
            SinkLog.i("Feature", "cetv r34a5 voulume use volume_music");
            return Feature.VOLUME_MUSIC;
        }
        // isHisiDongle needs both its fixed model and its fixed app ID. Such dongles use the music
        // stream.
        if (isHisiDongle()) {
            return VOLUME_MUSIC;
        }
        // Both a hisi-prefixed decoder and a lower-cased manufacturer containing
        // MANUFACTURER_HUAWEI are required.
        if (Session.getInstance().getAVCName().toLowerCase().startsWith(Constants.CODEC_HISI)
                && (Session.getInstance().getManufacturer() != null &&
                Session.getInstance().getManufacturer().toLowerCase().contains(MANUFACTURER_HUAWEI))) {
            return VOLUME_MUSIC;
        }
        // This uses contains rather than startsWith, so the PPTV fragment anywhere in the
        // lower-cased manufacturer counts.
        if (Session.getInstance().getManufacturer() != null && Session.getInstance().getManufacturer().toLowerCase().contains(MANUFACTURER_PPTV)) {
            return VOLUME_MUSIC;
        }
        // isChengZi tests the product prefix, not the manufacturer.
        if (isChengZi()) {
            return VOLUME_MUSIC;
        }
        if (Session.getInstance().getManufacturer() != null && Session.getInstance().getManufacturer().toLowerCase().contains(MANUFACTURER_FENGMI)) {
            return VOLUME_MUSIC;
        }
        // Sharp SUFOC5A is the only device that maps to the system stream.
        if (isSharpSUFOC5A()) {
            return VOLUME_SYSTEM;
        }
        // For example, a device whose manufacturer equals MANUFACTURER_OPPO ignoring case and that
        // matched nothing above gets the music stream here. A device that matches nothing at all
        // gets VOLUME_ALL.
        if (isOPPOTV()) {
            return VOLUME_MUSIC;
        }
        // Devices with no matching rule adjust all streams.
        return VOLUME_ALL;
    }

    public static boolean isUseViewSize() {
        String model = Session.getInstance().getModel();
        // A null manufacturer returns false first, so the lower-casing below never sees null.
        if (Session.getInstance().getManufacturer() == null) {
            return false;
        }
        // The model must equal MODEL_TIANJI exactly, and the lower-cased manufacturer must contain
        // MANUFACTURER_QUALCOMM.
        if (MODEL_TIANJI.equals(model) && Session.getInstance().getManufacturer().toLowerCase().contains(MANUFACTURER_QUALCOMM)) {
            return true;
        }
        return false;
    }

    public static boolean isMiTV4ANSM0Device() {
        if (MODEL_MiTV4_ANSM0.equalsIgnoreCase(Session.getInstance().getModel())) {
            SinkLog.i("Feature", "isMiTV4ANSM0Device");
            return true;
        }
        return false;
    }

    public static boolean isMiTVMFZP0Device() {
        String model = Session.getInstance().getModel();
        if (!TextUtils.isEmpty(Session.getInstance().getManufacturer()) &&
                MANUFACTURER_XIAOMI.equalsIgnoreCase(Session.getInstance().getManufacturer())
                && MODEL_MiTV_MFZP0.equalsIgnoreCase(model)
        ) {
            return true;
        }
        return false;
    }

    /**
     * 判断夏普sufo5a设备
     *
     * @return
     */
    public static boolean isSharpSUFOC5A() {
        String model = Session.getInstance().getModel();
        // isSharpDevice is tested first, and then the model is compared, ignoring case, with a
        // literal equal to MODEL_SUFOC5A.
        if (isSharpDevice() && model.equalsIgnoreCase("LCD_xxSUFOC5A")) {
            return true;
        }
        return false;
    }

    public static boolean isSharp65SUMTCCA_B() {
        String model = Session.getInstance().getModel();
        // This follows the same pattern, with a literal equal to MODEL_65SUMTCCA_B.
        // isSharpSUFOC470A below does the same with MODEL_SUFOC470A.
        if (isSharpDevice() && model.equalsIgnoreCase("Lcd_65sumtcca_b")) {
            return true;
        }
        return false;
    }

    public static boolean isSharpSUFOC470A() {
        String model = Session.getInstance().getModel();
        if (isSharpDevice() && model.equalsIgnoreCase("LCD_xxSUFOC470A")) {
            return true;
        }
        return false;
    }

    /**
     * getVolumeType returns one of these three for its cloud and device rules, but passes a
     * non-zero prefer_volume_type through exactly as stored.
     */
    public static final int VOLUME_MUSIC = 1;
    public static final int VOLUME_SYSTEM = 2;
    public static final int VOLUME_ALL = 3;


    /**
     * 是否是免SDK版本
     */
    public static boolean isSdkFree() {
        // Product types 0 (PUBLIC), 8 (HOTEL_USER_CHARGE) and 11 (HOTEL_CUSTOMER_CHARGE) count as
        // SDK-free.
        int appType = AppIdHelper.getProductType();
        if (appType == 0 || appType == 8 || appType == 11) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The methods below compare AppIdHelper.getProductType with these values: isSdkFree (using the
     * raw numbers), getConferenceType, isReverseControlEnable, isPlayListEnable and
     * isPreemptRestrictedEnable.
     */
    public static final int PRODUCT_PUBLIC = 0;
    public static final int PRODUCT_BUSINESS = 1;
    public static final int PRODUCT_CONFERENCE_GENERAL = 2;
    public static final int PRODUCT_CONFERENCE_BAIDU = 3;
    public static final int PRODUCT_BASIC = 4;
    public static final int PRODUCT_ADVANCED = 5;
    public static final int PRODUCT_HOTEL = 6;
    public static final int PRODUCT_CONFERENCE = 7;
    public static final int PRODUCT_HOTEL_USER_CHARGE = 8;
    public static final int PRODUCT_HOTEL_LICENSE = 9;
    public static final int PRODUCT_HOTEL_SN = 10;
    public static final int PRODUCT_HOTEL_CUSTOMER_CHARGE = 11;

    /**
     * Both values are non-zero, so comparing getConferenceType with NORMAL separates conference
     * products from all others.
     */
    public static final int CONFERENCE_GENERAL = 1;
    public static final int CONFERENCE_BAIDU = 2;

    /**
     * Returns CONFERENCE_GENERAL or CONFERENCE_BAIDU for the two conference product types, and 0
     * (NORMAL) for all others.
     */
    public static int getConferenceType() {
        int appType = AppIdHelper.getProductType();
        if (appType == PRODUCT_CONFERENCE_GENERAL) {
            return CONFERENCE_GENERAL;
        } else if (appType == PRODUCT_CONFERENCE_BAIDU) {
            return CONFERENCE_BAIDU;
        }
        return 0;
    }

    /**
     * 判断是否支持远程控制设备
     *
     * @return
     */
    public static boolean isReverseControlEnable() {
        boolean reverseControlEnable = false;
        int appType = AppIdHelper.getProductType();
        // BASIC, HOTEL and CONFERENCE_BAIDU are the only types without reverse control.
        // CONFERENCE_GENERAL and every other type, including unknown numbers, get it.
        if (appType == PRODUCT_BASIC || appType == PRODUCT_HOTEL || appType == PRODUCT_CONFERENCE_BAIDU) {
            reverseControlEnable = false;
        } else {
            reverseControlEnable = true;
        }
        SinkLog.i(TAG, "isReverseControlEnable :" + reverseControlEnable);
        return reverseControlEnable;
    }

    public static boolean isPlayListEnable() {
        boolean playListEnable;
        int appType = AppIdHelper.getProductType();
        // Only PRODUCT_BASIC disables the play list. This result also sets the sixth character of
        // getFeatureNetCast.
        if (appType == PRODUCT_BASIC) {
            playListEnable = false;
        } else {
            playListEnable = true;
        }
        SinkLog.i(TAG, "isPlayListEnable :" + playListEnable);
        return playListEnable;
    }

    public static boolean isPreemptRestrictedEnable() {
        // This is the same BASIC test as isPlayListEnable: every other product type restricts
        // preemption.
        return AppIdHelper.getProductType() != PRODUCT_BASIC;
    }

    /**
     * Builds a ten-character capability mask. Characters 6, 8, 9 and 10 are variable. For example,
     * with the play list on, wr 1, cast space 1 and IM monitoring off, the result is "1110011110".
     * getWrState returns the raw preference value, so a stored value of more than one digit would
     * make the mask longer.
     */
    public static String getFeatureNetCast() {
        // getWrState is read twice, once directly and once through getCastSpaceState, so the
        // eighth and ninth characters come from one preference unless it changes between the two
        // reads. Both are 0 whenever isSupportWr is false.
        String maskBuilder = "11100" +
                (isPlayListEnable() ? "1" : "0") +
                "1" +
                "" + getWrState() +
                "" + getCastSpaceState() +
                (isSupportImMonitor() ? "1" : "0");
        return maskBuilder;
    }


    public static boolean isUseLowerPix(Context context) {
        String tclClientType = Session.getInstance().getClientType(context);
        // TextUtils.equals accepts a null client type, which just fails the match.
        if (TextUtils.equals(tclClientType, MODE_MS918_H8800S_UDM)) {
            SinkLog.i("Feature", "isUserLowerPix tcl " + tclClientType);
            return true;
        }
        if (isGIMICC()) {
            return true;
        }
        if (Feature.isXKSAST()) {
            return true;
        }
        // This is a case-sensitive model match against MANUFACTURER_CHUANGWEI_I71S.
        if (Session.getInstance().getModel().equals(MANUFACTURER_CHUANGWEI_I71S)) {
            SinkLog.i("Feature", "assembleInParameters i71S use 1280*720");
            return true;
        }
        return false;
    }

    /**
     * 最大 Fps
     *
     * @return
     */
    public static int getMaxFps() {
        // Returns 0 when no cap applies, which means no limit is set here.
        if (isGIMICC() || isLeBoDongle()) {
            return 60;
        }
        if (isCEOMaxHub()) {
            return 30;
        }
        // A model equal to MODEL_SKYWORTH_HI3751, ignoring case, is capped at 30 frames per
        // second, the same as isCEOMaxHub.
        if (Session.getInstance().getModel().equalsIgnoreCase(Feature.MODEL_SKYWORTH_HI3751)) {
            return 30;
        }
        return 0;
    }

    public static void setMstarRenderModel(int value) {
        // On any device that is not a GIMI CC, the call is ignored and nothing is written.
        if (isGIMICC()) {
            SinkLog.i(TAG, "setMstarRenderModel " + value);
            try {
                // Writes a device property. Throwable is caught as well, so that errors such as
                // linkage failures cannot escape.
                DeviceUtils.setProperty("mstar.render.planar", value);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            } catch (Throwable e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    /**
     * @param context
     * @return 是否在屏保状态
     */
    public static boolean isHisenseSceenSaveDreaming(Context context) {
        // isHisense also accepts the property-based brand case and the is_hisense_system
        // preference, so this screensaver read is not limited to one manufacturer string.
        if (isHisense()) {
            try {
                // A missing "dream_state" setting reads as -1 and counts as not dreaming.
                int value = Settings.System.getInt(context.getContentResolver(), "dream_state", -1);
                SinkLog.i(TAG, "isHisenseSceenSaveDreaming value: " + value);
                return value == 1;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return false;
    }

    /**
     * @return 电视是否支持软件横竖屏切换
     */
    public static boolean isHisenseRotate() {
        if (isHisense()) {
            String value = SystemPropertyCache.getProperty("ro.his.rotation_support");
            // Only the exact string "1" enables rotation. Values such as "true" do not.
            if (!TextUtils.isEmpty(value) && value.equals("1")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTweenAnimation() {
        // Only the manufacturer test is used here, not the wider isHisense, so the preference
        // override does not turn on tween animation.
        if (MANUFACTURER_HISENSE.equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            return true;
        }
        return false;
    }

    /**
     * @return 使用系统播放器做循环播放
     */
    public static boolean isSystemPlayerLooping(PlayerConfigBean.DataEntity cloudBean) {
        if (cloudBean != null) {
            if (cloudBean.spl == 1) {
                return true;
            }
            if (cloudBean.spl == 2) {
                return false;
            }
        }
        // Three models opt out of looping with the system player, each matched by model name alone
        // and ignoring case. Every other model loops with the system player.
        String model = Session.getInstance().getModel();
        if ("M330".equalsIgnoreCase(model)) {
            return false;
        }
        if ("ZIDOO_X6 Pro".equalsIgnoreCase(model)) {
            return false;
        }
        if ("BRAVIA 4K GB ATV3".equalsIgnoreCase(model)) {
            return false;
        }
        SinkLog.i(TAG, "isSystemPlayerLooping model:" + model);
        return true;
    }

    /**
     * 是否是乐视TV_X60
     *
     * @return
     */
    public static boolean isLETVX60Device() {
        String model = Session.getInstance().getModel();
        if (MODEL_LETVX60.equalsIgnoreCase(model)) {
            SinkLog.i("Feature", "LeTVX60 device");
            return true;
        }
        return false;
    }

    /**
     * tcl appID
     *
     * @return
     */
    public static boolean isTCLAppID() {
        // Compares the app ID string held by the session.
        String appID = Session.getInstance().mAppId;
        // Only this one app ID string matches, ignoring case. A null mAppId fails the match.
        if ("10614".equalsIgnoreCase(appID)) {
            SinkLog.i("Feature", "isTCLAppID,is tcl appID");
            return true;
        }
        return false;
    }

    /**
     * tcl品牌电视
     *
     * @return
     */
    public static boolean isTCLDevice(Context context) {
        // A TCL device is found by manufacturer or model containing "tcl" or "ffalcon", by one
        // fixed model, or by any non-empty client type. The manufacturer branch also reads
        // model.toLowerCase, so a null model there would throw.
        String model = Session.getInstance().getModel();
        if (!TextUtils.isEmpty(Session.getInstance().getManufacturer()) && (Session.getInstance().getManufacturer().toLowerCase().contains(MANUFACTURER_TCL) || model.toLowerCase().contains(MANUFACTURER_FFALCON))) {
            return true;
        }
        // This second test covers a model containing either fragment when the manufacturer is
        // empty or does not match.
        if (!TextUtils.isEmpty(model) && (model.toLowerCase().contains(MANUFACTURER_TCL) || model.toLowerCase().contains(MANUFACTURER_FFALCON))) {
            return true;
        }
        if ("UO-CN-T920-T1".equalsIgnoreCase(model)) {
            return true;
        }
        // Any non-empty client type from Session counts, whatever the manufacturer or model.
        String tclClientType = Session.getInstance().getClientType(context);
        if (!TextUtils.isEmpty(tclClientType)) {
            SinkLog.i("Feature", "isTCLDevice clientType:" + tclClientType);
            return true;
        }
        return false;
    }

    public static boolean isCHMTK5510Machine() {
        if (isChangHong()) {
            // Each Changhong board is recognised by a firmware tag prefix read from the cached
            // properties. A null tag matches nothing.
            String property = SystemPropertyCache.getCachedProperty("RO_BUILD_FIRMWARETAG");
            if (property != null) {
                if (property.toLowerCase().startsWith("zlm75his")) {
                    SinkLog.i("Feature", "changhong mtk5510");
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean is551Machine() {
        if (isChangHong()) {
            String property = SystemPropertyCache.getCachedProperty("RO_BUILD_FIRMWARETAG");
            if (property != null) {
                if (property.toLowerCase().startsWith("zlh74gi")) {
                    SinkLog.i("Feature", "changhong hisi551");
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isMstar648Machine() {
        // There is no manufacturer check here. isChangHongMstar648Machine adds the manufacturer
        // and API conditions before calling this.
        String property = SystemPropertyCache.getCachedProperty("RO_BUILD_FIRMWARETAG");
        if (property != null) {
            if (property.toLowerCase().startsWith("zls73gih")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The mstar 648 check applies only to Changhong devices below Lollipop (API 21).
     */
    public static boolean isChangHongMstar648Machine() {
        if (!TextUtils.isEmpty(Session.getInstance().getManufacturer())
                && Session.getInstance().getManufacturer().toLowerCase().
                startsWith(MANUFACTURER_CHANGHONG)
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return isMstar648Machine();
        }
        return false;
    }

    public static boolean isMTK9652emec() {//mtk9652
        // This reads ro.product.series without any manufacturer test. getMirrorLowlatencyType
        // calls it only inside its MANUFACTURER_HISENSE block.
        if ("MTK9652".equalsIgnoreCase(SystemPropertyCache.getProperty("ro.product.series"))) {
            return true;
        }
        return false;
    }

    public static boolean isTmallMagicBoxT17() {
        if (!TextUtils.isEmpty(Session.getInstance().getManufacturer())
                && MANUFACTURER_TMALL.equalsIgnoreCase(Session.getInstance().getManufacturer())
                && MODEL_TMALL_MAGICBOX_T17.equalsIgnoreCase(Session.getInstance().getModel())) {
            return true;
        }
        return false;
    }

    public static boolean isChangHong628() {
        if (!TextUtils.isEmpty(Session.getInstance().getManufacturer())
                && Session.getInstance().getManufacturer().toLowerCase().
                startsWith(MANUFACTURER_CHANGHONG)) {
            // This follows the same firmware-tag pattern as the other board helpers, here with
            // prefix zls59gi, after a lower-cased manufacturer prefix test.
            String property = SystemPropertyCache.getCachedProperty("RO_BUILD_FIRMWARETAG");
            if (property != null) {
                if (property.toLowerCase().startsWith("zls59gi")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断长虹97Gi
     *
     * @return
     */
    public static boolean isChangHongZlm97gi() {
        if (isChangHong()) {
            String property = SystemPropertyCache.getCachedProperty("RO_BUILD_FIRMWARETAG");
            if (property != null) {
                if (property.toLowerCase().startsWith("zlm97gi")) {
                    SinkLog.i("Feature", "changhong zlm97gi");
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 乐视TV
     *
     * @return
     */
    public static boolean isLETV() {
        if (MANUFACTURER_LETV.equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            SinkLog.i("Feature", "isLETV true");
            return true;
        }
        return false;
    }

    public static boolean isMusicPlayDelay(Context context) {
        if (isChangHong()) {
            try {
                // The active package is read inside the try, so any failure to read it is logged
                // and counts as no delay.
                String currentActivity = DeviceUtils.getActivePackageName(context);
                // Playback is delayed while the active package name contains any of these four
                // names. A null name counts as no delay.
                if (currentActivity != null &&
                        (currentActivity.contains("com.changhong.mmp.imageplayer")
                                || currentActivity.contains("com.changhong.tvos.dtv")
                                || currentActivity.contains("com.changhong.tvap.atv.activity")
                                || currentActivity.contains("com.changhong.mmp.fileexplorer"))) {
                    SinkLog.i("Feature", "isMusicPlayDelay delay:" + currentActivity);
                    return true;
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return false;
    }

    /**
     * 长虹TV
     *
     * @return
     */
    public static boolean isChangHong() {
        // After lower-casing, any manufacturer that starts with MANUFACTURER_CHANGHONG matches,
        // including longer names.
        if (!TextUtils.isEmpty(Session.getInstance().getManufacturer()) && Session.getInstance().getManufacturer().toLowerCase().
                startsWith(MANUFACTURER_CHANGHONG)) {
            return true;
        }
        return false;
    }

    /**
     * Unlike the other Changhong helpers, this one does not check the manufacturer, so any device
     * with this firmware tag prefix matches.
     */
    public static boolean isChangHong638() {
        String property = SystemPropertyCache.getCachedProperty("RO_BUILD_FIRMWARETAG");
        if (property != null) {
            if (property.toLowerCase().startsWith("zls58gi")) {
                SinkLog.i("Feature", "isChangHong638");
                return true;
            }
        }
        return false;
    }

    public static void changeCHPreemptModel(Context context) {
        // ConfigControl.chPreemptEnabled is set by updateCHFeature, so that method must have run
        // with feature_ch 1 for anything to change here.
        if (ConfigControl.chPreemptEnabled) {
            try {
                // Settings.System.getInt without a default throws if the key is missing. That case
                // is caught, and the preempt modes are left unchanged.
                int state = Settings.System.getInt(context.getContentResolver(), "persist.push_authorization");
                // Setting 1 writes mode 2 to both the cloud and local preempt preferences, and 0
                // writes mode 0. Other values change nothing.
                if (state == 1) {
                    SinkLog.i("Feature", "changeCHPreemptModel open");
                    Preference.getInstance().putInt("preemptMode_cloud", 2);
                    Preference.getInstance().putInt("preemptMode_local", 2);
                } else if (state == 0) {
                    SinkLog.i("Feature", "changeCHPreemptModel close");
                    Preference.getInstance().putInt("preemptMode_cloud", 0);
                    Preference.getInstance().putInt("preemptMode_local", 0);
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    /**
     * 判断是否显示hisense输入源 Lock 状态
     *
     * @return
     */
    public static int getHisenseLockSwitch() {
        SinkLog.i(TAG, "getHisenseLockSwitch");
        // The callback is registered on the Session, and its answer is returned unchanged.
        if (Session.getInstance().mLockSwitchCallback != null) {
            // Without a registered callback, this reports 0.
            return Session.getInstance().mLockSwitchCallback.onLockSwitch();
        } else {
            return 0;
        }
    }

    /**
     * Evaluated once when the class loads. After that it changes only through setHisenseSource, so
     * it does not follow later changes to the preferences.
     */
    public static boolean FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE = isHisense();

    public static boolean isHisense() {
        if (MANUFACTURER_HISENSE.equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            return true;
        }
        // Panasonic devices that report a VIDAA version are treated as Hisense, and so is the
        // local "is_hisense_system" override.
        if ("Panasonic".equals(DeviceProperties.getBrand())
                && !TextUtils.isEmpty(SystemPropertyCache.getProperty("ro.product.vidaa.version"))
                ) {
            return true;
        }
        // A stored is_hisense_system of 1 turns on the isHisense-based rules on any device,
        // including isTVBox, isFakeStandbyMode and isHisenseRotate.
        if (Preference.getInstance().getInt("is_hisense_system", 0) == 1) {
            return true;
        }
        return false;
    }

    public static void setHisenseSource(boolean status) {
        SinkLog.i(TAG, "setHisense status:" + status);
        // Assigning only on change gives the same end state as assigning every time. The log line
        // is written either way.
        if (FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE != status) {
            FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE = status;
        }
    }

    /**
     * 禁投原因
     *
     * @param forbiddenType
     */
    public static String getForbiddenDes(int forbiddenType) {
        // Unknown forbidden types give an empty description.
        switch (forbiddenType) {
            case FORBIDDEN_HISENSE_SCAN:
                return Resource.getString("hisense_forbidden_toast");
            case FORBIDDEN_HISENSE_PHONE:
                return Resource.getString("hisense_forbidden_toast_2");
            default:
                return "";
        }
    }

    /**
     * 允许投屏
     */
    public static final int FORBIDDEN_CAST_ALLOW = 0;
    /**
     * 扫码禁投屏
     */
    public static final int FORBIDDEN_HISENSE_SCAN = 1;
    /**
     * 手机禁投屏
     */
    public static final int FORBIDDEN_HISENSE_PHONE = 2;

    /**
     * FORBIDDEN_CAST_NOT_READY and FORBIDDEN_HISENSE_BOOT_NAVIGATION have no case in
     * getForbiddenDes, so both get an empty description, as FORBIDDEN_CAST_ALLOW does.
     */
    public static final int FORBIDDEN_CAST_NOT_READY = 3;

    public static final int FORBIDDEN_HISENSE_BOOT_NAVIGATION = 4;

    public static boolean isTVBox() {
        if (isHisense()) {
            int result = 0;
            // This reads through DeviceUtil.getProperty, not SystemPropertyCache, and only the
            // exact string "1" marks a TV box.
            String tvBoxStatus = DeviceUtil.getProperty("sys.tvbox.state");
            SinkLog.i(TAG, "isTVBox tvBoxStatus:" + tvBoxStatus);
            if ("1".equals(tvBoxStatus)) { //true is tvbox
                result = 1;
            }
            if (result == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测是否是假待机
     *
     * @return true 是假待机
     */
    public static boolean isFakeStandbyMode() {
        if (isHisense()) {
            String fakeStandbyMode = DeviceUtil.getProperty("sys.wifi.fake_standby.mode");
            SinkLog.i(TAG, "isFakeStandbyMode fakeStandbyMode:" + fakeStandbyMode);
            // Only "true", ignoring case, counts as fake standby. An unset property returns false.
            if ("true".equalsIgnoreCase(fakeStandbyMode))
                return true;
        }
        return false;
    }

    /**
     * @return ssdp广播发送间隔，单位秒
     */
    public static int sendAdvertisementsTimeout() {
        String codecName = Session.getInstance().getAVCName();
        String model = Session.getInstance().getModel();
        SinkLog.i(TAG, "isSendAdvertisement");
        // The decoder and manufacturer tests ignore case, but model Q2001 is compared with
        // case-sensitive equals.
        if (Constants.CODEC_ALLWINNER.equalsIgnoreCase(codecName)
                && MANUFACTURER_SKYWORTHRT.equalsIgnoreCase(Session.getInstance().getManufacturer())
                && MANUFACTURER_CHUANGWEI_Q2001.equals(model)
                ) {
            SinkLog.i(TAG, "isSendAdvertisement Q2001 send ssdp Advertisement every 15s");
            return 15;
        }
        // A "dlna_interval" of zero or less falls back to 3 seconds. The Q2001 rule above takes
        // priority, with 15 seconds.
        int time = Preference.getInstance().getInt("dlna_interval", 3);
        // For example, a dlna_interval of 0 or -5 gives 3 seconds, and 10 gives 10. An unset key
        // reads as 3.
        if (time <= 0) {
            return 3;
        }
        return time;
    }

    public static boolean isEvizen(Context context) {
        String packageName = context.getPackageName();
        String model = Session.getInstance().getModel();
        SinkLog.i(TAG, "isEvizen packageName:" + packageName + " model:" + model);
        // The model and this app's own package name must both match exactly.
        if ("PPR03A".equals(model) && ("com.evizen.projection".equals(packageName))) {
            return true;
        }
        return false;
    }

    // -1: not checked yet
    // 0: not hisense B2B
    // 1: is hisense B2B
    private static int isHisenseB2B = -1;

    /**
     * The result is cached after the first call in the static field: -1 means not yet read, 0
     * false and 1 true. Later property changes are not seen.
     */
    public static boolean isHisenseB2B(Context context) {
        if (isHisenseB2B == 1) {
            return true;
        } else if (isHisenseB2B == 0) {
            return false;
        }
        String hotelMenuMode = SystemPropertyCache.getProperty("persist.sys.hotel_menu_mode");
        String multiscreenSwitch = SystemPropertyCache.getProperty("persist.B2B.multiscreen.switch");
        // B2B requires hotel menu mode 1 and a multiscreen switch that is either "off" or unset.
        boolean isB2B = ("1".equals(hotelMenuMode) && "off".equalsIgnoreCase(multiscreenSwitch))
                || (("1".equals(hotelMenuMode) && TextUtils.isEmpty(multiscreenSwitch)));
        SinkLog.i(TAG, "persist.sys.hotel_menu_mode: " + hotelMenuMode);
        SinkLog.i(TAG, "persist.B2B.multiscreen.switch: " + multiscreenSwitch);
        SinkLog.i(TAG, "isB2B: " + isB2B);
        // For example, menu mode 1 with the switch set to "on" caches 0, so later calls return
        // false even if the switch is changed to "off" afterwards.
        isHisenseB2B = isB2B ? 1 : 0;
        return isB2B;
    }

    public static boolean isHisenseShangxian() {
        // Any non-empty ro.B2B.product.name counts, and the value itself is not examined.
        boolean ret = !TextUtils.isEmpty(SystemPropertyCache.getProperty("ro.B2B.product.name"));
        SinkLog.i(TAG, "isHisenseShangxian ret: " + ret);
        return ret;
    }

    /**
     * 是否需要调用 setFrameRate 接口
     *
     * @return
     */
    public static boolean isSetFrameRate(PlayerConfigBean.DataEntity cloudBean) {
        // GIMI CC devices always call setFrameRate, even if the cloud says otherwise.
        if (isGIMICC()) {
            return true;
        }
        // After the GIMI CC override, only mfr 1 enables the call. A value of 2, 0 or a null bean
        // all give false.
        if (cloudBean != null) {
            if (cloudBean.mfr == 1) {
                return true;
            }
            if (cloudBean.mfr == 2) {
                return false;
            }
        }
        return false;
    }

    public static boolean isGIMICC() {
        if (isGIMI()) {
            // xgimi.product.name must contain bennet after lower-casing. The property is read only
            // for models that isGIMI accepts.
            String productName = SystemPropertyCache.getProperty("xgimi.product.name");
            SinkLog.i(TAG, "isGIMICC " + productName);
            if (!TextUtils.isEmpty(productName)) {
                if (productName.toLowerCase().contains("bennet")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String getHardwareVersionId() {
        return SystemPropertyCache.getCachedProperty("ro.hardware.version_id");
    }

    /**
     * 检查机器是否为T972 amlogic平台
     *
     * @return
     */
    public static boolean isAmlogicT972() {
        // With no hardware version ID, the T972 is recognised by mode x32a0 instead.
        if (!MANUFACTURER_AMLOGIC.equalsIgnoreCase(DeviceProperties.getHardWare())) {
            return false;
        }
        String hid = getHardwareVersionId();
        if (TextUtils.isEmpty(hid)) {
            if ("x32a0".equalsIgnoreCase(DeviceProperties.getMode())) {
                return true;
            }
            return false;
        }
        return "t972".equalsIgnoreCase(hid);
    }

    /**
     * 检查机器是否为T963 amlogic平台
     *
     * @return
     */
    public static boolean isAmlogicT963() {
        // With no hardware version ID, the T963 is recognised by mode ak30a5 instead.
        if (!MANUFACTURER_AMLOGIC.equalsIgnoreCase(DeviceProperties.getHardWare())) {
            return false;
        }
        String hid = getHardwareVersionId();
        if (TextUtils.isEmpty(hid)) {
            if ("ak30a5".equalsIgnoreCase(DeviceProperties.getMode())) {
                return true;
            }
            return false;
        }
        return "t963".equalsIgnoreCase(hid);
    }

    public static boolean isAmlogicAstpo() {
        String codecName = Session.getInstance().getAVCName();
        String xiaomi = Session.getInstance().getManufacturer();
        String model = Session.getInstance().getModel();
        SinkLog.i(TAG, "isAmlogicAstpo codecName:" + codecName);
        SinkLog.i(TAG, "isAmlogicAstpo manufacturer:" + xiaomi);
        SinkLog.i(TAG, "isAmlogicAstpo model:" + model);
        // All of these must hold at once: API 28, a non-empty manufacturer, decoder and model,
        // MANUFACTURER_XIAOMI ignoring case, an amlogic-prefixed decoder, and MODEL_MiTV_ASTP0.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && !TextUtils.isEmpty(xiaomi)
                && !TextUtils.isEmpty(codecName) && !TextUtils.isEmpty(model)
                && xiaomi.equalsIgnoreCase(Feature.MANUFACTURER_XIAOMI)
                && codecName.toLowerCase().startsWith(Constants.CODEC_AMLOGIC)
                && model.equalsIgnoreCase(Feature.MODEL_MiTV_ASTP0)) {
            SinkLog.i(TAG, "isAmlogicAstpo true");
            return true;
        }
        SinkLog.i(TAG, "isAmlogicAstpo false");
        return false;
    }

    public static boolean isMiBOX3S() {
        if (!TextUtils.isEmpty(Session.getInstance().getManufacturer())
                && MANUFACTURER_XIAOMI.equalsIgnoreCase(Session.getInstance().getManufacturer())
                && MODEL_MiBOX3S.equalsIgnoreCase(Session.getInstance().getModel())
        ) {
            SinkLog.i(TAG, "isMiBOX3S");
            return true;
        }
        return false;
    }

    /**
     * 是否开启插帧
     *
     * @return
     */
    public static boolean isMemc(PlayerConfigBean.DataEntity cloudBean) {
        // A locally stored player config has priority. If its frame insert type is anything but
        // the default, it decides whether frame insertion is on.
        String json = Preference.getInstance().getString("player_config_obj_json_str", null);
        SinkLog.i(TAG, "isMemc,playerConfigStr:" + json);
        if (!TextUtils.isEmpty(json)) {
            // If formJson returns null, the local setting is ignored. A frame insert type that is
            // neither DEFAULT nor OPEN turns insertion off.
            PlayerconfigSetting playerconfigSetting = PlayerconfigSetting.formJson(json);
            if (playerconfigSetting != null) {
                if (playerconfigSetting.frameInsertType != PlayerconfigSetting.FRAME_INSERT_DEFAULT) {
                    return playerconfigSetting.frameInsertType == PlayerconfigSetting.FRAME_INSERT_OPEN;
                }
            }
        }

        if (cloudBean != null) {
            // Cloud memc 1 or 2 decides only when the local config is missing or left at its
            // default.
            if (cloudBean.memc == 1) {
                return true;
            }
            if (cloudBean.memc == 2) {
                return false;
            }
        }
        // With no local or cloud decision, frame insertion is on only for these known boards.
        return isAmlogicT972() || isAmlogicT963() || isAmlogicAstpo() || isMiBOX3S();
    }

    public static boolean isXKSAST() {
        String codecName = Session.getInstance().getAVCName();
        String xiaomi = Session.getInstance().getManufacturer();
        // Allwinner decoders on softwinner-made devices on API 19 only. The local variable holds
        // the manufacturer, whatever its name suggests.
        return !TextUtils.isEmpty(xiaomi)
                && xiaomi.toLowerCase().contains("softwinner")
                && Constants.CODEC_ALLWINNER.equalsIgnoreCase(codecName)
                && Build.VERSION.SDK_INT == 19;
    }

    /**
     * XGIMI/MOVIN 机型且最大音量为100
     *
     * @param context
     * @return
     */
    public static boolean isNewGIMI(Context context) {
        if (context == null) {
            SinkLog.w(TAG, "isNewGIMI,value is null");
            return false;
        }
        String model = Session.getInstance().getModel();
        // The model match is case-insensitive because the model is upper-cased first. A music
        // stream maximum of exactly 100 marks the newer hardware.
        if (!TextUtils.isEmpty(model) && (model.toUpperCase().contains(MODEL_XGIMI) || model.toUpperCase().contains(MODEL_XGIMI_MOVIN))) {
            AudioManager aManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (aManager != null && 100 == aManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                SinkLog.i(TAG, "isNewGIMI true,max volume is 100");
                return true;
            }
        }
        return false;
    }

    public static boolean isGIMI() {
        String model = Session.getInstance().getModel();
        if (!TextUtils.isEmpty(model) && (model.toUpperCase().contains(MODEL_XGIMI) || model.toUpperCase().contains(MODEL_XGIMI_MOVIN))) {
            SinkLog.i(TAG, "isGIMI true");
            return true;
        }
        return false;
    }

    public static boolean isXgimi368(Context context) {
        if (!isGIMI()) {
            return false;
        }
        // This reads ro.product.device through DeviceProperties with the context, unlike the
        // cached reads elsewhere. Only rat_charm matches, ignoring case.
        String currentDevice = DeviceProperties.getSystemProperties(context, "ro.product.device");
        if (!TextUtils.isEmpty(currentDevice) && currentDevice.equalsIgnoreCase("rat_charm")) {
            SinkLog.i(TAG, "is Xgimi 368 device");
            return true;
        }
        return false;
    }

    public static boolean isXgimiFHD(Context context) {
        if (!isGIMI()) {
            return false;
        }
        String currentDevice = DeviceProperties.getSystemProperties(context, "ro.xgimi.product.name");
        // This follows the same pattern as isXgimi368, using ro.xgimi.product.name and the fhd
        // product value.
        if (!TextUtils.isEmpty(currentDevice) && currentDevice.equalsIgnoreCase("aosp_spiderman_p_fhd")) {
            SinkLog.i(TAG, "is Xgimi FHD device");
            return true;
        }
        return false;
    }

    public static boolean isCEOMaxHub() {
        String model = Session.getInstance().getModel();
        // Both tests call equalsIgnoreCase on the constant, so a null manufacturer or model fails
        // the match rather than throwing.
        return MANUFACTURER_MTK.equalsIgnoreCase(Session.getInstance().getManufacturer()) && "mt5861".equalsIgnoreCase(model);
    }

    public static boolean isCEOHuaweiMaxHub() {
        // Also requires ConfigControl.isLeboApk to be set.
        return Session.getInstance().getAVCName() != null && Session.getInstance().getAVCName().toLowerCase().startsWith(Constants.CODEC_HISI)
                && MANUFACTURER_HUAWEI.equalsIgnoreCase(Session.getInstance().getManufacturer()) && "IdeaHub".equalsIgnoreCase(Session.getInstance().getModel()) &&
                ConfigControl.isLeboApk;
    }

    public static boolean isFullScreenEnable() {
        // There are three independent routes: isPuppyProduct, manufacturer mid with model F215U,
        // or MODEL_BMW_RSE22_EXT on its own. The first that holds returns true.
        if (isPuppyProduct()) {
            return true;
        } else if ("mid".equalsIgnoreCase(Session.getInstance().getManufacturer()) && "F215U".equalsIgnoreCase(Session.getInstance().getModel())) {
            return true;
        } else if (Feature.MODEL_BMW_RSE22_EXT.equalsIgnoreCase(Session.getInstance().getModel())) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isPuppyProduct() {
        String model = Session.getInstance().getModel();
        // This first contains check is case-sensitive, while the hachi checks below are not. It
        // also assumes a non-null product, manufacturer and model.
        if (DeviceProperties.getProduct().contains(PRODUCT_PUPPY)) {
            return true;
        } else if (DeviceProperties.getProduct().toLowerCase().contains(PRODUCT_HACHI) ||
                Session.getInstance().getManufacturer().toLowerCase().contains(PRODUCT_HACHI) ||
                model.toLowerCase().contains(PRODUCT_HACHI)) {
            SinkLog.i(TAG, "isPuppyProduct return true");
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns 1 only for a BP2353X with the XShuaiUFO product, and -1 (no override) otherwise.
     */
    public static int getDisplayMode() {
        if (Session.getInstance().getModel().equalsIgnoreCase(MODEL_BP2353X)
                && DeviceProperties.getProduct().equalsIgnoreCase(PRODUCT_XSHUAI_UFO)) {
            return 1;
        }
        return -1;
    }

    public static boolean isChengZi() {
        // This is a case-sensitive prefix test of the product against PRODUCT_CHENGZI.
        if (DeviceProperties.getProduct().startsWith(Feature.PRODUCT_CHENGZI)) {
            return true;
        }
        return false;
    }

    public static boolean isMirrorMonitorViewEnable() {
        // Puppy products never show the monitor view. Other devices follow show_mirror_monitor,
        // which defaults to off.
        if (isPuppyProduct()) {
            return false;
        } else {
            return Preference.getInstance().getBoolean("show_mirror_monitor", false);
        }
    }

    public static boolean isMirrorLagViewEnable() {
        // Defaults to enabled (1) when the key is unset.
        return Preference.getInstance().getInt("key_mirror_lag_state", 1) == 1;
    }

    public static int getMirrorSecureState() {
        // Returns 1 on every device. No preference or cloud value is read.
        return 1;
    }

    /**
     * 测试-支持MPEG4解码
     *
     * @param cloudBean
     * @return
     */
    public static boolean isSupportMpeg4Codec(PlayerConfigBean.DataEntity cloudBean) {
        // Only pmpeg4 1 enables it. A value of 2 and every other code end at false, so this gives
        // the same answer as isSupportMpeg4.
        if (cloudBean != null) {
            if (cloudBean.pmpeg4 == 1) {
                return true;
            } else if (cloudBean.pmpeg4 == 2) {
                return false;
            }
        }
        return false;
    }

    /**
     * 测试-支持AV1解码
     *
     * @param cloudBean
     * @return
     */
    public static boolean isSupportAv1Codec(PlayerConfigBean.DataEntity cloudBean) {
        // This follows the same pattern with pav1: 1 enables it and anything else disables it.
        if (cloudBean != null) {
            if (cloudBean.pav1 == 1) {
                return true;
            } else if (cloudBean.pav1 == 2) {
                return false;
            }
        }
        return false;
    }

    public static int getDropFrame(int def, PlayerConfigBean.DataEntity cloudBean) {
        // The numeric overrides below all treat a cloud value of zero or less as unset and return
        // the caller's default.
        if (cloudBean != null && cloudBean.pfd > 0) {
            return cloudBean.pfd;
        }
        return def;
    }

    /**
     * 支持MediaCodec同步模式
     *
     * @param cloudBean
     * @return
     */
    public static boolean isSupportMediacodecSync(PlayerConfigBean.DataEntity cloudBean) {
        // pms 1 enables synchronous mode. All other codes and a null bean give false.
        if (cloudBean != null) {
            if (cloudBean.pms == 1) {
                return true;
            } else if (cloudBean.pms == 2) {
                return false;
            }
        }
        return false;
    }

    public static long getCodecInputTimeout(long def, PlayerConfigBean.DataEntity cloudBean) {
        // For example, with def 5000, a pit of 0 or -1 returns 5000, and a pit of 200 returns 200.
        // No unit conversion is applied.
        if (cloudBean != null && cloudBean.pit > 0) {
            return cloudBean.pit;
        }
        return def;
    }

    public static long getCodecSyncInputTimeout(long def, PlayerConfigBean.DataEntity cloudBean) {
        if (cloudBean != null && cloudBean.psit > 0) {
            return cloudBean.psit;
        }
        return def;
    }

    public static long getCodecOutputTimeout(long def, PlayerConfigBean.DataEntity cloudBean) {
        if (cloudBean != null && cloudBean.pot > 0) {
            return cloudBean.pot;
        }
        return def;
    }

    public static long getCodecSyncOutputTimeout(long def, PlayerConfigBean.DataEntity cloudBean) {
        if (cloudBean != null && cloudBean.psot > 0) {
            return cloudBean.psot;
        }
        return def;
    }

    public static long getCodecWaitInputConnectTimeout(long def, PlayerConfigBean.DataEntity cloudBean) {
        if (cloudBean != null && cloudBean.pto > 0) {
            return cloudBean.pto;
        }
        return def;
    }

    public static long getCodecRwTimeout(long def, PlayerConfigBean.DataEntity cloudBean) {
        if (cloudBean != null && cloudBean.prwto > 0) {
            return cloudBean.prwto;
        }
        return def;
    }

    public static long getCodecSTimeout(long def, PlayerConfigBean.DataEntity cloudBean) {
        if (cloudBean != null && cloudBean.psto > 0) {
            return cloudBean.psto;
        }
        return def;
    }

    public static long getCodecConnectTimeout(long def, PlayerConfigBean.DataEntity cloudBean) {
        if (cloudBean != null && cloudBean.pcto > 0) {
            return cloudBean.pcto;
        }
        return def;
    }

    public static long getCodecListenTimeout(long def, PlayerConfigBean.DataEntity cloudBean) {
        if (cloudBean != null && cloudBean.plto > 0) {
            return cloudBean.plto;
        }
        return def;
    }

    /**
     * 是否开启TcpNodelay
     *
     * @param cloudBean
     * @return
     */
    public static boolean isSupportTcpNodelay(PlayerConfigBean.DataEntity cloudBean) {
        if (cloudBean != null) {
            // TCP_NODELAY is on unless the cloud value is exactly 2.
            switch (cloudBean.ptn) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    return false;
            }
        }
        return true;
    }

    /**
     * 是否开启multiple_requests
     *
     * @param multiple
     * @param cloudBean
     * @return
     */
    public static boolean isSupportHttpMultiple(int multiple, PlayerConfigBean.DataEntity cloudBean) {
        // A caller value of 1 forces multiple requests on. Otherwise only a cloud phm of 1 enables
        // them.
        if (multiple == 1) {
            SinkLog.i(TAG, "isSupportHttpMultiple multiple: " + multiple);
            return true;
        }
        if (cloudBean != null) {
            switch (cloudBean.phm) {
                case 0:
                    break;
                case 1:
                    return true;
                case 2:
                    return false;
            }
        }
        return false;
    }

    public static long getCodecSendBufferSize(long def, PlayerConfigBean.DataEntity cloudBean) {
        // psbs and prbs are returned as sizes when positive. Otherwise def is kept unchanged.
        if (cloudBean != null && cloudBean.psbs > 0) {
            return cloudBean.psbs;
        }
        return def;
    }

    public static long getCodecRecvBufferSize(long def, PlayerConfigBean.DataEntity cloudBean) {
        if (cloudBean != null && cloudBean.prbs > 0) {
            return cloudBean.prbs;
        }
        return def;
    }

    /**
     * ReconnectMode
     *
     * @param recconnectModule
     * @param cloudBean
     * @return
     */
    public static boolean isSupportReconnect(int recconnectModule, PlayerConfigBean.DataEntity cloudBean) {
        // A caller value of 0 forces reconnect off. Otherwise it is on unless the cloud value is
        // 2.
        if (recconnectModule == 0) {
            SinkLog.i(TAG, "isSupportReconnect reconnect: " + recconnectModule);
            return false;
        }
        if (cloudBean != null) {
            switch (cloudBean.prc) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    return false;
            }
        }
        return true;
    }

    /**
     * ReconnectStreamedMode
     *
     * @param recconnectStreamModule
     * @param cloudBean
     * @return
     */
    public static boolean isSupportReconnectStreamed(int recconnectStreamModule, PlayerConfigBean.DataEntity cloudBean) {
        // A caller value of 0 forces streamed reconnect off. Otherwise it is on unless the cloud
        // value is 2.
        if (recconnectStreamModule == 0) {
            SinkLog.i(TAG, "isSupportReconnectStreamed reconnectStreamed: " + recconnectStreamModule);
            return false;
        }
        if (cloudBean != null) {
            switch (cloudBean.prcs) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    return false;
            }
        }
        return true;
    }

    public static long getRestartTimeout(PlayerConfigBean.DataEntity cloudBean) {
        if (cloudBean != null && cloudBean.prst > 0) {
            return cloudBean.prst;
        }
        // The default restart timeout is 800000, used when the cloud value is unset or not
        // positive.
        return 800000L;
    }

    /**
     * 默认重启3次
     *
     * @return
     */
    public static int getRestartNumbers(PlayerConfigBean.DataEntity cloudBean) {
        // For example, prsn 5 allows five restarts, while prsn 0 or a null bean keeps three.
        if (cloudBean != null && cloudBean.prsn > 0) {
            return cloudBean.prsn;
        }
        return 3;
    }

    /**
     * 音视频同步类型
     *
     * @param def
     * @param cloudBean
     * @return
     */
    public static int getSyncAvType(int def, PlayerConfigBean.DataEntity cloudBean) {
        // Cloud psat 1 to 3 map to sync types 0 to 2. A cloud value of 0 or an unknown value keeps
        // the caller's default.
        if (cloudBean != null) {
            int type = def;
            // For example, psat 2 returns 1, and psat 9 returns def.
            switch (cloudBean.psat) {
                case 0:
                    break;
                case 1:
                    type = 0;
                    break;
                case 2:
                    type = 1;
                    break;
                case 3:
                    type = 2;
                    break;
            }
            return type;
        }
        return def;
    }

    /**
     * 是否支持硬解
     *
     * @param cloudBean
     * @return
     */
    public static boolean isSupportHardwareCodec(OutParameters parameters, PlayerConfigBean.DataEntity cloudBean) {
        // A missing URL means no hardware decode. The user's decoder choice (1 for hardware, 2 for
        // software) overrides the cloud setting.
        if (parameters == null || parameters.getPlayUrl() == null) {
            return false;
        }
        // A videoDecoder of 0, or any other value, lets the cloud and device rules decide.
        switch (parameters.videoDecoder) {
            case 1:
                SinkLog.i(TAG, "isSupportHardwareCodec user choose hard");
                return true;
            case 2:
                SinkLog.i(TAG, "isSupportHardwareCodec user choose soft");
                return false;
        }
        // Cloud ph 1 or 2 settles the answer, but only after the user's choice above.
        if (cloudBean != null) {
            if (cloudBean.ph == 1) {
                return true;
            }
            if (cloudBean.ph == 2) {
                return false;
            }
        }
        // isHisiDongle forces software decoding when nothing above has decided.
        if (isHisiDongle()) {
            return false;
        }
        // This applies to MANUFACTURER_DOMYBOX with model DB2116 on API 19 only.
        if (MANUFACTURER_DOMYBOX.equalsIgnoreCase(Session.getInstance().getManufacturer())
                && MODEL_DB2116.equalsIgnoreCase(Session.getInstance().getModel()) && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            SinkLog.i(TAG, "isSupportHardwareCodec,DB2116 box use ijk soft decode");
            return false;
        }

        String model = Session.getInstance().getModel();
        // This manufacturer and model fall back to software decoding only for play URLs that
        // contain that host fragment.
        if ("hisense".equalsIgnoreCase(Session.getInstance().getManufacturer())
                && "Vision_TV".equalsIgnoreCase(model) && parameters.getPlayUrl().contains("xfanread.com")) {
            SinkLog.i(TAG, "xfanread Vision_TV");
            return false;
        }
        SinkLog.i(TAG, "isSupportHardwareCodec=true model=" + model);
        return true;
    }

    /**
     * isSupportAccurateSeek
     *
     * @param cloudBean
     * @return
     */
    public static boolean isSupportAccurateSeek(OutParameters parameters, PlayerConfigBean.DataEntity cloudBean) {
        if (parameters == null || parameters.getPlayUrl() == null) {
            return false;
        }
        // The dongle check comes before the cloud value, so the cloud cannot turn accurate seek on
        // for LB_DongleAM.
        if (isLeBoDongleAM()) {
            return false;
        }
        if (cloudBean != null) {
            if (cloudBean.peas == 1) {
                return true;
            }
            if (cloudBean.peas == 2) {
                return false;
            }
        }
        // With no dongle and no cloud opinion, accurate seek is on whenever a play URL exists.
        return true;
    }

    /**
     * h265是否支持硬解
     *
     * @param cloudBean
     * @return
     */
    public static boolean isSupportHevcHardwareCodec(Context context, OutParameters parameters, PlayerConfigBean.DataEntity cloudBean) {
        if (parameters == null || parameters.getPlayUrl() == null) {
            return false;
        }
        switch (parameters.videoDecoder) {
            case 1:
                SinkLog.i(TAG, "isSupportHevcHardwareCodec user choose hard");
                return true;
            case 2:
                SinkLog.i(TAG, "isSupportHevcHardwareCodec user choose soft");
                return false;
        }

        // These local names only label the three values of ijkplayer_h265_mediacodec. The auto
        // branch just logs and carries on.
        final int h265_auto = 0;
        final int h265_enable = 1;
        final int h265_disable = 2;

        // The local h265 preference uses 1 to force hardware decode on and 2 to force it off. 0
        // (auto), or any other value, continues to the cloud and device probes.
        int h265_status = Preference.getInstance().getInt("ijkplayer_h265_mediacodec", 0);
        if (h265_enable == h265_status) {
            SinkLog.i(TAG, "force enable h265 mediacodec");
            return true;
        }
        if (h265_disable == h265_status) {
            SinkLog.i(TAG, "force disable h265 mediacodec");
            return false;
        }
        if (h265_auto == h265_status) {
            SinkLog.i(TAG, "auto probe h265 mediacodec");
        }
        // 解码器从服务端读
        if (cloudBean != null) {
            if (cloudBean.ph2 == 1) {
                return true;
            }
            if (cloudBean.ph2 == 2) {
                return false;
            }
        }

        String model = Session.getInstance().getModel();
        // This is a case-sensitive prefix test on the model, so every model starting with that
        // string gets HEVC hardware decoding.
        if (!TextUtils.isEmpty(model) && model.startsWith("Konka Android TV")) {
            return true;
        }

        // This is a null-safe, lower-cased prefix test with MANUFACTURER_PPTV.
        if (Session.getInstance().getManufacturer() != null
                && Session.getInstance().getManufacturer().toLowerCase().startsWith(MANUFACTURER_PPTV)) {
            return true;
        }

        // These are two exact, case-sensitive model names.
        if ("MiTV4A".equals(model) || "MiTV-ANSP0".equals(model)) {
            return true;
        }

        String clientType = Session.getInstance().getClientType(context);
        // The client type is compared ignoring case, so it must otherwise equal MODE_MS848C_P8
        // exactly.
        if (clientType != null && clientType.equalsIgnoreCase(MODE_MS848C_P8)) {
            return true;
        }

        // isHisiDongle returns software decoding before the decoder probe below gets a chance to
        // say yes.
        if (isHisiDongle()) {
            return false;
        }

        // The decoder probe runs only after all the fixed device rules have been checked.
        if (Session.getInstance().getDecoder().isSupportHevc()) {
            SinkLog.i(TAG, "isSupportHevcHardwareCodec");
            return true;
        }

        boolean defaultRet = false;
        // Fallback: API 21 and below, or the two listed models, assume HEVC hardware support.
        if (Build.VERSION.SDK_INT <= 21) {
            defaultRet = true;
        } else if (model.equals(MODE_LETV_X4_40)) {
            defaultRet = true;
        } else if (model.equals(MODE_XGIMI_TV)) {
            defaultRet = true;
        }
        SinkLog.i(TAG, "isSupportHevcHardwareCodec=" + defaultRet + " model=" + model);
        return defaultRet;
    }

    /**
     * vp8是否支持硬解
     *
     * @param cloudBean
     * @return
     */
    public static boolean isSupportVp8HardwareCodec(Context context, OutParameters parameters, PlayerConfigBean.DataEntity cloudBean) {
        if (parameters == null || parameters.getPlayUrl() == null) {
            return false;
        }
        // Cloud pvp8 1 or 2 decides. Otherwise only one model and manufacturer pair gets VP8
        // hardware decoding.
        if (cloudBean != null) {
            if (cloudBean.pvp8 == 1) {
                return true;
            }
            if (cloudBean.pvp8 == 2) {
                return false;
            }
        }
        String model = Session.getInstance().getModel();
        String manufacturer = Session.getInstance().getManufacturer();
        // Model UTUNRK and manufacturer cvt are both compared ignoring case.
        if ("UTUNRK".equalsIgnoreCase(model)
                && "cvt".equalsIgnoreCase(manufacturer)) {
            SinkLog.i(TAG, "isSupportVp8HardwareCodec");
            return true;
        }
        return false;
    }

    /**
     * vp9是否支持硬解
     *
     * @param cloudBean
     * @return
     */
    public static boolean isSupportVp9HardwareCodec(Context context, OutParameters parameters, PlayerConfigBean.DataEntity cloudBean) {
        if (parameters == null || parameters.getPlayUrl() == null) {
            return false;
        }
        if (cloudBean != null) {
            // This mirrors isSupportVp8HardwareCodec, using the pvp9 field and the same device
            // pair.
            if (cloudBean.pvp9 == 1) {
                return true;
            }
            if (cloudBean.pvp9 == 2) {
                return false;
            }
        }
        String model = Session.getInstance().getModel();
        String manufacturer = Session.getInstance().getManufacturer();
        if ("UTUNRK".equalsIgnoreCase(model)
                && "cvt".equalsIgnoreCase(manufacturer)) {
            SinkLog.i(TAG, "isSupportVp9HardwareCodec");
            return true;
        }
        return false;
    }

    /**
     * isSupportMediaCodecList
     *
     * @return
     */
    public static boolean isSupportMediaCodecList() {
        // On API 22, these models skip the MediaCodecList query.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (MODEL_MiBOX3_PRO.equalsIgnoreCase(Session.getInstance().getModel())) {
                SinkLog.i(TAG, "isSupportMediaCodecList: MiBOX3_PRO ignore");
                return false;
            }
            if (MODEL_DM4036.equalsIgnoreCase(Session.getInstance().getModel())) {
                SinkLog.i(TAG, "isSupportMediaCodecList: DM4036 ignore");
                return false;
            }
            if (MODEL_LETV_MAX4_70.equalsIgnoreCase(Session.getInstance().getModel())) {
                SinkLog.i(TAG, "isSupportMediaCodecList: Letv Max4-70 ignore");
                return false;
            }
            if (MODEL_SKYWORTH_9R49_E368W.equalsIgnoreCase(Session.getInstance().getModel())) {
                SinkLog.i(TAG, "isSupportMediaCodecList: Skyworth 9R49 E368W ignore");
                return false;
            }

            if (MODEL_HiTV_M1.equalsIgnoreCase(Session.getInstance().getModel())) {
                SinkLog.i(TAG, "isSupportMediaCodecList: HiTV-M1 ignore");
                return false;
            }
            if (MODEL_RK312X.equalsIgnoreCase(Session.getInstance().getModel())) {
                SinkLog.i(TAG, "isSupportMediaCodecList: rk312x ignore");
                return false;
            }
        }

        // On API 21, WTV55K1J alone is excluded.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP && MODEL_WTV55K1J.equalsIgnoreCase(Session.getInstance().getModel())) {
            SinkLog.i(TAG, "isSupportMediaCodecList: WTV55K1J ignore");
            return false;
        }

        // On API 19, any model that contains PPBOX after upper-casing is excluded.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT
                && !TextUtils.isEmpty(Session.getInstance().getModel())
                && Session.getInstance().getModel().toUpperCase().contains(MODEL_PPTV_BOX)) {
            SinkLog.i(TAG, "isSupportMediaCodecList: PPBOX ignore");
            return false;
        }

        return true;
    }


    /**
     * Clears the cached codec lists held in static fields of MediaCodecList, so that the next
     * query lists the codecs again. Failures are logged and ignored. The filter keeps any field
     * that is static or private.
     */
    public static void clearMediaCodecListInnter() {
        try {
            Class clz = Class.forName("android.media.MediaCodecList");
            if (clz != null) {
                Field[] fields = clz.getDeclaredFields();
                if (fields == null || fields.length == 0) {
                    return;
                }
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    boolean isstatic = Modifier.isStatic(field.getModifiers());
                    boolean isFinial = Modifier.isPrivate(field.getModifiers());
                    if (isstatic || isFinial) {
                        String name = field.getName();
                        // Only the fields named sAllCodecInfos and sRegularCodecInfos are cleared.
                        // Each is set to null with a null receiver, as static fields require.
                        if (name.equals("sAllCodecInfos") || name.equals("sRegularCodecInfos")) {
                            field.setAccessible(true);
                            field.set(null, null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.W(TAG, "clearMediaCodecListInnter " + e);
        }
    }

    public static boolean isHideHisenseAnimation() {
        // This is a case-sensitive S7E suffix test on the model, combined with isHisense's wider
        // test.
        return isHisense() && Session.getInstance().getModel().endsWith("S7E");
    }

    /**
     * 全志TX6、molly机型可锁定GPU频率
     *
     * @return
     */
    public static boolean isAllwinnerGpuAvailable() {

        // The manufacturer must equal MANUFACTURER_AW, ignoring case, before the model is read.
        if (!Feature.MANUFACTURER_AW.equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            return false;
        }
        String model = Session.getInstance().getModel();

        // TX6 and molly both match ignoring case.
        if (model.equalsIgnoreCase(MODEL_TX6) || model.equalsIgnoreCase(MODEL_MOLLY)) {
            return true;
        }
        return false;
    }

    /**
     * 锁频
     *
     * @param governorType
     */
    public static void setGovernor(int governorType) {
        // Runs only for conference products on an Allwinner TX6 or molly. Type 100 selects
        // performance and 102 selects simple_ondemand, and any other type does nothing.
        if (getConferenceType() != Feature.NORMAL && isAllwinnerGpuAvailable()) {
            String governor;
            if (100 == governorType) {
                governor = "performance";
            } else if (102 == governorType) {
                governor = "simple_ondemand";
            } else {
                return;
            }
            SinkLog.i(TAG, "setGovernor type :" + governorType);
            // Executes a shell write to the GPU devfreq governor. The governor value comes only
            // from the two fixed strings above.
            String cmd = "echo " + governor + " > /sys/class/devfreq/gpu/governor ";
            SinkLog.i(TAG, "setGovernor: " + cmd);
            ShellCmd.shellExecute(cmd);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 兼容Sharp屏
    ///////////////////////////////////////////////////////////////////////////
    public static boolean isSharpDevice() {
        if (MANUFACTURER_SHARP.equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            return true;
        }
        return false;
    }

    public static boolean isSharpLCDDevice() {
        if (!isSharpDevice()) {
            return false;
        }
        String model = Session.getInstance().getModel();
        // Two fixed model names match, ignoring case, on a manufacturer that isSharpDevice
        // accepts.
        if (!TextUtils.isEmpty(model) && (model.equalsIgnoreCase("LCD-xxBEL7A-C") || model.equalsIgnoreCase("LCD_50UFOCZQ48A"))) {
            SinkLog.i(TAG, "isSharpLCDDevice");
            return true;
        }
        return false;
    }

    public static boolean isHisiDongle() {
        // A HiSilicon dongle must match both this model and app ID 16963.
        if (!"Hi3798MV310".equals(Session.getInstance().getModel())) {
            return false;
        }
        if ("16963".equalsIgnoreCase(Session.getInstance().mAppId)) {
            SinkLog.i(TAG, "isHisiDongle");
            return true;
        }
        return false;
    }

    public static boolean isLeBoDongle() {
        // Returns true when either isHisiDongle or isLeBoDongleAM holds.
        if (!isHisiDongle() && !isLeBoDongleAM()) {
            return false;
        }
        SinkLog.i(TAG, "isLeBoDongle");
        return true;
    }

    public static boolean isLeBoDongleAM() {
        if (MODEL_LB_DongleAM.equalsIgnoreCase(Session.getInstance().getModel())) {
            SinkLog.i(TAG, "isLeBoDongleAM");
            return true;
        }
        return false;
    }


    public static boolean isPopMirrorEnable() {
        // prefer_pop_mode defaults to NORMAL (0). Only a stored 1 turns pop mirroring on.
        return Preference.getInstance().getInt("prefer_pop_mode", NORMAL) == 1;
    }

    public static boolean isZaogeDevice() {
        // Reads the factory name property and compares it ignoring case.
        if ("Sunniwell".equalsIgnoreCase(SystemPropertyCache.getCachedProperty("ro.factory.name"))) {
            return true;
        }
        return false;
    }

    public static boolean isLIVIQ() {
        // The manufacturer and model must both match, ignoring case.
        return "LinQi".equalsIgnoreCase(Session.getInstance().getManufacturer())
                && "LIVIQ HMD870".equalsIgnoreCase(Session.getInstance().getModel());
    }

    public static boolean isDomyBox() {
        // Matches manufacturer MANUFACTURER_DOMY ignoring case, or any non-empty model that starts
        // with the DB or DM prefix.
        if (MANUFACTURER_DOMY.equalsIgnoreCase(Session.getInstance().getManufacturer())
                || (!TextUtils.isEmpty(Session.getInstance().getModel())
                && (Session.getInstance().getModel().startsWith(MODEL_DB) || Session.getInstance().getModel().startsWith(MODEL_DM)))) {
            return true;
        }
        return false;
    }

    public static boolean isDongRuan() {
        // Uses case-sensitive equals on both values. isHuaRenYunTong runs the same two tests in
        // the other order, so it gives the same answer.
        return "MSM8996 for arm64".equals(Session.getInstance().getModel())
                && "QUALCOMM".equals(Session.getInstance().getManufacturer());
    }

    public static boolean isTCLMS848CDevice(Context context) {
        // A null context returns false, and the hardware value is compared ignoring case.
        if (context != null && isTCLDevice(context)) {
            String value = DeviceProperties.getHardWare();
            if ("m7221".equalsIgnoreCase(value)) {
                SinkLog.i(TAG, "isTCLMS848CDevice");
                return true;
            }
        }
        return false;
    }

    public static boolean isTCLMT9652Device(Context context) {
        if (context != null && isTCLDevice(context)) {
            String value = DeviceProperties.getHardWare();
            // Same shape as isTCLMS848CDevice, with hardware m7642 instead.
            if ("m7642".equalsIgnoreCase(value)) {
                SinkLog.i(TAG, "isTCLMT9652Device");
                return true;
            }
        }
        return false;
    }

    public static boolean isTCLX32A0Device(Context context) {
        if (context != null && isTCLDevice(context)) {
            String model = Session.getInstance().getModel();
            if (!TextUtils.isEmpty(model) && model.equalsIgnoreCase("x32a0")) {
                SinkLog.i(TAG, "isTCLX32A0Device");
                return true;
            }
        }
        return false;
    }

    public static boolean isSupportMirror() {
        // Below API 16 mirroring is not supported. Otherwise DeviceUtils.isMediaCodecExist
        // decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return false;
        }
        if (!DeviceUtils.isMediaCodecExist()) {
            return false;
        }
        return true;
    }

    public static boolean isHuaRenYunTong() {
        return "QUALCOMM".equals(Session.getInstance().getManufacturer())
                && "MSM8996 for arm64".equals(Session.getInstance().getModel());
    }

    public static boolean isSupportMenuAnimation() {
        // Menu animation is off for isHisense devices, for isLIVIQ, and for this manufacturer and
        // product pair, which is compared case-sensitively.
        if (isHisense() || isLIVIQ() ||
                ("ChangHong".equals(Session.getInstance().getManufacturer())
                        && "hisi551_SEC".equals(DeviceProperties.getProduct()))
        ) {
            return false;
        } else {
            return true;
        }
    }

    public static int getMirrorAudioVideoSync() {
        // The key is read under the name shown. Values other than 0 and 1 give 0 without a log
        // line.
        int syncFlag = Preference.getInstance().getInt("mirror_sync_flog", 0);
        if (syncFlag == 0) {
            SinkLog.i(TAG, "getMirrorAudioVideoSync DISABLE");
            return 0;
        }
        if (syncFlag == 1) {
            SinkLog.i(TAG, "getMirrorAudioVideoSync ENABLE");
            return 1;
        }
        return 0;
    }

    public static int getPhilipsSourceType(Context context) {
        int sourceType;
        try {
            // The input manager class is looked up by name and its singleton fetched with the
            // context. Any failure, including a missing class or a null result, returns -1.
            Class inputMgrClass = Class.forName("com.tpv.tv.tvmanager.tpvtvinputmgr.TpvTvInputMgr");
            Object inputMgr = inputMgrClass.getMethod("getInstance", Context.class).invoke(inputMgrClass, context);
            sourceType = (Integer) inputMgrClass.getMethod("getCurInputSource").invoke(inputMgr);
        } catch (Exception e) {
            SinkLog.w(TAG, "getCurInputSource " + e);
            sourceType = -1;
        }
        return sourceType;
    }

    public static boolean isSetAudioFocusTransient() {
        // The product is lower-cased before the contains test, so the match ignores case.
        if (DeviceProperties.getProduct() != null
                && DeviceProperties.getProduct().toLowerCase().contains(PRODUCT_PETREL_FVD_P1)) {
            SinkLog.i(TAG, "isSetAudioFocusGainTransient return true");
            return true;
        }
        return false;
    }

    public static boolean showAgreement() {
        boolean isShowLaw = Preference.getInstance().getBoolean("open_service_agree", false);
        boolean lastShowLaw = Preference.getInstance().getBoolean("agreed_service", false);
        // The agreement is shown only while open_service_agree is true and agreed_service is still
        // false. Both default to false.
        return isShowLaw && !lastShowLaw;
    }

    public static boolean isSupportProxy(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // For example, an HTTP URL to an mp4 file is proxied, while rtsp or rtmp URLs and any URL
        // containing .m3u8 are not.
        return !url.startsWith("rtsp://") && !url.startsWith("rtmp://") && !url.contains(".m3u8");
    }

    public static boolean checkPublishBlePermission(Context context) {
        // Publishing needs both BLUETOOTH and BLUETOOTH_ADMIN. Scanning also needs coarse
        // location.
        boolean isNoPermission = context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED;
        return !isNoPermission;
    }

    public static boolean checkBrowserBlePermission(Context context) {
        // Scanning needs all three permissions, so missing any one of them returns false.
        boolean isNoPermission = context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED

                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;

        return !isNoPermission;
    }

    /**
     * 判断是否支持Ble发布广播
     *
     * @return
     */
    public static BleAdvertisePublishState isPublishBlueToothEnable(Context context) {
        // 检查设备是否支持BLE发布广播
        BleAdvertisePublishState publishEnabled = isDevicePublishBlueToothEnable(context);
        // 检查apk自身的开关
        boolean supportBLE = Preference.getInstance().getBoolean("publish_bluetooth", false);
        // The device state is computed before this check, but the local switch being off overrides
        // it.
        if (!supportBLE) {
            return BleAdvertisePublishState.BLE_ADVERTISE_NOT_SET_ENABLE;
        }
        return publishEnabled;
    }

    /**
     * 判断是否支持Ble扫描
     *
     * @return
     */
    public static int isBrowserBlueToothEnable(Context context) {
        // Returns 1 only when the API is 21 or above, all scan permissions are held and
        // browse_bluetooth is true. Otherwise it returns 0.
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP && checkBrowserBlePermission(context) && Preference.getInstance().getBoolean("browse_bluetooth", false)) {
            return 1;
        }
        return 0;
    }

    /**
     * 设备是否支持Ble发布广播
     *
     * @return
     */
    public static BleAdvertisePublishState isDevicePublishBlueToothEnable(Context context) {
        // The outer condition already requires the permission, so the PERMISSION_DENIED branch is
        // never reached. Without permission, the method reports the old-SDK state instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && checkPublishBlePermission(context)) {
            if (!checkPublishBlePermission(context)) {
                return BleAdvertisePublishState.BLE_ADVERTISE_PERMISSION_DENIED;
            }
            try {
                // The BluetoothManager comes from the passed context. A null manager or adapter is
                // reported as no Bluetooth device support.
                BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager == null) {
                    return BleAdvertisePublishState.BLE_ADVERTISE_NO_SUPPORT_BT_DEVICE;
                }
                BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                if (mBluetoothAdapter == null) {
                    return BleAdvertisePublishState.BLE_ADVERTISE_NO_SUPPORT_BT_DEVICE;
                }
                // A switched-off adapter is reported before the advertising capability is checked.
                if (!mBluetoothAdapter.isEnabled()) {
                    return BleAdvertisePublishState.BLE_ADVERTISE_BT_TURNED_OFF;
                }
                // Multiple advertisement support is used as the test for whether the device can
                // advertise over BLE.
                if (mBluetoothAdapter.isMultipleAdvertisementSupported()) {
                    return BleAdvertisePublishState.BLE_ADVERTISE_SUPPORTED;
                } else {
                    return BleAdvertisePublishState.BLE_ADVERTISE_NO_SUPPORT_BLE_DEVICE;
                }
            } catch (Exception e) {
                return BleAdvertisePublishState.BLE_ADVERTISE_UNKNOWN_ERROR;
            }
        } else {
            return BleAdvertisePublishState.BLE_ADVERTISE_NO_SUPPORT_ANDROID_SDK_LOWER;
        }
    }

    public static boolean isSetCoordinate() {
        // Returns true for every model except MODEL_IDEATV_K82, compared ignoring case.
        if (!Feature.MODEL_IDEATV_K82.equalsIgnoreCase(Session.getInstance().getModel())) {
            return true;
        }
        return false;
    }

    public static boolean isClickInTouchScreen() {
        if (Feature.MANUFACTURER_BMW.equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            return true;
        }
        return false;
    }

    /**
     * 查询最大可支持的avc实例，android6.0以上查询，其他返回0
     *
     * @return
     */
    public static int getAvcMaxSupportInstances() {
        // Below Android 6.0 (API 23) this returns 0, and the decoder is not queried.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }
        // getMaxSupportInstances is called twice, once for the log line and once for the result.
        Decoder decoder = Session.getInstance().getDecoder();
        SinkLog.i(TAG, "getAvcMaxSupportInstances " + decoder.getMaxSupportInstances(MediaFormat.MIMETYPE_VIDEO_AVC));
        return decoder.getMaxSupportInstances(MediaFormat.MIMETYPE_VIDEO_AVC);
    }

    public static boolean isReportInstallAppList() {
        // Every channel except isAppC reports the installed app list.
        if (ChannelCheck.isAppC()) {
            return false;
        }
        return true;
    }

    public static boolean isSupportWr() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            SinkLog.i(TAG, "isSupportWr not support  wr < api 19");
            return false;
        }
        // A build state of 0 means the wr feature was removed at build time. The mirror2wr
        // preference defaults to supported.
        if (AppIdHelper.getWrBuildState() == 0) {
            SinkLog.i(TAG, "isSupportWr wr is delete when build");
            return false;
        }
        if (Preference.getInstance().getInt("key_sink_support_mirror2wr", 1) == 0) {
            return false;
        }
        return true;
    }

    public static int getWrState() {
        if (!isSupportWr()) {
            return 0;
        }
        // Defaults to 1 when the key is unset. The raw value is returned without a range check.
        int wrSwitch = Preference.getInstance().getInt("wr_switch", 1);
        SinkLog.i(TAG, "getWrState wrSwitch:" + wrSwitch);
        return wrSwitch;
    }

    public static int getCastSpaceState() {
        // This shares getWrState's value and rules.
        return getWrState();
    }

    public static boolean isTeleControlEable() {
        // Conference products never allow tele-control.
        if (getConferenceType() != Feature.NORMAL) {
            // Non-conference products allow it when ConfigControl.isLeboApk or isLbtp is set, or
            // when isLeBoDongle holds.
            return false;
        } else if (ConfigControl.isLeboApk || ConfigControl.isLbtp || Feature.isLeBoDongle()) {
            return true;
        }
        return false;
    }

    /**
     * 是否是字节跳动的Source
     *
     * @return
     */
    public static boolean isByteDanceSource(String appId) {
        SinkLog.i(TAG, "isByteDanceSource :" + appId);
        // Checks the given app ID against a fixed list of strings. A null appId returns false,
        // because equals is called on the literals.
        return ("20590".equals(appId) ||
                "20589".equals(appId) ||
                "20588".equals(appId) ||
                "20587".equals(appId) ||
                "11372".equals(appId) ||
                "11373".equals(appId) ||
                "10121".equals(appId) ||
                "20586".equals(appId) ||
                "19258".equals(appId) ||
                "19019".equals(appId) ||
                "19018".equals(appId) ||
                "19016".equals(appId) ||
                "15826".equals(appId) ||
                "15825".equals(appId) ||
                "15824".equals(appId) ||
                "15823".equals(appId) ||
                "15822".equals(appId) ||
                "14979".equals(appId) ||
                "10463".equals(appId) ||
                "11370".equals(appId) ||
                "10112".equals(appId) ||
                "10462".equals(appId) ||
                "13974".equals(appId) ||
                "13904".equals(appId) ||
                "13903".equals(appId) ||
                "13673".equals(appId) ||
                "10707".equals(appId) ||
                "13578".equals(appId) ||
                "13577".equals(appId) ||
                "13571".equals(appId) ||
                "11371".equals(appId) ||
                "13642".equals(appId) ||
                "13643".equals(appId) ||
                "13645".equals(appId) ||
                "16496".equals(appId) ||
                "16986".equals(appId) ||
                "17098".equals(appId) ||
                "17099".equals(appId));
    }

    /**
     * 是否是字节跳动的sink
     *
     * @return
     */
    public static boolean isByteDanceSink() {
        String appId = Session.getInstance().mAppId;
        // Compares Session.mAppId with four fixed IDs. A null ID returns false.
        return ("13277".equals(appId) ||
                "19887".equals(appId) ||
                "19893".equals(appId) || "19894".equals(appId));
    }

    public static boolean disableSoftDecode() {
        String model = Session.getInstance().getModel();
        // Only the MTK VIDAA_TV on API 19 disables soft decoding.
        return (Build.VERSION.SDK_INT == 19 && (Feature.MANUFACTURER_MTK.equalsIgnoreCase(Session.getInstance().getManufacturer()))
                && ("VIDAA_TV".equalsIgnoreCase(model)));
    }

    public static boolean isSupportFavoriteDevice() {
        // Enabled only when AppIdHelper reports a state of 1. isSupportHistoryDevice below follows
        // the same rule.
        return (AppIdHelper.getFavoriteDeviceState() == 1);
    }

    public static boolean isSupportHistoryDevice() {
        return (AppIdHelper.getHistoryDeviceState() == 1);
    }

    public static boolean isSupportTrackInfo() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return false;
        }
        String codecName = Session.getInstance().getAVCName();
        if (!TextUtils.isEmpty(codecName)) {
            // Unlike other checks, this prefix test is case-sensitive on the raw codec name.
            if (codecName.startsWith(Constants.CODEC_HISI) || codecName.startsWith(Constants.CODEC_RK)) {
                SinkLog.i(TAG, "isSupportTrackInfo false codecName:" + codecName);
                return false;
            }
        }
        return true;
    }

    public static boolean isSupportImMonitor() {
        // Follows LogModule.getLonStatus directly. This result also sets the last character of
        // getFeatureNetCast.
        if (!LogModule.getLonStatus()) {
            return false;
        }
        return true;
    }

    public static boolean isSupportMpeg4(PlayerConfigBean.DataEntity cloudBean) {
        // Requires a cloud bean with pmpeg4 1. A null bean returns false.
        return cloudBean != null && cloudBean.pmpeg4 == 1;
    }

    public static boolean isSonyManufacturer() {
        String manufacturer = Session.getInstance().getManufacturer();
        // Both sides are lower-cased before a contains test, so a manufacturer name that merely
        // includes the value also counts.
        if (!TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase().contains(Feature.MANUFACTURER_SONY.toLowerCase())) {
            SinkLog.i(TAG, "isSonyManufacturer manufacturer:" + manufacturer);
            return true;
        }
        return false;
    }

    public static boolean isJmGODetectScreenOnOff() {
        String model = Session.getInstance().getModel();
        // JmGO models match only on Android 9 (API 28).
        if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(MODEL_JMGO.toLowerCase())
                && Build.VERSION.SDK_INT== Build.VERSION_CODES.P) {
            SinkLog.i(TAG, "isJmGODetectScreenOnOff model:" + model);
            return true;
        }
        return false;
    }

    public static boolean isDetectScreenOnOff() {
        // Screen on/off detection is enabled when either the manufacturer test or the API 28 model
        // test holds.
        if (isSonyManufacturer()) {
            return true;
        }
        if (isJmGODetectScreenOnOff()) {
            return true;
        }
        return false;
    }

    public static boolean isNeedOpenValueAnimator() {
        // Returns false on every device.
        return false;
    }

    public static boolean keepPlayerWhenStop(){
        // Returns false on every device.
        return false;
    }
}
