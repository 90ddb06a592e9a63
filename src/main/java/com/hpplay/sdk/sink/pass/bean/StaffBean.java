package com.hpplay.sdk.sink.pass.bean;

/**
 * Staff identity sent by a source device.
 */
public class StaffBean extends BaseBean {
    public String cuid;
    public String sessionID;
    public String sourceIp;
    public long timestamp;
}
