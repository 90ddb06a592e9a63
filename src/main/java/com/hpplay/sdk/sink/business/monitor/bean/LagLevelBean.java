/*
 * Base lag sample holding the recording time in milliseconds and its lag level.
 */
package com.hpplay.sdk.sink.business.monitor.bean;

public class LagLevelBean {
    public long timeStamp;
    public int level;
}
