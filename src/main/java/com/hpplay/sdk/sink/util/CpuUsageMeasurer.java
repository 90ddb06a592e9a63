/*
 * Measures this process's CPU share and the system's busy share by sampling /proc/<pid>/stat and
 * /proc/stat. Both files are opened once in the constructor and rewound before each read.
 * getCpuUsage refreshes the figures at most once every two seconds under the object's lock.
 * Between refreshes it returns the last figures. Each refresh compares the new cumulative times
 * with those saved by the previous one, so the first refresh measures against zero. release closes
 * both files.
 */
package com.hpplay.sdk.sink.util;

import android.os.SystemClock;
import android.system.Os;
import android.system.OsConstants;
import android.text.TextUtils;

import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 目前获取的是当前进程的cpu占用率，idle占用率和CPU核数没有关系，
 * 但cpu占用率和CPU核数有关系。
 */
public class CpuUsageMeasurer {
    private static final String TAG = "CpuUsageUtil";
    /**
     * Calls within two seconds of the last refresh reuse the cached figures.
     */
    private static final long TIMEOUT_MS = TimeUnit.SECONDS.toMillis(2);

    private RandomAccessFile processStatFile;
    private RandomAccessFile systemStatFile;

    private long lastSampleTime = 0;
    private float lastProcessTime = 0f;
    private float cpuUsage = 0;
    private long lastTotalTime = 0;
    private long lastIdleTime = 0;
    private float idlePercent = 0;
    /**
     * Clock ticks per second reported by the system, so the "* 1000f / CLOCK_TICKS" conversions
     * turn tick counts into milliseconds.
     */
    private final long CLOCK_TICKS = getClockTicks();
    /**
     * Used only by the estimate made when /proc/stat cannot be read.
     */
    private final int cpuCount = Runtime.getRuntime().availableProcessors();

    public CpuUsageMeasurer() {
        // For pid 1234 this gives "/proc/1234/stat".
        String path = String.format(Locale.ENGLISH, "/proc/%d/stat", android.os.Process.myPid());
        try {
            // A failed open leaves the field null, so readStatLine returns null and getCpuUsage
            // keeps returning the initial zeros.
            processStatFile = new RandomAccessFile(path, "r");
        } catch (Exception e) {
            SinkLog.w(TAG, "open /proc/[PID]/stat failed. " + e.getMessage());
        }
        try {
            systemStatFile = new RandomAccessFile("/proc/stat", "r");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public int[] getCpuUsage() {
        synchronized (this) {
            if ((now() - lastSampleTime) >= TIMEOUT_MS) {
                updateUsage();
            }
            // Percentages are scaled by ten and truncated, so 12.34% comes back as 123. Index 0 is
            // process usage and index 1 is the system busy share.
            return new int[]{(int) (cpuUsage * 10), (int) (idlePercent * 10)};
        }
    }

    private void updateUsage() {
        // 获取当前进程的stat数据
        String[] processStats = readStatLine(processStatFile);
        // A line with fewer than 52 fields skips the refresh without moving lastSampleTime, so the
        // next call tries again.
        if (processStats != null && processStats.length >= 52) {
            long processTime;
            long totalTime;
            long idleTime;

            // utime(14), stime(15), cutime(16), cstime(17)
            long upTime = Long.parseLong(processStats[13]) + Long.parseLong(processStats[14]) + Long.parseLong(processStats[15]);
            // Ticks become milliseconds, e.g. 250 ticks at 100 ticks per second give 2500 ms.
            processTime = (long) ((Long.parseLong(processStats[16]) + upTime) * 1000f / CLOCK_TICKS);

            // 获取system的stat数据
            String[] systemStats = readStatLine(systemStatFile);
            if (systemStats != null && systemStats.length >= 8) {
                long totalClockTicks = 0;
                // Index 0 is the "cpu" label, so indices 1 to 7 are the first seven counters.
                // Indices 4 and 5 are idle and iowait.
                for (int i = 1; i <= 7; ++i) {
                    totalClockTicks += Long.parseLong(systemStats[i]);
                }
                long idleAllClockTicks = Long.parseLong(systemStats[4]) + Long.parseLong(systemStats[5]);
                totalTime = (long) (totalClockTicks * 1000f / CLOCK_TICKS);
                idleTime = (long) (idleAllClockTicks * 1000f / CLOCK_TICKS);
            } else {
                // 无法获取stat数据的情况下，估算该值
                totalTime = cpuCount * now();
                idleTime = totalTime;
            }

            // The total spans all cores, so 300 ms of process time out of 8000 ms total gives
            // 3.75%. One saturated core out of four reads as 25%.
            cpuUsage = (processTime - lastProcessTime) * 100f / (totalTime - lastTotalTime);
            idlePercent = ((totalTime - lastTotalTime) - (idleTime - lastIdleTime)) * 100f / (totalTime - lastTotalTime);

            lastProcessTime = processTime;
            lastIdleTime = idleTime;
            lastTotalTime = totalTime;
            lastSampleTime = now();
        }
    }

    private static String[] readStatLine(RandomAccessFile statFile) {
        if (statFile == null) {
            return null;
        }
        String line = null;
        try {
            // The file stays open and is rewound, not reopened, so each read returns the current
            // first line.
            statFile.seek(0);
            line = statFile.readLine();
        } catch (Exception e) {
            SinkLog.w(TAG, "read line failed. " + e.getMessage());
        }
        if (!TextUtils.isEmpty(line)) {
            return line.split("\\s+");
        }
        return null;
    }

    protected void release() {
        try {
            super.finalize();
            // The files are closed but not nulled. A later read fails, logs a warning, and leaves
            // the figures unchanged.
            closeQuietly(processStatFile);
            closeQuietly(systemStatFile);
            SinkLog.i(TAG, "measurer is released");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void closeQuietly(RandomAccessFile file) {
        if (file == null) {
            return;
        }
        try {
            file.close();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    private long getClockTicks() {
        // Clock ticks per second, as reported by sysconf.
        return Os.sysconf(OsConstants._SC_CLK_TCK);
    }

    private long now() {
        // Monotonic and includes sleep, so wall-clock changes do not disturb the two-second
        // throttle.
        return SystemClock.elapsedRealtime();
    }

    // 不声明受检异常地重新抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, and the erased cast does nothing at
        // runtime, so the original Throwable propagates unchanged.
        throw (T) thrown;
    }
}
