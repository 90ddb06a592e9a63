package com.hpplay.common.ad;

/**
 * An ad file to cache: where to fetch it, its MD5, and the time span (epoch seconds or
 * milliseconds, 0 when open) in which it may be shown.
 */
public class ADInputBean {
    public String fileMd5;
    public String sourceUrl;
    public long startTime;
    public long endTime;

    @Override
    public String toString() {
        return "ADInputBean{fileMd5='" + fileMd5 + "', sourceUrl='" + sourceUrl + "', startTime=" + startTime
                + ", endTime=" + endTime + "}";
    }
}
