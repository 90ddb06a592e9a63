/*
 * Parses the cloud SDK configuration JSON into a status plus a DataEntity of feature switches,
 * limits and strings. parseJson reads the top-level status, then copies each key into a new
 * DataEntity with optInt/optString defaults, but only if a data object exists. Parsing also has
 * side effects: it pushes targeted-service hours and device limits into DirectionPublishManager,
 * and it sets a preempt mode in PreferenceStore whenever data is present. Errors are caught and
 * logged, so callers always get a bean back; data stays null when the text fails to parse or has
 * no data object.
 */
package com.hpplay.sdk.sink.bean.cloud;

import android.text.TextUtils;

import com.hpplay.common.log.LeLog;
import com.hpplay.sdk.sink.service.DirectionPublishManager;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

/**
 * @ClassName SDKConfigDataBean
 * @Description SDK支持的服务数据
 **/
public class SDKConfigDataBean {

    public static final String ALLOW_SDK_DATA_CALL_BACK = "1";// 允许
    public static final String ENABLE_PLAYER_END = "1";// 允许
    public static final String SHOW_FAVORITE_WINDOW = "1";// 允许
    public static final String NOT_ALLOW_UPLOAD_LOG = "-1";// 不允许上传该渠道的日志


    private static final String TAG = "SDKConfigDataBean";

    public int status;
    public DataEntity data;


    public static class DataEntity {

        /**
         * The initializer 5 only holds for instances built elsewhere, because parseJson overwrites
         * it with optInt, which yields 0 when the key is missing.
         */
        public int slimit = 5;                // 连接数限制
        public String jdpack;                 // 包名
        public int cyclean;                   // 是否需要兼容自研的清理
        public String H5_URL;                 // H5展示的二维码配置
        public int Switch_BZAndTCL;           // 是否需要显示服务条款
        public String Bili_Config;            // 黑名单
        public String notuploadlog_channel;     // 不用上传日志的渠道
        public String SDKData_CallbackAPP;     // 是否允许sdk数据回调给应用层
        public String play_end_config;        // 是否允许播放完成后执行播放后事物或退出
        public String Switch_Collect_Popup;    // 用于控制投屏门店弹窗配置
        public String zego_rtc_not_upload_log;  // 即构RTC关闭上传日志
        public String ne_rtc_not_upload_log;    // 网易RTC关闭上传日志
        public int dlnasearch_config;         // dlna是否支持搜索配置
        public String local_mirror_heart;     // 本地镜像心跳包配置 1 表示升级，2（包含2）表示开启
        public String cloud_mirror_heart;     // 云镜像心跳包配置 1 表示升级，2（包含2）表示开启
        public String online_log_config;      // 在线日志配置 1 开启在线日志的上传
        /**
         * Filled from the JSON key im_monitor, not im_monitor_config.
         */
        public String im_monitor_config;         // 消息监测上传配置
        public int loading_page_time;        //唤起黑屏/灰屏时间

        /**
         * The same constant 15 is also the optInt fallback in parseJson, so a missing key keeps 15
         * either way.
         */
        public int anti_harass_time = DEFAULT_TIME_ANTI_HARASS_TIME;   //默认Anti骚扰时间
        public WRBean wrBean;                    //分辨率切换机制
        public String resume_play_text;//双屏异显后副屏恢复播显示的文字
        /**
         * Read from the key TVSDK:LANMirror:free_channel.
         */
        public String lanMirrorFreeChannel;  //TVSDK免费云镜像的相关
        /**
         * Read from the key sdk_hotel_usercharge_switch.
         */
        public String hotelChargeConfig;       //酒店专用
        /**
         * Read from sdk_hotel_internetwork_confirm with fallback 0; in parseJson, 1 selects
         * preempt mode 3 and any other value selects mode 4.
         */
        public int sdkHotelInternetworkConfirm;//酒店机型不强制播放断网日期校验
        /**
         * Raw JSON text; parseJson decodes it a second time to read duration and quantity.
         */
        public String tvSdkTargetedService;
        public String vod_config;             //投屏控制直推控制配置
        /**
         * Read from the key PauseAD_PlayFail_MaxTimes.
         */
        public int pausead_playfail_maxtimes; //暂停广告播放失败最大次数
    }

    public static class WRBean {
        /**
         * Stays 1 when the wr object or its wr key is missing from the response.
         */
        public int wr = 1; //默认启动分辨率切换机制
    }

    public static final int DEFAULT_TIME_ANTI_HARASS_TIME = 15;

    public static SDKConfigDataBean parseJson(String jsonString) {
        SinkLog.i(TAG, "parseJson");
        SDKConfigDataBean bodyBean = new SDKConfigDataBean();
        try {
            // Malformed text throws here; the outer catch then returns a bean with status 0 and
            // data null.
            JSONObject jsonObject = new JSONObject(jsonString);
            bodyBean.status = jsonObject.optInt("status");
            JSONObject dataObject = jsonObject.optJSONObject("data");
            SinkLog.i(TAG, "parseJson,parse config start");
            if (dataObject != null) {
                bodyBean.data = new DataEntity();
                bodyBean.data.anti_harass_time = dataObject.optInt("anti_harass_time", DEFAULT_TIME_ANTI_HARASS_TIME);
                bodyBean.data.slimit = dataObject.optInt("slimit");
                bodyBean.data.jdpack = dataObject.optString("jdpack");
                bodyBean.data.cyclean = dataObject.optInt("cyclean");
                bodyBean.data.H5_URL = dataObject.optString("H5_URL");
                bodyBean.data.Switch_BZAndTCL = dataObject.optInt("Switch_BZAndTCL");
                bodyBean.data.Bili_Config = dataObject.optString("Bili_Config");
                bodyBean.data.notuploadlog_channel = dataObject.optString("notuploadlog_channel");
                bodyBean.data.dlnasearch_config = dataObject.optInt("dlnasearch_config");
                bodyBean.data.SDKData_CallbackAPP = dataObject.optString("SDKData_CallbackAPP");
                bodyBean.data.play_end_config = dataObject.optString("play_end_config");
                bodyBean.data.Switch_Collect_Popup = dataObject.optString("Switch_Collect_Popup");
                bodyBean.data.zego_rtc_not_upload_log = dataObject.optString("zego_rtc_not_upload_log");
                bodyBean.data.ne_rtc_not_upload_log = dataObject.optString("ne_rtc_not_upload_log");
                bodyBean.data.local_mirror_heart = dataObject.optString("local_mirror_heart");
                bodyBean.data.cloud_mirror_heart = dataObject.optString("cloud_mirror_heart");
                bodyBean.data.online_log_config = dataObject.optString("online_log_config");
                bodyBean.data.im_monitor_config = dataObject.optString("im_monitor");
                bodyBean.data.loading_page_time = dataObject.optInt("loading_page_time");
                bodyBean.data.resume_play_text = dataObject.optString("resume_play_text");
                bodyBean.data.lanMirrorFreeChannel = dataObject.optString("TVSDK:LANMirror:free_channel");
                bodyBean.data.hotelChargeConfig = dataObject.optString("sdk_hotel_usercharge_switch");
                bodyBean.data.sdkHotelInternetworkConfirm = dataObject.optInt("sdk_hotel_internetwork_confirm",0);

                // Has its own try block, so a malformed targeted-service string is only logged and
                // the preempt mode, wr and later fields are still parsed.
                try {
                    bodyBean.data.tvSdkTargetedService = dataObject.optString("TVSDK_targeted_service");
                    if (!TextUtils.isEmpty(bodyBean.data.tvSdkTargetedService)) {
                        JSONObject jsonObject2 = new JSONObject(bodyBean.data.tvSdkTargetedService);
                        long duration = 8;
                        // Duration is first read as text so that fractional values are rejected.
                        // For example, "2.5" skips setExpireHours and the log shows 8, while "3"
                        // sets 3 hours. A missing key gives "" here, so optInt falls back to 8 and
                        // 8 hours is applied.
                        String duration2 = jsonObject2.optString("duration");
                        if (!duration2.contains(".")) {
                            duration = jsonObject2.optInt("duration", 8);
                            // Only values from 1 to 10 hours are applied; for example, 12 is
                            // logged but not passed on.
                            if (duration > 0 & duration < 11) {
                                DirectionPublishManager.getInstance().setExpireHours(duration);
                            }
                        }
                        // A missing quantity defaults to 5, which is then applied; zero or a
                        // negative value leaves the manager unchanged.
                        int maxDevices = jsonObject2.optInt("quantity", 5);
                        if (maxDevices > 0) {
                            DirectionPublishManager.getInstance().setMaxDevices(maxDevices);
                        }
                        SinkLog.d(TAG, "有效时长: " + duration + "小时 最大连接设备: " + maxDevices);
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                // This runs on every parse that has a data object, so the preempt mode is set
                // again each time; the second argument 100 is the same in both branches.
                if (bodyBean.data.sdkHotelInternetworkConfirm == 1) {
                    PreferenceStore.setPreemptMode(3, 100);
                } else {
                    PreferenceStore.setPreemptMode(4, 100);
                }
                SinkLog.d(TAG, "parseJson" + "  sdkHotelInternetworkConfirm = " + bodyBean.data.sdkHotelInternetworkConfirm);

                try {
                    JSONObject wrJson = dataObject.optJSONObject("wr");
                    SinkLog.i(TAG, "parseJson wrJson:" + wrJson);
                    // The bean is created before the null check, so after a normal parse
                    // data.wrBean is non-null and holds 1 when the wr object is absent.
                    WRBean wrBean = new WRBean();
                    if (wrJson != null) {
                        wrBean.wr = wrJson.optInt("wr", 1);
                    }
                    bodyBean.data.wrBean = wrBean;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                bodyBean.data.vod_config = dataObject.optString("vod_config");
                bodyBean.data.pausead_playfail_maxtimes = dataObject.optInt("PauseAD_PlayFail_MaxTimes");
            }
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
        return bodyBean;
    }
}
