package com.hpplay.logwriter;

public class LogWriter {

    private final static String TAG = "hpplay-java:LW";
    private static volatile LogWriter sLogWriter;
    private LogWriteTask mLogWriteTask;
    public final static int LOG_LELOG = 1;
    public final static int LOG_LOGCAT = 2;
    public final static int LOG_ALL = 100;

    /**
     * Double-checked lazy singleton; the volatile field keeps other threads from seeing a partly
     * built instance.
     */
    public static LogWriter getInstance() {
        if (sLogWriter == null) {
            synchronized (LogWriter.class) {
                if (sLogWriter == null) {
                    sLogWriter = new LogWriter();
                }
            }
        }
        return sLogWriter;
    }

    /**
     * Shortcut that collects both own log text and logcat output.
     */
    public void startWrite(String dir, ILogcatCollect logcat) {
        startWrite(dir, LOG_ALL, logcat);
    }

    /**
     * Start Log Log record
     *
     * @param dir : log dir
     */
    public void startWrite(String dir, int type, ILogcatCollect logcat) {
        // A task whose thread has ended or has been interrupted is replaced by a new one.
        if (mLogWriteTask == null || !mLogWriteTask.isAlive() || mLogWriteTask.isInterrupted()) {
            mLogWriteTask = new LogWriteTask();
            mLogWriteTask.startWrite(dir, type, logcat);
        }
    }

    public void writeSysLog(String text) {
        if (mLogWriteTask != null) {
            mLogWriteTask.writeSysLog(text);
        }
    }

    public void writeAppLog(String text) {
        if (mLogWriteTask != null) {
            mLogWriteTask.writeAppLog(text);
        }
    }

    /**
     * Firm refresh cache to log file
     *
     * @param listener callback is refresh task process
     */
    public void flushLogWriter(ILogFlushListener listener) {
        // Every call here is a no-op until startWrite has created a task.
        if (mLogWriteTask != null) {
            mLogWriteTask.flushLogWriter(listener);
        }
    }

    /**
     * Solidified refresh cache to log file
     */
    public void flushLogWriter() {
        if (mLogWriteTask != null) {
            mLogWriteTask.flushLogWriter();
        }
    }


    /**
     * Zips the log folder into the given file
     *
     * @param targetFilePath path of the zip file to create
     */
    public void getLogFile(String targetFilePath) {
        if (mLogWriteTask != null) {
            mLogWriteTask.getLogFile(targetFilePath);
        }
    }

    /**
     * Turn off log recording.
     */
    public void stopWrite() {
        if (mLogWriteTask != null) {
            mLogWriteTask.stopWrite();
        }
    }

    public String getLogDirPath() {
        if (mLogWriteTask != null) {
            // Returns an empty string rather than null when no task or directory is set.
            String path = mLogWriteTask.getLogDirPath();
            if (path != null) {
                return path;
            }
        }
        return "";
    }


    public boolean isStartCollectLog() {
        if (mLogWriteTask != null) {
            // True only while the writer thread is running.
            return mLogWriteTask.isAlive();
        }
        return false;
    }
}
