/*
 * Holds the settings of one ad as the ad controllers use it: how and whether it is cached before
 * playing, its on-screen effect, its skip and key rules, its report URLs and its display window.
 * ProcessBackAD reads showType, linkShowType and adType to pick and configure a controller, and
 * compares adType with TYPE_MAIN.
 */
package com.hpplay.sdk.sink.business.ads.bean;

import com.hpplay.sdk.sink.bean.ADBean;

import java.util.List;

public class EffectiveBean {
    /**
     * Values for playType. 0 plays without caching first, while 1 and 3 wait for the download to
     * finish.
     */
    public static final int PLAY_TYPE_NO_CND = 0;
    public static final int PLAY_TYPE_CND = 1;//下载完成后再播放
    public static final int PLAY_TYPE_NO_PLAY = 2;//不播放
    public static final int PLAY_TYPE_DELAY_CACHE = 3;//延迟一定时间下载完成后播放

    /**
     * Ad role codes. ProcessBackAD compares controller.getADType() and adType with TYPE_MAIN, so
     * that only the main ad shows the bottom buttons and triggers the single load report.
     */
    public static final int TYPE_MAIN = 1000;
    public static final int TYPE_SUB = 1001;
    public static final int EFFECT_NONE = 0;
    public static final int EFFECT_SCALE = 1;
    public static final int EFFECT_MARQUEE = 2;
    @Deprecated
    public static final int EFFECT_LINE = 3;
    public static final int EFFECT_UP = 4;
    public static final int EFFECT_DOWN = 5;

    public static final int ACTION_KEY_UP = 1;
    public static final int ACTION_KEY_DOWN = 2;
    public static final int ACTION_KEY_LEFT = 3;
    public static final int ACTION_KEY_RIGHT = 4;
    public static final int ACTION_KEY_ENTER = 5;
    public static final int ACTION_KEY_BACK = 6;
    public int maxPlayTime;
    public int mainADId;
    public int subADId;
    /**
     * -1 is the default until the field is assigned.
     */
    public int subADPosition = -1;
    /*返回键位置 0：点击触发返回键关闭， 1：可以直接返回键关闭，其他按键点击触发，2：任意键均可跳过*/
    public int skipKey;
    /*跳过按钮显示位置，0：默认中置， 1：中置，2：左置， 3：右置*/
    public int skipPosition;
    public String skipTip;
    public int txtPosition;
    /**
     * -1 is the default. ProcessBackAD builds a QR controller only when showType is 3 and this is
     * 1.
     */
    public int linkShowType = -1;
    public int linkQrType = 0;//链接二维码的类型，0：静态，1：动态

    public boolean isVip;
    public int vipSkipKey;
    public String vipSkipUrl;
    public String vipSkipTip;
    public int vipSkipTipStartTime;
    public int vipSkipTipEndTime;
    public String itemSize;//广告的宽高
    public String fileMd5;
    public int fileSize;//文件大小
    public int effect;//播放特效
    public int pn;//干预文件包名
    public String er;//干预文件ER
    public String adSession;
    public int adPosition = 1;
    //补丁前后贴区分：1：前贴，2：暂停，3：后贴，4: apk通知
    public int mainPos;

    public int playType;//0 不缓存 直接播放  1缓存 完成 后播放
    //是否开启防盗刷
    public boolean isEach;
    public List<String> clickPurlList;
    public List<String> endPurlList;
    public List<String> tPurlList;
    public String txt;
    public String clickUrl;
    public String tips;
    public String tipsArr;
    public String sourceUrl;
    public String impUrl;
    public boolean isInteraction = false;//true 互动广告 false 非互动广告
    public boolean isThirdReportUA = false;
    public List<ADBean.DataBean.CustomMonitorBean> tpCusurlArr;
    public String sourceUserAgent;

    public int adType;
    public boolean persistent = false;//视频广告是否在暂停和恢复会作为特殊处理
    /**
     * Chooses the controller in ProcessBackAD.createADController: 1 gives a picture, 2 a video,
     * and 3 a QR code when linkShowType is 1. The default of -1 matches no case, so no controller
     * is created.
     */
    public int showType = -1;
    public int durationMill;

    public long startTime = 0L;
    public long endTime = 0L;

}
