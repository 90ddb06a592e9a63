/*
 * Samples memory and CPU load for reporting. The CPU figure comes from two reads of the first line
 * of /proc/stat taken 360 ms apart, so getTotalCpuRate blocks the calling thread for at least that
 * long.
 */
package com.ixravan.yundlan.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;

/**
 * 设备资源使用情况，心跳上报使用
 */
public class DeviceUtils {

    /**
     * 已用内存百分比，如 "45.20"
     */
    public static String getUsedMemoryPercentValue(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // A zero total would cause a division by zero, so null is returned instead. For example, a
        // total of 2000 MB with 1096 MB available gives "45.20".
        if (info.totalMem <= 0) {
            return null;
        }
        return String.format(Locale.US, "%.2f", (info.totalMem - info.availMem) * 100.0 / info.totalMem);
    }

    /**
     * 总CPU使用率（百分比），由 /proc/stat 相隔 360ms 的两次采样算出；读取失败返回 0
     */
    public static float getTotalCpuRate() {
        try {
            long[] first = readCpuTimes();
            Thread.sleep(360);
            long[] second = readCpuTimes();
            long total = second[0] - first[0];
            long idle = second[1] - first[1];
            // Example: if total jiffies grow by 400 and idle by 300, the rate is (400 - 300) * 100
            // / 400 = 25.0; a total that does not change gives 0.
            return total > 0 ? (total - idle) * 100f / total : 0f;
        } catch (Exception e) {
            return 0f;
        }
    }

    /** {total, idle} jiffies of the "cpu" line */
    private static long[] readCpuTimes() throws Exception {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
            // The first line is the aggregate cpu line; field 0 is its label, so summing starts at
            // index 1.
            String[] parts = reader.readLine().trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < parts.length; i++) {
                total += Long.parseLong(parts[i]);
            }
            // idle + iowait
            return new long[]{total, Long.parseLong(parts[4]) + Long.parseLong(parts[5])};
        }
    }
}
