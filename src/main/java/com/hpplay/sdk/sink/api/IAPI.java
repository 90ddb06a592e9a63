/*
 * Declares one control surface for the receiver SDK. An implementation takes an int code plus any
 * number of Object arguments through setOption, getOption or performAction, and it returns an
 * Object. The constants here are the ints meant for those calls and their arguments. They are
 * plain ints, so nothing in the types ties a value constant to its option, and several codes share
 * one number.
 */
package com.hpplay.sdk.sink.api;

public interface IAPI {
    int INVALID_CALL = -1;
    int VALID_CALL = 0;
    //Sink端Action
    /**
     * 发布服务
     */
    int ACTION_PUBLISHSERVICE = 4097;
    /**
     * 启动本地Server
     */
    int ACTION_STARTSERVER = 4098;
    /**
     * 关闭本地Server
     */
    int ACTION_STOPSERVER = 4099;
    /**
     * 改变设备名称 PARAMS:name String类型
     */
    int ACTION_CHANGEDEVICENAME = 4100;
    /**
     * 改变授权方式 PARAMS:authMode int类型
     */
    int ACTION_CHANGEAUTHMODE = 4101;

    /**
     * These action codes count up in hex from 0x2001 (8193); 0x2008 to 0x200F are skipped, because
     * the code after 0x2007 is 0x2010.
     */
    int ACTION_DMP_START = 0x2001;
    int ACTION_DMP_STOP = 0x2002;
    int ACTION_DMP_SEARCH = 0x2003;
    int ACTION_DMP_BROWSEDEVICE = 0x2004;
    int ACTION_DMP_BROWSEFOLDER = 0x2005;
    int ACTION_USER_MANAGER = 0x2006;
    @Deprecated
    int ACTION_SHOW_REPORT = 0x2007;
    int ACTION_UPLOAD_LOG = 0x2010;
    int ACTION_MICRO_PASS = 0x2011;
    /**
     * 销毁服务，慎用。
     */
    int ACTION_DESTROYSERVER = 0x2012;
    /**
     * 弹出输入PIN码的窗口
     */
    int ACTION_CHECK_PINCODE = 0x2014;

    /**
     * 传递投屏密码
     */
    int ACTION_SEND_WR_PASS = 0x2013;

    /**
     * 0x6004 is 24580, outside the 0x2000 block and equal to Action.LEBO_ACTION_4, so the two
     * cannot be told apart by value.
     */
    int ACTION_SEND_PASS = 0x6004;

    int ACTION_USER_PREEMPT_OPTION = 0x2015;

    /**
     * 退出播放器
     */
    int  ACTION_EXIT_CAST_PLAYER = 24578;

    /**
     * 启动点播界面
     */
    int ACTION_VOD_INIT = 0x2016;
    /**
     * 启动点播购买记录
     */
    int ACTION_VOD_BUY_RECORD = 0x2017;

    /**
     * 开始播放
     */
    int ACTION_VOD_VIDEO_START = 0x2018;

    /**
     * 启动视频投屏会员中心
     */
    int ACTION_VIDEO_CAST_MEMBER_CENTER = 0x2019;

    //----------------系统相关参数----------------//
    int OPTION_DEBUG = 0x10005;      //调试模式
    /**
     * ValueType : String
     */
    @Deprecated
    int OPTION_QUALITY = 0x10002;

    /**
     * The 0x10000-based options run 0x10000 to 0x10009 (65536 to 65545) without a gap but are
     * scattered through the file; OPTION_DEIVCENAME is 0x10000.
     */
    int OPTION_DISPLAYMODE = 0x10006;//图像显示模式

    /**
     * 语言切换
     */
    int OPTION_LANGUAGE = 0x10009;

    int OPTION_PREEMPTMODE = 0x10007;//抢占模式

    //抢占模式
    int PREEMPT_MODE_FREE = 0;
    /**
     * Preempt modes run 0 to 6 without gaps, counting PREEMPT_MODE_FREE as 0; PREEMPT_CLOUD and
     * PREEMPT_LOCAL below start at 100, so they never equal a mode value.
     */
    int PREEMPT_MODE_RESTRICTED = 1;
    int PREEMPT_MODE_AVOID_HARASS = 2;
    int PREEMPT_MODE_FORCE_CONFIRM = 3;
    int PREEMPT_MODE_EASY = 4;
    int PREEMPT_MODE_PIC_VERIFY_PREFER = 5;
    int PREEMPT_MODE_NUM_VERIFY_PREFER = 6;

    int PREEMPT_CLOUD = 100;
    int PREEMPT_LOCAL = 101;

    int OPTION_PREEMPT_LISTENER = 393369;

    int OPTION_AUTHMODE = 0x10008; //授权模式选择

    int OPTION_AUTHCALLBACK = 65586;

    /**
     * 65558 is also the deprecated OPTION_LOW_LATENCY, so code that compares values sees these two
     * names as the same option.
     */
    int OPTION_ACTIVECONTROL = 65558;

    int  LANG_EN = 0;      //英文
    int  LANG_CH_SIMPLIFIED = 1;        //简体中文
    int  LANG_CH_TRADITIONAL = 2;      //繁体中文
    int  LANG_JA = 3;     //日语
    int  LANG_SYSTEM = -1;      //语言，跟随系统

    /**
     * 镜像流畅模式 & 实时模式
     */
    int MIRROR_PREFER_SMOOTH = 1;
    /**
     * Here 0 is real-time and 1 is smooth, the reverse of the order they are declared in above.
     */
    int MIRROR_PREFER_REAL_TIME = 0;


    int PLAYER_DEFAULT = 0;
    /**
     * 系统播放器
     */
    int PLAYER_SYSTEM = 1;
    /**
     * IJK播放器
     */
    int PLAYER_IJK = 2;


    //----------杜比音频----------//
    int OPTION_SET_DOLBY_AUDIO = 65685;

    int OPTION_SERVICEINFO_CALLBACK = 65623;

    /**
     * 设置接收端mac地址
     */
    int OPTION_SET_MAC = 65637;
    /**
     * 设置接收端host
     */
    int OPTION_SET_HOST = 65638;


    int OPTION_PREFER_IP = 65588;


    int PREFER_IP_AUTO = 0;
    int PREFER_IP_AP = 1;
    int PREFER_IP_NET = 2;

    int OPTION_SURFACE_TYPE = 65585;

    /**
     * 画面处理模式
     */
    int SURFACE_AUTO = 0;
    int SURFACE_SURFACEVIEW = 1;
    int SURFACE_GLSURFACEVIEW = 2;
    int SURFACE_TEXTUREVIEW = 3;
    int SURFACE_SOFTDECODE = 4;
    int SURFACE_GLSURFACEVIEW_EX = 5;

    /**
     * 媒体类型
     */
    int MIMETYPE_VIDEO = 102;
    /**
     * Video, declared first, is 102 and audio is 101; unknown is 0 here, while PROTOCOL_UNKNOWN
     * below is 1.
     */
    int MIMETYPE_AUDIO = 101;
    int MIMETYPE_PHOTO = 103;
    int MIMETYPE_UNKNOWN = 0;

    /**
     * 65559 is also OPTION_SERVERINFO, so these two names cannot be told apart by value.
     */
    int OPTION_SHOW_DETAIL_CAST_INFO = 65559;
    int OPTION_SET_SOURCE_CHANGE_HOST_LISTENER = 65639;

    //authMode
    int AUTH_MODE_FREE = 0;
    int AUTH_MODE_FIXED = 1;//接收端固定密码
    /**
     * Auth modes 0 to 2 are plain ints, so nothing in the types stops a value from another set,
     * such as a preempt mode, from being passed in their place.
     */
    int AUTH_MODE_RANDOM = 2;

    //ACTION_USER_MANAGER
    int LIST_TYPE_NEW = 100;
    /**
     * List types are 1 to 3 plus 100 for new; 0 is not a list type.
     */
    int LIST_TYPE_WHITE = 1;
    int LIST_TYPE_BLACK = 2;
    int LIST_TYPE_HISTORY = 3;
    //协议
    int PROTOCOL_UNKNOWN = 1;
    int PROTOCOL_LELINK_FP = 2;
    int PROTOCOL_LELINK = 3;
    int PROTOCOL_AIRPARROT = 4;
    int PROTOCOL_DLNA = 5;
    /**
     * Protocols fall into two ranges, 1 to 5 and 100 to 103, which leaves 6 to 99 free.
     */
    int PROTOCOL_NET_CAST = 100;
    int PROTOCOL_DMP = 101;
    int PROTOCOL_USB = 102;
    int PROTOCOL_CLOUD_MIRROR = 103;

    //投屏类型
    int CASTTYPE_URL = 0x1;        //URL投屏
    int CASTTYPE_MIRROR = 0x2;    //镜像投屏

    //设备类型
    int DEVICE_ANDROID = 100;
    int DEVICE_IOS = 101;
    int DEVICE_MAC = 102;
    int DEVICE_PC = 103;
    int DEVICE_H5 = 104;
    int DEVICE_WINPHONE = 105;
    int DEVICE_LINUX = 106;
    int DEVICE_UNKNOWN = 200;
    /**
     * ENTERPRISE_CAST_DEVICE keeps DEVICE_UNKNOWN's value of 200, so a device reported as unknown
     * also matches it.
     */
    @Deprecated
    int ENTERPRISE_CAST_DEVICE = 200;

    int OPTION_DEVICE_TYPE = 65606;
    int DEVICE_TYPE_DONGLE = 1;

    int OPTION_SET_CLOSE_SPEED = 65686;


    int OPTION_DEIVCENAME = 0x10000;
    /**
     * 服务超时时间
     */
    int OPTION_SERVER_TIMEOUT = 393298;

    int OPTION_RESOLUTION = 0x10001;
    String RESOLUTION_AUTO = "";
    /**
     * Resolutions are written as width*height with an asterisk; for example, 1920*1080 is 1920
     * wide and 1080 high.
     */
    String RESOLUTION_1080 = "1920*1080";
    String RESOLUTION_720 = "1280*720";

    int OPTION_MAXFPS = 0x10003;     //最大帧率

    int OPTION_SHOWFPS = 0x10004;    //显示帧率

    //----------接收端展现模式----------//
    int DISPLAY_MODE_ORIGINAL = 0;        //保持原比例，铺满UI
    int DISPLAY_MODE_FULLSCREEN = 1;        //铺满屏幕
    int DISPLAY_MODE_PORTRAIT_CROP_BOTTOM = 2;    //竖直方向靠底
    int DISPLAY_MODE_PORTRAIT_CROP_CENTER = 3;    //竖直方向居中
    int DISPLAY_MODE_PORTRAIT_CROP_TOP = 4;        //竖直方向靠顶
    int DISPLAY_MODE_FULLSCREEN_CROP = 5;

    /**
     * The deprecated mirror modes reuse 6 and 7, the values of DISPLAY_MODE_FLIP and
     * DISPLAY_MODE_FLIP_RESET below, so a caller passing the old names sends the same ints as the
     * flip modes.
     */
    @Deprecated
    int DISPLAY_MODE_MIRROR = 6;
    @Deprecated
    int DISPLAY_MODE_MIRROR_RESET = 7;

    int DISPLAY_MODE_FLIP = 6;

    int DISPLAY_MODE_FLIP_RESET = 7;

    /**
     * 8 follows the flip pair, so display modes span 0 to 8, with 6 and 7 each named twice.
     */
    int DISPLAY_MODE_MIRROR_FULL_WRAP_CONTENT = 8;

    /**
     * The AUTO, OPEN and CLOSE triples here and for mirror reset below use 0, 1 and 2 in the same
     * order.
     */
    int MULTI_MIRROR_AUTO = 0;

    int MULTI_MIRROR_OPEN = 1;

    int MULTI_MIRROR_CLOSE = 2;

    int MAC_TYPE_WIRED = 1;//有线模式
    int MAC_TYPE_WIRELESS = 2;//无线模式
    int OPTION_HOTEL_MAC_TYPE = 65688;

    /**
     * 播放器type
     */
    int OPTION_PLAYER_TYPE = 65584;


    int OPTION_LOADING_IMAGE = 393353;//设置自定义loading图片

    int LOG_COLLECT_OFF = 0;
    int LOG_COLLECT_ON = 1;

    //日志模式
    int LOG_MODE_NORMAL = 0;
    int LOG_MODE_NONE = 1;
    int LOG_MODE_PRINT = 2;
    /**
     * Log modes 0 to 3 form one set and LOG_COLLECT_OFF/ON form another 0/1 set; both are plain
     * ints, so they can only be told apart by where they are used.
     */
    int LOG_MODE_CACHE = 3;

    //解码器选择
    int DECODER_AUTO = 0x0;
    int DECODER_SYSTEM = 0x1;
    int DECODER_SOFTWARE = 0x2;
    int DECODER_HISI = 0x3;
    int DECODER_ALLWINNER = 0x4;

    int OPTION_USE_LELINKPLAYER = 65552;

    int MIRROR_RESET_AUTO = 0;
    int MIRROR_RESET_OPEN = 1;
    int MIRROR_RESET_CLOSE = 2;

    int OPTION_RESETPLAYERWHENMIRROR = 65553;


    int LOAD_VIEW_OFF = 0;
    int LOAD_VIEW_ON = 1;


    int OPTION_SET_WRSWITCH_LISTENER = 65651;

    int OPTION_WRSWITCH_STATE = 65569;

    int OPTION_SET_WR_PASS_LISTENER = 65648;

    int OPTION_SERVICE_AGREEMENT = 65605;

    int OPTION_MIRROR_MONITOR = 65607;

    int OPTION_MIRROR_TRANSPORT_DELAY_LISTENER = 65608;

    /**
     * 设置协议 麦克风使用
     */
    int OPTION_RTC_PROTOCOL = 65568;

    /**
     * 设置是否保存WR投屏的音频流
     *
     * @see #SAVE_CLOUD_STREAM_CLOSE
     * @see #SAVE_CLOUD_STREAM_OPEN
     */
    int OPTION_SAVE_CLOUD_STREAM = 65570;
    int SAVE_CLOUD_STREAM_CLOSE = 0;
    int SAVE_CLOUD_STREAM_OPEN = 1;

    /**
     * RTC protocol values are 0, 1 and 4 to 7; 2 and 3 are unassigned, so the set is not
     * contiguous.
     */
    int RTC_PROTOCOL_DEFAULT = 0;
    int RTC_PROTOCOL_TENCENT = 1;
    int RTC_PROTOCOL_YOUME = 4;
    int RTC_PROTOCOL_ZEGO = 5;
    int RTC_PROTOCOL_NE = 6;
    int RTC_PROTOCOL_LERTC_P2P = 7;

    /**
     * 设置是否支持拖流投屏
     * value boolean(true or false);
     */
    int OPTION_SUPPORT_CLOUD_MIRROR_DESK = 65571;

    /**
     * CPU架构
     */
    int ARMEABI_V7A = 0;
    int ARM64_V8A = 1;

    int OPTION_MIRROR_MULTI_CHANNEL = 65625;
    /**
     * 镜像 流畅模式 & 实时模式
     * <p>
     * {@link #MIRROR_PREFER_SMOOTH}
     * {@link #MIRROR_PREFER_REAL_TIME}
     */
    int OPTION_MIRROR_SMOOTH_MODE = 65632;

    int MIRROR_LAG_OFF = 0;
    int MIRROR_LAG_ON = 1;

    int OPTION_SHOW_MIRROR_LAG_VIEW = 65670;

    int MIRROR_SYNC_VIDEO_INTIME = 0;
    int MIRROR_SYNC_VIDEO_DELAY = 1;

    int OPTION_MIRROR_AUDIO_VIDEO_SYNC = 65601;

    int OPTION_BLE_ADVERTISE_PUBLISH_LISTENER = 65560;

    @Deprecated
    int OPTION_LOW_LATENCY = 65558;

    int OPTION_LELINK_FP_ASSISTANT = 65592;

    int OPTION_MIRROR_DECODER = 65587;

    /**
     * 音量类型
     */
    int VOLUME_AUTO = 0;
    int VOLUME_MUSIC = 1;
    int VOLUME_SYSTEM = 2;
    int VOLUME_ALL = 3;
    int OPTION_SET_VOLUME_TYPE = 65589;

    int OPTION_PHOTO_SAVE_PATH = 65604;

    int OPTION_SHOW_MIRROR_SOURCE_DEVICE_INFO = 65591;

    int MIRROR_SOURCE_DEVICE_INFO_HIDE = 0;
    int MIRROR_SOURCE_DEVICE_INFO_SHOW = 1;

    int OPTION_BLE_BROWSE = 65622;
    int OPTION_BLE_PUBLISH = 65621;

    /**
     * 是否显示播放器菜单
     */
    int OPTION_SHOW_PLAYER_MENU = 393250;

    /**
     * 暂停时是否显示进度条
     */
    int OPTION_SHOW_PROGRESS_WHEN_PAUSED = 65617;

    int OPTION_ACTIVITY_CLEAR_ENTER_ANIMATION = 65618;

    int OPTION_SHOW_MIRROR_MENU_ICON = 65619;

    int OPTION_MIRROR_DISPLAYMODE_MENU = 65616;

    int OPTION_SHOW_MIRROR_DISPLAY_MENU = 65634;

    int OPTION_SONIC_PUBLISH = 65620;

    int OPTION_LELINKFP_2 = 65624;

    @Deprecated
    int OPTION_LOG_COLLECT = 65593;

    int OPTION_PASS_CALLBACK = 393252;

    int OPTION_HTTPSERVER_PORT = 65656;

    /**
     * -100 lies outside the TCP port range of 0 to 65535, so it can never equal a real port
     * number.
     */
    int HTTPSERVER_DISABLE_PORT = -100;


    int OPTION_BACK_EXIT_DIRECTLY = 65654;

    int OPTION_SET_PUBLIC_CONNECT_LISTENER = 65655;

    int OPTION_SHOW_FAVORITE_WINDOW = 65653;


    int OPTION_PLAYERCONFIG_SETTING = 65649;

    int OPTION_MIRROR_STOP_REASON_LISTENER = 65664;

    /**
     * 65681 is also OPTION_SET_SUPPORT_MIRROR2WR below, so these two options share one value.
     */
    int OPTION_CLOUD_MIRROR_ABILITY = 65681;

    int OPTION_NET_CONFIG = 393300;

    /**
     * 获取uid
     */
    int OPTION_GET_UID = 65666;

    int OPTION_SET_MOVE_EVENT_STEP = 65667;

    /**
     * 自定义渠道号
     */
    int OPTION_SET_PROMOTE_CHANNEL_ID = 65665;

    /**
     * 音频焦点开关
     */
    int OPTION_SET_AUDIONFOCUS = 65668;
    int AUDIOFOCUS_OFF = 0;
    int AUDIOFOCUS_ON = 1;

    /**
     * 设置loadingview的状态
     */
    int OPTION_SET_LOADING_VIEW_STATE = 65669;

    int OPTION_SET_SUPPORT_MIRROR2WR = 65681;

    int OPTION_SOURCE_SUPPORT_MIRROR2WR = 65684;

    int OPTION_NOTIFY_APP_BUY_VIP = 65671;

    /**
     * 点播监听
     */
    int OPTION_VOD_LISTENER = 65673;

    /**
     * 点播类型
     */
    int OPTION_VOD_TYPE = 65683;

    int OPTION_VOD_RECOMMEND_MEDIA_DATA = 65682;

    /**
     * 视频播完进行控制
     */
    int OPTION_PLAY_END_SWITCH = 65680;

    int OPTION_IJKPLAYER_H265_MEDIACODEC = 65603;

    int OPTION_VIDEO_SURFACE_TYPE = 65600;

    /**
     * 播放器是否重试
     */
    int OPTION_PLAYER_RETRY = 65602;
    int PLAYER_RETRY_DISABLE = 0;
    int PLAYER_RETRY_ENABLE = 1;

    /**
     * 是否开启旋转识别
     */
    int OPTION_PLAYER_ANGLE_ROTATE = 65561;
    int PLAYER_ANGLE_ROTATE_DISABLE = 0;
    int PLAYER_ANGLE_ROTATE_ENABLE = 1;

    int OPTION_CUSTOM_USER_ID = 65794;

    int OPTION_MINI_PROGRAM_QRLISTENER = 65590;

    int OPTION_QRLISTENER = 65557;

    int OPTION_SERVERINFO = 65559;

    /**
     * 服务启动监听
     */
    int OPTION_SERVERLISTENER = 65555;
    int OPTION_REVERSECONTROL = 65554;//反控
    int OPTION_FPSLISTENER = 393270;
    int OPTION_DLNA_ALIAS_NAME = 393251;

    /**
     * 查询权益结果
     */
    int OPTION_APP_RIGHTS_UPDATE = 65672;

    int LELINK_FP_ASSISTANT_OFF = 0; //关闭
    int LELINK_FP_ASSISTANT_ON = 1;   //开启
    int LELINK_FP_ASSISTANT_ON_WITHTHOUT_TOAST = 2;     //开启，不提示

    int OPTION_SET_REMOTE_SERVER_LISTENER = 65636;

    int OPTION_SET_SOURCE_NOTIFY_SINK_MIRROR_LISTENER = 65635;

    int OPTION_SINK_NOTIFY_SOURCE_CAST = 65640;

    int OPTION_SYNC_SINK_HOST_SETTING = 65641;

    /**
     * Together with OPTION_CUSTOM_USER_ID (65794), these fill 65792 to 65799 without a gap; 65793
     * is OPTION_SERVER_INFO, which is not OPTION_SERVERINFO (65559).
     */
    int OPTION_HOTEL_RIGHTS_LISTENER = 65689;
    int OPTION_HOTEL_INFO = 65792;
    int OPTION_SERVER_INFO = 65793;
    int OPTION_HOTEL_CONFIG = 65795;
    int OPTION_HOTEL_MAC_STR = 65796;
    int OPTION_HOTEL_STATUS_LISTENER = 65797;
    int OPTION_HOTEL_PAY_LISTENER = 65798;
    int OPTION_STANDBY_DID = 65799;

    int OPTION_AUDIO_PROTOCOL = 65657;
    /**
     * These two carry the OPTION_ prefix but are the values 1 and 2, not option codes in the 65536
     * range.
     */
    int OPTION_AUDIO_PROTOCOL_UDP = 1;
    int OPTION_AUDIO_PROTOCOL_TCP = 2;

    int OPTION_CALLBACK_ERROR_IMMEDIATY = 65832;
    int OPTION_DMPLISTENER = 131073;
    int OPTION_MICRO_CALLBACK = 65633;
    int OPTION_PLAYER_CALLBACK = 393473;
    int OPTION_SET_ACTIVITY_ORIENTATION_STATUS = 65652;
    int OPTION_SET_CLOUNDMIRROR_LISTENER = 65650;
    int OPTION_SET_OUTSIDE_SO_DOWNLOAD_LISTENER = 65572;
    int OPTION_SHOW_CLICK_FINISH_PLAY_UI = 65687;
    int OPTION_SHOW_HARASSMENU = 393271;
    int OPTION_SHOW_LOADING = 393301;
    int OPTION_SHOW_MUSIC_UI = 393239;
    int OPTION_SSDP_FREQ = 393280;
    int OPTION_VOLUME_CLALLBACK = 393281;

    /**
     * All three calls take varargs: a call with no extra arguments receives an empty values array,
     * passing one bare null passes a null array, and (Object) null passes an array holding one
     * null element.
     */
    Object getOption(int option, Object... values);

    /**
     * Returns Object, so an int result comes back boxed and the caller must cast or unbox it.
     */
    Object performAction(int action, Object... values);

    /**
     * The option code alone decides what values must contain; because the parameter is Object...,
     * the compiler cannot check that the argument types match what that option expects.
     */
    Object setOption(int option, Object... values);
}
