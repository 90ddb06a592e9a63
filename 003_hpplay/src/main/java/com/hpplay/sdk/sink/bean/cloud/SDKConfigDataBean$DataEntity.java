package com.hpplay.sdk.sink.bean.cloud;

/**
 * The defaults here only apply to an entity created directly; parseJson overrides slimit with 0
 * when the key is absent.
 */
public class SDKConfigDataBean$DataEntity {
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
