/*
 * Applies a cloud SDK configuration reply to local storage and reads parts of it back later.
 * handleSdkConfigData parses the JSON into SDKConfigDataBean and writes its fields under fixed
 * Preference and PreferenceStore keys. It also hands some values straight to CloudAPI, the hotel
 * rights manager, the log module and the server task manager. The static getters read the stored
 * JSON strings for the local and cloud mirror heartbeats and for IM monitoring. They parse on
 * every call and fall back to fixed defaults when a string is empty or cannot be parsed, so they
 * reflect only what the last handleSdkConfigData call stored.
 */
package com.hpplay.sdk.sink.cloud;

import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.cloud.SDKConfigDataBean;
import com.hpplay.sdk.sink.business.rights.HotelDirectionRightsManager;
import com.hpplay.sdk.sink.jsonwrapper.JsonObjectWrapper;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LogModule;

import org.json.JSONObject;

public class SDKConfig {
    private static final String TAG = "SDKConfig";
    /**
     * Matches the fallback interval of 10 used by getMirrorHeartInterval and
     * getCloudMirrorHeartInterval.
     */
    private static final int DEFAULT_MIRROR_INTERVAL = 10;
    /**
     * Matches the fallback sampling period of 3 used by the two sample-interval getters.
     */
    private static final int DEFAULT_MIRROR_SAMPLE_INTERVAL = 3;

    public SDKConfig() {
    }

    /**
     * An empty or null result only logs a warning, and a null bean or null data leaves every
     * stored value as it was.
     */
    public static void handleSdkConfigData(String result) {
        if (TextUtils.isEmpty(result)) {
            SinkLog.w("SDKConfig", "handleSdkConfigData,value is invalid");
        } else {
            SinkLog.i("SDKConfig", "handleSdkConfigData,result: " + result);
            SDKConfigDataBean bean = SDKConfigDataBean.parseJson(result);
            if (bean != null) {
                if (bean.data != null) {
                    // Values are written without checks, so a field missing from the reply
                    // replaces the earlier stored value with whatever the bean holds for it.
                    Preference.getInstance().putInt("harass_time_out", bean.data.anti_harass_time);
                    PreferenceStore.setCompanyFreeSourceDevices(bean.data.slimit);
                    PreferenceStore.setJumpDownloadPackage(bean.data.jdpack);
                    PreferenceStore.setAutoDeleteSourceDeviceDay(bean.data.cyclean);
                    // H5_URL holds a nested JSON string and only its feedbackUrl is used. It
                    // replaces CloudAPI.sPlayerFeedbackUrl in memory and is also persisted. A
                    // parse failure is logged and the handling below still runs.
                    if (!TextUtils.isEmpty(bean.data.H5_URL)) {
                        try {
                            JsonObjectWrapper wrapper = new JsonObjectWrapper(bean.data.H5_URL);
                            String feedbackUrl = wrapper.optString("feedbackUrl");
                            if (!TextUtils.isEmpty(feedbackUrl)) {
                                CloudAPI.sPlayerFeedbackUrl = feedbackUrl;
                                PreferenceStore.setFeedbackUrl(feedbackUrl);
                            }
                        } catch (Exception e) {
                            SinkLog.w("SDKConfig", e);
                        }
                    }

                    // Each upload switch comes from a "not upload" channel list; setLogSwitch
                    // turns the list into a boolean under the given key.
                    setLogSwitch(bean.data.notuploadlog_channel, "switch_upload_log");
                    setLogSwitch(bean.data.zego_rtc_not_upload_log, "switch_zego_rtc_upload_log");
                    setLogSwitch(bean.data.ne_rtc_not_upload_log, "switch_ne_rtc_upload_log");
                    // These flags are true only when the field is exactly the string "1"; null,
                    // "0" or any other value stores false.
                    Preference.getInstance().putBoolean("sdk_callback", "1".equals(bean.data.SDKData_CallbackAPP));
                    Preference.getInstance().putBoolean("play_end_config", "1".equals(bean.data.play_end_config));
                    Preference.getInstance().putBoolean("config_show_favorite_window", "1".equals(bean.data.Switch_Collect_Popup));
                    Preference.getInstance().putString("local_mirror_heart", bean.data.local_mirror_heart);
                    Preference.getInstance().putString("cloud_mirror_heart", bean.data.cloud_mirror_heart);
                    Preference.getInstance().putString("key_gol_online_config", bean.data.online_log_config);
                    Preference.getInstance().putString("key_im_monitor_config", bean.data.im_monitor_config);
                    Preference.getInstance().putInt("key_loading_page_time", bean.data.loading_page_time);
                    Preference.getInstance().putString("key_resume_play_text", bean.data.resume_play_text);
                    Preference.getInstance().putString("key_lan_mirror_free_channel", bean.data.lanMirrorFreeChannel);
                    Preference.getInstance().putString("key_hotel_charge_mode", bean.data.hotelChargeConfig);
                    // The hotel charge config is both persisted and handed straight to the rights
                    // manager.
                    HotelDirectionRightsManager.getInstance().updateHotelChargeMode(bean.data.hotelChargeConfig);
                    LogModule.updateLogConfig(bean.data.online_log_config);

                    try {
                        // This sits in its own try, so a null wrBean, which would throw here, does
                        // not stop the vod and pause-ad settings below from being saved.
                        ServerTaskManager.getInstance().updateWrSwitch(bean.data.wrBean.wr);
                    } catch (Exception e) {
                        SinkLog.w("SDKConfig", e);
                    }

                    Preference.getInstance().putString("key_vod_config_text", bean.data.vod_config);
                    // A zero value counts as absent and keeps the pause-ad failure limit stored
                    // earlier.
                    if(bean.data.pausead_playfail_maxtimes != 0) {
                        Preference.getInstance().putInt("pause_ad_play_failed_max",bean.data.pausead_playfail_maxtimes);
                    }
                }
            }
        }
    }

    /**
     * Turns a "not upload" list into an upload switch. An empty or null list allows upload (true),
     * and "-1" turns upload off for every app (false). Any other list turns upload off when it
     * contains this app's id: with the list "1234,5678" and app id "5678", false is stored. The
     * check is a substring match, so an id that is part of a longer entry also matches.
     */
    private static void setLogSwitch(String notUploadLog, String key) {
        SinkLog.i("SDKConfig", "setLogSwitch,notUploadLog: " + notUploadLog + " key:" + key);
        if (!TextUtils.isEmpty(notUploadLog)) {
            if ("-1".equals(notUploadLog)) {
                Preference.getInstance().putBoolean(key, false);
            } else {
                boolean enable = notUploadLog.contains(Session.getInstance().mAppId);
                Preference.getInstance().putBoolean(key, !enable);
            }
        } else {
            Preference.getInstance().putBoolean(key, true);
        }

    }

    /**
     * True only when the stored local_mirror_heart JSON has enable equal to 1. A missing key, any
     * other value, an empty string or bad JSON all give false.
     */
    public static boolean isMirrorHeartEnable() {
        String config = Preference.getInstance().getString("local_mirror_heart", null);
        if (TextUtils.isEmpty(config)) {
            return false;
        } else {
            try {
                JSONObject object = new JSONObject(config);
                int enable = object.optInt("enable");
                if (enable == 1) {
                    return true;
                }
            } catch (Exception e) {
                SinkLog.w("SDKConfig", e);
            }

            return false;
        }
    }

    /**
     * Reads interval from the same local_mirror_heart JSON; an empty string, bad JSON or a missing
     * key gives 10.
     */
    public static int getMirrorHeartInterval() {
        String config = Preference.getInstance().getString("local_mirror_heart", null);
        if (TextUtils.isEmpty(config)) {
            return 10;
        } else {
            try {
                JSONObject object = new JSONObject(config);
                return object.optInt("interval", 10);
            } catch (Exception e) {
                SinkLog.w("SDKConfig", e);
                return 10;
            }
        }
    }

    /**
     * mirror_sampling_period falls back to 3 in the same cases as the interval.
     */
    public static int getMirrorSampleInterval() {
        String config = Preference.getInstance().getString("local_mirror_heart", null);
        if (TextUtils.isEmpty(config)) {
            return 3;
        } else {
            try {
                JSONObject object = new JSONObject(config);
                return object.optInt("mirror_sampling_period", 3);
            } catch (Exception e) {
                SinkLog.w("SDKConfig", e);
                return 3;
            }
        }
    }

    /**
     * Same rule as isMirrorHeartEnable but read from cloud_mirror_heart, so the local and cloud
     * heartbeats are switched separately.
     */
    public static boolean isCloudMirrorHeartEnable() {
        String config = Preference.getInstance().getString("cloud_mirror_heart", null);
        if (TextUtils.isEmpty(config)) {
            return false;
        } else {
            try {
                JSONObject object = new JSONObject(config);
                int enable = object.optInt("enable");
                if (enable == 1) {
                    return true;
                }
            } catch (Exception e) {
                SinkLog.w("SDKConfig", e);
            }

            return false;
        }
    }

    /**
     * Cloud counterpart of getMirrorHeartInterval, with the same fallback of 10.
     */
    public static int getCloudMirrorHeartInterval() {
        String config = Preference.getInstance().getString("cloud_mirror_heart", null);
        if (TextUtils.isEmpty(config)) {
            return 10;
        } else {
            try {
                JSONObject object = new JSONObject(config);
                return object.optInt("interval", 10);
            } catch (Exception e) {
                SinkLog.w("SDKConfig", e);
                return 10;
            }
        }
    }

    /**
     * Cloud counterpart of getMirrorSampleInterval, with the same fallback of 3.
     */
    public static int getCloudMirrorSampleInterval() {
        String config = Preference.getInstance().getString("cloud_mirror_heart", null);
        if (TextUtils.isEmpty(config)) {
            return 3;
        } else {
            try {
                JSONObject object = new JSONObject(config);
                return object.optInt("mirror_sampling_period", 3);
            } catch (Exception e) {
                SinkLog.w("SDKConfig", e);
                return 3;
            }
        }
    }

    /**
     * Returns the integer stored under key in the IM monitor JSON. optInt gives 0 for a missing or
     * non-numeric key, the same result as an empty or unparsable config.
     */
    public static int getIMReportRate(String key) {
        String config = Preference.getInstance().getString("key_im_monitor_config", null);
        if (TextUtils.isEmpty(config)) {
            return 0;
        } else {
            try {
                JSONObject object = new JSONObject(config);
                return object.optInt(key);
            } catch (Exception e) {
                SinkLog.w("SDKConfig", e);
                return 0;
            }
        }
    }
}
