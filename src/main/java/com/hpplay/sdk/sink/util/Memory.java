/*
 * Keeps process and device memory figures in static fields that update refreshes, and sizes a
 * video cache from the free space on external storage.
 */
package com.hpplay.sdk.sink.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.hpplay.sdk.sink.business.monitor.MonitorUtil;

public class Memory {
    public static long RAM;

    public static long freeRAM = 0;

    public static long processAllocMemory = 0;

    public static long processFreeMemory = 0;

    public static long processMaxMemory;

    /**
     * Only Errors are caught, so Exceptions propagate, and any field assigned before a failure
     * keeps its new value.
     */
    public static void update(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            processAllocMemory = MonitorUtil.getProcessAllocMemory(am);
            processFreeMemory = MonitorUtil.getProcessFreeMemory(am);
            ActivityManager.MemoryInfo mi = MonitorUtil.getRAM(am);
            // totalMem needs API 16, so on older releases RAM keeps its previous value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                RAM = mi.totalMem;
            }
            freeRAM = mi.availMem;
        } catch (java.lang.Error e) {
        }
    }

    public static long getSDCardVideoCacheSize() {
        int cacheSize = 0;
        long cardSize = 0;
        try {
            cardSize = Environment.getExternalStorageDirectory().getFreeSpace();
        } catch (Exception e) {
        }
        // Unreadable or non-positive free space gives 0. More than 1 GiB free caps the cache at
        // 512 MiB; otherwise 70% is used, so 1,000,000,000 free bytes give 700,000,000.
        if (cardSize <= 0) {
            cacheSize = 0;
        } else if (cardSize > 1024 * 1024 * 1024) {
            cacheSize = 512 * 1024 * 1024;
        } else {
            cacheSize = (int) (((double) cardSize) * 0.7);
        }
        return cacheSize;
    }
}
