/*
 * Describes a timed on-screen tip: its start and end times, its text as a JSON array, and a list
 * of key bindings that each pair a key type and code with a URL.
 */
package com.hpplay.sdk.sink.business.ads.bean;

import java.util.List;

import org.json.JSONArray;

public class TipsBean {
    public int startTime;
    public int endTime;
    public JSONArray textArray;
    public List<Keys> keyList;

    public static class Keys {
        public int keyType;
        public int key;
        public String url;

        @Override
        public String toString() {
            return "Keys{" +
                    "keyType=" + keyType +
                    ", key=" + key +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    /**
     * textArray is left out of this string, so logs show only the times and keys.
     */
    @Override
    public String toString() {
        return "TipsBean{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", keyList=" + keyList +
                '}';
    }
}
