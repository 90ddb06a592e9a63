/*
 * Wraps an Android Handler so callers can post, send and remove messages and runnables without
 * handling exceptions. Each forwarding method fetches the current handler through the synchronized
 * getHandler, and any exception is logged and turned into false, null or a no-op. Depending on the
 * constructor, messages reach a subclass's handleMessage, a Handler.Callback or an ICallback. The
 * handler runs either on a supplied looper or on a private HandlerThread started by
 * initHandlerThread. release, which finalize also invokes, clears pending work, quits that thread
 * and nulls the handler, so later calls fail quietly through the catch blocks.
 */
package com.hpplay.sdk.sink.util;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class LBHandler {
    private static final String TAG = "LBHandler";

    /** Handles every message of an LBHandler made with it. */
    public interface ICallback {
        void handleMessage(Message msg);
    }

    /**
     * Set only by initHandlerThread; release quits it and clears it.
     */
    private HandlerThread mHandlerThread;
    /**
     * Null after release, and read only through getHandler so that the read shares release's lock.
     */
    private Handler mHandler;
    private final String mHandlerName;

    /**
     * Runs on the main looper and delivers messages to this class's handleMessage.
     */
    @Deprecated
    public LBHandler(String name) {
        this(Looper.getMainLooper(), name);
    }

    public LBHandler(Looper looper, String name) {
        mHandlerName = name;
        // An anonymous Handler subclass, so that dispatch ends in the overridable handleMessage
        // below.
        mHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                LBHandler.this.handleMessage(msg);
            }
        };
        SinkLog.i(TAG, "create name: " + name + " looper:" + looper.toString());
    }

    /**
     * @param looper 可以指定主线程looper，也可以指定子线程looper
     */
    public LBHandler(Looper looper, String name, Handler.Callback callback) {
        // A plain Handler is used here, so messages go only to callback and this class's
        // handleMessage is never reached; with a null callback, as MacTask passes, messages are
        // dropped while posted runnables still run.
        mHandlerName = name;
        mHandler = new Handler(looper, callback);
        SinkLog.i(TAG, "create name: " + name + " looper:" + looper.toString());
    }

    /**
     * Each message is forwarded to callback on the looper's thread.
     */
    public LBHandler(Looper looper, String name, final ICallback callback) {
        mHandlerName = name;
        mHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                callback.handleMessage(msg);
            }
        };
        SinkLog.i(TAG, "create name: " + name + " looper:" + looper.toString());
    }

    /**
     * Creates its own thread instead of taking a looper; see initHandlerThread.
     */
    public LBHandler(String name, Handler.Callback callback) {
        mHandlerName = name;
        initHandlerThread(name, callback);
    }

    /**
     * Starts a thread named "HT:" plus name, for example "HT:MacTask", and binds the handler to
     * its looper; getLooper waits until the thread has prepared that looper. Android's dispatch
     * tries callback first and falls back to this class's handleMessage when callback is null or
     * returns false.
     */
    public void initHandlerThread(String name, Handler.Callback callback) {
        mHandlerThread = new HandlerThread("HT:" + name);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), callback) {
            @Override
            public void handleMessage(Message msg) {
                LBHandler.this.handleMessage(msg);
            }
        };
        SinkLog.i(TAG, "create name: " + name + " looper:" + mHandlerThread.getLooper().toString());
    }

    /**
     * Empty by default; subclasses override it to receive messages from the main-looper,
     * looper-and-name and HandlerThread constructors.
     */
    public void handleMessage(Message msg) {
    }

    /**
     * Every forwarding method below follows this pattern: after release, getHandler returns null,
     * so the call throws NullPointerException, and the catch logs it and returns false, null or
     * nothing.
     */
    public boolean sendMessageDelayed(final Message msg, long delayMillis) {
        try {
            return getHandler().sendMessageDelayed(msg, delayMillis);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }

    /**
     * Posts r at the front of the queue with no delay, whatever the method's name says; an
     * exception here is dropped without a log and yields false.
     */
    public boolean sendMessageDelayed(Runnable r) {
        try {
            return getHandler().postAtFrontOfQueue(r);
        } catch (Exception e) {
        }
        return false;
    }

    public void removeMessages(int what) {
        try {
            getHandler().removeMessages(what);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public void removeCallbacks(Runnable r) {
        try {
            getHandler().removeCallbacks(r);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public void removeCallbacks(Runnable r, Object token) {
        try {
            getHandler().removeCallbacks(r, token);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public void removeCallbacksAndMessages(Object token) {
        try {
            getHandler().removeCallbacksAndMessages(token);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public boolean sendMessage(final Message msg) {
        try {
            return getHandler().sendMessage(msg);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }

    public boolean sendEmptyMessage(final int what) {
        try {
            return getHandler().sendEmptyMessage(what);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }

    public boolean sendEmptyMessageDelayed(final int what, long delayMillis) {
        try {
            return getHandler().sendEmptyMessageDelayed(what, delayMillis);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }

    public boolean sendEmptyMessageAtTime(final int what, long uptimeMillis) {
        try {
            return getHandler().sendEmptyMessageAtTime(what, uptimeMillis);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }

    public boolean sendMessageAtFrontOfQueue(final Message msg) {
        try {
            return getHandler().sendMessageAtFrontOfQueue(msg);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }

    public void getMessageName(final Message msg) {
        try {
            getHandler().getMessageName(msg);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public boolean hasMessages(final int what) {
        try {
            return getHandler().hasMessages(what);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }

    public boolean hasMessages(final int what, Object obj) {
        try {
            return getHandler().hasMessages(what, obj);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }

    /**
     * Returns null after release, so callers must check the result before using the looper.
     */
    public Looper getLooper() {
        try {
            return getHandler().getLooper();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    public void postAtTime(Runnable r, long uptimeMillis) {
        try {
            getHandler().postAtTime(r, uptimeMillis);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public void post(final Runnable r) {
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
     * Handler.postDelayed with a token exists only from API 28; on older systems nothing is posted
     * and false is returned, so a later removeCallbacksAndMessages(token) has nothing to remove.
     */
    public boolean postDelayed(Runnable r, Object token, long delayMillis) {
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                return getHandler().postDelayed(r, token, delayMillis);
            } else {
                SinkLog.w(TAG, "value is invalid");
            }
            return false;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }

    public boolean postAtFrontOfQueue(final Runnable r) {
        try {
            return getHandler().postAtFrontOfQueue(r);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }

    /**
     * Returns null after release instead of a Message, so the result must be checked before it is
     * filled in or sent.
     */
    public Message obtainMessage() {
        try {
            return getHandler().obtainMessage();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    public Message obtainMessage(int what) {
        try {
            return getHandler().obtainMessage(what);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    public Message obtainMessage(int what, Object obj) {
        try {
            return getHandler().obtainMessage(what, obj);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    public Message obtainMessage(int what, int arg1, int arg2) {
        try {
            return getHandler().obtainMessage(what, arg1, arg2);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    public Message obtainMessage(int what, int arg1, int arg2, Object obj) {
        try {
            return getHandler().obtainMessage(what, arg1, arg2, obj);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }


    /**
     * Runs release when the object is collected, so an instance that was never released still ends
     * its HandlerThread; a failure of the super call is only logged.
     */
    @Override
    protected void finalize() {
        try {
            super.finalize();
        } catch (Throwable e) {
            SinkLog.w(TAG, e);
        }
        SinkLog.i(TAG, "finalize,name: " + this.mHandlerName);
        release();
    }

    /**
     * A second call finds both fields null and only logs. Passing null to
     * removeCallbacksAndMessages drops every pending message and runnable before the handler is
     * cleared; quit then stops the thread without running what remained.
     */
    public synchronized void release() {
        SinkLog.i(TAG, "release,name: " + this.mHandlerName);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }

    }

    /**
     * Synchronized with release, so a caller sees either the live handler or null.
     */
    private synchronized Handler getHandler() {
        return mHandler;
    }
}
