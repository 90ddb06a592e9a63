/*
 * Parsed reply with an int status and a DataBean carrying a single server string.
 */
package com.hpplay.sdk.sink.bean.cloud;

public class IMDNSBean {
    public DataBean data;
    public int status;

    public static class DataBean {
        public String server;
    }
}
