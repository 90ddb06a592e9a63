/*
 * Estimates overall CPU usage by reading the aggregate counters in /proc/stat twice, one second
 * apart, and taking the share of elapsed time that was not idle. getMap parses one snapshot into
 * named fields, getTime sums them, and getCpuRate combines two snapshots. A read or parse failure
 * inside getCpuRate ends in a 0 result.
 */
package com.hpplay.sdk.sink.business.monitor;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述:CPU 信息
 */
public class CpuUtils {

    private static final String TAG = "CpuUtils";

    /**
     * Blocks the calling thread for about one second. Example: totals of 1000 then 1100 and idle
     * of 800 then 860 give 100 * (100 - 60) / 100 = 40.0 percent.
     */
    public static double getCpuRate() {
        long totalJiffies = 0;
        long totalJiffies2 = 0;
        long free = 0;
        long free2 = 0;
        try {
            Map<String, String> map = getMap();
            totalJiffies = getTime(map);
            free = Long.parseLong(map.get("idle"));
            try { // 间隔一秒再次采样
                Thread.sleep(1000);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            Map<String, String> map2 = getMap();
            totalJiffies2 = getTime(map2);
            free2 = Long.parseLong(map2.get("idle"));
            // The product is computed in long and only the divisor is widened, so the quotient
            // keeps its fraction.
            return 100 * ((totalJiffies2 - totalJiffies) - (free2 - free)) / (double) (totalJiffies2 - totalJiffies);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return 0;
    }

    /**
     * A missing key leads to parseLong(null), which throws NumberFormatException, so an empty map
     * from getMap becomes the 0 result in getCpuRate.
     */
    public static long getTime(Map<String, String> map2) {
        return Long.parseLong(map2.get("user"))
                + Long.parseLong(map2.get("nice"))
                + Long.parseLong(map2.get("system"))
                + Long.parseLong(map2.get("idle"))
                + Long.parseLong(map2.get("iowait"))
                + Long.parseLong(map2.get("irq"))
                + Long.parseLong(map2.get("softirq"));
    }

    /**
     * 读取 /proc/stat 首行的 CPU 累计时间（单位: jiffies）
     * user, nice, system, idle, iowait, irq, softirq
     */
    public static Map<String, String> getMap() {
        BufferedReader br = null;
        InputStreamReader isr = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream("/proc/stat");
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);

            String avgCPU = br.readLine();

            fis.close();
            isr.close();
            br.close();
            // The first line starts with the cpu label followed by two spaces, so splitting on one
            // space leaves an empty token at index 1 and the counters start at index 2.
            String[] env = avgCPU.split(" ");
            Map<String, String> map = new HashMap<>();
            // Fewer than nine tokens leave the map empty rather than partly filled.
            if (null != env && env.length > 8) {
                map.put("user", env[2]);
                map.put("nice", env[3]);
                map.put("system", env[4]);
                map.put("idle", env[5]);
                map.put("iowait", env[6]);
                map.put("irq", env[7]);
                map.put("softirq", env[8]);
            }

            // 输出结果
            return map;
        } catch (Exception ex) {
            SinkLog.w(TAG, ex.getMessage());
        } finally {
            try {
                if (fis != null) fis.close();
                if (isr != null) isr.close();
                if (br != null) br.close();
            } catch (Exception ex2) {
                SinkLog.w(TAG, ex2.getMessage());
            }
        }
        return new HashMap<>();
    }
}
