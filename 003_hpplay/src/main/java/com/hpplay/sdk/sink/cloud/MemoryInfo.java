/*
 * Reads /proc/meminfo into a static cached string and pulls kB sizes out of it by splitting on
 * whitespace and taking fixed token positions. formatSize turns a kB count into an "M" or "G"
 * label.
 */
package com.hpplay.sdk.sink.cloud;

import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class MemoryInfo {
    private static final String MEMINFO_PATH = "/proc/meminfo";
    private static final String TAG = "MemoryInfo";
    private static String cachedExtra;
    private static String cachedMemInfo;

    public static String readMemInfo() {
        cachedMemInfo = FileUtils.readFile(MEMINFO_PATH);
        return cachedMemInfo;
    }

    public static int getMemTotal() {
        try {
            if (TextUtils.isEmpty(cachedMemInfo)) {
                readMemInfo();
            }
            SinkLog.i(TAG, "getMemTotal: " + cachedMemInfo);
            // Splitting the whole text on whitespace makes token 0 the first line's label and
            // token 1 its number.
            String[] parts = cachedMemInfo.split("\\s+");
            if (parts.length > 1) {
                return parseKb(parts[1].trim());
            }
            return 0;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return 0;
        }
    }

    public static String getMemTotalText() {
        return formatSize(getMemTotal());
    }

    public static int getMemAvailable() {
        // Unlike getMemTotal, this always rereads the file. The tokens run label, number, unit,
        // label, number, so token 4 is the number on the second line.
        readMemInfo();
        String[] parts = cachedMemInfo.split("\\s+");
        if (parts.length > 4) {
            return parseKb(parts[4].trim());
        }
        return 0;
    }

    public static String formatSize(int sizeInKb) {
        // Integer division truncates. For example, 3,000,000 kB gives 2929 MB, which is shown as
        // "2.86G", while 512,000 kB gives "500M".
        int mb = sizeInKb / 1024;
        if (mb < 1024) {
            return mb + "M";
        }
        float gb = mb / 1024.0F;
        return String.format("%.2f", Float.valueOf(gb)) + "G";
    }

    public static int parseKb(String sizeStr) {
        int i = 0;
        try {
            // Any text that does not parse yields 0, so callers cannot tell a bad value from a
            // real zero.
            i = Integer.parseInt(sizeStr);
        } catch (Exception e) {
            SinkLog.W(TAG, e);
        }
        return i;
    }
}
