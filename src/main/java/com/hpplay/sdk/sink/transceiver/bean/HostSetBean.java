package com.hpplay.sdk.sink.transceiver.bean;

/**
 * Host setting sent to the sender with uid cu.
 */
public class HostSetBean {
    public String cu;
    public int action;

    @Override
    public String toString() {
        return "HostSetBean{cu='" + cu + "', action=" + action + '}';
    }
}
