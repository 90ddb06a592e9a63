/*
 * Buffers app and system log lines in two queues and writes them to files on a background thread
 * through LogStrategy. writeAppLog and writeSysLog add lines from any thread, keep a byte count
 * per queue, and signal the writer under mAutoWriteLock once a count reaches MAX_CACHE_SIZE. Both
 * flushLogWriter forms set isFlush and signal the writer. The no-argument form then waits on
 * mFlushWriteLock until run clears the flag, while the other form is answered through its
 * listener. startWrite must run first to set the directory and start the thread; stopWrite
 * flushes, interrupts and releases the files.
 */
package com.hpplay.logwriter;

import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class LogWriteTask extends Thread {
    private static String TAG = "LogWriteTask";
    private final ConcurrentLinkedQueue<String> mAppLogQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<String> mSysLogQueue = new ConcurrentLinkedQueue<>();
    private LogStrategy mLogStrategy;
    /**
     * Points at one of the two queues only while writeToLocalFile drains it, and is reset to null
     * afterwards.
     */
    private ConcurrentLinkedQueue mTempQueue;
    /**
     * Bytes queued since the last write of that queue; run and stopWrite reset it to 0.
     */
    private volatile long mAppLogSize = 0;
    private volatile long mSysLogSize = 0;
    private ILogcatCollect mLogcat;
    private String mLogDirPath;
    private ILogFlushListener mLogFlushListener;
    /**
     * True from the moment a flush is requested until run has written both queues; getAndSet lets
     * only one request register at a time.
     */
    private AtomicBoolean isFlush = new AtomicBoolean(false);
    private final ReentrantLock mAutoWriteLock = new ReentrantLock();
    private final ReentrantLock mFlushWriteLock = new ReentrantLock();
    private Condition mAutoWriteCondition = mAutoWriteLock.newCondition();
    private Condition mFlushWriteCondition = mFlushWriteLock.newCondition();
    /**
     * 1024 * 500 = 512000 bytes, so with 100-byte lines the writer is woken after 5120 lines of
     * one kind.
     */
    public static final long MAX_CACHE_SIZE = 1024 * 500;

    @Override
    public void run() {
        super.run();
        while (true) {
            // Catches an interrupt that arrives while the thread is writing rather than waiting.
            if (isInterrupted()) {
                break;
            }
            try {
                mAutoWriteLock.lock();
                Log.i(TAG, "++++start waite wake++++++");
                // The thread writes only when signalled or when a flush or a full cache is
                // already pending; lines below the threshold stay queued until a flush.
                if (!isFlush.get() && !isAppLogCacheFull() && !isSysLogCacheFull()) {
                    mAutoWriteCondition.await();
                }
                // On a flush both queues are written even below the threshold, and
                // writeToLocalFile also closes the files in that case.
                if (isAppLogCacheFull() || isFlush.get()) {
                    writeToLocalFile(false);
                    mAppLogSize = 0;
                }

                if (isSysLogCacheFull() || isFlush.get()) {
                    writeToLocalFile(true);
                    mSysLogSize = 0;
                }

                // A flush with a listener is answered through the callback. Every finished flush
                // releases a thread blocked in exThreadWait.
                if (mLogFlushListener != null && isFlush.get()) {
                    mLogFlushListener.onCompleted();
                    // Cleared so that a later synchronous flush, which sets no listener, does not
                    // call this one again.
                    mLogFlushListener = null;
                    isFlush.set(false);
                    wakeupExThread();
                } else if (isFlush.get()) {
                    isFlush.set(false);
                    wakeupExThread();
                }
                mAutoWriteLock.unlock();
            } catch (InterruptedException e) {
                mAutoWriteLock.unlock();
                break;
            }
        }
    }

    /**
     * Synchronized, and returns at once when the thread already runs or the path is empty, so a
     * repeated call while running changes nothing. The logcat collector is started only for
     * LOG_LOGCAT or LOG_ALL, so LOG_LELOG leaves system collection off.
     */
    public synchronized void startWrite(String logCachePath, int logType, ILogcatCollect logcat) {
        if (isAlive()) {
            return;
        }
        if (TextUtils.isEmpty(logCachePath)) {
            return;
        }
        mLogcat = logcat;
        mLogDirPath = logCachePath;
        start();
        if (logType == LogWriter.LOG_LOGCAT || logType == LogWriter.LOG_ALL) {
            if (mLogcat != null) {
                mLogcat.start();
            }
        }
    }

    private boolean isSysLogCacheFull() {
        return mSysLogSize >= MAX_CACHE_SIZE;
    }

    private boolean isAppLogCacheFull() {
        return mAppLogSize >= MAX_CACHE_SIZE;
    }

    /**
     * Takes the lock, so the signal is sent while the writer waits or before it checks for
     * pending work again.
     */
    private void wakeupLogWriteThread() {
        mAutoWriteLock.lock();
        mAutoWriteCondition.signal();
        mAutoWriteLock.unlock();
    }

    private void wakeupExThread() {
        mFlushWriteLock.lock();
        mFlushWriteCondition.signal();
        mFlushWriteLock.unlock();
    }

    /**
     * Blocks the caller until the writer thread clears the flush flag.
     */
    private void exThreadWait() throws InterruptedException {
        mFlushWriteLock.lock();
        try {
            while (isFlush.get()) {
                mFlushWriteCondition.await();
            }
        } finally {
            mFlushWriteLock.unlock();
        }
    }

    /**
     * Size is counted in bytes of the platform default charset, e.g. "abc" adds 3; a null content
     * throws inside the try and adds nothing.
     */
    public void writeAppLog(String content) {
        try {
            int length = content.getBytes().length;
            mAppLogQueue.add(content);
            mAppLogSize = mAppLogSize + length;
            if (isAppLogCacheFull()) {
                wakeupLogWriteThread();
            }
        } catch (Exception e) {
            Print.print(TAG, e);
        }
    }

    public void writeSysLog(String content) {
        try {
            int length = content.getBytes().length;
            mSysLogQueue.add(content);
            mSysLogSize = mSysLogSize + length;
            if (isSysLogCacheFull()) {
                wakeupLogWriteThread();
            }
        } catch (Exception e) {
            Print.print(TAG, e);
        }
    }

    /**
     * Returns without waiting, and a listener passed while another flush is pending is neither
     * stored nor called.
     */
    public void flushLogWriter(ILogFlushListener listener) {
        try {
            if (!isFlush.getAndSet(true)) {
                mLogFlushListener = listener;
                wakeupLogWriteThread();
            }
        } catch (Exception e) {
            Print.print(TAG, e);
        }
    }

    /**
     * Does nothing when both queues are empty, and when a flush is already pending it returns
     * without waiting for that flush.
     */
    public void flushLogWriter() {
        if (mSysLogQueue.size() > 0 || mAppLogQueue.size() > 0) {
            try {
                Log.i(TAG, "++++start flush++++++" + isFlush.get());
                if (!isFlush.getAndSet(true)) {
                    wakeupLogWriteThread();
                    exThreadWait();
                    Log.i(TAG, "++++flushLogWriter++++++");
                } else {
                    Log.i(TAG, "++++is flushing ++++++");
                }
            } catch (Exception e) {
                Print.print(TAG, e);
            }
        }
    }

    /**
     * 写入本地文件
     */
    private void writeToLocalFile(boolean isSysLog) {
        try {
            Log.i(TAG, "++++writeToLocalFile++++++" + isSysLog);
            // LogStrategy is created on the first write, so the directory is prepared lazily on
            // the writer thread.
            if (mLogStrategy == null) {
                mLogStrategy = new LogStrategy();
                if (!mLogStrategy.initLogDir(mLogDirPath)) {
                    Log.i(TAG, "++++log dir crate failed ++++++");
                    return;
                }
            }

            // Runs before polling so that the right file is open; isFlush is passed as the rename
            // flag.
            mLogStrategy.logWriteCheck(isSysLog, isFlush.get());
            if (isSysLog) {
                mTempQueue = mSysLogQueue;
                Log.i(TAG, " system log size :" + mSysLogQueue.size());
            } else {
                mTempQueue = mAppLogQueue;
                Log.i(TAG, " App log size :" + mAppLogQueue.size());
            }

            // Only the lines counted here are polled, so lines added during the write stay queued
            // for the next pass.
            int queueSize = mTempQueue.size();
            StringBuilder tempString = new StringBuilder();
            for (int i = 0; i < queueSize; i++) {
                // Writes in batches of 50 lines: with 120 lines the loop writes 50 and then 50,
                // and the final call below writes the last 20.
                if (i % 50 == 0 && i > 0) {
                    mLogStrategy.writeLog(tempString.toString().getBytes(), isSysLog);
                    tempString = new StringBuilder();
                }
                tempString.append(mTempQueue.poll()).append("\n");
            }
            mLogStrategy.writeLog(tempString.toString().getBytes(), isSysLog);

            // After a flush the stream is closed, so the next write reopens a file through
            // logWriteCheck.
            if (isFlush.get()) {
                mLogStrategy.closeLog(isSysLog);
            }
            mTempQueue = null;
            Log.i(TAG, "++++write log to local complete ++++++");
        } catch (Exception e) {
            Print.print(TAG, e);
        }
    }

    public void getLogFile(String outPath) {
        // Zips the whole directory as it stands, without flushing pending lines first.
        FileUtils.zipFolder(mLogDirPath, outPath);
    }


    /**
     * Flushes (waiting for it while the thread runs), interrupts the thread, then clears both
     * queues.
     */
    public void stopWrite() {
        // With no running thread, flushLogWriter(null) only sets the flag, since no writer is left
        // to act on it.
        if (isAlive()) {
            flushLogWriter();
        } else {
            flushLogWriter(null);
        }
        // Ends run either through the InterruptedException from await or through the isInterrupted
        // check.
        interrupt();
        if (mLogcat != null) {
            mLogcat.stop();
        }
        if (mLogStrategy != null) {
            mLogStrategy.release();
            mLogStrategy = null;
        }
        try {
            mAppLogQueue.clear();
            mAppLogSize = 0;
            mSysLogQueue.clear();
            mSysLogSize = 0;

        } catch (Exception e) {
            Print.print(TAG, e);
        }
    }

    public String getLogDirPath() {
        return mLogDirPath;
    }
}
