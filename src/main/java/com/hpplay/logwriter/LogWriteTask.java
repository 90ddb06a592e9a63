/*
 * A background thread buffers app and system log lines in two queues, keeps a running byte count
 * for each, and writes a queue to disk through LogStrategy once its count reaches MAX_CACHE_SIZE
 * or a flush is requested. Writers add text from any thread and signal the writer thread through
 * the condition on mAutoWriteLock. The blocking flush sets isFlush, wakes the writer, then waits
 * on the condition of mFlushWriteLock until the writer clears the flag after its pass. startWrite
 * starts the thread once, and stopWrite flushes, interrupts it, stops logcat collection and
 * releases the strategy.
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

    /**
     * 500 * 1024 = 512000 bytes, so a queue is written once, for example, 1000 lines of 512 bytes
     * each have been added to it.
     */
    public static final long MAX_CACHE_SIZE = 500L * 1024L;
    private String mLogDirPath;
    private LogStrategy mLogStrategy;
    private final ConcurrentLinkedQueue<String> mAppLogQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<String> mSysLogQueue = new ConcurrentLinkedQueue<>();

    /**
     * Byte totals of the queued text, measured with getBytes in the platform default charset, and
     * set back to zero by the writer thread after each write.
     */
    private volatile long mAppLogSize = 0L;
    private volatile long mSysLogSize = 0L;
    private ILogcatCollect mLogcat;
    /**
     * Refers to the queue that writeToLocalFile is draining, and is null between writes.
     */
    private ConcurrentLinkedQueue mTempQueue;
    /**
     * Set by a flush request and cleared by the writer thread when its pass ends; getAndSet lets
     * only one request claim it at a time.
     */
    private AtomicBoolean isFlush = new AtomicBoolean(false);

    private final ReentrantLock mAutoWriteLock = new ReentrantLock();
    private final ReentrantLock mFlushWriteLock = new ReentrantLock();

    private Condition mAutoWriteCondition = mAutoWriteLock.newCondition();
    private Condition mFlushWriteCondition = mFlushWriteLock.newCondition();

    private ILogFlushListener mLogFlushListener;

    @Override
    public void run() {
        super.run();
        while (true) {
            // An interrupt that arrives while the thread is not waiting is seen here, so the loop
            // ends without waiting again.
            if (isInterrupted()) {
                return;
            }
            try {
                mAutoWriteLock.lock();
                Log.i(TAG, "++++start waite wake++++++");
                // Blocks until a writer signals, unless a flush or a full cache is already pending.
                if (!isFlush.get() && !isAppLogCacheFull() && !isSysLogCacheFull()) {
                    mAutoWriteCondition.await();
                }
                //App log cache full or flush requested: write the app log
                if (isAppLogCacheFull() || isFlush.get()) {
                    writeToLocalFile(false);
                    mAppLogSize = 0;
                }
                //System log cache full or flush requested: write the system log
                if (isSysLogCacheFull() || isFlush.get()) {
                    writeToLocalFile(true);
                    mSysLogSize = 0;
                }
                // A flush with a listener reports through the callback; every finished flush also
                // wakes the thread blocked in exThreadWait. Clearing isFlush lets the
                // next flush request through.
                if (mLogFlushListener != null && isFlush.get()) {
                    mLogFlushListener.onCompleted();
                    mLogFlushListener = null;
                    isFlush.set(false);
                    wakeupExThread();
                } else if (isFlush.get()) {
                    isFlush.set(false);
                    wakeupExThread();
                }
            } catch (InterruptedException e) {
                // Interruption ends the loop; the lock is released before the thread exits.
                mAutoWriteLock.unlock();
                break;
            }
            mAutoWriteLock.unlock();
        }
    }


    /**
     * Synchronized and guarded by isAlive so that start() is reached at most once per task; an
     * empty dir leaves the thread unstarted. The logcat collector is started only for LOG_LOGCAT
     * or LOG_ALL and only when it is non-null.
     */
    public synchronized void startWrite(String dir, int type, ILogcatCollect logcat) {
        if (isAlive() || TextUtils.isEmpty(dir)) {
            return;
        }
        mLogcat = logcat;
        mLogDirPath = dir;
        start();
        if ((type == LogWriter.LOG_LOGCAT || type == LogWriter.LOG_ALL) && mLogcat != null) {
            mLogcat.start();
        }
    }

    /**
     * 判断是否达到系统日志最大值
     */
    private boolean isSysLogCacheFull() {
        return mSysLogSize >= MAX_CACHE_SIZE;
    }

    /**
     * 判断是否达到App 日志最大承载
     */
    private boolean isAppLogCacheFull() {
        return mAppLogSize >= MAX_CACHE_SIZE;
    }

    private void wakeupLogWriteThread() {
        // Takes the lock, so the signal is sent while the thread waits or before it checks
        // for pending work again.
        mAutoWriteLock.lock();
        mAutoWriteCondition.signal();
        mAutoWriteLock.unlock();
    }

    private void wakeupExThread() {
        mFlushWriteLock.lock();
        mFlushWriteCondition.signal();
        mFlushWriteLock.unlock();
    }

    private void exThreadWait() throws InterruptedException {
        // Waits until the writer thread clears the flush flag.
        mFlushWriteLock.lock();
        try {
            while (isFlush.get()) {
                // The loop checks the flag again, so a spurious wakeup doesn't return before the
                // writer has finished.
                mFlushWriteCondition.await();
            }
        } finally {
            mFlushWriteLock.unlock();
        }
    }

    public void writeAppLog(String text) {
        try {
            // A null text throws here and is caught below, so nothing is queued and the count is
            // unchanged.
            int size = text.getBytes().length;
            mAppLogQueue.add(text);
            mAppLogSize = mAppLogSize + size;
            // Below the limit the text stays queued until later writes fill the cache or a flush
            // is requested.
            if (isAppLogCacheFull()) {
                wakeupLogWriteThread();
            }
        } catch (Exception e) {
            Print.print(TAG, e);
        }
    }

    public void writeSysLog(String text) {
        try {
            int size = text.getBytes().length;
            mSysLogQueue.add(text);
            mSysLogSize = mSysLogSize + size;
            if (isSysLogCacheFull()) {
                wakeupLogWriteThread();
            }
        } catch (Exception e) {
            Print.print(TAG, e);
        }
    }

    public void flushLogWriter(ILogFlushListener listener) {
        try {
            // Only the caller that moves the flag from false to true installs its listener; calls
            // made while a flush is pending are dropped. This variant returns without waiting.
            if (!isFlush.getAndSet(true)) {
                mLogFlushListener = listener;
                wakeupLogWriteThread();
            }
        } catch (Exception e) {
            Print.print(TAG, e);
        }
    }

    public void flushLogWriter() {
        // When both queues are empty nothing happens; otherwise the caller blocks in exThreadWait
        // until the writer thread clears isFlush.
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
     * @param isSys true to write the system log queue, false for the app log queue
     */
    private void writeToLocalFile(boolean isSys) {
        try {
            Log.i(TAG, "++++writeToLocalFile++++++" + isSys);
            // The strategy is created on the first write; if initLogDir fails, this pass returns
            // and the queued lines stay in the queue.
            if (mLogStrategy == null) {
                mLogStrategy = new LogStrategy();
                //init file checker and file creator
                if (!mLogStrategy.initLogDir(mLogDirPath)) {
                    Log.i(TAG, "++++log dir crate failed ++++++");
                    return;
                }
            }
            mLogStrategy.logWriteCheck(isSys, isFlush.get());

            if (isSys) {
                mTempQueue = mSysLogQueue;
                Log.i(TAG, " system log size :" + mSysLogQueue.size());
            } else {
                mTempQueue = mAppLogQueue;
                Log.i(TAG, " App log size :" + mAppLogQueue.size());
            }
            // The size is read once, so lines added during the drain are left for the next pass.
            int total = mTempQueue.size();
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < total; i++) {
                // Lines are written in batches of 50. With 120 lines, writes happen at i=50 and
                // i=100 with 50 lines each, and the write after the loop carries the last 20. With
                // an empty queue, a single empty write still happens.
                if (i % 50 == 0 && i > 0) {
                    mLogStrategy.writeLog(stringBuilder.toString().getBytes(), isSys);
                    stringBuilder = new StringBuilder();
                }
                stringBuilder.append(mTempQueue.poll()).append("\n");
            }
            mLogStrategy.writeLog(stringBuilder.toString().getBytes(), isSys);
            // The file for this queue is closed only on a flush pass; size-triggered writes leave
            // it open.
            if (isFlush.get()) {
                mLogStrategy.closeLog(isSys);
            }
            mTempQueue = null;
            Log.i(TAG, "++++write log to local complete ++++++");
        } catch (Exception e) {
            Print.print(TAG, e);
        }
    }

    public void getLogFile(String targetFilePath) {
        // Zips the whole log directory that startWrite was given.
        FileUtils.zipFolder(mLogDirPath, targetFilePath);
    }

    public void stopWrite() {
        // A live thread gets the blocking flush so queued data reaches the file before the
        // interrupt. Otherwise only the flag is set, with no listener.
        if (isAlive()) {
            flushLogWriter();
        } else {
            flushLogWriter(null);
        }
        // While the writer thread runs, the flush completes before the interrupt and release below.
        interrupt();
        if (mLogcat != null) {
            mLogcat.stop();
        }

        if (mLogStrategy != null) {
            mLogStrategy.release();
            mLogStrategy = null;
        }

        try {
            // Any lines still queued at this point are dropped, and both counts start again from
            // zero.
            mAppLogQueue.clear();
            mAppLogSize = 0L;
            mSysLogQueue.clear();
            mSysLogSize = 0L;
        } catch (Exception e) {
            Print.print(TAG, e);
        }

    }

    public String getLogDirPath() {
        return mLogDirPath;
    }
}
