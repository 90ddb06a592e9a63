/*
 * Pairs an app package name with its CPU usage, kept as a string.
 */
package com.hpplay.sdk.sink.business.monitor.bean;

public class CpuDetailBean {
    public String packageName;
    public String percent;
}
