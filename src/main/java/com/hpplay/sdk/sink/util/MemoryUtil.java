/*
 * Caches memory figures from ActivityManager in static fields, and estimates a usable share of
 * external storage free space.
 */
package com.hpplay.sdk.sink.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.hpplay.sdk.sink.business.monitor.ThreadCounter;

public class MemoryUtil {
    public static long maxMemory;
    public static long memoryClass;
    public static long largeMemoryClass;
    public static long totalMem;
    public static long availMem;

    public static void initMemoryInfo(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            maxMemory = ThreadCounter.getMaxMemory(activityManager);
            memoryClass = ThreadCounter.getMemoryClass(activityManager);
            ActivityManager.MemoryInfo memoryInfo = ThreadCounter.getMemoryInfo(activityManager);
            // totalMem is read only from API 16 on; below that it keeps its previous value.
            if (Build.VERSION.SDK_INT >= 16) {
                totalMem = memoryInfo.totalMem;
            }
            availMem = memoryInfo.availMem;
        } catch (Error e) {
            return;
        }
    }

    public static long getFreeStorageBytes() {
        long freeSize = 0;
        try {
            freeSize = Environment.getExternalStorageDirectory().getFreeSpace();
        } catch (Exception e) {
        }
        // Zero, a negative value and a failed lookup all give 0.
        if (freeSize <= 0) {
            return 0L;
        }
        // Above 1 GiB the result is capped at 512 MiB. Otherwise it is 70 percent of free space,
        // e.g. 800 MiB free gives 560 MiB.
        if (freeSize > 1024 * 1024 * 1024) {
            return 512 * 1024 * 1024;
        }
        return (int) (freeSize * 0.7D);
    }
}
