package com.hpplay.sdk.sink.transceiver.bean;

/**
 * Asks the sender with uid cu to start (or stop) mirroring to this receiver.
 */
public class SinkNotifySourceMirrorBean {
    public String cu;
    public int action;

    @Override
    public String toString() {
        return "SinkNotifySourceMirrorBean{cu='" + cu + "', action=" + action + '}';
    }
}
