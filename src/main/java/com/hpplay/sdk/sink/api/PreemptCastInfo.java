package com.hpplay.sdk.sink.api;

/**
 * A new sender asking to take over the screen. The app answers with performAction(8213), giving
 * back key and idType with its option.
 */
public class PreemptCastInfo {
    public String key;
    public int idType;
    public int netType;
    public String name;
    public String ip;
    /**
     * The user's answer
     */
    public int option;

    @Override
    public String toString() {
        return "PreemptCastInfo{" +
                "key='" + key + '\'' +
                ", idType=" + idType +
                ", netType=" + netType +
                ", name='" + name + '\'' +
                ", ip='" + ip + '\'' +
                ", option=" + option +
                '}';
    }
}
