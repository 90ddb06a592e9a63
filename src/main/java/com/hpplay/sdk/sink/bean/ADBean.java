package com.hpplay.sdk.sink.bean;

import java.util.List;

/**
 * Reply of the ad server (parsed by JsonWrapper.parseADBean): the retry and timeout settings and
 * the ads to show.
 */
public class ADBean {
    public int status;
    public int adrnum;      // 广告请求重试次数
    public int adtout;      // 广告请求超时
    public int spacetime;   // 视频列表广告间隔
    public List<DataBean> data;

    public static class DataBean {
        public SdBean sd;
        public List<String> tpurl;      // 开始展示上报地址
        public List<String> tpurl2;     // 点击上报地址
        public List<CustomMonitorBean> tpurlArr;
        public SubCreativeBean subCreative;
        public int cid;             // 广告id
        public int t;               // 素材类型
        public int ef;              // 1 有效
        public int pt;              // 播放类型,见EffectiveBean.PLAY_TYPE_*
        public String surl;         // 素材地址
        public String md5;          // 素材md5
        public int fs;              // 素材大小
        public String is;           // 素材宽高
        public int vmill;           // 视频时长,毫秒
        public int lse;             // 最长播放时长
        public long st;             // 生效开始时间
        public long et;             // 生效结束时间
        public int showt;           // 延迟展示,秒
        public String ads;          // 广告会话
        public String curl;         // 点击链接
        public String purl;         // 展示上报地址
        public List<String> tcurl;  // 点击上报地址
        public String txt;
        public int tpos;            // 文字位置
        public String tips;
        public String tipsArr;
        public int spos;            // 主广告位置
        public String sps;          // 暂停广告位置与大小,json
        public String brgb;         // 背景色
        public int ise;             // 1 每次都展示
        public int itc;             // 1,2 互动广告
        public int postua;          // 1 第三方上报带UA
        public int ijp;             // 1 可跳过
        public int jts;             // 跳过按钮出现位置
        public int jinx;            // 跳过按键
        public String jtxt;         // 跳过提示
        public int visfree;         // 1 会员免广告
        public int finx;            // 会员跳过按键
        public String furl;         // 会员跳过链接
        public String vtips;        // 会员跳过提示
        public int fstart;          // 会员提示开始时间
        public int fend;            // 会员提示结束时间
        public int pn;              // 干预文件包名
        public String er;           // 干预文件ER

        public static class SdBean {
            public int ef;
        }

        public static class CustomMonitorBean {
            public double time;         // 展示到此秒数时上报
            public List<String> mtors;
        }

        public static class SubCreativeBean {
            public int cid = -1;        // 子广告id,-1 无子广告
            public int t;               // 素材类型
            public int ef;              // 1 有效
            public int lt;              // 展示时机
            public int lst;             // 链接展示类型
            public int lqt;             // 链接二维码类型,0 静态 1 动态
            public int lpos;            // 子广告位置
            public String surl;
            public String md5;
            public int vmill;
            public long st;
            public long et;
            public int showt;           // 延迟展示,秒
            public String curl;
            public String purl;
            public String txt;
            public int tpos;
            public List<String> tpurl;
            public List<String> tpurl2;
        }
    }
}
