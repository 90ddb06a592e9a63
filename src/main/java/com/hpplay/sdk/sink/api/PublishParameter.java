/*
 * Holds the name, type, domain, host, port and TXT key-value pairs of one service record to
 * publish.
 */
package com.hpplay.sdk.sink.api;

import java.util.Map;

/**
 * A service to publish over mDNS.
 */
public class PublishParameter {
    public String serviceName;
    public String regType;
    public String domain;
    public String host;
    public int port;
    public Map<String, String> txtRecord;

    /**
     * txtRecord is left out, so two parameters that differ only in their TXT pairs log the same
     * text.
     */
    @Override
    public String toString() {
        return "PublishParameter{" +
                "serviceName='" + serviceName + '\'' +
                ", regType='" + regType + '\'' +
                ", domain='" + domain + '\'' +
                ", host='" + host + '\'' +
                ", port=" + port +
                '}';
    }
}
