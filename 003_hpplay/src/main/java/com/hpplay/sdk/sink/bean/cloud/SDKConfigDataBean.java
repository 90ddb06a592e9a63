/*
 * Parses the SDK configuration reply into a status and a DataEntity of settings. parseJson copies
 * each known key of the "data" object into a same-named field; the exception is im_monitor, which
 * goes to im_monitor_config. It never returns null, but data is null whenever the reply has no
 * "data" object or cannot be parsed. The string constants give the values some settings are
 * matched against, and the 15 default backs anti_harass_time both when the key is missing and in a
 * fresh DataEntity.
 */
package com.hpplay.sdk.sink.bean.cloud;

import com.hpplay.common.log.LeLog;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class SDKConfigDataBean {
    private static final String TAG = "SDKConfigDataBean";
    public static final String ALLOW_SDK_DATA_CALL_BACK = "1";
    public static final String ENABLE_PLAYER_END = "1";
    public static final String SHOW_FAVORITE_WINDOW = "1";
    /**
     * Used twice: as the parse fallback for a missing anti_harass_time, and as the field's
     * starting value.
     */
    public static final int DEFAULT_TIME_ANTI_HARASS_TIME = 15;
    public static final String NOT_ALLOW_UPLOAD_LOG = "-1";

    public int status;
    public DataEntity data;

    /**
     * Any failure, including invalid or null text, is logged. The bean then comes back with status
     * 0 and data null unless parsing got further.
     */
    public static SDKConfigDataBean parseJson(String value) {
        SinkLog.i(TAG, "parseJson");
        SDKConfigDataBean sdkConfigDataBean = new SDKConfigDataBean();
        try {
            JSONObject jsonObject = new JSONObject(value);

            sdkConfigDataBean.status = jsonObject.optInt("status");

            JSONObject dataObject = jsonObject.optJSONObject("data");
            SinkLog.i(TAG, "parseJson,parse config start");
            // Without a "data" object, data stays null, so readers must check it before use.
            if (dataObject != null) {
                sdkConfigDataBean.data = new DataEntity();
                sdkConfigDataBean.data.anti_harass_time = dataObject.optInt("anti_harass_time", DEFAULT_TIME_ANTI_HARASS_TIME);
                // A missing "slimit" key stores 0, which replaces the field's starting value of 5.
                sdkConfigDataBean.data.slimit = dataObject.optInt("slimit");
                sdkConfigDataBean.data.jdpack = dataObject.optString("jdpack");
                sdkConfigDataBean.data.cyclean = dataObject.optInt("cyclean");
                sdkConfigDataBean.data.H5_URL = dataObject.optString("H5_URL");
                sdkConfigDataBean.data.Switch_BZAndTCL = dataObject.optInt("Switch_BZAndTCL");
                sdkConfigDataBean.data.Bili_Config = dataObject.optString("Bili_Config");
                sdkConfigDataBean.data.notuploadlog_channel = dataObject.optString("notuploadlog_channel");
                sdkConfigDataBean.data.dlnasearch_config = dataObject.optInt("dlnasearch_config");
                sdkConfigDataBean.data.SDKData_CallbackAPP = dataObject.optString("SDKData_CallbackAPP");
                sdkConfigDataBean.data.play_end_config = dataObject.optString("play_end_config");
                sdkConfigDataBean.data.Switch_Collect_Popup = dataObject.optString("Switch_Collect_Popup");
                sdkConfigDataBean.data.zego_rtc_not_upload_log = dataObject.optString("zego_rtc_not_upload_log");
                sdkConfigDataBean.data.ne_rtc_not_upload_log = dataObject.optString("ne_rtc_not_upload_log");
                sdkConfigDataBean.data.local_mirror_heart = dataObject.optString("local_mirror_heart");
                sdkConfigDataBean.data.cloud_mirror_heart = dataObject.optString("cloud_mirror_heart");
                sdkConfigDataBean.data.log_online_config = dataObject.optString("log_online_config");
                // The JSON key is "im_monitor", while the field is named im_monitor_config.
                sdkConfigDataBean.data.im_monitor_config = dataObject.optString("im_monitor");
            }
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }

        return sdkConfigDataBean;
    }

    /**
     * Holds the settings from "data". Integer keys that are missing read as 0 and string keys as
     * "", except anti_harass_time, which falls back to 15.
     */
    public static class DataEntity {
        /**
         * 满返弹窗抽奖筛选次数
         */
        public int slimit = 5;

        /**
         * 行者满返 赠送能量米版本号
         */
        public String jdpack;

        public int cyclean;
        public String H5_URL;
        public int Switch_BZAndTCL;
        public String Bili_Config;
        public String notuploadlog_channel;
        public int dlnasearch_config;
        public String SDKData_CallbackAPP;
        public String play_end_config;
        public String Switch_Collect_Popup;
        public String zego_rtc_not_upload_log;
        public String ne_rtc_not_upload_log;
        public String local_mirror_heart;
        public String cloud_mirror_heart;
        public String log_online_config;
        public String im_monitor_config;

        /**
         * 防骚扰超时时间
         */
        public int anti_harass_time = SDKConfigDataBean.DEFAULT_TIME_ANTI_HARASS_TIME;
    }
}
