/*
 * Holds cloud switch flags as plain public fields. Each field is initialized to a default, so an
 * instance that was never filled reads as those defaults. Nested beans group the play-timeout,
 * offline-device polling and cast-control settings, and two more nested beans describe heartbeat
 * settings.
 */
package com.hpplay.sdk.sink.bean.cloud;

public class SwitchBean {

    /**
     * This flag is a String and starts as null, unlike the int switches that follow.
     */
    public String douyuTVPlayer;//播放器版本，1-播放器，0系统
    /**
     * Per their comments, the int switches mean 1 on and 0 off; mirror, im, kfc, castControl,
     * msshow, yim, brsearch and dls default to on.
     */
    public int dlna = 0;          // dlna支持
    public int lelinkfp = 0;    // airplay支持
    public int datareport = 0;  // 数据接口
    public int videologo = 0;        // 视频logo配置
    public int mirrorlogo = 0;  // 镜像logo配置（包括图片投屏
    public int mirrorset = 0;     //镜像设置
    public int mirror = 1;         // 镜像是否支持
    public int fixupdate = 0;    // 强制
    public int im = 1;              // im消息
    public int lelinkplayer = 0; // 播放器
    public int ad = 0;                  // 是否执行广告推送
    public int kfc = 1;                 // 投屏
    public int castControl = 1;       // 跨设备投屏
    public int msshow = 1;        //投屏时间显示
    public int pathAdTime = 30;          // 图片类型 投屏时间, 默认30 秒
    public int yim = 1;                  // 云镜像
    public int usb = 0;                  // USB投屏
    public int brsearch = 1;           // 是否有搜索
    public int slimit = 5;              // 连接数限制
    public int CIBNLocalControl = 0;       //超时错误机制限制
    public int CIBNFailControl = 0;      //播放业务机制控制协议切换原则
    public int dls = 1;                   // 老版本dls 是否打开关闭 1 打开 0 关闭
    public int player = 0;              // 是否使用sdk播放器
    public int ihcdn = 0;                // cdn
    /**
     * These nested beans are created eagerly, so readers get their defaults rather than null
     * unless something assigns null.
     */
    public PlayTimeOutBean playTimeOut = new PlayTimeOutBean();//播放超时配置
    public InvalidDevBean invalidDev = new InvalidDevBean();
    public CIBNCastControlBean CIBN_BK = new CIBNCastControlBean();//黑名单

    public static class PlayTimeOutBean {
        public int enable = 1;
        public int timeOut = 90;
    }

    public static class InvalidDevBean {
        public int st = 0;//0表示不生效，1 表示生效
        /**
         * Both limits are in their commented units: the poll runs every 1 day, and a device counts
         * as offline after 24 hours.
         */
        public int interval = 1;//轮询周期，单位天
        public int invalidTime = 24;//离线判断时间，单位小时
    }

    public static class CIBNCastControlBean {
        public int enable = 0;//是否打开投屏控制，1：打开，0：关闭
        public String url;//黑名单数据地址
    }

    public static class YimhtBean {
        public int enable = 1;
        public int interval = 60;
        public int mirror_sampling_period = 3;
    }

    public static class MirrorheartBean {
        public int enable;
        public int interval;
        public int mirror_sampling_period = 3;
    }

}
