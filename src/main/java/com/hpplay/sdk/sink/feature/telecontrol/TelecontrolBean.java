package com.hpplay.sdk.sink.feature.telecontrol;

/**
 * A remote control message: msgType with its arguments (in), and the reply (out or picData) sent
 * back as sendType.
 */
public class TelecontrolBean {
    public int msgType;
    public int sendType;
    public String[] in;
    public String[] out;
    public byte[] picData;

    public TelecontrolBean(int msgType) {
        this.msgType = msgType;
    }

    public TelecontrolBean(int msgType, String[] in) {
        this.msgType = msgType;
        this.in = in;
    }
}
