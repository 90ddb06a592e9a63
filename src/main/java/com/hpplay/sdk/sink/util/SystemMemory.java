/*
 * Keeps process-wide memory figures in static fields, refreshed on demand from the
 * ActivityManager, and derives a cache size budget from the free space on external storage.
 */
package com.hpplay.sdk.sink.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.hpplay.sdk.sink.business.monitor.MemoryMonitor;

public class SystemMemory {
    public static long memoryClass;
    public static long largeMemoryClass;
    public static long memoryCapacity;
    public static long totalMemory;
    public static long availableMemory;

    /**
     * Only Error subclasses are caught; if one is thrown midway, the remaining fields keep their
     * previous values. totalMem is read only from API 16 on, so on older systems totalMemory stays
     * at its earlier value, which is 0 at first.
     */
    public static void refreshMemoryInfo(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            memoryClass = MemoryMonitor.getMemoryClass(activityManager);
            largeMemoryClass = MemoryMonitor.getLargeMemoryClass(activityManager);
            ActivityManager.MemoryInfo memInfo = MemoryMonitor.getMemoryInfo(activityManager);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                totalMemory = memInfo.totalMem;
            }
            availableMemory = memInfo.availMem;
        } catch (Error err) {
        }
    }

    /**
     * Cache size budget derived from the free space of the external storage:
     * 70% of it, or 512 MB when more than 1 GB is free.
     *
     * @return maxmemory for cache mem size
     */
    public static long getCacheSizeBudget() {
        long freeSpace = 0;

        try {
            // A failure to read storage leaves freeSpace at 0, which returns a budget of 0.
            freeSpace = Environment.getExternalStorageDirectory().getFreeSpace();
        } catch (Exception e) {
        }

        if (freeSpace <= 0) {
            return 0;
        } else if (freeSpace > 1024 * 1024 * 1024) {
            return 512 * 1024 * 1024;
        } else {
            // Example: exactly 1 GiB free takes this branch and gives 751619276 bytes, because the
            // cast drops the fraction. The result fits in an int because it stays below 1 GiB.
            return (int) (freeSpace * 0.7);
        }
    }
}
