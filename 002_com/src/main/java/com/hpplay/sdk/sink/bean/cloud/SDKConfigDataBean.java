/*
 * Turns the cloud configuration reply into a status code and a DataEntity of switches and strings.
 * Each field is read from the "data" object with org.json opt getters, so a missing key becomes 0,
 * an empty string or the stated default. parseJson also pushes some values straight into other
 * components: the targeted-service duration and device count go to DirectionPublishManager, and
 * the hotel confirm flag selects one of two StoreConfig.setConfig calls.
 */
package com.hpplay.sdk.sink.bean.cloud;

import android.text.TextUtils;

import com.hpplay.common.log.LeLog;
import com.hpplay.sdk.sink.service.DirectionPublishManager;
import com.hpplay.sdk.sink.store.StoreConfig;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

/**
 * @desc: 配置接口实体类
 **/
public class SDKConfigDataBean {
    private static final String TAG = "SDKConfigDataBean";
    public static final String SHOW_FAVORITE_WINDOW = "1";
    public static final String NOT_ALLOW_UPLOAD_LOG = "-1"; // 不允许上传日志
    public static final String ENABLE_PLAYER_END = "1";// 开启
    //数据回调App
    public static final String ALLOW_SDK_DATA_CALL_BACK = "1";// 允许

    /**
     * 防骚扰时间默认值
     */
    public static final int DEFAULT_TIME_ANTI_HARASS_TIME = 15;

    /**
     * Read from the top-level "status" key; stays 0 when the reply cannot be parsed or has no such
     * key.
     */
    public int status;

    /**
     * Null unless the reply holds a "data" object, so callers must check it before use.
     */
    public DataEntity data;

    public static class DataEntity {

        /**
         * parseJson overwrites this with optInt("slimit"), which gives 0 when the key is absent,
         * so the 5 only holds for entities built some other way.
         */
        public int slimit = 5;

        public String jdpack;
        public int cyclean;
        /**
         * parseJson passes the same constant as its fallback, so an absent key also keeps 15 on
         * that path.
         */
        public int anti_harass_time = DEFAULT_TIME_ANTI_HARASS_TIME;
        // 切换BZ和TCL 0不打开，1打开
        public int Switch_BZAndTCL;

        /**
         * When parseJson reaches the "wr" block it creates a WRBean even if the reply has no "wr"
         * object.
         */
        public WRBean wrBean;

        public String H5_URL;
        //暂停广告播放失败最大次数
        public int pausead_playfail_maxtimes;
        // B站配置
        public String Bili_Config;
        public String vod_config;
        //不允许上传日志的渠道号
        public String notuploadlog_channel;
        public int dlnasearch_config;
        /**
         * 是否允许回调App参数给SDK
         * -1:不允许;
         * 1:允许
         */
        public String SDKData_CallbackAPP;

        /**
         * 是否开启防骚扰模式 播放结束界面
         * -1 不开启
         * 1 开启
         */
        public String play_end_config;
        public String Switch_Collect_Popup;
        public String zego_rtc_not_upload_log;
        public String ne_rtc_not_upload_log;
        public String local_mirror_heart;
        public String cloud_mirror_heart;
        public String online_log_config;
        /**
         * Filled from the JSON key "im_monitor", not "im_monitor_config".
         */
        public String im_monitor_config;
        public int loading_page_time;
        //退回界面展示文案
        public String resume_play_text;
        //关键字：TVSDK:LANMirror:free_channel
        public String lanMirrorFreeChannel;

        //酒店用户付费配置
        public String hotelChargeConfig;
        //酒店互联网确认配置
        public int sdkHotelInternetworkConfirm;

        //商家定向投屏服务配置(有效时长 单位小时、最大连接设备数) TVSDK_targeted_service
        public String tvSdkTargetedService;

    }


    public static class WRBean {
        public int wr = 1;

    }

    /**
     * Always returns a bean, never null: an unparsable string leaves status 0 and data null.
     */
    public static SDKConfigDataBean parseJson(String result) {
        SinkLog.i(TAG, "parseJson");
        SDKConfigDataBean configBean = new SDKConfigDataBean();
        try {
            JSONObject jsonObject = new JSONObject(result);
            configBean.status = jsonObject.optInt("status");
            JSONObject configJsonObject = jsonObject.optJSONObject("data");
            SinkLog.i(TAG, "parseJson,parse config start");
            if (configJsonObject != null) {
                DataEntity dataEntity = new DataEntity();
                configBean.data = dataEntity;
                dataEntity.anti_harass_time = configJsonObject.optInt("anti_harass_time",
                        DEFAULT_TIME_ANTI_HARASS_TIME);

                dataEntity.slimit = configJsonObject.optInt("slimit");

                dataEntity.jdpack = configJsonObject.optString("jdpack");
                dataEntity.cyclean = configJsonObject.optInt("cyclean");
                dataEntity.H5_URL = configJsonObject.optString("H5_URL");
                dataEntity.Switch_BZAndTCL = configJsonObject.optInt("Switch_BZAndTCL");

                dataEntity.Bili_Config = configJsonObject.optString("Bili_Config");
                dataEntity.notuploadlog_channel = configJsonObject.optString("notuploadlog_channel");
                dataEntity.dlnasearch_config = configJsonObject.optInt("dlnasearch_config");
                dataEntity.SDKData_CallbackAPP = configJsonObject.optString("SDKData_CallbackAPP");
                dataEntity.play_end_config = configJsonObject.optString("play_end_config");
                dataEntity.Switch_Collect_Popup = configJsonObject.optString("Switch_Collect_Popup");
                dataEntity.zego_rtc_not_upload_log = configJsonObject.optString("zego_rtc_not_upload_log");
                dataEntity.ne_rtc_not_upload_log = configJsonObject.optString("ne_rtc_not_upload_log");
                dataEntity.local_mirror_heart = configJsonObject.optString("local_mirror_heart");
                dataEntity.cloud_mirror_heart = configJsonObject.optString("cloud_mirror_heart");
                dataEntity.online_log_config = configJsonObject.optString("online_log_config");
                dataEntity.im_monitor_config = configJsonObject.optString("im_monitor");
                dataEntity.loading_page_time = configJsonObject.optInt("loading_page_time");
                dataEntity.resume_play_text = configJsonObject.optString("resume_play_text");
                dataEntity.lanMirrorFreeChannel = configJsonObject.optString("TVSDK:LANMirror:free_channel");
                dataEntity.hotelChargeConfig = configJsonObject.optString("sdk_hotel_usercharge_switch");
                dataEntity.sdkHotelInternetworkConfirm = configJsonObject.optInt("sdk_hotel_internetwork_confirm",0);
                // Runs in its own try so that a malformed nested string only logs, and the hotel,
                // wr, vod and pause-ad fields are still read. The raw string is stored before the
                // nested parse, so it is kept even when that parse fails.
                try {
                    dataEntity.tvSdkTargetedService = configJsonObject.optString("TVSDK_targeted_service");
                    String effective_time = dataEntity.tvSdkTargetedService;
                    if (!TextUtils.isEmpty(effective_time)) {
                        JSONObject effectiveTimeJson = new JSONObject(effective_time);
                        String duration = effectiveTimeJson.optString("duration");
                        // Example: duration "3" gives time 3, which is in 1..10, so
                        // setDurationHours(3) is called. "2.5" skips the integer read, so 8
                        // appears only in the log and the manager is not called. A missing
                        // duration reads as an empty string, passes the dot check and falls back
                        // to 8, which is applied. "12" is read but not applied.
                        long time = 8;
                        if (!duration.contains(".")) {
                            time = effectiveTimeJson.optInt("duration", 8);
                            // 大于 0 小于 11
                            if (time > 0 & time < 11) {
                                DirectionPublishManager.getInstance().setDurationHours(time);
                            }
                        }
                        //默认最大连接设备数5台
                        int maximum = effectiveTimeJson.optInt("quantity", 5);
                        if (maximum > 0) {
                            DirectionPublishManager.getInstance().setMaxCount(maximum);
                        }
                        SinkLog.d(TAG, "有效时长: " + time + "小时" + " 最大连接设备: " + maximum);
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }

                // 判断是否获取了酒店配置
                if (dataEntity.sdkHotelInternetworkConfirm == 1) {
                    StoreConfig.setConfig(3, 100);
                } else {
                    StoreConfig.setConfig(4, 100);
                }
                SinkLog.d(TAG, "parseJson " +
                        " sdkHotelInternetworkConfirm = " + dataEntity.sdkHotelInternetworkConfirm);

                try {
                    JSONObject wrJsonObject = configJsonObject.optJSONObject("wr");
                    SinkLog.i(TAG, "parseJson wrJson:" + wrJsonObject);
                    WRBean wrBean = new WRBean();
                    // If "wr" is absent or is not an object, wr keeps its default of 1. A "wr"
                    // object without its own "wr" key also yields 1.
                    if (wrJsonObject != null) {
                        wrBean.wr = wrJsonObject.optInt("wr", 1);
                    }
                    dataEntity.wrBean = wrBean;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                dataEntity.vod_config = configJsonObject.optString("vod_config");
                // The JSON key differs in case from the field name; it gives 0 when absent.
                dataEntity.pausead_playfail_maxtimes = configJsonObject.optInt("PauseAD_PlayFail_MaxTimes");
            }
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
        return configBean;
    }
}
