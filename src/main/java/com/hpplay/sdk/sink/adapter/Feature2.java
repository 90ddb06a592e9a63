/*
 * Static device and policy checks for the casting sink. forbiddenCast applies its gates in order:
 * manufacturer-specific scanning and setup-wizard checks, then the bridge's readiness code, then a
 * rotation rule for mirror protocols; the first gate that fails returns its code. The other
 * methods combine SDK level, installed plugins, cloud switches and stored preferences, and several
 * simply return constants.
 */
package com.hpplay.sdk.sink.adapter;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.cloud.CloudSwitch;
import com.hpplay.sdk.sink.feature.CastRejectBean;
import com.hpplay.sdk.sink.player.PlayerTypeSelector;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.plugin.PluginManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceProperties;
import com.hpplay.sdk.sink.util.DeviceUtils;

import java.util.Iterator;
import java.util.Map;

public class Feature2 {

    private static final String TAG = "Feature";
    public static final String ARCH_X86 = "x86";
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;

    /**
     * Always false while any player session exists or the app is in the foreground. Otherwise it
     * is true only when one of the two manufacturer checks in Feature matches.
     */
    public static boolean canAudioPlayWait(Context context) {
        boolean canAudioPlayWait;
        Session.getInstance();
        if (ProtocolManager.getInstance().playerSessions.size() > 0 || DeviceUtils.isAppInForeground(context)) {
            canAudioPlayWait = false;
        } else if (Feature.isCHMTK5510Machine()) {
            canAudioPlayWait = true;
            SinkLog.i(TAG, "isAudioPlayWaitActivity ch true");
        } else if (Feature.isHisense()) {
            canAudioPlayWait = true;
            SinkLog.i(TAG, "isAudioPlayWaitActivity hisense true");
        } else {
            canAudioPlayWait = false;
        }
        return canAudioPlayWait;
    }

    /**
     * Passes false for isPlayLeModel, so the rotation rejection never applies through this
     * overload.
     */
    public static int forbiddenCast(Context context, String sourceIP, int mirrorProtocol) {
        return forbiddenCast(context, sourceIP, mirrorProtocol, false);
    }

    // Returns 0 when casting is allowed, otherwise a rejection code.
    public static int forbiddenCast(Context context, String sourceIP, int mirrorProtocol, boolean isPlayLeModel) {
        if (Feature.isHisense()) {
            String scanning = DeviceUtil.getProperty("sys.jamdeo.tv.scanning");
            SinkLog.i(TAG, "forbiddenCast scanning:" + scanning);
            // Code 1 is returned only while the system property reads exactly "true".
            if (!TextUtils.isEmpty(scanning) && "true".equals(scanning)) {
                return 1;
            }
            // The default of 1 means a device without this setting counts as provisioned. Code 4
            // needs a value other than 1 and a build whose flavor is not the one tested by
            // IS_LEBO_APK.
            int deviceProvisioned = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Global.DEVICE_PROVISIONED, 1);
            boolean hasFinishBootNavigation = deviceProvisioned == 1;//1:已开机向导 0 没完成开机向导
            SinkLog.i(TAG, "isBootNavigation filter cast:" + !hasFinishBootNavigation);
            if (!ConfigControl.IS_LEBO_APK && !hasFinishBootNavigation) {
                return 4;
            }
        }
        // The readiness check is skipped entirely for app 10215. Every non-200 code yields 3,
        // except a 453 on the manufacturer branch, where an existing output with the same source
        // IP, mimeType 102 and protocol other than 5 lets the cast through with 0.
        if (!Channel.isApp10215()) {
            int sinkCastState = Bridge.checkCastReady(mirrorProtocol);
            if (sinkCastState != 200) {
                SinkLog.i(TAG, "forbiddenCast castReady:" + sinkCastState);
                if (sinkCastState == 453) {
                    if (Feature.isHisense()) {
                        Iterator iter = ProtocolManager.getInstance().outParametersMap.entrySet().iterator();
                        OutParameters value;
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            value = (OutParameters) entry.getValue();
                            if (value != null && !TextUtils.isEmpty(value.sourceIp) && !TextUtils.isEmpty(sourceIP)
                                    && sourceIP.equals(value.sourceIp)
                                    && value.mimeType == 102
                                    && value.protocol != 5) {
                                SinkLog.i(TAG, "forbiddenCast ignore");
                                return 0;
                            }
                        }
                        return 3;
                    } else {
                        return 3;
                    }
                } else {// other error
                    return 3;
                }
            }
        }
        // All four conditions must hold: the caller passed true, the protocol is 3 or 6, the
        // rotate plan is 4 and the orientation is 1. The reject callback, if set, receives
        // rejectType 1 before 453 is returned.
        if (isPlayLeModel && (mirrorProtocol == 3
                || mirrorProtocol == 6)
                && Preference.getInstance().getRotatePlan() == 4
                && DeviceUtils.getScreenOrientation(context) == 1) {
            SinkLog.w(TAG, "reject lelink mirror in konka rotate tv " + Session.getInstance().mCastRejectCallback);
            if (Session.getInstance().mCastRejectCallback != null) {
                CastRejectBean castRejectBean = new CastRejectBean();
                castRejectBean.rejectType = 1;
                Session.getInstance().mCastRejectCallback.onCastRejected(castRejectBean);
            }
            return 453;
        }
        return 0;
    }

    public static boolean isLegacyFlagA() {
        return false;
    }

    public static boolean isLegacyFlagB() {
        return false;
    }

    public static int getSpecialDeviceFlag() {
        // Returns 1 only for that exact model and product pair, compared case-insensitively; every
        // other device gets -1.
        if (Session.getInstance().getModel().equalsIgnoreCase("BP2353X") && DeviceProperties.getProduct().equalsIgnoreCase("XShuaiUFO")) {
            return 1;
        }
        return -1;
    }

    public static boolean isHappyPlayAw(Context context) {
        String packageName = context.getPackageName();
        boolean isAw = PlayerTypeSelector.isSunxiLegacyFirmware() && packageName.equals("com.hpplay.happyplay.aw");
        return isAw;
    }

    /**
     * Always false; the log line prints the constant 0.
     */
    public static boolean isMirrorUsbEnable() {
        SinkLog.i(TAG, "isMirrorUsbEnable : " + 0);
        return 0 == 1;
    }

    public static int getTimeout() {
        return 6000;
    }

    /**
     * True when the stored multiple-type preference is positive.
     */
    public static boolean hasCloudFlag() {
        return PreferenceStore.getPreferMultipleType() > 0;
    }

    public static final boolean isMirrorSupported() {
        return isMirrorLegacy() || isMirrorHelper();
    }

    public static final boolean isMirrorLegacy() {
        return false;
    }

    public static final boolean isMirrorHelper() {
        return false;
    }

    /**
     * A missing redirect listener takes precedence, returning 1. The cloud switch being off
     * returns 2, and 0 means redirect is supported.
     */
    public static int checkRedirectSupport() {
        if (Session.getInstance().mRedirectListener == null) {
            SinkLog.i(TAG, "checkSupportRedirectOtherApp,no set redirect api");
            return 1;
        }
        if (CloudSwitch.getInstance().switchState == 0) {
            SinkLog.i(TAG, "checkSupportRedirectOtherApp,server not support redirect");
            return 2;
        }
        return 0;
    }

    /**
     * The stored flag, defaulting to 0, is read only when redirect is supported; otherwise 0 is
     * returned without consulting preferences.
     */
    public static int getRedirectSearchFlag() {
        if (checkRedirectSupport() != 0) {
            SinkLog.i(TAG, "getRedirectSearchFlag,value: 0");
            return 0;
        }
        return Preference.getInstance().getInt("redirect_search_flag", 0);
    }

    /**
     * Type strings are compared ignoring case. Any unrecognised type gives false, and type "4" is
     * always false.
     */
    public static boolean isPluginEnabled(String mirrorType) {
        if ("5".equalsIgnoreCase(mirrorType)) {
            return Feature2.isPluginType5Enabled();
        } else if ("4".equalsIgnoreCase(mirrorType)) {
            return Feature2.isPluginType4Enabled();
        } else if ("6".equalsIgnoreCase(mirrorType)) {
            return Feature2.isPluginType6Enabled();
        } else if ("1".equalsIgnoreCase(mirrorType)) {
            return Feature2.isPluginType1Enabled();
        }
        return false;
    }

    public static boolean isPluginType4Enabled() {
        return false;
    }

    /**
     * Types 5, 6 and 1 each need API 19 or newer and a PLUGIN_MIRROR plugin installed under the
     * matching type.
     */
    public static boolean isPluginType5Enabled() {
        return isAndroidKitKat() && PluginManager.getInstance().isInstalled("PLUGIN_MIRROR", "5");
    }

    public static boolean isPluginType6Enabled() {
        return isAndroidKitKat() && PluginManager.getInstance().isInstalled("PLUGIN_MIRROR", "6");
    }

    public static boolean isPluginType1Enabled() {
        return isAndroidKitKat() && PluginManager.getInstance().isInstalled("PLUGIN_MIRROR", "1");
    }

    private static boolean isAndroidKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Requires API 16 or newer and a device that reports media-codec support.
     */
    public static boolean isApi16Supported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && DeviceUtils.isMediaCodecSupported();
    }

    /**
     * The cloud switch is checked first. After that, a fixed deny list of manufacturer and model
     * pairs disables USB; the manufacturer comparison is exact in one case and case-insensitive in
     * the other.
     */
    public static boolean isUsbEnabled() {
        if (!CloudSwitch.getInstance().isUsbEnabled()) {
            SinkLog.i(TAG, "usb disable");
            return false;
        } else {
            String model = Session.getInstance().getModel();

            boolean unavailable = ("HUAWEI".equals(Session.getInstance().getManufacturer()) && "M330".equals(model))
                    || ("mstar".equalsIgnoreCase(Session.getInstance().getManufacturer())
                    && ("x5".equalsIgnoreCase(model) || "x8".equalsIgnoreCase(model) || "x10".equalsIgnoreCase(model)))
                    || ("X4-55".equals(model) && Feature.isLETV());

            return !unavailable;
        }
    }

    // Returns 1 when both mDNS discovery and DLNA are switched off, otherwise 0.
    public static int getCastFlag() {
        if (PreferenceStore.getMdnsEnable() == 0
                && !PreferenceStore.isDlnaEnabled()) {
            return 1;
        }
        return 0;
    }

}
