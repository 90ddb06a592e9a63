package com.hpplay.common.cls;

import java.util.Map;

/**
 * One log entry for the CLS upload, stamped with the identity that was current when it was added.
 * time is the device clock corrected by the NTP offset; replaceMap holds fields that override the
 * default ones of this entry.
 */
public class LogBean {
    public final long time;
    public final String appID;
    public final String appType;
    public final String uid;
    public final String uuid;
    public final String version;
    public final String traceid;
    public final String module;
    public final String data;
    public final int level;
    public final Map<String, String> replaceMap;

    public LogBean(long ntpOffset, String appID, String appType, String uid, String uuid, String version, String traceid,
                   String module, String data, int level, Map<String, String> replaceMap) {
        this.time = System.currentTimeMillis() + ntpOffset;
        this.appID = appID;
        this.appType = appType;
        this.uid = uid;
        this.uuid = uuid;
        this.version = version;
        this.traceid = traceid;
        this.module = module;
        this.data = data;
        this.level = level;
        this.replaceMap = replaceMap;
    }

    /** Bytes the entry adds to an upload, roughly. */
    public int size() {
        return data == null ? 0 : data.length();
    }
}
