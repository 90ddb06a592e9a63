/*
 * Wraps an Android Handler so that message and runnable calls never throw. Each forwarding method
 * fetches the current handler through the synchronized getHandler, catches any exception, logs it
 * and returns false, null or nothing. The handler is bound either to a Looper supplied by the
 * caller or to a HandlerThread this object starts itself. release() clears all pending callbacks
 * and messages, drops the handler and quits that thread; any later call then fails on the null
 * handler inside its try block and gets the default result.
 */
package com.hpplay.sdk.sink.util;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class LBHandler {
    private static final String TAG = "LBHandler";
    /**
     * Becomes null after release(), and every forwarding method reads it only through getHandler.
     */
    private Handler mHandler;
    /**
     * Only initHandlerThread sets this, so release() quits a thread this object started and never
     * a Looper passed in by the caller.
     */
    private HandlerThread mHandlerThread;
    private final String mHandlerName;


    /**
     * Binds to the main Looper, so messages and runnables run on the UI thread.
     */
    @Deprecated
    public LBHandler(String handlerName) {
        this(Looper.getMainLooper(), handlerName);
    }

    /**
     * Uses LbLooperHandler, which receives this object. The callback constructor below uses a
     * plain Handler instead, which keeps no reference to this object.
     */
    public LBHandler(Looper looper, String handlerName) {
        mHandlerName = handlerName;
        mHandler = new LbLooperHandler(this, looper);
        SinkLog.i(TAG, "create name: " + mHandlerName + " looper:" + looper.toString());
    }


    public LBHandler(Looper looper, String handlerName, Handler.Callback callback) {
        mHandlerName = handlerName;
        mHandler = new Handler(looper, callback);
        SinkLog.i(TAG, "create name: " + mHandlerName + " looper:" + looper.toString());
    }

    /**
     * 创建一个HandlerThread，并绑定到当前Handler上
     *
     * @param handlerName
     */
    public LBHandler(String handlerName, Handler.Callback callback) {
        // Starts a private thread whose Looper keeps running until release() quits it.
        mHandlerName = handlerName;
        initHandlerThread(handlerName, callback);
    }

    /**
     * The thread is named "HT:" plus the given name, so "decoder" becomes "HT:decoder".
     * HandlerThread.getLooper() blocks until the started thread has prepared its Looper, so the
     * handler is created only once the thread is ready.
     */
    public void initHandlerThread(String name, Handler.Callback callback) {
        mHandlerThread = new HandlerThread("HT:" + name);
        mHandlerThread.start();
        mHandler = new LbCallbackHandler(this, mHandlerThread.getLooper(), callback);
        SinkLog.i(TAG, "create name: " + name + " looper:" + mHandlerThread.getLooper().toString());
    }

    /**
     * Empty here; a subclass can override it.
     */
    public void handleMessage(Message msg) {
    }

    public boolean sendMessageDelayed(Message msg, long delayMillis) {
        boolean result = false;
        try {
            result = getHandler().sendMessageDelayed(msg, delayMillis);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    /**
     * Posts the runnable at the front of the queue, ahead of messages already waiting, with no
     * delay. An exception yields false and is not logged.
     */
    public boolean sendMessageDelayed(Runnable runnable) {
        boolean result = false;
        try {
            result = getHandler().postAtFrontOfQueue(runnable);
        } catch (Exception e) {

        }
        return result;
    }

    public void removeMessages(int what) {
        try {
            getHandler().removeMessages(what);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public void removeCallbacks(Runnable runnable) {
        try {
            getHandler().removeCallbacks(runnable);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public void removeCallbacks(Runnable runnable, Object token) {
        try {
            getHandler().removeCallbacks(runnable, token);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * A null token removes every pending callback and message, which is what release() does.
     */
    public void removeCallbacksAndMessages(Object token) {
        try {
            getHandler().removeCallbacksAndMessages(token);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public boolean sendMessage(Message msg) {
        boolean result = false;
        try {
            result = getHandler().sendMessage(msg);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    public boolean sendEmptyMessage(int what) {
        boolean result = false;
        try {
            result = getHandler().sendEmptyMessage(what);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        boolean result = false;
        try {
            result = getHandler().sendEmptyMessageDelayed(what, delayMillis);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    /**
     * uptimeMillis is measured on the SystemClock.uptimeMillis() time base, not wall-clock time.
     */
    public boolean sendEmptyMessageAtTime(int what, long uptimeMillis) {
        boolean result = false;
        try {
            result = getHandler().sendEmptyMessageAtTime(what, uptimeMillis);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    public boolean sendMessageAtFrontOfQueue(Message msg) {
        boolean result = false;
        try {
            result = getHandler().sendMessageAtFrontOfQueue(msg);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    public void getMessageName(Message m) {
        try {
            getHandler().getMessageName(m);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public boolean hasMessages(int what) {
        boolean result = false;
        try {
            result = getHandler().hasMessages(what);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    public boolean hasMessages(int what, Object object) {
        boolean result = false;
        try {
            result = getHandler().hasMessages(what, object);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    /**
     * Returns null once release() has run.
     */
    public Looper getLooper() {
        Looper looper = null;
        try {
            looper = getHandler().getLooper();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return looper;
    }

    public void postAtTime(Runnable r, long uptimeMillis) {
        try {
            getHandler().postAtTime(r, uptimeMillis);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public void post(Runnable r) {
        try {
            getHandler().post(r);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public void postDelayed(Runnable r, long delayMillis) {
        try {
            getHandler().postDelayed(r, delayMillis);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * The token overload of Handler.postDelayed exists only from API level 28. On older systems
     * nothing is posted, a warning is logged and false is returned.
     */
    public boolean postDelayed(Runnable r, Object token, long delayMillis) {
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                return getHandler().postDelayed(r, token, delayMillis);
            } else {
                SinkLog.w(TAG, "value is invalid");
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }

    public boolean postAtFrontOfQueue(Runnable r) {
        boolean result = false;
        try {
            result = getHandler().postAtFrontOfQueue(r);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    /**
     * All obtainMessage overloads return null once the handler is gone, so callers must check the
     * result before filling it. Passing that null on to sendMessage ends in a caught exception and
     * false.
     */
    public Message obtainMessage() {
        Message msg = null;
        try {
            msg = getHandler().obtainMessage();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return msg;
    }

    public Message obtainMessage(int what) {
        Message msg = null;
        try {
            msg = getHandler().obtainMessage(what);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return msg;
    }

    public Message obtainMessage(int what, Object object) {
        Message msg = null;
        try {
            msg = getHandler().obtainMessage(what, object);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return msg;
    }

    public Message obtainMessage(int what, int arg1, int arg2) {
        Message msg = null;
        try {
            msg = getHandler().obtainMessage(what, arg1, arg2);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return msg;
    }

    public Message obtainMessage(int what, int arg1, int arg2, Object object) {
        Message msg = null;
        try {
            msg = getHandler().obtainMessage(what, arg1, arg2, object);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return msg;
    }

    @Override
    protected void finalize() {
        try {
            super.finalize();
        } catch (Throwable e) {
            SinkLog.w(TAG, e);
        }
        SinkLog.i(TAG, "finalize,name: " + mHandlerName);
        release();
    }

    /**
     * A second call finds both fields already null and does nothing. Because it is synchronized
     * with getHandler, a caller gets either the live handler or null. Quitting the thread drops
     * any messages still in its queue.
     */
    public synchronized void release() {
        SinkLog.i(TAG, "release,name: " + mHandlerName);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
    }

    private synchronized Handler getHandler() {
        return mHandler;
    }

}
