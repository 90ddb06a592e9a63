/*
 * Holds a CPU's core count, name and usage percent as public fields.
 */
package com.hpplay.sdk.sink.business.monitor.bean;

import android.content.Context;

public class CpuBean {
    public int cpuCount;
    public String cpuName;
    public int percent;

    public void update(Context context) {
    }

}
