/*
 * Reports the process's Java heap limit and usage, the device's system memory through
 * ActivityManager, and the process thread count read from its /proc status file. The methods are
 * static and keep no state, so they can be called in any order. Memory figures are in bytes, and
 * the thread count falls back to 0 when it cannot be read.
 */
package com.hpplay.sdk.sink.business.monitor;

import android.app.ActivityManager;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.RandomAccessFile;

/**
 * 功能描述:内存监测
 */
public class MonitorUtil {

    private static final String TAG = "MonitorUtil";

    /**
     * 每个应用的最大内存 Runtime.getRuntime().maxMemory()，结果字节
     * 每个应用已申请内存 Runtime.getRuntime().totalMemory()
     * 每个应用已申请内存中的空闲内存 Runtime.getRuntime().freeMemory()
     */
    public static long getProcessMaxMemory(ActivityManager activityManager) {
        // The per-app memory class is only printed to standard output; the returned limit is the
        // runtime's maxMemory in bytes.
        int memoryClass = activityManager.getMemoryClass();
        System.out.println("memory: " + memoryClass);
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * 每个应用已申请内存
     */
    public static long getProcessAllocMemory(ActivityManager activityManager) {
        return Runtime.getRuntime().totalMemory();
    }

    /**
     * 每个应用已申请内存中的空闲内存
     */
    public static long getProcessFreeMemory(ActivityManager activityManager) {
        return Runtime.getRuntime().freeMemory();
    }

    /**
     * 获取获取系统内存(结果字节)
     * 系统总内存 MemoryInfo.totalMem
     * 系统剩余可用内存 MemoryInfo.availMem
     */
    public static ActivityManager.MemoryInfo getRAM(ActivityManager activityManager) {
        // getMemoryInfo fills the passed object in place, so each call makes a fresh instance and
        // returns it.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    public static int getThreadCount() {
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/proc/" + android.os.Process.myPid() + "/status", "r");
            String load = reader.readLine();
            while (null != load) {
                if (load.contains("Threads")) {
                    // The first line containing Threads, e.g. "Threads:\t12", is split at the
                    // colon and trimmed to give 12. A malformed value throws and ends in the 0
                    // fallback.
                    return Integer.parseInt(load.split(":")[1].trim());
                }
                load = reader.readLine();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            try {
                if (null != reader) {
                    reader.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return 0;
    }

}
