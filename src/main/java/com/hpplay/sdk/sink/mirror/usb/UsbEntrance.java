/*
 * Runs the USB mirror server through UsbMirrorProxy and keeps one instance that initInstance
 * creates. startServer saves the context and library path, then starts the proxy. A non-zero
 * result posts WHAT_RESTART to the handler 3 seconds later, which calls startServer again, for at
 * most 30 retries in a row. stopServer cancels any pending restart before it stops the proxy.
 */
package com.hpplay.sdk.sink.mirror.usb;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.LBHandler;

//USB镜像入口
public class UsbEntrance {
    public static final int DIRECTION_TOP = 0;//投屏信号源来自手机竖屏顶端
    public static final int DIRECTION_BOTTOM = 3;//投屏信号源来自手机竖屏底端
    public static final int DIRECTION_LEFT = 4;//投屏信号源来自手机横屏左边
    public static final int DIRECTION_RIGHT = 7;//投屏信号源来自手机横屏右边

    private final String TAG = "UsbEntrance";
    private UsbMirrorProxy mUsbMirrorProxy = null;
    private Context mContext = null;
    private String mLibPath = null;

    private static UsbEntrance sInstance;

    /**
     * Delay between retries in milliseconds: 3 * 1000 = 3000.
     */
    private final long RESTART_INTERVAL = 3 * 1000;
    private static final int WHAT_RESTART = 1;
    /**
     * Counts retries scheduled since the last reset. After 30, the next failure resets it to 0 and
     * schedules nothing, so a later startServer call begins a new cycle of 30.
     */
    private int mErrorRetryCount = 0;
    private final int MAX_ERROR_RETRY = 30;

    /**
     * WHAT_RESTART calls startServer(), which can schedule the next retry, so failures keep
     * looping until the limit is reached.
     */
    private LBHandler mHandler = new LBHandler(TAG, new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_RESTART:
                    startServer();
                    break;
            }
            return false;
        }
    });

    /**
     * The only method that creates the instance; getInstance returns null until this has run or
     * after releaseInstance.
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

    private UsbEntrance() {
        mUsbMirrorProxy = new UsbMirrorProxy();
    }

    /**
     * Returns 0 even when the start fails and a retry is scheduled; -1 only means there is no
     * proxy.
     */
    public int startServer(Context context, String libPath) {
        if (mUsbMirrorProxy == null) return -1;
        mContext = context;
        mLibPath = libPath;
        startServer();

        return 0;
    }

    /**
     * Returns without retrying when no context or library path has been stored, so a start before
     * the public overload does nothing.
     */
    final void startServer() {
        if (mUsbMirrorProxy == null || mContext == null ||
                TextUtils.isEmpty(mLibPath)) {
            return;
        }
        if (0 != mUsbMirrorProxy.startServer(mContext, mLibPath, DeviceUtils.isSupportUsb4K())) {
            retryLater();
        }
    }

    private void retryLater() {
        if (mErrorRetryCount < MAX_ERROR_RETRY) {
            SinkLog.i(TAG, "retry later mErrorRetryCount:" + mErrorRetryCount);
            mErrorRetryCount++;
            // Removes any pending restart first, so at most one WHAT_RESTART is queued.
            mHandler.removeMessages(WHAT_RESTART);
            mHandler.sendEmptyMessageDelayed(WHAT_RESTART, RESTART_INTERVAL);
        } else {
            mErrorRetryCount = 0;
        }
    }

    /**
     * Reads mUsbMirrorProxy without the null check that the other methods use.
     */
    public boolean isSurfaceView() {
        return mUsbMirrorProxy.isSurfaceView();
    }

    public void stopRecord(String sessionId, int expose) {
        if (mUsbMirrorProxy == null) return;
        mUsbMirrorProxy.stopRecord(sessionId, expose);
    }

    /**
     * The pending restart is cancelled first so that a queued retry cannot start the server again
     * after it is stopped.
     */
    public void stopServer(Context context) {
        if (mHandler != null && mHandler.hasMessages(WHAT_RESTART)) {
            mHandler.removeMessages(WHAT_RESTART);
        }
        if (mUsbMirrorProxy != null) {
            mUsbMirrorProxy.stopServer(context);
        }
    }

    /**
     * Clears only the static reference; the server is not stopped and queued restarts are not
     * removed.
     */
    public static void releaseInstance() {
        sInstance = null;
    }
}
