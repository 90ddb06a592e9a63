/*
 * Gives the rest of the sink SDK one static entry point for persisted settings and a few in-memory
 * flags. Most methods are a getter and setter pair over one key in the Preference singleton, and
 * the getter returns a fixed default when nothing is stored. Some getters first ask
 * Preference.checkFeature about their key and return a hard-coded value when it says no. A few
 * values are kept in Base64 form, a few are derived from stored text (mirror resolution, effective
 * frame rate, server port array, capped device list), and three flags live only in static fields,
 * so they start over on each process start. Two submit methods hand data to tasks run through
 * AsyncManager instead of writing it on the caller's thread.
 */
package com.hpplay.sdk.sink.store;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.Channel;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.PlayerConfig;
import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Resource;

import java.util.Random;

public class PreferenceStore {
    private static final String TAG = "Preference";
    /**
     * Shared generator, used only to pick the numeric suffix of a first-time device name.
     */
    private static Random random = new Random();
    /**
     * Held only in memory and never written to Preference, so it returns to 1 whenever the process
     * restarts, whatever setAdEnableFlag set before.
     */
    private static int adEnableFlag = 1;
    /**
     * Memory-only like adEnableFlag: starts at 1 on each process start and is changed only through
     * setDataReportFlag.
     */
    private static int dataReportFlag = 1;
    /**
     * Memory-only copy, separate from the persisted mirror_setting key read by getMirrorSetting;
     * it is 0 until setCachedMirrorSetting runs.
     */
    private static int cachedMirrorSetting = 0;
    @Deprecated
    private final String keyNotifySizeChanged = "notify_size_changed";
    @Deprecated
    private final String keyDeviceName = "device_name";
    @Deprecated
    private final String keyLelinkFpData = "key_lelinkfp_data";
    @Deprecated
    private final String keyImRoot = "im_root";
    @Deprecated
    private final String keyIpType = "ip_type";
    @Deprecated
    private final String keyPreLogin = "pre_login";
    @Deprecated
    private final String keyLoginParams = "key_login_params";
    @Deprecated
    private final String keyLoginParamsTime = "key_login_params_time";
    @Deprecated
    private final String keyDeviceScannerDate = "device_scanner_date";
    @Deprecated
    private final String keyDeviceScannerPre = "device_scanner_pre";

    /**
     * Lazily creates the name. With nothing stored, it builds a fixed prefix plus nextInt(100), so
     * the suffix is 0 to 99. It then saves that name in Base64 form and returns the plain text.
     * Later calls decode the stored Base64. Example: the first call draws 42 and returns
     * prefix+"42", and every later call decodes that same value.
     */
    public static String getDeviceName() {
        String name = Preference.getInstance().getString("device_name_b", "");
        if (TextUtils.isEmpty(name)) {
            name = "\u4e50\u6295" + random.nextInt(100);
            SinkLog.i(TAG, "Init device name: " + name);
            // Saving before returning keeps the generated name stable; without it, each call on an
            // empty store would draw a new random suffix.
            setDeviceName(name);
            return name;
        }
        return base64Decode(name);
    }

    /**
     * The key holds the Base64 form of the UTF-8 bytes, so anything reading device_name_b directly
     * gets encoded text; getDeviceName decodes it.
     */
    public static void setDeviceName(String deviceName) {
        String name = base64Encode(deviceName);
        Preference.getInstance().putString("device_name_b", name);
    }

    /**
     * Stored as plain text with no encoding, unlike the device name; empty when never set.
     */
    public static String getDlnaNameAlias() {
        return Preference.getInstance().getString("dlna_name_alias", "");
    }

    public static void setDlnaNameAlias(String deviceName) {
        Preference.getInstance().putString("dlna_name_alias", deviceName);
    }

    public static String getFeedbackUrl() {
        // The built-in default applies only while no feedback_url has been saved; an empty string
        // saved through setFeedbackUrl is returned as is.
        return Preference.getInstance().getString("feedback_url", "http://h5.cast-help.example/webapps/tv/dongle/#/faq/index");
    }

    public static void setFeedbackUrl(String url) {
        Preference.getInstance().putString("feedback_url", url);
    }

    public static int getDisplayMode() {
        return Preference.getInstance().getInt("display_mode", 0);
    }

    public static void setDisplayMode(int displayMode) {
        Preference.getInstance().putInt("display_mode", displayMode);
    }

    public static int getDisplayMirrorMode() {
        // Default 7 here, while the separate display_mode key defaults to 0; the two are read and
        // written independently.
        return Preference.getInstance().getInt("display_mirror_mode", 7);
    }

    public static void setDisplayMirrorMode(int displayMode) {
        Preference.getInstance().putInt("display_mirror_mode", displayMode);
    }

    public static void setMirrorResolution(int sw, int sh) {
        // Packs both sizes into one string such as "1280*720", which getMirrorResolution splits
        // back on '*'.
        Preference.getInstance().putString("mirror_resolution", sw + "*" + sh);
    }

    public static void clearMirrorResolution() {
        // Removing the key sends getMirrorResolution back to its fallbacks (lower-pixel check,
        // then orientation or 1920x1080).
        Preference.getInstance().remove("mirror_resolution");
    }

    /**
     * Returns {width, height} in this order of precedence: a well-formed stored value; else, only
     * when nothing is stored, 1280x720 if Feature.isUseLowerPix says so; else a portrait or
     * landscape full-HD pair for portrait-mirror channels; else 1920x1080.
     */
    public static int[] getMirrorResolution(Context context) {
        String res = Preference.getInstance().getString("mirror_resolution", "");
        if (!TextUtils.isEmpty(res)) {
            // The '*' is escaped because split takes a regular expression, where a bare '*' is a
            // quantifier and would not split as meant.
            String[] wh = res.split("\\*");
            if (wh != null && wh.length == 2) {
                try {
                    return new int[]{Integer.parseInt(wh[0]), Integer.parseInt(wh[1])};
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        } else if (Feature.isUseLowerPix(context)) {
            // Reached only when no resolution is stored at all, so a saved value always overrides
            // the lower-pixel preference.
            return new int[]{1280, 720};
        }
        if (Channel.isPortraitMirrorChannel()) {
            int mOrientation = context.getResources().getConfiguration().orientation;
            // 1 is Configuration.ORIENTATION_PORTRAIT, so a portrait screen gets a tall 1080x1920
            // frame and any other orientation gets 1920x1080.
            if (mOrientation == 1) {
                return new int[]{1080, 1920};
            } else {
                return new int[]{1920, 1080};
            }
        }
        return new int[]{1920, 1080};
    }

    public static void setFpsMax(int fps) {
        // Only 0, 30 and 60 are stored; any other value, e.g. 45, is dropped silently and the
        // previous setting stays. 0 clears the override so getEffectiveFps falls back to its other
        // sources.
        if (fps == 0 || fps == 30 || fps == 60) {
            Preference.getInstance().putInt("Fps_Max", fps);
        }
    }

    /**
     * Resolves the frame rate in this order: a non-zero stored Fps_Max; else a cloud config fps of
     * exactly 30 or 60; else Feature.getMaxFps when positive; else 30. Example: nothing stored,
     * cloud fps 45, getMaxFps returns 0, which gives 30.
     */
    public static int getEffectiveFps() {
        int value = Preference.getInstance().getInt("Fps_Max", 0);
        if (value != 0) {
            return value;
        }
        PlayerConfig playerConfig = PlayerConfig.getInstance();
        PlayerConfigBean.DataEntity pcc = playerConfig.getCloudConfig();
        int c = Feature.getMaxFps();
        // Cloud values other than 30 and 60 are ignored here rather than passed on, so an odd
        // cloud fps never reaches the caller.
        if (pcc != null && (pcc.fps == 30 || pcc.fps == 60)) {
            c = pcc.fps;
        } else if (c <= 0) {
            c = 30;
        }
        return c;
    }

    public static int getFpsMax() {
        // The raw stored override only, 0 when unset; unlike getEffectiveFps it does not consult
        // the cloud config or Feature.
        return Preference.getInstance().getInt("Fps_Max", 0);
    }

    public static void setShowFps(boolean showFps) {
        Preference.getInstance().putBoolean("show_fps", showFps);
    }

    public static boolean isShowFps() {
        return Preference.getInstance().getBoolean("show_fps", false);
    }

    /**
     * @param mode    模式
     * @param service 服务类型
     */
    public static void setPreemptMode(int mode, int service) {
        // Service 100 writes the cloud key and 101 the local key; any other service value stores
        // nothing.
        switch (service) {
            case 100:
                Preference.getInstance().putInt("preemptMode_cloud", mode);
                break;
            case 101:
                Preference.getInstance().putInt("preemptMode_local", mode);
                break;
        }
    }

    /**
     * Defaults differ per service: 2 for 100 (cloud) and 0 for 101 (local). An unknown service
     * always yields 0 without reading storage.
     */
    public static int getPreemptMode(int service) {
        int mode = 0;
        switch (service) {
            case 100:
                mode = Preference.getInstance().getInt("preemptMode_cloud", 2);
                break;
            case 101:
                mode = Preference.getInstance().getInt("preemptMode_local", 0);
                break;
        }
        return mode;
    }

    public static void setAuthUrl(String url) {
        Preference.getInstance().putString("auth_url", url);
    }

    /**
     * After removal getAuthUrl returns the empty-string default.
     */
    public static void clearAuthUrl() {
        Preference.getInstance().remove("auth_url");
    }

    public static String getAuthUrl() {
        return Preference.getInstance().getString("auth_url", "");
    }

    public static void setAuthSwitch(String url) {
        Preference.getInstance().putString("auth_switch", url);
    }

    /**
     * After removal getAuthSwitch returns the empty-string default.
     */
    public static void clearAuthSwitch() {
        Preference.getInstance().remove("auth_switch");
    }

    public static String getAuthSwitch() {
        return Preference.getInstance().getString("auth_switch", "");
    }

    public static void setAuthTid(String id) {
        Preference.getInstance().putString("auth_tid", id);
    }

    public static String getAuthTid() {
        return Preference.getInstance().getString("auth_tid", "");
    }

    public static void setLelinkPlayerUsable(boolean res) {
        // The flag is read back only when checkFeature allows the key; otherwise the stored value
        // is ignored.
        Preference.getInstance().putBoolean("key_lelinkplayer_useable", res);
    }

    public static void setPlayerType(int type) {
        Preference.getInstance().putInt("key_player_type", type);
    }

    public static int getPlayerType() {
        return Preference.getInstance().getInt("key_player_type", 0);
    }

    public static void setSurfaceType(int type) {
        Preference.getInstance().putInt("key_surface_type", type);
    }

    public static int getSurfaceType() {
        return Preference.getInstance().getInt("key_surface_type", 0);
    }

    public static void setVideoSurfaceType(int type) {
        Preference.getInstance().putInt("key_video_surface_type", type);
    }

    public static int getVideoSurfaceType() {
        return Preference.getInstance().getInt("key_video_surface_type", 0);
    }

    /**
     * Yields true unless checkFeature allows this key and a stored false is found; both the
     * feature-off case and the unset case count as usable.
     */
    public static boolean isLelinkPlayerUsable() {
        boolean res = true;
        if (Preference.checkFeature("key_lelinkplayer_useable")) {
            res = Preference.getInstance().getBoolean("key_lelinkplayer_useable", true);
        }
        return res;
    }

    /**
     * Only the exact stored value 2344 disables; the default 0 and every other value, e.g.
     * setAdPlayer(1), give true.
     */
    public static boolean isAdPlayerEnabled() {
        int enable = 0;
        enable = Preference.getInstance().getInt("key_ad_player", enable);
        return enable != 2344;
    }

    public static void setAdPlayer(int res) {
        Preference.getInstance().putInt("key_ad_player", res);
    }

    public static void setRemotePort(int port) {
        // Zero and negative ports are ignored, so the previous stored port, or the 52288 default,
        // stays in force.
        if (port > 0) {
            Preference.getInstance().putInt("key_remote_port", port);
        }
    }

    /**
     * A negative stored value falls back to 52288; 0 passes the check and is returned as it is.
     */
    public static int getRemotePort() {
        int port = Preference.getInstance().getInt("key_remote_port", 52288);
        if (port >= 0) {
            return port;
        } else {
            return 52288;
        }
    }

    public static void setTeleControlPort(int port) {
        // No range check here, unlike setRemotePort; whatever is passed is stored, and unset reads
        // give 53388.
        Preference.getInstance().putInt("key_tele_control_port", port);
    }

    public static int getTeleControlPort() {
        return Preference.getInstance().getInt("key_tele_control_port", 53388);
    }

    public static void submitFpDataAsync(final String data) {
        // The save runs in LelinkFpSaveTask on AsyncManager under the tag "sFpDta", so the calling
        // thread does not wait for the write.
        AsyncManager.getInstance().exeRunnable("sFpDta", new LelinkFpSaveTask(data), null);
    }

    /**
     * Reads the Base64 form under the "_b" key and decodes it; if the stored text is not valid
     * Base64, base64Decode returns it unchanged.
     */
    public static String getLelinkFpData() {
        String data = Preference.getInstance().getString("key_lelinkfp_data_b", "");
        return base64Decode(data);
    }

    public static void setRaopData(String data) {
        // Any exception from the write is logged rather than thrown, so callers cannot tell
        // whether the value was saved.
        try {
            Preference.getInstance().putString("key_raop_data", data);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public static String getRaopData() {
        return Preference.getInstance().getString("key_raop_data", "");
    }

    public static void setLelinkData(String data) {
        // Same log-and-continue handling as setRaopData.
        try {
            Preference.getInstance().putString("key_lelink_data", data);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public static String getLelinkData() {
        return Preference.getInstance().getString("key_lelink_data", "");
    }

    public static void setLastBlackDes(String data) {
        Preference.getInstance().putString("lastblackdes", data);
    }

    public static String getLastBlackDes() {
        return Preference.getInstance().getString("lastblackdes", "");
    }

    public static void setNetDelay(long data) {
        Preference.getInstance().putLong("net_delay", data);
    }

    public static long getNetDelay() {
        return Preference.getInstance().getLong("net_delay", 0L);
    }

    public static void setImRoot(String data) {
        // Kept in Base64 form like the device name; read it back with getImRoot to get the plain
        // value.
        String root = base64Encode(data);
        Preference.getInstance().putString("im_root_b", root);
    }

    public static String getImRoot() {
        String root = Preference.getInstance().getString("im_root_b", "");
        // An empty or plain-text stored value is passed through base64Decode, which returns the
        // input when decoding throws.
        return base64Decode(root);
    }

    public static void setDlnaEnable(int res) {
        // Accepts only the two ConfigControl ids; any other value leaves the stored setting
        // untouched.
        if (res == ConfigControl.FEATURE_ID || res == ConfigControl.FEATURE_ID_ALT) {
            Preference.getInstance().putInt("dlna_enable", res);
        }
    }

    public static void setDlnaUpc(String res) {
        Preference.getInstance().putString("dlna_upc", res);
    }

    public static String getDlnaUpc() {
        // Returns an empty string without reading storage when checkFeature rejects the key.
        if (!Preference.checkFeature("dlna_upc")) return "";
        return Preference.getInstance().getString("dlna_upc", "");
    }

    public static boolean isDlnaEnabled() {
        // True when checkFeature rejects the key. Otherwise it is true only when the stored value
        // equals FEATURE_ID, which is also the default, so storing FEATURE_ID_ALT is the only way
        // to disable.
        if (!Preference.checkFeature("dlna_enable")) return true;
        return Preference.getInstance().getInt("dlna_enable", ConfigControl.FEATURE_ID) == ConfigControl.FEATURE_ID;
    }

    public static boolean isLeLinkFpEnabled() {
        // True for the default 1; a stored 0 gives false.
        return Preference.getInstance().getInt("lelink_fp_enable", 1) == 1;
    }

    public static void setLeLinkFpEnabled(int enabled) {
        // Only 0 or 1 are written, which keeps isLeLinkFpEnabled a simple equality test.
        if (enabled == 1 || enabled == 0) {
            Preference.getInstance().putInt("lelink_fp_enable", enabled);
        }
    }

    public static void setAuthMode(int authMode) {
        Preference.getInstance().putInt("authmode", authMode);
    }

    public static int getAuthMode() {
        return Preference.getInstance().getInt("authmode", 0);
    }

    public static void setAuthPwd(String authPwd) {
        Preference.getInstance().putString("auth_pwd", authPwd);
    }

    public static String getAuthPwd() {
        return Preference.getInstance().getString("auth_pwd", "");
    }

    public static void setAdEnableFlag(int flag) {
        // Changes memory only; nothing is persisted, and the value is lost on restart.
        adEnableFlag = flag;
    }

    public static int getAdEnableFlag() {
        // Returns 1 whenever checkFeature rejects the key, hiding any value given to
        // setAdEnableFlag.
        if (!Preference.checkFeature("ad_enable")) return 1;
        return adEnableFlag;
    }

    public static void setDataReportFlag(int flag) {
        // Memory only, like setAdEnableFlag.
        dataReportFlag = flag;
    }

    public static int getDataReportFlag() {
        // Returns 1 when checkFeature rejects the key, otherwise the in-memory flag.
        if (!Preference.checkFeature("datareport_enable")) return 1;
        return dataReportFlag;
    }

    public static void setMdnsEnable(int res) {
        Preference.getInstance().putInt("mdns_enable", res);
    }

    /**
     * Returns 1 both when the feature check fails and when nothing is stored; only a stored value
     * under an allowed key can change it.
     */
    public static int getMdnsEnable() {
        int value = 1;
        if (Preference.checkFeature("mdns_enable")) {
            value = Preference.getInstance().getInt("mdns_enable", 1);
        }
        return value;
    }


    public static void setCastPort(int port) {
        Preference.getInstance().putInt("cast_port", port);
    }

    /**
     * -1 comes back both when checkFeature rejects the key and when no port was saved, so callers
     * cannot tell these cases apart.
     */
    public static int getCastPort() {
        int value = -1;
        if (Preference.checkFeature("cast_port")) {
            value = Preference.getInstance().getInt("cast_port", -1);
        }
        return value;
    }

    public static void setShowDetailCastInfo(int show) {
        Preference.getInstance().putInt("show_detail_cast_info", show);
    }

    public static int getShowDetailCastInfo() {
        return Preference.getInstance().getInt("show_detail_cast_info", 0);
    }

    public static void setVideoLogo(int enable) {
        Preference.getInstance().putInt("video_logo", enable);
    }

    /**
     * Defaults to 1 whether the feature check fails or nothing is stored.
     */
    public static int getVideoLogo() {
        int value = 1;
        if (Preference.checkFeature("video_logo")) {
            value = Preference.getInstance().getInt("video_logo", 1);
        }
        return value;
    }

    public static void setMirrorLogo(int enable) {
        Preference.getInstance().putInt("mirror_logo", enable);
    }

    /**
     * Same rule as getVideoLogo, applied to the mirror_logo key.
     */
    public static int getMirrorLogo() {
        int value = 1;
        if (Preference.checkFeature("mirror_logo")) {
            value = Preference.getInstance().getInt("mirror_logo", 1);
        }
        return value;
    }

    public static void setVideoFrameType(int type) {
        Preference.getInstance().putInt("videoframe_type", type);
    }

    public static int getVideoFrameType() {
        // Default 1001 applies until setVideoFrameType stores a value.
        return Preference.getInstance().getInt("videoframe_type", 1001);
    }

    public static void setAudioFrameType(int type) {
        Preference.getInstance().putInt("audioframe_type", type);
    }

    public static int getAudioFrameType() {
        // Default 2000 applies until setAudioFrameType stores a value.
        return Preference.getInstance().getInt("audioframe_type", 2000);
    }

    public static int getPermissionMode() {
        // 3 is used both when checkFeature rejects the key and when nothing is stored.
        if (!Preference.checkFeature("key_permission_mode")) return 3;
        return Preference.getInstance().getInt("key_permission_mode", 3);
    }

    public static void setPermissionMode(int mode) {
        Preference.getInstance().putInt("key_permission_mode", mode);
    }

    public static int getDidType() {
        // 1 is used both when checkFeature rejects the key and when nothing is stored.
        if (!Preference.checkFeature("key_did_type")) return 1;
        return Preference.getInstance().getInt("key_did_type", 1);
    }

    public static void setDidType(int type) {
        Preference.getInstance().putInt("key_did_type", type);
    }

    public static String getPermissionSn() {
        // Empty both when the feature check fails and when nothing is stored.
        if (!Preference.checkFeature("key_permission_sn")) return "";
        return Preference.getInstance().getString("key_permission_sn", "");
    }

    public static void setPermissionSn(String sn) {
        Preference.getInstance().putString("key_permission_sn", sn);
    }

    public static String getPermissionBackpath() {
        // Empty both when the feature check fails and when nothing is stored.
        if (!Preference.checkFeature("key_permission_backpath")) return "";
        return Preference.getInstance().getString("key_permission_backpath", "");
    }

    public static void setPermissionBackpath(String path) {
        Preference.getInstance().putString("key_permission_backpath", path);
    }

    public static void setPlayerCloudConfig(String playerjson) {
        // Kept as raw JSON text; parsing happens elsewhere, so a malformed string is stored as is.
        Preference.getInstance().putString("player_cloud_config", playerjson);
    }

    public static String getPlayerCloudConfig() {
        return Preference.getInstance().getString("player_cloud_config", "");
    }


    public static int getMusicUiEnable() {
        return Preference.getInstance().getInt("musicui_enable", 1);
    }

    public static void setMusicUiEnable(int data) {
        Preference.getInstance().putInt("musicui_enable", data);
    }

    public static void setResetPlayerWhenMirror(int music) {
        Preference.getInstance().putInt("resetPlayerWhenMirror_int", music);
    }

    public static int getResetPlayerWhenMirror() {
        return Preference.getInstance().getInt("resetPlayerWhenMirror_int", 0);
    }

    public static void setMirrorPinShowType(int type) {
        Preference.getInstance().putInt("mirror_pin_show_type", type);
    }

    public static int getMirrorPinShowType() {
        // -1 marks "never set", distinct from any type a caller stores.
        return Preference.getInstance().getInt("mirror_pin_show_type", -1);
    }

    public static void setPinShowObjJson(String json) {
        Preference.getInstance().putString("pin_show_obj_json_str", json);
    }

    public static String getPinShowObjJson() {
        // The default is null, not "", so callers must check for null before using the JSON.
        return Preference.getInstance().getString("pin_show_obj_json_str", null);
    }

    public static void setScrollTextObjJson(String json) {
        Preference.getInstance().putString("scroll_text_obj_json_str", json);
    }

    public static String getScrollTextObjJson() {
        // Same null default as getPinShowObjJson.
        return Preference.getInstance().getString("scroll_text_obj_json_str", null);
    }

    public static void setAppInfo(String appInfo) {
        Preference.getInstance().putString("appinfo", appInfo);
    }

    public static String getAppInfo() {
        // The string "0" is the fallback both when the feature check fails and when nothing is
        // stored.
        if (!Preference.checkFeature("appinfo")) return "0";
        return Preference.getInstance().getString("appinfo", "0");
    }

    public static void setLogo(String logo) {
        // An empty or null logo removes the key instead of storing it, so getLogo falls back to
        // the bundled resource text.
        if (TextUtils.isEmpty(logo)) {
            Preference.getInstance().remove("logo");
        } else {
            Preference.getInstance().putString("logo", logo);
        }
    }

    public static String getLogo() {
        // The bundled resource string is used both when checkFeature rejects the key and when no
        // custom logo is stored.
        if (!Preference.checkFeature("logo")) return Resource.getString("lebotouping");
        return Preference.getInstance().getString("logo", Resource.getString("lebotouping"));
    }

    public static void setPinMode(int data) {
        Preference.getInstance().putInt("pin_mode", data);
    }

    public static int getPinMode() {
        // A stored pin mode is read only when checkFeature allows the key; otherwise 0.
        if (Preference.checkFeature("pin_mode")) {
            return Preference.getInstance().getInt("pin_mode", 0);
        } else {
            return 0;
        }
    }

    public static void setVideoSetting(int object) {
        Preference.getInstance().putInt("video_setting", object);
    }

    public static int getVideoSetting() {
        return Preference.getInstance().getInt("video_setting", 1);
    }

    public static void setMirrorSetting(int object) {
        Preference.getInstance().putInt("mirror_setting", object);
    }

    public static int getMirrorSetting() {
        // The persisted mirror setting defaults to 1, while the in-memory cachedMirrorSetting
        // starts at 0; the two are not kept in sync here.
        return Preference.getInstance().getInt("mirror_setting", 1);
    }

    public static void setMirrorLoadingView(int object) {
        Preference.getInstance().putInt("mirror_loading_view", object);
    }

    public static int getMirrorLoadingView() {
        return Preference.getInstance().getInt("mirror_loading_view", 1);
    }

    public static void setMiShowProgress(int data) {
        Preference.getInstance().putInt("mi_show_progress", data);
    }

    public static int getMiShowProgress() {
        return Preference.getInstance().getInt("mi_show_progress", 0);
    }

    public static void setServerUid(String data) {
        Preference.getInstance().putString("server_uid", data);
    }

    public static String getServerUid() {
        return Preference.getInstance().getString("server_uid", "");
    }

    public static void setServerHid(String data) {
        Preference.getInstance().putString("server_hid", data);
    }

    public static String getServerHid() {
        return Preference.getInstance().getString("server_hid", "");
    }

    public static void setRegTime(String data) {
        Preference.getInstance().putString("reg_time", data);
    }

    public static String getRegTime() {
        return Preference.getInstance().getString("reg_time", "");
    }

    public static void setDlnaConfig(String config) {
        Preference.getInstance().putString("dlna_config", config);
    }

    public static String getDlnaConfig() {
        return Preference.getInstance().getString("dlna_config", "");
    }

    public static void setMultipleSpeed(int speed) {
        Preference.getInstance().putInt("multiple_speed", speed);
    }

    public static int getMultipleSpeed() {
        return Preference.getInstance().getInt("multiple_speed", 1);
    }

    public static void saveInvalidDevTimestamp() {
        // Saves the wall-clock time in milliseconds; getInvalidDevTimestamp returns -1 until this
        // has run once.
        Preference.getInstance().putLong("report_invalid_dev_stamp", System.currentTimeMillis());
    }

    public static long getInvalidDevTimestamp() {
        return Preference.getInstance().getLong("report_invalid_dev_stamp", -1);
    }

    public static long getConferenceIv() {
        return Preference.getInstance().getLong("conference_iv", 0);
    }

    public static void setConferenceIv(long value) {
        Preference.getInstance().putLong("conference_iv", value);
    }

    public static String getConferencePincodeData() {
        return Preference.getInstance().getString("conference_pincode_data", "");
    }

    public static void setConferencePincodeData(String value) {
        Preference.getInstance().putString("conference_pincode_data", value);
    }

    public static void setShowHarassMenu(int value) {
        Preference.getInstance().putInt("show_harass_menu", value);
    }

    public static int getShowHarassMenu() {
        return Preference.getInstance().getInt("show_harass_menu", 0);
    }

    public static void setCachedMirrorSetting(int data) {
        cachedMirrorSetting = data;
    }

    public static int getCachedMirrorSetting() {
        // Returns the memory-only value, 0 until set in this process.
        return cachedMirrorSetting;
    }

    public static void setCustomerIdSetting(String data) {
        Preference.getInstance().putString("customer_id_setting", data);
    }

    public static String getCustomerIdSetting() {
        return Preference.getInstance().getString("customer_id_setting", "");
    }

    public static void setDlnaInterval(int data) {
        Preference.getInstance().putInt("dlna_interval", data);
    }

    public static int getDlnaInterval() {
        // Zero or negative stored values fall back to 3: a stored 0 reads as 3, and a stored 5
        // reads as 5.
        int interval = Preference.getInstance().getInt("dlna_interval", 3);
        if (interval > 0) return interval;
        return 3;
    }

    public static long getDongle4kVideoTime() {
        return Preference.getInstance().getLong("skyworth_dongle_4k_video_time", 0);
    }

    public static void setDongle4kVideoTime(long time) {
        Preference.getInstance().putLong("skyworth_dongle_4k_video_time", time);
    }

    public static int get4kVideoTips() {
        return Preference.getInstance().getInt("skyworth_4k_video_tips", 0);
    }

    public static void set4kVideoTips(int times) {
        Preference.getInstance().putInt("skyworth_4k_video_tips", times);
    }

    public static void setLanguage(int data) {
        Preference.getInstance().putInt("language", data);
    }

    public static int getLanguage() {
        // -1 marks that no language has been chosen.
        return Preference.getInstance().getInt("language", -1);
    }

    public static void setMirrorDecoder(int data) {
        Preference.getInstance().putInt("mirror_decoder", data);
    }

    public static int getMirrorDecoder() {
        return Preference.getInstance().getInt("mirror_decoder", 0);
    }

    public static void setFeatureCh(int data) {
        Preference.getInstance().putInt("feature_ch", data);
    }

    public static int getFeatureCh() {
        return Preference.getInstance().getInt("feature_ch", 0);
    }

    public static int getSockWaitTimeout() {
        // 45 is returned until a value is stored; no range check is applied on either side.
        return Preference.getInstance().getInt("sock_wait_timeout", 45);
    }

    public static void setSockWaitTimeout(int data) {
        Preference.getInstance().putInt("sock_wait_timeout", data);
    }

    public static void setPerssionDidData(String data) {
        Preference.getInstance().putString("perssion_did_data", data);
    }

    public static String getPerssionDidData() {
        return Preference.getInstance().getString("perssion_did_data", "");
    }

    public static void setLowLatency1(int data) {
        Preference.getInstance().putInt("low_latency_1", data);
    }

    public static int getLowLatency1() {
        // -1 marks "not set", as opposed to a stored 0.
        return Preference.getInstance().getInt("low_latency_1", -1);
    }

    public static void setPreferIp(int data) {
        Preference.getInstance().putInt("prefer_ip", data);
    }

    public static int getPreferIp() {
        return Preference.getInstance().getInt("prefer_ip", 0);
    }

    public static void setPreferVolumeType(int type) {
        Preference.getInstance().putInt("prefer_volume_type", type);
    }

    public static int getPreferVolumeType() {
        return Preference.getInstance().getInt("prefer_volume_type", 0);
    }

    public static void setServerPorts(String data) {
        // Stored as raw text; getServerPortsArray parses it into ports.
        Preference.getInstance().putString("server_ports", data);
    }

    public static int getPreferMultipleType() {
        return Preference.getInstance().getInt("prefer_multiple_type", 0);
    }

    public static void setPreferMultipleType(int type) {
        Preference.getInstance().putInt("prefer_multiple_type", type);
    }

    public static boolean isAgreedService() {
        // Defaults to false, so agreement must be recorded explicitly before this reads true.
        return Preference.getInstance().getBoolean("agreed_service", false);
    }

    public static void setAgreedService(boolean value) {
        Preference.getInstance().putBoolean("agreed_service", value);
    }

    public static boolean isOpenServiceAgree() {
        return Preference.getInstance().getBoolean("open_service_agree", false);
    }

    public static void setOpenServiceAgree(boolean value) {
        Preference.getInstance().putBoolean("open_service_agree", value);
    }

    public static int getPreferPopMode() {
        return Preference.getInstance().getInt("prefer_pop_mode", 0);
    }

    public static void setPreferPopMode(int type) {
        Preference.getInstance().putInt("prefer_pop_mode", type);
    }

    /**
     * 获取可用端口：格式为 "起始-结束" 的区间或逗号分隔的列表，至少30个端口，否则返回null
     */
    public static int[] getServerPortsArray() {
        // res stays null on every path except the two successful branches, which return at once;
        // any parse error is caught below and also yields null.
        int[] res = null;
        try {
            String value = Preference.getInstance().getString("server_ports", null);
            if (!TextUtils.isEmpty(value)) {
                // '-' is tested before ',', so a value holding both takes the range path. Example:
                // "1,2-3" splits into "1,2" and "3", the first fails to parse, and null comes
                // back.
                if (value.contains("-")) {
                    String[] ports = value.split("-");
                    if (ports != null && ports.length == 2) {
                        int a = Integer.valueOf(ports[0]);
                        int b = Integer.valueOf(ports[1]);
                        // b - a >= 29 guarantees at least 30 ports. "40000-40029" gives 30
                        // entries, 40000 to 40029, while "40000-40028" or a reversed range gives
                        // null.
                        if (a >= 0 && b >= 0 && (b - a) >= 29) {
                            // Size b - a + 1 counts both ends, and each slot i - a holds port i in
                            // ascending order.
                            res = new int[b - a + 1];
                            for (int i = a; i <= b; i++) {
                                res[i - a] = i;
                            }
                            return res;
                        }
                    }
                } else if (value.contains(",")) {
                    String[] ports = value.split(",");
                    // A list needs at least 30 entries. Entries are not trimmed, so " 40001" with
                    // a space throws NumberFormatException, which makes the result null.
                    // Duplicates are kept.
                    if (ports != null && ports.length >= 30) {
                        res = new int[ports.length];
                        for (int i = 0; i < ports.length; i++) {
                            res[i] = Integer.valueOf(ports[i]);
                        }
                        return res;
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        // Also reached for a single port with neither separator, or for a value that is too short.
        return null;
    }

    public static void setAuthPreId(String data) {
        Preference.getInstance().putString("auth_pre_id", data);
    }

    public static String getAuthPreId() {
        return Preference.getInstance().getString("auth_pre_id", "");
    }

    public static void setAuthBlacklistFlag(int data) {
        Preference.getInstance().putInt("auth_blacklist_flag", data);
    }

    public static int getAuthBlacklistFlag() {
        return Preference.getInstance().getInt("auth_blacklist_flag", 0);
    }

    public static void setAuthBindStatus(int data) {
        Preference.getInstance().putInt("auth_bind_status", data);
    }

    public static int getAuthBindStatus() {
        return Preference.getInstance().getInt("auth_bind_status", 0);
    }

    public static void setEnvReportTime(long data) {
        Preference.getInstance().putLong("env_report_time", data);
    }

    public static long getEnvReportTime() {
        return Preference.getInstance().getLong("env_report_time", 0);
    }

    // 最多保留最近的100个设备
    public static void addFullMirrorDevice(String data) {
        // Null when nothing has been stored yet; otherwise the ids in the order they were added.
        String[] list = getFullMirrorDevices();
        if (list == null) {
            // The first id is stored alone with no separator, matching what split(";") expects
            // later.
            Preference.getInstance().putString("full_mirror_device", data);
        } else if (list.length < 100) {
            StringBuilder sb = new StringBuilder();
            for (String id : list) {
                sb.append(id);
                sb.append(";");
            }
            sb.append(data);
            Preference.getInstance().putString("full_mirror_device", sb.toString());
        } else {
            StringBuilder sb = new StringBuilder();
            // Starting at length - 100 + 1 keeps the newest 99 old ids plus the new one, which is
            // 100 in total. Example: with 100 stored, ids 1 to 99 are kept and id 0 is dropped.
            for (int i = list.length - 100 + 1; i < list.length; i++) {
                sb.append(list[i]);
                sb.append(";");
            }
            sb.append(data);
            Preference.getInstance().putString("full_mirror_device", sb.toString());
        }
    }

    /**
     * Splits the stored text on ';' (split drops trailing empty strings) and returns null rather
     * than an empty array when the key is missing or empty.
     */
    public static String[] getFullMirrorDevices() {
        String value = Preference.getInstance().getString("full_mirror_device", null);
        if (!TextUtils.isEmpty(value)) {
            return value.split(";");
        }
        return null;
    }

    public static void setAdConnectTimeout(int data) {
        Preference.getInstance().putInt("ad_connect_timeout", data);
    }

    public static int getAdConnectTimeout() {
        // 0 is the default until setAdConnectTimeout stores a value.
        return Preference.getInstance().getInt("ad_connect_timeout", 0);
    }

    public static void setAdRetryCount(int data) {
        Preference.getInstance().putInt("ad_retry_count", data);
    }

    public static int getAdRetryCount() {
        return Preference.getInstance().getInt("ad_retry_count", 0);
    }

    public static void setVideoListAdSpaceTime(int data) {
        Preference.getInstance().putInt("video_list_ad_space_time", data);
    }

    public static int getVideoListAdSpaceTime() {
        return Preference.getInstance().getInt("video_list_ad_space_time", 0);
    }

    public static void setMirrorLogoHide(boolean hide) {
        Preference.getInstance().putBoolean("mirror_Logo_hide", hide);
    }

    public static boolean isMirrorLogoHide() {
        return Preference.getInstance().getBoolean("mirror_Logo_hide", false);
    }

    public static void setMirrorSourceInfoShow(int data) {
        Preference.getInstance().putInt("mirror_source_info_show", data);
    }

    public static int getMirrorSourceInfoShow() {
        return Preference.getInstance().getInt("mirror_source_info_show", 0);
    }

    public static void setMirrorMenuShowType(int data) {
        Preference.getInstance().putInt("mirror_menu_show_type", data);
    }

    public static int getMirrorMenuShowType() {
        return Preference.getInstance().getInt("mirror_menu_show_type", 0);
    }


    public static void setAuthDomain(int data) {
        Preference.getInstance().putInt("auth_domain", data);
    }

    public static int getAuthDomain() {
        // -1 marks that no domain has been stored.
        return Preference.getInstance().getInt("auth_domain", -1);
    }

    public static void setUserId(String data) {
        Preference.getInstance().putString("user_id", data);
    }

    public static String getUserId() {
        return Preference.getInstance().getString("user_id", "");
    }

    public static void setUserSessionId(String data) {
        Preference.getInstance().putString("user_session_id", data);
    }

    public static String getUserSessionId() {
        return Preference.getInstance().getString("user_session_id", "");
    }

    public static void setLogDir(String data) {
        Preference.getInstance().putString("log_dir", data);
    }

    public static String getLogDir() {
        // Null default, unlike most string getters here, so callers must check for null before
        // building paths.
        return Preference.getInstance().getString("log_dir", null);
    }

    public static void setPhotoDir(String data) {
        Preference.getInstance().putString("photo_dir", data);
    }

    public static String getPhotoDir() {
        // Null default, like getLogDir.
        return Preference.getInstance().getString("photo_dir", null);
    }

    public static void setBroadcastState(int data) {
        Preference.getInstance().putInt("broadcast_state", data);
    }

    public static int getBroadcastState() {
        return Preference.getInstance().getInt("broadcast_state", 0);
    }

    public static void setLeLinkFpAssistantStatus(int data) {
        Preference.getInstance().putInt("lelink_fp_assistant_status", data);
    }

    public static int getLeLinkFpAssistantStatus() {
        return Preference.getInstance().getInt("lelink_fp_assistant_status", 0);
    }

    public static int getMirrorSyncFlog() {
        int mState = Preference.getInstance().getInt(
                "mirror_sync_flog", 0);
        return mState;
    }

    public static void setMirrorSyncFlog(int falg) {
        Preference.getInstance().putInt("mirror_sync_flog", falg);
    }

    public static void setKeyPreemptViewShow(boolean show) {
        Preference.getInstance().putBoolean("key_preempt_view_show", show);
    }

    public static boolean isKeyPreemptViewShow() {
        // Defaults to true, unlike most flags in this class, so the view counts as shown until it
        // is turned off.
        return Preference.getInstance().getBoolean("key_preempt_view_show", true);
    }

    public static void setPlayerRetryFlog(int flog) {
        Preference.getInstance().putInt("player_retry_flog", flog);
    }

    public static void setIjkplayerH265Mediacodec(int data) {
        Preference.getInstance().putInt("ijkplayer_h265_mediacodec", data);
    }

    public static int getIjkplayerH265Mediacodec() {
        return Preference.getInstance().getInt("ijkplayer_h265_mediacodec", 0);
    }


    public static void setShowProgressWhenPaused(boolean show) {
        Preference.getInstance().putBoolean("show_progress_when_paused", show);
    }

    public static boolean isShowProgressWhenPaused() {
        return Preference.getInstance().getBoolean("show_progress_when_paused", false);
    }

    public static void setShowMirrorMonitor(boolean show) {
        Preference.getInstance().putBoolean("show_mirror_monitor", show);
    }

    public static boolean isShowMirrorMonitor() {
        return Preference.getInstance().getBoolean("show_mirror_monitor", false);
    }

    public static int getPlayerRetryFlog() {
        // Default 1 here, while most int settings in this class default to 0.
        int mState = Preference.getInstance().getInt(
                "player_retry_flog", 1);
        return mState;
    }

    public static void setNativeControlSwitch(int data) {
        Preference.getInstance().putInt("native_cibn_control_switch", data);
    }

    public static int getNativeControlSwitch() {
        int data = Preference.getInstance().getInt("native_cibn_control_switch", 0);
        return data;
    }

    public static void setCompanyFreeSourceDevices(int data) {
        Preference.getInstance().putInt("company_free_source_devices ", data);
    }

    public static int getCompanyFreeSourceDevices() {
        // 5 is returned until a value has been stored under this key.
        int data = Preference.getInstance().getInt("company_free_source_devices ", 5);
        return data;
    }

    public static void setSuperDeviceId(String data) {
        Preference.getInstance().putString("super_device_id", data);
    }

    public static String getSuperDeviceId() {
        return Preference.getInstance().getString("super_device_id", "");
    }

    public static void setCompanyAccount(String data) {
        Preference.getInstance().putString("company_account", data);
    }

    public static String getCompanyAccount() {
        return Preference.getInstance().getString("company_account", "");
    }

    public static void setJumpDownloadPackage(String data) {
        Preference.getInstance().putString("jump_download_package ", data);
    }

    public static String getJumpDownloadPackage() {
        return Preference.getInstance().getString("jump_download_package ", "");
    }

    public static void setAutoDeleteSourceDeviceDay(int data) {
        Preference.getInstance().putInt("auto_delete_source_device_day", data);
    }

    public static int getAutoDeleteSourceDeviceDay() {
        return Preference.getInstance().getInt("auto_delete_source_device_day", 0);
    }

    public static void setSdkConfigData(String data) {
        Preference.getInstance().putString("sdk_config_data", data);
    }

    public static String getSdkConfigData() {
        return Preference.getInstance().getString("sdk_config_data", "");
    }

    public static void setAutoWaterMarkInfo(String data) {
        Preference.getInstance().putString("auto_water_mark_info", data);
    }

    public static String getAutoWaterMarkInfo() {
        return Preference.getInstance().getString("auto_water_mark_info", "");
    }

    public static void setLoadingImg(String data) {
        Preference.getInstance().putString("loading_img", data);
    }

    public static String getLoadingImg() {
        // Null when no image has been saved, so callers can tell "none" from an empty path.
        return Preference.getInstance().getString("loading_img", null);
    }

    public static void setLoadingImgTime(int data) {
        Preference.getInstance().putInt("loading_img_time", data);
    }

    public static int getLoadingImgTime() {
        return Preference.getInstance().getInt("loading_img_time", 0);
    }

    public static void setLoadingImgShowed(boolean data) {
        Preference.getInstance().putBoolean("loading_img_showed", data);
    }

    public static boolean isLoadingImgShowed() {
        return Preference.getInstance().getBoolean("loading_img_showed", false);
    }

    public static void setPlayerCustomLaunchMode(int data) {
        Preference.getInstance().putInt("player_customLaunch_mode", data);
    }

    public static int getPlayerCustomLaunchMode() {
        // -1 marks that no launch mode has been stored.
        return Preference.getInstance().getInt("player_customLaunch_mode", -1);
    }

    public static void setVendorSystem(int data) {
        Preference.getInstance().putInt("is_hisense_system", data);
    }

    public static int getVendorSystem() {
        return Preference.getInstance().getInt("is_hisense_system", 0);
    }

    public static void setRenderMedia(boolean render) {
        Preference.getInstance().putBoolean("render_media", render);
    }

    public static boolean isRenderMedia() {
        return Preference.getInstance().getBoolean("render_media", false);
    }


    /**
     * Creates the id on first use with CreateUtils and saves it, so later calls and restarts see
     * the same value; the context is used only when no id is stored.
     */
    public static String getDlnaUuid(Context context) {
        String uuid = Preference.getInstance().getString("dlna_uuid", null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = CreateUtils.createUuid(context);
            Preference.getInstance().putString("dlna_uuid", uuid);
        }
        return uuid;
    }

    public static String getStoredDlnaUuid() {
        // Never creates an id: returns null until getDlnaUuid has generated and saved one.
        return Preference.getInstance().getString("dlna_uuid", null);
    }

    public static void setDeviceFunclistInfo(String info) {
        Preference.getInstance().putString("device_funclist_info", info);
    }

    public static String getDeviceFunclistInfo() {
        return Preference.getInstance().getString("device_funclist_info", "");
    }


    public static void setDeviceType(int type) {
        Preference.getInstance().putInt("device_type", type);
    }

    public static int getDeviceType() {
        return Preference.getInstance().getInt("device_type", 0);
    }

    public static void setInstallAppList(String data) {
        Preference.getInstance().putString("install_app_list", data);
    }

    public static String getInstallAppList() {
        return Preference.getInstance().getString("install_app_list", "");
    }

    public static void setResourceIdMeetingQr(String data) {
        Preference.getInstance().putString("resource_id_meeting_qr", data);
    }

    public static String getResourceIdMeetingQr() {
        // Null default, so a missing resource id can be told apart from an empty one.
        return Preference.getInstance().getString("resource_id_meeting_qr", null);

    }

    public static void setResourceIdTvVipzywQySqgm(String data) {
        Preference.getInstance().putString("resource_id_tv_vipzyw_qy_sqgm", data);
    }

    public static String getResourceIdTvVipzywQySqgm() {
        return Preference.getInstance().getString("resource_id_tv_vipzyw_qy_sqgm", null);

    }

    // 电视缩放tips开关
    public static void setScaleTip(boolean scaleTip) {
        Preference.getInstance().putBoolean("hisense_scale_tip", scaleTip);
    }

    public static boolean isScaleTip() {
        // The tips switch defaults to true, while the scale switch below defaults to false.
        return Preference.getInstance().getBoolean("hisense_scale_tip", true);
    }

    // 电视缩放总开关，true:打开缩放功能，false:关闭缩放功能
    public static void setScaleEnable(boolean scaleEnable) {
        Preference.getInstance().putBoolean("hisense_scale_enable", scaleEnable);
    }

    public static boolean isScaleEnable() {
        // Off by default; it must be set to true before it reads true.
        return Preference.getInstance().getBoolean("hisense_scale_enable", false);
    }

    public static void submitStBuCfgAsync(final String data) {
        // The data goes to BusConfigTask, run through AsyncManager under the tag "stBuCfg", so the
        // caller does not wait for the save.
        AsyncManager.getInstance().exeRunnable("stBuCfg", new BusConfigTask(data), null);

    }

    /**
     * The stored text is passed through Preference.decrypt before returning, so callers get the
     * decrypted form, never the stored one.
     */
    public static String getBusCon() {
        String busCon = Preference.getInstance().getString("bus_con", "");
        busCon = Preference.getInstance().decrypt(busCon);
        return busCon;
    }


    /**
     * Encodes the UTF-8 bytes with Base64.DEFAULT, which adds line breaks. If anything throws,
     * such as getBytes on null input, the error is logged and the input is returned unchanged.
     */
    private static String base64Encode(String name) {
        String res = name;
        try {
            res = Base64.encodeToString(name.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return res;
    }

    /**
     * Base64.DEFAULT decoding skips the line breaks added by base64Encode. Input that is not valid
     * Base64 throws IllegalArgumentException, which is caught, so the raw input comes back.
     */
    private static String base64Decode(String data) {
        String res = data;
        try {
            // The decoded bytes become a String with the platform default charset, which on
            // Android is UTF-8 and matches the bytes that base64Encode wrote.
            res = new String(Base64.decode(data.getBytes("UTF-8"), Base64.DEFAULT));
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return res;
    }


    public static void setPreferAudioBuffersize(int data) {
        Preference.getInstance().putInt("prefer_audio_buffersize", data);
    }

    public static int getPreferAudioBuffersize() {
        // 0 is the default until setPreferAudioBuffersize stores a value.
        return Preference.getInstance().getInt("prefer_audio_buffersize", 0);
    }

    public static void setPreferAudioTimeout(int data) {
        Preference.getInstance().putInt("prefer_audio_timeout", data);
    }

    public static int getPreferAudioTimeout() {
        return Preference.getInstance().getInt("prefer_audio_timeout", 0);
    }

    public static void setPreferAudioDropframe(int data) {
        Preference.getInstance().putInt("prefer_audio_dropframe", data);
    }

    public static int getPreferAudioDropframe() {
        return Preference.getInstance().getInt("prefer_audio_dropframe", 0);
    }

    public static void setMirrorMenuShow(int data) {
        Preference.getInstance().putInt("mirror_menu_show", data);
    }

    public static int getMirrorMenuShow() {
        return Preference.getInstance().getInt("mirror_menu_show", 0);
    }

    public static void setDisplayModeMenu(String data) {
        Preference.getInstance().putString("display_mode_menu", data);
    }

    public static String getDisplayModeMenu() {
        return Preference.getInstance().getString("display_mode_menu", "");
    }

    public static void setDeviceCode(String deviceCode) {
        Preference.getInstance().putString("device_code", deviceCode);
    }

    public static String getDeviceCode() {
        return Preference.getInstance().getString("device_code", "");
    }

    public static void setSonicTimeout(int data) {
        Preference.getInstance().putInt("sonic_timeout", data);
    }

    public static int getSonicTimeout() {
        // Defaults to 60 until setSonicTimeout stores a value.
        return Preference.getInstance().getInt("sonic_timeout", 60);
    }

    public static boolean isPublishSonic() {
        // The publish and browse switches here all default to false until set.
        return Preference.getInstance().getBoolean("publish_sonic", false);
    }

    public static void setPublishSonic(boolean data) {
        Preference.getInstance().putBoolean("publish_sonic", data);
    }

    public static boolean isPublishBluetooth() {
        return Preference.getInstance().getBoolean("publish_bluetooth", false);
    }

    public static void setPublishBluetooth(boolean data) {
        Preference.getInstance().putBoolean("publish_bluetooth", data);
    }

    public static boolean isBrowseBluetooth() {
        return Preference.getInstance().getBoolean("browse_bluetooth", false);

    }

    public static void setBrowseBluetooth(boolean data) {
        Preference.getInstance().putBoolean("browse_bluetooth", data);
    }

    public static boolean isPublishP2P() {
        return Preference.getInstance().getBoolean("publish_P2P", false);
    }

    public static void setPublishP2P(boolean data) {
        Preference.getInstance().putBoolean("publish_P2P", data);
    }

    public static void setLelinkfp2(int data) {
        Preference.getInstance().putInt("lelinkfp_2", data);
    }

    public static int getLelinkfp2() {
        return Preference.getInstance().getInt("lelinkfp_2", 0);
    }

    public static void setSmoothMode(int data) {
        Preference.getInstance().putInt("smooth_mode", data);
    }

    public static int getSmoothMode() {
        return Preference.getInstance().getInt("smooth_mode", 0);
    }

    public static void setVideoDecode(int data) {
        Preference.getInstance().putInt("video_decode", data);
    }

    public static int getVideoDecode() {
        return Preference.getInstance().getInt("video_decode", 0);
    }

    public static void setKeyRtcProtocol(int data) {
        Preference.getInstance().putInt("key_rtc_protocol", data);
    }

    public static int getKeyRtcProtocol() {
        // 0 is the default until setKeyRtcProtocol stores a value.
        return Preference.getInstance().getInt("key_rtc_protocol", 0);
    }


}
