/*
 * Keeps a single instance that runs a log-collecting runnable on a background task from
 * AsyncManager, with the command line "logcat -v time" prepared in logcatCommand. start is guarded
 * by the running flag so repeated calls submit the runnable once, and stop clears the flag and
 * tears down the process, task and reader. The process, reader, writer and command fields are
 * package-private, so other classes in the package can use them. destroyProcess is also usable on
 * its own for any Process.
 */
package com.hpplay.sdk.sink.util.logcat;

import android.os.AsyncTask;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.logwriter.ILogcatCollect;
import com.hpplay.logwriter.LogWriter;

import java.io.BufferedReader;
import java.util.ArrayList;

/**
 * 采集系统和应用的Log
 */
public class LogcatCollector implements ILogcatCollect {
    private static final String TAG = "hpplay-java:LC";
    private static LogcatCollector instance = null;
    private AsyncTask collectTask;
    /**
     * Cleared by stop before teardown, so a later start can submit the runnable again.
     */
    boolean running = false;
    LogWriter logWriter = null;
    Process logcatProcess = null;
    BufferedReader reader = null;
    /**
     * "-v time" makes logcat prefix each line with a timestamp.
     */
    ArrayList<String> logcatCommand = new ArrayList<String>();
    private ArrayList<String> clearCommand = new ArrayList<String>();
    private Runnable collectRunnable = new LogcatReader(this);

    private LogcatCollector() {
        logcatCommand.add("logcat");
        logcatCommand.add("-v");
        logcatCommand.add("time");

        // "logcat -c" clears the log buffer.
        clearCommand.add("logcat");
        clearCommand.add("-c");
    }

    /**
     * synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized LogcatCollector getInstance() {
        if (instance == null) {
            instance = new LogcatCollector();
        }
        return instance;
    }

    @Override
    public void start() {

        if (!running) {
            logWriter = LogWriter.getInstance();// 初始化日志写入文件
            running = true;
            startCollecting();
        }
    }

    @Override
    public void stop() {
        running = false;
        stopCollecting();
    }

    private void startCollecting() {
        // The task handle is kept so stopCollecting can cancel it.
        collectTask = AsyncManager.getInstance().exeRunnableWithoutParallel(
                collectRunnable, null);
    }

    private void stopCollecting() {
        // Teardown order is process, then task (cancelled with interrupt), then reader; each step
        // checks for null, so stop is harmless before start, and exceptions from cancel and close
        // are swallowed.
        if (logcatProcess != null) {
            destroyProcess(logcatProcess);
            logcatProcess = null;
        }
        if (collectTask != null) {
            try {
                collectTask.cancel(true);
            } catch (Exception e) {
            }
        }
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e) {
            }
        }
        reader = null;
    }


    public static void destroyProcess(Process p) {
        if (p != null) {
            try {
                // exitValue throws while the process is still running, so destroy is reached only
                // for a live process; one that already exited is left alone.
                p.exitValue();
            } catch (Exception e) {
                if (p != null) {
                    try {
                        p.destroy();
                    } catch (Exception e1) {
                    } catch (Error err) {
                    }
                }
            } catch (Error err) {
            }
        }
    }

    public static void releaseInstance() {
        // Drops only the static reference; it does not call stop, so a running collection is left
        // as it is.
        instance = null;
    }
}
