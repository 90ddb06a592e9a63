package com.hpplay.sdk.sink.util.bandwidth;

/**
 * 计算推流的带宽
 */
public abstract class BandWidth {

    /**
     * 最大带宽
     */
    public abstract long getMaxBandWidth();

    /**
     * 最小带宽
     */
    public abstract long getMinBandWidth();

    /**
     * 平均带宽
     */
    public abstract long getAvgBandWidth();

    /**
     * 获取帧率
     */
    public abstract int getFps();

    /**
     *  添加传给BandWidth的参数
     * @param outFps 传出的数据流量，输出到解码器 video +audio
     * @param inFps 传入的数据流量，输出到解码器 video +audio
     * @param bandWidth 传给BandWidth的数据流量，在mediaCodec之前 video +audio
     */
    public abstract void input(long outFps, long inFps, long bandWidth);

    /**
     * 清空数据
     */
    public abstract void release();
}
