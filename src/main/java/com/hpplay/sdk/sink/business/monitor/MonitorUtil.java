/*
 * Static helpers that report process memory figures from the Java runtime, system RAM from
 * ActivityManager, and the process thread count parsed from its /proc status file.
 */
package com.hpplay.sdk.sink.business.monitor;

import android.app.ActivityManager;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.RandomAccessFile;

public class MonitorUtil {
    private static final String TAG = "MonitorUtil";

    /**
     * Returns the runtime heap limit in bytes; the memory class read here is only printed.
     */
    public static long getProcessMaxMemory(ActivityManager am) {
        int memoryClass = am.getMemoryClass();
        System.out.println("memory: " + memoryClass);
        return Runtime.getRuntime().maxMemory();
    }

    public static long getProcessAllocMemory(ActivityManager am) {
        return Runtime.getRuntime().totalMemory();
    }

    public static long getProcessFreeMemory(ActivityManager am) {
        return Runtime.getRuntime().freeMemory();
    }

    public static ActivityManager.MemoryInfo getRAM(ActivityManager am) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi;
    }

    /**
     * Scans /proc/<pid>/status for the first line containing "Threads" and parses the number after
     * the colon, so "Threads: 42" gives 42. An unreadable file, a parse error or a missing line
     * all return 0, and the reader is closed in every case.
     */
    public static int getThreadCount() {
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/proc/" + android.os.Process.myPid() + "/status", "r");
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("Threads")) {
                    return Integer.parseInt(line.split(":")[1].trim());
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return 0;
    }

}
