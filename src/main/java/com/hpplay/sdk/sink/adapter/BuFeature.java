/*
 * Answers device-feature questions for the sink: whether an incoming cast may go ahead now, which
 * abilities to advertise, and which mirror, USB and cloud-mirror paths can be used. Most answers
 * combine the OS version, model and manufacturer from Session, stored preferences, the cloud
 * Switch and installed plugins, and the class keeps no state of its own. forbiddenCast runs its
 * checks in a fixed order and returns the first rejection code it reaches. getSdkAbility and
 * getCloudMirrorAbility build comma-separated code lists from the single-feature checks, so
 * changing one check changes the advertised string.
 */
package com.hpplay.sdk.sink.adapter;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.feature.CastRejectBean;
import com.hpplay.sdk.sink.player.PlayerTypeChooser;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.plugin.PluginManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuildConfig;
import com.hpplay.sdk.sink.util.DeviceProperties;
import com.hpplay.sdk.sink.util.DeviceUtils;

import java.util.Map;

public class BuFeature {
    private static final String TAG = "Feature";
    public static final String FLAG_X86_CPU_LOWER_CASE = "x86";
    /**
     * 允许投屏
     */
    public static final int FORBIDDEN_CAST_ALLOW = 0;
    /**
     * 扫描过程禁止投屏
     */
    public static final int FORBIDDEN_HISENSE_SCAN = 1;
    public static final int FORBIDDEN_HISENSE_PHONE = 2;
    /**
     * 投屏服务未就绪时禁止投屏
     */
    public static final int FORBIDDEN_CAST_NOT_READY = 3;
    /**
     * 设备未完成开机导航时禁止投屏
     */
    public static final int FORBIDDEN_HISENSE_BOOT_NAVIGATION = 4;


    /**
     * True only when no UI is registered in uiLifeMap and the app is in the background, and only
     * on the two listed device families.
     */
    public static boolean isAudioPlayWaitActivity(Context context) {
        Session.getInstance();
        // Both conditions must hold before the device checks run, so a registered UI or a
        // foreground app gives false on any device.
        if (BridgeContext.getInstance().uiLifeMap.size() <= 0 && !DeviceUtils.isAppForeground(context)) {
            if (Feature.isCHMTK5510Machine()) {
                SinkLog.i(TAG, "isAudioPlayWaitActivity ch true");
                return true;
            }
            if (Feature.isHisense()) {
                SinkLog.i(TAG, "isAudioPlayWaitActivity acme true");
                return true;
            }
        }
        return false;
    }

    /**
     * Passes isMirror as false, so the rotate-plan mirror rejection at the end can never apply
     * through this overload.
     */
    public static int forbiddenCast(Context context, String hid, int protocol) {
        return forbiddenCast(context, hid, protocol, false);
    }

    /**
     * 检查当前是否禁止投屏，返回FORBIDDEN_*的值，或453
     */
    public static int forbiddenCast(Context context, String hid, int protocol, boolean isMirror) {
        if (Feature.isHisense()) {
            // The property must be exactly "true" to reject; a missing or empty value, or any
            // other text, falls through to the provisioning check.
            String scanning = DeviceUtil.getProperty("sys.jamdeo.tv.scanning");
            SinkLog.i(TAG, "forbiddenCast scanning:" + scanning);
            if (!TextUtils.isEmpty(scanning)) {
                if ("true".equals(scanning)) {
                    return FORBIDDEN_HISENSE_SCAN;
                }
            }
            // A missing device_provisioned setting defaults to 1, so only a stored value other
            // than 1 counts as unprovisioned; that rejection is also skipped when
            // ConfigControl.isLeboApk is set.
            boolean provisioned = Settings.Secure.getInt(context.getContentResolver(), "device_provisioned", 1) == 1;
            SinkLog.i(TAG, "isBootNavigation filter cast:" + !provisioned);
            if (!ConfigControl.isLeboApk && !provisioned) {
                return FORBIDDEN_HISENSE_BOOT_NAVIGATION;
            }
        }
        // The readiness check is skipped entirely for the isAppB channel.
        if (!ChannelCheck.isAppB()) {
            // Any result other than 200 leads to FORBIDDEN_CAST_NOT_READY, unless the 453
            // exception below finds a match.
            int ready = Bridge.checkCastReady(protocol);
            if (ready != 200) {
                SinkLog.i(TAG, "forbiddenCast castReady:" + ready);
                // On 453 a sender already holding a session from the same sourceIp with mimeType
                // 102 and protocol other than 5 is let through instead of rejected.
                if (ready == 453 && Feature.isHisense()) {
                    // Null entries are skipped and an empty hid matches nothing; the first
                    // matching entry returns at once, and if none matches the loop ends and
                    // NOT_READY is returned.
                    for (Map.Entry<String, OutParameters> entry : BridgeContext.getInstance().outParametersMap.entrySet()) {
                        OutParameters outParameters = entry.getValue();
                        if (outParameters != null &&
                                !TextUtils.isEmpty(outParameters.sourceIp) &&
                                !TextUtils.isEmpty(hid) &&
                                hid.equals(outParameters.sourceIp) &&
                                outParameters.mimeType == 102 &&
                                outParameters.protocol != 5) {
                            SinkLog.i(TAG, "forbiddenCast ignore");
                            return FORBIDDEN_CAST_ALLOW;
                        }
                    }
                }
                return FORBIDDEN_CAST_NOT_READY;
            }
        }
        //旋转方案为4且屏幕方向为1时拒绝镜像投屏
        if (isMirror && (protocol == 3 || protocol == 6)
                && 4 == Preference.getInstance().getRotatePlan()
                && DeviceUtils.getScreenOrientation(context) == 1) {
            SinkLog.w(TAG, "reject lelink mirror in globex rotate tv "
                    + Session.getInstance().mCastRejectCallback);
            // With no callback registered, 453 is still returned, only without the notice; a
            // callback receives rejectType 1. For example, a mirror cast over protocol 6 with
            // rotate plan 4 and orientation 1 returns 453, while the same cast with isMirror false
            // returns 0.
            if (Session.getInstance().mCastRejectCallback != null) {
                CastRejectBean rejectBean = new CastRejectBean();
                rejectBean.rejectType = 1;
                Session.getInstance().mCastRejectCallback.onCastRejected(rejectBean);
            }
            return 453;
        }
        return FORBIDDEN_CAST_ALLOW;
    }

    public static int getDisplayMode() {
        // Returns 1 only for this one model and product pair, compared ignoring case, and -1
        // otherwise; getModel() must not be null, because equalsIgnoreCase is called on its
        // result.
        if (Session.getInstance().getModel().equalsIgnoreCase("BP2353X") && DeviceProperties.getProduct().equalsIgnoreCase("XShuaiUFO")) {
            return 1;
        }
        return -1;
    }

    public static boolean isSupportAllWinnerDecoder(Context context) {
        String packageName = context.getPackageName();
        // Both must hold: the player chooser reports a legacy decoder device and the running
        // package name equals the listed one exactly.
        return PlayerTypeChooser.isAllwinnerLegacyDevice() && packageName.equals("com.hpplay.happyplay.aw");
    }

    public static boolean isMirrorUsbEnable() {
        // Fixed off; the log line records the fixed value 0.
        SinkLog.i(TAG, "isMirrorUsbEnable : 0");
        return false;
    }

    /**
     * 是否支持手机多端显示能力
     */
    public static boolean isMultipleEnable() {
        // Any stored type above 0 enables it; 0 or a negative value disables it.
        return PreferenceStore.getPreferMultipleType() > 0;
    }

    public static final boolean isSupportHisiAudioSecret() {
        return false;
    }


    /**
     * Mic声纹投屏授权
     */
    public static final boolean isSupportMicAudioSecret() {
        return false;
    }

    /**
     * 是否支持声纹投屏授权
     */
    public static final boolean isSupportAudioSecret() {
        // Both checks return false, so this returns false as well.
        return isSupportHisiAudioSecret() || isSupportMicAudioSecret();
    }

    /**
     * Returns 1 when no redirect listener is set in Session, 0 otherwise; getSdkAbility adds
     * ability 7 only for 0.
     */
    public static int checkSupportRedirectOtherApp() {
        // reason stays null while a redirect listener is set, and only the null-listener case logs
        // and returns 1.
        String reason = null;
        if (Session.getInstance().mRedirectListener == null) {
            reason = "no set redirect api";
        }
        if (reason != null) {
            SinkLog.i(TAG, "checkSupportRedirectOtherApp," + reason);
            return 1;
        }
        return 0;
    }

    /**
     * Whether control messages for a session that never cast are dropped (preference
     * ignore_invalid_control, 1 to drop).
     */
    public static boolean isIgnoreInvalidControl() {
        // Only a stored value of exactly 1 enables this; when the key is missing it reads as 0.
        return Preference.getInstance().getInt("ignore_invalid_control", 0) == 1;
    }

    public static int getRedirectSearchFlag() {
        // Without redirect support the flag is forced to 0 before the preference is read;
        // otherwise the stored redirect_new_search_flag is returned, read as 0 when absent.
        if (BuFeature.checkSupportRedirectOtherApp() != 0) {
            SinkLog.i(TAG, "getRedirectSearchFlag,value: " + 0);
            return 0;
        }
        return Preference.getInstance().getInt("redirect_new_search_flag", 0);
    }

    /**
     * Maps cloud type codes to checks: "1" Trtc, "4" Youme, "5" Zego, "6" Ne, "7" LeRTCP2P; any
     * other value, including null, gives false.
     */
    public static boolean isSupportCloudMirror(String cloudType) {
        // The literal is the receiver of each comparison, so a null cloudType reaches the else
        // branch without throwing.
        if ("5".equalsIgnoreCase(cloudType)) {
            return isSupportZego();
        } else if ("4".equalsIgnoreCase(cloudType)) {
            return isSupportYoume();
        } else if ("6".equalsIgnoreCase(cloudType)) {
            return isSupportNe();
        } else if ("1".equalsIgnoreCase(cloudType)) {
            return isSupportTrtc();
        } else if ("7".equalsIgnoreCase(cloudType)) {
            return isSupportLeRTCP2P();
        } else {
            return false;
        }
    }

    /**
     * Needs KITKAT or later plus the PLUGIN_MIRROR plugin installed under code 5; isSupportNe and
     * isSupportTrtc follow the same pattern with codes 6 and 1.
     */
    public static boolean isSupportZego() {
        return isSupportCloudMirrorCondition() &&
                PluginManager.getInstance().isPluginInstalled("PLUGIN_MIRROR", "5");
    }

    public static boolean isSupportYoume() {
        // Fixed false, so code 4 is never supported in isSupportCloudMirror.
        return false;
    }

    public static boolean isSupportNe() {
        return isSupportCloudMirrorCondition() &&
                PluginManager.getInstance().isPluginInstalled("PLUGIN_MIRROR", "6");
    }

    public static boolean isSupportTrtc() {
        return isSupportCloudMirrorCondition() &&
                PluginManager.getInstance().isPluginInstalled("PLUGIN_MIRROR", "1");
    }

    /**
     * Always false; the condition call only has no effect on the result.
     */
    public static boolean isSupportLeRTCP2P() {
        SinkLog.i(TAG, "isSupportLeRTCP2P 0");
        isSupportCloudMirrorCondition();
        return false;
    }

    private static boolean isSupportCloudMirrorCondition() {
        // KITKAT (API 19) is the minimum for the plugin-backed cloud mirror checks.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * 返回逗号分隔的能力编号
     */
    public static String getSdkAbility() {
        // Codes are appended in order from 1 to 7, with a comma before each one after the first.
        // Example: mirror supported, no cloud plugins, im 0, no Wr and a redirect listener set
        // gives "1,3,7".
        String result = "";
        if (isSupportMirror()) {
            result += "1";
        }
        if (isSupportZego() || isSupportNe() || isSupportTrtc() || isSupportLeRTCP2P()) {
            result = result + (TextUtils.isEmpty(result) ? "" : ",") + 2;
        }
        // Code 3 is added unconditionally, so from here on result is never empty and each later
        // append gets a leading comma.
        result = result + (TextUtils.isEmpty(result) ? "" : ",") + 3;
        if (BuildConfig.im != 0) {
            result = result + (TextUtils.isEmpty(result) ? "" : ",") + 4;
        }
        if (Feature.isSupportWr()) {
            // A single flag adds the two codes 5 and 6 together.
            result = result + (TextUtils.isEmpty(result) ? "" : ",") + 5 + "," + 6;
        }
        if (checkSupportRedirectOtherApp() == 0) {
            result = result + (TextUtils.isEmpty(result) ? "" : ",") + 7;
        }
        return result;
    }

    /**
     * 是否支持镜像投屏，SDK版本小于16不镜像投屏
     */
    public static boolean isSupportMirror() {
        if (Build.VERSION.SDK_INT < 16) {
            return false;
        }
        // Also false when DeviceUtils reports no MediaCodec, even on API 16 or later.
        if (!DeviceUtils.isMediaCodecExist()) {
            return false;
        }
        return true;
    }

    /**
     * 是否支持usb投屏，受功能开关和设备型号影响
     */
    public static boolean isSupportUsb() {
        // The cloud switch is checked first; when it is off, no model checks run.
        if (!Switch.getInstance().isUsbEnable()) {
            SinkLog.i(TAG, "usb disable");
            return false;
        }
        String model = Session.getInstance().getModel();
        // Listed manufacturer and model pairs are excluded; the first manufacturer match is
        // case-sensitive and the second ignores case.
        if ("HUAWEI".equals(Session.getInstance().getManufacturer())) {
            if ("M330".equals(model)) {
                return false;
            }
        }
        if ("mstar".equalsIgnoreCase(Session.getInstance().getManufacturer())) {
            if ("x5".equalsIgnoreCase(model) || "x8".equalsIgnoreCase(model) || "x10".equalsIgnoreCase(model)) {
                return false;
            }
        }
        if ("X4-55".equals(model) && Feature.isLETV()) {
            return false;
        }
        return true;
    }

    /**
     * Returns 1 only when mDNS is off (0) and DLNA is disabled, otherwise 0.
     */
    public static int getServiceType() {
        boolean canUseHdmi = PreferenceStore.getMdnsEnable() == 0
                && !PreferenceStore.isDlnaEnabled();
        if (canUseHdmi) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Same codes as isSupportCloudMirror, in the order 1,5,6,7; empty when none apply.
     */
    public static String getCloudMirrorAbility() {
        // A comma is added only once the builder already holds a code, so a single match gives "5"
        // and matches for codes 1 and 6 give "1,6". Code 4 is not checked here, and
        // isSupportLeRTCP2P returns false, so 7 is never appended.
        StringBuilder builder = new StringBuilder();
        if (isSupportTrtc()) {
            SinkLog.i(TAG, "getCloudMirrorAbility support tencent");
            builder.append("1");
        }
        if (isSupportZego()) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append("5");
            SinkLog.i(TAG, "getCloudMirrorAbility support zego rtc");
        }
        if (isSupportNe()) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append("6");
            SinkLog.i(TAG, "getCloudMirrorAbility support ne");
        }
        if (isSupportLeRTCP2P()) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append("7");
        }
        SinkLog.i(TAG, "getCloudMirrorAbility:" + builder.toString());
        return builder.toString();
    }

    /**
     * 授权接口连接超时，单位毫秒
     */
    public static int getAuthConnectTimeOut() {
        // Fixed at 6000 ms on every device.
        int outSecond = 6000;
        return outSecond;
    }

    /**
     * 是否开启P2P投屏
     */
    public static boolean isP2PEnable() {
        return false;
    }

    /**
     * 是否支持sonic协议
     */
    public static boolean isPublishSonicEnable() {
        return false;
    }

    /**
     * The cast flag a sender is told in the connect answer: 1 when neither mDNS nor DLNA is on.
     */
    public static int getCastFlag() {
        // Uses the same test as getServiceType, so at a given moment both return the same value.
        if (PreferenceStore.getMdnsEnable() == 0
                && !PreferenceStore.isDlnaEnabled()) {
            return 1;
        }
        return 0;
    }

}
