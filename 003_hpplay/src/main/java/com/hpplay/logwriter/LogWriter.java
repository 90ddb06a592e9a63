package com.hpplay.logwriter;

/**
 * Process-wide entry point. Every call does nothing until startWrite has created a task.
 */
public class LogWriter {
    private static final String TAG = "hpplay-java:LW";
    /**
     * 指定只记录仅仅在应用上打印的日志
     */
    public static final int LOG_LELOG = 1;
    /**
     * 指定记录采集系统级的日志
     */
    public static final int LOG_LOGCAT = 2;
    /**
     * 记录所有级别的日志
     */
    public static final int LOG_ALL = 100;

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private volatile static LogWriter sLogWriter;

    private LogWriteTask mLogWriteTask;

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
     * 开始写入日志
     *
     * @param logDirPath 日志存放的地址
     */
    public void startWrite(String logDirPath, ILogcatCollect logcatCollect) {
        startWrite(logDirPath, LOG_ALL, logcatCollect);
    }

    /**
     * 开始写入日志
     *
     * @param logDirPath      日志存放的地址
     * @param collectLogLevel 收集日志的范围，该方法为开放接口，一般建议 LOG_ALL
     * @param logcatCollect   日志采集辅助，日志的具体采集逻辑已经写好，不过各个系统均有差异，可能会采集不到。
     */
    public void startWrite(String logDirPath, int collectLogLevel, ILogcatCollect logcatCollect) {
        // A new task is made when none exists or the old one has ended or was interrupted, as it
        // is after stopWrite.
        if (mLogWriteTask == null || !mLogWriteTask.isAlive() || mLogWriteTask.isInterrupted()) {
            mLogWriteTask = new LogWriteTask();
            mLogWriteTask.startWrite(logDirPath, collectLogLevel, logcatCollect);
        }
    }

    /**
     * 要写入的系统日志
     *
     * @param content 日志内容
     */
    public void writeSysLog(String content) {
        if (mLogWriteTask != null)
            mLogWriteTask.writeSysLog(content);
    }

    /**
     * 要写入的应用日志
     *
     * @param content 日志内容
     */
    public void writeAppLog(String content) {
        if (mLogWriteTask != null)
            mLogWriteTask.writeAppLog(content);
    }

    /***
     * 刷新日志
     * @param flushListener 日志刷新完成回调。
     */
    public void flushLogWriter(ILogFlushListener flushListener) {
        if (mLogWriteTask != null)
            mLogWriteTask.flushLogWriter(flushListener);
    }

    /***
     * 刷新日志
     * 同步方式，等待刷新完成
     */
    public void flushLogWriter() {
        if (mLogWriteTask != null)
            mLogWriteTask.flushLogWriter();
    }

    /***
     * 将收集的日志信息通过压缩方式输出到指定文件。
     * @param path 输出文件路径
     */
    public void getLogFile(String path) {
        if (mLogWriteTask != null)
            mLogWriteTask.getLogFile(path);
    }

    /***
     * 停止写入日志，并将缓存释放。
     */
    public void stopWrite() {
        if (mLogWriteTask != null)
            mLogWriteTask.stopWrite();
    }


    /**
     * Returns "" before startWrite has been called.
     */
    public String getLogDirPath() {
        if (mLogWriteTask != null)
            return mLogWriteTask.getLogDirPath();
        return "";
    }

    /***
     * 是否已开始收集日志
     */
    public boolean isStartCollectLog() {
        // False before startWrite and after the writer thread has ended.
        return mLogWriteTask == null ? false : mLogWriteTask.isAlive();
    }
}
