package com.hpplay.sdk.sink.business.audio;

/**
 * 音频连接的设备
 */
public class AudioDevice {
    // cuid
    public String cuid;

    // 地址
    public String ip;

    // 端口
    public int port = -1;
}
