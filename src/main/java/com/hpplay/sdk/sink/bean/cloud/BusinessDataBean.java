/*
 * String codes that tag reported business events: ST_ values name the event category, SN_ values
 * name the step within it, and PID_ values name pages. The same string recurs across groups. For
 * example, "3" is the receive step for push and mirror and also the polling step for ads. An SN
 * value alone therefore does not identify a step; the paired ST value does.
 */
package com.hpplay.sdk.sink.bean.cloud;

public class BusinessDataBean {

    public static final String ST_PUSH = "1";//推送第三方
    public static final String ST_MIRROR = "2";//镜像投屏
    public static final String ST_LOGIN = "4";//登录事件
    public static final String ST_AD = "100";//广告
    public static final String ST_AD_POST_SDK = "200";//拉客户端补量
    public static final String ST_AD_POST = "300";//推客户端补量
    /**
     * Shares the value "4" with ST_LOGIN, so a comparison against either constant matches both.
     */
    public static final String ST_CONN_CLOUD = "4";//连接云服务
    public static final String ST_HOTEL_CONNECT = "6";//酒店连接
    public static final String ST_SDK_REDIRECT_APP = "1001";//重定向
    public static final String ST_PAGE = "2001";//页面
    public static final String ST_HOTEL_LEAVE_PLAYER = "1004";//离开播放器

    public static final String SN_LOGIN_IN = "1";//进入
    public static final String SN_LOGIN_OUT = "3";//退出

    /**
     * The push steps reuse the values of the mirror steps below (70, 80, 100, 3, 102); only the ST
     * category differs.
     */
    public static final String SN_PUSH_DISPATCH = "70";//adp调度
    public static final String SN_PUSH_PLAYER_INIT = "80";//播放器初始化
    public static final String SN_PUSH_PLAY = "100";//视频播放
    public static final String SN_PUSH_RECEIVE = "3";//接收
    public static final String SN_PUSH_STOP = "102";//中止

    public static final String SN_MIRROR_DISPATCH = "70";//adp调度
    public static final String SN_MIRROR_PLAYER_INIT = "80";//播放器初始化
    public static final String SN_MIRROR_DECODE_FIRST_FRAME = "90";//首帧解码
    public static final String SN_MIRROR_PLAY = "100";//视频播放
    public static final String SN_MIRROR_RECEIVE = "3";//接收
    public static final String SN_MIRROR_STOP = "102";//中止
    public static final String SN_MIRROR_TRTC_ALIVE = "601";//trtc心跳
    public static final String SN_MIRROR_YOUME_ALIVE = "301";//youme心跳
    public static final String SN_MIRROR_ZEGO_ALIVE = "401";//zego心跳
    public static final String SN_MIRROR_NE_ALIVE = "501";//ne心跳
    public static final String SN_MIRROR_LERTC_P2P_ALIVE = "701";//lertcp2p心跳
    public static final String SN_MIRROR_ALIVE = "101";//投屏存活
    public static final String SN_MIRROR_ZEGO = "4";//使用即构协议进行投屏

    public static final String SN_AD_TOUCH = "101";//触摸
    public static final String SN_AD_REQUEST = "3";//客户端轮询
    public static final String SN_AD_STOP = "102";//停止
    public static final String SN_AD_PLAY = "100";//播放
    public static final String SN_AD_SUB_PLAY = "105";//副屏广告播放事件
    public static final String SN_AD_POST_SDK_REQUEST = "1";
    public static final String SN_AD_POST_SDK_REQUEST_COMPLETE = "2";
    public static final String SN_AD_POST_SDK_PULL = "3";
    /**
     * SN_AD_POST_REQUEST and SN_AD_POST_NOTIFY_APP_PULL are both "300", the same as ST_AD_POST, so
     * the two steps cannot be told apart by value.
     */
    public static final String SN_AD_POST_REQUEST = "300";//请求补量
    public static final String SN_AD_POST_NOTIFY_APP_PULL = "300";//请求补量

    /**
     * Page identifiers are readable names rather than numeric codes, unlike the ST and SN values.
     */
    public static final String PID_LOADING = "cast_loading_page";//投屏页
    public static final String PID_TRANS_LOADING = "cast_trans_page";//投屏页

    public static final String SN_HOTEL_CONNECT = "10";//连接操作

    public static final String SN_CONN_CLOUD_CONNECTING = "406";//连接中
    public static final String SN_REDIRECT_NOTIFY_APP_PULL_BEFORE = "3";//引导到第三方前
    public static final String SN_REDIRECT_NOTIFY_APP_PULL_AFTER = "4";//引导到第三方后

    public static final String SN_CHECK_REDIRECT_BEFORE = "1";//检查重定向前
    public static final String SN_CHECK_REDIRECT_AFTER = "2";//检查重定向后

    /**
     * Install-guidance steps use 10 and 11, distinct from the pull-guidance steps 3 and 4 above.
     */
    public static final String SN_REDIRECT_NOTIFY_APP_INSTALL_BEFORE = "10";// 引导安装前动作
    public static final String SN_REDIRECT_NOTIFY_APP_INSTALL_AFTER = "11";// 引导安装事件的后动作

    /**
     * Ad-post playback steps 310, 320 and 330 sit apart from the 300 request code.
     */
    public static final String SN_AD_POST_PLAY = "310";
    public static final String SN_AD_POST_STOP = "320";
    public static final String SN_AD_POST_ENTER = "330";//通知APP进入SDK

    public static final String SN_PAGE_START = "1";//启动
    public static final String SN_PAGE_END = "2";//结束

    /**
     * SN_HOTEL_LEAVE_PLAYER is "6" while ST_HOTEL_LEAVE_PLAYER is "1004"; the shared name does not
     * mean a shared value.
     */
    public static final String SN_HOTEL_LEAVE_PLAYER = "6";//离开播放器

    public static final String SN_HOTEL_LEAVE_PLAYER_PID = "sdk_player_play";//页面
}
