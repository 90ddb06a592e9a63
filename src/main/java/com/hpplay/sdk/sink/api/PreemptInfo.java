/*
 * Holds one sender from the preempt white or black list as public fields that other code fills in.
 * The class adds no checks or defaults of its own.
 */
package com.hpplay.sdk.sink.api;

/**
 * A sender on the preempt white or black list, handed to IPreemptListener.onRejectConnect.
 */
public class PreemptInfo {
    public String key;
    public long updateTime;
    /**
     * 2: black list
     */
    public int listType;
    public String mac;
    public String ip;
    public String uids;
    public int netType;
    public String name;
    public String uuid;

    /**
     * Prints all nine fields, with strings in quotes, so a null field shows as 'null' inside the
     * quotes.
     */
    @Override
    public String toString() {
        return "PreemptInfo{" +
                "key='" + key + '\'' +
                ", updateTime=" + updateTime +
                ", listType=" + listType +
                ", mac='" + mac + '\'' +
                ", ip='" + ip + '\'' +
                ", uids='" + uids + '\'' +
                ", netType=" + netType +
                ", name='" + name + '\'' +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}
