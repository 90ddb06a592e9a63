package com.hpplay.sdk.sink.feature.telecontrol;

/**
 * A remote control message handed to the app; the app may set out to answer it.
 */
public class TelecontrolDevice {
    public int msgType;
    public int sendType;
    public String[] in;
    public String[] out;

    public TelecontrolDevice(int msgType, String[] in) {
        this.msgType = msgType;
        this.in = in;
    }
}
