package com.hpplay.sdk.sink.pass.bean;

import java.util.List;

/**
 * Conference mirror services that a sender announces: msgType 1, 2 or 3, each service with the
 * address and pin code of one mirror source.
 */
public class ConferenceServiceInfo extends BaseBean {
    public boolean append;
    public int msgType;
    public List<ServiceInfo> serviceInfos;

    public static class ServiceInfo {
        public String ip;
        public String name;
        public String pinCode;
    }
}
