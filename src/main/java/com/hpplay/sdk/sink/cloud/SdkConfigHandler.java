/*
 * Applies a cloud SDK configuration response to local state. The response is parsed into
 * SDKConfigDataBean, and its fields are written into CloudSwitch, CloudApiConfig, Preference and
 * PreferenceStore. The mirror-heartbeat and IM-monitor getters read back the raw JSON strings
 * saved here, so they return their defaults until a config has been handled. A change in the DLNA
 * search setting schedules a delayed server restart.
 */
package com.hpplay.sdk.sink.cloud;

import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature2;
import com.hpplay.sdk.sink.bean.cloud.SDKConfigDataBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonObjectWrapper;
import com.hpplay.sdk.sink.redirect.RedirectManager;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.LogModule;

import org.json.JSONObject;

public class SdkConfigHandler {
    private static final String TAG = "SDKConfig";

    /**
     * Returns early on empty input or when parsing yields no data block. Otherwise every setting
     * below is written from the bean, except the feedback URL, which is written only when present.
     */
    public static void handleSdkConfigData(String result) {
        if (TextUtils.isEmpty(result)) {
            SinkLog.w(TAG, "handleSdkConfigData,value is invalid");
            return;
        }
        SinkLog.i(TAG, "handleSdkConfigData,result: " + result);
        SDKConfigDataBean sdkConfigDataBean = SDKConfigDataBean.parseJson(result);
        if (sdkConfigDataBean == null || sdkConfigDataBean.data == null) {
            return;
        }

        CloudSwitch.getInstance().switchState = sdkConfigDataBean.data.Switch_BZAndTCL;


        // The old value is read before it is overwritten so that a change can be detected; it
        // defaults to 0 if never stored.
        int oldDlnaPaasivePort = Preference.getInstance().getInt("redirect_search_flag", 0);
        Preference.getInstance().putInt("redirect_search_flag", sdkConfigDataBean.data.dlnasearch_config);
        //重启server
        if ((ServerTaskManager.getInstance().isRunning() || ServerTaskManager.getInstance().isTaskRunning()) && Feature2.checkRedirectSupport() == 0) {
            // A restart needs all three conditions: the server is running or its task is running,
            // the redirect support check returns 0, and the value changed. For example, old 0 and
            // new 1 posts a restart; 1 and 1 posts nothing.
            if (sdkConfigDataBean.data.dlnasearch_config != oldDlnaPaasivePort) {
                SinkLog.i(TAG, "handleSdkConfigData,dlna serach config update,restart server");
                // The restart runs 10 s (10 * 1000 ms) later, on a new LBHandler, and
                // RestartServerTask then adds its own 2 s pause between stop and start.
                new LBHandler(TAG, null).postDelayed(new RestartServerTask(), 10 * 1000);
            }
        }

        RedirectManager.setRedirectConfig(sdkConfigDataBean.data.Bili_Config);
        Preference.getInstance().putInt("harass_time_out", sdkConfigDataBean.data.anti_harass_time);
        PreferenceStore.setCompanyFreeSourceDevices(sdkConfigDataBean.data.slimit);
        PreferenceStore.setJumpDownloadPackage(sdkConfigDataBean.data.jdpack);
        PreferenceStore.setAutoDeleteSourceDeviceDay(sdkConfigDataBean.data.cyclean);

        // H5_URL holds JSON text, and only its feedbackUrl key is used. The key updates both the
        // in-memory faqUrl and the stored copy. A missing or empty key keeps the previous values,
        // and parse errors are only logged.
        if (!TextUtils.isEmpty(sdkConfigDataBean.data.H5_URL)) {
            try {
                String feedBackUrl = new JsonObjectWrapper(sdkConfigDataBean.data.H5_URL).optString("feedbackUrl");
                if (!TextUtils.isEmpty(feedBackUrl)) {
                    CloudApiConfig.faqUrl = feedBackUrl;
                    PreferenceStore.setFeedbackUrl(feedBackUrl);
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        // 设置上传日志开关
        setLogSwitch(sdkConfigDataBean.data.notuploadlog_channel, "switch_upload_log");
        // The same switch rule is applied to the two RTC log-upload keys.
        setLogSwitch(sdkConfigDataBean.data.zego_rtc_not_upload_log, "switch_zego_rtc_upload_log");
        setLogSwitch(sdkConfigDataBean.data.ne_rtc_not_upload_log, "switch_ne_rtc_upload_log");
        //设置SDK事件回调总开关
        Preference.getInstance().putBoolean("sdk_callback", "1".equals(sdkConfigDataBean.data.SDKData_CallbackAPP));

        // Each of these flags is stored as true only when its field is exactly "1"; any other
        // value, including null, stores false.
        Preference.getInstance().putBoolean("play_end_config", "1".equals(sdkConfigDataBean.data.play_end_config));
        Preference.getInstance().putBoolean("config_show_favorite_window", "1".equals(sdkConfigDataBean.data.Switch_Collect_Popup));

        // The heartbeat settings are stored as raw JSON strings and parsed on every call of the
        // getters below.
        Preference.getInstance().putString("local_mirror_heart", sdkConfigDataBean.data.local_mirror_heart);
        Preference.getInstance().putString("cloud_mirror_heart", sdkConfigDataBean.data.cloud_mirror_heart);

        Preference.getInstance().putString("key_gol_online_config", sdkConfigDataBean.data.log_online_config);
        Preference.getInstance().putString("key_im_monitor_config", sdkConfigDataBean.data.im_monitor_config);
        // Besides saving the log config, it is handed to LogModule at once so it takes effect
        // without a re-read.
        LogModule.updateLogConfig(sdkConfigDataBean.data.log_online_config);
    }

    /**
     * An empty value stores true, and "-1" stores false. Any other value stores false only if it
     * contains the current app id. Matching is by substring: with "123,456" and app id "456", the
     * result is false; with app id "789", it is true.
     */
    private static void setLogSwitch(String notUploadLog, String key) {
        SinkLog.i(TAG, "setLogSwitch,notUploadLog: " + notUploadLog + " key:" + key);
        if (!TextUtils.isEmpty(notUploadLog)) {
            if ("-1".equals(notUploadLog)) {
                Preference.getInstance().putBoolean(key, false);
            } else {
                boolean containAppid = notUploadLog.contains(Session.getInstance().mAppId);
                Preference.getInstance().putBoolean(key, !containAppid);
            }
        } else {
            Preference.getInstance().putBoolean(key, true);
        }
    }

    /**
     * Enabled only when the stored JSON has enable equal to 1. No stored value, a missing key or a
     * parse failure all give false.
     */
    public static boolean isLocalMirrorHeartEnabled() {
        boolean result = false;
        String value = Preference.getInstance().getString("local_mirror_heart", null);
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                int enable = jsonObject.optInt("enable");
                result = enable == 1;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return result;
    }

    /**
     * Fallback interval used when no local or cloud heartbeat config is stored, or when it lacks
     * an interval key.
     */
    private static final int DEFAULT_INTERVAL = 10;

    /**
     * Returns the interval key from the local heartbeat config. A missing or non-numeric key, or
     * an unparsable config, yields 10.
     */
    public static int getLocalMirrorHeartInterval() {
        int result = DEFAULT_INTERVAL;
        String value = Preference.getInstance().getString("local_mirror_heart", null);
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                result = jsonObject.optInt("interval", DEFAULT_INTERVAL);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return result;
    }

    /**
     * Fallback sampling period used when the heartbeat config lacks mirror_sampling_period.
     */
    private static final int DEFAULT_SAMPLING_PERIOD = 3;

    /**
     * Reads mirror_sampling_period from the local heartbeat config, falling back to 3 when the
     * value is absent or cannot be parsed.
     */
    public static int getLocalMirrorSamplingPeriod() {
        int result = DEFAULT_SAMPLING_PERIOD;
        String value = Preference.getInstance().getString("local_mirror_heart", null);
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                result = jsonObject.optInt("mirror_sampling_period", DEFAULT_SAMPLING_PERIOD);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return result;
    }

    /**
     * Same rule as the local check, applied to the cloud heartbeat config: only enable == 1 gives
     * true.
     */
    public static boolean isCloudMirrorHeartEnabled() {
        boolean result = false;
        String value = Preference.getInstance().getString("cloud_mirror_heart", null);
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                int enable = jsonObject.optInt("enable");
                result = enable == 1;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return result;
    }

    /**
     * Cloud counterpart of the interval getter, with the same fallback of 10.
     */
    public static int getCloudMirrorHeartInterval() {
        int result = DEFAULT_INTERVAL;
        String value = Preference.getInstance().getString("cloud_mirror_heart", null);
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                result = jsonObject.optInt("interval", DEFAULT_INTERVAL);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return result;
    }

    /**
     * Cloud counterpart of the sampling-period getter, with the same fallback of 3.
     */
    public static int getCloudMirrorSamplingPeriod() {
        int result = DEFAULT_SAMPLING_PERIOD;
        String value = Preference.getInstance().getString("cloud_mirror_heart", null);
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                result = jsonObject.optInt("mirror_sampling_period", DEFAULT_SAMPLING_PERIOD);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return result;
    }

    /**
     * Returns the integer stored under the given key in the IM monitor config. It returns 0 when
     * no config is stored, the key is missing, or the JSON is invalid.
     */
    public static int getImMonitorConfigValue(String key) {
        int result = 0;
        String value = Preference.getInstance().getString("key_im_monitor_config", null);
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                result = jsonObject.optInt(key);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return result;
    }
}
