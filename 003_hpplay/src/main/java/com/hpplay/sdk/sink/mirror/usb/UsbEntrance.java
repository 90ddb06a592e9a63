/*
 * Process-wide singleton that starts and stops a USB mirror server through UsbMirrorProxy and
 * restarts it after failures. startServer(Context, String) stores the context and library path,
 * and the no-argument startServer reuses them. A nonzero start result queues a WHAT_RESTART
 * message 3 seconds later; handling that message stops the server and starts it again. After 30
 * scheduled retries the counter resets and no further retry is queued. getInstance returns null
 * until initInstance has run.
 */
package com.hpplay.sdk.sink.mirror.usb;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.LBHandler;

public class UsbEntrance {
    private final String TAG = "UsbEntrance";

    private UsbMirrorProxy mUsbMirrorProxy = null;
    public static final int DIRECTION_TOP = 0;
    public static final int DIRECTION_BOTTOM = 3;
    public static final int DIRECTION_RIGHT = 7;
    public static final int DIRECTION_LEFT = 4;

    private Context mContext = null;
    private String mLibPath = null;
    private static final int WHAT_RESTART = 1;
    private final long RESTART_INTERVAL = 3 * 1000L;

    private int mErrorRetryCount = 0;
    /**
     * 30 retries spaced by RESTART_INTERVAL give about 90 seconds of retrying before the counter
     * resets.
     */
    private final int MAX_ERROR_RETRY = 10 * 3;

    private static UsbEntrance sInstance;
    private LBHandler mHandler = new LBHandler("UsbEntrance", new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // stopServer runs first so the server is torn down, and any other pending restart is
            // removed, before it starts again with the stored context and path.
            switch (msg.what) {
                case WHAT_RESTART:
                    stopServer(mContext);
                    startServer();
                    break;
            }
            return false;
        }

    });

    private UsbEntrance() {
        mUsbMirrorProxy = new UsbMirrorProxy();
    }

    /**
     * Creates the singleton lazily under the class lock; getInstance is not synchronized and
     * returns null before this call or after releaseInstance.
     */
    public static synchronized UsbEntrance initInstance() {
        if (sInstance == null) {
            sInstance = new UsbEntrance();
        }
        return sInstance;
    }

    public static UsbEntrance getInstance() {
        return sInstance;
    }

    public int startServer(Context context, String libPath) {
        // Returns -1 only when no proxy exists. Otherwise it returns 0 even if the start failed,
        // because a failure is handled by the retry path.
        if (mUsbMirrorProxy == null) {
            return -1;
        }
        mContext = context;
        mLibPath = libPath;
        startServer();
        return 0;
    }

    final void startServer() {
        // Does nothing unless the public startServer stored a context and a non-empty library
        // path.
        if (mUsbMirrorProxy != null && mContext != null && !TextUtils.isEmpty(mLibPath)) {
            int result = mUsbMirrorProxy.startServer(mContext, mLibPath, DeviceUtils.isLeBoDongle());
            if (result != 0) {
                retryLater();
            }
        }
    }

    private void retryLater() {
        if (mErrorRetryCount < MAX_ERROR_RETRY) {
            SinkLog.i(TAG, "retry later mErrorRetryCount:" + mErrorRetryCount);
            mErrorRetryCount++;
            // Removing before sending keeps at most one restart pending, so repeated failures
            // never stack restarts.
            mHandler.removeMessages(WHAT_RESTART);
            mHandler.sendEmptyMessageDelayed(WHAT_RESTART, RESTART_INTERVAL);
        } else {
            // At the limit nothing is scheduled and the count starts over, so a later failure
            // begins a fresh series of 30 retries.
            mErrorRetryCount = 0;
        }
    }

    public boolean isSurfaceView() {
        // Relies on the proxy created in the constructor.
        return mUsbMirrorProxy.isSurfaceView();
    }

    public void stopRecord(String savePath, int flag) {
        if (mUsbMirrorProxy != null) {
            mUsbMirrorProxy.stopRecord(savePath, flag);
        }
    }

    public void stopServer(Context context) {
        // A pending restart is cancelled first, so the server is not brought back up after an
        // explicit stop.
        if (mHandler != null && mHandler.hasMessages(WHAT_RESTART)) {
            mHandler.removeMessages(WHAT_RESTART);
        }
        if (mUsbMirrorProxy != null) {
            mUsbMirrorProxy.stopServer(context);
        }
    }

    public static void releaseInstance() {
        // Only drops the static reference; it neither stops the server nor cancels a pending
        // restart.
        sInstance = null;
    }

}
