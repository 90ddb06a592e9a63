/*
 * Public-field holder for a codec's name, size, instances, profile, level and rank.
 */
package com.hpplay.sdk.sink.util.bean;

public class H264CodecInfoBean {
    public String name;
    public int width;
    public int height;
    public int instances;
    public int profile;
    public int level;
    public int rank;
}
