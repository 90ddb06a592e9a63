/*
 * Constant codes for statistics reports and a plain record for a single report. Each report pairs
 * a business type (the ST_ values, stored in st) with a point type (the SN_ values, stored in sn),
 * plus duration, status, pos and errorcode, all kept as strings. The same SN code means different
 * events under different business types: "100" is mirror play, push play and ad play. So an sn
 * value only has meaning together with its st.
 */
package com.hpplay.sdk.sink.bean.cloud;

/***
 * 埋点点位统计
 */

public class BusinessDataBean {
    /**
     * ST_PUSH and ST_MIRROR are the business types that the SN_PUSH_ and SN_MIRROR_ point codes
     * below go with.
     */
    public static final String ST_PUSH = "1";
    public static final String ST_MIRROR = "2";
    /**用于统计拉取请求广告*/
    public static final String ST_AD = "100";
    /**用于统计广告位相关信息*/
    public static final String ST_AD_POST = "300";
    /**
     * Business type for the start-page s1 requests, whose point codes are the SN_AD_POST_SDK_
     * values "1" to "3".
     */
    public static final String ST_AD_POST_SDK = "200";
    /**
     * ST_LOGIN and ST_CONN_CLOUD share the value "4", so a record's st alone cannot tell them
     * apart; sn has to do it.
     */
    public static final String ST_LOGIN = "4";
    public static final String ST_CONN_CLOUD = "4";

    /**投屏请求*/
    public static final String SN_MIRROR_RECEIVE = "3";
    /**投屏播放*/
    public static final String SN_MIRROR_PLAY = "100";
    /**投屏停止*/
    public static final String SN_MIRROR_STOP = "102";
    /**投屏心跳*/
    public static final String SN_MIRROR_ALIVE = "101";
    /**zego业务服务心跳*/
    public static final String SN_MIRROR_ZEGO_ALIVE = "401";
    /**ne业务服务心跳*/
    public static final String SN_MIRROR_NE_ALIVE = "501";
    /**RTC sdk心跳*/
    public static final String SN_MIRROR_YOUME_ALIVE = "301";
    /**trtc sdk心跳*/
    public static final String SN_MIRROR_TRTC_ALIVE = "601";
    /**SDK回调解码第一帧*/
    public static final String SN_MIRROR_DECODE_FIRST_FRAME = "90";
    /**数据分发打点*/
    public static final String SN_MIRROR_DISPATCH = "70";
    /**播放器初始化完成*/
    public static final String SN_MIRROR_PLAYER_INIT = "80";
    /**
     * "4" here is a point code and is unrelated to the business type "4" above.
     */
    public static final String SN_MIRROR_ZEGO= "4";

    /**
     * Push point codes reuse the mirror values: receive "3", play "100", stop "102".
     */
    public static final String SN_PUSH_STOP = "102";
    public static final String SN_PUSH_RECEIVE = "3";
    public static final String SN_PUSH_PLAY = "100";
    /**镜像拉取成功，准备播放*/
    public static final String SN_PUSH_DISPATCH = "70";
    /**播放器初始化完成*/
    public static final String SN_PUSH_PLAYER_INIT = "80";

    /**投屏请求拉取slot*/
    public static final String SN_AD_REQUEST = "3";
    /**投屏播放*/
    public static final String SN_AD_PLAY = "100";
    /**投屏点击*/
    public static final String SN_AD_TOUCH = "101";
    /**投屏关闭*/
    public static final String SN_AD_STOP = "102";
    public static final String SN_AD_SUB_PLAY = "105";

    /**
     * Both request and app-pull notification are "300", which is also the ST_AD_POST business
     * value. Only the field a value sits in tells them apart.
     */
    public static final String SN_AD_POST_REQUEST = "300";
    public static final String SN_AD_POST_NOTIFY_APP_PULL = "300";
    /**设备连接上云服务器*/
    public static final String  SN_CONN_CLOUD_CONNECTING = "406";
    /**
     * Login points: "1" marks the start and "3" marks that authentication is done.
     */
    public static final String SN_LOGIN_IN ="1";
    /**鉴权完成*/
    public static final String SN_LOGIN_OUT ="3";
    /**
     * Business type for the redirect flow, whose point codes are the SN_REDIRECT_ values "1" to
     * "10" below.
     */
    public static final String ST_SDK_REDIRECT_APP = "13504";
    public static final String SN_REDIRECT_NOTIFY_TCL_INSTALL = "1";
    public static final String SN_REDIRECT_TCL_INSTALL_SUCCESS = "2";
    public static final String SN_REDIRECT_TCL_INSTALL_FAIL = "3";
    public static final String SN_REDIRECT_NOTIFY_TCL_PULL = "4";
    public static final String SN_REDIRECT_TCL_PULL_SUCCESS = "5";
    public static final String SN_REDIRECT_TCL_PULL_FAIL = "6";
    public static final String SN_REDIRECT_TCL_CLOSE = "7";
    public static final String SN_REDIRECT_LEBO_CONFIG_FAIL = "8";
    public static final String SN_REDIRECT_NOTIFY_TCL_INSTALL_FAIL = "9";
    public static final String SN_REDIRECT_NOTIFY_TCL_PULL_FAIL = "10";

    /**
     * Slot play, stop and enter events, reported under ST_AD_POST.
     */
    public static final String SN_AD_POST_PLAY = "310";
    public static final String SN_AD_POST_STOP = "320";
    public static final String SN_AD_POST_ENTER = "330";

    /// 下面的协议为 开机页s1接口涉及到的
    /**
     * sdk启动 s1 开机页s1
     */
    public static final String SN_AD_POST_SDK_REQUEST = "1";
    /**
     * sdk拉取完成    s1 开机页s1
     */
    public static final String SN_AD_POST_SDK_REQUEST_COMPLETE = "2";
    /**
     * sdk拉取 s1 开机页s1
     */
    public static final String SN_AD_POST_SDK_PULL = "3";



    /**	   业务类型	*/
    public String st;
    /**	   点位类型	*/
    public String sn;
    /**	   耗时(毫秒)	*/
    public String duration;
    /**	   0或1(业务成功为1失败为0)	*/
    public String status;
    public String pos;
    /**	   错误码	*/
    public String errorcode;
}
