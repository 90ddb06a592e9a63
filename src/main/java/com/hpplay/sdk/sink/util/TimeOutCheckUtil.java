/*
 * Runs named timers on the main thread and reports each one's end to a listener as complete,
 * cancel or timeout. addTask stores a bean in mTaskMap and posts a delayed runnable, keyed by id
 * in mRunnableMap. Whichever of the runnable, cancelTask or completeTask runs first removes the
 * bean and fires the listener. A later call for the same id then finds no bean and reports
 * nothing. One eagerly built instance holds all this state.
 */
package com.hpplay.sdk.sink.util;

import android.os.Looper;

import com.hpplay.sdk.sink.bean.TimeOutCheckBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 超时检测：超时、取消、完成时通过回调通知结果
 */

public class TimeOutCheckUtil {

    private final String TAG = "TimeOutCheckUtil";
    private static TimeOutCheckUtil mInstance = new TimeOutCheckUtil();
    private LBHandler mHandler;
    /**
     * A bean stays here from addTask until an outcome removes it, and isTaskExist simply tests for
     * its presence.
     */
    Map<String, TimeOutCheckBean> mTaskMap = new HashMap<>();
    /**
     * A second addTask with the same id removes the earlier pending runnable before overwriting
     * this entry.
     */
    private Map<String, Runnable> mRunnableMap = new HashMap<>();

    public static String ID_WAIT_NEW_MUSIC = "wait_new_music"; // 接续音乐超时
    public static String ID_UPGRADE = "upgrade"; // 检查升级超时
    public static String ID_IJKUPGRADE = "ijkupgrade"; // 检查升级超时
    public static String ID_TIMEOUT_AUDIO = "timeout_audio";

    public static final int RESULT_COMPLETE = 1;
    public static final int RESULT_CANCEL = 2;
    /**
     * These codes are the second argument of onTimeOut and tell the listener which path ended the
     * task.
     */
    public static final int RESULT_TIMEOUT = 3;

    private TimeOutCheckUtil() {
        // Binding the handler to the main looper makes every timeout callback run on the main
        // thread, whatever thread called addTask.
        mHandler = new LBHandler(Looper.getMainLooper(), TAG);
    }

    public static TimeOutCheckUtil getInstance() {
        return mInstance;
    }

    public void addTask(String id, long timeToLive, OnTimeOutListener listener) {
        com.hpplay.sdk.sink.upgrade.support.SinkLog.i(TAG, "addTask id:" + id);
        final TimeOutCheckBean bean = new TimeOutCheckBean();
        bean.id = id;
        bean.outTime = timeToLive;
        bean.timeOutListener = listener;
        mTaskMap.put(id, bean);
        // The bean was already replaced at the line above. Dropping the old runnable here means
        // the earlier listener is never called: addTask("upgrade", 5000, A) then
        // addTask("upgrade", 3000, B) ends with only B notified, after 3000 ms.
        mHandler.removeCallbacks(mRunnableMap.get(id));
        TaskRunnable task = new TaskRunnable() {
            @Override
            public void run() {
                if (outCheckBean.timeOutListener != null) {
                    outCheckBean.timeOutListener.onTimeOut(outCheckBean.id, RESULT_TIMEOUT);
                }
                // Only the task entry is removed. The runnable entry stays, but removing an
                // already-run runnable later has nothing to cancel.
                mTaskMap.remove(outCheckBean.id);
            }
        };
        // The runnable reads its bean through this field instead of capturing it, so each posted
        // runnable carries exactly the bean it was built for.
        task.outCheckBean = bean;
        mRunnableMap.put(bean.id, task);
        // timeToLive is a delay in milliseconds, measured from this post.
        mHandler.postDelayed(task, timeToLive);
    }

    public void cancelTask(String id) {
        com.hpplay.sdk.sink.upgrade.support.SinkLog.i(TAG, "cancelTask id:" + id);
        mHandler.removeCallbacks(mRunnableMap.get(id));
        mRunnableMap.remove(id);
        final TimeOutCheckBean outCheckBean = mTaskMap.get(id);
        // The bean is null if the id was never added or already timed out, and then no cancel
        // callback is sent.
        if (outCheckBean != null) {
            if (outCheckBean.timeOutListener != null) {
                outCheckBean.timeOutListener.onTimeOut(id, RESULT_CANCEL);
            }
            mTaskMap.remove(id);
        }
    }

    public void completeTask(String id) {
        com.hpplay.sdk.sink.upgrade.support.SinkLog.i(TAG, "completeTask id:" + id);
        mHandler.removeCallbacks(mRunnableMap.get(id));
        final TimeOutCheckBean outCheckBean = mTaskMap.get(id);
        if (outCheckBean != null) {
            if (outCheckBean.timeOutListener != null) {
                outCheckBean.timeOutListener.onTimeOut(id, RESULT_COMPLETE);
            }
            mTaskMap.remove(id);
        }
    }

    public boolean isTaskExist(String id) {
        final TimeOutCheckBean outCheckBean = mTaskMap.get(id);
        return outCheckBean != null;
    }

    public interface OnTimeOutListener extends TimeOutListener {
        void onTimeOut(String id, int result);
    }

    /**
     * Gives the anonymous runnable in addTask a field to hold its bean.
     */
    static abstract class TaskRunnable implements Runnable {
        public TimeOutCheckBean outCheckBean;
    }

}
