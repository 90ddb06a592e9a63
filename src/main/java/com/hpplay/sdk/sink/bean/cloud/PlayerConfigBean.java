/*
 * Holds the player configuration delivered by the cloud: a status, a DataEntity of int settings,
 * and named constants for the values several settings take. DataEntity.toJson writes every setting
 * back out under its field name. Every option group below starts at 1, and only AUTO is 0. A field
 * left at its default of 0 therefore matches no option other than AUTO.
 */
package com.hpplay.sdk.sink.bean.cloud;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class PlayerConfigBean {
    public int status;
    /**
     * No initializer, so data stays null until assigned.
     */
    public DataEntity data;
    /**
     * These match the ps values 1 and 2 described on DataEntity.
     */
    public static final int SURFACE_SURFACEVIEW = 1;// surfaceView
    public static final int SURFACE_GLSURFACEVIEW = 2;//GLSurfaceView
    /**
     * These match the pt values 1 and 2.
     */
    public static final int PLAYER_SYSTEM = 1;// 系统播放器
    public static final int PLAYER_IJK = 2;//ijk播放器
    /**
     * These match the spv values 1 to 3.
     */
    public static final int SYNC_AV_AUDIO = 1;//以音频为基准播放
    public static final int SYNC_AV_VIDEO = 2;//以视频为基准播放
    public static final int SYNC_AV_EXTERNAL = 3;//可自定义
    public static final int FIRST_FRAME_OPTIMIZE_UNSUPPORT = 1;// 关闭首帧优化
    public static final int FIRST_FRAME_OPTIMIZE_IDR = 2;// 支持首帧优化
    public static final int FIRST_FRAME_OPTIMIZE_IDR_EOS1 = 3;// 部分旧系统，不支持seek eos优化
    public static final int FIRST_FRAME_OPTIMIZE_IDR_EOS2 = 4;//支持seek eos首帧优化
    public static final int SPS_PPS_NOT_AS_FRAME = 1;// 不当做帧直接丢掉
    public static final int SPS_PPS_AS_FRAME = 2;//merge到SPS_PPS_USE_TWICE，当做帧送给surface
    public static final int SPS_PPS_USE_TWICE = 3;// 丢掉时间戳，用于无法定义外形的情况
    /**
     * psot refers to these: 1 means timestamps in milliseconds and 2 in microseconds, so 40 under
     * MS corresponds to 40000 under US.
     */
    public static final int PTS_UNIT_MS = 1;//一般视频时间戳传递单位为毫秒(默认)
    public static final int PTS_UNIT_US = 2;//部分机型PTS单位为微秒
    /**
     * OFF is 2 and ON is 1, not 0 and 1; 0 is AUTO, so 0 must not be read as off.
     */
    public static final int OFF = 2;
    public static final int ON = 1;
    public static final int AUTO = 0;
    public static final int FLUENCY_TYPE_ON = 1;//是，流畅度 类型优化(减少延迟，打开投屏低延时)
    public static final int FLUENCY_TYPE_OFF = 2;//否
    /**
     * Here off is 3, unlike OFF and the other on/off pairs where off is 2.
     */
    public static final int LOWLATENCY_TYPE_DEPEND_SURFACE = 1;// 根据渲染情况降级投屏低延时处理方式
    public static final int LOWLATENCY_TYPE_ON = 2;// 打开投屏低延时
    public static final int LOWLATENCY_TYPE_OFF = 3;//关闭投屏低延时
    public static final int MIRROR_FRAME_RATE_ON = 1;//是，镜像视频通道是否降帧(降帧是指30帧的视频会被送成15帧)
    public static final int MIRROR_FRAME_RATE_OFF = 2;//否
    public static final int MIRROR_PREFER_REAL_TIME = 1;//视频延时优先
    public static final int MIRROR_PREFER_SMOOTH = 2;//视频流畅度优先(适用于MTK型号)
    /**
     * The MLC and MEMC pairs follow the same scheme of 1 for on and 2 for off.
     */
    public static final int MIRROR_MLC_ON = 1;//镜像是否开启低延时模式控制
    public static final int MIRROR_MLC_OFF = 2;// 镜像是否开启低延时模式控制
    public static final int MIRROR_MEMC_ON = 1;// 镜像MEMC开关(补帧)
    public static final int MIRROR_MEMC_OFF = 2;// 镜像MEMC开关(补帧)

    /**
     * Each field is an int code set by the cloud; an unset field stays 0, which several field
     * comments describe as the default setting.
     */
    public static class DataEntity {
        public int ver;//配置版本号
        public int pt;//播放器类型;1:系统播放器，2:ijkPlayer
        public int spv;//播放器同步模式； 1:以音频为基准，2:以视频为基准，3:可自定义
        public int ph;//使用MediacodecPlayer解码视频数据；1:ijk;2:使用umediacodec解码
        public int ph2;// 适用于ph=3 对应的硬解码边播边显模式
        public int ps;//MediacodecPlayer;0:设置默认值；1:SurfaceView;2:GLSurfaceView
        public int pv;//使用fmp4传视频数据；1:mirror协议;2:其他mirror协议
        public int pmpeg4;//视频播放是否使用MPEG4格式H264数据
        public int pvp8;//视频播放是否使用VP8格式数据
        public int pvp9;//视频播放是否使用VP9格式数据
        public int pav1;//视频播放是否使用AV1格式数据
        public int pfd;//是否开启hw转码4k视频源数据
        public int peas;//是否支持传模式为4的视频数据
        public int pms;//播放器MediaSource播放资源
        public int pit;//首帧优化；1.关闭；2.支持首帧优化；
        public int psit;//首帧优化;1:；2:不支持首帧优化，直接使用SurfaceView播放
        public int pot;//实验性优化；1:；2:不使用
        public int psot;//详见 PTS_UNIT_*
        public int pto;//TV上Sample速率控制；1:；2:不使用
        public int psto;
        public int prwto;//持续时间的乘积系数
        public int plto;//低水位的乘积系数
        public int ptn;//是否传递ontime的seek pts；1:pts不使用一位小数点的秒值，直传0；2:小数点前一位的秒值+0
        public int phm;//I帧转换AVCC头的逻辑；1:直接替换SPSPPS；2:扣掉SPSPPS的视频帧，0设置默认值
        public int psbs;// handleSps帧跳过开始
        public int prbs;//数据切片大小限制，单位：字节
        public int prc;//渲染后是否允许继续渲染；0;默认值，直接使用SurfaceView;1:允许渲染，直接使用SurfaceView渲染;2:不允许渲染，直接使用SurfaceView渲染
        public int prcs;//设置渲染最短间隔，单位：毫秒
        public int prst;//RGB编码方式
        public int prsn;//显示图元预备数
        public int psat;//autoTrack参数
        public int mpt;//platform:是否使用ijk播放器编码播放；1:mtk/其他芯片使用FBO+GLSurfaceView播放;2:mtk/其他芯片使用SurfaceView播放
        public int mv;//版本：3-不控制;0/1/2; 0:设置默认值，1：升级到RealtimeDecision架构;2：使用旧架构
        public int mr;//优化策略：1-延时优先，2-流畅优先
        public int md;//是否降帧
        public int mpu;// 镜像pts的毫秒值
        public int ms;//同步
        public int mffo;//是否数据切片超出数据大小，再次发送数据;0;1//1,丢第一个包
        public int mfc;//是否丢掉拿到的帧
        public int vt;//是否开启卡顿优化
        public int spl;//降帧时跳过的帧号间隔
        public int fps;//跳帧0和1
        public int mllt;//是否调用API setLowLatencyRealtimeMode
        public int mft;//是否单独调用api去设置flag为800
        public int msm;//旧解码是否使用84作为视频同步信号
        public int mfr;//是否发送从小平台拿到的帧率
        public int memc;// 是否开memc模式
        public int mlc;//是否开启低延时模式控制

        public JSONObject toJson() {
            JSONObject object = new JSONObject();
            try {
                object.putOpt("ver", ver);
                object.putOpt("pt", pt);
                object.putOpt("spv", spv);
                object.putOpt("ph", ph);
                object.putOpt("ph2", ph2);
                object.putOpt("ps", ps);
                object.putOpt("pv", pv);
                object.putOpt("pmpeg4", pmpeg4);
                object.putOpt("pvp8", pvp8);
                object.putOpt("pvp9", pvp9);
                object.putOpt("pav1", pav1);
                object.putOpt("pfd", pfd);
                object.putOpt("peas", peas);
                object.putOpt("pms", pms);
                object.putOpt("pit", pit);
                object.putOpt("psit", psit);
                object.putOpt("pot", pot);
                object.putOpt("psot", psot);
                object.putOpt("pto", pto);
                object.putOpt("prwto", prwto);
                object.putOpt("psto", psto);
                object.putOpt("pcto", pcto);
                object.putOpt("plto", plto);
                object.putOpt("ptn", ptn);
                object.putOpt("phm", phm);
                object.putOpt("psbs", psbs);
                object.putOpt("prbs", prbs);
                object.putOpt("prc", prc);
                object.putOpt("prcs", prcs);
                object.putOpt("prst", prst);
                object.putOpt("prsn", prsn);
                object.putOpt("psat", psat);
                object.putOpt("mpt", mpt);
                object.putOpt("mv", mv);
                object.putOpt("mr", mr);
                object.putOpt("md", md);
                object.putOpt("mpu", mpu);
                object.putOpt("ms", ms);
                object.putOpt("mffo", mffo);
                object.putOpt("mfc", mfc);
                object.putOpt("vt", vt);
                object.putOpt("spl", spl);
                object.putOpt("fps", fps);
                object.putOpt("mllt", mllt);
                object.putOpt("mft", mft);
                object.putOpt("msm", msm);
                object.putOpt("mfr", mfr);
                object.putOpt("memc", memc);
                object.putOpt("mlc", mlc);
            } catch (Exception e) {
                SinkLog.w("DataEntity", e);
            }
            return object;
        }

        /**
         * Although declared after toJson, pcto is still serialized, between psto and plto.
         */
        public int pcto;//视频时间戳控制
    }
}
