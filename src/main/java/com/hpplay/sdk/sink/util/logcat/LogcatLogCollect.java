/*
 * Copies the device's logcat output, in time format, into the shared LogWriter as system log
 * lines. start() fetches the LogWriter, raises the volatile isWorking flag and submits a runnable
 * to AsyncManager. The runnable launches the logcat process and forwards each line until the flag
 * drops or its pass limit is reached. stop() only clears the flag. The runnable notices this
 * between lines, then in its finally block destroys the process, cancels its own job and closes
 * the readers.
 */
package com.hpplay.sdk.sink.util.logcat;

import android.util.Log;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncRunnableJob;
import com.hpplay.logwriter.ILogcatCollect;
import com.hpplay.logwriter.LogWriter;
import com.hpplay.logwriter.Print;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LogcatLogCollect implements ILogcatCollect {
    private static final String TAG = "hpplay-java:LC";

    /**
     * Created lazily by getInstance; releaseInstance sets it back to null, so the next getInstance
     * builds a fresh object with isWorking false.
     */
    private static LogcatLogCollect sInstance;
    /**
     * Volatile because start and stop write it on the caller's thread while the runnable reads it
     * on the async thread; it gates both loops.
     */
    volatile boolean isWorking = false;
    /**
     * Assigned in start before the runnable is submitted, since the runnable writes through it
     * without a null check.
     */
    LogWriter mLogWriter = null;
    /**
     * Command arguments for logcat, where "-v time" prefixes each line with a timestamp; built
     * once in the constructor.
     */
    ArrayList<String> mLogGet = new ArrayList<String>();
    private ArrayList<String> mLogClear = new ArrayList<String>();
    AsyncRunnableJob mAsyncTask;

    private LogcatLogCollect() {
        mLogGet.add("logcat");
        mLogGet.add("-v");
        mLogGet.add("time");

        mLogClear.add("logcat");
        mLogClear.add("-c");
    }

    public static synchronized LogcatLogCollect getInstance() {
        if (sInstance == null) {
            sInstance = new LogcatLogCollect();
        }
        return sInstance;
    }

    private Runnable mLogCatRunnable = new Runnable() {
        @Override
        public void run() {
            Print.print(TAG, "run start");
            // Declared outside the try so the finally block can still destroy the process and
            // close the streams.
            Process process = null;
            int i = 0;
            BufferedReader bufferedReader = null;
            String line;
            InputStream is = null;
            InputStreamReader inputStreamReader = null;

            try {
                // Re-read the logcat output at most 10 times while collection is active
                while (isWorking && i < 10) {

                    // Only the first pass starts the process; later passes open new readers on
                    // that same process's input stream.
                    if (process == null) {
                        try {
                            process = Runtime.getRuntime().exec(mLogGet.toArray(new String[mLogGet.size()]));
                        } catch (final Exception ex) {
                            Log.w(TAG, "failed");
                            // Clearing the flag on exec failure lets a later start() try again.
                            isWorking = false;
                            break;
                        }
                    }
                    i++;
                    is = process.getInputStream();
                    inputStreamReader = new InputStreamReader(is);
                    bufferedReader = new BufferedReader(inputStreamReader);
                    // readLine blocks until logcat prints or its stream ends, so a stop() takes
                    // effect only after the next line arrives.
                    while (isWorking && (line = bufferedReader.readLine()) != null) {
                        mLogWriter.writeSysLog(line);
                    }
                    closeStream(bufferedReader, is, inputStreamReader);
                }
            } catch (Exception e) {
                Log.w(TAG, e);
            } finally {
                Print.print(TAG, "run end");
                // Clearing the flag here lets start() run again however the runnable ended.
                stop();
                if (process != null)
                    destroyProcess(process);
                if (mAsyncTask != null) {
                    try {
                        mAsyncTask.cancel(true);
                    } catch (final Exception e) {
                        Log.w(TAG, e);
                    }

                }
                // Closes the streams again in case an exception skipped the close inside the loop.
                closeStream(bufferedReader, is, inputStreamReader);
            }

        }
    };

    /**
     * Each stream is closed in its own try, so one failing close is logged and the others are
     * still closed; null arguments are skipped.
     */
    final void closeStream(BufferedReader bufferedReader, InputStream is, InputStreamReader inputStreamReader) {
        if (bufferedReader != null) {
            try {
                bufferedReader.close();
            } catch (final Exception e) {
                Log.w(TAG, e);
            }
        }
        if (is != null) {
            try {
                is.close();
            } catch (final Exception e) {
                Log.w(TAG, e);
            }
        }
        if (inputStreamReader != null) {
            try {
                inputStreamReader.close();
            } catch (final Exception e) {
                Log.w(TAG, e);
            }
        }
    }

    @Override
    public void start() {
        // Returns early while collection runs, so repeated calls do not submit a second runnable.
        if (isWorking)
            return;
        Print.print(TAG, "start");
        mLogWriter = LogWriter.getInstance();
        isWorking = true;
        exeLogcatCmd();
    }

    @Override
    public void stop() {
        Print.print(TAG, "stop");
        isWorking = false;
    }

    private void exeLogcatCmd() {
        Print.print(TAG, "exeLogcatCmd");
        mAsyncTask = AsyncManager.getInstance().exeRunnableWithoutParallel("logCat", mLogCatRunnable, null);
    }

    public static void destroyProcess(Process process) {
        boolean finish = false;
        try {
            // exitValue throws while the process is still running, which leaves finish false so
            // destroy runs; a returned code or an Error counts as finished.
            int code = process.exitValue();
            finish = true;
        } catch (Exception e) {
        } catch (Error e) {
            finish = true;
        }

        if (finish) {
            return;
        }
        try {
            if (process != null)
                process.destroy();
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    public static void releaseInstance() {
        sInstance = null;
    }
}
