/*
 * Tracks named timeout checks for asynchronous work. addTask stores a bean holding the listener
 * and posts a delayed check on a main-looper handler. If completeTask or cancelTask runs first,
 * that check is removed and the listener gets RESULT_COMPLETED or RESULT_CANCELLED. Otherwise the
 * check fires after outTime milliseconds and reports the timeout itself.
 */
package com.hpplay.sdk.sink.util;

import android.os.Looper;

import com.hpplay.sdk.sink.bean.TimeOutCheckBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 超时检查工具
 * 如果想要确认某个异步事件在指定时间内是否收到响应/执行完成，来辅助进行异常、冗余事件的处理
 * 可为异步事件添加超时检验事件
 */
public class TimeOutCheckUtil {

    public static final int RESULT_COMPLETED = 1;
    public static final int RESULT_CANCELLED = 2;
    public static final int RESULT_TIMED_OUT = 3;

    private static TimeOutCheckUtil INSTANCE = new TimeOutCheckUtil();
    private final String TAG = "TimeOutCheckUtil";

    /**
     * hasTask reads entries here; cancelTask and completeTask drop an entry after notifying its
     * listener.
     */
    Map<String, TimeOutCheckBean> timeOutBeans = new HashMap<>();
    /**
     * Keeps each id's posted Runnable so that the exact instance can be handed to removeCallbacks.
     */
    private Map<String, Runnable> timeOutTasks = new HashMap<>();

    private LBHandler handler = null;

    private TimeOutCheckUtil() {
        // The handler is bound to the main looper, so timeout checks run on the main thread.
        // Cancel and complete notify the listener on whichever thread calls them.
        handler = new LBHandler(Looper.getMainLooper(), "TimeOutCheckUtil");
    }

    public static TimeOutCheckUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 为异步事件添加超时检验事件
     * 任务不会立即执行，会延迟指定的时间
     *
     * @param id                任务ID
     * @param outTime           任务触发时间
     * @param checkTimeOutEvent 任务触发时执行的事件
     */
    public void addTask(String id, long outTime, TimeOutListener checkTimeOutEvent) {
        SinkLog.i(TAG, "addTask id:" + id);
        TimeOutCheckBean bean = new TimeOutCheckBean();
        bean.id = id;
        bean.outTime = outTime;
        bean.timeOutListener = checkTimeOutEvent;
        // Adding an id that already exists replaces its bean and task entry, and the older posted
        // task is removed from the queue.
        handler.removeCallbacks(timeOutTasks.get(id));
        timeOutBeans.put(id, bean);
        TimeOutCheckTask task = new TimeOutCheckTask(this);
        task.outCheckBean = bean;
        timeOutTasks.put(bean.id, task);
        handler.postDelayed(task, outTime);
    }

    /**
     * 取消/停止指定任务
     *
     * @param id 任务ID
     */
    public void cancelTask(String id) {
        SinkLog.i(TAG, "cancelTask id:" + id);
        // Unposting first stops a check that has not run yet from also reporting a timeout.
        handler.removeCallbacks(timeOutTasks.get(id));
        timeOutTasks.remove(id);
        TimeOutCheckBean bean = timeOutBeans.get(id);
        if (bean != null) {
            if (bean.timeOutListener != null) {
                bean.timeOutListener.onTimeOut(id, RESULT_CANCELLED);
            }
            timeOutBeans.remove(id);
        }
    }

    /**
     * 当异步事件响应完成后调用，取消超时事件
     *
     * @param id 任务ID
     */
    public void completeTask(String id) {
        SinkLog.i(TAG, "completeTask id:" + id);
        handler.removeCallbacks(timeOutTasks.get(id));
        TimeOutCheckBean bean = timeOutBeans.get(id);
        // Example: addTask("upgrade", 5000, l) followed by completeTask("upgrade") after 2 s gives
        // l.onTimeOut("upgrade", 1), and hasTask then returns false. A second completeTask finds
        // no bean and notifies nothing.
        if (bean != null) {
            if (bean.timeOutListener != null) {
                bean.timeOutListener.onTimeOut(id, RESULT_COMPLETED);
            }
            timeOutBeans.remove(id);
        }
    }

    /**
     * 查询指定任务是否存在
     */
    public boolean hasTask(String id) {
        TimeOutCheckBean bean = timeOutBeans.get(id);
        return bean != null;
    }

    /**
     * These are shared ids for the task methods. Reusing an id while its check is pending replaces
     * that check.
     */
    public static String TASK_UPGRADE = "upgrade";
    public static String TASK_IJK_UPGRADE = "ijkupgrade";
    public static String TASK_WAIT_NEW_MUSIC = "wait_new_music";
    public static String TASK_TIMEOUT_AUDIO = "timeout_audio";
}
