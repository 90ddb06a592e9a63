/*
 * Static checks that decide which device features apply and whether an incoming cast may start.
 * They combine device and brand checks from Feature, system properties and settings, stored
 * preferences, cloud switches from SwitchManager, and live session state from ProtocolManager and
 * SessionManager. forbiddenCast is the main gate: it returns 0 to allow a cast or a nonzero code
 * for the first rule that blocks it. Several other methods return fixed values.
 */
package com.hpplay.sdk.sink.config;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.cloud.SwitchManager;
import com.hpplay.sdk.sink.feature.CastRejectBean;
import com.hpplay.sdk.sink.plugin.PluginManager;
import com.hpplay.sdk.sink.player.PlayerSelector;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceCapability;

import java.util.Map;

public class FeatureSupport {
    private static final String LOG_TAG = "Feature";
    public static final int STATE_BLOCKED = 3;
    public static final int STATE_BUSY = 2;
    public static final int STATE_ERROR = 4;
    public static final int STATE_IDLE = 0;
    public static final int STATE_READY = 1;

    public static boolean isExtraFeatureA() {
        return false;
    }

    public static boolean isExtraFeatureB() {
        return false;
    }

    public static final boolean isAnyExtraFeatureEnabled() {
        return isExtraFeatureA() || isExtraFeatureB();
    }

    /**
     * Returns false as soon as any device is connected or the app is in the foreground; after
     * that, only the two brand checks can make it true.
     */
    public static boolean isAudioPlayWaitActivity(Context context) {
        SessionManager.getInstance();
        if (ProtocolManager.getInstance().devices.size() > 0 || DeviceCapability.isAppForeground(context)) {
            return false;
        }
        if (Feature.isChangHongMtk5510()) {
            SinkLog.i(LOG_TAG, "isAudioPlayWaitActivity ch true");
            return true;
        } else if (!Feature.isHisenseDevice()) {
            return false;
        } else {
            SinkLog.i(LOG_TAG, "isAudioPlayWaitActivity hisense true");
            return true;
        }
    }

    public static boolean isReservedFeatureN() {
        return false;
    }

    public static boolean isReservedFeatureO() {
        return false;
    }

    /**
     * Same as the four-argument form with disableMirror false, so the rotation rule at the end
     * never applies.
     */
    public static int forbiddenCast(Context context, String sourceIp, int mimeType) {
        return forbiddenCast(context, sourceIp, mimeType, false);
    }

    /**
     * Codes are 1 when the brand check matches and the scanning property is "true", 4 there when
     * the device is not provisioned outside ConfigControl's apk-flavor flag, 3 when Bridge
     * readiness is not 200, and 453 for the rotation rule.
     */
    public static int forbiddenCast(Context context, String sourceIp, int mimeType, boolean disableMirror) {
        if (Feature.isHisenseDevice()) {
            String scanning = DeviceUtil.getProperty("sys.jamdeo.tv.scanning");
            SinkLog.i(LOG_TAG, "forbiddenCast scanning:" + scanning);
            if (!TextUtils.isEmpty(scanning) && "true".equals(scanning)) {
                return 1;
            }
            boolean success;
            // The setting defaults to 1 when it is absent, so a device without it counts as
            // provisioned.
            int isFinished = Settings.Secure.getInt(context.getContentResolver(), "device_provisioned", 1);
            if (isFinished == 1) {
                success = true;
            } else {
                success = false;
            }
            SinkLog.i(LOG_TAG, "isBootNavigation filter cast:" + (!success));
            if (!ConfigControl.isLeboApk) {
                if (!success) {
                    return 4;
                }
            }
        }
        // The readiness check is skipped entirely for channel 10215.
        if (!ChannelCheck.is10215Channel()) {
            int castReady = Bridge.checkCastReady(mimeType);
            if (castReady != 200) {
                SinkLog.i(LOG_TAG, "forbiddenCast castReady:" + castReady);
                // Only code 453 on brand-matched devices gets a second chance; every other code
                // except 200 returns 3.
                if (castReady != 453) {
                    return 3;
                } else if (!Feature.isHisenseDevice()) {
                    return 3;
                } else {
                    // Let the cast through when the same source already plays a matching session
                    for (Map.Entry<String, OutParameters> out : ProtocolManager.getInstance().outParameterMap.entrySet()) {
                        OutParameters outParameter = out.getValue();
                        // A match needs a non-empty source IP equal to the new cast's, mimeType
                        // 102, and a protocol other than 5. With no such entry, the loop ends and
                        // 3 is returned.
                        if (outParameter != null && !TextUtils.isEmpty(outParameter.sourceIp) && !TextUtils.isEmpty(sourceIp) && sourceIp.equals(outParameter.sourceIp) && outParameter.mimeType == 102 && outParameter.protocol != 5) {
                            SinkLog.i(LOG_TAG, "forbiddenCast ignore");
                            return 0;
                        }
                    }
                    return 3;
                }
            }
        }
        // Applies only when the caller asks for it and mimeType is 3 or 6. With rotate mode 4 and
        // rotation state 1, the reject callback, if one is set, receives rejectType 1 before 453
        // is returned.
        if (disableMirror && (mimeType == 3 || mimeType == 6)) {
            int mode = Preference.getInstance().getRotateMode();
            int state = DeviceCapability.getRotationState(context);
            if (4 == mode && 1 == state) {
                SinkLog.w(LOG_TAG, "reject lelink mirror in konka rotate tv " + SessionManager.getInstance().castRejectCallback);
                if (SessionManager.getInstance().castRejectCallback != null) {
                    CastRejectBean rejectBean = new CastRejectBean();
                    rejectBean.rejectType = 1;
                    SessionManager.getInstance().castRejectCallback.onCastRejected(rejectBean);
                }
                return 453;
            }
        }
        return 0;
    }

    /**
     * Returns 1 only when both the device mode and Build.PRODUCT match, ignoring case, and -1
     * otherwise.
     */
    public static int getUfoModelFlag() {
        if (SessionManager.getInstance().getDeviceMode().equalsIgnoreCase("BP2353X") && Build.PRODUCT.equalsIgnoreCase("XShuaiUFO")) {
            return 1;
        }
        return -1;
    }

    public static boolean isHappyplayAwPackage(Context context) {
        String packageName = context.getPackageName();
        if (PlayerSelector.isAllwinnerPlatform() && packageName.equals("com.hpplay.happyplay.aw")) {
            return true;
        }
        return false;
    }

    public static boolean isMirrorUsbEnabled() {
        SinkLog.i(LOG_TAG, "isMirrorUsbEnable : " + 0);
        return false;
    }

    public static int getDefaultTimeout() {
        return 6000;
    }

    public static boolean isAdvancedCastEnabled() {
        return SinkPreferences.getPreferMultipleType() > 0;
    }

    /**
     * The listener is checked first: the result is 1 with no redirect listener, 2 when
     * SwitchManager.syncState is 0, and 0 when neither applies.
     */
    public static int checkRedirectSupport() {
        if (SessionManager.getInstance().redirectListener == null) {
            SinkLog.i(LOG_TAG, "checkSupportRedirectOtherApp,no set redirect api");
            return 1;
        } else if (SwitchManager.getInstance().syncState == 0) {
            SinkLog.i(LOG_TAG, "checkSupportRedirectOtherApp,server not support redirect");
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Reads the stored flag only when redirect support returns 0; in every other case, and when
     * nothing is stored, the result is 0.
     */
    public static int getRedirectSearchFlag() {
        if (checkRedirectSupport() != 0) {
            SinkLog.i(LOG_TAG, "getRedirectSearchFlag,value: " + 0);
            return 0;
        }
        int virtualSearchMode = Preference.getInstance().getInt("redirect_search_flag", 0);
        if (virtualSearchMode != 0) {
            return virtualSearchMode;
        }
        return 0;
    }

    public static boolean isYoumiMirrorSupported() {
        // All three conditions must hold and are checked in order, so the plugin and switch
        // lookups run only on API 19 or higher.
        return isSdkAtLeast19() && PluginManager.getInstance().isPluginInstalled("PLUGIN_MIRROR", "YOUMI") && SwitchManager.getInstance().isYimEnabled();
    }

    private static boolean isSdkAtLeast19() {
        if (Build.VERSION.SDK_INT >= 19) {
            return true;
        }
        return false;
    }

    /**
     * Needs API 16 or higher and hardware decoding support.
     */
    public static boolean isJellyBeanSupported() {
        if (Build.VERSION.SDK_INT < 16 || !DeviceCapability.isHardwareDecodeSupported()) {
            return false;
        }
        return true;
    }

    /**
     * The SwitchManager switch is checked first, then three model exclusions; any match turns USB
     * off, and every other device gets true.
     */
    public static boolean isUsbEnabled() {
        if (!SwitchManager.getInstance().isUsbEnabled()) {
            SinkLog.i(LOG_TAG, "usb disable");
            return false;
        }
        String model = SessionManager.getInstance().getDeviceMode();
        if ("HUAWEI".equals(SessionManager.getInstance().getManufacturer()) && "M330".equals(model)) {
            return false;
        }
        if ("mstar".equalsIgnoreCase(SessionManager.getInstance().getManufacturer()) && ("x5".equalsIgnoreCase(model) || "x8".equalsIgnoreCase(model) || "x10".equalsIgnoreCase(model))) {
            return false;
        }
        // True unless the model is "X4-55" on a device that the brand check matches.
        if (!"X4-55".equals(model) || !Feature.isLetvDevice()) {
            return true;
        }
        return false;
    }

    /**
     * Returns 1 only when the stored mDNS setting is 0 and DLNA is disabled, and 0 otherwise.
     */
    public static int getStartupFlag() {
        if (SinkPreferences.getMdnsEnable() == 0 && !SinkPreferences.isDlnaEnable()) {
            return 1;
        }
        return 0;
    }
}
