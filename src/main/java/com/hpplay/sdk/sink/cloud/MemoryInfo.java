/*
 * Reads /proc/meminfo through FileReader and takes the total and free figures from it by token
 * position. Kilobyte counts are formatted as M or G strings. sMeminfo caches the last text read;
 * getMemTotal reuses it while getMemFree always rereads the file.
 */
package com.hpplay.sdk.sink.cloud;

import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class MemoryInfo {
    private static final String TAG = "MemoryInfo";
    private static final String MEM_INFO_PATH = "/proc/meminfo";
    private static String sMeminfo;
    private static String sResolution;

    public static String getMeminfo() {
        sMeminfo = FileReader.readFile(MEM_INFO_PATH);
        return sMeminfo;
    }

    public static int getMemTotal() {
        int memTotal = 0;
        try {
            if (TextUtils.isEmpty(sMeminfo)) getMeminfo();
            SinkLog.i(TAG, "getMemTotal: " + sMeminfo);
            // Splitting on whitespace gives tokens like "MemTotal:", "2048000", "kB", "MemFree:",
            // "512000", so index 1 is the total and index 4 the free amount, both in kB.
            String[] split = sMeminfo.split("\\s+");
            if (split.length > 1) {
                String memTotalStr = split[1].trim();
                memTotal = parseInt(memTotalStr);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return memTotal;
    }

    public static String getMemTotalUnit() {
        return format(getMemTotal());
    }

    public static int getMemFree() {
        getMeminfo();
        String[] split = sMeminfo.split("\\s+");
        int result;
        if (split.length > 4) {
            String s = split[4].trim();
            result = parseInt(s);
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Input is in kB and is truncated to whole MB: 512000 gives "500M", while 2048000 gives 2000
     * MB, which is at least 1024, so "1.95G".
     */
    public static String format(int memTotal) {
        int memTotalM = memTotal / 1024;
        String memString;
        if (memTotalM < 1024) {
            memString = memTotalM + "M";
        } else {
            float memTotalG = memTotalM / 1024f;
            String memFormat = String.format("%.2f", memTotalG);
            memString = memFormat + "G";
        }
        return memString;
    }

    /**
     * Non-numeric text returns 0, so callers get 0 instead of an exception.
     */
    public static int parseInt(String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception exception) {
            SinkLog.w(TAG, exception);
            return 0;
        }
    }
}
