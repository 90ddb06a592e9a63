/*
 * Maps each sink setting to a fixed key in the app-wide Preference store, with a static getter and
 * setter for each. Most accessors fetch Preference.getInstanceFromApp() on every call, read with a
 * built-in default, and write through the put…2 and remove2 calls. Many getters first call
 * Preference.checkFeature(key) and return a fixed value when it fails, so a stored value only
 * counts once that check passes. A few values are wrapped in Base64 by encodeValue and
 * decodeValue, one is passed through Preference.decrypt, and three flags live only in static
 * fields. The derived getters (max fps, mirror resolution, server ports, full-mirror devices)
 * combine stored text with cloud config, Feature checks or size rules.
 */
package com.hpplay.sdk.sink.store;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Base64;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.config.ChannelCheck;
import com.hpplay.sdk.sink.config.ConfigControl;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.config.PlayerConfigControl;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Resource;

import java.util.Random;

/**
 * Every accessor is static, so callers use SinkPreferences.getX() and setX() directly. The only
 * non-static members are the deprecated key strings below.
 */
public class SinkPreferences {
    private static final String TAG = "Preference";
    /**
     * One generator is shared by the whole class, and only getDeviceName uses it, to pick a suffix
     * for a first-time name. nextInt(100) yields 0 to 99 and never 100.
     */
    private static Random random = new Random();
    /**
     * These key strings are kept for reference. The live accessors use other keys: for example,
     * the device name is read from device_name_b and not from device_name, and the fingerprint
     * data from key_lelinkfp_data_b.
     */
    @Deprecated
    private final String notifySizeChangedKey = "notify_size_changed";
    @Deprecated
    private final String deviceNameKey = "device_name";
    @Deprecated
    private final String lelinkFpDataKey = "key_lelinkfp_data";
    @Deprecated
    private final String imRootKey = "im_root";
    @Deprecated
    private final String ipTypeKey = "ip_type";
    @Deprecated
    private final String preLoginKey = "pre_login";
    @Deprecated
    private final String loginParamsKey = "key_login_params";
    @Deprecated
    private final String loginParamsTimeKey = "key_login_params_time";
    @Deprecated
    private final String deviceScannerDateKey = "device_scanner_date";
    @Deprecated
    private final String deviceScannerPreKey = "device_scanner_pre";
    /**
     * Returns the plain device name. On first use it creates a random one and stores it, and after
     * that it decodes the stored Base64 form.
     */
    public static String getDeviceName() {
        // Only device_name_b is consulted. A value under the deprecated device_name key is never
        // read here.
        String deviceName = Preference.getInstanceFromApp().getString("device_name_b", "");
        if (TextUtils.isEmpty(deviceName)) {
            // For example, nextInt returning 42 gives the fixed prefix followed by "42". An empty
            // stored string is treated the same as a missing one.
            deviceName = "乐投" + (random.nextInt(100));
            SinkLog.i(TAG, "Init device name: " + deviceName);
            // Writes the new name back at once, so later calls return the same name instead of
            // drawing a new random suffix each time.
            setDeviceName(deviceName);
        } else {
            // Stored text is Base64 written by setDeviceName. If decoding fails, decodeValue hands
            // back the stored text unchanged.
            deviceName = decodeValue(deviceName);
        }
        return deviceName;
    }

    /**
     * Stores the Base64 form, so a raw read of device_name_b sees encoded text and has to go
     * through getDeviceName. If encoding throws, the original string is stored as-is.
     */
    public static void setDeviceName(String deviceName) {
        String encodeValue = encodeValue(deviceName);
        Preference.getInstanceFromApp().putString2("device_name_b", encodeValue);
    }

    /**
     * Stored as plain text, unlike the device name, and empty when no alias was set.
     */
    public static String getDlnaNameAlias() {
        return Preference.getInstanceFromApp().getString("dlna_name_alias", "");
    }

    public static void setDlnaNameAlias(String deviceName) {
        Preference.getInstanceFromApp().putString2("dlna_name_alias", deviceName);
    }

    /**
     * Falls back to the built-in address when nothing was stored. setFeedbackUrl replaces it until
     * the key changes again.
     */
    public static String getFeedbackUrl() {
        return Preference.getInstanceFromApp().getString("feedback_url", "http://h5.faq.example/webapps/tv/dongle/#/faq/index");
    }

    public static void setFeedbackUrl(String url) {
        Preference.getInstanceFromApp().putString2("feedback_url", url);
    }

    /**
     * Returns 0 when unset. Mirror display uses its own key and default in getDisplayMirrorMode,
     * so the two modes never share a value.
     */
    public static int getDisplayMode() {
        return Preference.getInstanceFromApp().getInt("display_mode", 0);
    }

    public static void setDisplayMode(int displayMode) {
        Preference.getInstanceFromApp().putInt2("display_mode", displayMode);
    }

    /**
     * The default 7 applies only when nothing has been stored under display_mirror_mode.
     */
    public static int getDisplayMirrorMode() {
        return Preference.getInstanceFromApp().getInt("display_mirror_mode", 7);
    }

    public static void setDisplayMirrorMode(int displayMode) {
        Preference.getInstanceFromApp().putInt2("display_mirror_mode", displayMode);
    }

    /**
     * Saved as a single "width*height" string: width 1280 and height 720 become "1280*720".
     * getMirrorResolution parses this format back.
     */
    public static void setMirrorResolution(int width, int height) {
        Preference.getInstanceFromApp().putString2("mirror_resolution", width + "*" + height);
    }

    /**
     * Removing the key makes getMirrorResolution fall back to its computed defaults on the next
     * call.
     */
    public static void clearMirrorResolution() {
        Preference.getInstanceFromApp().remove2("mirror_resolution");
    }

    /**
     * Resolves the mirror size in this order: a parsable stored value, then the low-pixel default,
     * then the channel and orientation rule, then 1920x1080. The result is always a new
     * two-element array of {width, height}.
     */
    public static int[] getMirrorResolution(Context context) {
        String value = Preference.getInstanceFromApp().getString("mirror_resolution", "");
        if (!TextUtils.isEmpty(value)) {
            // split takes a regular expression, so '*' is escaped to match the literal separator
            // character.
            String[] arr = value.split("\\*");
            // A value that does not split into exactly two parts, such as "1920x1080", is not
            // parsed. It goes to the channel and landscape defaults below and skips the low-pixel
            // check.
            if (arr.length == 2) {
                try {
                    int width = Integer.parseInt(arr[0]);
                    int height = Integer.parseInt(arr[1]);
                    return new int[]{width, height};
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        } else {
            // The 1280x720 low-pixel size applies only when no resolution is stored. An explicit
            // stored value always wins over it.
            if (Feature.isUserLowerPix(context)) {
                return new int[]{1280, 720};
            }
        }
        // When ChannelCheck.is18660Channel() is true, only ORIENTATION_PORTRAIT switches to
        // 1080x1920. Landscape and undefined orientations keep the 1920x1080 default.
        if (ChannelCheck.is18660Channel()) {
            int orientation = context.getResources().getConfiguration().orientation;
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    return new int[]{1080, 1920};
            }
        }
        return new int[]{1920, 1080};
    }

    /**
     * Only 0, 30 and 60 are accepted. Any other value, such as 25, is silently ignored and the
     * earlier setting stays. Storing 0 hands the choice back to the fallback chain in getMaxFps.
     */
    public static void setMaxFps(int fps) {
        if (fps == 0 || fps == 30 || fps == 60) {
            Preference.getInstanceFromApp().putInt2("Fps_Max", fps);
        }
    }

    /**
     * A stored 30 or 60 is returned as-is. For a stored 0 the cloud player config is tried first,
     * then Feature.getFrameRateLimit(), then 30. Because every branch yields a positive number,
     * this method never returns 0.
     */
    public static int getMaxFps() {
        int fps = Preference.getInstanceFromApp().getInt("Fps_Max", 0);
        if (fps == 0) {
            PlayerConfigBean.DataEntity cloudPlayerConfig = PlayerConfigControl.getInstance().getConfig();
            int defFps = Feature.getFrameRateLimit();
            // The cloud value counts only when it is exactly 30 or 60. With a cloud fps of 25 and
            // a frame-rate limit of 0, the result is 30.
            if (cloudPlayerConfig != null && (cloudPlayerConfig.fps == 30 || cloudPlayerConfig.fps == 60)) {
                fps = cloudPlayerConfig.fps;
            } else if (defFps > 0) {
                fps = defFps;
            } else {
                fps = 30;
            }
        }
        return fps;
    }

    /**
     * Returns the raw stored value without the fallback chain, so 0 here means no explicit choice
     * has been made.
     */
    public static int getStoredMaxFps() {
        return Preference.getInstanceFromApp().getInt("Fps_Max", 0);
    }

    public static void setShowFps(boolean isShow) {
        Preference.getInstanceFromApp().putBoolean2("show_fps", isShow);
    }

    public static boolean isShowFps() {
        return Preference.getInstanceFromApp().getBoolean("show_fps", false);
    }

    /**
     * Type 100 writes the cloud slot and 101 the local slot, and any other type is ignored. The
     * slots are independent keys, so writing one never changes the other.
     */
    public static void setPreemptMode(int value, int type) {
        if (type == 100) {
            Preference.getInstanceFromApp().putInt2("preemptMode_cloud", value);
        } else if (type == 101) {
            Preference.getInstanceFromApp().putInt2("preemptMode_local", value);
        }
    }

    /**
     * 100：云端，101：本地
     */
    public static int getPreemptMode(int type) {
        // An unknown type returns 0 without reading storage. When unset, the cloud slot defaults
        // to 2 and the local slot to 0.
        if (type == 100) {
            return Preference.getInstanceFromApp().getInt("preemptMode_cloud", 2);
        } else if (type == 101) {
            return Preference.getInstanceFromApp().getInt("preemptMode_local", 0);
        }
        return 0;
    }

    /**
     * Shares the auth_url key with clearAuthUrl and getAuthUrl.
     */
    public static void setAuthUrl(String url) {
        Preference.getInstanceFromApp().putString2("auth_url", url);
    }

    public static void setSdkLoginTime(long loginTime) {
        Preference.getInstanceFromApp().putLong2("key_sdk_login_time", loginTime);
    }

    /**
     * The caller supplies the fallback, so unlike most getters here there is no built-in default
     * for the login time.
     */
    public static long getSdkLoginTime(long defaultValue) {
        return Preference.getInstanceFromApp().getLong("key_sdk_login_time", defaultValue);
    }

    /**
     * After removal, getAuthUrl returns an empty string until a new URL is set.
     */
    public static void clearAuthUrl() {
        Preference.getInstanceFromApp().remove2("auth_url");
    }

    public static String getAuthUrl() {
        return Preference.getInstanceFromApp().getString("auth_url", "");
    }

    /**
     * Stores the given string as-is under auth_switch. clearAuthSwitch removes it, and
     * getAuthSwitch then returns an empty string.
     */
    public static void setAuthSwitch(String url) {
        Preference.getInstanceFromApp().putString2("auth_switch", url);
    }

    public static void clearAuthSwitch() {
        Preference.getInstanceFromApp().remove2("auth_switch");
    }

    public static String getAuthSwitch() {
        return Preference.getInstanceFromApp().getString("auth_switch", "");
    }

    public static void setAuthTid(String url) {
        Preference.getInstanceFromApp().putString2("auth_tid", url);
    }

    public static String getAuthTid() {
        return Preference.getInstanceFromApp().getString("auth_tid", "");
    }

    /**
     * Read back through isLelinkPlayerUsable, which ignores the stored value unless
     * Preference.checkFeature passes for this key.
     */
    public static void setLelinkPlayerUsable(boolean enable) {
        Preference.getInstanceFromApp().putBoolean2("key_lelinkplayer_useable", enable);
    }

    public static void setPlayerType(int type) {
        Preference.getInstanceFromApp().putInt2("key_player_type", type);
    }

    /**
     * The player, surface and video surface types are three separate int keys, each 0 when unset.
     */
    public static int getPlayerType() {
        return Preference.getInstanceFromApp().getInt("key_player_type", 0);
    }

    public static void setSurfaceType(int type) {
        Preference.getInstanceFromApp().putInt2("key_surface_type", type);
    }

    public static int getSurfaceType() {
        return Preference.getInstanceFromApp().getInt("key_surface_type", 0);
    }

    public static void setVideoSurfaceType(int type) {
        Preference.getInstanceFromApp().putInt2("key_video_surface_type", type);
    }

    public static int getVideoSurfaceType() {
        return Preference.getInstanceFromApp().getInt("key_video_surface_type", 0);
    }

    /**
     * Returns false only when the feature check passes and false was stored. If the check fails or
     * nothing is stored, the player counts as usable.
     */
    public static boolean isLelinkPlayerUsable() {
        if (Preference.checkFeature("key_lelinkplayer_useable")) {
            return Preference.getInstanceFromApp().getBoolean("key_lelinkplayer_useable", true);
        }
        return true;
    }

    /**
     * Any stored value other than 2344, including the unset default 0, yields true. Only storing
     * exactly 2344 through setAdPlayer makes this return false.
     */
    public static boolean isAdPlayer() {
        return Preference.getInstanceFromApp().getInt("key_ad_player", 0) != 2344;
    }

    public static void setAdPlayer(int value) {
        Preference.getInstanceFromApp().putInt2("key_ad_player", value);
    }

    public static void setRemotePort(int port) {
        Preference.getInstanceFromApp().putInt2("key_remote_port", port);
    }

    /**
     * Returns 52288 when no port has been stored.
     */
    public static int getRemotePort() {
        return Preference.getInstanceFromApp().getInt("key_remote_port", 52288);
    }

    public static void setTeleControlPort(int port) {
        Preference.getInstanceFromApp().putInt2("key_tele_control_port", port);
    }

    /**
     * Returns 53388 when no tele-control port has been stored.
     */
    public static int getTeleControlPort() {
        return Preference.getInstanceFromApp().getInt("key_tele_control_port", 53388);
    }

    /**
     * Queues a PreferenceAsyncTask for the key on AsyncManager and returns without waiting for it.
     * The second argument passed to exeRunnable is null.
     */
    public static void saveAsync(String key) {
        AsyncManager.getInstance().exeRunnable(new PreferenceAsyncTask(key), null);
    }

    /**
     * This class has no matching setter. The value is Base64-decoded, and if decoding fails the
     * stored text is returned unchanged.
     */
    public static String getLelinkFpData() {
        String lelinkFpData = Preference.getInstanceFromApp().getString("key_lelinkfp_data_b", "");
        lelinkFpData = decodeValue(lelinkFpData);
        return lelinkFpData;
    }

    /**
     * Write errors are caught and logged, so callers never see an exception from the store.
     */
    public static void setRaopData(String data) {
        try {
            Preference.getInstanceFromApp().putString2("key_raop_data", data);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public static String getRaopData() {
        return Preference.getInstanceFromApp().getString("key_raop_data", "");
    }

    /**
     * Same guard as setRaopData: a failing write is logged instead of thrown.
     */
    public static void setLelinkData(String data) {
        try {
            Preference.getInstanceFromApp().putString2("key_lelink_data", data);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public static String getLelinkData() {
        return Preference.getInstanceFromApp().getString("key_lelink_data", "");
    }

    /**
     * The paired getter returns an empty string until a value has been stored.
     */
    public static void setLastBlackDes(String value) {
        Preference.getInstanceFromApp().putString2("lastblackdes", value);
    }

    public static String getLastBlackDes() {
        return Preference.getInstanceFromApp().getString("lastblackdes", "");
    }

    /**
     * Delay is kept as a long, and getNetDelay returns 0 when nothing has been recorded.
     */
    public static void setNetDelay(long value) {
        Preference.getInstanceFromApp().putLong2("net_delay", value);
    }

    public static long getNetDelay() {
        return Preference.getInstanceFromApp().getLong("net_delay", 0);
    }

    /**
     * Uses the same Base64 wrapping as the device name, so raw reads of im_root_b see encoded
     * text. getImRoot is the matching reader.
     */
    public static void setImRoot(String value) {
        value = encodeValue(value);
        Preference.getInstanceFromApp().putString2("im_root_b", value);
    }

    public static String getImRoot() {
        return decodeValue(Preference.getInstanceFromApp().getString("im_root_b", ""));
    }

    /**
     * Only ConfigControl.mainFeatureValue or altFeatureValue is written. Any other flag leaves the
     * stored value as it was.
     */
    public static void setDlnaEnable(int flag) {
        if (flag == ConfigControl.mainFeatureValue || flag == ConfigControl.altFeatureValue) {
            Preference.getInstanceFromApp().putInt2("dlna_enable", flag);
        }
    }

    public static void setDlnaUpc(String upc) {
        Preference.getInstanceFromApp().putString2("dlna_upc", upc);
    }

    /**
     * Returns an empty string whenever Preference.checkFeature fails for dlna_upc, whatever is
     * stored.
     */
    public static String getDlnaUpc() {
        if (!Preference.checkFeature("dlna_upc")) {
            return "";
        }
        return Preference.getInstanceFromApp().getString("dlna_upc", "");
    }

    /**
     * If the feature check fails, DLNA counts as enabled. Otherwise it is enabled only when the
     * stored flag equals mainFeatureValue. The default is mainFeatureValue, so an unset key also
     * means enabled.
     */
    public static boolean isDlnaEnable() {
        if (!Preference.checkFeature("dlna_enable")) {
            return true;
        }
        int flag = Preference.getInstanceFromApp().getInt("dlna_enable", ConfigControl.mainFeatureValue);
        return flag == ConfigControl.mainFeatureValue;
    }

    /**
     * Any stored value other than 1 means disabled. setLelinkFpEnable writes only 0 or 1, and an
     * unset key counts as enabled.
     */
    public static boolean isLelinkFpEnable() {
        int flag = Preference.getInstanceFromApp().getInt("lelink_fp_enable", 1);
        return flag == 1;
    }

    /**
     * Values other than 0 and 1 are dropped without a write.
     */
    public static void setLelinkFpEnable(int flag) {
        if (flag == 1 || flag == 0) {
            Preference.getInstanceFromApp().putInt2("lelink_fp_enable", flag);
        }
    }

    public static void setAuthMode(int authmode) {
        Preference.getInstanceFromApp().putInt2("authmode", authmode);
    }

    /**
     * The auth mode and auth password keys are independent and default to 0 and an empty string.
     */
    public static int getAuthMode() {
        return Preference.getInstanceFromApp().getInt("authmode", 0);
    }

    public static void setAuthPwd(String authPwd) {
        Preference.getInstanceFromApp().putString2("auth_pwd", authPwd);
    }

    public static String getAuthPwd() {
        return Preference.getInstanceFromApp().getString("auth_pwd", "");
    }

    /**
     * Held only in this static field and never written to the preference store. It returns to 1
     * whenever the process restarts, until setAdEnableFlag is called again.
     */
    private static int adEnableFlag = 1;

    public static void setAdEnableFlag(int enableFlag) {
        adEnableFlag = enableFlag;
    }

    public static int getAdEnableFlag() {
        // When the feature check fails, ads report as enabled (1) whatever setAdEnableFlag stored.
        if (!Preference.checkFeature("ad_enable")) {
            return 1;
        }
        return adEnableFlag;
    }

    /**
     * Memory-only like adEnableFlag: it starts at 1 for each process and is lost on restart.
     */
    private static int dataReportFlag = 1;

    public static void setDataReportFlag(int enableFlag) {
        dataReportFlag = enableFlag;
    }

    public static int getDataReportFlag() {
        // A failing feature check forces 1, so setDataReportFlag only takes effect while
        // datareport_enable passes the check.
        if (!Preference.checkFeature("datareport_enable")) {
            return 1;
        }
        return dataReportFlag;
    }

    public static void setMdnsEnable(int enable) {
        Preference.getInstanceFromApp().putInt2("mdns_enable", enable);
    }

    /**
     * Returns 1 both when the feature check fails and when nothing is stored, so only a stored
     * non-1 value passing the check changes the result.
     */
    public static int getMdnsEnable() {
        if (!Preference.checkFeature("mdns_enable")) {
            return 1;
        }
        return Preference.getInstanceFromApp().getInt("mdns_enable", 1);
    }

    public static void setCastPort(int port) {
        Preference.getInstanceFromApp().putInt2("cast_port", port);
    }

    /**
     * -1 means no port is configured. It is returned both when the feature check fails and when
     * the key is unset.
     */
    public static int getCastPort() {
        if (!Preference.checkFeature("cast_port")) {
            return -1;
        }
        return Preference.getInstanceFromApp().getInt("cast_port", -1);
    }

    public static void setShowDetailCastInfo(int flag) {
        Preference.getInstanceFromApp().putInt2("show_detail_cast_info", flag);
    }

    /**
     * Returns 0 when unset and has no feature gate, unlike the logo getters below.
     */
    public static int getShowDetailCastInfo() {
        return Preference.getInstanceFromApp().getInt("show_detail_cast_info", 0);
    }

    public static void setVideoLogo(int enable) {
        Preference.getInstanceFromApp().putInt2("video_logo", enable);
    }

    /**
     * Gated like getMirrorLogo: the value 1 is returned if the check fails or nothing is stored.
     */
    public static int getVideoLogo() {
        if (!Preference.checkFeature("video_logo")) {
            return 1;
        }
        return Preference.getInstanceFromApp().getInt("video_logo", 1);
    }

    public static void setMirrorLogo(int enable) {
        Preference.getInstanceFromApp().putInt2("mirror_logo", enable);
    }

    public static int getMirrorLogo() {
        if (!Preference.checkFeature("mirror_logo")) {
            return 1;
        }
        return Preference.getInstanceFromApp().getInt("mirror_logo", 1);
    }

    public static void setVideoFrameType(int standard) {
        Preference.getInstanceFromApp().putInt2("videoframe_type", standard);
    }

    /**
     * The video and audio frame types use separate keys, with the defaults 1001 and 2000 when
     * unset.
     */
    public static int getVideoFrameType() {
        return Preference.getInstanceFromApp().getInt("videoframe_type", 1001);
    }

    public static void setAudioFrameType(int standard) {
        Preference.getInstanceFromApp().putInt2("audioframe_type", standard);
    }

    public static int getAudioFrameType() {

        return Preference.getInstanceFromApp().getInt("audioframe_type", 2000);
    }

    /**
     * Returns 3 if the feature check fails or the key is unset.
     */
    public static int getPermissionMode() {
        if (!Preference.checkFeature("key_permission_mode")) {
            return 3;
        }
        return Preference.getInstanceFromApp().getInt("key_permission_mode", 3);
    }

    public static void setPermissionMode(int standard) {
        Preference.getInstanceFromApp().putInt2("key_permission_mode", standard);
    }

    /**
     * Gated the same way as the permission mode, falling back to 1.
     */
    public static int getDidType() {
        if (!Preference.checkFeature("key_did_type")) {
            return 1;
        }
        return Preference.getInstanceFromApp().getInt("key_did_type", 1);
    }

    public static void setDidType(int standard) {
        Preference.getInstanceFromApp().putInt2("key_did_type", standard);
    }

    /**
     * The permission SN and back path both return an empty string when their feature check fails,
     * even if a value was stored.
     */
    public static String getPermissionSn() {
        if (!Preference.checkFeature("key_permission_sn")) {
            return "";
        }
        return Preference.getInstanceFromApp().getString("key_permission_sn", "");
    }

    public static void setPermissionSn(String sn) {
        Preference.getInstanceFromApp().putString2("key_permission_sn", sn);
    }

    public static String getPermissionBackPath() {
        if (!Preference.checkFeature("key_permission_backpath")) {
            return "";
        }
        return Preference.getInstanceFromApp().getString("key_permission_backpath", "");
    }

    public static void setPermissionBackPath(String path) {
        Preference.getInstanceFromApp().putString2("key_permission_backpath", path);
    }

    /**
     * The cloud player config text is stored as given, with no parsing or validation here.
     */
    public static void setPlayerCloudConfig(String config) {
        Preference.getInstanceFromApp().putString2("player_cloud_config", config);
    }

    public static String getPlayerCloudConfig() {
        return Preference.getInstanceFromApp().getString("player_cloud_config", "");
    }

    /**
     * Returns 1 when unset, so the music UI counts as enabled until a value is stored.
     */
    public static int getMusicUiEnable() {
        return Preference.getInstanceFromApp().getInt("musicui_enable", 1);
    }

    public static void setMusicUiEnable(int enable) {
        Preference.getInstanceFromApp().putInt2("musicui_enable", enable);
    }

    public static void setResetPlayerWhenMirror(int flag) {
        Preference.getInstanceFromApp().putInt2("resetPlayerWhenMirror_int", flag);
    }

    /**
     * Uses the key suffixed _int. The getter returns 0 when nothing is stored.
     */
    public static int getResetPlayerWhenMirror() {
        return Preference.getInstanceFromApp().getInt("resetPlayerWhenMirror_int", 0);
    }

    public static void setMirrorPinShowType(int flag) {
        Preference.getInstanceFromApp().putInt2("mirror_pin_show_type", flag);
    }

    /**
     * Returns -1 when no pin show type has been stored.
     */
    public static int getMirrorPinShowType() {
        return Preference.getInstanceFromApp().getInt("mirror_pin_show_type", -1);
    }

    public static void setPinShowJson(String json) {
        Preference.getInstanceFromApp().putString2("pin_show_obj_json_str", json);
    }

    /**
     * Defaults to null rather than an empty string, so callers must check for null before parsing
     * the JSON.
     */
    public static String getPinShowJson() {
        return Preference.getInstanceFromApp().getString("pin_show_obj_json_str", null);
    }

    public static void setScrollTextJson(String json) {
        Preference.getInstanceFromApp().putString2("scroll_text_obj_json_str", json);
    }

    /**
     * Also defaults to null, like getPinShowJson.
     */
    public static String getScrollTextJson() {
        return Preference.getInstanceFromApp().getString("scroll_text_obj_json_str", null);
    }

    public static void setAppInfo(String value) {
        Preference.getInstanceFromApp().putString2("appinfo", value);
    }

    /**
     * Returns "0" both when the feature check fails and when nothing is stored.
     */
    public static String getAppInfo() {
        if (!Preference.checkFeature("appinfo")) {
            return "0";
        }
        return Preference.getInstanceFromApp().getString("appinfo", "0");
    }

    /**
     * An empty or null value removes the key instead of storing it, so getLogo then falls back to
     * the resource text.
     */
    public static void setLogo(String value) {
        if (TextUtils.isEmpty(value)) {
            Preference.getInstanceFromApp().remove2("logo");
        } else {
            Preference.getInstanceFromApp().putString2("logo", value);
        }
    }

    /**
     * The resource string is used when the feature check fails or no logo is stored, so this never
     * returns the empty value that setLogo refuses to store.
     */
    public static String getLogo() {
        if (!Preference.checkFeature("logo")) {
            return Resource.getString("lebotouping");
        }
        return Preference.getInstanceFromApp().getString("logo", Resource.getString("lebotouping"));
    }

    public static void setPinMode(int value) {
        Preference.getInstanceFromApp().putInt2("pin_mode", value);
    }

    /**
     * Returns 0 if the feature check fails or the key is unset.
     */
    public static int getPinMode() {
        if (!Preference.checkFeature("pin_mode")) {
            return 0;
        }
        return Preference.getInstanceFromApp().getInt("pin_mode", 0);
    }

    public static void setVideoSetting(int setting) {
        Preference.getInstanceFromApp().putInt2("video_setting", setting);
    }

    /**
     * The video and mirror settings use separate keys, both defaulting to 1.
     */
    public static int getVideoSetting() {
        return Preference.getInstanceFromApp().getInt("video_setting", 1);
    }

    public static void setMirrorSetting(int setting) {
        Preference.getInstanceFromApp().putInt2("mirror_setting", setting);
    }

    public static int getMirrorSetting() {
        return Preference.getInstanceFromApp().getInt("mirror_setting", 1);
    }

    public static void setMirrorLoadingView(int flag) {
        Preference.getInstanceFromApp().putInt2("mirror_loading_view", flag);
    }

    /**
     * Returns 1 when unset, so the loading view counts as on by default.
     */
    public static int getMirrorLoadingView() {
        return Preference.getInstanceFromApp().getInt("mirror_loading_view", 1);
    }

    public static void setMiShowProgress(int flag) {
        Preference.getInstanceFromApp().putInt2("mi_show_progress", flag);
    }

    public static int getMiShowProgress() {
        return Preference.getInstanceFromApp().getInt("mi_show_progress", 0);
    }

    public static void setServerUid(String uid) {
        Preference.getInstanceFromApp().putString2("server_uid", uid);
    }

    /**
     * The server uid, hid and registration time are plain strings, each empty until set.
     */
    public static String getServerUid() {
        return Preference.getInstanceFromApp().getString("server_uid", "");
    }

    public static void setServerHid(String hid) {
        Preference.getInstanceFromApp().putString2("server_hid", hid);
    }

    public static String getServerHid() {
        return Preference.getInstanceFromApp().getString("server_hid", "");
    }

    public static void setRegTime(String time) {
        Preference.getInstanceFromApp().putString2("reg_time", time);
    }

    public static String getRegTime() {
        return Preference.getInstanceFromApp().getString("reg_time", "");
    }

    public static void setDlnaConfig(String dlnaConfig) {
        Preference.getInstanceFromApp().putString2("dlna_config", dlnaConfig);
    }

    /**
     * DLNA config text is stored raw, with no decoding or parsing here.
     */
    public static String getDlnaConfig() {
        return Preference.getInstanceFromApp().getString("dlna_config", "");
    }

    public static void setMultipleSpeed(int multipleSpeed) {
        Preference.getInstanceFromApp().putInt2("multiple_speed", multipleSpeed);
    }

    /**
     * Returns 1 when no speed has been stored.
     */
    public static int getMultipleSpeed() {
        return Preference.getInstanceFromApp().getInt("multiple_speed", 1);
    }

    /**
     * Records the current wall-clock time in milliseconds, overwriting any earlier stamp.
     */
    public static void recordInvalidDevStamp() {
        Preference.getInstanceFromApp().putLong2("report_invalid_dev_stamp", System.currentTimeMillis());
    }

    /**
     * -1 means no stamp has ever been recorded.
     */
    public static long getInvalidDevStamp() {
        return Preference.getInstanceFromApp().getLong("report_invalid_dev_stamp", -1);
    }

    public static long getConferenceIv() {
        return Preference.getInstanceFromApp().getLong("conference_iv", 0);
    }

    /**
     * The conference iv is kept as a long, and getConferenceIv returns 0 when unset.
     */
    public static void setConferenceIv(long iv) {
        Preference.getInstanceFromApp().putLong2("conference_iv", iv);
    }

    public static String getConferencePincodeData() {
        return Preference.getInstanceFromApp().getString("conference_pincode_data", "");
    }

    public static void setConferencePincodeData(String data) {
        Preference.getInstanceFromApp().putString2("conference_pincode_data", data);
    }

    /**
     * Persisted, and separate from the in-memory harassMenuFlag below.
     */
    public static void setShowHarassMenu(int flag) {
        Preference.getInstanceFromApp().putInt2("show_harass_menu", flag);
    }

    public static int getShowHarassMenu() {
        return Preference.getInstanceFromApp().getInt("show_harass_menu", 0);
    }

    /**
     * Kept only in memory, not in the preference store. It is 0 after every process start until
     * setHarassMenuFlag runs.
     */
    private static int harassMenuFlag = 0;

    public static void setHarassMenuFlag(int flag) {
        harassMenuFlag = flag;
    }

    public static int getHarassMenuFlag() {
        return harassMenuFlag;
    }

    public static void setCustomerIdSetting(String data) {
        Preference.getInstanceFromApp().putString2("customer_id_setting", data);
    }

    public static String getCustomerIdSetting() {
        return Preference.getInstanceFromApp().getString("customer_id_setting", "");
    }

    public static void setDlnaInterval(int interval) {
        Preference.getInstanceFromApp().putInt2("dlna_interval", interval);
    }

    /**
     * Zero or negative stored values are replaced by 3: a stored -1 yields 3. Positive values pass
     * through unchanged.
     */
    public static int getDlnaInterval() {
        int interval = Preference.getInstanceFromApp().getInt("dlna_interval", 3);
        return interval > 0 ? interval : 3;
    }

    public static long getDongle4kVideoTime() {
        return Preference.getInstanceFromApp().getLong("skyworth_dongle_4k_video_time", 0);
    }

    public static void setDongle4kVideoTime(long time) {
        Preference.getInstanceFromApp().putLong2("skyworth_dongle_4k_video_time", time);
    }

    /**
     * The 4k tips flag and the 4k video time use separate keys, both 0 when unset.
     */
    public static int get4kVideoTips() {
        return Preference.getInstanceFromApp().getInt("skyworth_4k_video_tips", 0);
    }

    public static void set4kVideoTips(int tips) {
        Preference.getInstanceFromApp().putInt2("skyworth_4k_video_tips", tips);
    }

    public static void setLanguage(int language) {
        Preference.getInstanceFromApp().putInt2("language", language);
    }

    /**
     * -1 means no language has been chosen.
     */
    public static int getLanguage() {
        return Preference.getInstanceFromApp().getInt("language", -1);
    }

    public static void setMirrorDecoder(int decoder) {
        Preference.getInstanceFromApp().putInt2("mirror_decoder", decoder);
    }

    public static int getMirrorDecoder() {
        return Preference.getInstanceFromApp().getInt("mirror_decoder", 0);
    }

    public static void setFeatureCh(int ch) {
        Preference.getInstanceFromApp().putInt2("feature_ch", ch);
    }

    public static int getFeatureCh() {
        return Preference.getInstanceFromApp().getInt("feature_ch", 0);
    }

    /**
     * Returns 45 when no socket wait timeout has been stored.
     */
    public static int getSockWaitTimeout() {
        return Preference.getInstanceFromApp().getInt("sock_wait_timeout", 45);
    }

    public static void setSockWaitTimeout(int value) {
        Preference.getInstanceFromApp().putInt2("sock_wait_timeout", value);
    }

    public static void setPermissionDidData(String data) {
        Preference.getInstanceFromApp().putString2("perssion_did_data", data);
    }

    public static String getPermissionDidData() {
        return Preference.getInstanceFromApp().getString("perssion_did_data", "");
    }

    public static void setLowLatency(int value) {
        Preference.getInstanceFromApp().putInt2("low_latency_1", value);
    }

    /**
     * Uses the key low_latency_1 and returns -1 when unset.
     */
    public static int getLowLatency() {
        return Preference.getInstanceFromApp().getInt("low_latency_1", -1);
    }

    public static void setPreferIp(int value) {
        Preference.getInstanceFromApp().putInt2("prefer_ip", value);
    }

    public static int getPreferIp() {
        return Preference.getInstanceFromApp().getInt("prefer_ip", 0);
    }

    public static void setPreferVolumeType(int value) {
        Preference.getInstanceFromApp().putInt2("prefer_volume_type", value);
    }

    public static int getPreferVolumeType() {
        return Preference.getInstanceFromApp().getInt("prefer_volume_type", 0);
    }

    /**
     * Stores the raw port spec. getServerPortArray accepts it either as a "start-end" range or as
     * a comma-separated list.
     */
    public static void setServerPorts(String data) {
        Preference.getInstanceFromApp().putString2("server_ports", data);
    }

    public static int getPreferMultipleType() {
        return Preference.getInstanceFromApp().getInt("prefer_multiple_type", 0);
    }

    public static void setPreferMultipleType(int value) {
        Preference.getInstanceFromApp().putInt2("prefer_multiple_type", value);
    }

    public static boolean isAgreedService() {
        return Preference.getInstanceFromApp().getBoolean("agreed_service", false);
    }

    /**
     * Only the agreed_service key is written here. open_service_agree is a separate flag with its
     * own setter.
     */
    public static void setAgreedService(boolean agree) {
        Preference.getInstanceFromApp().putBoolean2("agreed_service", agree);
    }

    public static boolean isOpenServiceAgree() {
        return Preference.getInstanceFromApp().getBoolean("open_service_agree", false);
    }

    public static void setOpenServiceAgree(boolean agree) {
        Preference.getInstanceFromApp().putBoolean2("open_service_agree", agree);
    }


    public static int getPreferPopMode() {
        return Preference.getInstanceFromApp().getInt("prefer_pop_mode", 0);
    }

    public static void setPreferPopMode(int value) {
        Preference.getInstanceFromApp().putInt2("prefer_pop_mode", value);
    }

    /**
     * Turns the stored spec into explicit ports. It returns null when the spec is missing, too
     * short, malformed or fails to parse, and never returns an empty array.
     */
    public static int[] getServerPortArray() {
        try {
            String data = Preference.getInstanceFromApp().getString("server_ports", null);
            int[] result = null;
            if (!TextUtils.isEmpty(data)) {
                // The range form is tested first, so a string with both '-' and ',' is read as a
                // range. Its comma part then makes valueOf throw, which ends in null.
                if (data.contains("-")) {
                    String[] arr = data.split("-");
                    if (arr != null && arr.length == 2) {
                        int start = Integer.valueOf(arr[0]);
                        int end = Integer.valueOf(arr[1]);
                        if (start >= 0 && end >= 0) {
                            // A range must span at least 30 ports. "50000-50029" gives 50029 -
                            // 50000 = 29, which produces 30 entries from 50000 to 50029.
                            // "50000-50010" yields null, and so does a reversed range, whose
                            // difference is negative.
                            if ((end - start) >= 29) {
                                int num = end - start + 1;
                                result = new int[num];
                                for (int i = start; i <= end; i++) {
                                    result[i - start] = i;
                                }
                            }
                        }
                    }
                } else if (data.contains(",")) {
                    String[] arr = data.split(",");
                    // A comma list needs at least 30 entries. Its values are not checked for sign
                    // or order, unlike the non-negative check in the range form.
                    if (arr != null && arr.length >= 30) {
                        result = new int[arr.length];
                        for (int i = 0; i < arr.length; i++) {
                            result[i] = Integer.valueOf(arr[i]);
                        }
                    }
                }
            }
            // result stays null when the data is empty or fails the size rules.
            return result;
        } catch (Exception e) {
            // A parse error, such as a blank or non-numeric entry, is logged and null is returned
            // instead of a partly filled array.
            SinkLog.w(TAG, e);
        }
        return null;
    }

    public static void setAuthPreId(String authPreId) {
        Preference.getInstanceFromApp().putString2("auth_pre_id", authPreId);
    }

    public static String getAuthPreId() {
        return Preference.getInstanceFromApp().getString("auth_pre_id", "");
    }

    public static void setAuthBlacklistFlag(int flag) {
        Preference.getInstanceFromApp().putInt2("auth_blacklist_flag", flag);
    }

    public static int getAuthBlacklistFlag() {
        return Preference.getInstanceFromApp().getInt("auth_blacklist_flag", 0);
    }

    public static void setAuthBindStatus(int value) {
        Preference.getInstanceFromApp().putInt2("auth_bind_status", value);
    }

    /**
     * The blacklist flag and the bind status are separate int keys, each 0 when unset.
     */
    public static int getAuthBindStatus() {
        return Preference.getInstanceFromApp().getInt("auth_bind_status", 0);
    }

    public static void setEnvReportTime(long value) {
        Preference.getInstanceFromApp().putLong2("env_report_time", value);
    }

    /**
     * Returns 0 when no report time has been recorded.
     */
    public static long getEnvReportTime() {
        return Preference.getInstanceFromApp().getLong("env_report_time", 0);
    }

    /**
     * Keeps at most 100 device ids in one ';'-joined string, dropping the oldest first. The
     * existing list is read through getFullMirrorDevices before the new id is added.
     */
    public static void appendFullMirrorDevice(String deviceId) {
        String[] datas = getFullMirrorDevices();
        if (datas == null) {
            // With no stored list, the id alone becomes the whole string.
            Preference.getInstanceFromApp().putString2("full_mirror_device", deviceId);
        } else if (datas.length < 100) {
            // Below 100 entries, every entry is kept and the new id is appended: "a;b" plus "c"
            // gives "a;b;c".
            StringBuilder sb = new StringBuilder();
            for (String ele : datas) {
                sb.append(ele).append(";");
            }
            // No duplicate check is made, so an id already in the list is appended again. An id
            // containing ';' reads back as separate entries.
            sb.append(deviceId);
            Preference.getInstanceFromApp().putString2("full_mirror_device", sb.toString());
        } else {
            StringBuilder sb = new StringBuilder();
            // At 100 or more entries, starting from length - 99 keeps the newest 99 and then
            // appends the new id. For 100 entries, indices 1 to 99 are kept and the total stays
            // 100.
            for (int i = datas.length - 100 + 1; i < datas.length; i++) {
                sb.append(datas[i]).append(";");
            }
            sb.append(deviceId);
            Preference.getInstanceFromApp().putString2("full_mirror_device", sb.toString());
        }
    }

    /**
     * Returns null when nothing or an empty string is stored. Otherwise it returns the entries
     * split on ';' in insertion order.
     */
    public static String[] getFullMirrorDevices() {
        String data = Preference.getInstanceFromApp().getString("full_mirror_device", null);
        String[] result = null;
        if (!TextUtils.isEmpty(data)) {
            result = data.split(";");
        }
        return result;
    }

    public static void setAdConnectTimeout(int time) {
        Preference.getInstanceFromApp().putInt2("ad_connect_timeout", time);
    }

    /**
     * The ad connect timeout, retry count and list space time are each 0 when unset.
     */
    public static int getAdConnectTimeout() {
        return Preference.getInstanceFromApp().getInt("ad_connect_timeout", 0);
    }

    public static void setAdRetryCount(int value) {
        Preference.getInstanceFromApp().putInt2("ad_retry_count", value);
    }

    public static int getAdRetryCount() {
        return Preference.getInstanceFromApp().getInt("ad_retry_count", 0);
    }

    public static void setVideoListAdSpaceTime(int value) {
        Preference.getInstanceFromApp().putInt2("video_list_ad_space_time", value);
    }

    public static int getVideoListAdSpaceTime() {
        return Preference.getInstanceFromApp().getInt("video_list_ad_space_time", 0);
    }

    /**
     * The key uses the mixed-case spelling mirror_Logo_hide, and the setter and getter must match
     * it exactly.
     */
    public static void setMirrorLogoHidden(boolean hidden) {
        Preference.getInstanceFromApp().putBoolean2("mirror_Logo_hide", hidden);
    }

    public static boolean isMirrorLogoHidden() {
        return Preference.getInstanceFromApp().getBoolean("mirror_Logo_hide", false);
    }

    public static void setMirrorSourceInfoShow(int value) {
        Preference.getInstanceFromApp().putInt2("mirror_source_info_show", value);
    }

    /**
     * The mirror source info and mirror menu show type both return 0 when unset.
     */
    public static int getMirrorSourceInfoShow() {
        return Preference.getInstanceFromApp().getInt("mirror_source_info_show", 0);
    }

    public static void setMirrorMenuShowType(int value) {
        Preference.getInstanceFromApp().putInt2("mirror_menu_show_type", value);
    }

    public static int getMirrorMenuShowType() {
        return Preference.getInstanceFromApp().getInt("mirror_menu_show_type", 0);
    }

    public static void setAuthDomain(int value) {
        Preference.getInstanceFromApp().putInt2("auth_domain", value);
    }

    /**
     * -1 means no auth domain has been stored.
     */
    public static int getAuthDomain() {
        return Preference.getInstanceFromApp().getInt("auth_domain", -1);
    }


    public static void setUserId(String userId) {
        Preference.getInstanceFromApp().putString2("user_id", userId);
    }

    /**
     * The user id and session id are plain strings, empty until set.
     */
    public static String getUserId() {
        return Preference.getInstanceFromApp().getString("user_id", "");
    }

    public static void setUserSessionId(String sessionId) {
        Preference.getInstanceFromApp().putString2("user_session_id", sessionId);
    }

    public static String getUserSessionId() {
        return Preference.getInstanceFromApp().getString("user_session_id", "");
    }

    public static void setLogDir(String value) {
        Preference.getInstanceFromApp().putString2("log_dir", value);
    }

    /**
     * Defaults to null, like getPhotoDir, so callers must handle a missing directory.
     */
    public static String getLogDir() {
        return Preference.getInstanceFromApp().getString("log_dir", null);
    }

    public static void setPhotoDir(String value) {
        Preference.getInstanceFromApp().putString2("photo_dir", value);
    }

    public static String getPhotoDir() {
        return Preference.getInstanceFromApp().getString("photo_dir", null);
    }

    public static void setBroadcastState(int state) {
        Preference.getInstanceFromApp().putInt2("broadcast_state", state);
    }

    /**
     * Returns 0 when no broadcast state has been stored.
     */
    public static int getBroadcastState() {
        return Preference.getInstanceFromApp().getInt("broadcast_state", 0);
    }


    public static void setLelinkFpAssistantStatus(int value) {
        Preference.getInstanceFromApp().putInt2("lelink_fp_assistant_status", value);
    }

    /**
     * Returns 0 when no assistant status has been stored.
     */
    public static int getLelinkFpAssistantStatus() {
        return Preference.getInstanceFromApp().getInt("lelink_fp_assistant_status", 0);
    }

    /**
     * Returns 0 when unset. setMirrorSyncFlog writes the same key.
     */
    public static int getMirrorSyncFlog() {
        return Preference.getInstanceFromApp().getInt("mirror_sync_flog", 0);
    }

    public static void setMirrorSyncFlog(int standard) {
        Preference.getInstanceFromApp().putInt2("mirror_sync_flog", standard);
    }

    public static void setPreemptViewShow(boolean show) {
        Preference.getInstanceFromApp().putBoolean2("key_preempt_view_show", show);
    }

    /**
     * Defaults to true, so the preempt view shows until it is explicitly turned off.
     */
    public static boolean isPreemptViewShow() {
        return Preference.getInstanceFromApp().getBoolean("key_preempt_view_show", true);
    }

    /**
     * Paired with getPlayerRetryFlog, which defaults to 1 when nothing is stored.
     */
    public static void setPlayerRetryFlog(int standard) {
        Preference.getInstanceFromApp().putInt2("player_retry_flog", standard);
    }

    public static void setIjkplayerH265Mediacodec(int standard) {
        Preference.getInstanceFromApp().putInt2("ijkplayer_h265_mediacodec", standard);
    }

    /**
     * Returns 0 when no value has been stored.
     */
    public static int getIjkplayerH265Mediacodec() {
        return Preference.getInstanceFromApp().getInt("ijkplayer_h265_mediacodec", 0);
    }

    public static void setShowProgressWhenPaused(boolean show) {
        Preference.getInstanceFromApp().putBoolean2("show_progress_when_paused", show);
    }

    /**
     * The progress-when-paused and mirror-monitor flags both default to false.
     */
    public static boolean isShowProgressWhenPaused() {
        return Preference.getInstanceFromApp().getBoolean("show_progress_when_paused", false);
    }

    public static void setShowMirrorMonitor(boolean show) {
        Preference.getInstanceFromApp().putBoolean2("show_mirror_monitor", show);
    }

    public static boolean isShowMirrorMonitor() {
        return Preference.getInstanceFromApp().getBoolean("show_mirror_monitor", false);
    }

    public static int getPlayerRetryFlog() {
        return Preference.getInstanceFromApp().getInt("player_retry_flog", 1);
    }

    public static void setNativeControlSwitch(int standard) {
        Preference.getInstanceFromApp().putInt2("native_cibn_control_switch", standard);
    }

    public static int getNativeControlSwitch() {
        return Preference.getInstanceFromApp().getInt("native_cibn_control_switch", 0);
    }

    /**
     * The key ends with a space, and getCompanyFreeSourceDevices uses the identical string. Both
     * must keep it for the setter and getter to meet.
     */
    public static void setCompanyFreeSourceDevices(int standard) {
        Preference.getInstanceFromApp().putInt2("company_free_source_devices ", standard);
    }

    public static int getCompanyFreeSourceDevices() {
        // Returns 5 when nothing is stored under the space-suffixed key.
        return Preference.getInstanceFromApp().getInt("company_free_source_devices ", 5);
    }

    public static void setSuperDeviceId(String standard) {
        Preference.getInstanceFromApp().putString2("super_device_id", standard);
    }

    public static String getSuperDeviceId() {
        return Preference.getInstanceFromApp().getString("super_device_id", "");
    }

    public static void setCompanyAccount(String standard) {
        Preference.getInstanceFromApp().putString2("company_account", standard);
    }

    public static String getCompanyAccount() {
        return Preference.getInstanceFromApp().getString("company_account", "");
    }


    /**
     * The key also ends with a space, matching getJumpDownloadPackage exactly.
     */
    public static void setJumpDownloadPackage(String standard) {
        Preference.getInstanceFromApp().putString2("jump_download_package ", standard);
    }

    public static String getJumpDownloadPackage() {
        return Preference.getInstanceFromApp().getString("jump_download_package ", "");
    }

    public static void setAutoDeleteSourceDeviceDay(int standard) {
        Preference.getInstanceFromApp().putInt2("auto_delete_source_device_day", standard);
    }

    /**
     * Returns 0 when no day count has been stored.
     */
    public static int getAutoDeleteSourceDeviceDay() {
        return Preference.getInstanceFromApp().getInt("auto_delete_source_device_day", 0);
    }

    public static void setSdkConfigData(String standard) {
        Preference.getInstanceFromApp().putString2("sdk_config_data", standard);
    }

    /**
     * The SDK config data and watermark info are stored as raw strings, empty until set.
     */
    public static String getSdkConfigData() {
        return Preference.getInstanceFromApp().getString("sdk_config_data", "");
    }

    public static void setAutoWaterMarkInfo(String standard) {
        Preference.getInstanceFromApp().putString2("auto_water_mark_info", standard);
    }

    public static String getAutoWaterMarkInfo() {
        return Preference.getInstanceFromApp().getString("auto_water_mark_info", "");
    }

    public static void setLoadingImg(String path) {
        Preference.getInstanceFromApp().putString2("loading_img", path);
    }

    /**
     * Defaults to null, so callers must handle a missing image path.
     */
    public static String getLoadingImg() {
        return Preference.getInstanceFromApp().getString("loading_img", null);
    }

    public static void setLoadingImgTime(int time) {
        Preference.getInstanceFromApp().putInt2("loading_img_time", time);
    }

    /**
     * The image display time and the showed flag are separate keys, defaulting to 0 and false.
     */
    public static int getLoadingImgTime() {
        return Preference.getInstanceFromApp().getInt("loading_img_time", 0);
    }

    public static void setLoadingImgShowed(boolean showed) {
        Preference.getInstanceFromApp().putBoolean2("loading_img_showed", showed);
    }

    public static boolean isLoadingImgShowed() {
        return Preference.getInstanceFromApp().getBoolean("loading_img_showed", false);
    }

    public static void setPlayerCustomLaunchMode(int flag) {
        Preference.getInstanceFromApp().putInt2("player_customLaunch_mode", flag);
    }

    /**
     * -1 means no custom launch mode has been stored.
     */
    public static int getPlayerCustomLaunchMode() {
        return Preference.getInstanceFromApp().getInt("player_customLaunch_mode", -1);
    }

    public static void setVendorSystem(int flag) {
        Preference.getInstanceFromApp().putInt2("is_hisense_system", flag);
    }

    /**
     * Returns 0 when unset. setVendorSystem writes the same key.
     */
    public static int getVendorSystem() {
        return Preference.getInstanceFromApp().getInt("is_hisense_system", 0);
    }

    public static void setRenderMedia(boolean render) {
        Preference.getInstanceFromApp().putBoolean2("render_media", render);
    }

    public static boolean isRenderMedia() {
        return Preference.getInstanceFromApp().getBoolean("render_media", false);
    }

    /**
     * Creates a UUID with CreateUtils.createUuid on first use and stores it, so later calls return
     * the same value. An empty stored value counts as missing and is replaced.
     */
    public static String getDlnaUuid(Context context) {
        String uuid = Preference.getInstanceFromApp().getString("dlna_uuid", null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = CreateUtils.createUuid(context);
            Preference.getInstanceFromApp().putString2("dlna_uuid", uuid);
        }
        return uuid;
    }

    /**
     * Returns null until getDlnaUuid has created a UUID, and never creates one itself.
     */
    public static String getStoredDlnaUuid() {
        return Preference.getInstanceFromApp().getString("dlna_uuid", null);
    }

    public static void setDeviceFunclistInfo(String flag) {
        Preference.getInstanceFromApp().putString2("device_funclist_info", flag);
    }

    public static String getDeviceFunclistInfo() {
        return Preference.getInstanceFromApp().getString("device_funclist_info", "");
    }

    public static void setDeviceType(int flag) {
        Preference.getInstanceFromApp().putInt2("device_type", flag);
    }

    /**
     * Returns 0 when no device type has been stored.
     */
    public static int getDeviceType() {
        return Preference.getInstanceFromApp().getInt("device_type", 0);
    }

    public static void setInstallAppList(String names) {
        Preference.getInstanceFromApp().putString2("install_app_list", names);
    }

    public static String getInstallAppList() {
        return Preference.getInstanceFromApp().getString("install_app_list", "");
    }

    public static void setResourceIdMeetingQr(String standard) {
        Preference.getInstanceFromApp().putString2("resource_id_meeting_qr", standard);
    }

    /**
     * Both resource ids default to null rather than an empty string.
     */
    public static String getResourceIdMeetingQr() {
        return Preference.getInstanceFromApp().getString("resource_id_meeting_qr", null);
    }

    public static void setResourceIdTvVip(String resourceId) {
        Preference.getInstanceFromApp().putString2("resource_id_tv_vipzyw_qy_sqgm", resourceId);
    }

    public static String getResourceIdTvVip() {
        return Preference.getInstanceFromApp().getString("resource_id_tv_vipzyw_qy_sqgm", null);
    }

    public static void setScaleTip(boolean arg) {
        Preference.getInstanceFromApp().putBoolean2("hisense_scale_tip", arg);
    }

    /**
     * Defaults to true, while the matching enable flag below defaults to false.
     */
    public static boolean isScaleTip() {
        return Preference.getInstanceFromApp().getBoolean("hisense_scale_tip", true);
    }

    public static void setScaleEnable(boolean arg) {
        Preference.getInstanceFromApp().putBoolean2("hisense_scale_enable", arg);
    }

    public static boolean isScaleEnable() {
        return Preference.getInstanceFromApp().getBoolean("hisense_scale_enable", false);
    }

    /**
     * Same pattern as saveAsync, but queues a PreferenceAsyncBusTask for the key.
     */
    public static void saveAsyncBus(String key) {
        AsyncManager.getInstance().exeRunnable(new PreferenceAsyncBusTask(key), null);
    }

    /**
     * The stored bus_con string goes through Preference.decrypt before it is returned, so the key
     * holds a non-plain form that should not be read directly. No setter for it exists in this
     * class.
     */
    public static String getBusConfig() {
        String conf = Preference.getInstanceFromApp().getString("bus_con", "");
        String decrypt = Preference.getInstanceFromApp().decrypt(conf);
        return decrypt;
    }

    /**
     * Encodes the UTF-8 bytes with Base64.DEFAULT, which wraps long output and ends it with a
     * newline. On any failure, including a null value, the input is returned as it was given.
     */
    private static String encodeValue(String value) {
        try {
            value = Base64.encodeToString(value.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return value;
    }

    /**
     * Reverses encodeValue, and the line breaks added by DEFAULT are accepted when decoding. The
     * bytes become text with the platform default charset. On failure, such as bad padding, the
     * input is returned unchanged instead of throwing.
     */
    private static String decodeValue(String value) {
        try {
            value = new String(Base64.decode(value.getBytes("UTF-8"), Base64.DEFAULT));
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return value;
    }

    public static void setPreferAudioBufferSize(int standard) {
        Preference.getInstanceFromApp().putInt2("prefer_audio_buffersize", standard);
    }

    /**
     * The audio buffer size, timeout and drop-frame settings are separate int keys, each 0 when
     * unset.
     */
    public static int getPreferAudioBufferSize() {
        return Preference.getInstanceFromApp().getInt("prefer_audio_buffersize", 0);
    }

    public static void setPreferAudioTimeout(int standard) {
        Preference.getInstanceFromApp().putInt2("prefer_audio_timeout", standard);
    }

    public static int getPreferAudioTimeout() {
        return Preference.getInstanceFromApp().getInt("prefer_audio_timeout", 0);
    }

    public static void setPreferAudioDropFrame(int standard) {
        Preference.getInstanceFromApp().putInt2("prefer_audio_dropframe", standard);
    }

    public static int getPreferAudioDropFrame() {
        return Preference.getInstanceFromApp().getInt("prefer_audio_dropframe", 0);
    }

    public static void setMirrorMenuShow(int standard) {
        Preference.getInstanceFromApp().putInt2("mirror_menu_show", standard);
    }

    public static int getMirrorMenuShow() {
        return Preference.getInstanceFromApp().getInt("mirror_menu_show", 0);
    }

    public static void setDisplayModeMenu(String standard) {
        Preference.getInstanceFromApp().putString2("display_mode_menu", standard);
    }

    /**
     * The display mode menu is stored as a string, empty when unset, while the mirror menu show
     * flag above is an int.
     */
    public static String getDisplayModeMenu() {
        return Preference.getInstanceFromApp().getString("display_mode_menu", "");
    }


    public static void setDeviceCode(String standard) {
        Preference.getInstanceFromApp().putString2("device_code", standard);
    }

    public static String getDeviceCode() {
        return Preference.getInstanceFromApp().getString("device_code", "");
    }

    public static void setSonicTimeout(int standard) {
        Preference.getInstanceFromApp().putInt2("sonic_timeout", standard);
    }

    /**
     * Returns 60 when no sonic timeout has been stored.
     */
    public static int getSonicTimeout() {
        return Preference.getInstanceFromApp().getInt("sonic_timeout", 60);
    }

    /**
     * The sonic, Bluetooth publish, Bluetooth browse and P2P publish flags each default to false.
     */
    public static boolean isPublishSonic() {
        return Preference.getInstanceFromApp().getBoolean("publish_sonic", false);
    }

    public static void setPublishSonic(boolean arg) {
        Preference.getInstanceFromApp().putBoolean2("publish_sonic", arg);
    }

    public static boolean isPublishBluetooth() {
        return Preference.getInstanceFromApp().getBoolean("publish_bluetooth", false);
    }

    public static void setPublishBluetooth(boolean arg) {
        Preference.getInstanceFromApp().putBoolean2("publish_bluetooth", arg);
    }

    public static boolean isBrowseBluetooth() {
        return Preference.getInstanceFromApp().getBoolean("browse_bluetooth", false);
    }

    public static void setBrowseBluetooth(boolean arg) {
        Preference.getInstanceFromApp().putBoolean2("browse_bluetooth", arg);
    }

    public static boolean isPublishP2P() {
        return Preference.getInstanceFromApp().getBoolean("publish_P2P", false);
    }

    public static void setPublishP2P(boolean arg) {
        Preference.getInstanceFromApp().putBoolean2("publish_P2P", arg);
    }

    public static void setLelinkFp2(int standard) {
        Preference.getInstanceFromApp().putInt2("lelinkfp_2", standard);
    }

    /**
     * Returns 0 when no value has been stored.
     */
    public static int getLelinkFp2() {
        return Preference.getInstanceFromApp().getInt("lelinkfp_2", 0);
    }

    public static void setSmoothMode(int standard) {
        Preference.getInstanceFromApp().putInt2("smooth_mode", standard);
    }

    /**
     * The smooth mode and video decode settings are separate int keys, both 0 when unset.
     */
    public static int getSmoothMode() {
        return Preference.getInstanceFromApp().getInt("smooth_mode", 0);
    }

    public static void setVideoDecode(int standard) {
        Preference.getInstanceFromApp().putInt2("video_decode", standard);
    }

    public static int getVideoDecode() {
        return Preference.getInstanceFromApp().getInt("video_decode", 0);
    }

}
